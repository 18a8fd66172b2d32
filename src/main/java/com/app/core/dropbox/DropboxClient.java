/*
 * Holds one process-wide Dropbox v2 client built from the first access token given to initialize;
 * getFiles exposes its file requests, or null before then.
 */
package com.app.core.dropbox;

import com.onegravity.sudoku.util.AppInfo;
import com.dropbox.core.DbxRequestConfig;
import com.cloud.host.DropboxServer;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DbxUserFilesRequests;

import java.util.Locale;

public final class DropboxClient
{
	private static DbxClientV2 client;
	
	public static void initialize( String token )
	{
		// Later calls keep the first client, even when they pass a different token.
		if ( client == null )
		{
	        String userLocale = Locale.getDefault().toString();
	        // The client identifier is the app title plus a fixed suffix, and the locale is the
	        // device default.
	        DbxRequestConfig requestConfig = new DbxRequestConfig(AppInfo.getTitle()+"/3.10", userLocale, DropboxServer.INSTANCE );
	        client = new DbxClientV2( requestConfig, token );
		}
	}
	
	public static DbxUserFilesRequests getFiles()
	{
		DbxUserFilesRequests out;
		if ( client != null )
		{
			out = client.files();
		}
		else
		{
			out = null;
		}
		return out;
	}
}
