/*
 * Holds the folder records exchanged during cloud sync, taken either from the local database store
 * or from a cloud stream, and writes them back in the same field order. A lazily built map from
 * unique id to folder serves lookups; every method that replaces the list resets it to null so the
 * next getFolderIndex call rebuilds it from the current list.
 */
package com.app.core.sync;

import com.database.folders.PuzzleStats;
import com.app.core.grid.SudokuGame;
import com.app.core.reader.DataReader;
import com.app.core.reader.RecordReader;
import com.onegravity.sudoku.util.AppLog;
import com.app.core.writer.DataWriter;
import com.app.core.writer.RecordWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FolderStore {

    private List<PuzzleStats> folders = new ArrayList<>();

    private Map<String, PuzzleStats> folderIndex = null;

    FolderStore() {
    }

    FolderStore(List<PuzzleStats> folders) {
        this.folders = new ArrayList<>(folders);
        folderIndex = null;
    }

    final FolderStore setFolders(com.database.folders.FolderStore store) {
        folderIndex = null;
        folders = store.getAllFolders();
        return this;
    }

    final FolderStore readFolders(final DataReader reader) throws IOException {
        // Reads and discards the version int that writeFolders writes first; it must be consumed
        // so that the record count read next lines up.
        reader.readInt();

        final com.database.folders.FolderStore store = new com.database.folders.FolderStore();
        folderIndex = null;
        folders = reader.readList(new RecordReader<PuzzleStats>() {
            @Override
            public final PuzzleStats readRecord() throws IOException, ClassNotFoundException {
                final String uniqueId = reader.readString();
                final PuzzleStats dbFolder = store.getFolderByUniqueId(uniqueId);
                // The local database id is looked up by unique id; -1 marks a folder not yet
                // present on this device.
                final long dbId = (dbFolder != null) ? dbFolder.getPuzzleId() : -1;

                final long modified = reader.readLong();
                final String name = reader.readString();
                final boolean deleted = reader.readBoolean();
                final boolean hidden = reader.readBoolean();
                final String levelString = reader.readString();
                final String typeString = reader.readString();
                AppLog.logVerbose("CloudSync");
                // Fields are read in the exact order writeRecord writes them: unique id, modified,
                // name, deleted, hidden, level, type, so level comes before type here too.
                return new PuzzleStats(dbId, uniqueId, modified, name, deleted, hidden, SudokuGame.Type.valueOf(typeString),
                        SudokuGame.Difficulty.valueOf(levelString), 0, 0, 0);
            }
        });
        new StringBuilder("Loading folders, found: ").append(folders.size());
        AppLog.logInfo("CloudSync");

        return this;
    }

    final void writeFolders(DataWriter writer) throws IOException {
        // Version marker, written as a four-byte int by ObjectDataWriter and consumed by
        // readFolders.
        writer.write(1);
        new StringBuilder("Saving folders, found: ").append(folders.size());
        AppLog.logVerbose("CloudSync");
        writer.writeCollection(folders, new RecordWriter<PuzzleStats>() {
            @Override
            public final void writeRecord(PuzzleStats folder) throws IOException {
                writer.writeValue(folder.getUniqueId());
                writer.writeLongValue(folder.getModified());
                writer.writeValue(folder.getName());
                writer.writeFlag(folder.isDeleted());
                writer.writeFlag(folder.isHidden());
                writer.writeValue(folder.getLevel().name());
                writer.writeValue(folder.getType().name());
                new StringBuilder("Saving folders, found: ").append(folder.getName());
                AppLog.logInfo("CloudSync");
            }
        });
    }

    public final Map<String, PuzzleStats> getFolderIndex() {
        if (folderIndex == null) {
            // If two folders share a unique id, the later one in the list takes the map entry.
            folderIndex = new HashMap<String, PuzzleStats>();
            for (PuzzleStats folder : folders) {
                folderIndex.put(folder.getUniqueId(), folder);
            }
        }
        return folderIndex;
    }

    final void removeFolder(String uniqueId) {
        PuzzleStats folder = getFolderIndex().get(uniqueId);
        if (folder != null) {
            folders.remove(folder);
            // Removing from both the list and the index keeps them consistent without a rebuild.
            folderIndex.remove(folder.getUniqueId());
        }
    }
}
