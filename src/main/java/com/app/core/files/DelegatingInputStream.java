/*
 * Wraps the InputStream returned by a CloudFileInput's openStream and forwards every read, skip,
 * mark, reset and close call to it unchanged.
 */
package com.app.core.files;

import java.io.IOException;
import java.io.InputStream;

public final class DelegatingInputStream extends InputStream {

    private final InputStream source;

    /**
     * The stream is opened here, so an IOException from openStream surfaces from the constructor
     * and no wrapper exists without an open source.
     */
    public DelegatingInputStream(CloudFileInput source) throws IOException {
        this.source = source.openStream();
    }

    @Override
    public final int available() throws IOException {
        return source.available();
    }

    @Override
    public final void close() throws IOException {
        // Closes only the opened stream; the CloudFileInput's own release method is not called
        // here.
        source.close();
    }

    @Override
    public final void mark(int readlimit) {
        source.mark(readlimit);
    }

    @Override
    public final boolean markSupported() {
        return source.markSupported();
    }

    @Override
    public final int read() throws IOException {
        return source.read();
    }

    @Override
    public final int read(byte[] b) throws IOException {
        return source.read(b);
    }

    @Override
    public final int read(byte[] b, int off, int len) throws IOException {
        return source.read(b, off, len);
    }

    @Override
    public final synchronized void reset() throws IOException {
        source.reset();
    }

    @Override
    public final long skip(long n) throws IOException {
        return source.skip(n);
    }
}
