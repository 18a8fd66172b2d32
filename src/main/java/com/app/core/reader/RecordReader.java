package com.app.core.reader;

import java.io.IOException;

/**
 * RecordReader<T> defines how to read an object from a DataReader
 */
public interface RecordReader<T> {

    T readRecord() throws IOException, ClassNotFoundException;
}
