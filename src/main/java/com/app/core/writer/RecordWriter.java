package com.app.core.writer;

import java.io.IOException;

/**
 * RecordWriter<T> defines how an object can be written to a DataWriter
 */
public interface RecordWriter<T> {

    void writeRecord(T record) throws IOException;
}
