package com.cloud.sync.onedrive;

import com.a.a.ab.k;
import com.app.core.files.CloudFileWriter;
import com.app.core.cloud.FileKind;
import com.dropbox.core.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

import lombok.SneakyThrows;

public final class OneDriveOutput extends CloudFileWriter {
    private static final com.a.a.af.b conflictBehavior = new com.a.a.af.c("@name.conflictBehavior", "fail");

    private k client;

    public OneDriveOutput(final k client, FileKind kind) {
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

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IOUtil.copyStreamToStream(stream, out);

        try {
            client.b()
                    .b("approot").b()
                    .a(getFileName())
                    .c()
                    .a(Collections.singletonList(conflictBehavior))
                    .a(out.toByteArray());
        } catch (com.a.a.aa.b e) {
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
