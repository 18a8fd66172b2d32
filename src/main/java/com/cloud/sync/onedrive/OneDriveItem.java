/*
 * Wraps one OneDrive item as a readable cloud file. openStream downloads the item's content over
 * HTTP from the download URL in the item's raw JSON, and release deletes the item on the drive
 * through the client. close only drops the client reference. Both openStream and release check
 * that reference first, so after close, reading and deleting fail with an IOException.
 */
package com.cloud.sync.onedrive;

import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.app.core.files.CloudFileInput;
import com.onegravity.sudoku.util.AppLog;

import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class OneDriveItem extends CloudFileInput {
    private final Item item;
    private IOneDriveClient client;

    public OneDriveItem(final IOneDriveClient client, final Item item) {
        super(item.name);

        if (client == null) {
            throw new IllegalArgumentException("Client parameter can't be Null");
        }
        if (item == null) {
            throw new IllegalArgumentException("Item parameter can't be Null");
        }

        this.client = client;
        this.item = item;
    }

    @SneakyThrows
    @Override
    public final InputStream openStream() {
        ensureOpen();

        String downloadUrl = item.getRawObject().get("@content.downloadUrl").getAsString();
        Request req = new Request.Builder().url(downloadUrl).build();
        Response resp = new OkHttpClient().newCall(req).execute();
        // On a failed status the body is closed before throwing so the connection is released; on
        // success the caller owns the returned stream and must close it.
        if (!resp.isSuccessful()) {
            resp.body().close();
            throw new IOException("Download failed with HTTP status " + resp.code());
        }
        return resp.body().byteStream();
    }

    @Override
    public final void release() throws IOException {
        ensureOpen();
        try {
            // Deletes the item on the server by its id; an SDK ClientException is logged and
            // rethrown as IOException.
            client.getDrive().getItems(item.id).buildRequest().delete();
        } catch (ClientException e) {
            AppLog.logError("CloudSync");
            throw new IOException(e);
        }
    }

    @Override
    public final void close() {
        // Only the client reference is dropped; the remote item and any stream already returned
        // are left as they are.
        this.client = null;
    }

    // a closed item fails with an IOException
    @SneakyThrows
    private void ensureOpen() {
        if (client == null) {
            throw new IOException(getClass().getSimpleName() + " has already been closed.");
        }
    }
}
