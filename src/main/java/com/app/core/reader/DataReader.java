package com.app.core.reader;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

public interface DataReader extends Closeable {

    // read a string object from the data reader
    String readString() throws IOException, ClassNotFoundException;

    // Read multiple objects from the data reader, the RecordReader reads a single object.
    <T> List<T> readList(RecordReader<T> reader);

    boolean readBoolean() throws IOException;

    int readInt() throws IOException;

    long readLong() throws IOException;
}
