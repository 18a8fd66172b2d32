/*
 * Maps the DataWriter operations onto ObjectOutputStream primitives, matching the reads done by
 * ObjectDataReader.
 */
package com.app.core.writer;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Collection;

/**
 * ObjectDataWriter writes the folder and sudoku information to an object stream.
 */
public final class ObjectDataWriter extends ObjectOutputStream implements DataWriter {

    public ObjectDataWriter(OutputStream out) throws IOException {
        super(out);
    }

    @Override
    public final void writeFlag(boolean flag) throws IOException {
        super.writeBoolean(flag);
    }

    public final void writeByteValue(byte value) throws IOException {
        super.writeByte(value);
    }

    @Override
    public final void write(int b) throws IOException {
        // Unlike OutputStream.write(int), which writes one byte, this writes all four bytes of the
        // int, so the reading side must use readInt.
        super.writeInt(b);
    }

    @Override
    public final void writeLongValue(long l) throws IOException {
        super.writeLong(l);
    }

    @Override
    public final void writeValue(Object anyContent) throws IOException {
        super.writeObject(anyContent);
    }

    @Override
    public final <T> void writeCollection(Collection<T> collection, RecordWriter<T> rw) throws IOException {
        // The size is written first as a four-byte int, which ObjectDataReader.readList reads back
        // as the record count; an empty collection writes just the count 0.
        write(collection.size());
        for (T record : collection) {
            rw.writeRecord(record);
        }
    }
}
