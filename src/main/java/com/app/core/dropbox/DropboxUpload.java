/*
 * Uploads data from an input stream to /name on Dropbox, with the name taken from the base writer.
 * The uploader is closed whether the upload succeeds or fails, and once close has run, writeData
 * throws.
 */
package com.app.core.dropbox;

import com.app.core.cloud.FileKind;
import com.app.core.files.CloudFileWriter;
import com.onegravity.sudoku.util.AppUtils;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.UploadUploader;

import java.io.IOException;
import java.io.InputStream;

public final class DropboxUpload extends CloudFileWriter
{

	private boolean closed;
	private UploadUploader uploader;
	
	public DropboxUpload( FileKind kind )
	{
		super( kind );
	}
	
	@Override
	public void writeData( InputStream in )
	{
		try
		{
			if ( closed )
			{
				throw new IOException( getClass().getSimpleName()+" has already been closed." );
			}

			try
			{
				// Needs DropboxClient to be initialized already; a new uploader is started on each
				// call.
				uploader = DropboxClient.getFiles().uploadBuilder( "/"+getFileName() ).start();
				uploader.uploadAndFinish( in );
			}
			catch ( DbxException ex )
			{
				throw new IOException( ex );
			}
			finally
			{
				// Runs on success and failure alike, so the uploader is released even when the
				// upload throws.
				AppUtils.closeQuietly( uploader );
			}
		}
		catch ( IOException ex )
		{
			// The IOException reaches the caller unchecked, since writeData declares none.
			throw sneakyThrow( ex );
		}
	}

	@Override
	public void close()
	{
		closed = true;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
	{
		throw (T) thrown;
	}

}
