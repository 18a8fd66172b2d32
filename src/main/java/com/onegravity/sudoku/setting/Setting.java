package com.onegravity.sudoku.setting;

import com.app.core.grid.SudokuGame;
import com.soltevik.engine.game.CandidateDisplayMode;
import com.soltevik.engine.game.CheckMode;
import com.soltevik.engine.game.HighlightSettings;
import com.soltevik.engine.game.PencilMarkMode;
import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.game.input.HandlerType;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Each constant pairs a stored key with a typed default. Which constructor a row reaches, and so
 * its value type, follows only from the Java types of its arguments.
 */
public enum Setting implements Serializable {

    /** ************   internal settings   ************ */

    // For database: Is this database initialized?
    DB_HAS_BEEN_INITIALIZED("db_has_been_initialized", false, false),

    // Version of the database
    DB_VERSION("DATABASE_VERSION", 0, false),

    // For database: Is the database on the sdcard
    DB_IS_ON_SDCARD("db_on_sdcard", false, false),

    // For database: Does the database on sdcard work properly
    DB_WORKS_ON_SDCARD("db_works_on_sdcard", false, false),

    // counter that manages the Sudoku10K upgrade/install
    SUDOKU10K_UPDATE_COUNTDOWN("sudoku10k_update_countdown", 3, false),

    // Settings have been migrated for V0180
    SETTINGS_MIGRATED_V0180("settings_migrated_v0180", false, false),

    // Settings have been migrated for V0240
    SETTINGS_MIGRATED_V0240("settings_migrated_v0240", false, false),

    // Settings have been migrated for V0242
    SETTINGS_MIGRATED_V0242("settings_migrated_v0242", false, false),

    // Settings have been migrated for V0260
    SETTINGS_MIGRATED_V0260("settings_migrated_v0260", false, false),

    // Settings have been migrated for V0280
    SETTINGS_MIGRATED_V0280("settings_migrated_v0280", false, false),

    // Settings have been migrated for V0610
    SETTINGS_MIGRATED_V0610("settings_migrated_v0610", false, false),

    // have the release notes been shown yet (empty string means they haven't)
    RELEASE_NOTES_SHOWN("release_notes_shown", "", true),

    // Info whether the app was upgraded to the AdFree version
    UPGRADED_2_ADFREE_VERSION("IS_UPGRADED", false, false),

    // Info whether the upgrade from free to AdFree version included additional (extra) puzzles
    UPGRADED_2_HAVE_EXTRA_PUZZLES("UPGRADED_2_HAVE_EXTRA_PUZZLES", false, false),

    // Info whether the additional (extra) puzzles have been imported
    EXTRA_PUZZLES_IMPORTED("IMPORTED_EXTRA_PUZZLES", false, false),

    // ID of the first (extra) puzzle, e.g. 10001
    ID_OF_1ST_EXTRA_SUDOKU("ID_OF_1ST_EXTRA_SUDOKU", 10001L, false),

    // ID of the last (extra) puzzle, e.g. 15000
    ID_OF_LAST_EXTRA_SUDOKU("ID_OF_LAST_EXTRA_SUDOKU", 15000L, false),

    // Info whether the app was upgraded
    @Deprecated
    IS_UPGRADED("IS_UPGRADED", false, false),

    // The unique client id (Cloud Storage) -> changes for every client/device
    CLOUD_SYNC_CLIENT_ID("cs_client_id", "", false),

    // The unique user id (Cloud Storage) -> stays the same for a user over all devices
    CLOUD_SYNC_USER_ID("cs_user_id", "", false),

    // Seed (or fallback client id) for OneDrive GUIDs (unique user id)
    CLOUD_SYNC_SEED4ONEDRIVE("cs_fallback_id", "", false),

    // is Cloud Storage enabled
    CLOUD_SYNC_ENABLED("cs_enabled", true, false),

    // is Cloud Storage puzzles sync enabled
    CLOUD_SYNC_PUZZLES_ENABLED("cs_puzzles_enabled", true, false),

    // is Cloud Storage settings sync enabled
    CLOUD_SYNC_SETTINGS_ENABLED("cs_settings_enabled", true, false),

    // The selected Cloud Storage Provider
    CLOUD_SYNC_PROVIDER_SELECTED("cs_provider_selected", "", false),

    // The active Cloud Storage Provider (empty means we don't have a connection)
    CLOUD_SYNC_PROVIDER_ACTIVE("cs_provider_active", "", false),

    // Last modified date of the Sudoku DB (unix timestamp in milliseconds)
    DATABASE_LAST_MODIFIED("cs_db_last_modified", 0L, false),

    // Last time when the games were saved to the cloud
    GAMES_LAST_SAVED("cs_games_last_saved", 0L, false),

    // Last time when the games data were loaded
    GAMES_LAST_LOADED("cs_games_last_loaded", 0L, false),

    // Last time when the settings were modified
    SETTINGS_LAST_MODIFIED("cs_settings_last_modified", 0L, false),

    // Last time when the settings were saved to the cloud
    SETTINGS_LAST_SAVED("cs_settings_last_saved", 0L, false),

    // Last time when the settings were loaded
    SETTINGS_LAST_LOADED("cs_settings_last_loaded", 0L, false),

    // Last time when the user id was modified
    USERID_LAST_MODIFIED("cs_userid_last_modified", 0L, false),

    // Last time when the userId was saved to the cloud
    USERID_LAST_SAVED("cs_userid_last_saved", 0L, false),

    // Last time when the userId was loaded
    USERID_LAST_LOADED("cs_userid_last_loaded", 0L, false),


    /** ************   application state   ************ */

    // ID of the last Sudoku being played
    LAST_PLAYED_SUDOKU("sudoku_playing", -1L, true),

    // ad counter
    AD_COUNTER("ad_counter", 2, true),

    // use interstitial ads
    USE_INTERSTITIALS("interstitials", true, true),

    // hint about new and improved menu has been shown
    NEWMENU_HINT_SHOWN("newmenu_hint_shown", false, false),

    // The selected tab on the Top level
    CURRENT_TAB("sudokumanage_currentTab", "TAB1", false),


    /*** filter and sort settings ***/

    // The selected tab on the Filter level
    FILTER_CURRENT_TAB("filter_currentTab", "TAB1", false),

    // Filter for tab1 -> not playing yet (state)
    SUDOKU_FILTER_TAB1("sudokufilter_tab1", SudokuGame.State.NOT_PLAYED.name(), SudokuGame.State.NOT_PLAYED.name()),

    // Filter for tab2 -> playing (state)
    SUDOKU_FILTER_TAB2("sudokufilter_tab2", SudokuGame.State.PLAYING.name(), SudokuGame.State.NOT_PLAYED.name()),

    // Filter for tab3 -> solved (state)
    SUDOKU_FILTER_TAB3("sudokufilter_tab3", SudokuGame.State.SOLVED.name(), SudokuGame.State.PLAYING.name()),

    // Filter for tab4 -> all (state)
    SUDOKU_FILTER_TAB4("sudokufilter_tab4", SudokuGame.State.listNames(), SudokuGame.State.SOLVED.name()),

    // sort order for tab1-4 (true -> descending, false -> ascending)
    DESC_SORTORDER_TAB1("DESC_SORTORDER_TAB1", false, false),
    DESC_SORTORDER_TAB2("DESC_SORTORDER_TAB2", false, false),
    DESC_SORTORDER_TAB3("DESC_SORTORDER_TAB3", false, false),
    DESC_SORTORDER_TAB4("DESC_SORTORDER_TAB4", false, false),

    // Filter for tab1-4 -> difficulty
    SUDOKU_FILTER_DIFFICULTY_1("sudokufilter_difficulty_1", SudokuGame.Difficulty.listNames(), false),
    SUDOKU_FILTER_DIFFICULTY_2("sudokufilter_difficulty_2", SudokuGame.Difficulty.listNames(), false),
    SUDOKU_FILTER_DIFFICULTY_3("sudokufilter_difficulty_3", SudokuGame.Difficulty.listNames(), false),
    SUDOKU_FILTER_DIFFICULTY_4("sudokufilter_difficulty_4", SudokuGame.Difficulty.listNames(), false),

    // Filter for tab1-4 -> sudoku type (variations)
    SUDOKU_FILTER_TYPE_1("sudokufilter_type_1", SudokuGame.Type.NORMAL.name(), SudokuGame.Type.NORMAL.name()),
    /**
     * Two String values select the String/String constructor, which marks these rows not user
     * visible and keeps the second value as the alternate default.
     */
    SUDOKU_FILTER_TYPE_2("sudokufilter_type_2", SudokuGame.Type.NORMAL.name(), SudokuGame.Type.listNames(true)),
    SUDOKU_FILTER_TYPE_3("sudokufilter_type_3", SudokuGame.Type.NORMAL.name(), SudokuGame.Type.listNames(false)),
    SUDOKU_FILTER_TYPE_4("sudokufilter_type_4", SudokuGame.Type.NORMAL.name(), SudokuGame.Type.listNames(false)),

    // Filter for tab1-4 -> show empty folders
    SHOW_EMPTY_FOLDERS_TAB1("showemptyfolders_tab1", false, true, (byte) 0),
    /**
     * The trailing (byte) 0 selects the four-argument boolean constructor. Without it, the third
     * argument would be read as userVisible instead of a second default. These rows are therefore
     * never user visible.
     */
    SHOW_EMPTY_FOLDERS_TAB2("showemptyfolders_tab2", false, true, (byte) 0),
    SHOW_EMPTY_FOLDERS_TAB3("showemptyfolders_tab3", false, false, (byte) 0),
    SHOW_EMPTY_FOLDERS_TAB4("showemptyfolders_tab4", true, false, (byte) 0),


    /** ************   settings   ************ */

    SETTINGS_CURRENT_TAB("settings_currentTab", "TAB1", false),

    /**  Playing  */

    // screen orientation
    ORIENTATION("orientation", AppUtils.Orientation.class, AppUtils.Orientation.SENSOR, true),

    // screen mode (in portrait and landscape)
    SCREENMODE_PORTRAIT("screenmode_portrait", AppUtils.ScreenMode.class, AppUtils.ScreenMode.AUTOMATIC, true),
    SCREENMODE_LANDSCAPE("screenmode_landscape", AppUtils.ScreenMode.class, AppUtils.ScreenMode.AUTOMATIC, true),

    // the player of Lefty (true) or Righty (false)
    LEFTY_PLAYER("lefty_player", false, true),

    // The user's input method of choice
    INPUT_METHOD("input_method", HandlerType.class, HandlerType.DIGIT_FIRST, true),

    // Use the 7x2 keypad
    USE_7X2_KEYPAD("use_7x2_keypad", false, true),

    // Stay awake while playing Sudoku
    STAY_AWAKE("stay_awake", true, true),

    // use on-screen menu button
    ONSCREEN_MENUBUTTON("use_onscreen_menubutton", false, true),

    // Show the game time
    GAME_TIME("game_time", true, true),

    // Show the game statistics
    GAME_STATISTICS("game_statistics", true, true),

    // Protection against accidentally overwriting cells
    PROTECT_CELLS("protect_cells", false, true),

    // Double tap input
    DOUBLE_TAP("double_tap", false, true),

    // Highlight the cell the user touched
    HIGHLIGHT_CELL_ON_TOUCH("highlight_cell_on_touch", true, true),
    /**
     * 0xC800FF00 is above 0x7FFFFFFF but is still a legal int hex literal, so the stored int is
     * negative. With a boolean third argument it reaches the int constructor, so
     * getIntAlternative() returns 0 here.
     */
    HIGHLIGHT_CELL_ON_TOUCH_COLOR("lnf_highlight_cell_on_touch_color", 0xC800FF00, true),

    // Setting from Audio & Haptic Feedback section
    SOUND_BUTTON("sound_button", false, true),
    SOUND_BOARD("sound_board", false, true),
    HAPTIC_BUTTON("haptic_button", false, true),
    HAPTIC_BOARD("haptic_board", false, true),

    /**  Assistance  */

    // use assistance features
    ASSISTANCE("assistance", true, true),

    // Check button behavior
    CHECK_FUNCTION_MODE("check_button", CheckMode.class, CheckMode.ILLOGICAL, true),

    // Highlight errors (Check Mode)
    HIGHLIGHT_ERRORS("highlight_errors", CheckMode.class, CheckMode.ILLOGICAL, true),

    // pencil mark mode
    AUTO_PENCIL_MODE("auto_pencil", PencilMarkMode.class, PencilMarkMode.AUTO_ERASE, true),

    // Assistance fun feature: compute the pencil marks at game start
    INITIAL_PENCIL_MARKS("compute_pencil_marks_at_game_start", false, true),

    // Assistance fun feature: Recursively remove entered digits from the Pencil Marks in related cells
    RECURSIVE_PENCIL_MARKS("eliminate_pencil_marks_recursively", false, true),

    // Highlight the selected digit (digits and pencil marks)
    HIGHLIGHT_SELECTED_DIGIT_NEW("highlight_selected_digit_new"),

    // Assistance option to highlight the full cell for pencil marks
    HIGHLIGHT_FULLCELL_4_PENCILMARKS("highlight_fullcell_4_pencilmarks", false, true),

    // Assistance fun feature: highlight a completed digit in the on screen keyboard
    HIGHLIGHT_COMPLETED("highlighting_completed", true, true),


    /** deprecated backward compatible */

    @Deprecated
    HIGHLIGHT_SELECTED_DIGIT("highlight_selected_digit", CandidateDisplayMode.class, CandidateDisplayMode.TOGETHER, true),
    @Deprecated
    MODIFY_CELL("modify_cell", true, false),
    @Deprecated
    SCREENMODE("screenmode", AppUtils.ScreenMode.class, AppUtils.ScreenMode.AUTOMATIC, false),
    @Deprecated
    ASSISTANCE_OLD("fun_mode", true, false),
    @Deprecated
    CHECK_AGAINST_SOLUTION("check_against_solution", false, false),
    @Deprecated
    HIGHLIGHTING_ERRORS("highlighting_errors", true, false),
    @Deprecated
    HIGHLIGHT_SELECTED("highlighting_selected", true, false),


    /**  Look&Feel  */

    // lnf theme settings
    LNF_THEME("lnf_theme", "light", true),

    // Show the grid margin
    LNF_SHOW_GRID_MARGIN("lnf_show_grid_margin", true, true),

    // Gradient background colors on the game screen
    LNF_GRADIENT_START_COLOR("lnf_gradient_start_color", 0xFFCCCCCC, 0xFF252525),
    /**
     * As in the row above, two ints select the int/int constructor: the second value is kept as
     * the alternative, and the setting is marked user visible.
     */
    LNF_GRADIENT_END_COLOR("lnf_gradient_end_color", 0xFFB2C2F0, 0xFF3E3E3E),

    // Look & Feel settings

    LNF_DIGIT_FONT_TYPE("lnf_digits_fonttype", LookAndFeelTypes.FontFamily.class, LookAndFeelTypes.FontFamily.SANS_SERIF, true),
    /**
     * Enum-typed rows keep only name() of their default. toEnumConstant maps strings back by name,
     * so renaming a constant stops strings made from the old name from resolving.
     */
    LNF_DIGIT_FONT_SIZE("lnf_digits_fontsize", LookAndFeelTypes.FontSize.class, LookAndFeelTypes.FontSize.REGULAR, true),
    LNF_DIGIT_FONT_STYLE("lnf_digits_fontstyle", LookAndFeelTypes.FontStyle.class, LookAndFeelTypes.FontStyle.REGULAR, true),
    LNF_DIGIT_FONT_COLOR_SOLVED("lnf_digits_fontcolor_solved", 0xFF000000, 0xFFCDCDCD),
    LNF_DIGIT_FONT_STYLE_GIVENS("lnf_digits_fontstyle_givens", LookAndFeelTypes.FontStyle.class, LookAndFeelTypes.FontStyle.BOLD, true),
    LNF_DIGIT_FONT_COLOR_GIVEN("lnf_digits_fontcolor_givens", 0xFF000000, 0xFFCDCDCD),
    LNF_DIGIT_FONT_COLOR_WRONG("lnf_digits_fontcolor_wrong", 0xFFFF0000, 0xFFFF0000),

    LNF_PENCIL_MARKS_FONT_TYPE("lnf_pencil_marks_fonttype", LookAndFeelTypes.FontFamily.class, LookAndFeelTypes.FontFamily.SANS_SERIF, true),
    LNF_PENCIL_MARKS_FONT_STYLE("lnf_pencil_marks_fontstyle", LookAndFeelTypes.FontStyle.class, LookAndFeelTypes.FontStyle.REGULAR, true),
    LNF_PENCIL_MARKS_FONT_SIZE("lnf_pencil_marks_fontsize", LookAndFeelTypes.PencilMarksFontSize.class, LookAndFeelTypes.PencilMarksFontSize.REGULAR, true),
    LNF_PENCIL_MARKS_FONT_COLOR("lnf_pencil_marks_fontcolor", 0xFF000000, 0xFFCDCDCD),

    @Deprecated
    LNF_PENCIL_MARKS("lnf_pencilmarks", LookAndFeelTypes.FontStyle.class, LookAndFeelTypes.FontStyle.REGULAR, true),

    LNF_OUTER_GRID_LINES("lnf_outer_grid_lines", LookAndFeelTypes.GridLineWidth.class, LookAndFeelTypes.GridLineWidth.REGULAR, true),
    LNF_OUTER_GRID_COLOR("lnf_outer_grid_color", 0xFF000000, 0xFFCDCDCD),
    LNF_INNER_GRID_LINES("lnf_inner_grid_lines", LookAndFeelTypes.GridLineWidth.class, LookAndFeelTypes.GridLineWidth.REGULAR, true),
    LNF_INNER_GRID_COLOR("lnf_inner_grid_color", 0xFF000000, 0xFFCDCDCD),
    LNF_GRID_COLOR("lnf_grid_color", 0xFFFFFFFF, 0xFF000000),
    LNF_SECONDARY_GRID("lnf_secondary_grid", true, true),
    LNF_SECONDARY_GRID_COLOR("lnf_secondary_grid_color", 0xFFE2E2E2, 0xFF444444),

    // color for the extra regions (if the variation requires them)
    LNF_EXTRA_REGIONS_COLOR_1("lnf_extra_regions_color_1", 0x34FF0000, 0x50FF0000),
    LNF_EXTRA_REGIONS_COLOR_2("lnf_extra_regions_color_2", 0x3400FF00, 0x3400FF00),
    LNF_EXTRA_REGIONS_COLOR_3("lnf_extra_regions_color_3", 0x340000FF, 0x340000FF),
    LNF_EXTRA_REGIONS_COLOR_4("lnf_extra_regions_color_4", 0x34FFFF00, 0x34FFFF00),

    LNF_CELL_GIVEN_COLOR("lnf_cell_given_color", 0xd2d2d2, 0xd2d2d2),
    LNF_CELL_SELECTED_COLOR("lnf_cell_selected_color", 0xC800EE00, 0xC800FF00),
    LNF_CELL_HIGHLIGHTED_COLOR("lnf_cell_highlighted_color", 0xC8FFFF00, 0xC8004DD9),

    LNF_HIGHLIGHT_COLORCHANGE("lnf_highlight_colorchange", true, true),

    LNF_CELL_ALTERNATE_HIGHLIGHTED_COLOR("lnf_cell_alternate_highlighted_color", 0xC8FF6C00, 0xC80017DD),

    // color for digits/pencil marks
    TOGGLE_COLORING("toggle_coloring", false, true),

    LNF_COLORING_COLOR_1("lnf_coloring_color_1", 0xFFAAFFAA, 0xFFAAFFAA),
    LNF_COLORING_COLOR_2("lnf_coloring_color_2", 0xFFFFFFAA, 0xFFFFFFAA),
    LNF_COLORING_COLOR_3("lnf_coloring_color_3", 0xFFFFD0D0, 0xFFFFD0D0),
    LNF_COLORING_COLOR_4("lnf_coloring_color_4", 0xFFD0D0FF, 0xFFD0D0FF),
    LNF_COLORING_COLOR_5("lnf_coloring_color_5", 0xFFFFFFFF, 0xFFFFFFFF),

    LNF_HINT_HIGHLIGHT_COLOR_1("lnf_hint_highlight_color_1", 0x8000FF00, 0x8000BF00),
    LNF_HINT_HIGHLIGHT_COLOR_2("lnf_hint_highlight_color_2", 0x80FFFF00, 0x800027FF),
    LNF_HINT_HIGHLIGHT_COLOR_3("lnf_hint_highlight_color_3", 0x80FF9900, 0x80FF6200),
    LNF_HINT_REGION_COLOR_1("lnf_hint_region_color_1", 0x6484A6F0, 0x6484A6F0),
    LNF_HINT_REGION_COLOR_2("lnf_hint_region_color_2", 0x64E6B845, 0x64E6B845),
    LNF_HINT_REGION_COLOR_3("lnf_hint_region_color_3", 0x64D2A6E0, 0x64D2A6E0),
    LNF_HINT_REMOVED_COLOR("lnf_hint_removed_color", 0xFFFF0000, 0xFFFF0000),
    LNF_HINT_LINK_COLOR("lnf_hint_link_color", 0xFFFF9900, 0xFFFF9900),


    /**  Hints  */

    // use hints
    HINT_BUTTON("hint_button", false, true),

    // Hint option: solving techniques first
    SOLVING_TECHNIQUES_FIRST("solving_techniques_first", false, true),

    // Asus workaround
    ASUS_WORKAROUND("asus_woraround", false, true),

    // Hint features
    useFullHouse("useFullHouse", true, true),
    /**
     * For these flags the constant name and key are spelled alike, but getKey() returns only the
     * key string.
     */
    useHiddenSingle("useHiddenSingle", true, true),
    useHiddenPair("useHiddenPair", true, true),
    useHiddenTriple("useHiddenTriple", true, true),
    useHiddenQuad("useHiddenQuad", true, true),
    useNakedSingle("useNakedSingle", true, true),
    autoEliminateNakedSingle("autoEliminateNakedSingle", false, true),
    useNakedPair("useNakedPair", true, true),
    useNakedTriple("useNakedTriple", true, true),
    useNakedQuad("useNakedQuad", true, true),
    useLockedCandidates("useLockedCandidates", true, true),
    useXWing("useXWing", true, true),
    useFinnedXWing("useFinnedXWing", true, true),
    useSwordfish("useSwordfish", true, true),
    useFinnedSwordfish("useFinnedSwordfish", true, true),
    useJellyfish("useJellyfish", true, true),
    useFinnedJellyfish("useFinnedJellyfish", true, true),
    useWWing("useWWing", true, true),
    useXYWing("useXYWing", true, true),
    useXYZWing("useXYZWing", true, true),
    useWXYZWing("useWXYZWing", true, true),
    useVWXYZWing("useVWXYZWing", true, true),
    useUVWXYZWing("useUVWXYZWing", true, true),
    useTUVWXYZWing("useTUVWXYZWing", true, true),
    useSTUVWXYZWing("useSTUVWXYZWing", true, true),
    useRSTUVWXYZWing("useRSTUVWXYZWing", true, true),
    useALCPairs("useALCPairs", true, true),
    useALCTriple("useALCTriple", true, true),
    useALCQuad("useALCQuad", true, true),
    useSueDeCoq("useSueDeCoq", true, true),
    useBUG("useBUG", true, true),
    useUniquenessTest("useUniquenessTest", true, true),
    useHiddenUniqueRectangle("useHiddenUniqueRectangle", true, true),
    useAvoidableRectangle("useAvoidableRectangle", true, true),
    useAlignedPairExclusion("useAlignedPairExclusion", true, true),
    useAlignedTripleExclusion("useAlignedTripleExclusion", true, true),
    useALSXZ("useALSXZ", true, true),
    useALSXYWing("useALSXYWing", true, true),
    useXForcingChains("useXForcingChains", true, true),
    useXYForcingChains("useXYForcingChains", true, true),
    useForcingChains("useForcingChains", true, true),
    useCycles("useCycles", true, true),
    useNishioForcingChains("useNishioForcingChains", true, true),
    useRegionForcingChains("useRegionForcingChains", true, true),
    useCellForcingChains("useCellForcingChains", true, true),
    useDynamicContradictionChains("useDynamicContradictionChains", true, true),
    useDynamicDoubleForcingChains("useDynamicDoubleForcingChains", true, true),
    /**
     * The deprecated hint flags are not user visible, unlike the active ones above.
     */
    @Deprecated
    useForcingChainsAndCycles("useForcingChainsAndCycles", true, false),
    @Deprecated
    useMultipleForcingChains("useMultipleForcingChains", true, false),
    @Deprecated
    useDynamicForcingChains("useDynamicForcingChains", true, false),
    @Deprecated
    useDynamicForcingChainsPlus("useDynamicForcingChainsPlus", true, false),


    /**  Photoscanner  */

    // Capture method
    CAPTURE_METHOD("capture_method", "CAMERA", false),

    // Recognition rate
    RECOGNITION_RATE("recognition_rate", "GOOD", false),

    // Use Sudoku10K
    USE_SUDOKU10K("use_sudoku10k", false, false),

    // Beep when picture was taken
    BEEP_WHEN_CAPTURED("beep_when_captured", true, false),

    // Vibrate when picture was taken
    VIBRATE_WHEN_CAPTURED("vibrate_when_captured", true, false),

    // Solve the sudoku right after capturing it
    SOLVE_SUDOKU("solve_sudoku", false, false),

    // How are characters identified?
    CHARACTER_RECOGNITION("character_recognition", "NEURAL_NETWORK", false);



    /**
     * Not unique across constants: UPGRADED_2_ADFREE_VERSION and IS_UPGRADED both use
     * "IS_UPGRADED".
     */
    private String key;

    /**
     * Set for string and enum settings (for enums, the default's name()). Null for every other
     * type, including the string-set setting.
     */
    private String stringDefault;

    /**
     * Equals stringDefault unless the String/String constructor was used. Null for enum and
     * non-string settings.
     */
    private String alternateStringDefault;

    /**
     * Non-null only for TYPE_STRING_SET.
     */
    private Set<String> allowedValues;

    private boolean defaultBoolean;

    /**
     * Equals defaultBoolean unless the byte-tagged constructor set it.
     */
    private boolean secondaryBoolean;

    private int intDefault;

    /**
     * Stays 0 unless the int/int constructor was used.
     */
    private int intAlternative;

    private long longDefault;

    /**
     * Decides which of the default fields above carry a value.
     */
    private ValueType valueType;

    /**
     * Null unless valueType is TYPE_ENUM.
     */
    private Class<? extends Enum<?>> enumClass;

    private final boolean userVisible;

    /**
     * The secondary value mirrors the default, so getSecondaryBoolean() gives a usable value for
     * every boolean setting.
     */
    @SuppressWarnings("SameParameterValue")
    Setting(String key, boolean defaultBoolean, boolean userVisible) {
        this.valueType = ValueType.TYPE_BOOLEAN;
        this.key = key;
        this.defaultBoolean = defaultBoolean;
        this.secondaryBoolean = defaultBoolean;
        this.userVisible = userVisible;
    }

    /**
     * The byte argument is never read. It only keeps this signature apart from (String, boolean,
     * boolean). Settings built here are never user visible.
     */
    Setting(String key, boolean defaultBoolean, boolean secondaryBoolean, byte ignore /* only distinguishes this overload */) {
        this.valueType = ValueType.TYPE_BOOLEAN;
        this.key = key;
        this.defaultBoolean = defaultBoolean;
        this.secondaryBoolean = secondaryBoolean;
        this.userVisible = false;
    }

    /**
     * intAlternative is left at 0. Unsuffixed whole-number literals land here rather than in the
     * long constructor.
     */
    @SuppressWarnings("SameParameterValue")
    Setting(String key, int defaultValue, boolean userVisible) {
        this.valueType = ValueType.TYPE_INT;
        this.key = key;
        this.intDefault = defaultValue;
        this.userVisible = userVisible;
    }

    /**
     * Always user visible, unlike the other two-default constructors.
     */
    Setting(String key, int defaultValue, int alternativeValue) {
        this.valueType = ValueType.TYPE_INT;
        this.key = key;
        this.intDefault = defaultValue;
        this.intAlternative = alternativeValue;
        this.userVisible = true;
    }

    /**
     * Reached only with a long argument. Writing 10001 instead of 10001L for
     * ID_OF_1ST_EXTRA_SUDOKU would make it TYPE_INT.
     */
    @SuppressWarnings("SameParameterValue")
    Setting(String key, long defaultValue, boolean userVisible) {
        this.valueType = ValueType.TYPE_LONG;
        this.key = key;
        this.longDefault = defaultValue;
        this.userVisible = userVisible;
    }

    /**
     * The alternate default mirrors the default.
     */
    @SuppressWarnings("SameParameterValue")
    Setting(String key, String defaultValue, boolean userVisible) {
        this.valueType = ValueType.TYPE_STRING;
        this.key = key;
        this.stringDefault = defaultValue;
        this.alternateStringDefault = defaultValue;
        this.userVisible = userVisible;
    }

    /**
     * Never user visible.
     */
    Setting(String key, String defaultValue, String alternateValue) {
        this.valueType = ValueType.TYPE_STRING;
        this.key = key;
        this.stringDefault = defaultValue;
        this.alternateStringDefault = alternateValue;
        this.userVisible = false;
    }

    /**
     * Only HIGHLIGHT_SELECTED_DIGIT_NEW uses this. There is no string default. The allowed values
     * are the digit and pencil keys for both true and false. Being a HashSet, any equal keys
     * collapse into one entry.
     */
    Setting(String key) {
        this.valueType = ValueType.TYPE_STRING_SET;
        this.key = key;
        this.userVisible = true;
        this.allowedValues = new HashSet<>();
        this.allowedValues.add(HighlightSettings.digitKey(true));
        this.allowedValues.add(HighlightSettings.digitKey(false));
        this.allowedValues.add(HighlightSettings.pencilKey(true));
        this.allowedValues.add(HighlightSettings.pencilKey(false));
    }

    <T extends Enum<T>> Setting(String key, Class<T> enumClass, Enum<T> defaultValue, boolean userVisible) {
        // Only the default's name is kept. A null defaultValue would throw NullPointerException
        // here, during enum initialization, failing the whole class.
        this.valueType = ValueType.TYPE_ENUM;
        this.key = key;
        this.enumClass = enumClass;
        this.stringDefault = defaultValue.name();
        this.userVisible = userVisible;
    }

    public final String getKey() {
        return key;
    }

    public final String getStringDefault() {
        return stringDefault;
    }

    public final String getAlternateStringDefault() {
        return alternateStringDefault;
    }

    /**
     * Returns the set itself rather than a copy, so changes by callers affect every later lookup.
     * Null unless TYPE_STRING_SET.
     */
    public final Set<String> getAllowedValues() {
        return allowedValues;
    }

    public final boolean getDefaultBoolean() {
        return defaultBoolean;
    }

    /**
     * Same as getDefaultBoolean() except for the byte-tagged rows.
     */
    public final boolean getSecondaryBoolean() {
        return secondaryBoolean;
    }

    public final int getIntDefault() {
        return intDefault;
    }

    /**
     * 0 for every setting not built with the int/int constructor.
     */
    public final int getIntAlternative() {
        return intAlternative;
    }

    public final long getLongDefault() {
        return longDefault;
    }

    public final ValueType getValueType() {
        return valueType;
    }

    public final boolean isUserVisible() {
        return userVisible;
    }

    /**
     * Enum.valueOf throws IllegalArgumentException for a name with no matching constant. It throws
     * NullPointerException if str is null or the setting is not TYPE_ENUM, since enumClass is then
     * null. The cast is unchecked, so a caller expecting a different enum type gets a
     * ClassCastException at the call site.
     */
    @SuppressWarnings("unchecked")
    final <T extends Enum<T>> T toEnumConstant(String str) {
        return Enum.valueOf((Class<T>) enumClass, str);
    }


    /**
     * The value types returned by getValueType().
     */
    public enum ValueType {
        TYPE_BOOLEAN,
        TYPE_INT,
        TYPE_LONG,
        TYPE_STRING,
        TYPE_STRING_SET,
        TYPE_ENUM
    }

}
