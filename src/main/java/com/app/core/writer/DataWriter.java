/*
 * Defines the write operations the sync stores use to serialize folders and games, including
 * writing a counted collection record by record.
 */
package com.app.core.writer;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collection;

public interface DataWriter extends Closeable {

    void writeFlag(boolean flag) throws IOException;

    void write(int b) throws IOException;

    void writeLongValue(long value) throws IOException;

    void writeValue(Object anyContent) throws IOException;

    <T> void writeCollection(Collection<T> collection, RecordWriter<T> writer) throws IOException;
}
