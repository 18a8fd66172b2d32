package com.app.core.files;

import java.io.IOException;
import java.io.InputStream;

/**
 * CloudFileInput represents a Cloud file and gives read access to the FileKind, ClientId and Timestamp.
 * Classes that extend CloudFileInput need to implement 2 methods: openStream() and release().
 * openStream() returns an InputStream that provides read access to the data stored in the Cloud file.
 */
public abstract class CloudFileInput extends CloudFile {

    public CloudFileInput(String file) {
        super(file);
    }

    public abstract InputStream openStream() throws IOException;

    public abstract void release() throws IOException;
}
