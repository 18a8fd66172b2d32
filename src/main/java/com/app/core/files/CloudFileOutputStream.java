/*
 * Collects every byte written into an in-memory buffer and, only when the stream is closed, passes
 * the whole content to a CloudFileWriter as one ByteArrayInputStream via writeData. Nothing
 * reaches the writer before close, so a caller that never closes the stream stores nothing.
 */
package com.app.core.files;

import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.util.AppUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class CloudFileOutputStream extends OutputStream {

    private final CloudFileWriter target;

    private ByteArrayOutputStream buffer;

    public CloudFileOutputStream(CloudFileWriter writer) {
        buffer = new ByteArrayOutputStream();
        target = writer;
    }

    @Override
    public final void write(byte[] bytes) throws IOException {
        buffer.write(bytes);
    }

    @Override
    public final void write(byte[] bytes, int off, int len) {
        buffer.write(bytes, off, len);
    }

    @Override
    public final void write(int b) {
        buffer.write(b);
    }

    @Override
    public final void flush() throws IOException {
        buffer.flush();
    }

    @Override
    public final void close() throws IOException {
        flush();
        ByteArrayInputStream is = new ByteArrayInputStream(buffer.toByteArray());
        try {
            target.writeData(is);
        } catch (IOException e) {
            new StringBuilder().append(this.getClass().getSimpleName()).append(" could not write data: ")
                    .append(e.getMessage());
            AppLog.logWarning("CloudSync");
            // The failure is rethrown after logging, so the caller of close learns that the data
            // was not written; the buffer is closed either way in the finally block.
            throw e;
        } finally {
            AppUtils.closeQuietly(buffer);
        }
    }
}
