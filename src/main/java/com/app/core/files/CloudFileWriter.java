package com.app.core.files;

import com.app.core.cloud.FileKind;

import java.io.IOException;
import java.io.InputStream;

/**
 * CloudFileWriter gives write access to the data that is to be stored in a Cloud file.
 * Classes that extend CloudFileWriter need to implement the method writeData(InputStream).
 * The InputStream provides access to the data of the Cloud file.
 */
public abstract class CloudFileWriter extends CloudFile {

    public CloudFileWriter(FileKind kind) {
        super(kind);
    }

    public abstract void writeData(InputStream is) throws IOException;
}
