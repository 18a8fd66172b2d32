/*
 * Drives the hint area of a game screen: it obtains a solution, runs a HintNavigator over solving
 * steps and shows each step's text at one of three clue levels in a WebView, with buttons for
 * less, more, next, previous and done. Results come back as EventBus events handled on the main
 * thread: ResetEvent refreshes the buttons, HintMessageEvent shows progress text and HintClueEvent
 * shows a clue. The current hint, its level, the hint and solved grids and the hint-mode flag live
 * in the controller's GameState and are shared with it. A run goes applyHint or startAnalysis,
 * then showHint, then startHintTask, then the first clue reaches displayClue. Revealing more can
 * apply the step to the puzzle, which Less later undoes.
 */
package com.soltevik.hint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;
import com.soltevik.bitset.EnabledFlag;
import com.soltevik.engine.game.AbstractGameListener;
import com.soltevik.engine.game.GameController;
import com.soltevik.engine.game.GameMode;
import com.soltevik.engine.game.GameState;
import com.app.core.grid.SudokuGame;
import com.app.core.grid.SudokuGrid;
import com.soltevik.app.model.Grid2;
import com.soltevik.app.hints.ClueLevel;
import com.soltevik.solver.HintListener;
import com.soltevik.solver.HintNavigator;
import com.soltevik.app.hints.Solver;
import com.soltevik.app.step.BaseStep;
import com.soltevik.app.step.Rated;
import com.soltevik.app.step.Step;
import com.onegravity.sudoku.util.AppInfo;
import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.util.SolverTask;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * An object of this class is always tied to an active Game activity. This activity is passed in
 * the constructor and the GUI elements that belong to the activity are addressed directly.
 *
 */
public final class HintPanel extends AbstractGameListener {

    /**
     * The controller changes hint mode and the stored hint and notifies this listener; model is
     * its GameState, read for the hint, level, grids and settings.
     */
    private transient GameController controller;
    private transient GameState model;

    /**
     * Steps are applied to and undone on this grid, and its candidates are copied into the hint
     * grid before each search.
     */
    private transient SudokuGrid puzzle;
    /**
     * Passed to the SolverTask and chooses the Solver flag; saveState stores it as a level number.
     */
    private SudokuGame.Difficulty difficulty;
    private transient ViewGroup hintArea;

    private transient WebView hintView;
    private transient ImageButton lessButton;
    private transient ImageButton moreButton;
    private transient ImageButton doneButton;
    private transient ImageButton nextButton;
    private transient ImageButton previousButton;

    /**
     * True from a search start until the first clue is displayed; progress messages are shown only
     * while it is set.
     */
    private transient boolean analyzing;
    private transient View progressView;
    private transient TextView progressText;

    /**
     * Both are rebuilt by every startHintTask; the button handlers ask hintTask for the next and
     * previous steps.
     */
    private transient Solver hintPlan;
    private transient HintNavigator hintTask;

    // Has the hint been applied? If the user called up (via the Less button) a smaller clue after
    // a clue has been applied the app must undo the step that had been applied first before
    // displaying the clue.
    private AtomicBoolean hintApplied = new AtomicBoolean(false);
    /**
     * One listener serves all five buttons and dispatches on the clicked view's id.
     */
    private ButtonListener clickListener = new ButtonListener();

    /**
     * Theme colours resolved once in init and used to style the analysis snackbar.
     */
    private transient int snackbarBackground;
    private transient int snackbarText;

    /**
     * Set by the two analysis starts and cleared by applyHint; it is passed to HintNavigator and,
     * without sortByDifficulty, makes displayClue show a snackbar instead of the panel.
     */
    private boolean analysis;

    public HintPanel(Activity activity, GameController controller, SudokuGame game) {
        init(activity, controller, game);
    }

    /**
     * Restores what saveState wrote. saveState writes only in hint mode, so these keys can be
     * absent: hintApplied then falls back to false, both booleans read false and the level from
     * init is kept.
     */
    public HintPanel(Activity activity, GameController controller, SudokuGame game, Bundle savedGame) {
        init(activity, controller, game);

        // saveState stored the AtomicBoolean itself as a Serializable, so it is read back with a
        // cast.
        hintApplied = (AtomicBoolean) savedGame.getSerializable("HintPanel_mHintApplied");
        if (hintApplied == null) {
            hintApplied = new AtomicBoolean(false);
        }

        analysis = savedGame.getBoolean("HintPanel_mDoAnalysis", false);
        sortByDifficulty = savedGame.getBoolean("HintPanel_mSortByDifficulty");
        if (savedGame.containsKey("HintPanel_mLevel")) {
            difficulty = SudokuGame.Difficulty.fromLevel(savedGame.getInt("HintPanel_mLevel"));
        }

        // a null hint means we are not in hint mode, even if the model says otherwise
        if (model.getHint() == null) {
            controller.setHintMode(false);
        }
        // start hint task if in hint mode
        else if (model.isHintMode()) {
            // firstHint false makes startHintTask repost the stored hint at the stored level at
            // once, instead of waiting for the navigator's first result.
            startHintTask(model.getHintType(), false);
        }
    }


    /**
     * Wires the panel to the event bus and the controller, replaces the layout's placeholder with
     * a new WebView, attaches the click listener to each button and resolves the snackbar colours;
     * the activity must contain the hint area views.
     */
    @SuppressLint("DefaultLocale")
    private void init(Activity activity, GameController controller, SudokuGame game) {
        this.controller = controller;
        this.model = controller.getState();

        this.puzzle = game.getGrid();
        this.difficulty = game.getDifficulty();

        // Registration lets the three subscriber methods receive events; onGamePaused removes it
        // and onGameStopped restores it.
        EventBus.getDefault().register(this);
        controller.addListener(this);
        EnabledFlag.enable();

        hintArea = (ViewGroup) activity.findViewById(R.id.sudoku_hint_area);

        progressView = hintArea.findViewById(R.id.sudoku_hint_progress);
        progressText = (TextView) hintArea.findViewById(R.id.sudoku_hint_progress_text);
        analyzing = false;
        // With analyzing false, the handler sets the progress text and spinner to GONE.
        HintMessageEvent.postClear();

        ViewGroup parent = (ViewGroup) hintArea.findViewById(R.id.sudoku_hint_view);
        View previous = hintArea.findViewById(R.id.sudoku_hint_html);
        // The new WebView is inserted at the placeholder's child index so the layout order stays
        // the same.
        int position = parent.indexOfChild(previous);

        hintView = new WebView(activity.getBaseContext());

        parent.removeView(previous);
        parent.addView(hintView, position);
        // make sure new links in help texts don't replace the current screen ...
        hintView.setWebViewClient(new HintWebViewClient(activity));
        hintView.loadUrl("about:blank");

        doneButton = findButton(R.id.sudoku_hint_button_done);
        lessButton = findButton(R.id.sudoku_hint_button_less);
        moreButton = findButton(R.id.sudoku_hint_button_more);
        nextButton = findButton(R.id.sudoku_hint_button_next);
        previousButton = findButton(R.id.sudoku_hint_button_previous);

        // INVISIBLE rather than GONE keeps the hint area's space in the layout.
        hintArea.setVisibility(model.isHintMode() ? View.VISIBLE : View.INVISIBLE);

        TypedValue tv = new TypedValue();
        Resources.Theme theme = activity.getTheme();
        // The TypedValue is reused, so each colour is read from tv.data right after its own
        // resolve.
        theme.resolveAttribute(R.attr.snackbarBackground, tv, true);
        snackbarBackground = tv.data;
        theme.resolveAttribute(android.R.attr.textColorPrimary, tv, true);
        snackbarText = tv.data;
    }

    private ImageButton findButton(int id) {
        ImageButton button = (ImageButton) hintArea.findViewById(id);
        button.setOnClickListener(clickListener);
        return button;
    }

    /**
     * Nothing is written outside hint mode; the restoring constructor falls back on defaults for
     * the missing keys.
     */
    public final void saveState(Bundle outState) {
        if (model.isHintMode()) {
            outState.putSerializable("HintPanel_mHintApplied", hintApplied);
            outState.putBoolean("HintPanel_mDoAnalysis", analysis);
            outState.putBoolean("HintPanel_mSortByDifficulty", sortByDifficulty);
            outState.putInt("HintPanel_mLevel", difficulty.getLevel());
        }
    }

    /**
     * Restart the hint mode and show a clue of the given level
     */
    public final void applyHint(ClueLevel level) {
        // Clearing the solved grid makes showHint copy or compute the solution again from the
        // current puzzle.
        this.analysis = false;
        controller.setHint(null, null);
        model.setHintGrid(null);
        model.setSolvedHintGrid(null);
        controller.setHintMode(true);
        ResetEvent.post();
        HintMessageEvent.postClear();
        showHint(level);
    }

    /**
     * Passed to HintNavigator; during analysis, true keeps the clue in the panel, and false turns
     * it into a snackbar.
     */
    private boolean sortByDifficulty;
    /**
     * Start the analysis, sorted by difficulty
     */
    public final void startAnalysisByDifficulty() {
        analysis = true;
        sortByDifficulty = true;
        controller.setHint(null, null);
        model.setHintGrid(null);
        model.setSolvedHintGrid(null);
        controller.setHintMode(true);
        ResetEvent.post();
        // analyzing must be set before the post, or the message handler hides the progress views
        // instead of showing "analyzing".
        analyzing = true;
        HintMessageEvent.postResource(R.string.hint_analyzing);
        showHint(ClueLevel.SMALL_CLUE);
    }

    /**
     * Start the analysis
     */
    public final void startAnalysis() {
        analysis = true;
        sortByDifficulty = false;

        controller.setHint(null, null);
        model.setHintGrid(null);
        model.setSolvedHintGrid(null);
        controller.setHintMode(true);
        ResetEvent.post();
        analyzing = true;
        HintMessageEvent.postResource(R.string.hint_analyzing);
        showHint(ClueLevel.SMALL_CLUE);
    }

    /**
     * Builds a fresh hint grid with the puzzle's variant and block codes and finds a solution:
     * first an existing solved grid, then the puzzle's known solution copied into a new grid, and
     * otherwise a SolverTask run.
     */
    private void showHint(final ClueLevel level) {
        analyzing = true;
        // The search starts from the puzzle's current state, so nothing shown afterwards is
        // applied yet; Next and Previous then use the navigator again.
        hintApplied.set(false);

        SudokuGame.Type type = puzzle.getVariant();
        model.setHintGrid(new Grid2(type.getVariant(), type.isJigsaw(), puzzle.getBlockCodes()));

        // we have a solution, we don't have to calculate it first
        if (model.getSolvedHintGrid() != null || puzzle.isSolutionKnown()) {
            // copy the solution to the hint grid
            if (model.getSolvedHintGrid() == null && puzzle.isSolutionKnown()) {
                model.setSolvedHintGrid(new Grid2(type.getVariant(), type.isJigsaw(), puzzle.getBlockCodes()));
                AppUtils.copyCandidates(puzzle, model.getSolvedHintGrid(), true);
            }

            startHintTask(level, true);
        }
        // no solution found, calculate it first
        else {
            HintMessageEvent.postResource(R.string.hint_computing_solution);

            // Only result 1 stores a solved grid; any other result, or a cancel, still starts the
            // hint task with the solved grid left null.
            SolverTask.start(null, null, puzzle, difficulty, true, false, 0, 0, false, new SolverTask.SolverListener() {
                @Override
                public void onSolved(SudokuGrid grid, int result) {
                    if (result == 1) {
                        SudokuGame.Type type = puzzle.getVariant();
                        model.setSolvedHintGrid(new Grid2(type.getVariant(), type.isJigsaw(), puzzle.getBlockCodes()));
                        AppUtils.copyCandidates(puzzle, model.getSolvedHintGrid(), true);
                    }
                    startHintTask(level, true);
                }

                @Override
                public void onCancelled() {
                    startHintTask(level, true);
                }
            });
        }
    }

    /**
     * Cancels any earlier navigator, syncs the hint grid's candidates from the puzzle, builds a
     * Solver and starts a new HintNavigator. firstHint decides who shows the first clue: if it is
     * true or no hint is stored, the listener's first non-null onClue result is shown. Otherwise
     * the stored hint is reposted at once and later results are ignored. Example: after
     * onGameStopped with a stored hint at BIG_CLUE, HintClueEvent(BIG_CLUE, hint) is posted and
     * pendingClue starts false.
     */
    private void startHintTask(final ClueLevel level, final boolean firstHint) {
        // cancel a currently running (i.e. previous) hint task
        cancelTask();

        AppUtils.copyCandidates(puzzle, model.getHintGrid(), false);
        // The flag is true only for BEYOND_NIGHTMARE and false when difficulty is null.
        hintPlan = new Solver(model.getTechniques(), model.getHintGrid(),
                (difficulty != null ? difficulty.equals(SudokuGame.Difficulty.BEYOND_NIGHTMARE) : false),
                model.getSolvedHintGrid());

        // get the current hint
        final BaseStep hint = model.getHint();
        if (!firstHint && hint != null && hint != null) {
            HintClueEvent.post(level, hint);
        }

        hintTask = new HintNavigator(hintPlan,
                new HintListener() {
                    // Cleared after the first clue is posted, so later navigator results only
                    // refresh the buttons.
                    private boolean pendingClue = firstHint || hint == null;

                    @Override
                    public void onClue(BaseStep previousHint) {
                        // Posted on every result so that canGoNext and canGoPrevious are
                        // re-checked as the navigator progresses.
                        ResetEvent.post();
                        if (pendingClue && previousHint != null) {
                            HintClueEvent.post(level, previousHint);
                            pendingClue = false; // only the first result may result in a GUI update
                        }
                    }

                    @Override
                    public void onMessage(Step info) {
                        // Null or empty titles are dropped; other titles become progress text,
                        // which is shown only while analyzing.
                        String message = info.getTitle();
                        if (message != null && message.length() > 0) {
                            AppLog.logDebug("sudokuhint");
                            HintMessageEvent.postMessage(message);
                        }
                    }
                }, analysis, sortByDifficulty);
        hintTask.start();

        // Refreshes the buttons against the new navigator.
        ResetEvent.post();
    }

    /**
     * Vibration and click sound follow the two button settings in the model, each checked on its
     * own.
     */
    private void buttonFeedback() {
        if (model.isHapticButton()) {
            AppUtils.vibrate();
        }
        if (model.isSoundButton()) {
            AppUtils.playClick();
        }
    }

    /**
     * Refreshes the buttons; handled on the main thread
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(ResetEvent event) {
        // Recomputes each button's state from the stored hint, its level, hintApplied and the
        // navigator; any exception leaves the buttons as they are.
        try {
            BaseStep hint = model.getHint();
            ClueLevel hintLevel = model.getHintType();

            // An applied step enables Next and Previous no matter what the navigator reports,
            // because those buttons then start a fresh search through showHint.
            boolean enableNext = hintApplied.get() || hint != null &&
                    hintTask != null && hintTask.canGoNext(hint);
            nextButton.setEnabled(enableNext);

            boolean enablePrev = hintApplied.get() || hint != null && hintTask != null && hintTask.canGoPrevious(hint);
            previousButton.setEnabled(enablePrev);

            // rated steps can have "less"
            boolean isRated = hint != null ? hint instanceof Rated : false;
            // Less needs a Rated hint above SMALL_CLUE; for example, a Rated hint at BIG_CLUE
            // enables it, and the same hint at SMALL_CLUE does not.
            lessButton.setEnabled(hint != null && hintLevel != ClueLevel.SMALL_CLUE && isRated);

            // More is enabled when the hint's rank is not below the current level's threshold and
            // nothing is applied; for example, rank 2 at SMALL_CLUE gives canGiveHint false (2 < 2
            // fails), so More is enabled.
            boolean enabled = hint != null && !canGiveHint(hint, hintLevel) && !hintApplied.get();
            moreButton.setEnabled(enabled);
        } catch (Exception ignore) {
            // ignore
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(HintMessageEvent event) {
        try {
            // Progress is shown only for a visible event while analyzing; any other case hides
            // both progress views.
            boolean show = analyzing && event.isVisible();
            int visibility = show ? View.VISIBLE : View.GONE;
            if (show) {
                progressText.setText(event.getMessage());
                // Blanking the WebView keeps an old clue from staying beside the progress text.
                hintView.loadUrl("about:blank");
            }
            progressText.setVisibility(visibility);
            progressView.setVisibility(visibility);
        } catch (Exception ignore) {
            // ignore
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(HintClueEvent event) {
        try {
            // Exceptions from showing a clue are logged under the "sudokuhint" tag rather than
            // thrown on the main thread.
            displayClue(event.getClue(), event.getHint());
        } catch (Exception e) {
            AppLog.logException("sudokuhint", e.getMessage(), e);
        }
    }


    /**
     * Only KEYCODE_BACK ends hint mode; every other value is ignored.
     */
    @Override
    public final void onDigitNotified(int digit) {
        switch (digit) {
            case KeyEvent.KEYCODE_BACK:
                controller.setHintMode(false);
                break;

            default:
                break;
        }
    }

    @Override
    public final void onHintModeChanged(boolean hintMode) {
        // Leaving hint mode stops the navigator and blanks the view, so a later entry never shows
        // a stale clue.
        if (hintMode) {
            hintArea.setVisibility(View.VISIBLE);
        } else {
            hintArea.setVisibility(View.INVISIBLE);
            cancelTask();
            hintView.loadUrl("about:blank");
        }
    }

    @Override
    public final void onGamePaused() {
        // Unregistering stops UI updates from events while paused; the navigator is cancelled as
        // well.
        EventBus.getDefault().unregister(this);
        cancelTask();
    }

    @Override
    public final void onGameStopped() {
        EventBus eventBus = EventBus.getDefault();
        // The isRegistered check avoids registering the same subscriber twice when no pause came
        // first.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        // a null hint means we are not in hint mode, even if the model says otherwise
        if (model.getHint() == null) {
            controller.setHintMode(false);
        }
        // start hint task if in hint mode
        else if (model.isHintMode()) {
            // Resumes navigation with the stored hint shown again at its stored level.
            startHintTask(model.getHintType(), false);
        }
    }


    /**
     * Reads the current hint and level, then acts on the clicked button's id; every button except
     * Done does nothing when no hint is stored.
     */
    private final class ButtonListener implements View.OnClickListener, Serializable {
        private static final long serialVersionUID = -8324324808849839540L;

        @Override
        public final void onClick(View v) {
            BaseStep hint = model.getHint();
            ClueLevel hintLevel = model.getHintType();

            if (v.getId() == R.id.sudoku_hint_button_less) {
                buttonFeedback();

                if (hint != null) {
                    // undo current hint (if it has been applied already)
                    if (hintApplied.getAndSet(false)) {
                        cancelTask();
                        // undo the current hint
                        puzzle.undo(model.getGameMode() == GameMode.PLAY, false);
                        // resync candidates
                        AppUtils.copyCandidates(puzzle, model.getHintGrid(), false);
                    }

                    // Lowers the level by one: HINT to BIG_CLUE and BIG_CLUE to SMALL_CLUE; at
                    // SMALL_CLUE nothing changes.
                    switch (hintLevel) {
                        case HINT:
                            displayClue(ClueLevel.BIG_CLUE, hint);
                            break;
                        case BIG_CLUE:
                            displayClue(ClueLevel.SMALL_CLUE, hint);
                            break;
                    }
                }
            } else if (v.getId() == R.id.sudoku_hint_button_more) {
                buttonFeedback();

                if (hint != null) {
                    // Each More click raises the level by one and applies the step when its rank
                    // is below the new level's threshold. Example: rank 1 at SMALL_CLUE gives 1 <
                    // 3, so it is applied and shown as BIG_CLUE. Rank 3 gives 3 < 3 false, so only
                    // the BIG_CLUE text is shown; a second click gives 3 < 4 and applies it at
                    // HINT.
                    switch (hintLevel) {
                        case SMALL_CLUE:
                            if (canGiveHint(hint, ClueLevel.BIG_CLUE)) {
                                cancelTask();
                                Grid2 result;
                                // The step is applied and the hint grid swapped under the lock of
                                // the grid being replaced.
                                synchronized (model.getHintGrid()) {
                                    result = hint.apply();
                                    model.setHintGrid(result);
                                }
                                // The applied grid is written into the puzzle, and candidates are
                                // then copied back from the puzzle so both agree.
                                puzzle.applyNote(model.getGameMode() == GameMode.PLAY, result);
                                AppUtils.copyCandidates(puzzle, result, false);
                                // The flag disables More, lets Less undo the step and makes Next
                                // and Previous start a fresh search.
                                hintApplied.set(true);
                            }
                            displayClue(ClueLevel.BIG_CLUE, hint);
                            break;

                        case BIG_CLUE:
                            if (canGiveHint(hint, ClueLevel.HINT)) {
                                cancelTask();
                                Grid2 result;
                                synchronized (model.getHintGrid()) {
                                    result = hint.apply();
                                    model.setHintGrid(result);
                                }
                                puzzle.applyNote(model.getGameMode() == GameMode.PLAY, result);
                                AppUtils.copyCandidates(puzzle, result, false);
                                hintApplied.set(true);
                            }
                            displayClue(ClueLevel.HINT, hint);
                            break;
                        default:
                            break;
                    }
                }
            } else if (v.getId() == R.id.sudoku_hint_button_next) {
                buttonFeedback();

                if (hint != null) {
                    // a hint has been applied (which means that the hit task was cancelled)
                    // so we have to start a new one to derive the next hint
                    if (hintApplied.get()) {
                        showHint(ClueLevel.SMALL_CLUE);
                    } else {
                        // A null step leaves the current clue in place; otherwise the new step is
                        // shown at SMALL_CLUE.
                        BaseStep info = hintTask.next(hint);
                        if (info != null) {
                            BaseStep step = info != null ? info : hint;
                            displayClue(ClueLevel.SMALL_CLUE, step);
                        }
                    }
                }
            } else if (v.getId() == R.id.sudoku_hint_button_previous) {
                buttonFeedback();

                if (hint != null) {
                    // a hint has been applied (which means that the hit task was cancelled)
                    // so we have to start a new one to derive the previous hint
                    if (hintApplied.get()) {
                        showHint(ClueLevel.SMALL_CLUE);
                    } else {
                        // Same as Next, but moving back through the navigator's steps.
                        BaseStep info = hintTask.previous(hint);
                        if (info != null) {
                            BaseStep step = info != null ? info : hint;
                            displayClue(ClueLevel.SMALL_CLUE, step);
                        }
                    }
                }
            } else if (v.getId() == R.id.sudoku_hint_button_done) {
                buttonFeedback();

                // onHintModeChanged then hides the area, cancels the navigator and blanks the
                // view.
                controller.setHintMode(false);
            }

        }
    }


    /**
     * Shows a step at a level only in hint mode, with a non-null step and the AI not playing;
     * otherwise the step is dropped, so results arriving after hint mode ends are ignored. In
     * unsorted analysis it leaves hint mode and shows the step's SMALL_CLUE title in a snackbar
     * whose action restarts with applyHint. In any other case it stores the step and level in the
     * controller and loads the HTML.
     */
    private void displayClue(ClueLevel clueLevel, BaseStep step) {
        if (model.isHintMode() && step != null && !model.isAiPlaying()) {
            // show a clue and refresh the buttons
            analyzing = false;
            HintMessageEvent.postClear();
            step.countClue(clueLevel);

            if (analysis && !sortByDifficulty) {
                // Html.fromHtml parses the title markup, and toString keeps only its plain text
                // for the snackbar.
                Spanned sp = Html.fromHtml(step.getTitle(ClueLevel.SMALL_CLUE));
                // Clearing the hint and leaving hint mode hides the panel while the snackbar stays
                // on screen.
                controller.setHint(null, null);
                controller.setHintMode(false);
                // LENGTH_INDEFINITE: it stays until dismissed or replaced.
                Snackbar snackbar = Snackbar.make(hintView, sp.toString(), Snackbar.LENGTH_INDEFINITE).setAction(R.string.hint_show, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        applyHint(ClueLevel.SMALL_CLUE);
                    }
                });
                View mView = snackbar.getView();
                mView.setBackgroundColor(snackbarBackground);
                // The snackbar's own message TextView is recoloured to match the theme's primary
                // text colour.
                TextView mTextView = (TextView) mView.findViewById(R.id.snackbar_text);
                mTextView.setTextColor(snackbarText);
                snackbar.setActionTextColor(snackbarText);
                snackbar.show();
            } else {
                controller.setHint(step, clueLevel);
                String html = step.getTitle(clueLevel);
                // With the setting on, the HTML is loaded without a base URL; otherwise the app's
                // website URL is the base, so relative links resolve against it, and clicks go to
                // HintWebViewClient.
                if (SettingsStore.getBoolean(Setting.ASUS_WORKAROUND)) {
                    hintView.loadData(html, "text/html", "utf-8");
                } else {
                    hintView.loadDataWithBaseURL(AppInfo.getWebsiteUrl(), html, "text/html", "UTF-8", null);
                }
                ResetEvent.post();
            }
        }
    }

    /**
     * A step may be applied at a level when its rank is below that level's threshold: 2 for
     * SMALL_CLUE, 3 for BIG_CLUE and 4 for HINT or any other level. Example: rank 2 gives false,
     * true, true.
     */
    private static boolean canGiveHint(BaseStep step, ClueLevel clue) {
        int rank = step.getRank();
        switch (clue) {
            case SMALL_CLUE:
                return rank < 2;
            case BIG_CLUE:
                return rank < 3;
            default:
                return rank < 4;
        }
    }

    /**
     * Synchronized on the panel; it does nothing before the first startHintTask and leaves the
     * cancelled navigator referenced.
     */
    private synchronized void cancelTask() {
        if (hintTask != null) {
            hintTask.cancel();
        }
    }

}
