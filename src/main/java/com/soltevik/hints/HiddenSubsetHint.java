/*
 * Holds one hidden subset found in a unit: n digits that fit only n of its cells. It supplies what
 * hint display and solving code read from it. The constructor passes the eliminations to
 * PuzzleStep and keeps, for each subset cell, the subset digits that cell still has. Several
 * accessors withhold data depending on the ClueLevel. findPairs lists eliminations of the subset
 * digits from the unit's other positions, and the score and titles depend on whether there are 2,
 * 3 or more digits.
 */
package com.soltevik.hints;

import android.net.Uri;

import com.soltevik.app.hints.ClueLevel;
import com.soltevik.app.hints.HintType;
import com.soltevik.app.hints.ResourceIds;
import com.soltevik.app.step.Elimination;
import com.soltevik.app.step.PairFinder;
import com.soltevik.app.step.PuzzleStep;
import com.soltevik.app.step.Rated;
import com.soltevik.app.model.Candidate;
import com.soltevik.app.model.Cell;
import com.soltevik.app.model.CageHint;
import com.soltevik.app.model.Grid2;
import com.soltevik.app.model.Unit;
import com.soltevik.bitset.TextUtil;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A step representing a hidden pair, triple or quad ("hidden subset").
 * 
 * In a hidden subset, n digits of a unit can only go into the same n cells, so all other
 * candidates can be eliminated from those cells.
 * 
 */
public final class HiddenSubsetHint extends PuzzleStep implements PairFinder, Rated {

  private static final long serialVersionUID = -2657042396314409080L;

  /**
   * The subset cells, in unit order as passed by the producer.
   */
  private final Cell[] cells;
  /**
   * The subset digits, from 1 to 9; its length (2, 3 or 4) decides the score, title and icon.
   */
  private final int[] candidates;
  private final Unit unit;
  /**
   * Per cell, the subset digits the cell still has as candidates; shown at every level except
   * SMALL_CLUE.
   */
  private final Map<Cell,BitSet> candidateMap;

  /**
   * @param structure the subset digits for each cell of the subset
   * @param implication the candidates eliminated from each cell
   */
  public HiddenSubsetHint(Cell[] cells, int[] candidates, Map<Cell,BitSet> structure,
          Map<Cell,BitSet> implication, Unit unit) {
        super(implication);
    this.cells = cells;
    this.candidates = candidates;
    this.unit = unit;

    // Make sure we clear out already eliminated candidates
    Map<Cell,BitSet> tempCandidateMap = new HashMap<Cell,BitSet>();
    for (Cell cell : structure.keySet()) {
        // The clone keeps and() from changing the cell's own candidate BitSet; for example,
        // candidates {1,3,7} with structure {3,7} are stored as {3,7}.
        BitSet cellCandidates = (BitSet)cell.getCandidates().clone();
        cellCandidates.and(structure.get(cell));
      tempCandidateMap.put(cell, cellCandidates);
    }
    this.candidateMap = tempCandidateMap;
  }

  @Override
  public Collection<Cell> getCandidates(ClueLevel level) {
      // No candidate cells are given at any level.
      return null;
  }

  @Override
  public Map<Candidate, BitSet> getCandidatesFor(ClueLevel level) {
      // The eliminations passed to the constructor are shown only at HINT level.
      return level == ClueLevel.HINT ? super.getCandidatesFor(level) : null;
  }

  @Override
  public Map<Cell, BitSet> getCandidateMap(ClueLevel level, int candidate) {
      Map<Cell,BitSet> result = null;
      // The candidate argument is ignored; the same map is returned for every digit.
      if (level != ClueLevel.SMALL_CLUE) {
          result = candidateMap;
      }
      return result;
  }

  @Override
  public Unit[] getSources(ClueLevel level) {
      return new Unit[]{unit};
  }

  @Override
  public double getScore() {
        // A pair scores 3.4, a triple 4.0 and any other size 5.4, plus 0.2 in a cage; a hidden
        // triple in a cage therefore scores 4.2.
        int sz = candidates.length;
        double result = sz == 2 ? 3.4 : sz == 3 ? 4.0 : 5.4;
      // Penalize for cage.
      if (unit instanceof CageHint) {
          result += 0.2;
      }
      return result;
  }

  @Override
  public String getTitle() {
      int sz = candidates.length;
      return (sz == 2 ? HintType.HIDDEN_PAIR : sz == 3 ? HintType.HIDDEN_TRIPLE : HintType.HIDDEN_QUAD).getName(new Object[0]);
  }

  @Override
  public Uri getIconUri() {
      int sz = candidates.length;
      return (sz == 2 ? HintType.HIDDEN_PAIR : sz == 3 ? HintType.HIDDEN_TRIPLE : HintType.HIDDEN_QUAD).getUrl();
  }

  @Override
  public Collection<Elimination> findPairs(Grid2 grid, Grid2 solution) {
    Collection<Elimination> hints = new ArrayList<Elimination>();
    BitSet collectiveValues = new BitSet(9);
    BitSet temp = new BitSet(9);

    // Collects, as indexes 0 to 8, every position in the unit where any subset digit may still go;
    // for example, digits 2 and 6 placed only at positions 1 and 4 give {1,4}.
    for (int i = 0; i < candidates.length; i++) {
      unit.fillPositions(temp, candidates[i]);
      collectiveValues.or(temp);
    }

    // For each position outside that set, every subset digit still present in the matching cell of
    // the given grid becomes an Elimination; the Elimination uses the unit's cell, while the test
    // uses the grid's cell.
    for (int i = 0; i < 9; i++) {
      if (!collectiveValues.get(i)) {
        Cell cell = unit.getCell(i);
        Cell gridCell = grid.getCell(cell.getColumn(), cell.getRow());
        for (int j = 0; j < candidates.length; j++) {
          if (gridCell.hasCandidate(candidates[j])) {
            hints.add(new Elimination(cell, candidates[j], false));
          }
        }
      }    
    }

    return hints;
  }

  @Override
  public String getTitle(ClueLevel level) {
      int sz = candidates.length;
      String template = TextUtil.readResource((sz == 2 ? HintType.HIDDEN_PAIR : sz == 3 ? HintType.HIDDEN_TRIPLE : HintType.HIDDEN_QUAD).getStepHtmlPath(level));
      // The index candidates.length-2 maps 2, 3 and 4 to the words two, three and four; a length
      // outside 2 to 4 falls outside this array.
      int dispLabelid = (new int[] {ResourceIds.StringIds.two, ResourceIds.StringIds.three, ResourceIds.StringIds.four})[candidates.length-2];
      // The template receives, in order: the count word, the cells, the digits, the unit name, the
      // plain title and a type label.
      return TextUtil.format(template,
              HintType.getFormattedString(dispLabelid, new Object[0]), TextUtil.joinWithAnd(cells),
              TextUtil.joinWithAnd(candidates), unit.getName(), getTitle(),
              sz == 2 ? "Hidden_Pair" : sz == 3 ? "Hidden_Triple" : "Hidden_Quad");
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(getTitle());
    builder.append(": ");
    // More than four cells are shown only as a placeholder.
    if (cells.length <= 4) {
        builder.append(Cell.join(cells));
    }
    else {
        builder.append("Cells [...]");
    }
    builder.append(": ");
    for (int i = 0; i < candidates.length; i++) {
      if (i > 0) {
        builder.append(",");
      }
      builder.append(Integer.toString(candidates[i]));
    }
    builder.append(" in ")
            .append(unit.toString());

    return builder.toString();
  }

}
