/*
 * Holds the sudoku games exchanged during cloud sync, taken either from the local store's modified
 * games or from a cloud object stream, and writes them in the layout readSudokus expects. Writing
 * looks up each game's folder in a FolderStore, so the folder data comes from the same
 * SyncManager. A lazily built unique-id index is cleared whenever the list is replaced.
 */
package com.app.core.sync;

import com.database.folders.PuzzleStats;
import com.app.core.grid.SudokuGame;
import com.app.core.reader.ObjectDataReader;
import com.app.core.reader.RecordReader;
import com.onegravity.sudoku.util.AppLog;
import com.app.core.writer.ObjectDataWriter;
import com.app.core.writer.RecordWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SudokuStore {

    private List<SudokuGame> sudokus = new ArrayList<>();

    private Map<String, SudokuGame> sudokuIndex;

    SudokuStore() {
    }

    SudokuStore(List<SudokuGame> sudokus) {
        this.sudokus = new ArrayList<>(sudokus);
        sudokuIndex = null;
    }

    final SudokuStore setSudokus(com.database.folders.FolderStore store) {
        this.sudokuIndex = null;
        this.sudokus = store.getModifiedSudokus();
        return this;
    }

    final SudokuStore readSudokus(final ObjectDataReader reader) throws IOException {
        // Consumes the version int written by writeSudokus before readList reads the record count.
        reader.readInt();

        sudokuIndex = null;
        sudokus = reader.readList(new RecordReader<SudokuGame>() {
            @Override
            public final SudokuGame readRecord() throws IOException, ClassNotFoundException {
                // Both ids were written with writeValue, which is writeObject, so they come back
                // through readObject.
                String uniqueId = (String) reader.readObject();
                String folderUniqueId = (String) reader.readObject();

                long created = reader.readLong();
                long modified = reader.readLong();
                long lastPlayed = reader.readLong();
                long timePlayed = reader.readLong();

                // State, type and difficulty travel as ints: state and difficulty as levels, type
                // as its id, mirroring the getLevel and getId calls in writeSudokus.
                SudokuGame.State state = SudokuGame.State.fromLevel(reader.readInt());
                SudokuGame.Type type = SudokuGame.Type.fromId(reader.readInt());
                SudokuGame.Difficulty difficulty = SudokuGame.Difficulty.fromLevel(reader.readInt());

                // special coding for optimisation (the notes aren't saved if they are empty)
                String notes = "";
                // Only bit 0 of the flag byte is tested: 1 means a notes string follows, 0 means
                // notes stay the empty string. For example, notes "abc" are written as byte 1
                // followed by the string, while null or empty notes are written as byte 0 and
                // nothing else.
                boolean saveNotes = (reader.readByte() & (byte) 0x01) > 0;
                if (saveNotes) {
                    notes = (String) reader.readObject();
                }

                // The grid is read from the stream after the flag and optional notes, so readGrid
                // must consume exactly what the grid's save wrote at the end of the record.
                SudokuGame sudoku = new SudokuGame.Builder()
                        .withUniqueId(uniqueId)
                        .withFolderUniqueId(folderUniqueId)
                        .withType(type)
                        .readGrid(reader, false)
                        .withCreated(created)
                        .withModified(modified)
                        .withLastPlayed(lastPlayed)
                        .withTimePlayed(timePlayed)
                        .withState(state)
                        .withType(type)
                        .withDifficulty(difficulty)
                        .withNotes(notes)
                        .build();

                return sudoku;
            }
        });

        new StringBuilder("Loading sudokus, found: ").append(sudokus.size());
        AppLog.logInfo("CloudSync");
        return this;
    }

    final void writeSudokus(final ObjectDataWriter writer, FolderStore folderStore) throws IOException {

        new StringBuilder("Saving games, found: ").append(sudokus.size());
        AppLog.logInfo("CloudSync");

        //----------------------- write version 1 --------------------------------------

        writer.write(1);

        final Map<String, PuzzleStats> folderIndex = folderStore.getFolderIndex();
        writer.writeCollection(sudokus, new RecordWriter<SudokuGame>() {
            @Override
            public void writeRecord(SudokuGame sudoku) throws IOException {
                PuzzleStats folder = folderIndex.get(sudoku.getFolderUniqueId());

                writer.writeValue(sudoku.getUniqueId());
                // The folder index is keyed by unique id, so either branch writes the same folder
                // unique id string; a game whose folder is not indexed still keeps its folder
                // reference.
                writer.writeValue(folder != null ? folder.getUniqueId() : sudoku.getFolderUniqueId());

                writer.writeLongValue(sudoku.getCreated());
                writer.writeLongValue(sudoku.getModified());
                writer.writeLongValue(sudoku.getLastPlayed());
                writer.writeLongValue(sudoku.getTimePlayed());

                writer.write(sudoku.getState().getLevel());
                writer.write(sudoku.getType().getId());
                writer.write(sudoku.getDifficulty().getLevel());

                // special coding for optimisation (don't save the notes if they are empty)
                String notes = sudoku.getNotes();
                boolean saveNotes = notes != null && !"".equals(notes);

                byte saveNotesByte = 0;
                if (saveNotes) {
                    saveNotesByte = (byte) (saveNotesByte | (byte) 0x01);
                }
                // Written as a single byte by writeByteValue, matching readByte on the reading
                // side.
                writer.writeByteValue(saveNotesByte);

                if (saveNotes) {
                    writer.writeValue(sudoku.getNotes());
                }

                // The grid comes last in each record, after the optional notes.
                sudoku.getGrid().save(writer);
            }
        });
    }

    public final Map<String, SudokuGame> getSudokuIndex() {
        if (sudokuIndex == null) {
            sudokuIndex = new HashMap<>();
            for (SudokuGame sudoku : sudokus) {
                // A later game with the same unique id replaces an earlier one in the index.
                sudokuIndex.put(sudoku.getUniqueId(), sudoku);
            }
        }
        return sudokuIndex;
    }
}
