/*
 * Shows sudoku folders as the groups of an expandable list and each folder's sudokus as its
 * children, fed by one cursor loader for the folder list (id -1) and one loader per folder whose
 * id is the folder id. Filter and sort settings arrive as fragment arguments; reloadList turns
 * them into filter sets, which onCreateLoader encodes into content URIs, and swapCursor hands
 * finished cursors to the adapter. loaderArgs records every loader's id and arguments so
 * onSaveInstanceState can save them and reloadList can re-init or restart the same set. Menu and
 * context items open dialogs that carry instanceId, and their results come back as EventBus events
 * that are handled only while the fragment is resumed and only when the ids match. Each handler
 * changes the folder store and then asks the adapter to refresh.
 */
package com.onegravity.sudoku.manage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.soltevik.engine.game.GameController;
import com.soltevik.engine.game.GameMode;
import com.database.folders.FolderStore;
import com.database.folders.PuzzleStats;
import com.a.a.dialog.CreateFolderDialog;
import com.a.a.dialog.DeleteFolderDialog;
import com.a.a.dialog.DeleteSudokuDialog;
import com.a.a.dialog.EditNoteDialog;
import com.a.a.dialog.FolderPickDialog;
import com.a.a.dialog.PickDifficultyDialog;
import com.a.a.dialog.RenameFolderDialog;
import com.a.a.dialog.ResetFolderDialog;
import com.soltevik.app.event.CreateFolderEvent;
import com.soltevik.app.event.DeleteFolderEvent;
import com.soltevik.app.event.DeleteSudokuEvent;
import com.soltevik.app.event.EditNoteEvent;
import com.soltevik.app.event.FilterChangedEvent;
import com.soltevik.app.event.FolderPickedEvent;
import com.soltevik.app.event.GenerateSudokuEvent;
import com.soltevik.app.event.RenameFolderEvent;
import com.soltevik.app.event.ResetFolderEvent;
import com.app.core.grid.SudokuGame;
import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.util.DifficultySet;
import com.onegravity.sudoku.util.ModeSet;
import com.onegravity.sudoku.util.PuzzleGeneratorTask;
import com.onegravity.sudoku.util.StateSet;
import com.onegravity.sudoku.cloudsync.sync.NtpClock;
import com.onegravity.sudoku.game.SudokuEditActivity;
import com.onegravity.sudoku.game.SudokuPlayActivity;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.manage.filter.SudokuFilterActivity;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment to browse the folders and their content
 */
public class SudokuManageFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks, ExpandableListView.OnChildClickListener {

    /**
     * The public keys below are the package name plus a fixed suffix, and they are used as extra
     * names when SudokuFilterActivity is started from the filter menu item.
     */
    private static final String PACKAGE_NAME = SudokuManageFragment.class.getPackage().getName();
    public static final String FILTER_STATE_KEY = PACKAGE_NAME + "_sudoku_filter_state";
    public static final String FILTER_LEVEL_KEY = PACKAGE_NAME + "_sudoku_filter_level";
    public static final String FILTER_TYPE_KEY = PACKAGE_NAME + "_sudoku_filter_type";
    public static final String SHOW_EMPTY_FOLDERS_KEY = PACKAGE_NAME + "_show_empty_folders_setting";

    /**
     * Setting for the state filter, read from the arguments in onCreate; reloadList builds
     * stateFilter from it on every call.
     */
    private Setting filterState;

    /**
     * Setting for the difficulty filter; reloadList builds levelFilter from it.
     */
    private Setting filterLevel;

    /**
     * Setting for the type filter; reloadList builds typeFilter from it.
     */
    private Setting filterType;

    /**
     * Setting that decides whether folders without matching sudokus are listed; it is read into
     * emptyFoldersShown by reloadList.
     */
    private Setting showEmptyFoldersSetting;

    /**
     * Persisted sort order; it is toggled by the sort menu item and read back into descSortOrder
     * by reloadList.
     */
    private Setting sortOrderSetting;

    /** the parent layout holding the list view and the ad buttons */
    private ViewGroup listContainer;

    /** list adapter showing the list of folders and sudokus */
    private FolderListAdapter adapter;

    /**
     * This is the only place the arguments are set, so onCreate depends on a fragment built here,
     * because it reads all five settings from getArguments().
     */
    public static SudokuManageFragment newInstance(Setting sudokuFilterState,
            Setting sudokuFilterLevel, Setting sudokuFilterType, Setting showEmptyFolder,
            Setting sortOrderSetting) {
        SudokuManageFragment fragment = new SudokuManageFragment();

        Bundle args = new Bundle();
        // Settings travel as serialized arguments so a re-created fragment gets them back. The
        // keys must match those read in onCreate(Bundle).
        args.putSerializable("sudokuFilterState", sudokuFilterState);
        args.putSerializable("sudokuFilterLevel", sudokuFilterLevel);
        args.putSerializable("sudokuFilterType", sudokuFilterType);
        args.putSerializable("showEmptyFolder", showEmptyFolder);
        args.putSerializable("sortOrderSetting", sortOrderSetting);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Both loader kinds deliver a Cursor, and swapCursor decides by loader id whether it is the
     * folder cursor or a folder's sudoku cursor.
     */
    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        swapCursor(loader, (Cursor) data);
    }

    /** DAO to access the folders and their sudokus */
    private FolderStore folderManager;

    /** True if the sortOrderSetting is descending, false if ascending */
    private boolean descSortOrder;

    /** the groups that were expanded when the list was paused */
    private ArrayList<Integer> expandedGroups;

    /**
     * Map: Loader-ID -> loader arguments (null means no arguments)
     */
    private TreeMap<Integer, Bundle> loaderArgs;

    /**
     * The three filter sets are rebuilt by reloadList before any loader is initialized or
     * restarted, and onCreateLoader serializes them into the loader URI, so they must be set
     * before a loader is created.
     */
    private StateSet stateFilter;

    private DifficultySet levelFilter;

    private ModeSet typeFilter;

    /**
     * Appended to the folder URI as "true" or "false".
     */
    private boolean emptyFoldersShown;

    /**
     * Read-only game controller, passed to the adapter when it is created.
     */
    private GameController accessMode;

    /**
     * Set by the GenerateSudokuEvent handler so onStop can cancel the running generation.
     */
    private PuzzleGeneratorTask pendingTask;

    /**
     * Random positive long built by rounding Math.random() times Long.MAX_VALUE. Every dialog gets
     * it, and every event handler drops events whose id differs, so only the fragment that opened
     * a dialog acts on its result. It is saved and restored so that dialogs still match after the
     * fragment is re-created.
     */
    private long instanceId = Math.round(Math.random()*Long.MAX_VALUE);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh read-only controller and folder store are made for each creation of the
        // fragment.
        accessMode = new GameController(GameMode.READ, false);
        folderManager = new FolderStore();

        // we need all these settings
        Bundle args = getArguments();
        // getArguments() returns null for a fragment not built by newInstance, and this line would
        // then throw.
        filterState = (Setting)args.getSerializable("sudokuFilterState");
        filterLevel = (Setting)args.getSerializable("sudokuFilterLevel");
        filterType = (Setting)args.getSerializable("sudokuFilterType");
        showEmptyFoldersSetting = (Setting)args.getSerializable("showEmptyFolder");
        sortOrderSetting = (Setting)args.getSerializable("sortOrderSetting");

        // Without this call the fragment would not receive onOptionsItemSelected callbacks.
        setHasOptionsMenu(true);

        // restore GUI state
        if (savedInstanceState != null) {

            // If the key is missing, the freshly generated id is kept as the default.
            instanceId = savedInstanceState.getLong("mInstanceId", instanceId);
            descSortOrder = savedInstanceState.getBoolean("mDescSortOrder");
            expandedGroups = savedInstanceState.getIntegerArrayList("ExpandedGroups");

            // Rebuilds the loader map saved by onSaveInstanceState(), one bundle per saved id.
            loaderArgs = new TreeMap<>();
            // onSaveInstanceState always writes this list, so it is not null here; each id's
            // bundle may be null, meaning the loader had no arguments.
            ArrayList<Integer> loaderIds = savedInstanceState.getIntegerArrayList("mLoaderIds");
            for (int id : loaderIds) {
                Bundle value = savedInstanceState.getParcelable("mLoaderIds" + id);
                loaderArgs.put(id, value);
            }
        }

        // Covers a first creation with no saved state.
        if (loaderArgs == null) loaderArgs = new TreeMap<>();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save GUI state
        outState.putLong("mInstanceId", instanceId);
        outState.putBoolean("mDescSortOrder", descSortOrder);
        outState.putIntegerArrayList("ExpandedGroups", expandedGroups);

        // Ids go under "mLoaderIds" and each args bundle under "mLoaderIds"+id, e.g.
        // "mLoaderIds-1" or "mLoaderIds42". onCreate(Bundle) reads them back with the same keys. A null
        // bundle round-trips as "no arguments".
        Map<Integer, Bundle> lArgs = new HashMap<>(loaderArgs);
        // The ids are copied into an ArrayList because Bundle stores Integer lists only in that
        // type.
        ArrayList<Integer> keys = new ArrayList<>();
        keys.addAll(lArgs.keySet());
        outState.putIntegerArrayList("mLoaderIds", keys);
        for (int key : keys) {
            outState.putParcelable("mLoaderIds" + key, lArgs.get(key));
        }
    }

    /**
     * ListFragment finds its list in this layout, so it must contain a view with id
     * android.R.id.list, which must be an ExpandableListView because getListView() is cast to one
     * throughout.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // this layout holds the list view plus the ad buttons
        listContainer = (ViewGroup)inflater.inflate(R.layout.sudoku_manage_list, null);
        AppUtils.loadOrHideAd(listContainer, false);

        return listContainer;
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Long presses on list rows then call onCreateContextMenu.
        registerForContextMenu(getListView());
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Registered only between onResume() and onPause(), so dialog results are handled only while the
        // fragment is resumed. Registration comes before reloadList.
        EventBus.getDefault().register(this);

        // false keeps the existing adapter and re-inits the recorded loaders, unless the folder
        // cursor is missing or closed, in which case reloadList restarts them.
        reloadList(false);

        AppUtils.resumeAdView(listContainer);
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Events posted after this point are not delivered to this fragment until onResume
        // registers it again.
        EventBus.getDefault().unregister(this);

        AppUtils.pauseAdView(listContainer);

        // Records the positions of the expanded groups so swapCursor can expand them again once
        // the folder cursor reloads. These are group positions, not folder ids.
        ExpandableListView listView = (ExpandableListView)getListView();
        if (listView != null && adapter != null) {
            // save expanded groups
            int groupCount = adapter.getGroupCount();
            expandedGroups = new ArrayList<>();
            for (int i = 0; i < groupCount; i++)
                if (listView.isGroupExpanded(i)) expandedGroups.add(i);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        // Only the most recently started generation task is held here.
        if (pendingTask != null) {
            try {
                // Any exception from cancel is ignored, so onStop() always finishes.
                pendingTask.cancel();
            } catch (Throwable t) {
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Releases the ad view created in onCreateView.
        AppUtils.destroyAdView(listContainer);
    }

    /** (Re-)load the list. If there is no adapter yet then create one. */
    private void reloadList(boolean reset) {
        // init filter settings and create the list
        stateFilter = new StateSet(filterState);
        // Building new filter sets from the settings on every call lets changes saved by
        // SudokuFilterActivity take effect. An adapter that is kept keeps the filter objects it
        // was built with.
        levelFilter = new DifficultySet(filterLevel);
        typeFilter = new ModeSet(filterType);
        // Both values are read here, before any loader is created, because onCreateLoader bakes
        // them into the URI and the sort argument.
        emptyFoldersShown = SettingsStore.getBoolean(showEmptyFoldersSetting);
        descSortOrder = SettingsStore.getBoolean(sortOrderSetting);

        // A reset drops the old adapter so the new adapter gets the current filter sets and starts
        // with no cursors.
        if (reset && adapter != null) {
            adapter.notifyDataSetInvalidated();
            adapter = null;
        }
        if (adapter == null) {
            adapter = new FolderListAdapter(this, accessMode, stateFilter, levelFilter, typeFilter);
        }

        // init the list
        ExpandableListView listView = (ExpandableListView)getListView();
        listView.setAdapter(adapter);

        // With a new adapter the folder cursor is still null, so restart becomes true, and the
        // first call behaves like a reset.
        Cursor cursor = adapter.groupCursors.getCursor();
        boolean restart = reset || cursor == null || cursor.isClosed();

        // Iterate over a copy. onLoaderReset(loader) removes entries from loaderArgs while loaders are reset,
        // and the clear below empties it, so looping over loaderArgs itself would see it change
        // underneath.
        Map<Integer, Bundle> lArgs = new HashMap<>(loaderArgs);

        LoaderManager loaderManager = getLoaderManager();
        // On a restart every recorded loader is destroyed and only the folder list loader (-1) is
        // started again, with no arguments. Expanded positions are dropped because they may not
        // match the new data.
        if (restart) {
            if (expandedGroups != null) expandedGroups.clear();
            // clear the args before the loaders are destroyed
            loaderArgs.clear();
            // ask loaderManager to delete and re-init all loader
            for (int key : lArgs.keySet())
                loaderManager.destroyLoader(key);
            // restartLoader always calls onCreateLoader, which records -1 in loaderArgs again.
            loaderManager.restartLoader(-1, null, this);
        } else {
            // re-init all loaders
            for (int id : lArgs.keySet())
                loaderManager.initLoader(id, lArgs.get(id), this);
        }

        // Without restart, initLoader keeps an existing loader with that id and re-delivers its
        // last cursor, or creates a new one through onCreateLoader with the recorded args.
        listView.setOnCreateContextMenuListener(this);
        listView.setOnChildClickListener(this);

        // Both folders and sudokus are asked to refresh, and the data arrives asynchronously.
        refresh(true, true);
    }

    /**
     * This will be called to instantiate a new loader. Depending on the id, different
     * loaders with different filtering options will be used.
     * @param id the loader id, either -1 or the folder id depending on the loader type
     * @param args the loader arguments, holding the folder id for a folder loader
     * @return the newly created loader
     */
    @Override
    public final synchronized Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // synchronized together with onLoaderReset and swapCursor, the other methods that change
        // loaderArgs.
        CursorLoader loader = null;
        // Every created loader's id and args are recorded here, so onSaveInstanceState() can save them and
        // reloadList can re-create the same set later.
        loaderArgs.put(id, args);

        // Example: with all filters serialized and empty folders shown, the folder URI path is the
        // three encoded filter strings and "true", joined by '/'. The sort argument is
        // "descending" when descSortOrder is set, otherwise "ascending".
        if (id == -1) {
            // loader for all folders
            String states = Uri.encode(stateFilter.serialize());
            String levels = Uri.encode(levelFilter.serialize());
            String types = Uri.encode(typeFilter.serialize());
            // new Boolean(x).toString() gives "true" or "false", the last path segment.
            Uri uri = SudokuProvider.buildFoldersUri(
                    states + '/' + levels + '/' + types + '/' + new Boolean(emptyFoldersShown).toString());
            loader = new CursorLoader(getActivity(), uri, null, null, null, descSortOrder ? "descending" : "ascending");
        } else if (args != null) {
            // loader for a specific folder
            long folderId = args.getLong("folderId");
            String states = Uri.encode(stateFilter.serialize());
            String levels = Uri.encode(levelFilter.serialize());
            String types = Uri.encode(typeFilter.serialize());
            Uri uri = SudokuProvider.buildSudokusUri(states + '/' + levels + '/' + types + '/' + folderId);
            loader = new CursorLoader(getActivity(), uri, null, null, null, null);
        }
        // The result is null when id is not -1 and args is null.
        return loader;
    }

    /** remove the arg(s) for this loader */
    @Override
    public final synchronized void onLoaderReset(Loader loader) {
        // Drops the entry for loader.getId(), so a loader that has been reset is not brought back by
        // reloadList.
        loaderArgs.remove(loader.getId());
    }

    /** put the cursor into the list adapter */
    private synchronized void swapCursor(Loader<Cursor> loader, Cursor cursor) {
        // Cursors that arrive after the adapter is dropped, or that are already closed, are
        // ignored.
        if (adapter != null && cursor != null && !cursor.isClosed()) {
            int id = loader.getId();
            if (id == -1) {
                // loader for all folders
                loaderArgs.put(id, null);

                adapter.swapFolderCursor(cursor);

                // Each saved position is expanded again. Expanding a position past the new group
                // count can throw; any exception stops the restore and discards the saved list.
                ExpandableListView listView = (ExpandableListView)getListView();
                if (expandedGroups != null) {
                    try {
                        for (Integer group : expandedGroups) {
                            // the group may no longer exist
                            listView.expandGroup(group);
                        }
                    } catch (Exception e) {
                        expandedGroups = null;
                    }
                }
            } else {
                // loader for sudoku's inside one folder
                if (!loaderArgs.containsKey(id))
                    loaderArgs.put(id, null);

                adapter.swapSudokuCursor(id, cursor); // folder id (= loader id)
            }
        }
    }

    /** asks the list adapter to refresh itself, data will be reloaded async */
    private void refresh(boolean refreshFolders, boolean refreshSudokus) {
        // The adapter is null until the first reloadList, and refresh does nothing before then.
        if (adapter != null) {
            adapter.refresh(refreshFolders, refreshSudokus);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.menu_item_create_folder) {
            // Every dialog gets instanceId so its result event can be matched to this fragment.
            showFragment(id, CreateFolderDialog.newInstance(instanceId));
        } else if (id == R.id.menu_item_create_empty_sudoku) {
            // FolderPickDialog's action code says what happens after a folder is picked: 2 creates
            // an empty sudoku, and 1 (below) generates one. 0L means no sudoku is involved.
            showFragment(id, FolderPickDialog.newInstance(instanceId, 0L, 2, descSortOrder));
        } else if (id == R.id.menu_item_generate_sudoku) {
            showFragment(id, FolderPickDialog.newInstance(instanceId, 0L, 1, descSortOrder));
        } else if (id == R.id.menu_item_sort_order) {
            // Toggles and saves the order, then reloads with reset so the folder loader is
            // re-created with the new sort argument.
            descSortOrder = !descSortOrder;
            SettingsStore.setBoolean(sortOrderSetting, descSortOrder, true);
            reloadList(true);
        } else if (id == R.id.menu_item_filter) {
            // The four settings go to the filter screen under the public keys. Its result arrives
            // in onActivityResult with request code 5.
            Intent intent = new Intent(getActivity(), SudokuFilterActivity.class)
                    .putExtra(FILTER_STATE_KEY, filterState)
                    .putExtra(FILTER_LEVEL_KEY, filterLevel)
                    .putExtra(FILTER_TYPE_KEY, filterType)
                    .putExtra(SHOW_EMPTY_FOLDERS_KEY, showEmptyFoldersSetting);
            // Request code 5 must match the case in onActivityResult(int, int, Intent).
            startActivityForResult(intent, 5);
            AppUtils.playZoomTransition(getActivity());
        }
        // Returns true for every item, including ones not handled here.
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo)menuInfo;
        // The packed position encodes whether the long-pressed row is a group (folder) or a child
        // (sudoku), plus its group position.
        long pos = info.packedPosition;

        String title = null;

        boolean folder = ExpandableListView.getPackedPositionType(pos) == ExpandableListView.PACKED_POSITION_TYPE_GROUP;
        if (folder) {
            int groupPos = ExpandableListView.getPackedPositionGroup(pos);
            // A null group cursor gives the "empty folder" title. Otherwise the title shows the
            // folder's "name" column.
            Cursor cursor = adapter.getGroupCursor(groupPos);
            if (cursor == null) {
                title = getString(R.string.context_menu_title_folder_empty);
            } else {
                String folderName = cursor.getString(cursor.getColumnIndex("name"));
                title = getString(R.string.context_menu_title_folder, folderName);
            }
            getActivity().getMenuInflater().inflate(R.menu.context_menu_folder, menu);
        }

        // Sudoku rows get their own menu and a fixed title.
        boolean sudoku = ExpandableListView.getPackedPositionType(pos) == ExpandableListView.PACKED_POSITION_TYPE_CHILD;
        if (sudoku) {
            getActivity().getMenuInflater().inflate(R.menu.context_menu_sudoku, menu);
            title = getString(R.string.context_menu_title_sudoku);
        }

        // The header title is set only for folder or sudoku rows; any other row gets no title.
        if (folder || sudoku) {
            menu.setHeaderTitle(title);
        }

        // hide "Delete Folder", "Create Sudoku" and "Generate Sudoku" for hidden folders
        if (folder) {
            // For a folder row, info.id is the group's row id and is looked up as a folder id.
            // Hidden folders keep rename and reset but lose delete, create and generate.
            PuzzleStats folderInfo = folderManager.getFolderById(info.id);
            if (folderInfo != null && folderInfo.isHidden()) {
                menu.removeItem(R.id.context_item_delete_folder);
                menu.removeItem(R.id.context_item_create_empty_sudoku);
                menu.removeItem(R.id.context_item_generate_sudoku);
            }
        }
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        // context items go to every tab's fragment: only the visible one acts on them
        if (!getUserVisibleHint()) return false;
        // For a folder row info.id is a folder id, and for a sudoku row it is a sudoku id. The
        // branches below use it as one or the other.
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo)item.getMenuInfo();

        boolean consumed = true;
        int id = item.getItemId();
        if (id == R.id.context_item_rename_folder) {
            showFragment(id, RenameFolderDialog.newInstance(instanceId, folderManager, info.id));
        } else if (id == R.id.context_item_delete_folder) {
            showFragment(id, DeleteFolderDialog.newInstance(instanceId, folderManager, info.id));
        } else if (id == R.id.context_item_create_empty_sudoku) {
            // Creating an empty sudoku needs no dialog, because the folder is already known.
            createSudoku(info.id);
        } else if (id == R.id.context_item_generate_sudoku) {
            showFragment(id, PickDifficultyDialog.newInstance(instanceId, info.id));
        } else if (id == R.id.context_item_reset_folder) {
            showFragment(id, ResetFolderDialog.newInstance(instanceId, folderManager, info.id));
        } else if (id == R.id.context_item_play_sudoku) {
            playSudoku(info.id);
        } else if (id == R.id.context_item_edit_sudoku) {
            // pass the sudoku over to the sudoku edit activity
            Intent intent = new Intent(getActivity(), SudokuEditActivity.class);
            intent.setAction(Intent.ACTION_EDIT);
            // The sudoku id is the long-pressed row's id.
            intent.putExtra(SudokuEditActivity.EXTRA_SUDOKU_ID, info.id);
            startActivity(intent);
        } else if (id == R.id.context_item_delete_sudoku) {
            showFragment(id, DeleteSudokuDialog.newInstance(instanceId, info.id));
        } else if (id == R.id.context_item_move_2_folder) {
            // Action 3 (move) and action 4 (copy) pass the sudoku id so the FolderPickedEvent
            // handler knows which sudoku to move or copy.
            showFragment(id, FolderPickDialog.newInstance(instanceId, info.id, 3, descSortOrder));
        } else if (id == R.id.context_item_copy_2_folder) {
            showFragment(id, FolderPickDialog.newInstance(instanceId, info.id, 4, descSortOrder));
        } else if (id == R.id.context_item_edit_note) {
            showFragment(id, EditNoteDialog.newInstance(instanceId, folderManager, info.id));
        } else {
            consumed = false;
        }

        // false lets other handlers see items this fragment does not own.
        return consumed;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 5 is the filter screen. Any result code, including a cancel, leads to a
        // full reset reload and a FilterChangedEvent.
        switch (requestCode) {
            case 5:
                reloadList(true);
                FilterChangedEvent.post();
                break;
        }
    }

    // ================================================================================================================
    // CONTEXT MENU DIALOGS
    // ================================================================================================================

    /** a target folder was picked, run the chosen action */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FolderPickedEvent event) {
        // Events carrying another fragment's instance id are ignored.
        if (event.getInstanceId() != instanceId) return;

        long folderId = event.getFolderId();
        long sudokuId = event.getSudokuId();
        // Action codes match those given to FolderPickDialog: 1 generate, 2 create empty, 3 move,
        // 4 copy.
        switch (event.getAction()) {
            case 1: // generate
                // Generating needs a difficulty first. PickDifficultyDialog leads to a
                // GenerateSudokuEvent for the picked folder.
                showFragment(R.id.context_item_generate_sudoku, PickDifficultyDialog.newInstance(instanceId, folderId));
                break;
            case 2: // create empty
                createSudoku(folderId);
                break;
            case 3: { // move
                PuzzleStats folderInfo = folderManager.getFolderById(folderId);
                if (folderInfo != null) {
                    String folderName = folderInfo.getName();
                    // On success the break leaves the switch, so the failure message below is
                    // shown only when the folder is missing or the move fails.
                    boolean success = folderManager.moveSudoku(sudokuId, folderId, NtpClock.currentTime());
                    if (success) {
                        Snackbar.make(listContainer, getString(R.string.toast_sudoku_moved, folderName), Snackbar.LENGTH_SHORT).show();
                        refresh(true, true);
                        break;
                    }
                }
                Snackbar.make(listContainer, R.string.toast_sudoku_not_moved, Snackbar.LENGTH_LONG).show();
                }
                break;
            case 4: { // copy
                PuzzleStats folderInfo = folderManager.getFolderById(folderId);
                SudokuGame sudokuInfo = folderManager.getSudoku(sudokuId);
                if (folderInfo != null && sudokuInfo != null) {
                    String folderName = folderInfo.getName();
                    // The copy is built from the source sudoku's difficulty, last-played time,
                    // notes, state, type, play time and grid, then inserted into the target
                    // folder.
                    SudokuGame sudoku = new SudokuGame.Builder()
                        .withDifficulty(sudokuInfo.getDifficulty())
                        .withLastPlayed(sudokuInfo.getLastPlayed())
                        .withNotes(sudokuInfo.getNotes())
                        .withState(sudokuInfo.getState())
                        .withType(sudokuInfo.getType())
                        .withTimePlayed(sudokuInfo.getTimePlayed())
                        .withGrid(sudokuInfo.getGrid())
                        .build();
                    // A non-negative result means the insert worked, and then the break skips the
                    // failure message.
                    long id = folderManager.insertSudoku(folderId, sudoku);
                    if (id >= 0) {
                        Snackbar.make(listContainer, getString(R.string.toast_sudoku_copied, folderName), Snackbar.LENGTH_SHORT).show();
                        refresh(true, true);
                        break;
                    }
                }
                Snackbar.make(listContainer, getString(R.string.toast_sudoku_not_copied), Snackbar.LENGTH_LONG).show();
                }
                break;
        }
    }

    /** start a folder puzzle generation task */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GenerateSudokuEvent event) {
        if (event.getInstanceId() != instanceId) return;

        long folderId = event.getFolderId();
        // Kept so onStop() can cancel it. On completion only the folder list is refreshed.
        pendingTask = new PuzzleGeneratorTask(getActivity(), folderId, event.getDifficulty(), folderManager, new PuzzleGeneratorTask.CompletionListener() {
            @Override
            public final void onComplete() {
                refresh(true, false);
            }
        });
        pendingTask.execute();
    }

    /** we got a new name for the folder, create the folder */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CreateFolderEvent event) {
        if (event.getInstanceId() != instanceId) return;

        String folderName = event.getFolderName();
        // Each new folder gets a fresh id from AppUtils.generateId and a creation time from
        // NtpClock.
        String id = AppUtils.generateId();
        long creationDate = NtpClock.currentTime();
        PuzzleStats folderInfo = folderManager.createFolder(id, creationDate, folderName, false, false, SudokuGame.Type.NORMAL, SudokuGame.Difficulty.UNKNOWN);
        // A null result from createFolder means creation failed.
        if (folderInfo != null) {
            this.refresh(true, false);
            Snackbar.make(listContainer, getString(R.string.toast_folder_created, folderName), Snackbar.LENGTH_SHORT).show();
        } else {
            Snackbar.make(listContainer, getString(R.string.toast_folder_not_created, folderName), Snackbar.LENGTH_LONG).show();
        }
    }

    /** we got the okay to delete the folder, delete the folder */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeleteFolderEvent event) {
        if (event.getInstanceId() != instanceId) return;

        long folderId = event.getFolderId();
        String folderName = event.getFolderName();
        // Both folders and sudokus are refreshed, because the folder's children go away with it.
        if (folderManager.deleteFolder(folderId)) {
            this.refresh(true, true);
            Snackbar.make(listContainer, getString(R.string.toast_folder_deleted, folderName), Snackbar.LENGTH_SHORT).show();
        } else {
            Snackbar.make(listContainer, getString(R.string.toast_folder_not_deleted, folderName), Snackbar.LENGTH_LONG).show();
        }
    }

    /** we got the okay to delete the sudoku, delete the sudoku */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeleteSudokuEvent event) {
        if (event.getInstanceId() != instanceId) return;

        long sudokuId = event.getSudokuId();
        // Both levels are refreshed after a delete.
        if (folderManager.deleteSudoku(sudokuId)) {
            this.refresh(true, true);
            Snackbar.make(listContainer, R.string.toast_sudoku_deleted, Snackbar.LENGTH_SHORT).show();
        } else {
            Snackbar.make(listContainer, R.string.toast_sudoku_not_deleted, Snackbar.LENGTH_LONG).show();
        }
    }

    /** we got a new note for the sudoku, update the note field */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EditNoteEvent event) {
        if (event.getInstanceId() != instanceId) return;

        long sudokuId = event.getSudokuId();
        String note = event.getNote();
        // If the sudoku no longer exists nothing happens and no message is shown. On success only
        // the sudoku rows are refreshed.
        SudokuGame sudokuInfo = folderManager.getSudoku(sudokuId);
        if (sudokuInfo != null) {
            sudokuInfo.setNotes(note);
            folderManager.updateSudoku(sudokuInfo, false);
            this.refresh(false, true);
        }
    }

    /** we got the okay to reset the folder, reset the folder */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResetFolderEvent event) {
        if (event.getInstanceId() != instanceId) return;

        // The reset may take a while, so the folder store call runs in doInBackground.
        // onPreExecute and onPostExecute run on the main thread, which shows the progress dialog
        // and then the message.
        new AsyncTask<Void, Void, Boolean>() {
            private ProgressDialog progressDialog;

            @Override
            protected final Boolean doInBackground(Void... o) {
                // The event from the enclosing method is captured by the anonymous task and read
                // on the background thread.
                long folderId = event.getFolderId();
                return folderManager.resetFolderSudokus(folderId);
            }

            @Override
            protected final void onPostExecute(Boolean success) {
                // Unboxes the Boolean returned by resetFolderSudokus.
                if (success) {
                    SudokuManageFragment.this.refresh(true, true);
                    Snackbar.make(listContainer, R.string.toast_folder_reset, Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(listContainer, R.string.toast_folder_not_reset, Snackbar.LENGTH_SHORT).show();
                }

                // dismiss is guarded because the dialog's window may already be gone when the task
                // finishes; the exception is dropped.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    // nothing to do here
                }
            }

            @Override
            protected final void onPreExecute() {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setTitle(R.string.dialog_reset_folder_progress_title);
                progressDialog.setMessage(getString(R.string.dialog_reset_folder_progress_message));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(true);
                // Not cancelable, so the dialog stays until onPostExecute dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }.execute();
    }

    /** rename the folder */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RenameFolderEvent event) {
        if (event.getInstanceId() != instanceId) return;

        long folderId = event.getFolderId();
        String newFolderName = event.getFolderName();
        boolean success = false;

        // success stays false when the folder is missing or the update fails, and either case
        // shows the failure message.
        PuzzleStats folder = folderManager.getFolderById(folderId);
        if (folder != null) {
            folder.setName(newFolderName);
            boolean updated = folderManager.updateFolder(folder, true);
            if (updated) {
                refresh(true, false);
                success = true;
            }
        }

        if (success) {
            Snackbar.make(listContainer, getString(R.string.toast_folder_renamed, newFolderName), Snackbar.LENGTH_SHORT).show();
        } else {
            Snackbar.make(listContainer, getString(R.string.toast_folder_not_renamed, newFolderName), Snackbar.LENGTH_LONG).show();
        }
    }

    /** create an empty sudoku game */
    private void createSudoku(long folderId) {
        // An empty sudoku has UNKNOWN difficulty and NORMAL type, and the other fields are left to
        // the builder.
        SudokuGame sudoku = new SudokuGame.Builder()
                .withDifficulty(SudokuGame.Difficulty.UNKNOWN)
                .withType(SudokuGame.Type.NORMAL)
                .build();
        // A non-negative insert result means success, and only the folder list is refreshed.
        if (folderManager.insertSudoku(folderId, sudoku) >= 0) {
            this.refresh(true, false);
            Snackbar.make(listContainer, R.string.toast_sudoku_created, Snackbar.LENGTH_SHORT).show();
        } else {
            Snackbar.make(listContainer, R.string.toast_sudoku_not_created, Snackbar.LENGTH_LONG).show();
        }
    }

    // ================================================================================================================
    // PLAY SUDOKU
    // ================================================================================================================

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        // For a child row, id is the sudoku's row id, which playSudoku passes to the play screen.
        playSudoku(id);
        // Returning true marks the click as handled.
        return true;
    }

    /** play a sudoku game */
    private void playSudoku(long sudokuId) {
        Intent intent = new Intent(getActivity(), SudokuPlayActivity.class);
        intent.putExtra(SudokuPlayActivity.extraSudokuId, sudokuId);
        startActivity(intent);
    }

    // ================================================================================================================
    // HELPER
    // ================================================================================================================

    private void showFragment(int id, DialogFragment fragment) {
        // The tag comes from the menu item id, so a second request for the same item while its
        // dialog is still showing is dropped. The generate path from FolderPickedEvent reuses the
        // context-item tag, so only one difficulty picker is shown at a time.
        String tag = "FRAGMENT" + id;
        FragmentManager fragmentManager = getFragmentManager();
        DialogFragment dialogFragment = (DialogFragment)fragmentManager.findFragmentByTag(tag);
        if (dialogFragment == null)
            fragment.show(fragmentManager.beginTransaction(), tag);
    }

}
