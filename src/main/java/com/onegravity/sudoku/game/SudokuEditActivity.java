package com.onegravity.sudoku.game;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soltevik.engine.game.CheckMode;
import com.soltevik.engine.game.GameController;
import com.soltevik.engine.game.GameMode;
import com.soltevik.engine.game.GameState;
import com.database.folders.FolderStore;
import com.soltevik.core.gamedialogs.CancelDialog;
import com.a.a.dialogs.HtmlDialog;
import com.app.core.grid.SudokuGame;
import com.app.core.grid.SudokuGrid;
import com.app.core.grid.SudokuListener;
import com.onegravity.sudoku.util.AppInfo;
import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.util.ClassNames;
import com.onegravity.sudoku.util.SolverTask;
import com.onegravity.sudoku.BaseActivity;
import com.onegravity.sudoku.game.input.HandlerType;
import com.onegravity.sudoku.game.input.InputHandlerFactory;
import com.onegravity.sudoku.game.input.KeypadDigitButton;
import com.onegravity.sudoku.game.input.KeypadImageButton;
import com.onegravity.sudoku.game.input.KeypadInputBase;
import com.onegravity.sudoku.game.input.KeypadInputController;
import com.onegravity.sudoku.game.input.KeypadListener;
import com.onegravity.sudoku.game.input.KeypadListener.KeypadAction;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;
import com.onegravity.sudoku.setting.SudokuSettingsActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Edits a stored Sudoku. Changes are saved on every pause and on SAVE; a confirmed cancel copies
 * the last saved grid back.
 */
public class SudokuEditActivity extends BaseActivity {

	private static final String TAG = SudokuEditActivity.class.getSimpleName();
	
	/**
	 * False when the content view could not be set. Lifecycle callbacks that check it then return
	 * early, since views and controller were never built.
	 */
	private boolean initialized;
	
	private boolean useCustomTitlebar;
	/** Specifies if the save message should show */
	private boolean showSaveMessage;
	/** The currently used controller to interact with the Activity */
	private GameController gameController;
	
	/** the UI state of the active GUI elements */
	private GameState gameState;

	/** Sudoku state after last save */
	private SudokuGrid savedState;
	/** Current Sudoku state */
    private SudokuGrid currentState;
	
	// flag for layout ----------
	
	private boolean isCompactControlArea;

	// UI elements --------------
	
	private View rootLayout;
	/** The main Sudoku playing area (UI) */
	private SudokuBoard board;
	/** The Sudoku */
    private SudokuGame sudoku;
	/** Interface to the Sudoku database */
	private FolderStore sudokuManager;
	/** Presents the hint for the on-screen menu button */
	private MenuHintPresenter contextMenuHelper;
	
	// input elements -----------

	/** The keypad */
	private KeypadInputController keypad;
	/** Listeners for user input */
	private KeypadInputBase inputHandler;

	/**
	 * Digit keys are ignored here; only control keys act.
	 */
	private KeypadListener keypadListener = new KeypadListener() {
        @Override
        public final void onDigitButtonClick(int keyCode, KeypadDigitButton key) {}

        @Override
		public final void onImageButtonClick(int keyCode, KeypadImageButton key) {
			switch (keyCode) {
			case KeypadAction.UNDO:
				// Uses the same hasUndo/hasRedo flags as updateButtons and handlerCallback, so
				// button state and the action agree.
				if (currentState.hasUndo(false, false)) {
					// get the move from the undo stack and apply it
					currentState.undo(false, false);
					gameController.notifyHighlightChanged();
				}
				break;
			case KeypadAction.REDO:
				if (currentState.hasRedo(false, false)) {
					currentState.redo(false, false);
					gameController.notifyHighlightChanged();
				}
				break;
			case KeypadAction.SOLVE:
			    // run solver
			    AppUtils.showSolveResult(SudokuEditActivity.this, sudoku, gameController, true);
				break;
			case KeypadAction.SAVE:
				saveSudoku(true);
				break;
			case KeypadAction.MENU:
				// MENU and PAUSE share one slot. updateButtons shows exactly one of them, and each
				// action checks the same condition.
				if (MenuHintPresenter.needsOnscreenMenuButton()) {
					SudokuEditActivity.this.openContextMenu(findViewById(R.id.button_menu));
				}
				break;
			case KeypadAction.PAUSE:
				if (!MenuHintPresenter.needsOnscreenMenuButton()) {
					// Unsaved changes ask for confirmation first. The CancelConfirmedEvent handler
					// then reverts them and finishes.
					if (!currentState.equals(savedState)) {
                        CancelDialog dialog = new CancelDialog();
						SudokuEditActivity.this.openDialogFragment(123, dialog);
					} else {
						finish();
					}
				}
				break;
			}
		}
	};
	
	/**
	 * Both callbacks queue message 1 instead of touching the buttons directly, so the undo/redo
	 * refresh runs later from handlerCallback.
	 */
	private final SudokuListener sudokuListener = new SudokuListener() {
		@Override
		public final boolean onSolved() {
		    // state has changed, update Undo and Redo button
            Message msg = new Handler(handlerCallback).obtainMessage(1);
            msg.sendToTarget();
			return false;
		}
        @Override
        public final void onResumed() {
            // A resumed game drops its stored solution before the buttons are refreshed.
            currentState.clearSolution();
            Message msg = new Handler(handlerCallback).obtainMessage(1);
            msg.sendToTarget();
        }
	};
	
	private final Handler.Callback handlerCallback = new Handler.Callback() {
		@Override
		public final boolean handleMessage(Message msg) {
			boolean result = false;
			switch (msg.what) {
			// Message 1 is the only code handled: it syncs undo/redo enabled state with the grid.
			// Any other code returns false.
			case 1: {
                final boolean undoEnabled = currentState.hasUndo(false, false);
                final boolean redoEnabled = currentState.hasRedo(false, false);
                keypad.getControlButton(KeypadAction.UNDO).setEnabled(undoEnabled);
                keypad.getControlButton(KeypadAction.REDO).setEnabled(redoEnabled);
				result = true;
				break;
			}
			}
			return result;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and setContentView. Its result decides whether the custom
		// titlebar is hidden and whether Exit stays in the menu.
		useCustomTitlebar = AppUtils.applyScreenMode(this);
		super.onCreate(savedInstanceState);
		
		// check if we're in portrait or landscape mode
		boolean isPortrait = AppUtils.isPortrait();
		
		// check if we're currently left handed
		boolean isLeftHanded = !isPortrait && SettingsStore.getBoolean(Setting.LEFTY_PLAYER);
		
		// initialize the layout according to the device orientation
		int layoutId = isLeftHanded ? R.layout.sudoku_edit_lefty : R.layout.sudoku_edit;
		int fallbackLayoutId	= layoutId;
		initialized = AppUtils.setContentViewOrFallback(this, layoutId, fallbackLayoutId);

		if (!initialized) return;
		
		// get the root layout for the Snackbar
		rootLayout = findViewById(R.id.root_layout);
		AppUtils.updateAds(this, false);
		
		// apply lighting colors for lighter and darker gradient color
		int startColor = SettingsStore.getIntValue(Setting.LNF_GRADIENT_START_COLOR);
		int endColor   = SettingsStore.getIntValue(Setting.LNF_GRADIENT_END_COLOR);
		// The mirrored lefty layout gets the gradient ends swapped.
		int[] data = { isLeftHanded ? endColor : startColor,  isLeftHanded ? startColor : endColor}; 

		// Portrait runs the gradient top to bottom, landscape left to right.
		GradientDrawable.Orientation orientation = isPortrait ? GradientDrawable.Orientation.TOP_BOTTOM : GradientDrawable.Orientation.LEFT_RIGHT;
		GradientDrawable gradient = new GradientDrawable(orientation, data);
		gradient.setDither(true);

		
		View rootLayout = findViewById(R.id.root_layout);
		rootLayout.setBackgroundDrawable(gradient);

		ViewGroup mainLayout = (ViewGroup) findViewById(R.id.sudoku_root_layout);
        SudokuPlayLayout_ControlArea controlArea = (SudokuPlayLayout_ControlArea) findViewById(R.id.sudoku_control_area);
		isCompactControlArea = controlArea.isCompactLayout();
		
        // check if the user wants to use the 7x2 keypad instead of the default one
		if (AppUtils.isPortrait() && SettingsStore.getBoolean(Setting.USE_7X2_KEYPAD) && !isCompactControlArea) {
            int indexOfControlArea = mainLayout.indexOfChild(controlArea);
            View inflatedLayout = AppUtils.inflateLayout(this, R.layout.sudoku_edit_controlarea_7x2, mainLayout);
            // If inflation yields nothing, the original control area and its compact flag stay.
            if (inflatedLayout != null) {
                SudokuPlayLayout_ControlArea newControlArea = (SudokuPlayLayout_ControlArea) inflatedLayout;
                mainLayout.removeView(controlArea);
                mainLayout.addView(newControlArea, indexOfControlArea);
                isCompactControlArea = newControlArea.isCompactLayout();
            }
        }
		
		this.sudokuManager = new FolderStore();

        // get the sudoku id from the startup intent
		long sudokuId = getIntent().getLongExtra(EXTRA_SUDOKU_ID, 0);
		sudoku = sudokuManager.getSudoku(sudokuId);

		// if we don't have a sudoku id or for some reason we don't find the Sudoku finish this activity
		if (sudoku == null) {
			AppUtils.playZoomTransition(this);
			finish();
			return;
		}

		sudoku.addListener(sudokuListener);

		currentState = sudoku.getGrid();
		// Snapshot used for change detection. saveSudoku and PAUSE compare against it, and a
		// confirmed cancel copies it back.
		savedState = currentState.copy(true, false);
		
		showSaveMessage = true;
		
		new StringBuilder().append(sudoku.getSudokuId()).append(": ").append(sudoku.getDifficulty().getEnglishName());

		// get the game controller
		if (savedInstanceState == null) {
			this.gameController = new GameController(GameMode.EDIT, false);
		} else {
			this.gameController = new GameController(savedInstanceState, false);
		}
		gameState = this.gameController.getState();

		// setup the UI
		if (useCustomTitlebar) {
			findViewById(R.id.customTitlebarLayout).setVisibility(View.GONE);
		} else {
			// create header
			long puzzleId  = (sudoku == null) ? 0 : sudoku.getSudokuId();
			String difficulty = "";
			if (sudoku != null && sudoku.getDifficulty() != SudokuGame.Difficulty.UNKNOWN) {
				difficulty = sudoku.getDifficulty().getName();
			}
			boolean noDifficulty = difficulty.length() == 0;
			
			TextView temp = (TextView) findViewById(R.id.puzzleNrText);
			temp.setText("#" + puzzleId);
			temp = (TextView) findViewById(R.id.difficultyText);
			// Without a known difficulty the puzzle notes are shown instead.
			temp.setText(noDifficulty ? sudoku.getNotes() : difficulty);
		}

		// if the mode is incorrect, run the solver on the current state to make sure the errors are highlighted
		if (gameState.getErrorMode() == CheckMode.INCORRECT)
			SolverTask.start(this, this.rootLayout, currentState, sudoku.getDifficulty(), true, false, 0, 0, false, null);

		ViewGroup keypadLayout = (ViewGroup) findViewById(R.id.sudoku_keypad);
		keypad = new KeypadInputController(this, keypadLayout, gameController);
		// The listener passed here is the one removed in onDestroy.
		keypad.addListener(keypadListener);
		
		// select the input mode
		HandlerType mode = gameState.getInputMethod();
		// Must follow keypad creation, since the handler is built with it. ANDOKU_CELL_FIRST maps
		// to CELL_FIRST; MIXED, ANDOKU_DIGIT_FIRST and any other value map to DIGIT_FIRST.
		switch (mode) {
			case POPUP: startInputMethod(HandlerType.POPUP); break;
			case DIGIT_FIRST: startInputMethod(HandlerType.DIGIT_FIRST); break;
			case CELL_FIRST: startInputMethod(HandlerType.CELL_FIRST); break;
            case ANDOKU_CELL_FIRST: startInputMethod(HandlerType.CELL_FIRST); break;
			default: startInputMethod(HandlerType.DIGIT_FIRST);
		}

		// init the game board
		findViewById(R.id.sudoku_root_layout);
		board = (SudokuBoard) findViewById(R.id.sudoku_board);
		board.bind(gameController, sudoku, SudokuBoard.BoardLayoutMode.FULL_SCREEN);
		
		// activity specific
		contextMenuHelper = new MenuHintPresenter();
		contextMenuHelper.showHint(this, findViewById(R.id.button_menu));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (!initialized) return;

		// add this Activity as event subscriber
		EventBus.getDefault().register(this);

		ClassNames.logSimpleName(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (!initialized) return;

		AppUtils.initActivity(this, false);
		AppUtils.resumeAd(this);
		
		gameController.notifyResumed();
		updateButtons();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!initialized) return;

		AppUtils.pauseAd(this);

		gameController.notifyStarted();
		// Autosave on every pause. force is false, so an unchanged grid shows no message.
		saveSudoku(false);
		updateButtons();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!initialized) return;
		
		// unregister Activity as event subscriber
		EventBus.getDefault().unregister(this);

		contextMenuHelper.dismissHint();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!initialized) return;
	
		AppUtils.destroyAd(this);
		
		if (keypad != null) {
            if (keypadListener != null) {
                keypad.removeListener(keypadListener);
            }
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// store state of this activity only if the gameController has been initialized
		super.onSaveInstanceState(outState);
		if (!initialized) return;
		
		// This bundle is what the GameController(Bundle) constructor reads in onCreate.
		gameController.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Failures while restoring state are logged and swallowed so the activity still comes up.
		try {
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {
			AppLog.logException(TAG, e.getMessage(), e);
		}
	}
	
	/**
     * Update the current Sudoku if there are some changes.
     *
     * @param force
     *            If set to true a message is shown even if
     *            there are no changes to save
     */
	private void saveSudoku(boolean force) {
		// savedState moves forward only when the store reports success. After a failed write the
		// grid still counts as changed and is written on the next save.
		if (!currentState.equals(savedState)) {
			if (sudokuManager.updateSudoku(sudoku, false)) {
				savedState = currentState.copy(true, false);
				if (showSaveMessage) {
					Snackbar.make(rootLayout, R.string.toast_sudoku_saved, Snackbar.LENGTH_SHORT).show();
				}
			}
		} else if (force) {
			Snackbar.make(rootLayout, R.string.toast_sudoku_not_saved, Snackbar.LENGTH_SHORT).show();
		}
	}

	// Discard the changes and leave
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(CancelDialog.CancelConfirmedEvent event) {
	    // restore the last saved state
	    currentState.copyFrom(savedState, false);
	    // Silences the saved message in the onPause that follows finish(). After the copy the
	    // grids match anyway.
	    showSaveMessage = false;
	    finish();
	}

    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.button_menu) {
			onCreateOptionsMenu(menu);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_edit_sudoku, menu);
	    
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (!initialized) return super.onPrepareOptionsMenu(menu);
		// depending on the preference check one of the menu items
		int checkedId = R.id.submenu_digit_first;
		HandlerType mode = gameState.getInputMethod();
		// Mirrors startInputMethod: MIXED and ANDOKU_DIGIT_FIRST check digit-first,
		// ANDOKU_CELL_FIRST checks cell-first.
		if (mode == HandlerType.MIXED || mode == HandlerType.DIGIT_FIRST) {
			checkedId = R.id.submenu_digit_first;
		} else if (mode == HandlerType.CELL_FIRST) {
			checkedId = R.id.submenu_cell_first;
		} else if (mode == HandlerType.ANDOKU_DIGIT_FIRST) {
			checkedId = R.id.submenu_digit_first;
		} else if (mode == HandlerType.ANDOKU_CELL_FIRST) {
			checkedId = R.id.submenu_cell_first;
		} else {
			checkedId = R.id.submenu_popup;
		}
		MenuItem item = menu.findItem(checkedId);
		item.setChecked(true);

		// the Exit menu item is only available if no system titlebar is available
		if (!useCustomTitlebar) {
			menu.removeItem(R.id.menu_item_exit);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context menu items go through the same handling as the options menu.
		return onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_item_play_sudoku) {
            Intent intent = new Intent(SudokuEditActivity.this, SudokuPlayActivity.class);
            // Edits reach the store in this activity's onPause, which Android runs before the play
            // activity is created.
            intent.putExtra(SudokuPlayActivity.extraSudokuId, getIntent().getLongExtra(EXTRA_SUDOKU_ID, 0));
            startActivity(intent);
            AppUtils.playZoomTransition(this);
            finish();
        }

        else if (id == R.id.submenu_digit_first) return setInputMethod(HandlerType.DIGIT_FIRST);

        else if (id == R.id.submenu_cell_first) return setInputMethod(HandlerType.CELL_FIRST);

        else if (id == R.id.submenu_popup) return setInputMethod(HandlerType.POPUP);

		else if (id == R.id.menu_item_exit) {
			// only executed on systems without system titlebar
			AppUtils.playZoomTransition(this);
			finish();
		} else if (id == R.id.menu_item_setting) {
			// Request code 1 is handled in onActivityResult.
			startActivityForResult(new Intent(this, SudokuSettingsActivity.class), 1);
			AppUtils.playZoomTransition(this);
		}

		else if (id == R.id.menu_item_help) openDialogFragment(id, HtmlDialog.newInstance(AppInfo.getHelpAssetsPath() + "help_edit.html"));

		else return super.onOptionsItemSelected(item);

        return true;
	}
	
	private boolean setInputMethod(HandlerType handlerType) {
		// Only a different method is stored and started. Choosing the current one just consumes
		// the event.
		if (handlerType != gameState.getInputMethod()) {
			SettingsStore.setEnum(Setting.INPUT_METHOD, handlerType, true);
			startInputMethod(handlerType);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case 1:
			// Coming back from settings restarts this activity with the same intent, whatever the
			// result code, so changed settings are applied. onPause saves edits first.
			startActivity(getIntent());
			AppUtils.playZoomTransition(this);
			finish();
			break;
		}
	}

	// --------------------------------------------------------------------------------------------
	
	/** Update the state of the control buttons */
	private void updateButtons() {
		// Solver button (only enabled if checking isn't disabled)
		final ImageButton solverButton = keypad.getControlButton(KeypadAction.SOLVE);
		// Undo button (only enabled if we have moves in the undo stack)
		final ImageButton undoButton = keypad.getControlButton(KeypadAction.UNDO);
		// Redo button (only If we have undos on the redo stack)
		final ImageButton redoButton = keypad.getControlButton(KeypadAction.REDO);
		// save button
		final ImageButton saveButton = keypad.getControlButton(KeypadAction.SAVE);
		// Pause button
		final ImageButton pauseButton = keypad.getToolButton(KeypadAction.PAUSE);
        // Menu button (only used if no hardware menu button is available)
        final ImageButton menuButton = keypad.getControlButton(KeypadAction.MENU);

        // While paused, every button except menu is disabled.
        boolean isPaused = gameState.isPaused();

		// set enabled/disabled
		solverButton.setEnabled(!isPaused && gameState.getCheckMode() != CheckMode.DISABLED);
		undoButton.setEnabled(!isPaused && currentState.hasUndo(false, false));
		redoButton.setEnabled(!isPaused && currentState.hasRedo(false, false));
		saveButton.setEnabled(!isPaused);
		pauseButton.setEnabled(!isPaused);

		// make sure none of the selectable buttons is 'focused'
		solverButton.setSelected(false);
		undoButton.setSelected(false);
		redoButton.setSelected(false);
		saveButton.setSelected(false);
		pauseButton.setSelected(false);
        menuButton.setSelected(false);

        if (MenuHintPresenter.needsOnscreenMenuButton()) {
            pauseButton.setVisibility(View.GONE);
            menuButton.setVisibility(View.VISIBLE);
        } else {
            pauseButton.setVisibility(View.VISIBLE);
            menuButton.setVisibility(View.GONE);
        }
	}
	
	/** Enable a different KeyUsageInputHandler */
	private void startInputMethod(HandlerType handlerType) {
		// Only one input handler is kept; the old one is unregistered before it is replaced.
		if (inputHandler != null) {
			inputHandler.unregister();
		}
		
		gameController.setInputMethod(handlerType);
		inputHandler = InputHandlerFactory.create(this, gameController, keypad, sudoku);
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // In custom-titlebar mode, fullscreen is reapplied each time the window regains focus.
        if (hasFocus && useCustomTitlebar) {
            AppUtils.enableFullscreen(this);
        }
    }

    /**
     * Prefixed with the package name, e.g. "com.onegravity.sudoku.game_sudoku_id".
     */
    public static final String EXTRA_SUDOKU_ID = SudokuEditActivity.class.getPackage().getName() + "_sudoku_id";
}
