package com.cloud.sync.onedrive;

import com.a.a.ab.k;
import com.a.a.ab.n;
import com.app.core.files.CloudFileInput;
import com.onegravity.sudoku.util.AppLog;

import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class OneDriveItem extends CloudFileInput {
    private final n item;
    private k client;

    public OneDriveItem(final k client, final n item) {
        super(item.b);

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

        String downloadUrl = item.a().b("@content.downloadUrl").c();
        Request req = new Request.Builder().url(downloadUrl).build();
        return new OkHttpClient().newCall(req).execute().body().byteStream();
    }

    @Override
    public final void release() {
        ensureOpen();
        try {
            client.b().a(item.a).a().a();
        } catch (com.a.a.aa.b e) {
            AppLog.logError("CloudSync");
        }
    }

    @Override
    public final void close() {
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
