/*
 * Wraps one Drive file entry so the shared cloud file interface can stream its content and delete
 * it. Both operations use the stored Drive service and the file id, and close drops these
 * references, after which either call throws IOException.
 */
package com.alvania.storage;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.io.InputStream;

import com.app.core.files.CloudFileInput;

public final class DriveFile extends CloudFileInput {

    private Drive drive;
    private File file;

    public DriveFile(Drive drive, File file) {
        super(file.getName());
        if (drive == null) {
            throw new IllegalArgumentException("Drive parameter can't be Null");
        }
        this.drive = drive;
        this.file = file;
    }

    @Override
    public InputStream openStream() throws IOException {
        checkNotClosed();
        return drive.files().get(file.getId()).executeMediaAsInputStream();
    }

    @Override
    public void release() throws IOException {
        checkNotClosed();
        // files().delete removes the file from Drive itself, not only this object's references;
        // close still has to be called separately.
        drive.files().delete(file.getId()).execute();
    }

    @Override
    public void close() {
        drive = null;
        file = null;
    }

    private void checkNotClosed() throws IOException {
        if (drive == null) {
            throw new IOException(getClass().getSimpleName() + " has already been closed.");
        }
    }

}
