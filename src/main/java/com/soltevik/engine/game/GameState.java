/*
 * Holds what one game needs: values copied from SettingsStore when the object is built, and
 * per-game fields such as pause, hint, mode, input method, color and digit selection, and cell
 * positions. saveState writes only the per-game fields, which the Bundle constructor reads back,
 * under keys prefixed with "GameState_". Settings fields are re-read from SettingsStore by
 * initSettings in both constructors. The AI flag, new-game flag and read-only flag are never
 * saved. Most setters are package-private, so code outside the package changes them through
 * GameController, which also notifies listeners.
 */
package com.soltevik.engine.game;

import android.os.Bundle;

import com.onegravity.sudoku.game.input.HandlerType;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;
import com.app.core.grid.Cell;
import com.app.core.grid.CellColor;
import com.soltevik.app.model.Grid2;
import com.soltevik.app.hints.ClueLevel;
import com.soltevik.app.hints.SolverStrategies;
import com.soltevik.app.step.BaseStep;
import com.onegravity.sudoku.util.AppUtils;

import java.util.BitSet;

public final class GameState {

    /*============================================================================================*/
	/* member fields taken from SettingsStore (transient) */
	/*============================================================================================*/

    private transient boolean assistanceEnabled;

    /**
     * MANUAL whenever assistance is off; otherwise parsed from the AUTO_PENCIL_MODE string
     * setting.
     */
    private transient PencilMarkMode autoPencilMode;

    /**
     * True only if both assistance and the INITIAL_PENCIL_MARKS setting are on.
     */
    private transient boolean initialPencilMarks;

    private transient boolean hintShown;

    /**
     * Read from CHECK_FUNCTION_MODE and forced to DISABLED without assistance. Nothing in this
     * class changes it after construction.
     */
    private transient CheckMode checkMode;

    /**
     * Read from HIGHLIGHT_ERRORS, with the same DISABLED override as checkMode.
     */
    private transient CheckMode errorMode;

    /**
     * Built fresh in initSettings and emptied when assistance is off, so both of its highlight
     * checks then return false.
     */
    private transient HighlightSettings highlightSettings;

    /**
     * True only if assistance and the HIGHLIGHT_COMPLETED setting are both on.
     */
    private transient boolean highlightCompleted;

    private transient boolean protectCells;

    private transient boolean doubleTap;

    private transient boolean soundButton;

    private transient boolean soundBoard;

    private transient boolean hapticButton;

    private transient boolean hapticBoard;

    /**
     * One boolean per solver technique, each read from its own setting.
     */
    private transient SolverStrategies techniques;

    /*============================================================================================*/
	/* other member fields */
	/*============================================================================================*/

    private transient boolean newGame;

    /**
     * Starts false in both constructors and is not saved, so a restored game never starts with the
     * AI flag set.
     */
    private transient boolean aiPlaying;

    /**
     * Taken as given by either constructor and not saved to the Bundle.
     */
    private transient boolean readOnly;

    /**
     * Saved under the key "isPausedGame". Together with aiPlaying it decides isStopped().
     */
    private boolean paused;

    private boolean hintMode;

    /**
     * May be null; it is written only when set, and a missing key leaves it null on restore.
     */
    private ClueLevel hintType;

    /**
     * Stored in the Bundle as a byte array produced by AppUtils.serialize.
     */
    private BaseStep hint;

    /**
     * Saved and restored like hint; changed only through the public setHintGrid.
     */
    private Grid2 hintGrid;

    private Grid2 solvedHintGrid;

    /**
     * PLAY is used when a restored Bundle has no mode.
     */
    private GameMode gameMode;

    /**
     * DIGIT_FIRST is used when a restored Bundle has no input method.
     */
    private HandlerType inputMethod;

    /**
     * OFF in a new game and when a restored Bundle has no value.
     */
    private ColoringMode coloringMode;

    /**
     * Both constructors start from (COLOR1, COLOR1) with the first color selected. The Bundle
     * constructor then replaces it with the saved pair.
     */
    private ColorPair selectedColors;

    /**
     * Never null after either constructor. The default set holds only bit 1.
     */
    private BitSet selectedDigits;

    /**
     * Defaults to 1; no range is enforced here.
     */
    private int selectedDigit;

    private boolean showPencilMarks;

    private boolean pencilChecked;

    /**
     * Null in a new game until the first setTappedCell. A restored game always has an instance, at
     * (0, 0) if nothing was saved.
     */
    private CellPosition tappedCells;

    /**
     * Starts at column 0, row 0 in a new game.
     */
    private CellPosition selectedCells;


    /**
     * Restores a saved game. Defaults are set first, settings are re-read, then each saved field
     * is read back. A missing entry keeps its default instead of failing.
     */
    GameState(final Bundle bundle, boolean readOnly) {
        selectedColors = new ColorPair(CellColor.COLOR1, CellColor.COLOR1);
        selectedDigit = 1;
        // False here, so isNew() reports a restored game.
        newGame = false;
        aiPlaying = false;

        initSettings();
        this.readOnly = readOnly;

        // read game state from bundle
        String prefix = this.getClass().getSimpleName() + "_";
        // Missing keys give false, so a Bundle from another screen restores an unpaused game
        // without hint mode.
        paused = bundle.getBoolean(prefix + "isPausedGame", false);
        hintMode = bundle.getBoolean(prefix + "isHintMode", false);

        try {
            // A missing key makes valueOf(null) throw NullPointerException, which leaves hintType
            // null.
            hintType = ClueLevel.valueOf(bundle.getString(prefix + "hintType"));
        } catch (NullPointerException ignored) {}

        try {
            // Any exception, from the cast or from deserialization, is swallowed and leaves hint
            // null.
            final byte[] arr = (byte[]) bundle.getSerializable(prefix + "hint");
            hint = arr != null ? (BaseStep)AppUtils.deserialize(arr) : null;
        } catch (Exception e) { /* ignore */ }

        try {
            // Same pattern as hint: a missing or unreadable entry leaves the grid null.
            final byte[] arr = (byte[]) bundle.getSerializable(prefix + "hintGrid");
            hintGrid = arr != null ? (Grid2)AppUtils.deserialize(arr) : null;
        } catch (Exception e) { /* ignore */ }

        try {
            // Same pattern again for the solved grid.
            final byte[] arr = (byte[]) bundle.getSerializable(prefix + "solvedHintGrid");
            solvedHintGrid = arr != null ? (Grid2)AppUtils.deserialize(arr) : null;
        } catch (Exception e) { /* ignore */ }

        try {
            // Only NullPointerException is caught, so only a missing key falls back to PLAY. A
            // stored name that is not a constant makes valueOf throw IllegalArgumentException,
            // which leaves this constructor.
            gameMode = GameMode.valueOf(bundle.getString(prefix + "gameMode"));
        } catch (NullPointerException ignored) {
            gameMode = GameMode.PLAY;
        }

        try {
            // Missing key falls back to DIGIT_FIRST.
            inputMethod = HandlerType.valueOf(bundle.getString(prefix + "inputMethod"));
        } catch (NullPointerException ignored) {
            inputMethod = HandlerType.DIGIT_FIRST;
        }

        try {
            // Missing key falls back to OFF.
            coloringMode = ColoringMode.valueOf(bundle.getString(prefix + "coloringMode"));
        } catch (NullPointerException ignored) {
            coloringMode = ColoringMode.OFF;
        }

        // ColorPair reads its own "ColorPair_" keys, with NOCOLOR for missing colors.
        selectedColors = new ColorPair(bundle);

        // Uses 1 when the key is absent.
        selectedDigit = bundle.getInt(prefix + "selectedDigit", 1);
        try {
            final byte[] array = (byte[]) bundle.getSerializable(prefix + "selectedDigits");
            selectedDigits = array != null ? (BitSet)AppUtils.deserialize(array) : null;
        } catch (Exception ignored) { /* ignore */ }

        // Example: with no saved key the array is null, so selectedDigits is null and becomes a
        // new set with only bit 1, the same default as a new game.
        if (selectedDigits == null) {
            selectedDigits = new BitSet();
            selectedDigits.set(1);
        }

        pencilChecked = bundle.getBoolean(prefix + "isPencilChecked", false);

        // Pencil marks are shown unless explicitly saved as false.
        showPencilMarks = bundle.getBoolean(prefix + "showPencilMarks", true);

        // Reads the keys CellPosition_tapped_x/y and CellPosition_selected_x/y. Absent keys yield
        // column 0, row 0.
        tappedCells = new CellPosition(bundle, "tapped");
        selectedCells = new CellPosition(bundle, "selected");
    }

    /*============================================================================================*/
	/* constructor for a GameState for a new game */
	/*============================================================================================*/


    GameState(final GameMode gameMode, boolean readOnly) {
        // Builds the state for a new game. Hint fields stay null, hintMode stays false, and
        // tappedCells stays null until the first tap.
        newGame = true;
        aiPlaying = false;

        initSettings();
        this.readOnly = readOnly;

        // The stored enum is cast to HandlerType, so the INPUT_METHOD setting must hold a
        // HandlerType constant.
        inputMethod = (HandlerType) SettingsStore.getEnum(Setting.INPUT_METHOD);
        this.gameMode = gameMode;
        paused = false;
        aiPlaying = false;
        selectedDigit = 1;
        // Unlike tappedCells, the selected position exists from the start, at column 0, row 0.
        selectedCells = new CellPosition();
        selectedColors = new ColorPair(CellColor.COLOR1, CellColor.COLOR1);
        pencilChecked = false;
        // Same default as the Bundle constructor: only digit 1 is selected.
        selectedDigits = new BitSet();
        selectedDigits.set(1);
        coloringMode = ColoringMode.OFF;
        showPencilMarks = true;
    }

    /**
     * Writes only per-game fields. Settings-derived fields, aiPlaying, newGame and readOnly are
     * left out, and the Bundle constructor re-creates them.
     */
    public final void saveState(final Bundle bundle) {
        String prefix = this.getClass().getSimpleName() + "_";

        // save game data
        bundle.putBoolean(prefix + "isPausedGame", paused);
        bundle.putBoolean(prefix + "isHintMode", hintMode);

        // Null optional fields are skipped, so on restore their keys are absent and the
        // constructor falls back to null or a default.
        if (hintType != null) {
            bundle.putString(prefix + "hintType", hintType.name());
        }

        if (hint != null) {
            bundle.putSerializable(prefix + "hint", AppUtils.serialize(hint));
        }

        if (hintGrid != null) {
            bundle.putSerializable(prefix + "hintGrid", AppUtils.serialize(hintGrid));
        }

        if (solvedHintGrid != null) {
            bundle.putSerializable(prefix + "solvedHintGrid", AppUtils.serialize(solvedHintGrid));
        }

        // name() needs a non-null value; both constructors set these three fields.
        bundle.putString(prefix + "gameMode", gameMode.name());
        bundle.putString(prefix + "inputMethod", inputMethod.name());
        bundle.putString(prefix + "coloringMode", coloringMode.name());

        // ColorPair uses a fixed key prefix, so only one pair can be kept per Bundle.
        if (selectedColors != null) {
            selectedColors.saveState(bundle);
        }
        bundle.putInt(prefix + "selectedDigit", selectedDigit);
        // The BitSet is stored as a serialized byte array, matching the cast and deserialize done
        // on restore.
        if (selectedDigits != null) {
            bundle.putSerializable(prefix + "selectedDigits", AppUtils.serialize(selectedDigits));
        }
        bundle.putBoolean(prefix + "isPencilChecked", pencilChecked);
        bundle.putBoolean(prefix + "showPencilMarks", showPencilMarks);
        // In a new game with no tap yet this is null, so no tapped keys are written and restore
        // yields (0, 0).
        if (tappedCells != null) {
            tappedCells.saveState(bundle, "tapped");
        }

        if (selectedCells != null) {
            selectedCells.saveState(bundle, "selected");
        }
    }

    /*============================================================================================*/
	/* helper method for the constructor (for both constructors) */
	/*============================================================================================*/

    // gets content from SettingsStore
    private void initSettings() {
        // Assistance decides whether several of the following values come from settings or are
        // forced off.
        assistanceEnabled = SettingsStore.getBoolean(Setting.ASSISTANCE);
        String mode = SettingsStore.getString(Setting.AUTO_PENCIL_MODE);
        // Enum.valueOf runs only when assistance is on, because of the ternary. The string must
        // then name a PencilMarkMode constant.
        autoPencilMode =
            assistanceEnabled ? Enum.valueOf(PencilMarkMode.class, mode) : PencilMarkMode.MANUAL;
        // && short-circuits, so INITIAL_PENCIL_MARKS is read only when assistance is on.
        initialPencilMarks =
            assistanceEnabled && SettingsStore.getBoolean(Setting.INITIAL_PENCIL_MARKS);
        hintShown = false;

        // Each call creates a fresh HighlightSettings, which reads its key set from SettingsStore
        // when it is created.
        highlightSettings = new HighlightSettings();
        if (!assistanceEnabled) {
            highlightSettings.clearHighlights();
        }

        // Same gating as initialPencilMarks: the setting is read only when assistance is on.
        highlightCompleted =
            assistanceEnabled && SettingsStore.getBoolean(Setting.HIGHLIGHT_COMPLETED);
        protectCells = SettingsStore.getBoolean(Setting.PROTECT_CELLS);
        doubleTap = SettingsStore.getBoolean(Setting.DOUBLE_TAP);
        soundButton = SettingsStore.getBoolean(Setting.SOUND_BUTTON);
        soundBoard = SettingsStore.getBoolean(Setting.SOUND_BOARD);
        hapticButton = SettingsStore.getBoolean(Setting.HAPTIC_BUTTON);
        hapticBoard = SettingsStore.getBoolean(Setting.HAPTIC_BOARD);

        // Both enum settings are read regardless and then overridden to DISABLED when assistance
        // is off.
        CheckMode mode1 = (CheckMode) SettingsStore.getEnum(Setting.CHECK_FUNCTION_MODE);
        checkMode = assistanceEnabled ? mode1 : CheckMode.DISABLED;

        CheckMode mode2 = (CheckMode) SettingsStore.getEnum(Setting.HIGHLIGHT_ERRORS);
        errorMode = assistanceEnabled ? mode2 : CheckMode.DISABLED;

        // Every argument is a boolean, so the compiler cannot catch two swapped settings. The
        // order must match the SolverStrategies constructor's parameter order.
        techniques =
            new SolverStrategies(
                SettingsStore.getBoolean(Setting.useFullHouse),
                SettingsStore.getBoolean(Setting.useHiddenSingle),
                SettingsStore.getBoolean(Setting.useHiddenPair),
                SettingsStore.getBoolean(Setting.useHiddenTriple),
                SettingsStore.getBoolean(Setting.useHiddenQuad),
                SettingsStore.getBoolean(Setting.useNakedSingle),
                SettingsStore.getBoolean(Setting.useNakedPair),
                SettingsStore.getBoolean(Setting.useNakedTriple),
                SettingsStore.getBoolean(Setting.useNakedQuad),
                SettingsStore.getBoolean(Setting.useLockedCandidates),
                SettingsStore.getBoolean(Setting.useXWing),
                SettingsStore.getBoolean(Setting.useFinnedXWing),
                SettingsStore.getBoolean(Setting.useSwordfish),
                SettingsStore.getBoolean(Setting.useFinnedSwordfish),
                SettingsStore.getBoolean(Setting.useJellyfish),
                SettingsStore.getBoolean(Setting.useFinnedJellyfish),
                SettingsStore.getBoolean(Setting.useWWing),
                SettingsStore.getBoolean(Setting.useXYWing),
                SettingsStore.getBoolean(Setting.useXYZWing),
                SettingsStore.getBoolean(Setting.useWXYZWing),
                SettingsStore.getBoolean(Setting.useVWXYZWing),
                SettingsStore.getBoolean(Setting.useUVWXYZWing),
                SettingsStore.getBoolean(Setting.useTUVWXYZWing),
                SettingsStore.getBoolean(Setting.useSTUVWXYZWing),
                SettingsStore.getBoolean(Setting.useRSTUVWXYZWing),
                SettingsStore.getBoolean(Setting.useALCPairs),
                SettingsStore.getBoolean(Setting.useALCTriple),
                SettingsStore.getBoolean(Setting.useALCQuad),
                SettingsStore.getBoolean(Setting.useSueDeCoq),
                SettingsStore.getBoolean(Setting.useBUG),
                SettingsStore.getBoolean(Setting.useUniquenessTest),
                SettingsStore.getBoolean(Setting.useHiddenUniqueRectangle),
                SettingsStore.getBoolean(Setting.useAvoidableRectangle),
                SettingsStore.getBoolean(Setting.useAlignedPairExclusion),
                SettingsStore.getBoolean(Setting.useAlignedTripleExclusion),
                SettingsStore.getBoolean(Setting.useALSXZ),
                SettingsStore.getBoolean(Setting.useALSXYWing),
                SettingsStore.getBoolean(Setting.useXForcingChains),
                SettingsStore.getBoolean(Setting.useXYForcingChains),
                SettingsStore.getBoolean(Setting.useForcingChains),
                SettingsStore.getBoolean(Setting.useCycles),
                SettingsStore.getBoolean(Setting.useNishioForcingChains),
                SettingsStore.getBoolean(Setting.useRegionForcingChains),
                SettingsStore.getBoolean(Setting.useCellForcingChains),
                SettingsStore.getBoolean(Setting.useDynamicContradictionChains),
                SettingsStore.getBoolean(Setting.useDynamicDoubleForcingChains));
    }

    /*============================================================================================*/
	/* getter */
	/*============================================================================================*/


    public final boolean isAssistanceEnabled() {
        return assistanceEnabled;
    }


    public final PencilMarkMode getAutoPencilMode() {
        return autoPencilMode;
    }


    public final boolean isInitialPencilMarks() {
        return initialPencilMarks;
    }


    public final CheckMode getCheckMode() {
        return checkMode;
    }


    public final CheckMode getErrorMode() {
        return errorMode;
    }


    public final HighlightSettings getHighlightSettings() {
        return highlightSettings;
    }


    public final boolean isHighlightCompleted() {
        return highlightCompleted;
    }


    /**
     * True if either flag is set. For example, paused false and aiPlaying true gives true.
     */
    public final boolean isStopped() {
        return paused || aiPlaying;
    }


    public final boolean isPaused() {
        return paused;
    }


    public final boolean isAiPlaying() {
        return aiPlaying;
    }


    public final boolean isHintMode() {
        return hintMode;
    }


    public final boolean isReadOnly() {
        return readOnly;
    }


    public final BaseStep getHint() {
        return hint;
    }


    public final ClueLevel getHintType() {
        return hintType;
    }


    public final Grid2 getHintGrid() {
        return hintGrid;
    }


    public final Grid2 getSolvedHintGrid() {
        return solvedHintGrid;
    }


    public final ColoringMode getColoringMode() {
        return coloringMode;
    }


    public final ColorPair getSelectedColors() {
        return selectedColors;
    }


    public final boolean isShowPencilMarks() {
        return showPencilMarks;
    }


    public final GameMode getGameMode() {
        return gameMode;
    }


    public final HandlerType getInputMethod() {
        return inputMethod;
    }


    public final boolean isPencilChecked() {
        return pencilChecked;
    }


    public final int getSelectedDigit() {
        return selectedDigit;
    }


    /**
     * Returns a clone, so callers can change the result without touching the state.
     */
    public final BitSet getSelectedDigits() {
        return (BitSet) selectedDigits.clone();
    }


    /**
     * Returns the live instance, which later calls to setTappedCell overwrite in place. It is null
     * in a new game before the first tap.
     */
    public final CellPosition getTappedCells() {
        return tappedCells;
    }


    public final CellPosition getSelectedCells() {
        return selectedCells;
    }


    public final boolean isProtectCells() {
        return protectCells;
    }


    public final boolean isDoubleTap() {
        return doubleTap;
    }


    public final boolean isSoundButton() {
        return soundButton;
    }


    public final boolean isSoundBoard() {
        return soundBoard;
    }


    public final boolean isHapticButton() {
        return hapticButton;
    }


    public final boolean isHapticBoard() {
        return hapticBoard;
    }


    /**
     * True only for the new-game constructor. The flag is not saved, so a restored game reports
     * false.
     */
    public final boolean isNew() {
        return newGame;
    }


    public final SolverStrategies getTechniques() {
        return techniques;
    }

    /*============================================================================================*/
	/* setter */
	/*============================================================================================*/


    final void setPaused(final boolean paused) {
        this.paused = paused;
    }


    final void setAiPlaying(final boolean aiPlaying) {
        this.aiPlaying = aiPlaying;
    }


    final void setHintMode(final boolean hintMode) {
        this.hintMode = hintMode;
    }


    /**
     * Sets both values together, so a hint and its type never come from different calls.
     */
    final void setHint(final BaseStep hint, final ClueLevel hintType) {
        this.hint = hint;
        this.hintType = hintType;
    }


    final void setGameMode(final GameMode gameMode) {
        this.gameMode = gameMode;
    }


    final void setColoringMode(final ColoringMode coloringMode) {
        this.coloringMode = coloringMode;
    }


    final void setSelectedColors(final ColorPair colors) {
        this.selectedColors = colors;
    }


    final void setShowPencilMarks(final boolean showPencilMarks) {
        this.showPencilMarks = showPencilMarks;
    }


    final void setInputMethod(final HandlerType inputMethod) {
        this.inputMethod = inputMethod;
    }


    final void setSelectedDigit(final int selectedDigit) {
        this.selectedDigit = selectedDigit;
    }


    /**
     * Keeps the caller's reference rather than a copy.
     */
    final void setSelectedDigits(final BitSet selectedDigits) {
        this.selectedDigits = selectedDigits;
    }


    final void setPencilChecked(final boolean pencilChecked) {
        this.pencilChecked = pencilChecked;
    }


    /**
     * Reuses the existing object through copyFrom, so earlier references see the new coordinates.
     * An instance is created only when none exists yet.
     */
    final void setTappedCell(final Cell cell) {
        tappedCells = (tappedCells == null ? new CellPosition(cell) : tappedCells.copyFrom(cell));
    }


    /**
     * Same reuse as setTappedCell. In practice an instance already exists, since both constructors
     * create one.
     */
    final void setSelectedCell(final Cell cell) {
        selectedCells =
            (selectedCells == null ? new CellPosition(cell) : selectedCells.copyFrom(cell));
    }

    /**
     * Public and not routed through GameController, so no listener is told about this change.
     */
    public final void setHintGrid(Grid2 hintGrid) {
        this.hintGrid = hintGrid;
    }

    /**
     * Also public and silent; listeners are not notified.
     */
    public final void setSolvedHintGrid(final Grid2 solvedHintGrid) {
        this.solvedHintGrid = solvedHintGrid;
    }
}
