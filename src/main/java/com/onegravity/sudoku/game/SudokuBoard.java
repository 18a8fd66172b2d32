/*
 * A custom Android View that draws a 9x9 Sudoku board and turns touches and key presses into cell
 * focus and digit input for a GameController. bind must run first: it attaches listeners to the
 * controller and to the game's grid, chooses the initial focused cell, wires the hint page buttons
 * and builds the gesture detector. onMeasure then fills the coordinate arrays that every hit test
 * and drawing step indexes by column and row. onDraw paints in layers: background, shading,
 * variant regions, hint regions, then either the hint overlay or the normal cells, the touch
 * crosshair, and the grid lines last. Most listener callbacks clear checkState and request a
 * redraw.
 */
package com.onegravity.sudoku.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.setting.LookAndFeelTypes.FontFamily;
import com.onegravity.sudoku.setting.LookAndFeelTypes.FontSize;
import com.onegravity.sudoku.setting.LookAndFeelTypes.FontStyle;
import com.onegravity.sudoku.setting.LookAndFeelTypes.GridLineWidth;
import com.onegravity.sudoku.setting.LookAndFeelTypes.PencilMarksFontSize;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;
import com.app.core.grid.Cell;
import com.app.core.grid.CellColor;
import com.app.core.grid.Listener;
import com.app.core.grid.SudokuGame;
import com.app.core.grid.SudokuGame.Type;
import com.app.core.grid.SudokuGrid;
import com.soltevik.engine.game.AbstractGameListener;
import com.soltevik.engine.game.CellPosition;
import com.soltevik.engine.game.CheckMode;
import com.soltevik.engine.game.ColorPair;
import com.soltevik.engine.game.GameController;
import com.soltevik.engine.game.GameMode;
import com.soltevik.engine.game.GameState;
import com.soltevik.engine.game.HighlightSettings;
import com.soltevik.app.hints.ClueLevel;
import com.soltevik.bitset.CellPair;
import com.soltevik.app.step.BaseStep;
import com.soltevik.app.step.ChainStep;
import com.soltevik.app.step.PuzzleStep;
import com.soltevik.app.model.Block;
import com.soltevik.app.model.Block2;
import com.soltevik.app.model.CageHint;
import com.soltevik.app.model.Candidate;
import com.soltevik.app.model.Column;
import com.soltevik.app.model.Regions;
import com.soltevik.app.model.Unit;
import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.util.BitSetIterator;

import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SudokuBoard extends View {

    /**
     * Nine ARGB fill colours handed out in turn to the regions of a colour variant. onDraw steps
     * through them modulo the array length, so a tenth region would reuse the first colour.
     */
    private static final int[] REGION_COLORS = {
            0x70FF0000,
            0x60000000,
            0x7000FF00,
            0x60888888,
            0x6000FFFF,
            0x700000FF,
            0x70FFFF00,
            0x60FF00FF,
            0x60FFFFFF
    };

    /**
     * Created in bind. Its listener is a TapGestureListener or a FullGestureListener, depending on
     * game.isDoubleTap(). onTouchEvent feeds it only down and up events.
     */
    private GestureDetector gestureDetector;

    /**
     * controller receives selection, tap and digit events and is the source of the game callbacks.
     * game is the state object fetched from it in bind. gameView supplies the grid and the puzzle
     * type.
     */
    private GameController controller;
    private GameState game;
    private SudokuGame gameView;

    /**
     * Display density, used to turn dp values into pixels: link geometry, stroke widths and grid
     * line widths.
     */
    private float density;

    /**
     * Pixel width and height of one cell's interior, with all lines and borders excluded.
     * onMeasure recomputes both on every pass.
     */
    private float cellWidthRatio;
    private float cellHeightRatio;
    /**
     * thickLineWidth is the outer border thickness. thickLineGap is the gap between 3x3 blocks;
     * for jigsaw types it shrinks to lineWidth, because drawGrid paints the irregular block
     * borders itself. thickLineGapLarge (1.35 × thickLineWidth) sets how wide those jigsaw borders
     * are drawn.
     */
    private int thickLineWidth;
    private int thickLineGap;
    private int thickLineGapLarge;
    private int lineWidth;

    /**
     * Hit-test spans: row i covers gridTopLines[i]..gridBottomLines[i], which is the cell plus the
     * lines on both sides. gridTopLines[i] equals cellBottom[i-1] and gridBottomLines[i] equals
     * cellTop[i+1], so neighbouring spans overlap on the line between them. The outermost entries
     * reach out to include the margin and the border.
     */
    private float[] gridTopLines;
    private float[] gridBottomLines;
    private float[] gridLeftLines;
    private float[] gridRightLines;
    /**
     * Interior rectangle of each column and row, without lines. Fills, text and candidate
     * sub-cells are all placed relative to these.
     */
    private float[] cellLeft;
    private float[] cellRight;
    private float[] cellTop;
    private float[] cellBottom;
    /**
     * Pixel offsets from a cell's (or pencil sub-cell's) left and top edge that centre a glyph.
     * onMeasure computes them after the text sizes are fixed.
     */
    private int digitOffsetX;
    private int digitOffsetY;
    private int pencilOffsetX;
    private int pencilOffsetY;

    private Paint solvedDigitPaint;
    private Paint givenDigitPaint;
    private Paint wrongDigitPaint;
    /**
     * Made as a copy of wrongDigitPaint in the constructor, so it shares the error colour. It then
     * gets the givens typeface, so a wrong given keeps the given font style.
     */
    private Paint givenWrongDigitPaint;
    private Paint pencilMarksPaint;
    private Paint wrongPencilPaint;
    private Paint givenCellPaint;
    private Paint selectedCellPaint;
    private Paint highlightedCellPaint;
    /**
     * Either its own configured colour or the very same object as highlightedCellPaint, depending
     * on LNF_HIGHLIGHT_COLORCHANGE. drawCells picks between the two by assistance state.
     */
    private Paint alternateHighlightPaint;
    private Paint touchHighlightPaint;
    private Paint gridPaint;
    /**
     * Set to a transparent paint when the secondary grid setting is off. This lets onDraw draw the
     * shaded boxes unconditionally.
     */
    private Paint secondaryGridPaint;
    private Paint regionPaint1;
    private Paint regionPaint2;
    private Paint regionPaint3;
    private Paint regionPaint4;
    private Paint hintHighlightPaint1;
    private Paint hintHighlightPaint2;
    private Paint hintHighlightPaint3;
    private Paint hintRegionPaint1;
    private Paint hintRegionPaint2;
    private Paint hintRegionPaint3;
    /**
     * Three region tints, indexed by the slot numbers that drawChainHints hands out to each unit
     * kind.
     */
    private Paint[] hintRegionPaints;
    private Paint hintRemovedStrokePaint;
    private Paint hintRemovedPaint;
    private Paint hintLinkPaint;
    private Paint innerGridPaint;
    private Paint outerGridPaint;

    /**
     * One fill per CellColor constant COLOR1..COLOR5, selected through paintForColor while
     * coloring mode is active.
     */
    private Paint coloringPaint1;
    private Paint coloringPaint2;
    private Paint coloringPaint3;
    private Paint coloringPaint4;
    private Paint coloringPaint5;

    /**
     * Shared iterator for every candidate loop. Each loop resets it with setBitSet first, so two
     * loops that use it must never nest.
     */
    private BitSetIterator<Integer> bitIterator = new BitSetIterator<Integer>();
    /**
     * Given in dp and multiplied by density in the constructor. drawLinks uses them to size the
     * arrowhead of strong links.
     */
    private double minLinkLength = 10.0D;
    private double linkRadius = 6.599999904632568D;
    /**
     * Scratch Rect filled by getDigitHeight, which runs under the object lock while it writes into
     * it.
     */
    private Rect textBounds = new Rect();

    /**
     * Set true by onPauseRequested and false by onPauseResumed. While the game is paused and this
     * is true, onDraw renders every digit and candidate as "?" (outside READ mode).
     */
    private boolean hintsVisible = true;
    /**
     * A CheckMode pushed by onCheckModeChanged. It overrides the game's error mode in drawCells
     * and turns off highlighting and coloring. Nearly every other event resets it to null, so a
     * check result lasts only until the next change.
     */
    private CheckMode checkState = null;
    /**
     * One-based page of a multi-page hint, 1..4. The hint getters receive hintStep - 1. onDraw
     * declares a local of the same name that holds the BaseStep instead.
     */
    private int hintStep;

    /**
     * Page count of the current hint, taken from getPriority. updateHintButtons uses it to decide
     * which navigation buttons show.
     */
    private int hintCount;
    /**
     * Looked up in the parent layout only when bind runs in PLAY mode; otherwise they stay null.
     * updateHintButtons tests nextButton2 to tell the two cases apart.
     */
    private ImageButton nextButton2;
    private ImageButton nextButton3;
    private ImageButton nextButton4;
    private ImageButton previousButton1;
    private ImageButton previousButton2;
    private ImageButton previousButton3;

    /* Layout Stuff */
    private boolean highlightOnTouch;
    /**
     * Cell with keyboard/tap focus. It is drawn with selectedCellPaint and forwarded to the
     * controller. The arrow keys move it.
     */
    private Cell focusedCell;
    /**
     * Cell under the finger during a touch. It drives the row and column crosshair and is cleared
     * on taps, release and cancel.
     */
    private Cell selectedCell;
    /**
     * Largest width and height ever offered by the measure specs. fitsWidth and fitsHeight compare
     * the final size against these.
     */
    private int maxWidth;
    private int maxHeight;
    private boolean showGridMargin = true;
    private boolean leftyPlayer = false;
    /**
     * Computed in onMeasure and read again in drawGrid, so the space reserved for borders and the
     * borders actually drawn agree.
     */
    private boolean fitsWidth = false;
    private boolean fitsHeight = false;
    private boolean noPadding = false;
    /**
     * One of the BoardLayoutMode constants, passed into bind. Only FULL_SCREEN and LEFT_HANDED
     * change the borders.
     */
    private int layoutMode = BoardLayoutMode.RIGHT_HANDED;
    /**
     * Line width presets from settings. onMeasure takes the outer line width and the inner gap
     * width from them before scaling by board size.
     */
    private GridLineWidth outerGridLines = GridLineWidth.REGULAR;
    private GridLineWidth innerGridLines = GridLineWidth.REGULAR;

    /**
     * Maps each hint navigation button to the page it leads to: previous_view_N and next_view_N
     * both go to page N. A view with none of these ids leaves hintStep unchanged but still
     * triggers the redraw and the button refresh.
     */
    private View.OnClickListener hintNavClickListener =
            new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Haptic and sound feedback runs before the page changes.
                    refreshActions();

                    if (view.getId() == R.id.previous_view_1) {
                        hintStep = 1;
                    } else if (view.getId() == R.id.previous_view_2) {
                        hintStep = 2;
                    } else if (view.getId() == R.id.previous_view_3) {
                        hintStep = 3;
                    } else if (view.getId() == R.id.next_view_2) {
                        hintStep = 2;
                    } else if (view.getId() == R.id.next_view_3) {
                        hintStep = 3;
                    } else if (view.getId() == R.id.next_view_4) {
                        hintStep = 4;
                    }

                    // The redraw shows the new page's candidate maps and links. The button refresh
                    // then shows the neighbours of the new page.
                    postInvalidate();
                    updateHintButtons();
                }
            };

    /**
     * Any change to the grid's contents makes a shown check result stale, so it is dropped and the
     * board is redrawn.
     */
    private Listener boardListener = new Listener() {

        @Override
        public final void onChanged() {
            checkState = null;
            postInvalidate();
        }
    };

    /**
     * Game callbacks. Most of them discard checkState and redraw. The selection-related ones
     * redraw only if a check was showing, so plain cell moves cost no extra invalidation.
     * onShowPencilMarksChanged keeps the check result.
     */
    private AbstractGameListener modelListener = new AbstractGameListener() {

        @Override
        public final void onGamePaused() {
            checkState = null;
            postInvalidate();
        }

        @Override
        public final void onGameStopped() {
            checkState = null;
            postInvalidate();
        }

        @Override
        public final void onInputMethodChanged() {
            checkState = null;
            postInvalidate();
        }

        @Override
        public final void onHighlightChanged() {
            checkState = null;
            postInvalidate();
        }

        @Override
        public final void onGameModeChanged(GameMode gameMode) {
            checkState = null;
            postInvalidate();
        }

        @Override
        public final void onHintModeChanged(boolean hintMode) {
            checkState = null;
            postInvalidate();
            updateHintButtons();
        }

        @Override
        public final void onHintChanged(BaseStep hint, ClueLevel clueLevel) {
            // A null hint leaves hintCount as it was. updateHintButtons then sees no hint in the
            // game and resets the counters itself.
            if (hint != null) {
                // The page count comes from the hint at the current clue level. For example, 3
                // allows pages 1 to 3, and every new hint restarts at page 1.
                hintCount = hint.getPriority(clueLevel);
                hintStep = 1;
            }
            postInvalidate();
            updateHintButtons();
        }

        @Override
        public final void onPencilCheckedChanged() {
            checkState = null;
            postInvalidate();
        }

        @Override
        public final void onColoringModeChanged() {
            checkState = null;
            postInvalidate();
        }

        @Override
        public final void onShowPencilMarksChanged() {
            postInvalidate();
        }

        @Override
        public final void onPauseRequested() {
            // Masks the board: onDraw now shows "?" instead of digits while the game is paused.
            hintsVisible = true;

            CheckMode checkMode = checkState;
            checkState = null;

            postInvalidate();
        }

        @Override
        public final void onPauseResumed() {
            hintsVisible = false;
            checkState = null;
            postInvalidate();
        }

        @Override
        public final void onCheckModeChanged(CheckMode checkMode) {
            // The only place checkState becomes non-null. drawCells then uses this mode instead of
            // the game's error mode.
            checkState = checkMode;
            postInvalidate();
        }

        @Override
        public final void onSelectedColorsChanged(ColorPair colorPair) {
            if (checkState != null) {
                checkState = null;
                postInvalidate();
            }
        }

        @Override
        public final void onSelectedDigitChanged() {
            checkState = null;
            postInvalidate();
        }

        @Override
        public final void onHintCellChanged() {
            if (checkState != null) {
                checkState = null;
                postInvalidate();
            }
        }

        @Override
        public final void onCellSelectionChanged(CellPosition position) {
            if (checkState != null) {
                checkState = null;
                postInvalidate();
            }
        }

        @Override
        public final void onDigitNotified(int digit) {
            if (checkState != null) {
                checkState = null;
                postInvalidate();
            }
        }
    };

    public SudokuBoard(Context context) {
        this(context, null);
    }

    /**
     * Builds every paint and typeface once from SettingsStore. Text sizes are left to onMeasure,
     * because they depend on cell height.
     */
    public SudokuBoard(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Focus is required for onKeyDown to receive D-pad and keyboard events, in touch mode as
        // well.
        setFocusable(true);
        setFocusableInTouchMode(true);

        density = getContext().getResources().getDisplayMetrics().density;
        // Converts the dp values to pixels once, so drawLinks works in screen pixels.
        minLinkLength *= density;
        linkRadius *= density;

        solvedDigitPaint = createPaint(Setting.LNF_DIGIT_FONT_COLOR_SOLVED);
        solvedDigitPaint.setAntiAlias(true);

        givenDigitPaint = createPaint(Setting.LNF_DIGIT_FONT_COLOR_GIVEN);
        givenDigitPaint.setAntiAlias(true);

        wrongDigitPaint = createPaint(Setting.LNF_DIGIT_FONT_COLOR_WRONG);
        wrongDigitPaint.setAntiAlias(true);

        givenWrongDigitPaint = new Paint(wrongDigitPaint);

        pencilMarksPaint = createPaint(Setting.LNF_PENCIL_MARKS_FONT_COLOR);
        pencilMarksPaint.setAntiAlias(true);

        wrongPencilPaint = createPaint(Setting.LNF_DIGIT_FONT_COLOR_WRONG);
        wrongPencilPaint.setAntiAlias(true);
        givenCellPaint = createPaint(Setting.LNF_CELL_GIVEN_COLOR);
        selectedCellPaint = createPaint(Setting.LNF_CELL_SELECTED_COLOR);
        highlightedCellPaint = createPaint(Setting.LNF_CELL_HIGHLIGHTED_COLOR);

        // Without the colour-change setting, both highlight paints are the same object, so
        // assistance makes no visible difference to highlight colour.
        if (SettingsStore.getBoolean(Setting.LNF_HIGHLIGHT_COLORCHANGE)) {
            alternateHighlightPaint = createPaint(Setting.LNF_CELL_ALTERNATE_HIGHLIGHTED_COLOR);
        } else {
            alternateHighlightPaint = highlightedCellPaint;
        }

        touchHighlightPaint = createPaint(Setting.HIGHLIGHT_CELL_ON_TOUCH_COLOR);
        gridPaint = createPaint(Setting.LNF_GRID_COLOR);

        if (SettingsStore.getBoolean(Setting.LNF_SECONDARY_GRID)) {
            secondaryGridPaint = createPaint(Setting.LNF_SECONDARY_GRID_COLOR);
        } else {
            secondaryGridPaint = new Paint();
            secondaryGridPaint.setColor(Color.TRANSPARENT);
        }

        regionPaint1 = createPaint(Setting.LNF_EXTRA_REGIONS_COLOR_1);
        regionPaint2 = createPaint(Setting.LNF_EXTRA_REGIONS_COLOR_2);
        regionPaint3 = createPaint(Setting.LNF_EXTRA_REGIONS_COLOR_3);
        regionPaint4 = createPaint(Setting.LNF_EXTRA_REGIONS_COLOR_4);
        hintHighlightPaint1 = createPaint(Setting.LNF_HINT_HIGHLIGHT_COLOR_1);
        hintHighlightPaint2 = createPaint(Setting.LNF_HINT_HIGHLIGHT_COLOR_2);
        hintHighlightPaint3 = createPaint(Setting.LNF_HINT_HIGHLIGHT_COLOR_3);
        hintRegionPaint1 = createPaint(Setting.LNF_HINT_REGION_COLOR_1);
        hintRegionPaint2 = createPaint(Setting.LNF_HINT_REGION_COLOR_2);
        hintRegionPaint3 = createPaint(Setting.LNF_HINT_REGION_COLOR_3);
        hintRegionPaints = new Paint[]{hintRegionPaint1, hintRegionPaint2, hintRegionPaint3};
        hintRemovedStrokePaint = createPaint(Setting.LNF_HINT_REMOVED_COLOR);
        // Stroke widths are given in dp and scaled by density: 2 dp for the cross over a whole
        // cell, 1.5 dp for the crosses over eliminated candidates.
        hintRemovedStrokePaint.setStrokeWidth(density * 2.0F);
        hintRemovedPaint = createPaint(Setting.LNF_HINT_REMOVED_COLOR);
        hintRemovedPaint.setStrokeWidth(density * 1.5F);
        hintLinkPaint = createPaint(Setting.LNF_HINT_LINK_COLOR);
        hintLinkPaint.setStrokeWidth(density * 2.0F);
        // Round joins and caps keep the short arrowhead strokes in drawLinks from showing square
        // ends.
        hintLinkPaint.setStrokeJoin(Paint.Join.ROUND);
        hintLinkPaint.setStrokeCap(Paint.Cap.ROUND);

        coloringPaint1 = createPaint(Setting.LNF_COLORING_COLOR_1);
        coloringPaint2 = createPaint(Setting.LNF_COLORING_COLOR_2);
        coloringPaint3 = createPaint(Setting.LNF_COLORING_COLOR_3);
        coloringPaint4 = createPaint(Setting.LNF_COLORING_COLOR_4);
        coloringPaint5 = createPaint(Setting.LNF_COLORING_COLOR_5);

        // Solved and wrong digits share the solved style; given and given-wrong digits share the
        // givens style. The error colour therefore never changes a digit's font.
        FontFamily fontFamily = (FontFamily) SettingsStore.getEnum(Setting.LNF_DIGIT_FONT_TYPE);
        FontStyle fontStyle = (FontStyle) SettingsStore.getEnum(Setting.LNF_DIGIT_FONT_STYLE);
        FontStyle fontStyleGivens = (FontStyle) SettingsStore.getEnum(Setting.LNF_DIGIT_FONT_STYLE_GIVENS);
        Typeface solvedTypeface = Typeface.create(fontFamily.getTypeface(), fontStyle.getStyleFlags());
        Typeface givenTypeface = Typeface.create(fontFamily.getTypeface(), fontStyleGivens.getStyleFlags());

        solvedDigitPaint.setTypeface(solvedTypeface);
        givenDigitPaint.setTypeface(givenTypeface);
        wrongDigitPaint.setTypeface(solvedTypeface);
        givenWrongDigitPaint.setTypeface(givenTypeface);

        // Pencil marks and wrong pencil marks use their own family and style settings, independent
        // of the digit fonts.
        fontFamily = (FontFamily) SettingsStore.getEnum(Setting.LNF_PENCIL_MARKS_FONT_TYPE);
        fontStyle = (FontStyle) SettingsStore.getEnum(Setting.LNF_PENCIL_MARKS_FONT_STYLE);
        Typeface typeface = Typeface.create(fontFamily.getTypeface(), fontStyle.getStyleFlags());

        pencilMarksPaint.setTypeface(typeface);
        wrongPencilPaint.setTypeface(typeface);

        // Stored for onMeasure, which turns them into pixel widths for the current board size.
        outerGridLines = (GridLineWidth) SettingsStore.getEnum(Setting.LNF_OUTER_GRID_LINES);
        innerGridLines = (GridLineWidth) SettingsStore.getEnum(Setting.LNF_INNER_GRID_LINES);
        innerGridPaint = createPaint(Setting.LNF_INNER_GRID_COLOR);
        outerGridPaint = createPaint(Setting.LNF_OUTER_GRID_COLOR);

        highlightOnTouch = SettingsStore.getBoolean(Setting.HIGHLIGHT_CELL_ON_TOUCH);
    }

    /**
     * Colour first, alpha second. setColor also sets the paint's alpha from the colour value, so
     * the stored alpha is applied afterwards to win.
     */
    private static Paint createPaint(Setting paintSetting) {
        Paint paint = new Paint();
        paint.setColor(SettingsStore.getColorRgb(paintSetting));
        paint.setAlpha(SettingsStore.getAlpha(paintSetting));
        return paint;
    }

    /**
     * Must be called before the board is usable, since onTouchEvent and onDraw do nothing without
     * game and gameView. The grid listener moves from the previous game's grid to the new one, so
     * only the current grid triggers redraws.
     */
    public final void bind(GameController c, SudokuGame game, int layoutMode) {
        controller = c;
        controller.addListener(modelListener);

        this.game = controller.getState();

        if (gameView != null) gameView.getGrid().removeListener(boardListener);
        this.gameView = game;
        final SudokuGrid grid = gameView.getGrid();
        grid.addListener(boardListener);

        // Outside READ mode, focus starts on the controller's selected cell, or on the top-left
        // cell when nothing is selected. cellAt takes the column first.
        if (this.game.getGameMode() != GameMode.READ) {
            CellPosition position = this.game.getSelectedCells();
            if (position == null) {
                focusedCell = grid.cellAt(0, 0);
            } else {
                focusedCell = grid.cellAt(position.getColumn(), position.getRow());
            }
        }

        this.layoutMode = layoutMode;
        showGridMargin = SettingsStore.getBoolean(Setting.LNF_SHOW_GRID_MARGIN);
        leftyPlayer = SettingsStore.getBoolean(Setting.LEFTY_PLAYER);
        // Hint paging restarts at a single page for each newly bound game.
        hintCount = 1;
        hintStep = 1;

        if (this.game.getGameMode() == GameMode.PLAY) {
            // In PLAY mode the parent must be a FrameLayout that holds all six navigation buttons.
            // The cast and the setOnClickListener calls rely on that.
            FrameLayout parent = (FrameLayout) getParent();

            nextButton2 = (ImageButton) parent.findViewById(R.id.next_view_2);
            nextButton3 = (ImageButton) parent.findViewById(R.id.next_view_3);
            nextButton4 = (ImageButton) parent.findViewById(R.id.next_view_4);
            previousButton1 = (ImageButton) parent.findViewById(R.id.previous_view_1);
            previousButton2 = (ImageButton) parent.findViewById(R.id.previous_view_2);
            previousButton3 = (ImageButton) parent.findViewById(R.id.previous_view_3);

            nextButton2.setOnClickListener(hintNavClickListener);
            nextButton3.setOnClickListener(hintNavClickListener);
            nextButton4.setOnClickListener(hintNavClickListener);
            previousButton1.setOnClickListener(hintNavClickListener);
            previousButton2.setOnClickListener(hintNavClickListener);
            previousButton3.setOnClickListener(hintNavClickListener);
        }

        setTag("SudokuBoardTag");
        // With double-tap enabled, a cell gets focus only on a double tap, and a single tap just
        // clears the touch highlight. Otherwise, a single tap focuses.
        gestureDetector = new GestureDetector(getContext(),
                this.game.isDoubleTap() ?
                        new TapGestureListener()
                        : new FullGestureListener());
        // Both listeners use a long press to clear the highlight and call notifyViewAttached.
        gestureDetector.setIsLongpressEnabled(true);

        postInvalidate();
    }

    /**
     * Touches are ignored without a game, in READ mode, when stopped, or in hint mode; returning
     * false lets them pass on. Down returns the detector's result, which is true from onDown, and
     * that keeps the later events of the gesture coming. Move drags the crosshair directly without
     * the detector. An up event the detector does not consume, and any other action such as
     * cancel, clears the crosshair.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if (game == null || game.getGameMode() == GameMode.READ
                || game.isStopped() || game.isHintMode()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return gestureDetector.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
                if (gestureDetector.onTouchEvent(event)) return true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging only moves an existing crosshair. Positions outside the grid, where
                // cellAt returns null, leave it on the last cell.
                if (selectedCell != null) {
                    Cell cell = cellAt((int) event.getX(), (int) event.getY());
                    if (cell != null && selectedCell != cell) {
                        selectedCell = cell;
                        invalidate();
                        return true;
                    }
                }
                return false;
        }

        clearSelection();
        return true;
    }

    /**
     * Redraws only when the finger is on a different cell than before. A touch outside the grid
     * keeps the previous highlight.
     */
    private void highlightCellAt(MotionEvent event) {
        Cell cell = cellAt((int) event.getX(), (int) event.getY());
        if (cell != null && !cell.equals(selectedCell)) {
            selectedCell = cell;
            invalidate();
        }
    }

    private void clearSelection() {
        selectedCell = null;
        invalidate();
    }

    /**
     * Because && binds tighter than ||, this forwards SPACE always and BACK only in hint mode. It
     * runs before the mode check, so these keys still reach the controller while every other key
     * is ignored in hint mode.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SPACE || game.isHintMode() && keyCode == KeyEvent.KEYCODE_BACK) {
            controller.notifyDigitSelected(keyCode);
        }

        if (game == null || game.getGameMode() == GameMode.READ
                || game.isStopped() || game.isHintMode()) {
            return false;
        }

        boolean handled = true;
        int digit;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // Up at the top row wraps to the bottom of the previous column; from column 0, it
                // wraps to the bottom-right cell. The other arrows wrap the same way: right goes
                // to the start of the next row, down to the top of the next column, left to the
                // end of the previous row.
                if (!moveSelection(0, -1) && !selectCell(focusedCell.getColumn() - 1, 8)) {
                    selectCell(8, 8);
                }

                postInvalidate();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!moveSelection(1, 0) && !selectCell(0, focusedCell.getRow() + 1)) {
                    selectCell(0, 0);
                }

                postInvalidate();
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (!moveSelection(0, 1) && !selectCell(focusedCell.getColumn() + 1, 0)) {
                    selectCell(0, 0);
                }

                postInvalidate();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (!moveSelection(-1, 0) && !selectCell(8, focusedCell.getRow() - 1)) {
                    selectCell(8, 8);
                }
                postInvalidate();
                break;
            // The centre key acts as a tap on the focused cell, with the same feedback as a touch.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (focusedCell != null) {
                    this.controller.setTappedCell(focusedCell);
                    refreshActions();
                }
                break;
            // Delete, R, U and the digit keys go to the controller as raw key codes; the
            // controller interprets them.
            case KeyEvent.KEYCODE_DEL:
            case KeyEvent.KEYCODE_R:
            case KeyEvent.KEYCODE_U:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
                this.controller.notifyDigitSelected(keyCode);
                break;
            default:
                // Keys from other layouts that produce a digit character are turned back into a
                // digit key code. For example, '5' gives 5, and KEYCODE_0 + 5 is KEYCODE_5,
                // because the digit key codes are consecutive. super.onKeyDown still decides the
                // return value, so unrelated keys keep propagating.
                digit = Character.digit(event.getUnicodeChar(), 10);
                if (digit >= 0 && digit <= 9) {
                    controller.notifyDigitSelected(digit + KeyEvent.KEYCODE_0);
                }

                handled = super.onKeyDown(keyCode, event);
                break;
        }

        return handled;
    }

    // returns true if the selected cell could be changed otherwise false
    private boolean moveSelection(int columnOffset, int rowOffset) {
        // With no focused cell, both coordinates are 0, so any arrow lands on the top-left cell.
        int col = focusedCell == null ? 0 : focusedCell.getColumn() + columnOffset;
        int row = focusedCell != null ? focusedCell.getRow() + rowOffset : 0;
        return selectCell(col, row);
    }

    /**
     * Cells outside 0..8 are rejected without touching focus. The arrow-key wrap logic relies on
     * this false result to try its next fallback.
     */
    private boolean selectCell(final int col, final int row) {
        boolean selectedNewCell = false;
        if (row >= 0 && row < 9 && col >= 0 && col < 9) {
            focusedCell = gameView.getGrid().cellAt(col, row);
            this.controller.setSelectedCell(focusedCell);
            postInvalidate();
            selectedNewCell = true;
        }
        return selectedNewCell;
    }

    /**
     * Scans the span arrays from onMeasure, so it only works after a measure pass. Because the
     * first match wins, a line shared by two spans belongs to the upper or left cell. Points in
     * the margin or outside the board give -1 and a null result.
     */
    private Cell cellAt(int xPos, int yPos) {
        int row = -1;
        for (int i = 0; i < 9; i++) {
            if (yPos >= gridTopLines[i] && yPos <= gridBottomLines[i]) {
                row = i;
                break;
            }
        }

        int col = -1;
        for (int j = 0; j < 9; j++) {
            if (xPos >= gridLeftLines[j] && xPos <= gridRightLines[j]) {
                col = j;
                break;
            }
        }

        if (col >= 0 && col < 9 && row >= 0 && row < 9) {
            return gameView.getGrid().cellAt(col, row);
        }

        return null;
    }

    /**
     * Vibration and click sound are gated separately by the game's board settings.
     */
    private void refreshActions() {
        if (game.isHapticBoard()) {
            AppUtils.vibrate();
        }

        if (game.isSoundBoard()) {
            AppUtils.playClick();
        }
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minSize = 100;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = minSize;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            if (minSize < widthSize) {
                width = widthSize;
            }
        }

        int height = minSize;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            if (minSize < heightSize) {
                height = heightSize;
            }
        }

        // Only a dimension the parent did not fix shrinks to the smaller side. If both are
        // EXACTLY, the board may be non-square, and the cells then have different width and height
        // ratios.
        if (widthMode != MeasureSpec.EXACTLY) {
            width = height < width ? height : width;
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            height = height < width ? height : width;
        }

        setMeasuredDimension(width, height);

        int size = (width < height ? width : height);
        // Board size in dp selects the line scaling: above 600 dp both factors apply (1.7 × 1.5 =
        // 2.55), 400–600 dp gives 1.6 × 1.5 = 2.4, 150–400 dp gives 1.5, and up to 150 dp the
        // preset widths are used unscaled.
        float boardSize = size / density;

        float lineThickness = outerGridLines.getLineWidth();
        float lineSeparation = innerGridLines.getGapWidth();

        if (boardSize > 600) {
            lineThickness *= 1.7f;
            lineSeparation *= 1.7f;
        } else if (boardSize > 400) {
            lineThickness *= 1.6f;
            lineSeparation *= 1.6f;
        }
        if (boardSize > 150) {
            lineThickness *= 1.5f;
            lineSeparation *= 1.5f;
        }

        // The pixel widths are truncated to ints. For example, a 2 dp line on a density-1.5 screen
        // at 2.4× scaling becomes (int) 7.2 = 7 px.
        lineWidth = (int) (lineSeparation * density);
        thickLineWidth = (int) (lineThickness * density);
        thickLineGapLarge = (int) (thickLineWidth * 1.35);
        // Jigsaw blocks don't follow the 3-column pattern, so the fixed block gaps become ordinary
        // thin lines, and drawGrid draws the real block borders over them.
        thickLineGap = gameView != null && gameView.getType().isJigsaw() ? lineWidth : thickLineWidth;

        float marginLeft = getPaddingLeft();
        float marginRight = getPaddingRight();
        float marginTop = getPaddingTop();
        float marginBottom = getPaddingBottom();

        float leftRegions = 1.0f;
        float rightRegions = 1.0f;
        float topRegions = 1.0f;
        float bottomRegions = 1.0f;

        // The board counts as fitting a dimension when its final size equals the largest size ever
        // offered there. For example, a width squeezed to the height's value does not fit.
        maxWidth = Math.max(maxWidth, widthSize);
        maxHeight = Math.max(maxHeight, heightSize);

        fitsWidth = width == maxWidth;
        fitsHeight = height == maxHeight;
        noPadding = marginTop == 0 && marginBottom == 0 && marginLeft == 0 && marginRight == 0;

        // Check for no padding or skip padding applied
        if (noPadding || !showGridMargin) {
            switch (layoutMode) {
                case BoardLayoutMode.FULL_SCREEN:
                    if (fitsWidth) {
                        leftRegions = 0.0f;
                        rightRegions = 0.0f;
                        topRegions = 0.0f;
                        bottomRegions = 1.0f;
                    } else {
                        leftRegions = 1.0f;
                        rightRegions = 1.0f;
                        topRegions = 0.0f;
                        bottomRegions = 1.0f;
                    }
                    break;
                case BoardLayoutMode.LEFT_HANDED:
                    if (leftyPlayer) {
                        leftRegions = 1.0f;
                        rightRegions = 0.0f;
                    } else {
                        leftRegions = 0.0f;
                        rightRegions = 1.0f;
                    }

                    if (fitsHeight) {
                        topRegions = 0.0f;
                        bottomRegions = 0.0f;
                    } else {
                        topRegions = 0.0f;
                        bottomRegions = 1;
                    }
                    break;
                default:
                    break;
            }

            // No Margins, zero out the margins
            marginLeft = 0;
            marginRight = 0;
            marginTop = 0;
            marginBottom = 0;
        }

        // The remaining space is split evenly over nine cells. Example: width 480, no margins,
        // thickLineWidth 6 on both sides, thickLineGap 6, lineWidth 2 gives (480 − 12 − 12 − 12) /
        // 9 = 444 / 9 ≈ 49.33 px per cell.
        cellWidthRatio = (width - marginLeft - marginRight - (thickLineWidth * (leftRegions + rightRegions)) - thickLineGap * 2 - (lineWidth * 6)) / 9;
        cellHeightRatio = (height - marginTop - marginBottom - (thickLineWidth * (topRegions + bottomRegions)) - thickLineGap * 2 - (lineWidth * 6)) / 9;

        float leftRegionWidth = thickLineWidth * leftRegions;
        float rightRegionWidth = thickLineWidth * rightRegions;
        float topRegionWidth = thickLineWidth * topRegions;
        float bottomRegionWidth = thickLineWidth * bottomRegions;

        // Column 0 starts at the margin, so it also owns the left border. Every later entry equals
        // cellRight of the previous column, so each span starts where the previous cell's interior
        // ends.
        gridLeftLines = new float[]{
                marginLeft,
                marginLeft + leftRegionWidth + thickLineGap * 0 + (cellWidthRatio * 1) + lineWidth * 0,
                marginLeft + leftRegionWidth + thickLineGap * 0 + (cellWidthRatio * 2) + lineWidth * 1,
                marginLeft + leftRegionWidth + thickLineGap * 0 + (cellWidthRatio * 3) + lineWidth * 2,
                marginLeft + leftRegionWidth + thickLineGap * 1 + (cellWidthRatio * 4) + lineWidth * 2,
                marginLeft + leftRegionWidth + thickLineGap * 1 + (cellWidthRatio * 5) + lineWidth * 3,
                marginLeft + leftRegionWidth + thickLineGap * 1 + (cellWidthRatio * 6) + lineWidth * 4,
                marginLeft + leftRegionWidth + thickLineGap * 2 + (cellWidthRatio * 7) + lineWidth * 4,
                marginLeft + leftRegionWidth + thickLineGap * 2 + (cellWidthRatio * 8) + lineWidth * 5,
        };

        // Each left edge adds the full cells before it, one thin line for each boundary inside a
        // block, and one block gap after columns 2 and 5. With the numbers above, cellLeft[3] = 6
        // + 6 + 3 × 49.33 + 2 × 2 ≈ 164.
        cellLeft = new float[]{
                marginLeft + leftRegionWidth + thickLineGap * 0 + (0 * cellWidthRatio) + lineWidth * 0,
                marginLeft + leftRegionWidth + thickLineGap * 0 + (1 * cellWidthRatio) + lineWidth * 1,
                marginLeft + leftRegionWidth + thickLineGap * 0 + (2 * cellWidthRatio) + lineWidth * 2,
                marginLeft + leftRegionWidth + thickLineGap * 1 + (3 * cellWidthRatio) + lineWidth * 2,
                marginLeft + leftRegionWidth + thickLineGap * 1 + (4 * cellWidthRatio) + lineWidth * 3,
                marginLeft + leftRegionWidth + thickLineGap * 1 + (5 * cellWidthRatio) + lineWidth * 4,
                marginLeft + leftRegionWidth + thickLineGap * 2 + (6 * cellWidthRatio) + lineWidth * 4,
                marginLeft + leftRegionWidth + thickLineGap * 2 + (7 * cellWidthRatio) + lineWidth * 5,
                marginLeft + leftRegionWidth + thickLineGap * 2 + (8 * cellWidthRatio) + lineWidth * 6
        };

        // Each right edge equals cellLeft of the same column plus one cell width.
        cellRight = new float[]{
                marginLeft + leftRegionWidth + thickLineGap * 0 + (1 * cellWidthRatio) + lineWidth * 0,
                marginLeft + leftRegionWidth + thickLineGap * 0 + (2 * cellWidthRatio) + lineWidth * 1,
                marginLeft + leftRegionWidth + thickLineGap * 0 + (3 * cellWidthRatio) + lineWidth * 2,
                marginLeft + leftRegionWidth + thickLineGap * 1 + (4 * cellWidthRatio) + lineWidth * 2,
                marginLeft + leftRegionWidth + thickLineGap * 1 + (5 * cellWidthRatio) + lineWidth * 3,
                marginLeft + leftRegionWidth + thickLineGap * 1 + (6 * cellWidthRatio) + lineWidth * 4,
                marginLeft + leftRegionWidth + thickLineGap * 2 + (7 * cellWidthRatio) + lineWidth * 4,
                marginLeft + leftRegionWidth + thickLineGap * 2 + (8 * cellWidthRatio) + lineWidth * 5,
                marginLeft + leftRegionWidth + thickLineGap * 2 + (9 * cellWidthRatio) + lineWidth * 6,
        };

        // Each right span edge equals cellLeft of the next column. The last entry also adds the
        // right border, so touches on it land in column 8.
        gridRightLines = new float[]{
                marginLeft + leftRegionWidth + thickLineGap * 0 + (cellWidthRatio * 1) + lineWidth * 1,
                marginLeft + leftRegionWidth + thickLineGap * 0 + (cellWidthRatio * 2) + lineWidth * 2,
                marginLeft + leftRegionWidth + thickLineGap * 1 + (cellWidthRatio * 3) + lineWidth * 2,
                marginLeft + leftRegionWidth + thickLineGap * 1 + (cellWidthRatio * 4) + lineWidth * 3,
                marginLeft + leftRegionWidth + thickLineGap * 1 + (cellWidthRatio * 5) + lineWidth * 4,
                marginLeft + leftRegionWidth + thickLineGap * 2 + (cellWidthRatio * 6) + lineWidth * 4,
                marginLeft + leftRegionWidth + thickLineGap * 2 + (cellWidthRatio * 7) + lineWidth * 5,
                marginLeft + leftRegionWidth + thickLineGap * 2 + (cellWidthRatio * 8) + lineWidth * 6,
                marginLeft + leftRegionWidth + thickLineGap * 2 + (cellWidthRatio * 9) + lineWidth * 6 + rightRegionWidth
        };

        // The rows mirror the column layout: block gaps after rows 2 and 5, the top border owned
        // by row 0 and the bottom border by row 8.
        gridTopLines = new float[]{
                marginTop,
                marginTop + topRegionWidth + thickLineGap * 0 + (cellHeightRatio * 1) + lineWidth * 0,
                marginTop + topRegionWidth + thickLineGap * 0 + (cellHeightRatio * 2) + lineWidth * 1,
                marginTop + topRegionWidth + thickLineGap * 0 + (cellHeightRatio * 3) + lineWidth * 2,
                marginTop + topRegionWidth + thickLineGap * 1 + (cellHeightRatio * 4) + lineWidth * 2,
                marginTop + topRegionWidth + thickLineGap * 1 + (cellHeightRatio * 5) + lineWidth * 3,
                marginTop + topRegionWidth + thickLineGap * 1 + (cellHeightRatio * 6) + lineWidth * 4,
                marginTop + topRegionWidth + thickLineGap * 2 + (cellHeightRatio * 7) + lineWidth * 4,
                marginTop + topRegionWidth + thickLineGap * 2 + (cellHeightRatio * 8) + lineWidth * 5,
        };

        cellTop = new float[]{
                marginTop + topRegionWidth + thickLineGap * 0 + (0 * cellHeightRatio) + lineWidth * 0,
                marginTop + topRegionWidth + thickLineGap * 0 + (1 * cellHeightRatio) + lineWidth * 1,
                marginTop + topRegionWidth + thickLineGap * 0 + (2 * cellHeightRatio) + lineWidth * 2,
                marginTop + topRegionWidth + thickLineGap * 1 + (3 * cellHeightRatio) + lineWidth * 2,
                marginTop + topRegionWidth + thickLineGap * 1 + (4 * cellHeightRatio) + lineWidth * 3,
                marginTop + topRegionWidth + thickLineGap * 1 + (5 * cellHeightRatio) + lineWidth * 4,
                marginTop + topRegionWidth + thickLineGap * 2 + (6 * cellHeightRatio) + lineWidth * 4,
                marginTop + topRegionWidth + thickLineGap * 2 + (7 * cellHeightRatio) + lineWidth * 5,
                marginTop + topRegionWidth + thickLineGap * 2 + (8 * cellHeightRatio) + lineWidth * 6
        };

        cellBottom = new float[]{
                marginTop + topRegionWidth + thickLineGap * 0 + (1 * cellHeightRatio) + lineWidth * 0,
                marginTop + topRegionWidth + thickLineGap * 0 + (2 * cellHeightRatio) + lineWidth * 1,
                marginTop + topRegionWidth + thickLineGap * 0 + (3 * cellHeightRatio) + lineWidth * 2,
                marginTop + topRegionWidth + thickLineGap * 1 + (4 * cellHeightRatio) + lineWidth * 2,
                marginTop + topRegionWidth + thickLineGap * 1 + (5 * cellHeightRatio) + lineWidth * 3,
                marginTop + topRegionWidth + thickLineGap * 1 + (6 * cellHeightRatio) + lineWidth * 4,
                marginTop + topRegionWidth + thickLineGap * 2 + (7 * cellHeightRatio) + lineWidth * 4,
                marginTop + topRegionWidth + thickLineGap * 2 + (8 * cellHeightRatio) + lineWidth * 5,
                marginTop + topRegionWidth + thickLineGap * 2 + (9 * cellHeightRatio) + lineWidth * 6
        };

        gridBottomLines = new float[]{
                marginTop + topRegionWidth + thickLineGap * 0 + (cellHeightRatio * 1) + lineWidth * 1,
                marginTop + topRegionWidth + thickLineGap * 0 + (cellHeightRatio * 2) + lineWidth * 2,
                marginTop + topRegionWidth + thickLineGap * 1 + (cellHeightRatio * 3) + lineWidth * 2,
                marginTop + topRegionWidth + thickLineGap * 1 + (cellHeightRatio * 4) + lineWidth * 3,
                marginTop + topRegionWidth + thickLineGap * 1 + (cellHeightRatio * 5) + lineWidth * 4,
                marginTop + topRegionWidth + thickLineGap * 2 + (cellHeightRatio * 6) + lineWidth * 4,
                marginTop + topRegionWidth + thickLineGap * 2 + (cellHeightRatio * 7) + lineWidth * 5,
                marginTop + topRegionWidth + thickLineGap * 2 + (cellHeightRatio * 8) + lineWidth * 6,
                marginTop + topRegionWidth + thickLineGap * 2 + (cellHeightRatio * 9) + lineWidth * 6 + bottomRegionWidth
        };

        // The first size guess is the font scale times the cell height. It is then corrected by
        // the ratio of requested size to measured "8" height, so the drawn glyph ends up about
        // scale × cell height tall. Example: cell 50, scale 0.6 asks for 30 px; if "8" measures 21
        // px, the size becomes 30 × 30 / 21 ≈ 42.9.
        FontSize fontSize = (FontSize) SettingsStore.getEnum(Setting.LNF_DIGIT_FONT_SIZE);
        float fontSizePixels = fontSize.getFontScale() * cellHeightRatio;

        Paint p = new Paint(solvedDigitPaint);
        p.setTextSize(fontSizePixels);
        fontSizePixels = fontSizePixels * fontSizePixels / getDigitHeight(p);
        solvedDigitPaint.setTextSize(fontSizePixels);
        givenDigitPaint.setTextSize(fontSizePixels);
        wrongDigitPaint.setTextSize(fontSizePixels);
        givenWrongDigitPaint.setTextSize(fontSizePixels);

        PencilMarksFontSize pencilsFontSize = (PencilMarksFontSize) SettingsStore.getEnum(Setting.LNF_PENCIL_MARKS_FONT_SIZE);
        // Pencil marks are calibrated the same way, but against one third of the cell height,
        // since candidates sit in a 3x3 sub-grid.
        fontSizePixels = pencilsFontSize.getFontScale() * cellHeightRatio / 3;
        p = new Paint(pencilMarksPaint);
        p.setTextSize(fontSizePixels);
        fontSizePixels = fontSizePixels * fontSizePixels / getDigitHeight(p);
        pencilMarksPaint.setTextSize(fontSizePixels);
        wrongPencilPaint.setTextSize(fontSizePixels);

        // drawText takes the baseline, so the digits are drawn at top + digitOffsetY + glyph
        // height. Example: a 49.33 px cell with a 30 px glyph gives floor(9.67) = 9, which puts
        // the baseline at top + 39.
        digitOffsetY = Math.round((float) Math.floor((cellHeightRatio - getDigitHeight(solvedDigitPaint)) / 2));
        // The horizontal offset centres the width of "9" in a full cell and is used for every
        // digit.
        digitOffsetX = -1;
        for (int i = 1; i < 9; i++) {
            int digitWidth = Math.round((cellWidthRatio - solvedDigitPaint.measureText("9")) / 2);
            digitOffsetX = Math.max(digitOffsetX, digitWidth);
        }

        float pencilCellWidthRatio = cellWidthRatio / 3;
        float pencilCellHeightRatio = cellHeightRatio / 3;

        // Candidate offsets use the largest left offset over digits 1–8, which is the one for the
        // narrowest of those digits. That offset is applied to every candidate in its sub-cell.
        pencilOffsetY = Math.round((float) Math.floor((pencilCellHeightRatio - getDigitHeight(pencilMarksPaint)) / 2));
        pencilOffsetX = -1;
        for (int i = 1; i < 9; i++) {
            int digitWidth = Math.round((pencilCellWidthRatio - pencilMarksPaint.measureText(
                    String.valueOf(i))) / 2);
            pencilOffsetX = Math.max(pencilOffsetX, digitWidth);
        }
    }

    /**
     * Measures the height of "8". The same measure serves for font calibration in onMeasure and
     * for baseline placement while drawing.
     */
    private synchronized float getDigitHeight(Paint paint) {
        paint.getTextBounds("8", 0, 1, textBounds);
        return textBounds.height();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        GameMode gameMode = game == null ? GameMode.READ : game.getGameMode();
        boolean paused = game == null ? false : game.isPaused();

        // Digits are masked only when the game is paused, masking is on, and the mode is not READ.
        boolean hidden = paused && hintsVisible && gameMode != GameMode.READ;
        int currentValue = (game == null) ? -1 : game.getSelectedDigit();

        boolean hint = game != null && game.isHintMode() && game.getHint() != null;
        BaseStep hintStep = game == null ? null : game.getHint();
        ClueLevel hintType = game == null ? null : game.getHintType();

        boolean showPencilMarks = game == null ? true : game.isShowPencilMarks();

        if (gameView == null) {
            return;
        }

        Type type = gameView.getType();
        SudokuGrid grid = gameView.getGrid();

        // Fills the whole board, borders and margins included, with the grid colour. Every later
        // fill and line is drawn on top of it.
        canvas.drawRect(gridLeftLines[0], gridTopLines[0], gridRightLines[8], gridBottomLines[8],
                gridPaint);
        // Only on standard boards: four shaded boxes are drawn, top-middle, middle-left,
        // middle-right and bottom-middle. Together with the unshaded boxes they form a
        // checkerboard of 3x3 blocks.
        if (!type.isJigsaw() && !type.isColor()) {
            canvas.drawRect(gridLeftLines[3], gridTopLines[0], gridRightLines[5], gridBottomLines[2], secondaryGridPaint);
            canvas.drawRect(gridLeftLines[0], gridTopLines[3], gridRightLines[2], gridBottomLines[5], secondaryGridPaint);
            canvas.drawRect(gridLeftLines[6], gridTopLines[3], gridRightLines[8], gridBottomLines[5], secondaryGridPaint);
            canvas.drawRect(gridLeftLines[3], gridTopLines[6], gridRightLines[5], gridBottomLines[8], secondaryGridPaint);
        }
        // Given cells are shaded, except on plain jigsaw and colour types.
        if (!isPlainJigsaw(type) && !type.isColor()) {
            for (int row = 0; row < 9; row++) {
                for (int col = 0; col < 9; col++) {
                    Cell cell = grid.cellAt(col, row);
                    if (!cell.isEmpty() && cell.isGiven()) {
                        canvas.drawRect(cellLeft[col], cellTop[row], cellRight[col], cellBottom[row],
                                givenCellPaint);
                    }
                }
            }
        }

        // Extra regions of the variant are tinted. Colour variants give each region the next
        // REGION_COLORS entry on one reused Paint; all other types use regionPaint1 for every
        // region.
        boolean colored = type.isColor();
        Paint p = colored ? new Paint() : regionPaint1;
        int colorNo = 0;
        for (CageHint region : Regions.forVariant(type.getVariant())) {
            if (colored) {
                p.setColor(REGION_COLORS[colorNo]);
                colorNo++;
                colorNo %= REGION_COLORS.length;
            }
            for (com.soltevik.app.model.Cell cell : region.getCells()) {
                int col = cell.getColumn();
                int row = cell.getRow();
                canvas.drawRect(cellLeft[col], cellTop[row], cellRight[col], cellBottom[row], p);
            }
        }

        if (isPlainJigsaw(type)) {
            drawRegions(canvas, grid);
        }

        // Hint unit tints are drawn before the cells, so the digits and candidates stay readable
        // on top.
        if (hint) {
            drawChainHints(canvas, hintStep, hintType);
        }

        // Hint mode replaces the normal cell rendering completely: no focus, highlighting,
        // coloring or error colours.
        if (hint) {
            drawHints(canvas, grid, hintStep, hintType, gameMode, hidden);
        } else {
            drawCells(canvas, grid, gameMode, currentValue, hidden, showPencilMarks);
        }

        // The touch crosshair tints the selected cell's whole column and row. It is drawn after
        // the cells, so it lies over their text.
        if (highlightOnTouch && !hint && selectedCell != null) {
            int col = selectedCell.getColumn();
            int row = selectedCell.getRow();

            canvas.drawRect(cellLeft[col], cellTop[0], cellRight[col], cellBottom[8], touchHighlightPaint);
            canvas.drawRect(cellLeft[0], cellTop[row], cellRight[8], cellBottom[row], touchHighlightPaint);
        }

        // Grid lines come last, so no fill covers them.
        drawGrid(canvas, grid);
    }

    private static boolean isPlainJigsaw(Type type) {
        return type.isJigsaw() && !type.isVariant();
    }

    /**
     * Each cell takes the paint at getRegionCount(col, row) % 4. For example, a count of 5 selects
     * regionPaint2.
     */
    private void drawRegions(Canvas canvas, SudokuGrid grid) {
        Paint[] regionPaints = new Paint[]{
                regionPaint1, regionPaint2, regionPaint3, regionPaint4
        };

        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                Paint paint = regionPaints[grid.getRegionCount(col, row) % 4];
                if (paint != null) {
                    canvas.drawRect(cellLeft[col], cellTop[row], cellRight[col], cellBottom[row], paint);
                }
            }
        }
    }

    /**
     * Each unit kind claims the lowest free colour slot the first time it appears and keeps that
     * slot. All units of one kind therefore share a tint, and different kinds get different tints.
     * For example, sources [Column, Block2, Column] give both columns slot 0 and the Block2 slot
     * 1. A null source array draws nothing, and null entries are skipped.
     */
    private void drawChainHints(Canvas canvas, BaseStep hStep, ClueLevel clueLevel) {
        Unit[] units = hStep.getSources(clueLevel);

        if (units != null) {
            BitSet used = new BitSet();
            int cageNum = -1;
            int rowNum = -1;
            int columnNum = -1;
            int blockNum = -1;
            for (Unit unit : units) {
                if (unit != null) {
                    if (unit instanceof CageHint) {
                        if (cageNum == -1) {
                            cageNum = used.nextClearBit(0);
                        }
                        used.set(cageNum);
                        for (com.soltevik.app.model.Cell candidate : ((CageHint) unit).getCells()) {
                            int col = candidate.getColumn();
                            int row = candidate.getRow();
                            canvas.drawRect(cellLeft[col], cellTop[row], cellRight[col], cellBottom[row],
                                    hintRegionPaints[cageNum]);
                        }
                    } else if (unit instanceof Block) {
                        if (blockNum == -1) {
                            blockNum = used.nextClearBit(0);
                        }
                        used.set(blockNum);
                        for (com.soltevik.app.model.Cell candidate : ((Block) unit).getCells()) {
                            int col = candidate.getColumn();
                            int row = candidate.getRow();
                            canvas.drawRect(cellLeft[col], cellTop[row], cellRight[col], cellBottom[row],
                                    hintRegionPaints[blockNum]);
                        }
                    } else if (unit instanceof Block2) {
                        // A Block2 unit is drawn as the full row at its index, across all nine
                        // columns.
                        int index = ((Block2) unit).getIndex();
                        if (rowNum == -1) {
                            rowNum = used.nextClearBit(0);
                        }
                        used.set(rowNum);
                        canvas.drawRect(cellLeft[0], cellTop[index], cellRight[8], cellBottom[index],
                                hintRegionPaints[rowNum]);
                    } else if (unit instanceof Column) {
                        int index = ((Column) unit).getIndex();
                        if (columnNum == -1) {
                            columnNum = used.nextClearBit(0);
                        }
                        used.set(columnNum);
                        canvas.drawRect(cellLeft[index], cellTop[0], cellRight[index], cellBottom[8],
                                hintRegionPaints[columnNum]);
                    }
                }
            }
        }
    }

    /**
     * Renders cells in normal play and edit. The modes are derived first, then each cell is drawn
     * in the order: focus, digit highlight, coloring, then text. Coloring runs only in PLAY, with
     * no check shown and nothing masked.
     */
    private void drawCells(Canvas canvas, SudokuGrid grid, GameMode gameMode, int currentValue,
                           boolean hidden, boolean showPencilMarks) {

        boolean assistance = game == null ? false : game.isAssistanceEnabled();
        boolean coloring = game.getColoringMode().isEnabled()
                && checkState == null && gameMode == GameMode.PLAY && !hidden;
        // No highlight settings are fetched while coloring. The !coloring tests below must stay
        // ahead of any highlightSettings call, because it is null in that case.
        HighlightSettings highlightSettings =
                coloring || game == null ? null : game.getHighlightSettings();

        // An explicit check wins. Otherwise coloring disables error marking, and the game's error
        // mode applies. showIncorrect is true only for an explicit INCORRECT check during PLAY.
        CheckMode checkMode = checkState != null ? checkState :
                game == null || coloring ? CheckMode.DISABLED : game.getErrorMode();
        boolean checkingMode = gameMode != GameMode.READ && checkMode != CheckMode.DISABLED;
        boolean showIncorrect = checkState != null && checkMode == CheckMode.INCORRECT
                && gameMode == GameMode.PLAY;

        // Highlighting is off in READ mode, while a check is shown, and while digits are masked.
        // Pencil highlighting is also off in EDIT mode and when pencil marks are hidden.
        boolean highlighting = gameMode != GameMode.READ && checkState == null && !hidden;
        boolean highlightDigits = highlighting && !coloring && highlightSettings.isDigitHighlighted(!assistance);
        boolean highlightPencils = highlighting && !coloring && gameMode != GameMode.EDIT && showPencilMarks && highlightSettings.isPencilHighlighted(!assistance);

        Paint highlightPaint = game.isAssistanceEnabled() ?
                alternateHighlightPaint : highlightedCellPaint;

        float digitHeight = getDigitHeight(solvedDigitPaint);
        float pencilHeight = getDigitHeight(pencilMarksPaint);

        // Scratch set, reused for each cell that needs its missing solution digit shown.
        BitSet incorrect = new BitSet();
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                Cell cell = grid.cellAt(col, row);
                int digit = cell.getValue();
                // Candidate n sits at position n − 1 in a 3x3 sub-grid, column (n − 1) % 3 and row
                // (n − 1) / 3. For example, 5 lands in the centre and 9 in the bottom-right.
                float pencilLeftRatio = (cellRight[col] - cellLeft[col]) / 3;
                float pencilTopRatio = (cellBottom[row] - cellTop[row]) / 3;
                if (highlighting) {
                    if (focusedCell != null && focusedCell.equals(cell)) {
                        canvas.drawRect(cellLeft[col], cellTop[row], cellRight[col],
                                cellBottom[row], selectedCellPaint);
                    }
                    if (highlightDigits && !cell.isEmpty() && digit == currentValue) {
                        canvas.drawRect(cellLeft[col], cellTop[row], cellRight[col],
                                cellBottom[row], highlightPaint);
                    }
                    if (coloring) {
                        Paint paint = paintForColor(cell.getColor());
                        if (paint != null) {
                            canvas.drawRect(cellLeft[col], cellTop[row], cellRight[col], cellBottom[row], paint);
                        }
                    }
                }

                // Stays true when the known solution digit is missing from the candidates, which
                // means the player eliminated the correct value. Later in the loop this triggers
                // showing that digit.
                boolean noIncorrect = true;
                if (cell.isEmpty()) {
                    if (showPencilMarks && cell.hasCandidates() && gameMode != GameMode.EDIT) {
                        // The setting is read for every empty cell with candidates. When it is on,
                        // a matching candidate tints the whole cell instead of its sub-cell.
                        boolean fullCellHighlighting =
                                SettingsStore.getBoolean(Setting.ASSISTANCE)
                                        && SettingsStore.getBoolean(Setting.HIGHLIGHT_FULLCELL_4_PENCILMARKS);
                        // The first pass paints every background, and the second draws all
                        // candidate text. This way no later fill covers an earlier candidate's
                        // digit.
                        BitSet candidates = cell.getCandidates();
                        bitIterator.setBitSet(candidates);
                        while (bitIterator.hasNext()) {
                            int candidate = bitIterator.nextIndex();
                            if (grid.isSolutionKnown() && grid.solutionValue(col, row) == candidate) {
                                noIncorrect = false;
                            }
                            int position = candidate - 1;
                            if (highlightPencils && currentValue == candidate) {
                                if (fullCellHighlighting) {
                                    canvas.drawRect(cellLeft[col], cellTop[row], cellRight[col],
                                            cellBottom[row], highlightPaint);
                                } else {
                                    canvas.drawRect(
                                            cellLeft[col] + ((position % 3) * pencilLeftRatio),
                                            cellTop[row] + ((position / 3) * pencilTopRatio),
                                            cellLeft[col] + ((position % 3 + 1) * pencilLeftRatio),
                                            cellTop[row] + ((position / 3 + 1) * pencilTopRatio),
                                            highlightPaint
                                    );
                                }
                            }
                            if (coloring) {
                                Paint paint = paintForColor(cell.getColorAt(candidate));
                                if (paint != null) {
                                    canvas.drawRect(
                                            cellLeft[col] + ((position % 3) * pencilLeftRatio),
                                            cellTop[row] + ((position / 3) * pencilTopRatio),
                                            cellLeft[col] + ((position % 3 + 1) * pencilLeftRatio),
                                            cellTop[row] + ((position / 3 + 1) * pencilTopRatio),
                                            paint
                                    );
                                }
                            }
                        }
                        bitIterator.setBitSet(candidates);
                        while (bitIterator.hasNext()) {
                            int candidate = bitIterator.nextIndex();
                            int position = candidate - 1;
                            String text = hidden ? "?" : Integer.toString(candidate);
                            // In checking mode, candidates that grid.canPlace rejects are drawn in
                            // the error colour.
                            Paint paint = checkingMode && !grid.canPlace(cell, candidate) ?
                                    wrongPencilPaint : pencilMarksPaint;
                            canvas.drawText(
                                    text,
                                    cellLeft[col] + ((position % 3) * pencilLeftRatio) + pencilOffsetX,
                                    cellTop[row] + pencilOffsetY + pencilHeight + ((position / 3) * pencilTopRatio),
                                    paint
                            );
                        }
                    }
                } else {
                    // Paint precedence is: given and wrong, then wrong, then given, then solved.
                    // The non-short-circuit & still evaluates both booleans.
                    boolean wrong = checkingMode && !grid.isValueConsistent(cell, checkMode);
                    Paint paint = (cell.isGiven() & wrong) ?
                            givenWrongDigitPaint :
                            wrong ? wrongDigitPaint :
                                    cell.isGiven() ? givenDigitPaint : solvedDigitPaint;
                    canvas.drawText(
                            hidden ? "?" : Integer.toString(digit),
                            cellLeft[col] + digitOffsetX,
                            cellTop[row] + digitOffsetY + digitHeight,
                            paint
                    );
                }

                // During an explicit INCORRECT check, a cell whose candidates lack the known
                // solution gets that solution's sub-cell tinted with hintHighlightPaint1 and the
                // solution digit written there.
                if (showPencilMarks && showIncorrect && noIncorrect && cell.isEmpty() &&
                        cell.hasCandidates() && grid.isSolutionKnown()) {
                    int solutionValue = grid.solutionValue(col, row);
                    incorrect.clear();
                    incorrect.set(solutionValue);
                    drawCandidateBlocks(canvas, col, row, incorrect, hintHighlightPaint1);
                    int position = solutionValue - 1;
                    String text = hidden ? "?" : Integer.toString(solutionValue);
                    canvas.drawText(
                            text,
                            cellLeft[col] + ((position % 3) * pencilLeftRatio) + pencilOffsetX,
                            cellTop[row] + pencilOffsetY + pencilHeight + ((position / 3) * pencilTopRatio),
                            pencilMarksPaint
                    );
                }
            }
        }
    }

    /**
     * Returns null for a null colour and for any value outside COLOR1..COLOR5. Callers skip
     * drawing on null.
     */
    private Paint paintForColor(CellColor cellColor) {
        Paint result = null;
        if (cellColor != null) {
            switch (cellColor) {
                case COLOR1:
                    result = coloringPaint1;
                    break;
                case COLOR2:
                    result = coloringPaint2;
                    break;
                case COLOR3:
                    result = coloringPaint3;
                    break;
                case COLOR4:
                    result = coloringPaint4;
                    break;
                case COLOR5:
                    result = coloringPaint5;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Renders the current hint page. Tints come first: target cell, candidate cells, then the
     * page's candidate, elimination and note maps. The digits from those maps are merged into
     * pencilMarks, so they appear even when the cell's own candidates lack them. Then come the
     * cell text, links, chain cell counts and crossed-out eliminations.
     */
    @SuppressLint("UseSparseArrays")
    private void drawHints(Canvas canvas, SudokuGrid grid, BaseStep hStep,
                           ClueLevel clueLevel, GameMode gameMode, boolean hidden) {

        float digitHeight = getDigitHeight(solvedDigitPaint);
        float pencilHeight = getDigitHeight(pencilMarksPaint);

        com.soltevik.app.model.Cell hintTarget = hStep.getTarget(clueLevel);
        if (hintTarget != null) {
            drawCellRect(canvas, hintTarget, hintHighlightPaint1);
        }

        Collection<com.soltevik.app.model.Cell> hintCandidates = hStep.getCandidates(clueLevel);
        if (hintCandidates != null) {
            for (com.soltevik.app.model.Cell cell : hintCandidates) {
                drawCellRect(canvas, cell, hintHighlightPaint2);
            }
        }

        // Keyed by (col << 8) + row. For example, column 3, row 5 gives 768 + 5 = 773, which is
        // unique because rows stay below 256.
        HashMap<Integer, BitSet> pencilMarks = new HashMap<Integer, BitSet>();

        // Page-dependent data is fetched with hintStep − 1, the zero-based page chosen by the
        // navigation buttons.
        Map<com.soltevik.app.model.Cell, BitSet> hintCells = hStep.getCandidateMap(clueLevel, hintStep - 1);
        if (hintCells != null) {
            for (com.soltevik.app.model.Cell cell : hintCells.keySet()) {
                BitSet values = hintCells.get(cell);
                addPencilMarks(pencilMarks, cell.getColumn(), cell.getRow(), values);
                drawCandidateBlocks(canvas, cell.getColumn(), cell.getRow(),
                        values, hintHighlightPaint2);
            }
        }
        Map<com.soltevik.app.model.Cell, BitSet> hintRemovals = hStep.getEliminationMap(clueLevel, hintStep - 1);
        if (hintRemovals != null) {
            for (com.soltevik.app.model.Cell cell : hintRemovals.keySet()) {
                BitSet values = hintRemovals.get(cell);
                addPencilMarks(pencilMarks, cell.getColumn(), cell.getRow(), values);
                drawCandidateBlocks(canvas, cell.getColumn(), cell.getRow(),
                        values, hintHighlightPaint3);
            }
        }
        Map<com.soltevik.app.model.Cell, BitSet> notes = hStep.getNotes(clueLevel, hintStep - 1);
        if (notes != null) {
            for (com.soltevik.app.model.Cell cell : notes.keySet()) {
                BitSet values = notes.get(cell);
                drawCandidateBlocks(canvas, cell.getColumn(), cell.getRow(),
                        values, hintHighlightPaint1);
                addPencilMarks(pencilMarks, cell.getColumn(), cell.getRow(), values);
            }
        }

        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                Cell cell = grid.cellAt(col, row);
                int digit = cell.getValue();
                float pencilCellWidth = (cellRight[col] - cellLeft[col]) / 3;
                float pencilCellHeight = (cellBottom[row] - cellTop[row]) / 3;
                if (!cell.isEmpty()) {
                    // Digits in hint mode never use error colours, only the given or solved style.
                    Paint paint = cell.isGiven() ?
                            givenDigitPaint : solvedDigitPaint;
                    canvas.drawText(
                            Integer.toString(digit),
                            cellLeft[col] + digitOffsetX,
                            cellTop[row] + digitOffsetY + digitHeight,
                            paint
                    );
                } else if (gameMode != GameMode.EDIT) {
                    BitSet values = pencilMarksAt(pencilMarks, col, row);
                    // The merge is ORed into a clone, so the BitSet returned by the cell is left
                    // unchanged.
                    BitSet candidates = (BitSet) cell.getCandidates().clone();
                    candidates.or(values);
                    bitIterator.setBitSet(candidates);
                    while (bitIterator.hasNext()) {
                        int candidate = bitIterator.nextIndex();
                        int position = candidate - 1;
                        String text = hidden ? "?" : Integer.toString(candidate);
                        canvas.drawText(
                                text,
                                cellLeft[col] + ((position % 3) * pencilCellWidth) + pencilOffsetX,
                                cellTop[row] + pencilOffsetY + pencilHeight + ((position / 3) * pencilCellHeight),
                                pencilMarksPaint
                        );
                    }
                }
            }
        }

        // Links are drawn after the text, so the arrows lie over the candidates they connect.
        drawLinks(canvas, hStep, clueLevel);

        // For chain steps, each cell key with a positive count shows that count in the error
        // paint, crossed by both diagonals of the cell.
        if (hStep instanceof ChainStep) {
            Collection<Candidate> units = ((ChainStep) hStep).getCellKeys(clueLevel);
            if (units != null) {
                for (com.soltevik.app.model.Cell unit : units) {
                    int count = unit.getCount();
                    if (count > 0) {
                        int col = unit.getColumn();
                        int row = unit.getRow();

                        canvas.drawText(
                                Integer.toString(count),
                                cellLeft[col] + digitOffsetX,
                                cellTop[row] + digitOffsetY + digitHeight,
                                wrongDigitPaint
                        );
                        canvas.drawLine(cellLeft[col], cellTop[row], cellRight[col], cellBottom[row],
                                hintRemovedStrokePaint);
                        canvas.drawLine(cellLeft[col], cellBottom[row], cellRight[col], cellTop[row],
                                hintRemovedStrokePaint);
                    }
                }
            }
        }

        // Each eliminated candidate is rewritten in its sub-cell and crossed out with both
        // diagonals of that sub-cell.
        if (hStep instanceof PuzzleStep) {
            Map<Candidate, BitSet> eliminations = ((PuzzleStep) hStep).getCandidatesFor(clueLevel);
            if (eliminations != null) {
                for (com.soltevik.app.model.Cell key : eliminations.keySet()) {
                    int col = key.getColumn();
                    int row = key.getRow();
                    float pencilCellWidth = (cellRight[col] - cellLeft[col]) / 3;
                    float pencilCellHeight = (cellBottom[row] - cellTop[row]) / 3;
                    BitSet values = eliminations.get(key);
                    bitIterator.setBitSet(values);
                    while (bitIterator.hasNext()) {
                        int eliminatedCandidate = bitIterator.nextIndex();
                        int position = eliminatedCandidate - 1;
                        String text = hidden ? "?" : Integer.toString(eliminatedCandidate);
                        canvas.drawText(
                                text,
                                cellLeft[col] + ((position % 3) * pencilCellWidth) + pencilOffsetX,
                                cellTop[row] + pencilOffsetY + pencilHeight + ((position / 3) * pencilCellHeight),
                                pencilMarksPaint
                        );
                        canvas.drawLine(
                                cellLeft[col] + ((position % 3) * pencilCellWidth),
                                cellTop[row] + ((position / 3) * pencilCellHeight),
                                cellLeft[col] + ((position % 3 + 1) * pencilCellWidth),
                                cellTop[row] + ((position / 3 + 1) * pencilCellHeight),
                                hintRemovedPaint
                        );
                        canvas.drawLine(
                                cellLeft[col] + ((position % 3) * pencilCellWidth),
                                cellTop[row] + ((position / 3 + 1) * pencilCellHeight),
                                cellLeft[col] + ((position % 3 + 1) * pencilCellWidth),
                                cellTop[row] + ((position / 3) * pencilCellHeight),
                                hintRemovedPaint
                        );
                    }
                }
            }
        }
    }

    /**
     * A missing key yields a fresh empty set that is not stored. Callers that change it must put
     * it back, as addPencilMarks does.
     */
    private static BitSet pencilMarksAt(HashMap<Integer, BitSet> pencilMarks, int col, int row) {
        BitSet result = pencilMarks.get((col << 8) + row);
        if (result == null) {
            result = new BitSet();
        }
        return result;
    }

    /**
     * ORs values into whatever is already stored for the cell. Several maps can contribute digits
     * to the same cell without overwriting each other.
     */
    private static void addPencilMarks(HashMap<Integer, BitSet> pencilMarks,
                                       int col, int row, BitSet values) {
        BitSet existingPencils = pencilMarksAt(pencilMarks, col, row);
        existingPencils.or(values);
        pencilMarks.put((col << 8) + row, existingPencils);
    }

    private void drawCellRect(Canvas canvas, com.soltevik.app.model.Cell cell, Paint paint) {
        int col = cell.getColumn();
        int row = cell.getRow();
        canvas.drawRect(cellLeft[col], cellTop[row], cellRight[col], cellBottom[row], paint);
    }

    /**
     * Tints the sub-cell of each set candidate. The shared iterator is used under its own lock.
     */
    private void drawCandidateBlocks(Canvas canvas, int col, int row, BitSet candidates,
                                     Paint paint) {
        float pencilCellWidth = (cellRight[col] - cellLeft[col]) / 3;
        float pencilCellHeight = (cellBottom[row] - cellTop[row]) / 3;
        synchronized (bitIterator) {
            bitIterator.setBitSet(candidates);
            while (bitIterator.hasNext()) {
                int candidate = bitIterator.nextIndex().intValue();
                int position = candidate - 1;
                canvas.drawRect(cellLeft[col] + ((position % 3) * pencilCellWidth),
                        cellTop[row] + ((position / 3) * pencilCellHeight),
                        cellLeft[col] + ((position % 3 + 1) * pencilCellWidth),
                        cellTop[row] + ((position / 3 + 1) * pencilCellHeight),
                        paint);
            }
        }
    }

    /**
     * Each CellPair links a candidate in its first cell to one in its second. A first value of 0
     * means the whole cell, drawn from the centre sub-cell (position 4). A second value of 0 makes
     * a plain line to the second cell's centre. A non-zero second value marks the link strong:
     * both ends are pulled back, and an arrowhead is drawn at the second end.
     */
    private void drawLinks(Canvas canvas, BaseStep hStep, ClueLevel clueLevel) {
        if (hStep instanceof PuzzleStep) {
            Collection<CellPair> xyChain = ((PuzzleStep) hStep).getPencilNotes(clueLevel, hintStep - 1);
            if (xyChain != null) {
                for (CellPair cellPair : xyChain) {
                    int col1 = cellPair.getFirstColumn();
                    int row1 = cellPair.getFirstRow();
                    int digit1 = cellPair.getFirstValue();
                    digit1 = digit1 == 0 ? 4 : digit1 - 1;
                    float pencilCellWidth = (cellRight[col1] - cellLeft[col1]) / 3;
                    float pencilCellHeight = (cellBottom[row1] - cellTop[row1]) / 3;
                    // Points are placed at sub-cell centres. For example, digit 7 gives position
                    // 6, which is x = left + 0.5 w and y = top + 2.5 h.
                    float x = cellLeft[col1] + ((pencilCellWidth) * ((digit1 % 3) + .5F));
                    float y = cellTop[row1] + ((pencilCellHeight) * ((digit1 / 3) + .5F));
                    int col2 = cellPair.getSecondColumn();
                    int row2 = cellPair.getSecondRow();
                    int digit2 = cellPair.getSecondValue();

                    boolean strong = digit2 != 0;
                    digit2 = strong ? digit2 - 1 : 4;
                    float pencilCellWidth2 = (cellRight[col2] - cellLeft[col2]) / 3;
                    float pencilCellHeight2 = (cellBottom[row2] - cellTop[row2]) / 3;
                    float x2 = cellLeft[col2] + ((pencilCellWidth2) * ((digit2 % 3) + .5F));
                    float y2 = cellTop[row2] + ((pencilCellHeight2) * ((digit2 / 3) + .5F));

                    int startX2 = Math.round(x2);
                    int startY2 = Math.round(y2);
                    int stopX = Math.round(x);
                    int stopY = Math.round(y);

                    if (strong) {
                        // Sign of the direction along each axis, from the first end to the second:
                        // +1, −1 or 0.
                        int xOff = startX2 > stopX ? 1 : startX2 < stopX ? -1 : 0;
                        int yOff = startY2 > stopY ? 1 : startY2 < stopY ? -1 : 0;

                        // pull both ends back by half a pencil cell so the arrow doesn't cover the digits
                        startX2 = (int) (startX2 - xOff * pencilCellWidth2 * .5F);
                        startY2 = (int) (startY2 - yOff * pencilCellHeight2 * .5F);
                        stopX = (int) (stopX + pencilCellWidth * xOff * .5F);
                        stopY = (int) (stopY + yOff * pencilCellHeight * .5F);
                    }

                    Paint paint = hintLinkPaint;
                    canvas.drawLine(stopX, stopY, startX2, startY2, paint);

                    if (strong) {
                        // factor is minLinkLength divided by the link length, so (midX, midY) lies
                        // minLinkLength back along the line from the second end. The two barb
                        // points around that spot are then found by solving circle equations.
                        // Horizontal and vertical lines get their own formulas, because the sloped
                        // case divides by the slope m and by midX − startX2.
                        float factor = (float) Math.sqrt(
                                (Math.pow(minLinkLength, 2))
                                        /
                                        (Math.pow((stopX - startX2), 2) + Math.pow((stopY - startY2), 2))
                        );

                        double midX = startX2 + ((stopX - startX2) * factor);
                        double midY = startY2 + ((stopY - startY2) * factor);
                        double rad = linkRadius;
                        double x3 = 0, y3 = 0, x4 = 0, y4 = 0;
                        if (startY2 == midY && midX != startX2) {
                            x3 = (rad * rad - minLinkLength * minLinkLength + startX2 * startX2 - midX * midX) / (2 * startX2 - 2 * midX);
                            x4 = x3;
                            y3 = startY2 * startY2 - minLinkLength * minLinkLength + x3 * x3 - 2 * startX2 * x3 + startX2 * startX2;
                            y4 = startY2 - Math.sqrt(startY2 * startY2 - y3);
                            y3 = startY2 + Math.sqrt(startY2 * startY2 - y3);
                        } else if (midX == startX2 && midY != startY2) {
                            y3 = (rad * rad - minLinkLength * minLinkLength + startY2 * startY2 - midY * midY) / (2 * startY2 - 2 * midY);
                            y4 = y3;
                            x3 = startX2 * startX2 + y3 * y3 - 2 * startY2 * y3 + startY2 * startY2 - minLinkLength * minLinkLength;
                            x4 = startX2 - Math.sqrt(startX2 * startX2 - x3);
                            x3 = startX2 + Math.sqrt(startX2 * startX2 - x3);
                        } else if (midX != startX2 || midY != startY2) {
                            double q = (Math.pow(minLinkLength, 2) - Math.pow(rad, 2) - Math.pow(startX2, 2) + Math.pow(midX, 2) - Math.pow(startY2, 2) + Math.pow(midY, 2)) / (2 * midX - 2 * startX2);
                            double m = (startY2 - midY) / (midX - startX2);
                            double a = 1 + 1 / (Math.pow(m, 2));
                            double b = 2 * startX2 + 2 * startY2 / m + 2 * q / Math.pow(m, 2);
                            double c = Math.pow(startX2, 2) + Math.pow(q, 2) / Math.pow(m, 2) +
                                    2 * startY2 * q / m + Math.pow(startY2, 2) - Math.pow(minLinkLength, 2);
                            x3 = b / a / 2 + Math.sqrt(Math.pow(b / a, 2) / 4 - c / a);
                            x4 = b / a / 2 - Math.sqrt(Math.pow(b / a, 2) / 4 - c / a);
                            y3 = 1 / m * x3 - q / m;
                            y4 = 1 / m * x4 - q / m;
                        }

                        CurvePoints curvePoints = new CurvePoints();
                        curvePoints.x1 = (float) x3;
                        curvePoints.y1 = (float) y3;
                        curvePoints.x2 = (float) x4;
                        curvePoints.y2 = (float) y4;

                        // Two short strokes from the second end to the barb points form the
                        // arrowhead.
                        canvas.drawLine(startX2, startY2, curvePoints.x1, curvePoints.y1, paint);
                        canvas.drawLine(startX2, startY2, curvePoints.x2, curvePoints.y2, paint);
                    }
                }
            }
        }
    }

    /**
     * Draws the thin lines first. For each i from 1 to 8, it fills the strip between column i − 1
     * and column i, and between row i − 1 and row i; the block gaps are included, as they sit at
     * those same positions. The outer borders and jigsaw block borders follow in outerGridPaint.
     */
    private void drawGrid(Canvas canvas, SudokuGrid grid) {
        boolean isJigsaw = grid.getVariant().isJigsaw();

        for (int i = 1; i <= 8; i++) {
            canvas.drawRect(gridLeftLines[i], gridTopLines[0], cellLeft[i], gridBottomLines[8],
                    innerGridPaint);
            canvas.drawRect(cellLeft[0], gridTopLines[i], cellRight[8], cellTop[i], innerGridPaint);
        }

        // Draw topmost row margin/line if margin is enabled or not needed for the given layout
        boolean topLine = true;

        // Draw leftmost row margin/line if margin is enabled or not needed for the given layout
        boolean leftLine = true;

        // Draw rightmost row margin/line if margin is enabled or not needed for the given layout
        boolean rightLine = true;

        // Draw bottom row margin/line if margin is enabled or not needed for the given layout
        boolean bottomLine = true;

        // Check for no padding or skip padding applied
        if (noPadding || !showGridMargin) {
            switch (layoutMode) {
                case BoardLayoutMode.FULL_SCREEN:
                    if (fitsWidth) {
                        topLine = false;
                        leftLine = false;
                        rightLine = false;
                        bottomLine = true;
                    } else {
                        topLine = false;
                        leftLine = true;
                        rightLine = true;
                        bottomLine = true;
                    }
                    break;
                case BoardLayoutMode.LEFT_HANDED:
                    if (leftyPlayer) {
                        leftLine = true;
                        rightLine = false;
                    } else {
                        leftLine = false;
                        rightLine = true;
                    }

                    if (fitsHeight) {
                        topLine = false;
                        bottomLine = false;
                    } else {
                        topLine = false;
                        bottomLine = true;
                    }
                    break;
                default:
                    break;
            }
        }

        if (topLine) {
            canvas.drawRect(cellLeft[0], gridTopLines[0], cellRight[8], cellTop[0], outerGridPaint);
        }
        if (leftLine) {
            canvas.drawRect(gridLeftLines[0], gridTopLines[0], cellLeft[0], gridBottomLines[8],
                    outerGridPaint);
        }
        if (rightLine) {
            canvas.drawRect(cellRight[8], gridTopLines[0], gridRightLines[8], gridBottomLines[8],
                    outerGridPaint);
        }
        if (bottomLine) {
            canvas.drawRect(cellLeft[0], cellBottom[8], cellRight[8], gridBottomLines[8],
                    outerGridPaint);
        }

        // Wherever a cell and its right or lower neighbour have different block codes, the line
        // between them is overdrawn, widened by blockWidth on each side. Example: thickLineWidth 6
        // gives thickLineGapLarge (int) 8.1 = 8; with a jigsaw gap of 2 this makes (8 − 2) >> 1 =
        // 3, so the border is 2 + 6 = 8 px wide. Checking only right and lower neighbours draws
        // each edge once.
        if (isJigsaw) {
            int blockWidth = (thickLineGapLarge - thickLineGap) >> 1;
            for (int row = 0; row < 9; row++) {
                for (int col = 0; col < 9; col++) {
                    int block = grid.getBlockCode(col, row);
                    if (col < 8) {
                        boolean different = block != grid.getBlockCode(col + 1, row);
                        if (different) {
                            canvas.drawRect(cellRight[col] - blockWidth, gridTopLines[row],
                                    gridRightLines[col] + blockWidth, gridBottomLines[row], outerGridPaint);
                        }
                    }

                    if (row < 8) {
                        boolean different = block != grid.getBlockCode(col, row + 1);
                        if (different) {
                            canvas.drawRect(gridLeftLines[col], cellBottom[row] - blockWidth,
                                    gridRightLines[col], gridBottomLines[row] + blockWidth,
                                    outerGridPaint);
                        }
                    }
                }
            }
        }
    }

    /**
     * Double-tap mode: touching down shows the crosshair, single taps just clear it, and only a
     * double tap focuses the cell and reports it to the controller.
     */
    private final class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public final boolean onDown(MotionEvent event) {
            highlightCellAt(event);
            return true;
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent event) {
            clearSelection();
            return true;
        }

        @Override
        public final boolean onSingleTapConfirmed(MotionEvent event) {
            clearSelection();
            return true;
        }

        @Override
        public final boolean onDoubleTap(MotionEvent event) {
            focusCellAt(event);
            return true;
        }

        /**
         * A long press clears the crosshair and passes this board to notifyViewAttached.
         */
        @Override
        public final void onLongPress(MotionEvent event) {
            clearSelection();
            controller.notifyViewAttached(SudokuBoard.this);
        }
    }

    /**
     * Single-tap mode: touching down shows the crosshair, and lifting the finger as a tap focuses
     * the cell at once.
     */
    private final class FullGestureListener implements GestureDetector.OnGestureListener {
        @Override
        public final boolean onDown(MotionEvent event) {
            highlightCellAt(event);
            return true;
        }

        @Override
        public final void onShowPress(MotionEvent event) {
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent event) {
            focusCellAt(event);
            return true;
        }

        /**
         * Scroll and fling are not consumed.
         */
        @Override
        public final boolean onScroll(MotionEvent event1, MotionEvent event2, float v, float v1) {
            return false;
        }

        @Override
        public final void onLongPress(MotionEvent event) {
            clearSelection();
            controller.notifyViewAttached(SudokuBoard.this);
        }

        @Override
        public final boolean onFling(MotionEvent event1, MotionEvent event2, float v, float v1) {
            return false;
        }
    }

    /**
     * Holds the two barb end points computed in drawLinks.
     */
    private final class CurvePoints {
        float x1;
        float x2;
        float y1;
        float y2;
    }


    /**
     * Layout modes as int constants, the values bind accepts for layoutMode.
     */
    public static final class BoardLayoutMode {
        public static final int FULL_SCREEN = 1;
        public static final int LEFT_HANDED = 2;
        public static final int RIGHT_HANDED = 3;

        private static final int[] VALUES = new int[]{
                FULL_SCREEN, LEFT_HANDED, RIGHT_HANDED
        };

        /**
         * Returns a copy, so callers cannot change the shared VALUES array.
         */
        public static int[] values() {
            return VALUES.clone();
        }

        protected BoardLayoutMode() {
        }
    }

    /**
     * Clears the crosshair, then focuses the cell under the event and reports it as both selected
     * and tapped. A tap outside the grid leaves focusedCell null and tells the controller nothing.
     */
    private void focusCellAt(MotionEvent event) {
        selectedCell = null;
        invalidate();

        focusedCell = cellAt((int) event.getX(), (int) event.getY());
        if (focusedCell != null) {
            controller.setSelectedCell(focusedCell);
            controller.setTappedCell(focusedCell);
            refreshActions();
        }
    }

    /**
     * With no hint, the counters reset to zero pages at page 1. All six buttons are hidden, and
     * then, in PLAY hint mode with more than one page, at most one previous and one next button
     * for the current page are shown. For example, 3 pages at page 2 shows previous_view_1 and
     * next_view_3.
     */
    private void updateHintButtons() {
        BaseStep hStep = game == null ? null : game.getHint();
        if (hStep == null) {
            hintCount = 0;
            hintStep = 1;
        }

        if (nextButton2 != null) {
            nextButton2.setVisibility(View.INVISIBLE);
            nextButton3.setVisibility(View.INVISIBLE);
            nextButton4.setVisibility(View.INVISIBLE);
            previousButton1.setVisibility(View.INVISIBLE);
            previousButton2.setVisibility(View.INVISIBLE);
            previousButton3.setVisibility(View.INVISIBLE);

            if (game.getGameMode() == GameMode.PLAY && game.isHintMode() && hintCount > 1) {
                if (hintStep == 1) {
                    nextButton2.setVisibility(View.VISIBLE);
                } else if (hintStep == 2) {
                    previousButton1.setVisibility(View.VISIBLE);
                    if (hintCount > 2) {
                        nextButton3.setVisibility(View.VISIBLE);
                    }
                } else if (hintStep == 3) {
                    previousButton2.setVisibility(View.VISIBLE);
                    if (hintCount > 3) {
                        nextButton4.setVisibility(View.VISIBLE);
                    }
                } else if (hintStep == 4) {
                    previousButton3.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
