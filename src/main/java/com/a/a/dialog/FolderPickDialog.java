/*
 * Shows a cancelable list of puzzle folders and, on a tap, posts a FolderPickedEvent with the
 * picked folder's row ID and the puzzle ID and request code from the arguments. onCreate starts
 * loader 0, and onCreateLoader builds a folders Uri from state, difficulty and mode filters plus a
 * sort direction. onLoadFinished then hands the loaded cursor to the adapter made in createDialog.
 * The adapter starts without a cursor, so the list stays empty until the first load finishes, and
 * onLoaderReset detaches the cursor again.
 */
package com.a.a.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;

import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.manage.SudokuProvider;
import com.a.a.dialogs.BaseDialog;
import com.soltevik.app.event.FolderPickedEvent;
import com.app.core.grid.SudokuGame;
import com.onegravity.sudoku.util.AppInfo;
import com.onegravity.sudoku.util.DifficultySet;
import com.onegravity.sudoku.util.ModeSet;
import com.onegravity.sudoku.util.StateSet;

import org.greenrobot.eventbus.EventBus;

/**
 * Lets the user pick a folder for a puzzle.
 */
public final class FolderPickDialog extends BaseDialog implements LoaderManager.LoaderCallbacks {

    /**
     * Shared by createDialog, the loader callbacks and the click listener, which reads row IDs
     * from it.
     */
    private CursorAdapter adapter;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks are raw-typed, so the result arrives as Object and is cast to Cursor here.
        swapCursor((Cursor) data);
    }

    /**
     * Create a new dialog to pick a puzzle folder.
     * 
     * @param parentId ID of the caller, stored in the dialog arguments
     * @param sudokuId the ID of the puzzle
     * @param requestCode the request code sent along with the picked folder
     * @param reverseOrder should the folders be listed in reverse order? true = descending, false = ascending
     * @return a new instance of FolderPickDialog, adding "arguments" (supplied
     *         here) to the fragment arguments
     */
	public static FolderPickDialog newInstance(long parentId, long sudokuId, int requestCode, boolean reverseOrder) {
        FolderPickDialog f = new FolderPickDialog();
        Bundle args = f.parentArgs(parentId);
        args.putInt("requestCode", requestCode);
        args.putLong("sudokuId", sudokuId);
        args.putBoolean("reverseOrder", reverseOrder);
        // The dialog can be cancelled.
        f.setCancelable(true);
        return f;
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader gets no Bundle; onCreateLoader reads its settings from getArguments instead.
        getLoaderManager().initLoader(0, null, this);
    }
	
	@Override
    protected Dialog createDialog(Context context, Bundle savedInstanceState) {
        // Maps the cursor's "name" column to text1 of the platform list item; flag 0 registers no
        // content observer.
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.select_dialog_item, null,
                new String[] { "name" }, new int[] { android.R.id.text1 }, 0);
        // The cancel button has a null listener, so it closes the dialog without posting an event.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.folderpick_name)
                .setNegativeButton(android.R.string.cancel, null)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // CursorAdapter.getItemId returns the _id of the row at position which, so
                        // the event carries the folder's row ID, not its list position.
                        long folderId = adapter.getItemId(which);
                        long sudokuId = getArguments().getLong("sudokuId");
                        int requestCode = getArguments().getInt("requestCode");
                        EventBus.getDefault().post(new FolderPickedEvent(getParentId(), folderId, sudokuId, requestCode));
                        dismiss();
                    }
                })
                .create();
    }

	@Override
    public synchronized Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // If extra puzzles are available, the mode filter holds every name from listNames(false);
        // otherwise it holds only NORMAL.
        ModeSet modeSet = new ModeSet(AppInfo.hasExtraPuzzles() ?
	            SudokuGame.Type.listNames(false) :
	            SudokuGame.Type.NORMAL.name());
        boolean reverseOrder = getArguments().getBoolean("reverseOrder");
        // Each filter is serialized and Uri-encoded so that it stays one path segment; the
        // segments are joined by '/' and end with the string "true".
        Uri folders = SudokuProvider.buildFoldersUri(
                    /*states*/ Uri.encode(new StateSet(true).serialize()) + "/" +
                    /*diffs */ Uri.encode(new DifficultySet(true).serialize()) + "/" +
                    /*modes */ Uri.encode(modeSet.serialize()) + "/" +
                    new Boolean(true).toString()); 
        // The sortOrder argument is the word "descending" or "ascending", taken from the
        // reverseOrder argument.
        return new CursorLoader(getActivity(), folders, null, null, null, reverseOrder ? "descending" : "ascending");
    }

    private synchronized void swapCursor(Cursor cursor) {
        // A null or closed cursor is ignored, and the adapter keeps its previous cursor.
        if (cursor != null && !cursor.isClosed())
            adapter.swapCursor(cursor);
    }

    @Override
    public synchronized void onLoaderReset(Loader loader) {
        // Removes the adapter's reference so the loader's cursor is no longer used by the list.
        adapter.swapCursor(null);
    }
}
