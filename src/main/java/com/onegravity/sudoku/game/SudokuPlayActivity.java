/*
 * Runs one play session for a single stored puzzle. onCreate picks a layout from orientation and
 * the left-handed setting, may swap the control area for a wider or 7x2 variant, loads the puzzle
 * by the id in the launch intent, and wires a GameController, HintPanel, keypad input handler and
 * board view around it. The lifecycle methods attach and detach listeners, pause and resume the
 * game clock, save the puzzle, and carry controller, hint and solver state through the saved
 * bundle. Menu items, keypad buttons and EventBus events (refresh, restart, solve, game over) all
 * lead into shared helpers such as togglePause, updateKeypad, reloadGame and handleNextAction.
 */
package com.onegravity.sudoku.game;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltevik.app.hints.ClueLevel;
import com.database.folders.FolderStore;
import com.soltevik.core.gamedialogs.CongratsDialog;
import com.soltevik.core.gamedialogs.GameOverChoice;
import com.soltevik.core.gamedialogs.GameOverEvent;
import com.soltevik.core.gamedialogs.NoMorePuzzlesDialog;
import com.soltevik.core.gamedialogs.RestartDialog;
import com.soltevik.core.gamedialogs.SolveDialog;
import com.soltevik.hint.HintPanel;
import com.a.a.dialogs.HtmlDialog;
import com.app.core.grid.SudokuGame;
import com.app.core.grid.SudokuGrid;
import com.app.core.grid.SudokuListener;
import com.soltevik.engine.game.AbstractGameListener;
import com.soltevik.engine.game.CheckMode;
import com.soltevik.engine.game.ColoringMode;
import com.soltevik.engine.game.GameController;
import com.soltevik.engine.game.GameMode;
import com.soltevik.engine.game.GameState;
import com.soltevik.engine.game.PencilMarkMode;
import com.soltevik.app.step.BaseStep;
import com.soltevik.app.step.Rated;
import com.onegravity.sudoku.util.AppFlags;
import com.onegravity.sudoku.util.AppInfo;
import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.util.ClassNames;
import com.onegravity.sudoku.util.SolverTask;
import com.onegravity.sudoku.util.TimeFormatter;
import com.onegravity.sudoku.InterstitialActivity;
import com.onegravity.sudoku.game.input.HandlerType;
import com.onegravity.sudoku.game.input.InputHandlerFactory;
import com.onegravity.sudoku.game.input.KeypadDigitButton;
import com.onegravity.sudoku.game.input.KeypadImageButton;
import com.onegravity.sudoku.game.input.KeypadInputBase;
import com.onegravity.sudoku.game.input.KeypadInputController;
import com.onegravity.sudoku.game.input.KeypadListener;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.setting.LookAndFeelSettingsFragment;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;
import com.onegravity.sudoku.setting.SudokuSettingsActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SudokuPlayActivity extends InterstitialActivity {

	private static final String canonicalName = SudokuPlayActivity.class.getCanonicalName();
	/**
	 * Key for the puzzle id extra; the canonical class name prefix keeps it distinct from other
	 * extras, and handleNextAction overwrites it with the next puzzle's id before relaunching.
	 */
	public static final String extraSudokuId = canonicalName + "_sudoku_id";
	/**
	 * Key for the pending GameOverChoice, stored as the enum name string so it survives a relaunch
	 * through getIntent().
	 */
	private static final String extraNextAction = canonicalName + "_next__action";
	private static final String simpleName = SudokuPlayActivity.class.getSimpleName();

	/**
	 * When the settings screen returns with this code, onActivityResult restarts the activity so
	 * the new settings are read by a fresh onCreate.
	 */
	private static final int REQUEST_CODE_SETTINGS = 1;

	// binding objects
	private View rootLayout;
	private SudokuBoard sudokuBoard;
	private transient FolderStore sudokuStore;

	private transient KeypadInputController keypad;
	private transient KeypadInputBase inputHandler;

	// cached objects
	private transient SudokuGame sudoku;
	/**
	 * The grid of the loaded puzzle, cached once in onCreate; undo, redo, snapshots, pencil marks
	 * and solving all go through it.
	 */
	transient SudokuGrid gameBoard;

	// timer related
	private transient boolean showTimer;
	private transient TextView timerView;

    private TextView puzzleNrView;
    private TextView difficultyView;

	private transient boolean isLargeScreen;
	private transient Handler handler;

	private GameController playController;
	private GameState playState;

	private HintPanel hintHelper;

	/**
	 * Measured from the control area in onCreate; passed to every GameController constructor, and
	 * use7x2Keypad also decides whether the hint and check items appear in the options menu.
	 */
	private boolean controlAreaExtended;
	private boolean use7x2Keypad;

	/**
	 * Both solver fields are written to the state bundle and read back in onCreate, so a recreated
	 * screen still reports solver use and its time penalty to the congrats dialog.
	 */
	boolean solverWasUsed;
	private long solverAddedTime;

    private boolean initialized;
	
	/**
	 * Set once updateTimer has filled the small-screen title bar with the puzzle number and
	 * difficulty, so later timer ticks only rewrite the time.
	 */
	private boolean headerSet;

	/**
	 * The choice from the game-over dialog; kept here, in the launch intent and in the state
	 * bundle until handleNextAction or showNextGameDialog clears it.
	 */
	private GameOverChoice nextAction;

	private MenuHintPresenter menuButtonController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The result decides later whether the custom title bar is hidden, which timer view is
		// used, whether the exit menu item stays and whether fullscreen is re-enabled on focus.
		isLargeScreen = AppUtils.applyScreenMode(this);

		super.onCreate(savedInstanceState);

		handler = new Handler();

		boolean landscape = !AppUtils.isPortrait();
		// The left-handed layout only applies in landscape; in portrait the value is always 0 and
		// the normal layout is used.
		int leftyPlayerPref = landscape && SettingsStore.getBoolean(Setting.LEFTY_PLAYER) ? 1 : 0;
		int layoutID = leftyPlayerPref != 0 ? R.layout.sudoku_play_lefty : R.layout.sudoku_play;
        // The same layout id is passed for both the main and fallback layout. When this returns
        // false, onCreate skips all setup, and the lifecycle methods that check this flag do
        // nothing.
        initialized = AppUtils.setContentViewOrFallback(this, layoutID, layoutID);

		if (initialized) {
			// find the views we're binding listeners to and resources we need
			rootLayout = findViewById(R.id.root_layout);
			sudokuBoard = (SudokuBoard) findViewById(R.id.sudoku_board);

            puzzleNrView = (TextView)findViewById(R.id.puzzleNrText);
            difficultyView = (TextView)findViewById(R.id.difficultyText);

			int gradStart = SettingsStore.getIntValue(Setting.LNF_GRADIENT_START_COLOR);
			int gradEnd = SettingsStore.getIntValue(Setting.LNF_GRADIENT_END_COLOR);

			// The left-handed layout swaps start and end colors. In landscape the gradient runs
			// left to right, so a left-handed player sees the end color on the left and the start
			// color on the right.
			int firstColor = leftyPlayerPref != 0 ? gradEnd : gradStart;
			int secondColor = leftyPlayerPref != 0 ? gradStart : gradEnd;
			int[] colors = new int[] { firstColor, secondColor };
			GradientDrawable.Orientation orientation = landscape ? GradientDrawable.Orientation.LEFT_RIGHT : GradientDrawable.Orientation.TOP_BOTTOM;
			GradientDrawable gradiant = new GradientDrawable(orientation, colors);
			gradiant.setDither(true);
			findViewById(R.id.root_layout).setBackgroundDrawable(gradiant);

			// measure the sudoku control area dimensions
			ViewGroup rootLayout = (ViewGroup) findViewById(R.id.sudoku_root_layout);
			SudokuPlayLayout_ControlArea controlArea = (SudokuPlayLayout_ControlArea) findViewById(R.id.sudoku_control_area);
			controlAreaExtended = controlArea.isWideLayout();
			use7x2Keypad = controlArea.isCompactLayout();

			// inflate a different control area depending on the space available
			if (AppUtils.canFitBanner(isLargeScreen) && !controlAreaExtended) {
				// tablet: "wide-and-short" format
				// inflate the layout
				int index = rootLayout.indexOfChild(controlArea);
				int layout = leftyPlayerPref != 0 ? R.layout.sudoku_play_controlarea_extended_lefty : R.layout.sudoku_play_controlarea_extended;
				View extendedControlArea = AppUtils.inflateLayout(this, layout, rootLayout);
				if (extendedControlArea != null) {
					rootLayout.removeView(controlArea);
					controlArea = (SudokuPlayLayout_ControlArea) extendedControlArea;
					rootLayout.addView(controlArea, index);
					// measure control area again
					controlAreaExtended = controlArea.isWideLayout();
				}
			} else if (AppUtils.isPortrait() && SettingsStore.getBoolean(Setting.USE_7X2_KEYPAD) && !use7x2Keypad) {
				// smart phone: "tall-and-narrow" format
				// inflate the layout
				int index = rootLayout.indexOfChild(controlArea);
				View newControlArea = AppUtils.inflateLayout(this, R.layout.sudoku_play_controlarea_7x2, rootLayout);
				if (newControlArea != null) {
					rootLayout.removeView(controlArea);
					controlArea = (SudokuPlayLayout_ControlArea) newControlArea;
					rootLayout.addView(newControlArea, index);
					// measure control area again
					use7x2Keypad = controlArea.isCompactLayout();
				}
			}

			Intent intent = getIntent();
			
			sudokuStore = new FolderStore();

			// A missing extra reads as 0, and the puzzle is then looked up with that id.
			long sudokuId = intent.getLongExtra(extraSudokuId, 0);

            sudoku = sudokuStore.getSudoku( sudokuId );
            // Closes the screen when the puzzle is not found, or when it is not a normal puzzle
            // and extra puzzles are not available. Because finish() is called inside onCreate,
            // onDestroy follows, and keypad is still null there, so the listener removal is
            // skipped.
            if (sudoku == null || (sudoku.getType() != SudokuGame.Type.NORMAL && !AppInfo.hasExtraPuzzles())) {
				// invalid sudoku type, close the game
				AppUtils.playZoomTransition(this);
				finish();
				return;
			}

			gameBoard = sudoku.getGrid();

			// puzzle id and difficulty of the started game
			new StringBuilder().append(sudoku.getSudokuId()).append(": ").append(sudoku.getDifficulty().getEnglishName());

			// write the Sudoku ID to Settings as "last played puzzle"
			SettingsStore.setLong(Setting.LAST_PLAYED_SUDOKU, sudokuId, true);
			AppUtils.sendWidgetUpdate();

			// create the play and hint controllers
			GameMode mode = sudoku.getState() == SudokuGame.State.SOLVED ? GameMode.READ : GameMode.PLAY;
			String next;
			// On recreation the controller, hint panel, solver fields and pending choice come from
			// the keys that onSaveInstanceState wrote. Without a bundle they start fresh, and the
			// pending choice comes from the launch intent.
			if (savedInstanceState != null) {
                playController = new GameController(savedInstanceState, controlAreaExtended);
                hintHelper = new HintPanel(this, playController, sudoku, savedInstanceState);
				solverWasUsed = savedInstanceState.getBoolean("solverWasUsed", false);
				solverAddedTime = savedInstanceState.getLong("solverAddedTime", 0);
				next = savedInstanceState.getString("mNextAction");
			} else {
                playController = new GameController(mode, controlAreaExtended);
                hintHelper = new HintPanel(this, playController, sudoku);
				solverWasUsed = false;
				solverAddedTime = 0;
				next = intent.getStringExtra(extraNextAction);
			}
			// The extra is consumed here. From now on the field and the saved bundle carry the
			// choice, and the GameOverEvent handler writes it back to the intent when a new choice
			// is made.
			intent.removeExtra(extraNextAction);

			// Null or empty means nothing is pending. Any other string must be an exact
			// GameOverChoice name, because valueOf throws IllegalArgumentException for anything
			// else.
			nextAction = next != null && next.length() > 0 ? GameOverChoice.valueOf(next) : null;

			playState = playController.getState();

			// no custom title bar for tablets
			if (isLargeScreen) {
				findViewById(R.id.customTitlebarLayout).setVisibility(View.GONE);
			}

			showTimer = SettingsStore.getBoolean(Setting.GAME_TIME);
			// Large screens show time in the control-area timer, which shares space with the redo
			// button. Other screens show it in the custom title bar.
			timerView = (TextView) findViewById(isLargeScreen ? R.id.timerText : R.id.timerTitleText);
			// The task object is not kept in a field. Its onTick only refreshes the timer text
			// from the puzzle's played time.
			new PeriodicTickTask(new Handler(), this.playController) {
				@Override
				protected final void onTick() {
					updateTimer();
				}
			};

			// Started once at creation on the current grid with the puzzle difficulty and no
			// listener. The solve flow starts its own run with a listener.
			SolverTask.start(this, this.rootLayout, gameBoard, sudoku.getDifficulty(), true, false, 0, 0, false, null);

			ViewGroup keypadView = (ViewGroup) findViewById(R.id.sudoku_keypad);
			keypad = new KeypadInputController(this, keypadView, playController);
			keypad.addListener(keypadListener);

			// Any earlier handler is unregistered before a new one is built. The controller gets
			// the restored input method first, so the factory creates a handler for that method.
			HandlerType inputHandlerType = playState.getInputMethod();
			if (inputHandler != null)
				inputHandler.unregister();
			playController.setInputMethod(inputHandlerType);
			inputHandler = InputHandlerFactory.create(this, playController, keypad, sudoku);

			// Popup input runs without coloring. The options menu and the board's long press also
			// leave coloring out in popup mode.
			if (inputHandlerType == HandlerType.POPUP)
				playController.setColoringMode(ColoringMode.OFF);

			// The keypad must exist before this call, because updateKeypad reads its buttons and
			// playState.
			updateKeypad();

			sudokuBoard.bind(playController, sudoku, SudokuBoard.BoardLayoutMode.FULL_SCREEN);
			// Registering the board sends a long press to onCreateContextMenu, which may toggle
			// coloring instead of showing a menu.
			registerForContextMenu(sudokuBoard);

			// set the pencil marks as configured
			autoSetPencilMarks();
			
			// The hint anchored to the menu button is dismissed in onStop.
			menuButtonController = new MenuHintPresenter();
			menuButtonController.showHint(this, findViewById(R.id.button_menu));
		}
	}

	@Override
	protected void onStart() {
		// An exception from the superclass start is swallowed, so the puzzle and controller
		// listeners below are still attached.
		try {
			super.onStart();
		} catch (Exception e) {
            // ignore exception and continue
		}

		if (initialized) {
			ClassNames.logSimpleName(this);

			// Attached here and removed in onStop, so puzzle and controller callbacks reach this
			// screen only while it is started.
			sudoku.addListener(sudokuListener);
			playController.addListener(playListener);
		}
	}

	@Override
    protected void onResume() {
        super.onResume();

        if (initialized) {
            AppUtils.initActivity(this, false);

            // Registered here and unregistered in onPause, so refresh, restart, solve and
            // game-over events only reach this screen while it is in the foreground.
            EventBus.getDefault().register(this);

			if (SettingsStore.getBoolean(Setting.STAY_AWAKE))
				rootLayout.setKeepScreenOn(true);

            playController.notifyResumed();

            // start the pending action if there's one
			handleNextAction(false);
			
			// When the check or error mode is INCORRECT, the grid is marked dirty so its error
			// markers are worked out again.
			if (!hasNoErrors()) {
				gameBoard.markDirty();
			}

			// With false, the branch taken depends on the current paused state; see togglePause.
			togglePause(false);
			
			autoSetPencilMarks();
        }
	}
	
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();

		// Runs after fragments resume, so the no-more-puzzles dialog is opened at a point where
		// dialog fragments can be shown.
		showNextGameDialog();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (initialized) {
            EventBus.getDefault().unregister(this);

            // save the game
			sudoku.pause();
			playController.notifyStarted();
			// A failed save shows a message and schedules one retry 2000 ms later. The retry only
			// saves while the screen is still paused (notifyStarted above sets the flag, onResume
			// clears it).
			boolean success = sudokuStore.updateSudoku(sudoku, false);
			if (!success) {
				Snackbar.make(rootLayout, R.string.toast_save_error_message, Snackbar.LENGTH_LONG).show();
				// try again later
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
                        if (playState.isAiPlaying()) {
							sudokuStore.updateSudoku(sudoku, false);
                        }
					}
				}, 2000);
			}

			// Undoes the keep-screen-on flag that onResume may have set from the stay-awake
			// setting.
			rootLayout.setKeepScreenOn(false);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (initialized) {
			sudoku.removeListener(sudokuListener);
			playController.removeListener(playListener);
			
			// Removes the menu-button hint shown in onCreate, so it does not stay anchored to a
			// stopped screen.
			menuButtonController.dismissHint();

			AppUtils.sendWidgetUpdate();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// keypad is still null when onCreate finished early or returned on an invalid puzzle, so
		// the removal is guarded.
		if (initialized && keypad != null && keypadListener != null) {
			keypad.removeListener(keypadListener);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		state.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");

		super.onSaveInstanceState(state);

		if (initialized) {
			playController.saveState(state);

            // The hint panel writes its own keys to the same bundle that its restoring constructor
            // reads in onCreate.
            hintHelper.saveState(state);

			// These key strings must match the ones read in onCreate, or a recreated screen falls
			// back to false and 0.
			state.putBoolean("solverWasUsed", solverWasUsed);
			state.putLong("solverAddedTime", solverAddedTime);
			// Written only when a choice is pending. onCreate reads a missing key as null, which
			// means nothing is pending.
			if (nextAction != null)
				state.putString("mNextAction", nextAction.name());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restore failures are logged and not rethrown, so the activity keeps running with
		// whatever state onCreate already rebuilt.
		try {
			super.onRestoreInstanceState(savedInstanceState);
		} catch(Exception e) {
			AppLog.logException(simpleName, e.getMessage(), e);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The on-screen menu button opens this context menu, which is filled with the same items
		// as the options menu. Choices from it reach onOptionsItemSelected through
		// onContextItemSelected.
		if (v.getId() == R.id.button_menu) {
			updateOptionsMenu(menu);
		} else {
			// context menu -> start coloring mode if configured (except if in popup mode)
			if (playState.getInputMethod() != HandlerType.POPUP)
				if (SettingsStore.getBoolean(Setting.TOGGLE_COLORING)) {
					toggleColoring();
				}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returns before touching playState when setup did not complete.
		if (initialized) updateOptionsMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Rebuilds the menu from scratch on each call: clears it, inflates the hint or normal menu,
	 * then removes items instead of leaving them disabled. Most items follow one pattern: removed
	 * when assistance is off, otherwise enabled only when playing, and removed again if that
	 * leaves them disabled.
	 */
	private void updateOptionsMenu(Menu menu) {
		boolean paused = playState.isPaused();
		boolean playing = !paused && sudoku.getState() == SudokuGame.State.PLAYING;
		boolean assistance = playState.isAssistanceEnabled();
		boolean hintMode = playState.isHintMode();
		boolean showHintButton = SettingsStore.getBoolean(Setting.HINT_BUTTON);
		boolean coloringOn = playState.getColoringMode().isEnabled();
		boolean isPaused = playState.isPaused();

		MenuInflater inflater = getMenuInflater();
		if (hintMode) {
			menu.clear();
			inflater.inflate(R.menu.menu_play_sudoku_hint, menu);
		} else {
			menu.clear();
			inflater.inflate(R.menu.menu_play_sudoku, menu);
		}
		
		MenuItem pause = menu.findItem(R.id.menu_item_pause);
		if (pause != null) {
			// This only sets visibility; the next check removes whichever of pause and resume does
			// not match the current state.
			pause.setVisible(MenuHintPresenter.needsOnscreenMenuButton());
		}
		if (isPaused) {
			menu.removeItem(R.id.menu_item_pause);
		} else {
			menu.removeItem(R.id.menu_item_resume);
		}

		MenuItem hint = menu.findItem(R.id.menu_item_hint);
		// The hint item appears when the keypad button does not already give hints: either the 7x2
		// keypad is used or the hint-button setting is off, which turns the keypad button into a
		// check. Example: hint button on with a normal keypad removes this item.
		if ((use7x2Keypad || !showHintButton) && assistance) {
			if (hint != null) {
				hint.setEnabled(playing && !hintMode);
				if (!hint.isEnabled())
					menu.removeItem(R.id.menu_item_hint);
			}
		} else {
			menu.removeItem(R.id.menu_item_hint);
		}

		MenuItem check = menu.findItem(R.id.menu_item_check);
		// The mirror case of the hint item: check is offered when the keypad button gives hints or
		// the 7x2 keypad is used, and only if the check mode is not DISABLED.
		if ((use7x2Keypad || showHintButton) && assistance && playState.getCheckMode() != CheckMode.DISABLED) {
			if (check != null) {
				check.setEnabled(playing);
				if (!check.isEnabled())
					menu.removeItem(R.id.menu_item_check);
			}
		} else {
			menu.removeItem(R.id.menu_item_check);
		}

		MenuItem analyze = menu.findItem(R.id.menu_item_analyze);
		if ( assistance ) {
			if (analyze != null) {
				analyze.setEnabled(playing);
				if (!analyze.isEnabled())
					menu.removeItem(R.id.menu_item_analyze);
			}
		} else {
			menu.removeItem(R.id.menu_item_analyze);
		}

		// In AUTO_SET mode both compute and clear are removed, because autoSetPencilMarks fills
		// the pencil marks on its own.
		if ( assistance && playState.getAutoPencilMode() != PencilMarkMode.AUTO_SET ) {
			MenuItem computePencilMarks = menu.findItem(R.id.menu_item_compute_pencil_marks);
			if (computePencilMarks != null) {
				computePencilMarks.setEnabled(playing && !hintMode);
				if (!computePencilMarks.isEnabled())
					menu.removeItem(R.id.menu_item_compute_pencil_marks);
			}
			MenuItem clearPencilMarks = menu.findItem(R.id.menu_item_clear_pencil_marks);
			if (clearPencilMarks != null) {
				clearPencilMarks.setEnabled(playing && !hintMode);
				if (!clearPencilMarks.isEnabled())
					menu.removeItem(R.id.menu_item_clear_pencil_marks);
			}
		} else {
			menu.removeItem(R.id.menu_item_compute_pencil_marks);
			menu.removeItem(R.id.menu_item_clear_pencil_marks);
		}

		MenuItem hidePencilMarks = menu.findItem(R.id.menu_item_hide_pencil_marks);
		if ( assistance && playState.isShowPencilMarks() ) {
			if (hidePencilMarks != null) {
				hidePencilMarks.setEnabled(playing);
				if (!hidePencilMarks.isEnabled())
					menu.removeItem(R.id.menu_item_hide_pencil_marks);
			}
		} else {
			menu.removeItem(R.id.menu_item_hide_pencil_marks);
		}
		
		MenuItem showPencilMarks = menu.findItem(R.id.menu_item_show_pencil_marks);
		if ( assistance && !playState.isShowPencilMarks() ) {
			if (showPencilMarks != null) {
				showPencilMarks.setEnabled(playing);
				if (!showPencilMarks.isEnabled())
					menu.removeItem(R.id.menu_item_show_pencil_marks);
			}
		} else {
			menu.removeItem(R.id.menu_item_show_pencil_marks);
		}

		MenuItem setBookmark = menu.findItem(R.id.menu_item_set_bookmark);
		if ( assistance ) {
			if (setBookmark != null) {
				setBookmark.setEnabled(playing);
				if (!setBookmark.isEnabled())
					menu.removeItem(R.id.menu_item_set_bookmark);
			}
		} else {
			menu.removeItem(R.id.menu_item_set_bookmark);
		}
		
		MenuItem gotoBookmark = menu.findItem(R.id.menu_item_goto_bookmark);
		// Go-to-bookmark appears only after takeSnapshot has stored a snapshot on the grid.
		if ( assistance && gameBoard.hasSnapshot() ) {
			if (gotoBookmark != null) {
				gotoBookmark.setEnabled(playing);
				if (!gotoBookmark.isEnabled())
					menu.removeItem(R.id.menu_item_goto_bookmark);
			}
		} else {
			menu.removeItem(R.id.menu_item_goto_bookmark);
		}

		if ( assistance ) {
			MenuItem solve = menu.findItem(R.id.menu_item_solve);
			if (solve != null) {
				solve.setEnabled(playing && !hintMode);
				if (!solve.isEnabled())
					menu.removeItem(R.id.menu_item_solve);
			}
		} else {
			menu.removeItem(R.id.menu_item_solve);
		}

		boolean isDarkTheme = AppUtils.isDarkTheme();
		MenuItem light = menu.findItem(R.id.menu_item_theme_light);
		if (light != null) {
			// Only the theme the player is not using is offered, and neither is offered while
			// paused.
			light.setVisible(isDarkTheme && !isPaused);
		}

		MenuItem dark = menu.findItem(R.id.menu_item_theme_dark);
		if (dark != null) {
			dark.setVisible(!isDarkTheme && !isPaused);
		}

		// The exit item stays only on large screens.
		if (!isLargeScreen) {
			menu.removeItem(R.id.menu_item_exit);
		}

		MenuItem toggleColoring = menu.findItem(R.id.menu_item_toggle_coloring);
		if (toggleColoring != null) {
			if (playState.getInputMethod() != HandlerType.POPUP && playing) {
				toggleColoring.setTitle(coloringOn ? R.string.option_menu_coloring_off : R.string.option_menu_coloring_on);
				// Title and icon name the action a tap would take: with coloring on, they offer
				// turning it off.
				toggleColoring.setIcon(getResources().getDrawable(playState.getColoringMode().isEnabled() ? R.drawable.ic_menu_coloring_off : R.drawable.ic_menu_coloring_on));
			} else {
				menu.removeItem(R.id.menu_item_toggle_coloring);
			}
		}
	}

	@Override
    public boolean onContextItemSelected(MenuItem item) {
        return onOptionsItemSelected(item);
    }

    /**
     * Holds one shared instance that is created on first use. The event carries no data; receiving
     * it toggles the pause state.
     */
    public static final class RefreshEvent {
        private static RefreshEvent instance = null;
        private RefreshEvent() {}
        public static RefreshEvent getInstance() { if (instance == null) instance = new RefreshEvent(); return instance; }
    }

	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshEvent event) {
		togglePause(true);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();
		// Pause and resume both call the same toggle; the menu shows only the item that fits the
		// current state.
		if (id == R.id.menu_item_pause || item.getItemId() == R.id.menu_item_resume) {
			togglePause(true);
		} else if (id == R.id.menu_item_check) {
			checkSudoku(false);
		} else if (id == R.id.menu_item_hint) {
			// Same choice as the keypad hint button: with the setting on, a step-by-step analysis
			// starts; otherwise a small clue is applied at once.
			if (SettingsStore.getBoolean(Setting.SOLVING_TECHNIQUES_FIRST))
				hintHelper.startAnalysis();
			else
				hintHelper.applyHint(ClueLevel.SMALL_CLUE);
		} else if (id == R.id.menu_item_analyze) {
			hintHelper.startAnalysisByDifficulty();
		} else if (id == R.id.menu_item_compute_pencil_marks) {
			gameBoard.applyBulk(true);
			if (!gameBoard.isValid()) {
				Snackbar.make(rootLayout, R.string.toast_sudoku_incorrect, Snackbar.LENGTH_LONG).show();
			}

			// we may have to update the error markers
			playController.notifyStopped();
		} else if (id == R.id.menu_item_clear_pencil_marks) {
			gameBoard.applyClear();
			playController.notifyStopped();
		} else if (id == R.id.menu_item_hide_pencil_marks) {
			playController.setShowPencilMarks(false);
		} else if (id == R.id.menu_item_show_pencil_marks) {
			playController.setShowPencilMarks(true);
		} else if (id == R.id.menu_item_set_bookmark) {
			gameBoard.takeSnapshot();
		} else if (id == R.id.menu_item_goto_bookmark) {
			if (gameBoard.hasSnapshot()) {
				gameBoard.restoreSnapshot();
				// After a bookmark is restored, auto pencil marks are applied again when
				// configured, because the snapshot may predate them.
				autoSetPencilMarks();
			}
		} else if (id == R.id.menu_item_solve) {
			// The solve and restart dialogs report a confirmation through EventBus, which is
			// handled in the matching onEventMainThread methods below.
			openDialogFragment(id, new SolveDialog());
		} else if (id == R.id.menu_item_restart) {
			openDialogFragment(id, new RestartDialog());
		} else if (id == R.id.menu_item_theme_light) {
            // The theme is stored and the appearance reset before restarting, so the new instance
            // is built with the chosen theme.
            SettingsStore.setString(Setting.LNF_THEME, "light", true);
            LookAndFeelSettingsFragment.resetAppearance();
            restartActivity();
        } else if (id == R.id.menu_item_theme_dark) {
            SettingsStore.setString(Setting.LNF_THEME, "dark", true);
            LookAndFeelSettingsFragment.resetAppearance();
            restartActivity();
		} else if (id == R.id.menu_item_exit) {
			AppUtils.playZoomTransition(this);
			finish();
		} else if (id == R.id.menu_item_setting) {
			startActivityForResult(new Intent(this, SudokuSettingsActivity.class), REQUEST_CODE_SETTINGS);
            AppUtils.playZoomTransition(this);
		} else if (id == R.id.menu_item_toggle_coloring) {
			toggleColoring();
		} else if (id == R.id.menu_item_help) {
			openDialogFragment(id, HtmlDialog.newInstance(AppInfo.getHelpAssetsPath() + "help_play.html"));
			// Help opens its dialog and still returns the superclass result for the item.
			result = super.onOptionsItemSelected(item);
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void toggleColoring() {
		// Switches only between OFF and COLORS. The keypad coloring button switches between COLORS
		// and DIGITS instead.
		ColoringMode newColoringMode = playState.getColoringMode() == ColoringMode.OFF ? ColoringMode.COLORS : ColoringMode.OFF;
		playController.setColoringMode(newColoringMode);
	}

	private void checkSudoku(boolean showMsgIfCorrect) {
		AppUtils.showSolveResult(this, sudoku, playController, showMsgIfCorrect);
	}

	// adds ten minutes per difficulty level for using the solver
	final void addSolverTime() {
		// Example: a puzzle at level 3 adds 3 * 10 * 60 * 1000 = 1,800,000 ms, which is 30
		// minutes. UNKNOWN difficulty is charged at the BEYOND_NIGHTMARE level. solverAddedTime is
		// overwritten each time, not added to, and is left unchanged when time limits are
		// disabled.
		if (!AppFlags.timeLimitDisabled) {
			SudokuGame.Difficulty diff = sudoku.getDifficulty();
			diff = diff == SudokuGame.Difficulty.UNKNOWN ? SudokuGame.Difficulty.BEYOND_NIGHTMARE : diff;
			solverAddedTime = diff.getLevel() * 10 * 60 * 1000;
			sudoku.addTimePlayed(solverAddedTime);
		}
		updateTimer();
	}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RestartDialog.RestartConfirmedEvent event) {
        reloadGame();
    }

	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SolveDialog.SolveConfirmedEvent event) {
        // When the solution is already known and the current entries fit it, time is added and the
        // solve is committed before the solution is applied and the solver lock set. When the
        // entries do not fit, the check result is shown with a message even if correct. When no
        // solution is known, a solver run is started.
        if (gameBoard.isSolutionKnown()) {
            if (gameBoard.matchesSolution()) {
                // add some time
                addSolverTime();
                solverWasUsed = true;

                // commit this solve operation, then apply the solution
                gameBoard.commitSolve();
                gameBoard.applySolution();
                gameBoard.setSolverLock(true);
            }
            else {
                // prompt the user to check the sudoku
                checkSudoku(true);
            }
        }
        else {
            SolverTask.start(this, rootLayout, gameBoard, sudoku.getDifficulty(), false, true, R.string.toast_sudoku_cant_be_solved_0, R.string.toast_sudoku_cant_be_solved_n, true, new SolverTask.SolverListener() {

                @Override
                public void onSolved(SudokuGrid grid, int numSoln) {
                    // The penalty and solution apply only when the solver reports exactly one
                    // solution. With 0 or several solutions nothing changes here.
                    if (numSoln == 1) {
                        // add some time
                        addSolverTime();
                        solverWasUsed = true;

                        gameBoard.applySolution();
                    }
                }

                @Override
                public void onCancelled() {
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GameOverEvent event) {
		// The choice is also written into the launch intent, so a relaunch through restartActivity
		// or a later onCreate still sees it.
		nextAction = event.getChoice();

		Intent intent = getIntent();
		intent.putExtra(extraNextAction, nextAction.name());
		setIntent(intent);

		// With an ad loaded the choice is not acted on here. onAdDismissed does nothing, so the
		// stored choice is next handled when onResume calls handleNextAction.
		if ( isAdLoaded() ) {
            showAd();
		}
		else {
			handleNextAction(true);
		}
	}

	@Override
	protected final void onAdDismissed () {
	}
	
    @Override
    protected void onActivityResult ( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult ( requestCode, resultCode, data );
        switch (requestCode) {
            case REQUEST_CODE_SETTINGS:
                this.restartActivity();
            break;
        }
    }

    /**
     * Acts on the pending choice. SAME_GAME resets this puzzle in place. NEXT_GAME relaunches with
     * the next puzzle id, or finishes when there is no store. CLOSE finishes without clearing the
     * choice. newGame is true only right after a game-over event, and only then may a missing next
     * puzzle open the no-more-puzzles dialog here.
     */
    private void handleNextAction(boolean newGame) {
		if (nextAction != null) {
			switch (nextAction) {
				case SAME_GAME: { // start the same game again
					clearNextAction();
					reloadGame();
					break;
				}
				case NEXT_GAME: { // start the next game
					if (sudokuStore == null) {
						clearNextAction();
						AppUtils.playZoomTransition(this);
						finish();
					} else {
						// check if there's another game in the pipeline
						long nextID = sudokuStore.findNextSudokuId(sudoku);
						// A result of -1 means no further puzzle. The choice then stays pending,
						// so showNextGameDialog can still report it later.
						if (nextID != -1) {
							clearNextAction();

							Intent intent = getIntent();
                            // The new id replaces the old one in the intent that restartActivity
                            // relaunches, so the new instance loads the next puzzle.
                            intent.putExtra(extraSudokuId, nextID);
							setIntent(intent);
							restartActivity();
						} else if (newGame) {
							showNextGameDialog();
                        }
					}
					break;
				}
				case CLOSE: // finish this game
					AppUtils.playZoomTransition(this);
					finish();
					break;
			}
		}
	}

	private void showNextGameDialog() {
		// Opens the no-more-puzzles dialog when NEXT_GAME is pending and the store has no next
		// puzzle. The choice is cleared first, so the dialog opens only once.
		if (GameOverChoice.NEXT_GAME == nextAction && (sudokuStore != null ? Long.valueOf(sudokuStore.findNextSudokuId(sudoku)) : null).longValue() == -1L) {
			clearNextAction();
			openDialogFragment(314, NoMorePuzzlesDialog.newInstance(sudoku.getDifficulty()));
		}
	}

	/**
	 * Both the field and the intent extra must go. The extra alone would survive restartActivity,
	 * which relaunches with getIntent().
	 */
	private void clearNextAction() {
		nextAction = null;
		getIntent().removeExtra(extraNextAction);
	}

	/**
	 * Syncs the keypad buttons with the current pause, play, coloring and setting state. An
	 * exception is logged, and any buttons after the failing step keep their old state.
	 */
	private void updateKeypad() {
		try {
			boolean isPaused = playState.isPaused();
			boolean isPlaying = !isPaused && sudoku.getState() == SudokuGame.State.PLAYING;
			ColoringMode coloringMode = playState.getColoringMode();
			boolean showHintButton = SettingsStore.getBoolean(Setting.HINT_BUTTON);

			KeypadImageButton button = keypad.getControlButton(KeypadListener.KeypadAction.HINT);
			// One button serves two roles: it shows hints when the hint setting is on and checks
			// otherwise. It is enabled only while playing with assistance, and in the check role
			// only when the check mode is not DISABLED.
			button.setEnabled(playState.isAssistanceEnabled() && isPlaying && (showHintButton || playState.getCheckMode() != CheckMode.DISABLED));
			button.setSelected(false);
			
			int id;
			id = showHintButton ? R.drawable.hint : R.drawable.check;
			// If setting the image throws, memory is collected and the same image is tried once
			// more. A second failure leaves the button with its current image.
			try {
				button.setImageResource(id);
			} catch (Throwable t) {
				System.gc();
				try {
					id = showHintButton ? R.drawable.hint : R.drawable.check;
					button.setImageResource(id);
				} catch (Throwable tt) {
					/*ignore*/
				}
			}

			button = keypad.getControlButton(KeypadListener.KeypadAction.UNDO);
			button.setEnabled(isPlaying && gameBoard.hasUndo(true, coloringMode == ColoringMode.COLORS));
			button.setSelected(false);
			button.setPressed(false);

			boolean hasRedo = gameBoard.hasRedo(true, coloringMode == ColoringMode.COLORS);
			button = keypad.getControlButton(KeypadListener.KeypadAction.REDO);
			TextView timerTextView = (TextView) findViewById(R.id.timerText);
			// On large screens with the timer on, the redo button and the timer text share one
			// slot. Example: while playing with nothing to redo, the timer shows; once an undo
			// makes redo possible, the button shows instead.
			if (showTimer && isLargeScreen && (!hasRedo || !isPlaying) ) {
				button.setVisibility(View.GONE);
				timerTextView.setVisibility(View.VISIBLE);
			}
			else {
				timerTextView.setVisibility(View.GONE);
				button.setVisibility(View.VISIBLE);
			}
			button.setEnabled(isPlaying && hasRedo);
			button.setSelected(false);
			button.setPressed(false);

			button = keypad.getToolButton(KeypadListener.KeypadAction.PAUSE);
			KeypadImageButton menu = keypad.getControlButton(KeypadListener.KeypadAction.MENU);
			// The on-screen menu button and the pause tool take turns. Without the menu button,
			// the pause tool is assigned to menu so the shared visibility call below shows it.
			if ( MenuHintPresenter.needsOnscreenMenuButton() ) {
				button.setVisibility(View.GONE);
			} else {
				menu.setVisibility(View.GONE);
				button.setVisibility ( View.VISIBLE );
				button.setEnabled ( sudoku.getState() == SudokuGame.State.PLAYING );
				button.setChecked(playState.isPaused());
				coloringMode.isEnabled();
				menu = button;
			}
			menu.setVisibility(View.VISIBLE);
			
			button = keypad.getToolButton(KeypadListener.KeypadAction.COLORING);
			button.setEnabled ( isPlaying );
			button.setChecked(coloringMode == ColoringMode.COLORS);
			// The coloring tool is shown only while the coloring mode reports itself enabled. Its
			// checked state marks COLORS as opposed to DIGITS.
			button.setVisibility(coloringMode.isEnabled() ? View.VISIBLE : View.GONE);
			
			updateTimer();
		
		} catch(Exception e) {
			AppLog.logException(simpleName, e.getMessage(), e);
		}
	}

	private void autoSetPencilMarks() {
		// Because && binds before ||, pencil marks are filled either in AUTO_SET mode on any
		// unsolved puzzle, or when initial pencil marks are on and the puzzle has not been played.
		if (playState.getAutoPencilMode() == PencilMarkMode.AUTO_SET && sudoku.getState() != SudokuGame.State.SOLVED ||
				(playState.isInitialPencilMarks() && sudoku.getState() == SudokuGame.State.NOT_PLAYED)) {
			gameBoard.applyBulk(false);
		}
	}

	private void updateTimer() {
		try {
			// Formats the puzzle's played time. On small screens the title-bar timer is cleared to
			// an empty string when the timer setting is off.
			String s = TimeFormatter.formatDuration(sudoku.getTimePlayed());
			if (showTimer)
				timerView.setText(s);

			if (isLargeScreen) {
				if (showTimer)
					timerView.setText(s);
			} else {
				timerView.setText(!showTimer ? "" : s);

                // fill the custom titlebar once
                if (!headerSet) {
                    long sudokuId = sudoku == null ? 0 : sudoku.getSudokuId();
                    // Example: puzzle id 42 shows as "#42". When the difficulty is UNKNOWN, the
                    // puzzle's notes are shown in place of a difficulty name.
                    puzzleNrView.setText("#" + sudokuId);

                    String difficulty = sudoku == null || sudoku.getDifficulty() == SudokuGame.Difficulty.UNKNOWN ? "" : sudoku.getDifficulty().getName();

                    boolean notesUseAsTitle = difficulty.length() == 0;
                    String notes = notesUseAsTitle ? sudoku.getNotes() : difficulty;
                    difficultyView.setText(notes);

                    headerSet = true;
                }
			}
		} catch(Exception e) {
			AppLog.logException(simpleName, e.getMessage(), e);
		}
	}

	private void togglePause(boolean intoPause) {
		// With intoPause true the first branch runs when not paused and the second when paused, so
		// menu, keypad and refresh calls act as a toggle. With false, the first branch runs only
		// when already paused.
		if (intoPause ? !this.playState.isPaused() : this.playState.isPaused()) {
			playController.notifyPauseStarted();
			sudoku.pause();
			updateKeypad();
			// Saving after the pause branch keeps the stored played time in step with the stopped
			// clock.
			sudokuStore.updateSudoku(sudoku, false);
		} else {
			playController.notifyPauseEnded();
			sudoku.resume();
			updateKeypad();
		}
	}

	private boolean hasNoErrors() {
		// The puzzle counts as error-free unless either the check mode or the error mode is
		// INCORRECT.
		boolean noErrors = playState.getCheckMode() != CheckMode.INCORRECT && playState.getErrorMode() != CheckMode.INCORRECT;
		return noErrors;
	}

	private void reloadGame() {
		solverWasUsed = false;
		// Resets the puzzle, then reapplies auto pencil marks, restarts the clock, and recomputes
		// the game mode before the input handler refreshes, so the handler sees the new mode.
		sudoku.reset(hasNoErrors());

		autoSetPencilMarks();

		sudoku.resume();

		SudokuGame.State mState = sudoku.getState();
		GameMode mode = mState == SudokuGame.State.SOLVED ? GameMode.READ : GameMode.PLAY;
		playController.setGameMode(mode);
		playController.setHintMode(false);
		inputHandler.refresh();
		togglePause(false);
	}

	private KeypadListener keypadListener = new KeypadListener() {
		@Override
		public void onDigitButtonClick(int digit, KeypadDigitButton button) {
		}

		@Override
		public void onImageButtonClick(int action, final KeypadImageButton button) {
			// The same coloring flag goes to both the has-check and the action, so each one works
			// on the same history.
			final boolean isColoring = playState.getColoringMode() == ColoringMode.COLORS ? true : false;
			switch (action) {
				case KeypadListener.KeypadAction.UNDO:
					if (gameBoard.hasUndo(true, isColoring)) {
						gameBoard.undo(true, isColoring);
						playController.notifyHighlightChanged();
					}
					break;
				case KeypadListener.KeypadAction.REDO:
					if (gameBoard.hasRedo(true, isColoring)) {
						gameBoard.redo(true, isColoring);
						playController.notifyHighlightChanged();
					}
					break;
				case KeypadListener.KeypadAction.HINT:  // hint if the hint button is configured, otherwise check
					if (!SettingsStore.getBoolean(Setting.HINT_BUTTON)) {
						checkSudoku(false);
					} else {
						if (SettingsStore.getBoolean(Setting.SOLVING_TECHNIQUES_FIRST))
							hintHelper.startAnalysis();
						else
							hintHelper.applyHint(ClueLevel.SMALL_CLUE);
					}
					break;
				case KeypadListener.KeypadAction.COLORING: // toggle colors button
					// The button's checked state decides the mode: checked selects COLORS,
					// unchecked selects DIGITS.
					ColoringMode coloringMode = button.isChecked() ? ColoringMode.COLORS : ColoringMode.DIGITS;
					playController.setColoringMode(coloringMode);
					break;
				case KeypadListener.KeypadAction.MENU:
					// Menu and pause actions use the same test that updateKeypad uses to show one
					// button or the other, so each acts only when its button is the visible one.
					if ( MenuHintPresenter.needsOnscreenMenuButton() ) {
						openContextMenu ( findViewById(R.id.button_menu) );
					}
					break;
				case KeypadListener.KeypadAction.PAUSE:
					if ( !MenuHintPresenter.needsOnscreenMenuButton() ) {
						togglePause(true);
					}
					break;
			}
		}
	};


	/**
	 * Both callbacks move their work onto the UI thread with runOnUiThread before touching views
	 * or dialogs.
	 */
	private final SudokuListener sudokuListener = new SudokuListener() {
		@Override
		public boolean onSolved() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// On solving, the mode turns read-only and hint mode ends before the solution
					// is revealed and saved. The congrats dialog then gets the played time and
					// solver penalty, with solver use reported as false when time limits are
					// disabled.
					SudokuGame.State state = sudoku.getState();
					GameMode mode = state == SudokuGame.State.SOLVED ? GameMode.READ : GameMode.PLAY;
					playController.setGameMode(mode);
					playController.setHintMode(false);

					sudoku.revealSolution();
					sudokuStore.updateSudoku(sudoku, true);

					// update the key pad
					updateKeypad();

					// open the congrats dialog
					openDialogFragment(5050, CongratsDialog.newInstance(sudoku.getType(),
							sudoku.getDifficulty(), sudoku.getTimePlayed(),
							AppFlags.timeLimitDisabled ? false : solverWasUsed, solverAddedTime));
				}
			});
			return false;
		}

		@Override
		public void onResumed() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateKeypad();
				}
			});
		}
	};

	private AbstractGameListener playListener = new AbstractGameListener() {
		
		@Override
		public void onColoringModeChanged() {
			updateKeypad();
		}
		
		@Override
		public void onHintChanged ( BaseStep step, ClueLevel level ) {
			// A penalty is added only for a rated step whose count for this level is 1.
			if ( step != null && step instanceof Rated && step.getCount ( level ) == 1 ) {
				
				Rated r = (Rated) step;
				// Clue factors are 1/6 for a small clue, 1/3 for a big one and 1/2 for any other
				// level. Example: a small clue on a step scored 2.0 adds round((1/6) * 1000 * (12
				// * 2.0 - 2)) = round(3666.7) = 3667 ms.
				double clueFactor = level == ClueLevel.SMALL_CLUE ? 1.0 / 6 : level == ClueLevel.BIG_CLUE ? 1.0 / 3 : 1.0 / 2;
				double scoreFactor = 12;
				double scoreOffset = - 2;
				
				// time penalty in milliseconds for the hint
				long millis = Math.round ( clueFactor * 1000 * ( scoreFactor * r.getScore() + scoreOffset ) );
				
				sudoku.addTimePlayed ( millis );
				updateTimer ();
			}
		}
		
		@Override
		public void onViewAttached(View anchorView) {
			// The controller asks for a context menu anchored on the given view, which is then
			// filled by onCreateContextMenu.
			openContextMenu ( anchorView );
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Losing focus pauses the clock and regaining it resumes it, but only while the game
		// itself is not paused, so a player pause is not undone by a focus change.
		if ( initialized && !playState.isPaused() ) {
			if ( hasFocus )
				sudoku.resume();
			else
				sudoku.pause();
		}
		// Large screens re-enter fullscreen each time the window regains focus.
		if (hasFocus && isLargeScreen) {
			AppUtils.enableFullscreen(this);
		}
	}

    private void restartActivity() {
        // Relaunches with the current intent, which carries any updated puzzle id or pending
        // choice, and then finishes this instance.
        startActivity(getIntent());
        AppUtils.playZoomTransition(this);
        finish();
    }
}
