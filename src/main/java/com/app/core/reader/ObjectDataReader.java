/*
 * Reads values back from a Java object stream in the layout that ObjectDataWriter produces, adding
 * string reads and counted lists on top of ObjectInputStream.
 */
package com.app.core.reader;

import com.onegravity.sudoku.util.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public final class ObjectDataReader extends ObjectInputStream implements DataReader {

    public ObjectDataReader(InputStream in) throws IOException {
        super(in);
    }

    @Override
    public final String readString() throws IOException, ClassNotFoundException {
        // A non-String object at this point in the stream makes the cast throw ClassCastException.
        return (String) readObject();
    }

    @Override
    public final <T> List<T> readList(RecordReader<T> reader) {
        final List<T> result = new ArrayList<T>();

        int size = 0;
        try {
            // The count is the four-byte int that writeCollection writes first; a count of zero or
            // less yields an empty list.
            size = readInt();
        } catch (Exception e) {
            AppLog.logException("CloudSync", "Size of array can'be read", e);
            throw new IllegalStateException("Size of array can't be read", e);
        }

        for (int i = 0; i < size; i++) {
            try {
                T record = reader.readRecord();
                result.add(record);
            } catch (IOException | ClassNotFoundException e) {
                AppLog.logMessage("CloudSync", "Record can't be read: " + e.getMessage());
                // Any unreadable record aborts the whole list, so no partial list is ever
                // returned.
                throw new IllegalStateException("Record can't be read", e);
            }
        }

        return result;
    }
}
