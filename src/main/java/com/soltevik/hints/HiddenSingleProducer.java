/*
 * Finds digits that can go in only one cell of a unit and reports each one as a SingleHint. A
 * single counts as a full house when the unit has one empty cell, and as a hidden single
 * otherwise. check builds a SudokuGrid from the grid and then scans the unit kinds in a fixed
 * order. Cage units come first, unless the constraints are COLOR, in which case they come last.
 * produceFor tests digits 1 to 9 in each unit, and hintCells picks the cells that explain each
 * single.
 */
package com.soltevik.hints;

import com.soltevik.app.hints.HintType;
import com.soltevik.app.hints.ResourceIds;
import com.soltevik.app.solver.HintListener;
import com.soltevik.app.solver.PuzzleException;
import com.soltevik.app.step.ClueStep;
import com.soltevik.app.model.Block;
import com.soltevik.app.model.Block2;
import com.soltevik.app.model.Cell;
import com.soltevik.app.model.CageHint;
import com.soltevik.app.model.Column;
import com.soltevik.app.model.Constraints;
import com.soltevik.app.model.Grid2;
import com.soltevik.app.model.Unit;
import com.soltevik.bitset.SudokuGrid;

import java.util.Collection;
import java.util.Collections;

/**
 * Searches for singles in units and produces a SingleHint for each single found.
 * 
 */
public final class HiddenSingleProducer implements ClueStep {

  /**
   * Together with hiddenSingles, selects which kinds of single are reported; when both are false,
   * check does nothing.
   */
  private boolean fullHouses;
  private boolean hiddenSingles;

  /**
   * Rebuilt at the start of every check call and read by produceFor; because check is
   * synchronized, two callers cannot replace it in the middle of a scan.
   */
  private SudokuGrid candidateGrid;

  public HiddenSingleProducer(boolean fullHouses, boolean hiddenSingles) {
        this.fullHouses = fullHouses;
    this.hiddenSingles = hiddenSingles;
  }

        @Override
        public synchronized void check(Grid2 grid, HintListener listener) throws PuzzleException, InterruptedException {
        if (fullHouses || hiddenSingles) {
          candidateGrid = new SudokuGrid(grid);

          // The position of cage units in the scan changes the order in which the listener
          // receives hints: cages go first except under COLOR constraints, where they are scanned
          // after Block2.
          if (grid.hasCages() && !grid.getConstraints().equals(Constraints.COLOR)) {
            produceFor(grid, CageHint.class, listener);
          }
          produceFor(grid, Block.class, listener);
          produceFor(grid, Column.class, listener);
          produceFor(grid, Block2.class, listener);
          if (grid.hasCages() && grid.getConstraints().equals(Constraints.COLOR)) {
            produceFor(grid, CageHint.class, listener);
          }
        }
  }

  private <T extends Unit> void produceFor(Grid2 grid, Class<T> unitClass, HintListener listener)
          throws PuzzleException, InterruptedException {
    for (Unit unit : grid.getUnits(unitClass)) {
        // Thread.interrupted clears the flag while it tests it, so an interrupt is turned into an
        // InterruptedException once per unit.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        // Fixed for the whole unit: with eight cells filled, every digit found in this unit is
        // reported as a full house.
        boolean fullHouse = unit.getEmptyCount() == 1;

      for (int digit = 1; digit <= 9; digit++) {
          int nrFound = 0;
          Cell cell = null;
          Collection<Cell> hintCells = null;
          // Fast path that uses the unit's own position count; the candidate count here comes from
          // the cell itself, whereas the fallback branch reads it from candidateGrid.
          if (unit.countPositions(digit) == 1) {
            cell = unit.getCell(unit.findPosition(digit));
              hintCells = hintCells(grid, cell, digit, cell.getCandidates().cardinality(), fullHouse);
            nrFound = 1;
          } else {
              // Look for the only empty cell that still has the digit as a candidate
              for (Cell testCell : unit.getCells()) {
                  // The loop stops at the second matching cell, so nrFound ends at 0, 1 or 2, and
                  // only 1 means a single.
                  if (testCell.isEmpty() && candidateGrid.hasCandidate(testCell.getColumn(), testCell.getRow(), digit)) {
                nrFound += 1;
                      if (nrFound == 1) {
                        cell = testCell;
                } else {
                  break;
                }
              }
            }
              if (nrFound == 1) {
                  hintCells = hintCells(grid, cell, digit,
                          candidateGrid.getCandidates(cell.getColumn(), cell.getRow()).cardinality(), fullHouse);
              }
          }

          // hintCells is null for a hidden single whose cell has one candidate, so such a single
          // is dropped here: a non-full-house cell with candidates {5} gives count 1, which yields
          // null and no hint.
          if (nrFound == 1 && cell != null && hintCells != null) {
              // Each single found is kept only if its kind is enabled in the constructor flags.
              if ((fullHouses && fullHouse) || (hiddenSingles && !fullHouse)) {
                listener.addHint(new SingleHint(unit, cell, digit, fullHouse, hintCells));
            }
          }

      }

    }

  }

  /**
   * Calculate all the cells that make this single "hint-able".
   * Returns null for a hidden single whose cell has only one candidate left.
   */
  private static Collection<Cell> hintCells(Grid2 grid, Cell cell, int digit,
                                            int candidateCount, boolean fullHouse) {
      Collection<Cell> result = null;
      // A full house is explained by the target cell alone, while a hidden single is explained by
      // every cell the grid returns for the digit.
      if (fullHouse) {
          result = Collections.singletonList(cell);
      } else if (candidateCount > 1) {
          result = grid.getCellsFor(digit);
      }
      return result;
  }

  @Override
  public String getTitle() {
        return HintType.getFormattedString(ResourceIds.StringIds.producer_hidden_singles, new Object[0]);
  }
}
