/*
 * Holds fixed int identifiers, grouped in one nested class and keyed by name, that other code
 * passes along to look up text such as hint titles, hint links, solving-technique names, reasoning
 * phrases, digit words, region words and difficulty labels. Nothing here is computed or mutable,
 * so the class carries no state and has no call order. The numbers follow no single pattern: some
 * groups run consecutively and others are scattered. A lookup should therefore name the constant
 * it wants rather than derive one id from another by arithmetic, except where a comment below
 * shows that a run is contiguous.
 */
package com.soltevik.app.hints;

/** resource id constants */
public final class ResourceIds {

    /**
     * Static and nested, so members are read as ResourceIds.StringIds.name with no instance of
     * either class. Every member is a public static final int set from a literal, which makes it a
     * compile-time constant. Java copies such values into each class that references them, so
     * changing a number here has no effect on callers until they are recompiled too. Such
     * constants can also serve as switch case labels.
     */
    public static final class StringIds {
        // --- HTML content ---
        public static final int HTML_RESOURCES = 2131165238;
        
        // --- Values ---
        
        public static final int value         = 2131165860;

        public static final int none          = 2131166070;

        // --- Initial assumption ---
        public static final int initial_assumption = 2131165500;

        // --- Digit names ---

        public static final int two           = 2131165859;
        /**
         * The digit words from two through eight do not run in digit order: two is 2131165859,
         * three 2131165831, four 2131165380 and five 2131165375. Mapping a digit to its word
         * therefore needs an explicit table or switch. Offset arithmetic gives wrong answers: for
         * digit 3, two + (3 - 2) = 2131165860, which is the id of value, not three.
         */
        public static final int three         = 2131165831;
        public static final int four          = 2131165380;
        public static final int five          = 2131165375;
        public static final int six           = 2131165740;
        public static final int seven         = 2131165739;
        /**
         * eight (2131165374) sits just below five (2131165375) even though it is declared last,
         * which is another reason the digit words cannot be indexed by offset.
         */
        public static final int eight         = 2131165374;

        // common words
        public static final int on            = 2131165515;
        public static final int or            = 2131165552;
        public static final int then          = 2131165830;
        /**
         * The trailing underscore is needed because if is a reserved Java keyword and cannot be
         * used as an identifier.
         */
        public static final int if_           = 2131165499;
        public static final int and           = 2131165245;
        /**
         * These four words have unrelated ids (2131165290, 2131165373, 2131165509 and 2131165284),
         * so each one must be named directly.
         */
        public static final int contains      = 2131165290;
        public static final int doesntcontain = 2131165373;
        public static final int mustcontain   = 2131165509;
        public static final int cantcontain   = 2131165284;

        // --- hints ---

        public static final int hint_unique_name = 2131166047;
        /**
         * The five numbered unique links form one contiguous run from 2131166042 to 2131166046, so
         * base + (n - 1) works for n from 1 to 5. For example, n = 3 gives 2131166044, which is
         * hint_unique_3_url. There is no bounds check in the numbers: n = 6 gives 2131166047,
         * which is hint_unique_name rather than any link.
         */
        public static final int hint_unique_1_url = 2131166042;
        public static final int hint_unique_2_url = 2131166043;
        public static final int hint_unique_3_url = 2131166044;
        public static final int hint_unique_4_url = 2131166045;
        public static final int hint_unique_5_url = 2131166046;

        public static final int hint_naked = 2131166001;
        public static final int hint_hidden = 2131165987;
        public static final int hint_cell = 2131165393;
        public static final int hint_cells = 2131165394;
        /**
         * hint_set5 to hint_set7 run from 2131166030 to 2131166032. Stepping one past the run with
         * size 8 gives 2131166033, which is hint_stuvwxyz_wing_name, so any size-to-id arithmetic
         * must stay within 5 to 7.
         */
        public static final int hint_set5 = 2131166030;
        public static final int hint_set6 = 2131166031;
        public static final int hint_set7 = 2131166032;

        public static final int hint_loop = 2131166000;

        /**
         * Each naked name/url pair is adjacent, with the url one above the name. Numerically the
         * pairs sort as pair (2131166002), quad (004), single (006) and triple (008), which does
         * not match the order they are declared in, so one base id cannot be reached from another
         * by size.
         */
        public static final int hint_naked_single_name = 2131166006;
        public static final int hint_naked_single_url = 2131166007;

        public static final int hint_naked_pair_name = 2131166002;
        public static final int hint_naked_pair_url = 2131166003;

        public static final int hint_naked_triple_name = 2131166008;
        public static final int hint_naked_triple_url = 2131166009;

        public static final int hint_naked_quad_name = 2131166004;
        public static final int hint_naked_quad_url = 2131166005;

        /**
         * These three subset words are not consecutive (2131166012, 2131166039, 2131166016). Code
         * that picks one by subset size needs an explicit choice for each size.
         */
        public static final int hint_pair = 2131166012;
        public static final int hint_triple = 2131166039;
        public static final int hint_quad = 2131166016;

        /**
         * The hidden pairs use the same layout as the naked ones, url equal to name + 1, with pair
         * 2131165988, quad 990, single 992 and triple 994, again out of declaration order.
         */
        public static final int hint_hidden_single_name = 2131165992;
        public static final int hint_hidden_single_url = 2131165993;

        public static final int hint_hidden_pair_name = 2131165988;
        public static final int hint_hidden_pair_url = 2131165989;

        public static final int hint_hidden_triple_name = 2131165994;
        public static final int hint_hidden_triple_url = 2131165995;

        public static final int hint_hidden_quad_name = 2131165990;
        public static final int hint_hidden_quad_url = 2131165991;

        /**
         * Here the three ids run name, string, url (2131166013, 014, 015), so the url is name + 2.
         * For the naked single it is name + 1. Assuming a fixed name-to-url step would fetch the
         * string id for this technique.
         */
        public static final int hint_pointing_name = 2131166013;
        public static final int hint_pointing_url = 2131166015;
        public static final int hint_pointing_string = 2131166014;

        public static final int hint_rectangle = 2131166017;

        /**
         * The claiming trio repeats that layout, name 2131165951, string 952 and url 953, so again
         * the url is two above the name.
         */
        public static final int hint_claiming_name = 2131165951;
        public static final int hint_claiming_url = 2131165953;
        public static final int hint_claiming_string = 2131165952;

        /**
         * For most of the fish patterns below, the url is one above its name. For example,
         * hint_xwing_name 2131166057 pairs with url 2131166058, and hint_finned_xwing_name
         * 2131165964 with url 2131165965.
         */
        public static final int hint_xwing_name = 2131166057;
        public static final int hint_xwing_url = 2131166058;
        public static final int hint_swordfish_name = 2131166037;
        public static final int hint_swordfish_url = 2131166038;
        public static final int hint_jellyfish_name = 2131165998;
        public static final int hint_jellyfish_url = 2131165999;
        public static final int hint_finned_xwing_name = 2131165964;
        public static final int hint_finned_xwing_url = 2131165965;
        public static final int hint_sashimi_xwing_name = 2131166028;
        public static final int hint_sashimi_xwing_url = 2131166029;
        public static final int hint_finned_jellyfish_name = 2131165960;
        public static final int hint_finned_jellyfish_url = 2131165961;
        public static final int hint_sashimi_swordfish_name = 2131166026;
        public static final int hint_sashimi_swordfish_url = 2131166027;
        public static final int hint_sashimi_jellyfish_name = 2131166024;
        public static final int hint_sashimi_jellyfish_url = 2131166025;

        public static final int hint_finned_swordfish_name = 2131165962;
        public static final int hint_finned_swordfish_url = 2131165963;

        public static final int hint_generalized_xwing = 2131165986;

        public static final int hint_aligned_pair_exclusion_url = 2131165933;
        public static final int hint_aligned_subset_exclusion_name = 2131165934;
        public static final int hint_aligned_subset_exclusion_url = 2131165935;

        public static final int hint_almostlockedcandidates_name = 2131165936;
        public static final int hint_almostlockedcandidates_url = 2131165937;

        public static final int hint_almostlockedset_xz_name = 2131165941;
        public static final int hint_almostlockedset_xz_url = 2131165942;

        public static final int hint_almostlockedset_xy_wing_name = 2131165939;
        public static final int hint_almostlockedset_xy_wing_url = 2131165940;

        public static final int hint_rstuvwxyz_wing_name = 2131166022;
        public static final int hint_rstuvwxyz_wing_url = 2131166023;

        public static final int hint_stuvwxyz_wing_name = 2131166033;
        public static final int hint_stuvwxyz_wing_url = 2131166034;

        public static final int hint_tuvwxyz_wing_name = 2131166040;
        public static final int hint_tuvwxyz_wing_url = 2131166041;

        public static final int hint_uvwxyz_wing_name = 2131166048;
        public static final int hint_uvwxyz_wing_url = 2131166049;

        public static final int hint_vwxyz_wing_name = 2131166050;
        public static final int hint_vwxyz_wing_url = 2131166051;

        public static final int hint_wxyz_wing_name = 2131166054;
        public static final int hint_wxyz_wing_url = 2131166055;

        public static final int hint_xyz_wing_name = 2131166061;
        public static final int hint_xyz_wing_url = 2131166062;

        public static final int hint_xy_wing_name = 2131166059;
        public static final int hint_xy_wing_url = 2131166060;

        /**
         * The wing phrase ids are close together but declared out of order: onvalue 2131165426,
         * reasoning 427 and the W-wing onvalue 428.
         */
        public static final int hint_wing_reasoning = 2131165427;
        public static final int hint_wing_onvalue = 2131165426;
        public static final int hint_wwing_onvalue = 2131165428;

        public static final int hint_w_wing_name = 2131166052;
        public static final int hint_w_wing_url = 2131166053;

        public static final int hint_xchain = 2131166056;
        public static final int hint_ychain = 2131166063;

        public static final int hint_almostlockedset_xy_chain_name = 2131165938;


        /**
         * The forcing-chain names and urls interleave: chain name 2131165973 and url 974, plural
         * name 975, xchain name 976 and url 977, plural xchain name 978, Turbot name 979 and url
         * 980, xychain name 981 and url 982, plural xychain name 983. Only the singular forms have
         * a matching url next to them.
         */
        public static final int hint_forcing_chain_name = 2131165973;
        public static final int hint_forcing_chain_url = 2131165974;
        public static final int hint_forcing_chains_name = 2131165975;

        public static final int hint_forcing_xchain_name = 2131165976;
        public static final int hint_forcing_xychain_name = 2131165981;
        public static final int hint_forcing_xchains_name = 2131165978;
        public static final int hint_forcing_xychains_name = 2131165983;

        public static final int hint_forcing_xychain_url = 2131165982;
        public static final int hint_forcing_xchain_url = 2131165977;

        public static final int hint_forcing_xchainturbot_name = 2131165979;
        public static final int hint_forcing_xchainturbot_url = 2131165980;

        public static final int hint_full_house_name = 2131165984;
        public static final int hint_full_house_url = 2131165985;

        public static final int hint_nishio_forcing_chain_name = 2131166010;
        public static final int hint_nishio_forcing_chain_url = 2131166011;

        public static final int hint_dynamic_cell_forcing_chain_name = 2131165954;
        public static final int hint_cell_forcing_chain_name = 2131165949;
        public static final int hint_cell_forcing_chain_url = 2131165950;
        public static final int hint_dynamic_contradiction_chain_name = 2131165955;
        public static final int hint_dynamic_contradiction_chain_url = 2131165956;
        public static final int hint_dynamic_region_forcing_chain_name = 2131165959;
        public static final int hint_region_forcing_chain_name = 2131166018;
        public static final int hint_region_forcing_chain_url = 2131166019;
        public static final int hint_dynamic_double_forcing_chain_name = 2131165957;
        public static final int hint_dynamic_double_forcing_chain_url = 2131165958;

        /**
         * The bidirectional cycle ids form one contiguous run from 2131165966 to 2131165972 in the
         * order declared, with the plural name at 968 between the cycle url and the xcycle name.
         */
        public static final int hint_forcing_bidirectional_cycle_name = 2131165966;
        public static final int hint_forcing_bidirectional_cycle_url = 2131165967;
        public static final int hint_forcing_bidirectional_cycles_name = 2131165968;
        public static final int hint_forcing_bidirectional_xcycle_name = 2131165969;
        public static final int hint_forcing_bidirectional_xcycle_url = 2131165970;
        public static final int hint_forcing_bidirectional_ycycle_name = 2131165971;
        public static final int hint_forcing_bidirectional_ycycle_url = 2131165972;

        public static final int hint_bug_name = 2131165947;
        public static final int hint_bug_url = 2131165948;

        public static final int hint_avoidablerectangle_name = 2131165943;
        public static final int hint_avoidablerectangle_url = 2131165944;

        public static final int hint_hiddenuniquerectangle_name = 2131165996;
        public static final int hint_hiddenuniquerectangle_url = 2131165997;

        public static final int hint_remote_pairs_name = 2131166020;
        public static final int hint_remote_pairs_url = 2131166021;

        public static final int hint_sue_de_coq_name = 2131166035;
        public static final int hint_sue_de_coq_url = 2131166036;

        public static final int hint_brute_force_name = 2131165945;
        public static final int hint_brute_force_url = 2131165946;

        /**
         * In the status messages below, a string is not always its name + 1. The incorrect-digits
         * name is 2131165398 but its string is 2131165401, because the nodetails name (399) and
         * string (400) sit between them. Each message id must be named on its own.
         */
        public static final int hint_multiple_solutions_name = 2131165406;
        public static final int hint_multiple_solutions_string = 2131165407;
        public static final int hint_incorrect_digits_name = 2131165398;
        public static final int hint_incorrect_digits_string = 2131165401;
        public static final int hint_incorrect_digits_nodetails_name = 2131165399;
        public static final int hint_incorrect_digits_nodetails_string = 2131165400;
        public static final int hint_incorrect_digit_name = 2131165396;
        public static final int hint_incorrect_digit_string = 2131165397;
        public static final int hint_missing_pencil_marks_name = 2131165404;
        public static final int hint_missing_pencil_marks_string = 2131165405;
        public static final int hint_incorrect_pencil_marks_name = 2131165402;
        public static final int hint_incorrect_pencil_marks_string = 2131165403;
        public static final int hint_pencil_marks_2eliminate_name = 2131165414;
        public static final int hint_pencil_marks_2eliminate_string = 2131165415;
        public static final int hint_too_few_givens_name = 2131165424;
        public static final int hint_too_few_givens_string = 2131165425;
        public static final int hint_no_solution_name = 2131165410;
        public static final int hint_no_solution_string = 2131165411;
        public static final int hint_solved_name = 2131165422;
        public static final int hint_solved_string = 2131165423;
        public static final int hint_analysis_name = 2131165388;
        public static final int hint_analysis_string = 2131165389;
        public static final int hint_analysis_failed_name = 2131165386;
        public static final int hint_analysis_failed_string = 2131165387;
        public static final int hint_no_hints_name = 2131165408;
        public static final int hint_no_hints_string = 2131165409;
        /**
         * hint_off is 2131165412 and hint_on 2131165413. These are separate constants, so callers
         * choose between them explicitly instead of adding a flag value to one of them.
         */
        public static final int hint_off = 2131165412;
        public static final int hint_on = 2131165413;
        /**
         * The region words are declared block, column, row, extraregion, but their values run
         * block 2131165416, column 417, extraregion 418, row 419. A table built in declaration
         * order and one sorted by value will disagree on the last two entries.
         */
        public static final int hint_region_block = 2131165416;
        public static final int hint_region_column = 2131165417;
        public static final int hint_region_row = 2131165419;
        public static final int hint_region_extraregion = 2131165418;
        public static final int hint_solution_name = 2131165420;
        public static final int hint_solution_string = 2131165421;
        public static final int hint_ase_reasoning1 = 2131165391;
        public static final int hint_ase_reasoning2 = 2131165392;

        /**
         * The producer ids all fall between 2131166081 and 2131166120, but they are declared out
         * of numeric order. For example, almost_locked_candidates 2131166083 comes before
         * aligned_pairs 2131166081. Iterating over the range by value will not follow this list.
         */
        public static final int producer_almost_locked_candidates = 2131166083;
        public static final int producer_almost_locked_set = 2131166084;
        public static final int producer_aligned_pairs = 2131166081;
        public static final int producer_aligned_subsets = 2131166082;
        
        public static final int producer_avoidable_rectangles = 2131166085;
        public static final int producer_multiple_forcing_chains = 2131166101;
        public static final int producer_nested_forcing_chains = 2131166106;
        public static final int producer_hidden_unique_rectangles = 2131166098;
        public static final int producer_uniqueness_tests = 2131166113;
        public static final int producer_w_wings = 2131166116;
        public static final int producer_bugs = 2131166087;
        public static final int producer_xwing = 2131166118;
        public static final int producer_rstuvwxyz_wings = 2131166108;
        public static final int producer_swordfish = 2131166111;
        public static final int producer_stuvwxyz_wings = 2131166109;
        public static final int producer_jellyfish = 2131166099;
        public static final int producer_tuvwxyz_wings = 2131166112;
        public static final int producer_finned_xwing = 2131166092;
        public static final int producer_uvwxyz_wings = 2131166114;
        public static final int producer_finned_swordfish = 2131166091;
        public static final int producer_vwxyz_wings = 2131166115;
        public static final int producer_finned_jellyfish = 2131166090;
        public static final int producer_wxyz_wings = 2131166117;
        public static final int producer_xyz_wings = 2131166120;
        public static final int producer_xy_wings = 2131166119;
        public static final int producer_forcing_chains = 2131166093;
        public static final int producer_dynamic_forcing_chains = 2131166088;
        public static final int producer_dynamic_forcing_chains_plus = 2131166089;
        public static final int producer_brute_force = 2131166086;
        public static final int producer_nishio_chains = 2131166107;
        public static final int producer_hidden_singles = 2131166096;
        public static final int producer_hidden_pair = 2131166094;
        public static final int producer_hidden_triple = 2131166097;
        public static final int producer_hidden_quad = 2131166095;
        public static final int producer_naked_singles = 2131166104;
        public static final int producer_naked_pair = 2131166102;
        public static final int producer_naked_triple = 2131166105;
        public static final int producer_sue_de_coq = 2131166110;

        public static final int producer_locked_candidates = 2131166100;
        public static final int producer_naked_quad = 2131166103;

        /**
         * The five reasoning ids span 2131165559 to 2131165563. onlypossiblevalue (562) is
         * declared before chainDetails (560), so order by value differs from declaration order
         * here too.
         */
        public static final int reasoning_canoccuronlyonce = 2131165559;
        public static final int reasoning_onlyonevalue = 2131165561;
        public static final int reasoning_onlyremainingposition = 2131165563;
        public static final int reasoning_onlypossiblevalue = 2131165562;
        public static final int reasoning_chainDetails = 2131165560;

        /**
         * The difficulty ids are consecutive from 2131165796 to 2131165805 in declaration order,
         * and that order is alphabetical by suffix. Comparing the ints does not rank difficulty:
         * easy (2131165798) is larger than advanced (2131165796). Any ranking of levels has to be
         * kept apart from these numbers.
         */
        public static final int sudoku_difficulty_advanced = 2131165796;
        public static final int sudoku_difficulty_beyond_nightmare = 2131165797;
        public static final int sudoku_difficulty_easy = 2131165798;
        public static final int sudoku_difficulty_fiendish = 2131165799;
        public static final int sudoku_difficulty_hard = 2131165800;
        public static final int sudoku_difficulty_moderate = 2131165801;
        public static final int sudoku_difficulty_nightmare = 2131165802;
        public static final int sudoku_difficulty_unknown = 2131165803;
        public static final int sudoku_difficulty_veryeasy = 2131165804;
        public static final int sudoku_difficulty_veryhard = 2131165805;
    }

}
