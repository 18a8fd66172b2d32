/*
 * Maps each kind of hint to an asset path prefix, string resource ids for its name and
 * description, and an optional web link. Each constant's constructor runs during enum class
 * initialization, reads the link string through AppContext and keeps it as an Android Uri only if
 * java.net.URL accepts it, otherwise null. Path methods add ".html" or a ClueLevel step suffix to
 * the prefix, and openHtmlAsset adds the root from the HTML_RESOURCES string before opening it
 * from the app's assets. Name and description lookups format their resources with the caller's
 * arguments and return an empty string on any Throwable.
 */
package com.soltevik.app.hints;

import android.net.Uri;

import com.soltevik.app.hints.ResourceIds.StringIds;

import com.soltevik.bitset.Logger;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Declaration order fixes each constant's ordinal and the order values() returns. Arguments are
 * the asset path prefix without extension, the name id, the description id and the link id.
 */
public enum HintType {

    /**
     * Entries under hint_checks report on the grid state rather than a solving technique, and all
     * of them pass StringIds.none as their link id.
     */
    INCORRECT_DIGIT("hint_checks/IncorrectDigit",           StringIds.hint_incorrect_digit_name,            StringIds.hint_incorrect_digit_string,                StringIds.none),
    INCORRECT_DIGITS("hint_checks/IncorrectDigits",         StringIds.hint_incorrect_digits_name,           StringIds.hint_incorrect_digits_string,               StringIds.none),
    /**
     * Shares its path with INCORRECT_DIGITS, so both open the same HTML files and differ only in
     * the name and description strings.
     */
    INCORRECT_DIGITS_NODETAILS("hint_checks/IncorrectDigits", StringIds.hint_incorrect_digits_nodetails_name, StringIds.hint_incorrect_digits_nodetails_string,            StringIds.none),
    PENCIL_MARKS_2_ELIMINATE("hint_checks/PencilMarks2Eliminate",       StringIds.hint_pencil_marks_2eliminate_name,    StringIds.hint_pencil_marks_2eliminate_string,        StringIds.none),
    INCORRECT_PENCIL_MARKS("hint_checks/IncorrectPencilMarks",       StringIds.hint_incorrect_pencil_marks_name,     StringIds.hint_incorrect_pencil_marks_string,                                       StringIds.none),
    MISSING_PENCIL_MARKS("hint_checks/MissingPencilMarks",       StringIds.hint_missing_pencil_marks_name,       StringIds.hint_missing_pencil_marks_string,           StringIds.none),
    SOLUTION("hint_checks/Solution",                        StringIds.hint_solution_name,                   StringIds.hint_solution_string,                       StringIds.none),
    NO_SOLUTION("hint_checks/NoSolution",                   StringIds.hint_no_solution_name,                StringIds.hint_no_solution_string,                    StringIds.none),
    MULTIPLE_SOLUTIONS("hint_checks/MultipleSolutions",     StringIds.hint_multiple_solutions_name,         StringIds.hint_multiple_solutions_string,             StringIds.none),
    SUDOKU_SOLVED("hint_checks/SudokuSolved",               StringIds.hint_solved_name,                     StringIds.hint_solved_string,                         StringIds.none),
    ANALYSIS("hint_checks/Analysis",                        StringIds.hint_analysis_name,                   StringIds.hint_analysis_string,                       StringIds.none),
    /**
     * Reuses the ANALYSIS strings, so its name and description match ANALYSIS while its HTML path
     * differs.
     */
    SOLVING_TECHNIQUES("hint_checks/SolvingTechniques",     StringIds.hint_analysis_name,                   StringIds.hint_analysis_string,                       StringIds.none),
    ANALYSIS_FAILED("hint_checks/AnalysisFailed",           StringIds.hint_analysis_failed_name,            StringIds.hint_analysis_failed_string,                StringIds.none),
    /**
     * Takes the same name and description ids as ANALYSIS_FAILED, with its own HTML path.
     */
    ANALYSIS_PUZZLE_2_DIFFICULT("hint_checks/AnalysisBeyondNightmare", StringIds.hint_analysis_failed_name, StringIds.hint_analysis_failed_string,                StringIds.none),
    NO_HINTS("hint_checks/NoHints",                         StringIds.hint_no_hints_name,                   StringIds.hint_no_hints_string,                       StringIds.none),
    TOO_FEW_GIVENS("hint_checks/TooFewGivens",              StringIds.hint_too_few_givens_name,             StringIds.hint_too_few_givens_string,                 StringIds.none),

    /**
     * From here on most technique entries pass the name id as the description id, so
     * getDescription returns the same formatted text as getName.
     */
    HIDDEN_SINGLE("hint_rules/hidden/HiddenSingle",         StringIds.hint_hidden_single_name,              StringIds.hint_hidden_single_name,                    StringIds.hint_hidden_single_url),
    FULL_HOUSE("hint_rules/hidden/FullHouse",               StringIds.hint_full_house_name,                 StringIds.hint_full_house_name,                       StringIds.hint_full_house_url),
    /**
     * CLAIMING and POINTING both point at SimpleLocking, so they load the same HTML and are told
     * apart only by their strings and links.
     */
    CLAIMING("hint_rules/fish/SimpleLocking",               StringIds.hint_claiming_name,                   StringIds.hint_claiming_string,                       StringIds.hint_claiming_url),
    POINTING("hint_rules/fish/SimpleLocking",               StringIds.hint_pointing_name,                   StringIds.hint_pointing_string,                       StringIds.hint_pointing_url),
    /**
     * Pairs, triples and quads of one family share a path, and the subset size shows up only in
     * the name and link resources.
     */
    HIDDEN_PAIR("hint_rules/hidden/HiddenSubset",           StringIds.hint_hidden_pair_name,                StringIds.hint_hidden_pair_name,                      StringIds.hint_hidden_pair_url),
    HIDDEN_TRIPLE("hint_rules/hidden/HiddenSubset",         StringIds.hint_hidden_triple_name,              StringIds.hint_hidden_triple_name,                    StringIds.hint_hidden_triple_url),
    HIDDEN_QUAD("hint_rules/hidden/HiddenSubset",           StringIds.hint_hidden_quad_name,                StringIds.hint_hidden_quad_name,                      StringIds.hint_hidden_quad_url),
    NAKED_SINGLE("hint_rules/naked/NakedSingle",            StringIds.hint_naked_single_name,               StringIds.hint_naked_single_name,                     StringIds.hint_naked_single_url),
    /**
     * Has its own HTML path but the same name, description and link as NAKED_SINGLE.
     */
    NAKED_SINGLE_NO_CAND("hint_rules/naked/NakedSingleNoCand",     StringIds.hint_naked_single_name,        StringIds.hint_naked_single_name,                     StringIds.hint_naked_single_url),
    NAKED_PAIR("hint_rules/naked/NakedSubset",              StringIds.hint_naked_pair_name,                 StringIds.hint_naked_pair_name,                       StringIds.hint_naked_pair_url),
    NAKED_TRIPLE("hint_rules/naked/NakedSubset",            StringIds.hint_naked_triple_name,               StringIds.hint_naked_triple_name,                     StringIds.hint_naked_triple_url),
    NAKED_QUAD("hint_rules/naked/NakedSubset",              StringIds.hint_naked_quad_name,                 StringIds.hint_naked_quad_name,                       StringIds.hint_naked_quad_url),
    /**
     * The fish entries share one path per variant (simple, finned, sashimi), in sets of three by
     * size.
     */
    XWING("hint_rules/fish/SimpleFish",                     StringIds.hint_xwing_name,                      StringIds.hint_xwing_name,                            StringIds.hint_xwing_url),
    SWORDFISH("hint_rules/fish/SimpleFish",                 StringIds.hint_swordfish_name,                  StringIds.hint_swordfish_name,                        StringIds.hint_swordfish_url),
    JELLYFISH("hint_rules/fish/SimpleFish",                 StringIds.hint_jellyfish_name,                  StringIds.hint_jellyfish_name,                        StringIds.hint_jellyfish_url),
    FINNED_XWING("hint_rules/fish/FinnedFish",              StringIds.hint_finned_xwing_name,               StringIds.hint_finned_xwing_name,                     StringIds.hint_finned_xwing_url),
    FINNED_SWORDFISH("hint_rules/fish/FinnedFish",          StringIds.hint_finned_swordfish_name,           StringIds.hint_finned_swordfish_name,                 StringIds.hint_finned_swordfish_url),
    FINNED_JELLYFISH("hint_rules/fish/FinnedFish",          StringIds.hint_finned_jellyfish_name,           StringIds.hint_finned_jellyfish_name,                 StringIds.hint_finned_jellyfish_url),
    SASHIMI_XWING("hint_rules/fish/SashimiFish",            StringIds.hint_sashimi_xwing_name,              StringIds.hint_sashimi_xwing_name,                    StringIds.hint_sashimi_xwing_url),
    SASHIMI_SWORDFISH("hint_rules/fish/SashimiFish",        StringIds.hint_sashimi_swordfish_name,          StringIds.hint_sashimi_swordfish_name,                StringIds.hint_sashimi_swordfish_url),
    SASHIMI_JELLYFISH("hint_rules/fish/SashimiFish",        StringIds.hint_sashimi_jellyfish_name,          StringIds.hint_sashimi_jellyfish_name,                StringIds.hint_sashimi_jellyfish_url),
    WWING("hint_rules/wings/WWing",                         StringIds.hint_w_wing_name,                     StringIds.hint_w_wing_name,                           StringIds.hint_w_wing_url),
    XYWING("hint_rules/wings/XYWing",                       StringIds.hint_xy_wing_name,                    StringIds.hint_xy_wing_name,                          StringIds.hint_xy_wing_url),
    /**
     * XYZ-wing and every larger wing up to RSTUVWXYZ share the generic Wing path, while XYWING and
     * WWING have their own.
     */
    XYZWING("hint_rules/wings/Wing",                        StringIds.hint_xyz_wing_name,                   StringIds.hint_xyz_wing_name,                         StringIds.hint_xyz_wing_url),
    WXYZWING("hint_rules/wings/Wing",                       StringIds.hint_wxyz_wing_name,                  StringIds.hint_wxyz_wing_name,                        StringIds.hint_wxyz_wing_url),
    VWXYZ_WING("hint_rules/wings/Wing",                     StringIds.hint_vwxyz_wing_name,                 StringIds.hint_vwxyz_wing_name,                       StringIds.hint_vwxyz_wing_url),
    UVWXYZ_WING("hint_rules/wings/Wing",                    StringIds.hint_uvwxyz_wing_name,                StringIds.hint_uvwxyz_wing_name,                      StringIds.hint_uvwxyz_wing_url),
    TUVWXYZ_WING("hint_rules/wings/Wing",                   StringIds.hint_tuvwxyz_wing_name,               StringIds.hint_tuvwxyz_wing_name,                     StringIds.hint_tuvwxyz_wing_url),
    STUVWXYZ_WING("hint_rules/wings/Wing",                   StringIds.hint_stuvwxyz_wing_name,             StringIds.hint_stuvwxyz_wing_name,                    StringIds.hint_stuvwxyz_wing_url),
    RSTUVWXYZ_WING("hint_rules/wings/Wing",                   StringIds.hint_rstuvwxyz_wing_name,           StringIds.hint_rstuvwxyz_wing_name,                   StringIds.hint_rstuvwxyz_wing_url),
    /**
     * All uniqueness tests share one name id. Tests 2 and 5 share a path, and both forms of test 3
     * share a link.
     */
    UNIQUENESS_TEST_1("hint_rules/uniqueness/UniquenessTest1",     StringIds.hint_unique_name,              StringIds.hint_unique_name,                          StringIds.hint_unique_1_url),
    UNIQUENESS_TEST_2("hint_rules/uniqueness/UniquenessTest2and5", StringIds.hint_unique_name,              StringIds.hint_unique_name,                          StringIds.hint_unique_2_url),
    UNIQUENESS_TEST_5("hint_rules/uniqueness/UniquenessTest2and5", StringIds.hint_unique_name,              StringIds.hint_unique_name,                          StringIds.hint_unique_5_url),
    UNIQUENESS_TEST_3_HIDDEN("hint_rules/uniqueness/UniquenessTest3Hidden", StringIds.hint_unique_name,    StringIds.hint_unique_name,                          StringIds.hint_unique_3_url),
    UNIQUENESS_TEST_3_NAKED("hint_rules/uniqueness/UniquenessTest3Naked", StringIds.hint_unique_name,      StringIds.hint_unique_name,                          StringIds.hint_unique_3_url),
    UNIQUENESS_TEST_4("hint_rules/uniqueness/UniquenessTest4",     StringIds.hint_unique_name,              StringIds.hint_unique_name,                          StringIds.hint_unique_4_url),
    /**
     * The four BUG variants have separate paths but identical name, description and link ids.
     */
    BUG_1("hint_rules/uniqueness/BivalueUniversalGrave1",          StringIds.hint_bug_name,                 StringIds.hint_bug_name,                             StringIds.hint_bug_url),
    BUG_2("hint_rules/uniqueness/BivalueUniversalGrave2",          StringIds.hint_bug_name,                 StringIds.hint_bug_name,                             StringIds.hint_bug_url),
    BUG_3("hint_rules/uniqueness/BivalueUniversalGrave3",          StringIds.hint_bug_name,                 StringIds.hint_bug_name,                             StringIds.hint_bug_url),
    BUG_4("hint_rules/uniqueness/BivalueUniversalGrave4",          StringIds.hint_bug_name,                 StringIds.hint_bug_name,                             StringIds.hint_bug_url),
    AVOIDABLE_RECTANGLE_1("hint_rules/uniqueness/AvoidableRectangle1", StringIds.hint_avoidablerectangle_name, StringIds.hint_avoidablerectangle_name,            StringIds.hint_avoidablerectangle_url),
    AVOIDABLE_RECTANGLE_2("hint_rules/uniqueness/AvoidableRectangle2", StringIds.hint_avoidablerectangle_name, StringIds.hint_avoidablerectangle_name,            StringIds.hint_avoidablerectangle_url),
    HIDDEN_UNIQUE_RECTANGLE("hint_rules/uniqueness/HiddenUniqueRectangle",     StringIds.hint_hiddenuniquerectangle_name,    StringIds.hint_hiddenuniquerectangle_name,     StringIds.hint_hiddenuniquerectangle_url),
    ALIGNED_PAIR_EXCLUSION("hint_rules/AlignedPairExclusion",              StringIds.hint_aligned_subset_exclusion_name, StringIds.hint_aligned_subset_exclusion_name,  StringIds.hint_aligned_pair_exclusion_url),
    ALIGNED_SUBSET_EXCLUSION("hint_rules/AlignedSubsetExclusion",              StringIds.hint_aligned_subset_exclusion_name, StringIds.hint_aligned_subset_exclusion_name,  StringIds.hint_aligned_subset_exclusion_url),
    ALMOST_LOCKED_CANDIDATES_2("hint_rules/als/AlmostLockedCandidates2", StringIds.hint_almostlockedcandidates_name,   StringIds.hint_almostlockedcandidates_name,  StringIds.hint_almostlockedcandidates_url),
    ALMOST_LOCKED_CANDIDATES_N("hint_rules/als/AlmostLockedCandidatesN", StringIds.hint_almostlockedcandidates_name,   StringIds.hint_almostlockedcandidates_name,  StringIds.hint_almostlockedcandidates_url),
    ALMOST_LOCKED_SET_XZ("hint_rules/als/ALSXZ",                    StringIds.hint_almostlockedset_xz_name,       StringIds.hint_almostlockedset_xz_name,        StringIds.hint_almostlockedset_xz_url),
    ALMOST_LOCKED_SET_XY_WING("hint_rules/als/ALSXYWing",                   StringIds.hint_almostlockedset_xy_wing_name,  StringIds.hint_almostlockedset_xy_wing_name,        StringIds.hint_almostlockedset_xy_wing_url),
    /**
     * Unlike the other ALS entries, this one passes StringIds.none as its link id.
     */
    ALMOST_LOCKED_SET_XY_CHAIN("hint_rules/als/ALSXYChain",                   StringIds.hint_almostlockedset_xy_chain_name,  StringIds.hint_almostlockedset_xy_chain_name,        StringIds.none),
    FORCING_XCHAIN_TURBOT("hint_rules/chaining/ForcingXChainTurbot",         StringIds.hint_forcing_xchainturbot_name,     StringIds.hint_forcing_xchainturbot_name,      StringIds.hint_forcing_xchainturbot_url),
    FORCING_XCHAIN("hint_rules/chaining/ForcingXChain",               StringIds.hint_forcing_xchain_name,           StringIds.hint_forcing_xchain_name,            StringIds.hint_forcing_xchain_url),
    REMOTE_PAIRS("hint_rules/chaining/RemotePairs",                   StringIds.hint_remote_pairs_name,             StringIds.hint_remote_pairs_name,        StringIds.hint_remote_pairs_url),
    FORCING_XYCHAIN("hint_rules/chaining/ForcingXYChain",               StringIds.hint_forcing_xychain_name,          StringIds.hint_forcing_xychain_name,           StringIds.hint_forcing_xychain_url),
    FORCING_CHAIN("hint_rules/chaining/ForcingChain",                 StringIds.hint_forcing_chain_name,            StringIds.hint_forcing_chain_name,            StringIds.hint_forcing_chain_url),
    BIDIRECTIONAL_XCYCLE("hint_rules/chaining/BidirectionalXCycle",            StringIds.hint_forcing_bidirectional_xcycle_name, StringIds.hint_forcing_bidirectional_xcycle_name, StringIds.hint_forcing_bidirectional_xcycle_url),
    BIDIRECTIONAL_YCYCLE("hint_rules/chaining/BidirectionalYCycle",            StringIds.hint_forcing_bidirectional_ycycle_name, StringIds.hint_forcing_bidirectional_ycycle_name, StringIds.hint_forcing_bidirectional_ycycle_url),
    BIDIRECTIONAL_CYCLE("hint_rules/chaining/BidirectionalCycle",             StringIds.hint_forcing_bidirectional_cycle_name,  StringIds.hint_forcing_bidirectional_cycle_name,  StringIds.hint_forcing_bidirectional_cycle_url),
    NISHIO_FORCING_CHAIN("hint_rules/chaining/NishioForcingChain",           StringIds.hint_nishio_forcing_chain_name,         StringIds.hint_nishio_forcing_chain_name,         StringIds.hint_nishio_forcing_chain_url),
    DYNAMIC_DOUBLE_FORCING_CHAIN("hint_rules/chaining/DynamicDoubleForcingChain", StringIds.hint_dynamic_double_forcing_chain_name,   StringIds.hint_dynamic_double_forcing_chain_name,   StringIds.hint_dynamic_double_forcing_chain_url),
    DYNAMIC_CONTRADICTION_CHAIN("hint_rules/chaining/DynamicContradictionChain",  StringIds.hint_dynamic_contradiction_chain_name, StringIds.hint_dynamic_contradiction_chain_name, StringIds.hint_dynamic_contradiction_chain_url),
    REGION_FORCING_CHAIN("hint_rules/chaining/RegionForcingChain",           StringIds.hint_region_forcing_chain_name,   StringIds.hint_region_forcing_chain_name,   StringIds.hint_region_forcing_chain_url),
    /**
     * Uses the link id of REGION_FORCING_CHAIN, so both constants end up with the same Uri. The
     * same holds for DYNAMIC_CELL_FORCING_CHAIN and CELL_FORCING_CHAIN below.
     */
    DYNAMIC_REGION_FORCING_CHAIN("hint_rules/chaining/DynamicRegionForcingChain",           StringIds.hint_dynamic_region_forcing_chain_name,        StringIds.hint_dynamic_region_forcing_chain_name,        StringIds.hint_region_forcing_chain_url),
    CELL_FORCING_CHAIN("hint_rules/chaining/CellForcingChain",             StringIds.hint_cell_forcing_chain_name,        StringIds.hint_cell_forcing_chain_name,        StringIds.hint_cell_forcing_chain_url),
    DYNAMIC_CELL_FORCING_CHAIN("hint_rules/chaining/DynamicCellForcingChain",             StringIds.hint_dynamic_cell_forcing_chain_name,        StringIds.hint_dynamic_cell_forcing_chain_name,        StringIds.hint_cell_forcing_chain_url),
    SUE_DE_COQ("hint_rules/SueDeCoq",                               StringIds.hint_sue_de_coq_name,               StringIds.hint_sue_de_coq_name,                     StringIds.hint_sue_de_coq_url),
    /**
     * Last constant, ending the list with a semicolon before the fields. It passes StringIds.none
     * as its link id.
     */
    BRUTE_FORCE("hint_rules/BruteForce",                             StringIds.hint_brute_force_name,              StringIds.hint_brute_force_name,                      StringIds.none);

    /**
     * Path relative to the asset root, without extension. getHtmlPath and getStepHtmlPath both
     * append to it.
     */
    private String resourcePath;
    private int nameResId;
    private int descriptionResId;
    /**
     * Null when the link string fails java.net.URL parsing, so callers of getUrl must check for
     * null.
     */
    private Uri url;

    /**
     * Formats a string resource with Context.getString, whose arguments fill its format
     * placeholders. Any failure, such as an unknown id or a bad argument, is swallowed, so callers
     * cannot tell an error from a resource whose text is empty.
     */
    public static String getFormattedString(int stringId, Object... objects) {
        // Stays empty if the lookup throws, and that empty value is what the method returns.
        String html = "";
        try {
            html = AppContext.get().getString(stringId, objects);
        } catch (Throwable e) {
        }
        return html;
    }

    /**
     * Gives the single-page path, for example "hint_rules/fish/SimpleFish.html" for XWING. It is
     * relative and needs openHtmlAsset to add the root.
     */
    public final String getHtmlPath() {
        return resourcePath + ".html";
    }

    /**
     * Returns an open stream, or null if the asset or root lookup fails. The caller must check for
     * null and close the stream.
     */
    public static InputStream openHtmlAsset(String htmlPath) {
        InputStream result;
        try {
            String resourceRoot =
                    getFormattedString(StringIds.HTML_RESOURCES);
            // The root and path are joined with no separator in between, so any needed slash must
            // already be part of the HTML_RESOURCES text. For example, the root plus
            // "hint_rules/hidden/HiddenSubset_step2.html".
            result = AppContext.get().getAssets().open(resourceRoot + htmlPath);
        } catch (Exception e) {
            // AssetManager.open throws IOException for a missing file. It is logged under the tag
            // "HintType" with its cause and then turned into a null result.
            Logger.error(HintType.class.getSimpleName(), e.getMessage(), e);
            result = null;
        }
        return result;
    }


    /**
     * Runs once for each constant when the enum class is first initialized, so AppContext.get()
     * must already return a usable context by then.
     */
    HintType(String resourcePath, int nameResId, int descriptionResId, int urlResId) {
        this.resourcePath = resourcePath;
        this.nameResId = nameResId;
        this.descriptionResId = descriptionResId;

        // This lookup sits outside the try. An exception here escapes the enum's static
        // initialization, and the JVM then reports ExceptionInInitializerError on first use of
        // HintType.
        String urlString = AppContext.get().getString(urlResId);
        try {
            // only used to validate the URL
            new URL(urlString);
            // Stored only once the string has parsed as a java.net.URL.
            this.url = Uri.parse(urlString);
        } catch (MalformedURLException e) {
            // A rejected link leaves url null instead of failing construction, so entries whose
            // link resource is not a URL still load.
            this.url = null;
        }
    }

    public final Uri getUrl() {
        return url;
    }

    /**
     * Picks the page for a clue stage. For example, HIDDEN_PAIR with BIG_CLUE gives
     * "hint_rules/hidden/HiddenSubset_step2.html".
     */
    public final String getStepHtmlPath(ClueLevel step) {
        String result;
        // A null step throws NullPointerException when the enum is switched on, before the default
        // case is reached.
        switch (step) {
            case SMALL_CLUE:
                result = resourcePath + "_step1.html";
                break;
            case BIG_CLUE:
                result = resourcePath + "_step2.html";
                break;
            case HINT:
            // HINT and any value not listed above both fall through to the third-step page.
            default:
                result = resourcePath + "_step3.html";
        }
        return result;
    }

    /**
     * Formats the name resource with args. Extra arguments are ignored by the formatter, while
     * missing ones make the lookup throw, and that yields an empty string.
     */
    public final String getName(Object... args) {
        String name = "";
        try {
            name = AppContext.get().getString(nameResId, args);
        } catch (Throwable e) {
        }
        return name;
    }

    /**
     * Works like getName on the description id. For most technique entries that id is the name id,
     * so the two methods return the same text.
     */
    public final String getDescription(Object... args) {
        String description = "";
        try {
            description = AppContext.get().getString(descriptionResId, args);
        } catch (Throwable e) {
        }
        return description;
    }

    @Override
    public final String toString() {
        // Passes an explicit one-element array so that the varargs parameter holds a single null
        // instead of being a null array. A %s placeholder renders it as the text null. A
        // description needing more arguments throws inside getDescription and comes back as an
        // empty string.
        return getDescription(new Object[]{null});
    }
}
