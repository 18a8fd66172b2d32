/*
 * Exercises SudokuManageActivity end to end under Robolectric: creating, renaming, resetting and
 * deleting folders, moving, copying, noting and deleting puzzles, generating one, filters, sort
 * order and the other menu screens. Each test begins in start(), which clears static singletons,
 * initializes the database and opens the screen on TAB4. The store field reads and writes the same
 * database the screen shows. Actions go through the options menu (menu), context menus built by
 * hand (contextItem) and the latest AlertDialog (answer, pick). Each is followed by idle, so
 * queued work and list reloads finish before assertions read the store or the visible texts.
 */
package com.onegravity.sudoku.manage;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.app.core.grid.SudokuGame;
import com.database.folders.DatabaseManager;
import com.database.folders.FolderStore;
import com.database.folders.PuzzleStats;
import com.onegravity.sudoku.AppHost;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.game.SudokuEditActivity;
import com.onegravity.sudoku.game.SudokuPlayActivity;
import com.onegravity.sudoku.manage.filter.SudokuFilterActivity;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;
import com.onegravity.sudoku.setting.SudokuSettingsActivity;
import com.onegravity.sudoku.util.ModeSet;
import com.onegravity.sudoku.util.StateSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The manage screen's jobs. The screen is started once the puzzle database exists, on its fourth
 * tab ("all" states, empty folders shown).
 */
@RunWith(RobolectricTestRunner.class)
public class SudokuManageTest {

    private AppHost host;
    private FragmentActivity activity;
    private final FolderStore store = new FolderStore();

    /** SettingsStore and the database helper keep their first app's objects for the process; each test has a new app. */
    @Before
    public void start() throws Exception {
        // The fields are private and static, so they are opened with setAccessible and set to null
        // with a null instance before init runs for this test's application.
        for (String name : new String[] {"prefs", "editor"}) {
            Field field = SettingsStore.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        SettingsStore.init(RuntimeEnvironment.getApplication());
        // The database helper's static field is cleared the same way, so initialize below works
        // against this test's application.
        Field helper = DatabaseManager.class.getDeclaredField("internalHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        store.getDbHelper().initialize(progress -> { }, 1);
        // Stored before the activity starts, so the screen comes up on the fourth tab.
        SettingsStore.setString(Setting.CURRENT_TAB, "TAB4", true);
        host = new AppHost();
        activity = (FragmentActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), SudokuManageActivity.class), 30000);
    }

    private void idle() {
        host.runUntilIdle(10000);
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 100 times with an idle pass between checks; the final assert fails the test
        // if the condition never became true.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            idle();
        }
        assertTrue(condition.call());
    }

    private void menu(int id) {
        // clickMenuItem returns whether the activity handled the item; idle then lets the dialog
        // or reload it triggers run.
        assertTrue(shadowOf(activity).clickMenuItem(id));
        idle();
    }

    /** a context menu item on a folder row (group) or a puzzle row (child) */
    private boolean contextItem(int id, final boolean folder, final long rowId) {
        // A bare RoboMenuItem carries no menu info, so getMenuInfo is overridden to supply the
        // packed position and row id an expandable list's context menu would give.
        RoboMenuItem item = new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // Group 0 for folders and child 0 of group 0 for puzzles; the real folder or
                // puzzle id travels in rowId, and the target view is null.
                long pos = folder ? ExpandableListView.getPackedPositionForGroup(0) : ExpandableListView.getPackedPositionForChild(0, 0);
                return new ExpandableListView.ExpandableListContextMenuInfo(null, pos, rowId);
            }
        };
        // FEATURE_CONTEXT_MENU routes the item to the activity's context-item handling; the
        // boolean says whether it was handled.
        return activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item);
    }

    private AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return (AlertDialog) d;
    }

    private void answer(String text, int textId) {
        AlertDialog d = dialog();
        // A null text skips the input field, for plain confirmations; callers then pass 0 as
        // textId.
        if (text != null) ((EditText) d.findViewById(textId)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** clicks the row of a list dialog (folder pick: the folder's name, else the position) */
    private void pick(String folderName, int position) {
        // When a name is given, the cursor rows are scanned and the last row whose "name" column
        // matches sets the position; with no match the passed position is kept.
        ListView list = dialog().getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; folderName != null && i < adapter.getCount(); i++) {
            Cursor c = (Cursor) adapter.getItem(i);
            if (folderName.equals(c.getString(c.getColumnIndex("name")))) position = i;
        }
        // Clicks with a null view, passing the adapter's own item id as the row id.
        list.performItemClick(null, position, adapter.getItemId(position));
        idle();
    }

    private List<String> texts() {
        return host.screenTexts();
    }

    private ExpandableListView list() {
        // The visible tab is the first fragment whose user-visible hint is true; if none is
        // visible the test fails.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getUserVisibleHint()) return (ExpandableListView) ((SudokuManageFragment) f).getListView();
        }
        throw new AssertionError("no visible tab");
    }

    private PuzzleStats createFolder(String name) {
        menu(R.id.menu_item_create_folder);
        answer(name, R.id.text_rename_create_folder);
        // The name is looked up trimmed, so a call like createFolder("  Holiday ") checks that the
        // screen stores it without the spaces.
        return store.getFolderByName(name.trim());
    }

    private long insert(PuzzleStats folder, SudokuGame.State state) {
        // The puzzle goes straight into the store, bypassing the screen, and idle lets the list
        // pick up the change.
        long id = store.insertSudoku(folder.getPuzzleId(), new SudokuGame.Builder().withState(state)
                .withDifficulty(SudokuGame.Difficulty.HARD).withType(SudokuGame.Type.NORMAL).build());
        idle();
        return id;
    }

    private int count(String name) {
        PuzzleStats folder = store.getFolderByName(name);
        // Total over the three states counted here, used for move, copy, delete and generate
        // checks.
        return folder.getCount(SudokuGame.State.NOT_PLAYED) + folder.getCount(SudokuGame.State.PLAYING) + folder.getCount(SudokuGame.State.SOLVED);
    }

    @Test
    public void createFolderShowsItWithItsCount() {
        assertNotNull(createFolder("  Holiday "));
        assertTrue(texts().contains("Holiday"));
        // A new folder shows its name and the empty-count text.
        assertTrue(texts().contains("no puzzles"));
    }

    @Test
    public void dialogAnsweredAfterRotationReachesTheNewScreen() {
        menu(R.id.menu_item_create_folder);
        // Recreating while the create dialog is open mimics a rotation; host.top() gives the new
        // activity, and the answer must create the folder and show it there.
        activity.recreate();
        idle();
        activity = (FragmentActivity) host.top();
        answer("Turned", R.id.text_rename_create_folder);
        assertNotNull(store.getFolderByName("Turned"));
        assertTrue(texts().contains("Turned"));
    }

    @Test
    public void renameResetAndDeleteFolder() throws Exception {
        PuzzleStats folder = createFolder("Work");
        insert(folder, SudokuGame.State.PLAYING);
        // One PLAYING puzzle is summarized as "1 puzzle (1 playing)".
        assertTrue(texts().contains("1 puzzle (1 playing)"));

        assertTrue(contextItem(R.id.context_item_rename_folder, true, folder.getPuzzleId()));
        idle();
        answer("Office", R.id.text_rename_create_folder);
        assertTrue(texts().contains("Office"));
        assertFalse(texts().contains("Work"));

        assertTrue(contextItem(R.id.context_item_reset_folder, true, folder.getPuzzleId()));
        idle();
        // The reset and delete confirmations have no text field, hence null and 0.
        answer(null, 0);
        // After the reset the same puzzle reads as not started; the summary is polled because the
        // update may need several idle passes.
        waitFor(() -> texts().contains("1 puzzle (1 not started)"));

        assertTrue(contextItem(R.id.context_item_delete_folder, true, folder.getPuzzleId()));
        idle();
        answer(null, 0);
        assertFalse(texts().contains("Office"));
    }

    @Test
    public void generateEasyPuzzleIntoFolder() throws Exception {
        createFolder("Generated");
        menu(R.id.menu_item_generate_sudoku);
        // The first dialog picks the target folder by name, and the next one picks position 1.
        pick("Generated", 0);
        pick(null, 1); // easy
        waitFor(() -> count("Generated") == 1);
        // Expanding the folder shows puzzle rows, where the difficulty text appears.
        list().expandGroup(0);
        idle();
        waitFor(() -> texts().toString().contains("Easy"));
    }

    @Test
    public void moveAndCopyPuzzleBetweenFolders() throws Exception {
        PuzzleStats a = createFolder("A");
        createFolder("B");
        long sudokuId = insert(a, SudokuGame.State.NOT_PLAYED);

        assertTrue(contextItem(R.id.context_item_move_2_folder, false, sudokuId));
        idle();
        pick("B", 0);
        // After the move A is empty and B holds the puzzle; copying it back to A then leaves one
        // puzzle in each.
        assertEquals(0, count("A"));
        assertEquals(1, count("B"));
        assertTrue(texts().contains("no puzzles"));

        assertTrue(contextItem(R.id.context_item_copy_2_folder, false, sudokuId));
        idle();
        pick("A", 0);
        assertEquals(1, count("A"));
        assertEquals(1, count("B"));
        assertFalse(texts().contains("no puzzles"));
    }

    @Test
    public void copyToFolderThatVanishedFails() throws Exception {
        PuzzleStats a = createFolder("A");
        PuzzleStats b = createFolder("B");
        long sudokuId = insert(a, SudokuGame.State.NOT_PLAYED);
        assertTrue(contextItem(R.id.context_item_copy_2_folder, false, sudokuId));
        idle();
        // B's row is deleted directly in the database while the copy dialog is open, so the dialog
        // still offers a folder that no longer exists.
        store.getDbHelper().getWritableDatabase().delete("folder", "_id=?", new String[] {String.valueOf(b.getPuzzleId())});
        pick(null, 1); // B, as the dialog still lists it
        // The failed copy shows the not-copied message among the screen texts, and A keeps its
        // single puzzle.
        assertTrue(texts().contains(activity.getString(R.string.toast_sudoku_not_copied)));
        assertEquals(1, count("A"));
    }

    @Test
    public void editNoteAndDeletePuzzle() throws Exception {
        PuzzleStats folder = createFolder("Notes");
        long sudokuId = insert(folder, SudokuGame.State.NOT_PLAYED);
        list().expandGroup(0);
        idle();

        assertTrue(contextItem(R.id.context_item_edit_note, false, sudokuId));
        idle();
        answer("from the paper", R.id.text_edit_note);
        // The note is checked in the store at once, and in the list text by polling.
        assertEquals("from the paper", store.getSudoku(sudokuId).getNotes());
        waitFor(() -> texts().toString().contains("from the paper"));

        assertTrue(contextItem(R.id.context_item_delete_sudoku, false, sudokuId));
        idle();
        answer(null, 0);
        assertEquals(0, count("Notes"));
        assertTrue(texts().contains("no puzzles"));
    }

    @Test
    public void playEditAndEmptyPuzzle() throws Exception {
        PuzzleStats folder = createFolder("Empty");
        assertTrue(contextItem(R.id.context_item_create_empty_sudoku, true, folder.getPuzzleId()));
        idle();
        assertEquals(1, count("Empty"));

        // 7 is a fixed id placed in the menu info; the play and edit intents must carry exactly
        // that id, whatever it refers to.
        assertTrue(contextItem(R.id.context_item_play_sudoku, false, 7));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(SudokuPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(7, play.getLongExtra(SudokuPlayActivity.extraSudokuId, 0));

        assertTrue(contextItem(R.id.context_item_edit_sudoku, false, 7));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(SudokuEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(7, edit.getLongExtra(SudokuEditActivity.EXTRA_SUDOKU_ID, 0));
    }

    @Test
    public void stateFilterSolvedHidesUnsolvedPuzzles() throws Exception {
        PuzzleStats folder = createFolder("Mixed");
        insert(folder, SudokuGame.State.NOT_PLAYED);
        insert(folder, SudokuGame.State.SOLVED);
        // One NOT_PLAYED and one SOLVED puzzle give "2 puzzles (1 not started, 1 solved)".
        assertTrue(texts().contains("2 puzzles (1 not started, 1 solved)"));

        menu(R.id.menu_item_filter);
        Activity filter = host.top();
        assertTrue(filter instanceof SudokuFilterActivity);
        // Pager pages are found by the "android:switcher:<pager id>:<index>" tag; index 0 is the
        // state page here and index 2 the type page below.
        PreferenceFragment state = (PreferenceFragment) filter.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.tabPager + ":0");
        ((CheckBoxPreference) state.findPreference("state_not_started")).setChecked(false);
        ((CheckBoxPreference) state.findPreference("state_playing")).setChecked(false);
        // Unchecking not-started and playing leaves only SOLVED in the stored tab-4 filter,
        // serialized as "SOLVED", read back before the filter screen closes.
        assertEquals("SOLVED", new StateSet(Setting.SUDOKU_FILTER_TAB4).serialize());
        // Finishing the filter screen returns to the manage list, which must then show only the
        // solved count and one child row.
        filter.finish();
        idle();

        assertTrue(texts().contains("1 puzzle (1 solved)"));
        list().expandGroup(0);
        idle();
        waitFor(() -> list().getExpandableListAdapter().getChildrenCount(0) == 1);
    }

    @Test
    public void jigsawBoxFiltersAllJigsawTypes() throws Exception {
        menu(R.id.menu_item_filter);
        Activity filter = host.top();
        PreferenceFragment type = (PreferenceFragment) filter.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.tabPager + ":2");
        CheckBoxPreference jigsaw = (CheckBoxPreference) type.findPreference("sudoku_type_jigsaw");
        // The jigsaw box is flipped from whatever state it starts in, so the check holds either
        // way: every jigsaw type must follow the box, and NORMAL stays in the set.
        jigsaw.setChecked(!jigsaw.isChecked());
        ModeSet types = new ModeSet(Setting.SUDOKU_FILTER_TYPE_4);
        for (SudokuGame.Type t : SudokuGame.Type.values()) {
            if (t.isJigsaw()) assertEquals(jigsaw.isChecked(), types.contains(t));
        }
        assertTrue(types.contains(SudokuGame.Type.NORMAL));
    }

    @Test
    public void sortOrderReversesTheFolders() {
        createFolder("First");
        createFolder("Second");
        // First is listed above Second, and one use of the sort item must reverse that.
        assertTrue(texts().indexOf("First") < texts().indexOf("Second"));
        menu(R.id.menu_item_sort_order);
        assertTrue(texts().indexOf("Second") < texts().indexOf("First"));
    }

    @Test
    public void settingsHelpAndImport() {
        menu(R.id.menu_item_help);
        // Help is shown as a fragment tagged "FRAGMENT" followed by the menu item's id.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT" + R.id.menu_item_help));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_item_setting));
        assertEquals(SudokuSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_item_import_sudokus);
        // The import item is checked only by the action of the intent it starts.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
