/*
 * Writes one new file into the app's root folder on OneDrive. writeData buffers the whole input
 * stream in memory, then uploads the bytes in a single PUT to the approot child named by
 * getFileName(). The upload asks the server to fail on a name conflict. close drops the client,
 * after which writeData fails with an IOException.
 */
package com.cloud.sync.onedrive;

import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.options.Option;
import com.onedrive.sdk.options.QueryOption;
import com.app.core.files.CloudFileWriter;
import com.app.core.cloud.FileKind;
import com.dropbox.core.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

import lombok.SneakyThrows;

public final class OneDriveOutput extends CloudFileWriter {
    /**
     * Sent as a query option on every upload; "fail" makes OneDrive reject the upload when a file
     * of that name already exists, rather than replace it.
     */
    private static final Option conflictBehavior = new QueryOption("@name.conflictBehavior", "fail");

    private IOneDriveClient client;

    public OneDriveOutput(final IOneDriveClient client, FileKind kind) {
        super(kind);

        if (client == null) {
            throw new IllegalArgumentException("Client parameter can't be Null");
        }

        this.client = client;
    }

    @SneakyThrows
    @Override
    public final void writeData(InputStream stream) {
        ensureOpen();

        // The entire stream is copied into memory because put takes a byte array, so heap use
        // grows with the input size.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IOUtil.copyStreamToStream(stream, out);

        try {
            // The file name from getFileName() is passed as the child identifier under approot.
            client.getDrive()
                    .getSpecial("approot").getChildren()
                    .byId(getFileName())
                    .getContent()
                    .buildRequest(Collections.singletonList(conflictBehavior))
                    .put(out.toByteArray());
        } catch (ClientException e) {
            // @SneakyThrows lets this checked exception escape writeData, which declares none.
            throw new IOException(e);
        }
    }

    @Override
    public final void close() {
        this.client = null;
    }

    // a closed writer fails with an IOException
    @SneakyThrows
    private void ensureOpen() {
        if (client == null) {
            throw new IOException(getClass().getSimpleName() + " has already been closed.");
        }
    }
}
