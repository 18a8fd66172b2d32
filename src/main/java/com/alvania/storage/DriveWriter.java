/*
 * Uploads one stream as a new file in the Drive app-data space, named by the inherited getFileName
 * for the given file kind. writeData sends the whole stream as generic binary content and asks
 * only for the new file's id in the reply. close drops the Drive reference, so any write after it
 * throws IOException.
 */
package com.alvania.storage;

import com.google.api.client.http.InputStreamContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import com.app.core.cloud.FileKind;
import com.app.core.files.CloudFileWriter;

public final class DriveWriter extends CloudFileWriter {

    private Drive drive;
    /**
     * Every file created here goes under appDataFolder, the space that
     * GoogleDriveStorage.listFiles reads back.
     */
    private List<String> parents = Collections.singletonList("appDataFolder");

    public DriveWriter(Drive drive, FileKind fileKind) {
        super(fileKind);
        if (drive == null) {
            throw new IllegalArgumentException("Drive parameter can't be Null");
        }
        this.drive = drive;
    }

    @Override
    public void writeData(InputStream stream) throws IOException {
        checkNotClosed();

        File fileMetadata = new File()
                .setName(getFileName())
                .setParents(parents);
        String mimeType = "application/octet-stream";
        InputStreamContent gContent = new InputStreamContent(mimeType, stream);
        // Each call creates a separate file, even when one with the same name already exists in
        // the folder.
        drive.files().create(fileMetadata, gContent)
                .setFields("id")
                .execute();
    }

    @Override
    public void close() {
        drive = null;
    }

    private void checkNotClosed() throws IOException {
        if (drive == null) {
            throw new IOException(getClass().getSimpleName() + " has already been closed.");
        }
    }

}
