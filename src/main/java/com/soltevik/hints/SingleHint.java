package com.soltevik.hints;

import android.net.Uri;

import com.soltevik.app.hints.ClueLevel;
import com.soltevik.app.hints.HintType;
import com.soltevik.app.step.AbstractHint;
import com.soltevik.app.step.Rated;
import com.soltevik.app.model.Block;
import com.soltevik.app.model.Block2;
import com.soltevik.app.model.Cell;
import com.soltevik.app.model.Column;
import com.soltevik.app.model.Unit;
import com.soltevik.bitset.TextUtil;

import java.util.Collection;

/**
 * A step representing a single, which is either a full house or a hidden single. If
 * fullHouse is set to true then it is a full house.
 */
public final class SingleHint extends AbstractHint implements Rated {

  /**
   * Changing this value breaks reading back SingleHint objects serialized with the current one.
   */
  private static final long serialVersionUID = -637211617441619733L;

  private final boolean fullHouse;

  /**
   * Creates a hint step.
   *
   * @param unit The unit in which the hidden single occurs
   * @param target The hidden single cell
   * @param value The hidden single value
   * @param fullHouse true if this is a full house
   * @param hintCells The collection of cells signifying the hidden single
   */
  public SingleHint(Unit unit, Cell target, int value, boolean fullHouse,
          Collection<Cell> hintCells) {
        super(unit, target, value, hintCells, null);
    this.fullHouse = fullHouse;
  }

  /**
   * Full house always scores 1.0, whatever its unit. A hidden single scores 1.2 in a Block, 1.5 in
   * a Block2 or Column, and 1.8 in any other unit.
   */
  @Override
  public double getScore() {
      Unit unit = getSources(ClueLevel.HINT)[0];
    double score;
    if (fullHouse) {
      score = 1.0;
    }
    else {
      if (unit instanceof Block) {
        score = 1.2;
      }
      else if (unit instanceof Block2 || unit instanceof Column) {
        score = 1.5;
      }
      else {
        score = 1.8;
      }
    }
    return score;
  }

  @Override
  public String getTitle() {
    // Only the hidden-single title names its unit in brackets. The full-house title has no suffix.
    return fullHouse ? HintType.FULL_HOUSE.getName(new Object[0]) :
            HintType.HIDDEN_SINGLE.getName(new Object[0]) + " (" + super.getSources(ClueLevel.HINT)[0]+ ")";
  }

  @Override
  public Uri getIconUri() {
    return (fullHouse ? HintType.FULL_HOUSE : HintType.HIDDEN_SINGLE).getUrl();
  }

  @Override
  public Collection<Cell> getCandidates(ClueLevel level) {
      // Candidates are withheld only at SMALL_CLUE.
      return level != ClueLevel.SMALL_CLUE ? super.getCandidates(level) : null;
  }

  @Override
  public Cell getTarget(ClueLevel level) {
      // The target cell is revealed only at the HINT level.
      return level == ClueLevel.HINT ? super.getTarget(level) : null;
  }

  @Override
  public String getTitle(ClueLevel level) {
      String template = TextUtil.readResource((fullHouse ? HintType.FULL_HOUSE : HintType.HIDDEN_SINGLE).getStepHtmlPath(level));
      return TextUtil.format(template, super.getTarget(level).toString(),
              Integer.toString(super.getIndex()), super.getSources(ClueLevel.HINT)[0].getName());
  }

  @Override
  public String toString() {
    return getTitle() + ": " + super.toString();
  }

        @Override
        public int getRank() {
                return 3;
        }

}
