/*
 * Shows the folders of one manage tab as groups and their puzzles as children, fed by the
 * fragment's loaders. Loader -1 delivers the folder cursor through swapFolderCursor. When a
 * folder's puzzles are first needed, transformCursor starts the loader whose id is the folder id.
 * That loader's cursor later arrives through swapSudokuCursor and is matched to the group by
 * folder id. refresh restarts the folder loader and the loaders of folders opened so far.
 */
package com.onegravity.sudoku.manage;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.core.grid.SudokuGame;
import com.database.folders.FolderStore;
import com.database.folders.PuzzleStats;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.util.DifficultySet;
import com.onegravity.sudoku.util.ModeSet;
import com.onegravity.sudoku.util.StateSet;
import com.soltevik.engine.game.GameController;

/**
 * The folders of one manage tab (groups) with their puzzles (children). The folder list comes
 * from the fragment's loader -1, the puzzles of a folder from the loader whose id is the folder id;
 * a folder's loader is started when its puzzles are first asked for.
 */
final class FolderListAdapter extends CursorExpandableAdapter {

    private final SudokuManageFragment fragment;
    private final StateSet stateFilter;
    /**
     * Used to load each folder's statistics while its row is bound.
     */
    private final FolderStore folderStore = new FolderStore();

    FolderListAdapter(SudokuManageFragment fragment, GameController accessMode, StateSet stateFilter,
                      DifficultySet levelFilter, ModeSet typeFilter) {
        super(fragment.getActivity());
        this.fragment = fragment;
        this.stateFilter = stateFilter;
    }

    void swapFolderCursor(Cursor cursor) {
        // The cursor from loader -1 replaces the folder list.
        setGroupCursor(cursor);
    }

    void swapSudokuCursor(int folderId, Cursor cursor) {
        // Matched by folder id rather than position, since the folder list may have reloaded since
        // the loader started. If the folder is gone, the cursor is dropped.
        int position = findGroup(folderId);
        if (position >= 0) {
            setChildCursor(position, cursor);
        }
    }

    /** Reloads the folder list and/or the puzzles of the folders opened so far. */
    void refresh(boolean folders, boolean sudokus) {
        if (folders) {
            // restartLoader discards the current result and reloads, unlike initLoader.
            fragment.getLoaderManager().restartLoader(-1, null, fragment);
        }
        if (sudokus) {
            // Each key of childGroups is used as a group position, so only folders whose puzzles
            // were loaded before are reloaded.
            for (int i = 0; i < childGroups.size(); i++) {
                long folderId = getGroupId(childGroups.keyAt(i));
                // The folder id doubles as loader id and is also passed in the args under
                // "folderId".
                fragment.getLoaderManager().restartLoader((int) folderId, folderArgs(folderId), fragment);
            }
        }
    }

    private int findGroup(long folderId) {
        // Scans all groups and returns -1 when none has this id.
        for (int i = getGroupCount() - 1; i >= 0; i--) {
            if (getGroupId(i) == folderId) return i;
        }
        return -1;
    }

    private static Bundle folderArgs(long folderId) {
        Bundle args = new Bundle();
        args.putLong("folderId", folderId);
        return args;
    }

    @Override
    protected Cursor transformCursor(Cursor cursor) {
        // The folder id is taken from the group cursor's "_id" column.
        long folderId = cursor.getLong(cursor.getColumnIndex("_id"));
        // initLoader reuses a running loader with this id, so asking again for the same folder
        // does not reload it.
        fragment.getLoaderManager().initLoader((int) folderId, folderArgs(folderId), fragment);
        // The child cursor is not available yet; it comes later through swapSudokuCursor.
        return null;
    }

    @Override
    protected View newGroupView() {
        return fragment.getActivity().getLayoutInflater().inflate(R.layout.sudoku_manage_folder_row, null);
    }

    @Override
    protected void bindGroupView(View view, Cursor cursor) {
        // A null cursor leaves the recycled row as it was.
        if (cursor == null) return;
        ((TextView) view.findViewById(R.id.folder_name)).setText(cursor.getString(cursor.getColumnIndex("name")));
        // Statistics are loaded for each bind; if none are found, the info text is empty.
        PuzzleStats folder = folderStore.getFolderById(cursor.getLong(cursor.getColumnIndex("_id")));
        ((TextView) view.findViewById(R.id.folder_info)).setText(folder == null ? "" : folder.describe(stateFilter));
    }

    @Override
    protected View newChildView() {
        return fragment.getActivity().getLayoutInflater().inflate(R.layout.sudoku_manage_sudoku_row, null);
    }

    @Override
    protected void bindChildView(View view, Cursor cursor) {
        // A null cursor leaves the row unchanged.
        if (cursor == null) return;
        // Difficulty and state are stored as numeric levels and turned into display names here.
        SudokuGame.Difficulty difficulty = SudokuGame.Difficulty.fromLevel(cursor.getInt(cursor.getColumnIndex("difficulty")));
        SudokuGame.State state = SudokuGame.State.fromLevel(cursor.getInt(cursor.getColumnIndex("state")));
        // The detail line is the state name alone when the note is null or empty, otherwise the
        // state name, " – " and the note. The title is "#", the puzzle id, two spaces and the
        // difficulty name, for example "#42  " followed by that name.
        String note = cursor.getString(cursor.getColumnIndex("puzzle_note"));
        ((TextView) view.findViewById(R.id.sudoku_title)).setText("#" + cursor.getLong(cursor.getColumnIndex("_id")) + "  " + difficulty.getName());
        ((TextView) view.findViewById(R.id.sudoku_detail)).setText(note == null || note.isEmpty() ? state.getName() : state.getName() + " – " + note);
    }
}
