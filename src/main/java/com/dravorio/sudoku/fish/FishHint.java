/*
 * Describes one single-digit elimination pattern, either locked candidates or a basic, finned or
 * sashimi fish, built from pairs of base and cover units. A strategy fills it with the pattern's
 * cells, the digit, a candidate map, an elimination map and, for finned fish, a map of fin cells.
 * The clue-level getters choose which of these maps to reveal. The number of unit pairs, together
 * with the finned and sashimi flags, selects the difficulty score, the title, the icon and the
 * HTML step template. equals and hashCode depend only on the digit, the cells and the flags.
 */
package com.dravorio.sudoku.fish;

import android.net.Uri;

import com.soltevik.app.hints.ClueLevel;
import com.soltevik.app.hints.HintType;
import com.soltevik.app.hints.ResourceIds;
import com.soltevik.app.model.Block;
import com.soltevik.app.model.CageHint;
import com.soltevik.app.model.Candidate;
import com.soltevik.app.model.Cell;
import com.soltevik.app.model.Grid2;
import com.soltevik.app.model.Unit;
import com.soltevik.app.step.Elimination;
import com.soltevik.app.step.PairFinder;
import com.soltevik.app.step.PuzzleStep;
import com.soltevik.app.step.Rated;
import com.soltevik.bitset.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Map;

/**
 * Hint for locked candidates (pointing, claiming) and for basic,
 * finned and sashimi fish. The units are stored as pairs of
 * a base unit followed by a cover unit.
 */
public final class FishHint extends PuzzleStep
                       implements PairFinder, Rated {
    /**
     * Cells that make up the pattern; toString, equals and hashCode use them, while the candidate
     * maps drive what is displayed.
     */
    private final Cell[] cells;
    /**
     * Set only by the finned constructor; sashimi is tested before finned in every switch, so a
     * sashimi hint is always also finned.
     */
    private boolean finned = false;
    private boolean sashimi = false;
    private final int digit;
    /**
     * Candidates forming the pattern itself, which getCandidateMap returns at every clue level
     * except SMALL_CLUE.
     */
    private final Map<Cell, BitSet> candidates;
    /**
     * Fin cells; when non-null, getEliminationMap returns this map instead of the superclass
     * elimination map.
     */
    private Map<Cell, BitSet> finnedCandidates = null;

    private static final long serialVersionUID = 46393987314482276L;

    /**
     * Units stored as base, cover, base, cover, and so on; sets.length / 2 is the pair count, so
     * an X-wing stores four units and a pointing or claiming hint stores two.
     */
    private final Unit[] sets;

    /**
     * Constructor for unfinned fish and locked candidates; the eliminations go to PuzzleStep.
     */
    public FishHint(final Cell[] xCells,
                                   final int xDigit,
                           final Map<Cell, BitSet> fishCandidates,
                           final Map<Cell, BitSet> eliminations,
                           final Unit... fishLines) {
        super(eliminations);
        cells = xCells;
        digit = xDigit;
        candidates = fishCandidates;
        sets = fishLines;
        // Stays null so that getEliminationMap falls back to the superclass map.
        finnedCandidates = null;
    }

    /**
     * Constructor for finned fish: it reuses the basic constructor, then marks the hint finned;
     * finnedSashimi only adds the sashimi flag on top.
     */
    public FishHint(final Cell[] xCells,
            final int xDigit,
            final Map<Cell, BitSet> fishCandidates,
            final Map<Cell, BitSet> finCandidates,
            final boolean finnedSashimi,
            final Map<Cell, BitSet> eliminations,
            final Unit... fishLines) {
        this(xCells, xDigit, fishCandidates, eliminations, fishLines);
        finnedCandidates = finCandidates;
        finned = true;
        sashimi = finnedSashimi;
    }

    @Override
    public final Collection<Cell> getCandidates(final ClueLevel cl) {
        /* not applicable */
        return null;
    }

    @Override
    public final Map<Cell, BitSet> getCandidateMap(final ClueLevel cl,
            final int seed) {
        // At SMALL_CLUE nothing is shown; at every other level the whole pattern is highlighted.
        if (cl != ClueLevel.SMALL_CLUE) {
            return candidates;
        }
        return null;
    }

    @Override
    public final Map<Cell, BitSet> getEliminationMap(final ClueLevel cl,
                          final int seed) {
        if (cl != ClueLevel.SMALL_CLUE) {
            // A finned hint highlights its fin cells in place of the eliminations.
            if (finnedCandidates == null) {
                return super.getEliminationMap(cl, seed);
            } else {
                return finnedCandidates;
            }
        }
        return null;
    }

    @Override
    public final Map<Candidate, BitSet> getCandidatesFor(final ClueLevel cl) {
        // The per-candidate map is revealed only at the HINT level.
        if (cl == ClueLevel.HINT) {
            return super.getCandidatesFor(cl);
        }
        return null;
    }

    @Override
    public final Unit[] getSources(final ClueLevel cl) {
        // The units are returned at every clue level, still in base/cover pair order.
        return sets;
    }

    @Override
    public final double getScore() {
        double score = 0d;
        
        // The pair count chooses the base rating. With one pair, a line base gives 2.8 and a block
        // base gives 2.6, and a cage on either side adds 0.2, so a block paired with a cage scores
        // 2.8. With two pairs the scores are 3.2 plain, 3.4 finned and 3.5 sashimi.
        switch (this.sets.length / 2) {
            case 1:
            	score = 2.8;
            	if (this.sets[0] instanceof Block) {
            	    score = 2.6;
            	}
            	if (this.sets[0] instanceof CageHint || this.sets[1] instanceof CageHint) {
            	    score += 0.2;
            	}
                break;
            case 2:
                score = 3.2;

                if (sashimi) {
                    score = 3.5;
                } else if (finned) {
                    score = 3.4;
                }
                break;
            case 3:
                score = 3.8;

                if (sashimi) {
                    score = 4.2;
                } else if (finned) {
                    score = 4.0;
                }
                break;
            // Four or more pairs, and also zero, fall here.
            default:
                score = 5.2;

                if (sashimi) {
                    score = 5.6;
                } else if (finned) {
                    score = 5.4;
                }
                break;
        }

        return score;
    }

    @Override
    public final String getTitle() {
        String title = null;
        
        // One pair is named pointing when the base is a block and claiming otherwise, passing the
        // base unit's name; two to four pairs choose the X-wing, Swordfish or Jellyfish variant.
        switch (sets.length / 2) {
        	case 1:
        		if (sets[0] instanceof Block) {
        			title = HintType.POINTING.getName(new Object[] {sets[0].toString()});
        		} else {
        			title = HintType.CLAIMING.getName(new Object[] {sets[0].toString()});
        		}
        		break;
            case 2:
                if (sashimi) {
                    title = HintType.SASHIMI_XWING.getName(new Object[0]);
                } else if (finned) {
                    title = HintType.FINNED_XWING.getName(new Object[0]);
                } else {
                    title = HintType.XWING.getName(new Object[0]);
                }
                break;
            case 3:
                if (sashimi) {
                    title = HintType.SASHIMI_SWORDFISH.getName(new Object[0]);
                } else if (finned) {
                    title = HintType.FINNED_SWORDFISH.getName(new Object[0]);
                } else {
                    title = HintType.SWORDFISH.getName(new Object[0]);
                }
                break;
            case 4:
                if (sashimi) {
                    title = HintType.SASHIMI_JELLYFISH.getName(new Object[0]);
                } else if (finned) {
                    title = HintType.FINNED_JELLYFISH.getName(new Object[0]);
                } else {
                    title = HintType.JELLYFISH.getName(new Object[0]);
                }
                break;
        }

        return title;
    }

    @Override
    public final Uri getIconUri() {
        Uri path = null;

        // Selects the icon with the same rules as getTitle.
        switch (sets.length / 2) {
        	case 1:
        		if (sets[0] instanceof Block) {
        			path = HintType.POINTING.getUrl();
        		} else {
        			path = HintType.CLAIMING.getUrl();
        		}
        		break;
            case 2:
                if (sashimi) {
                    path = HintType.SASHIMI_XWING.getUrl();
                } else if (finned) {
                    path = HintType.FINNED_XWING.getUrl();
                } else {
                    path = HintType.XWING.getUrl();
                }
                break;
            case 3:
                if (sashimi) {
                    path = HintType.SASHIMI_SWORDFISH.getUrl();
                } else if (finned) {
                    path = HintType.FINNED_SWORDFISH.getUrl();
                } else {
                    path = HintType.SWORDFISH.getUrl();
                }
                break;
            case 4:
                if (sashimi) {
                    path = HintType.SASHIMI_JELLYFISH.getUrl();
                } else if (finned) {
                    path = HintType.FINNED_JELLYFISH.getUrl();
                } else {
                    path = HintType.JELLYFISH.getUrl();
                }
                break;
        }

        return path;
    }

    @Override
    public final Collection<Elimination> findPairs(
            final Grid2 game, final Grid2 solved) {
        // Each base unit sits at an even index and is scanned position by position. The cell of
        // the working grid is looked up by this cell's x and y, so both grids must index cells the
        // same way.
        final Collection<Elimination> pairs = new ArrayList<Elimination>();
        /* cells of the base units that still hold the digit in the game grid
         * but not in this hint, and that lie on none of the cover units */
        for (int i = 0; i < sets.length; i += 2) {
            for (int j = 0; j < 9; j++) {
                final Cell xCell = sets[i].getCell(j);
                
                if (game.getCell(xCell.getX(), xCell.getY()).hasCandidate(digit)
                        && !xCell.hasCandidate(digit)) {
                    boolean found = false;
                    
                    // Every cover unit (odd index) is checked; found is never reset, so a single
                    // match anywhere is enough to skip the cell.
                    for (int k = 1; k < sets.length; k += 2) {
	                    for (int l = 0; l < 9; l++) {
	                    	if (sets[k].getCell(l).equals(xCell)) {
	                    		found = true;
	                    	}
	                    }
                    }
                    
                    if (!found) {
                        // The final false argument is passed the same way for every cell produced
                        // here.
                        pairs.add(new Elimination(xCell, digit, false));
                    }
                }
            }
        }

        return pairs;
    }

    @Override
	public final String getTitle(final ClueLevel cl) {
        HintType type = null;
        final int lineCount = sets.length / 2;

        // One pair returns straight away, using the pointing or claiming template filled with the
        // digit, both unit labels and the title. Larger fish pick a type and fill the shared
        // template below.
        switch (lineCount) {
            case 1:
                return TextUtil.format(TextUtil.readResource((sets[0] instanceof Block
                        ? HintType.POINTING : HintType.CLAIMING).getStepHtmlPath(cl)),
                        Integer.toString(digit), sets[0].getLabel(), sets[1].getLabel(), getTitle());
            case 2:
                type = sashimi ? HintType.SASHIMI_XWING
                        : finned ? HintType.FINNED_XWING : HintType.XWING;
                break;
            case 3:
                type = sashimi ? HintType.SASHIMI_SWORDFISH
                        : finned ? HintType.FINNED_SWORDFISH : HintType.SWORDFISH;
                break;
            case 4:
                type = sashimi ? HintType.SASHIMI_JELLYFISH
                        : finned ? HintType.FINNED_JELLYFISH : HintType.JELLYFISH;
                break;
            default:
                break;
        }

        final String path = TextUtil.readResource(type.getStepHtmlPath(cl));
        // These word resources are indexed by count minus two, so index 0 is "two" and index 6 is
        // "eight".
        final int[] sizes = new int[] {
            ResourceIds.StringIds.two,
            ResourceIds.StringIds.three,
            ResourceIds.StringIds.four,
            ResourceIds.StringIds.five,
            ResourceIds.StringIds.six,
            ResourceIds.StringIds.seven,
            ResourceIds.StringIds.eight,
        };
        final String today = getTitle();
        final String digitString = Integer.toString(digit);
        // For example, a Swordfish has lineCount 3, which picks sizes[1], the word "three".
        final String sizeString = HintType.getFormattedString(sizes[lineCount - 2], new Object[0]);
        final String baseName = sets[0].toString();
        final String coverName = sets[1].toString();
        Cell[] finCells = new Cell[0];
        // The empty finCells array only serves as the type template for toArray; the keys come
        // from the inherited no-argument getCandidates.
        final Cell[] eliminationCells = getCandidates().keySet().toArray(finCells);
        if (finned) {
            finCells = finnedCandidates.keySet().toArray(finCells);
        }
        final int finCount;
        if (finned) {
            finCount = finCells.length;
        } else {
            finCount = 0;
        }
        // Three fins give sizes[1], the word "three", and plural "s"; a single fin or an unfinned
        // hint gives empty strings for both.
        final String finCountString = finned && finCount >= 2
                ? HintType.getFormattedString(sizes[finCount - 2], new Object[0]) : "";
        final String plural = finned && finCount >= 2 ? "s" : "";
        // The title is split on whitespace and its first two words are passed as the last template
        // arguments; a one-word title sends an empty second word.
        final String[] todays = today.split("\\s");

        return TextUtil.format(path,
	        today, digitString, sizeString, baseName, coverName,
		    	    Cell.describe(eliminationCells), Cell.describe(finCells),
	                finCountString, plural,
	                todays[0], (todays.length > 1 ? todays[1] : ""));
    }

    @Override
	public final String toString() {
        // With two units this produces "title: cells: digit in A and B". With an even count of
        // four or more it produces "in 2 As and 2 Bs", using only the first base and first cover
        // names. Odd counts add no unit text.
        final StringBuilder buf = new StringBuilder();

        buf.append(getTitle());
        buf.append(": ");
        buf.append(Cell.describe(cells));
        buf.append(": ");
        buf.append(digit);

        if (sets != null) {
            if (sets.length == 2) {
                buf.append(" in ");
                buf.append(sets[0].toString());
                buf.append(" and ");
                buf.append(sets[1].toString());
            } else if (sets.length >= 4 && sets.length % 2 == 0) {
                buf.append(" in " + sets.length / 2 + " ");
                buf.append(sets[0].toString());
                buf.append("s and " + sets.length / 2 + " ");
                buf.append(sets[1].toString());
                buf.append("s");
            }
        }

        return buf.toString();
    }

    @Override
	public final boolean equals(final Object object) {
        if (object instanceof FishHint) {
            final FishHint lhs = (FishHint) object;
            // Cell order is ignored: the lengths must match and every cell of the other hint must
            // appear here. The units and the maps are not compared.
            return digit == lhs.digit
                    && cells.length == lhs.cells.length && finned == lhs.finned && sashimi == lhs.sashimi
                    && Arrays.asList(cells).containsAll(Arrays.asList(lhs.cells));
        } else {
            return false;
        }
    }

    @Override
	public final int hashCode() {
        // XOR makes the hash independent of cell order, which matches equals.
        int hashCodeValue = 0;

        for (final Cell c : cells) {
            hashCodeValue ^= c.hashCode();
        }

        return digit ^ hashCodeValue;
    }
}
