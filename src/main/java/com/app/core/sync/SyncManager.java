/*
 * Combines a FolderStore and a SudokuStore into one sync snapshot that can be filled from the
 * local database or a cloud object stream, merged with another snapshot, written back to a stream,
 * or applied to the local database. Loading and reading both drop folders that no game references,
 * unless they carry a modification time. The stream layout is all folders followed by all games,
 * so writeTo and readFrom must keep that order.
 */
package com.app.core.sync;

import com.database.folders.PuzzleStats;
import com.app.core.grid.SudokuGame;
import com.app.core.reader.ObjectDataReader;
import com.onegravity.sudoku.util.AppLog;
import com.app.core.writer.ObjectDataWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SyncManager is a reader and writer for FolderStore/SudokuStore which is necessary for the sync to work.
 */
public final class SyncManager {

    private FolderStore folders;

    private SudokuStore sudokus;

    public SyncManager() {
    }

    public final SyncManager loadFrom(com.database.folders.FolderStore store) {
        this.folders = new FolderStore().setFolders(store);
        this.sudokus = new SudokuStore().setSudokus(store);
        // Pruning runs after both stores are filled because it needs the folder ids of all games.
        removeUnusedFolders();
        return this;
    }

    public final SyncManager readFrom(ObjectDataReader reader) {
        try {
            folders = new FolderStore();
            folders.readFolders(reader);
            sudokus = new SudokuStore();
            sudokus.readSudokus(reader);
            removeUnusedFolders();
        } catch (IOException e) {
            AppLog.logException("CloudSync", "Loading folders/sudokus failed", e);
            folders = new FolderStore();
            sudokus = new SudokuStore();
        }
        return this;
    }

    /**
     * Used by merge to wrap freshly built stores; unlike loadFrom and readFrom it does not prune
     * folders.
     */
    private SyncManager(FolderStore folders, SudokuStore sudokus) {
        this.folders = folders;
        this.sudokus = sudokus;
    }

    // make sure we don't have unused folders (i.e. folders that don't contain a single sudoku)
    private void removeUnusedFolders() {
        // get all folder ids that are used at least once
        Set<String> usedFolderUniqueIds = new HashSet<>();

        for (SudokuGame sudoku : sudokus.getSudokuIndex().values()) {
            usedFolderUniqueIds.add(sudoku.getFolderUniqueId());
        }

        Map<String, PuzzleStats> folderIndex = folders.getFolderIndex();
        for (PuzzleStats folder : folderIndex.values()) {
            // folders with a modification time are kept as well
            if (folder.getModified() > 0) {
                usedFolderUniqueIds.add(folder.getUniqueId());
            }
        }

        // The keys are copied because removeFolder deletes from the same index map, which would
        // otherwise change while it is being iterated.
        Set<String> uniqueIds = new HashSet<>(folderIndex.keySet());
        for (String uniqueId : uniqueIds) {
            if (!usedFolderUniqueIds.contains(uniqueId)) {
                folders.removeFolder(uniqueId);
            }
        }
    }

    public final void writeTo(ObjectDataWriter writer) throws IOException {
        // Folders are written before games; readFrom reads them in this same order.
        folders.writeFolders(writer);
        sudokus.writeSudokus(writer, folders);
    }

    public final void syncWith(com.database.folders.FolderStore store) {

        Map<String, PuzzleStats> folderIndex = folders.getFolderIndex();

        // first add the new or changed folders so that new sudokus find their parent folder

        for (PuzzleStats folder : folderIndex.values()) {
            // A local folder matches first by unique id and otherwise by name, so a same-named
            // local folder is reused instead of duplicated.
            PuzzleStats localStore = findFolder(store, folder);
            if (localStore == null) {
                createFolder(store, folder);
            } else if (localStore.getModified() < folder.getModified()) {
                localStore.setName(folder.getName()).setDeleted(folder.isDeleted());
                if (!store.updateFolder(localStore, true)) {
                    // the folder couldn't be updated, create it instead
                    createFolder(store, folder);
                }
            }
        }

        // Then add all the new and updated sudokus.

        for (SudokuGame sudoku : sudokus.getSudokuIndex().values()) {

            // determine the parent folder of this sudoku (may not be available)
            PuzzleStats folder = folderIndex.get(sudoku.getFolderUniqueId());

            // check if the sudoku is new on the local device
            SudokuGame localSudoku = store.getSudokuByUniqueId(sudoku.getUniqueId());
            if (localSudoku == null) {

                if (folder == null) {
                    AppLog.logMessage("CloudSync", "Creating sudoku failed because its parent folder doesn't exist.");
                    // A new game whose folder is absent from the snapshot is skipped, since there
                    // is no folder data to create one from.
                    continue;
                }

                // new sudokus require a local folder, check if it's already there (it should've been created above)
                PuzzleStats localFolder = findFolder(store, folder);
                if (localFolder == null) {
                    // if it's missing, just create a new folder
                    localFolder = createFolder(store, folder);
                }

                if (localFolder != null) {
                    // A return value of -1 counts as failure; it is logged and the loop goes on
                    // with the next game.
                    long id = store.insertSudoku(localFolder.getPuzzleId(), sudoku);

                    if (id == -1) {
                        // the sudoku couldn't be inserted
                        AppLog.logMessage("CloudSync", "Creating sudoku failed because it couldn't be inserted.");
                    }
                } else {
                    AppLog.logMessage("CloudSync", "Creating sudoku failed because its parent folder doesn't exist and a new one couldn't be created.");
                }

            } else if (localSudoku.getModified() < sudoku.getModified() ||
                    localSudoku.getModified() == sudoku.getModified() && localSudoku.getLastPlayed() < sudoku.getLastPlayed()) {

                // update the sudokus:
                // the folder may have to be changed,
                // the sudokus may be either deleted or updated
                long sudokuId = localSudoku.getSudokuId();

                // move the sudoku in case its folder changed, skip it if that fails
                if (!localSudoku.getFolderUniqueId().equals(sudoku.getFolderUniqueId())) {
                    // This branch runs when the remote copy is newer, or equally new but played
                    // later: local modified 100 and lastPlayed 50 against remote 100 and 70
                    // updates, while remote 100 and 40 does not.
                    PuzzleStats localFolder = (folder == null) ? null : findFolder(store, folder);
                    // If the target folder can't be found locally or the move fails, the rest of
                    // the update is skipped for this game.
                    if (localFolder == null || !store.moveSudoku(sudokuId, localFolder.getPuzzleId(), sudoku.getModified())) {
                        continue;
                    }
                }

                // update the sudoku (either deleted or all other fields)
                if (sudoku.isDeleted()) {
                    // A deleted remote game only sets the local deleted mark with the remote time;
                    // its other fields are not copied.
                    store.markSudokuDeleted(sudokuId, sudoku.getModified());
                } else {
                    store.updateSudokuRecord(sudokuId, sudoku, true);
                }
            }
        }
    }

    private static PuzzleStats createFolder(com.database.folders.FolderStore store, PuzzleStats folder) {
        return store.createFolder(folder.getUniqueId(), folder.getModified(), folder.getName(), folder.isDeleted(), folder.isHidden(), folder.getType(), folder.getLevel());
    }

    private static PuzzleStats findFolder(com.database.folders.FolderStore store, PuzzleStats folder) {
        PuzzleStats localFolder = store.getFolderByUniqueId(folder.getUniqueId());
        // Falls back to a name match when no local folder has the unique id; returns null when
        // neither matches.
        return (localFolder != null) ? localFolder : store.getFolderByName(folder.getName());
    }

    public final SyncManager merge(SyncManager other) {

        List<PuzzleStats> updatedFolders = new ArrayList<>();
        Map<String, PuzzleStats> thisFolders = this.folders.getFolderIndex();
        Map<String, PuzzleStats> thatFolders = other.folders.getFolderIndex();

        // The keys are folder unique ids. Equal folders keep this side's copy; otherwise the
        // larger modification time wins and a tie keeps this side's folder.
        for (String title : thisFolders.keySet()) {
            if (thatFolders.containsKey(title)) {
                PuzzleStats folder1 = thisFolders.get(title);
                PuzzleStats folder2 = thatFolders.get(title);
                if (folder1.equals(folder2)) {
                    updatedFolders.add(folder1);
                } else {
                    // take the newer one
                    if (folder1.getModified() < folder2.getModified()) {
                        updatedFolders.add(folder2);
                    } else {
                        updatedFolders.add(folder1);
                    }
                }
            } else {
                updatedFolders.add(thisFolders.get(title));
            }
        }
        // Folders that exist only in the other snapshot are added unchanged.
        for (String title : thatFolders.keySet()) {
            if (!thisFolders.containsKey(title)) {
                updatedFolders.add(thatFolders.get(title));
            }
        }

        List<SudokuGame> updatedSudokus = new ArrayList<>();
        Map<String, SudokuGame> thisSudokus = this.sudokus.getSudokuIndex();
        Map<String, SudokuGame> thatSudokus = other.sudokus.getSudokuIndex();

        for (String id : thisSudokus.keySet()) {

            SudokuGame sudoku1 = thisSudokus.get(id);
            if (!thatSudokus.containsKey(id)) {
                updatedSudokus.add(sudoku1);
            } else {
                SudokuGame sudoku2 = thatSudokus.get(id);

                // Games present in both are resolved in order: newer modification time, then a
                // deleted copy (this side checked first), then equal state by later lastPlayed,
                // then a solved copy over an unsolved one, and finally later lastPlayed. Example:
                // both modified 100, neither deleted, states differ and only the other copy is
                // SOLVED, so the other copy is taken.
                if (sudoku1.getModified() < sudoku2.getModified()) {
                    updatedSudokus.add(sudoku2);
                } else if (sudoku1.getModified() > sudoku2.getModified()) {
                    updatedSudokus.add(sudoku1);
                } else if (sudoku1.isDeleted()) {
                    updatedSudokus.add(sudoku1);
                } else if (sudoku2.isDeleted()) {
                    updatedSudokus.add(sudoku2);
                } else if (sudoku1.getState() == sudoku2.getState()) {
                    // A tie in lastPlayed keeps this side's game.
                    updatedSudokus.add(sudoku1.getLastPlayed() >= sudoku2.getLastPlayed() ? sudoku1 : sudoku2);
                } else if (sudoku1.getState() == SudokuGame.State.SOLVED && sudoku2.getState() != SudokuGame.State.SOLVED) {
                    updatedSudokus.add(sudoku1);
                } else if (sudoku1.getState() != SudokuGame.State.SOLVED && sudoku2.getState() == SudokuGame.State.SOLVED) {
                    updatedSudokus.add(sudoku2);
                } else {
                    updatedSudokus.add(sudoku1.getLastPlayed() >= sudoku2.getLastPlayed() ? sudoku1 : sudoku2);
                }
            }
        }
        for (String id : thatSudokus.keySet()) {
            if (!thisSudokus.containsKey(id)) {
                SudokuGame sudoku2 = thatSudokus.get(id);
                updatedSudokus.add(sudoku2);
            }
        }

        // The merged lists are copied into new stores; unreferenced folders are not pruned here.
        return new SyncManager(
                new FolderStore(updatedFolders),
                new SudokuStore(updatedSudokus));
    }
}
