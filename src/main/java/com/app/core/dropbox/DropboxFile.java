/*
 * Treats one entry of the Dropbox folder as a CloudFileInput named after that entry. openStream
 * downloads /name, release deletes that file remotely, and close ends the download and makes later
 * calls fail. Dropbox exceptions are wrapped in IOException and rethrown unchecked.
 */
package com.app.core.dropbox;

import com.app.core.files.CloudFileInput;
import com.onegravity.sudoku.util.AppUtils;
import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.Metadata;

import java.io.IOException;
import java.io.InputStream;

public final class DropboxFile extends CloudFileInput
{

	private boolean closed;
	
	private DbxDownloader<FileMetadata> download;

	public DropboxFile( Metadata m )
	{
		super( m.getName() );
	}
	
	private void ensureOpen() throws IOException
	{
		if ( closed )
		{
			throw new IOException( getClass().getSimpleName()+" has already been closed." );
		}
	}

	@Override
	public InputStream openStream()
	{
		try
		{
			ensureOpen();
			try
			{
				// Needs DropboxClient to be initialized already, as DropboxProvider.listFiles does
				// before it creates these objects.
				download = DropboxClient.getFiles().download("/" + getFileName());
				return download.getInputStream();
			}
			catch ( DbxException ex )
			{
				throw new IOException( ex );
			}
		}
		catch ( IOException ex )
		{
			throw sneakyThrow( ex );
		}
	}

	@Override
	public void release()
	{
		try
		{
			ensureOpen();
			try
			{
				// Deletes the remote file, not just a local handle.
				DropboxClient.getFiles().delete( "/"+getFileName() );
			}
			catch ( DbxException ex )
			{
				throw new IOException( ex );
			}
		}
		catch ( IOException ex )
		{
			throw sneakyThrow( ex );
		}
	}

	@Override
	public void close()
	{
		// Closing the downloader ends the stream that openStream returned; from then on ensureOpen
		// makes openStream and release throw.
		AppUtils.closeQuietly( download );
		closed = true;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
	{
		throw (T) thrown;
	}
}
