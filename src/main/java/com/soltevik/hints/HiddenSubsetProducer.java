/*
 * Searches each unit for size digits whose possible positions in the unit together cover exactly
 * size cells, and reports each such set that removes other candidates as a HiddenSubsetHint. check
 * scans cage units when the grid has cages, then Block, Column and Block2 units. For each unit,
 * produceFor steps through every choice of size digits out of nine, fills one position set per
 * digit and asks BitSetCombiner for their union. buildHint turns a matching union into subset
 * cells, per-cell digits and eliminations.
 */
package com.soltevik.hints;

import com.soltevik.app.hints.HintType;
import com.soltevik.app.hints.ResourceIds;
import com.soltevik.app.solver.HintListener;
import com.soltevik.app.solver.PuzzleException;
import com.soltevik.app.step.Finder;
import com.soltevik.app.step.PuzzleStep;
import com.soltevik.app.model.Block;
import com.soltevik.app.model.Block2;
import com.soltevik.app.model.Cell;
import com.soltevik.app.model.CageHint;
import com.soltevik.app.model.Column;
import com.soltevik.app.model.Grid2;
import com.soltevik.app.model.Unit;
import com.soltevik.bitset.BitSetCombiner;
import com.soltevik.bitset.Combinations;

import java.util.BitSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Searches for hidden pairs, triples and quads within units. Produces a HiddenSubsetHint
 * for each one found.
 * 
 */
public final class HiddenSubsetProducer implements Finder {
  /**
   * The number of digits in a subset; getTitle names 2, 3 and 4, and any other value gets the pair
   * title.
   */
  private final int size;

  public HiddenSubsetProducer(int size) {
    this.size = size;
  }

  @Override
  public void check(Grid2 grid, HintListener listener)
          throws PuzzleException, InterruptedException {
        if (grid.hasCages()) {
          produceFor(grid, CageHint.class, listener);
        }
    produceFor(grid, Block.class, listener);
    produceFor(grid, Column.class, listener);
    produceFor(grid, Block2.class, listener);

  }

  private <T extends Unit> void produceFor(Grid2 grid, Class<T> unitClass, HintListener listener)
          throws PuzzleException, InterruptedException {
      BitSet[] bitSets;
      Unit[] units = grid.getUnits(unitClass);

      // One Combinations object is shared by all units and reset for each one; it yields 0-based
      // indexes, which the loop below shifts to digits 1 to 9.
      Combinations valueCombinations = new Combinations(size,9);  // pick [size] of [9] digits
      bitSets = new BitSet[size];

      for (Unit unit : units) {
          // A unit is searched only when it has more than twice size empty cells; for size 2 that
          // means at least five.
          if (unit.getEmptyCount() > size*2) {
      valueCombinations.reset();
      while (valueCombinations.advance()) {
          if (Thread.interrupted()) {
              throw new InterruptedException();
          }
          int[] values = valueCombinations.currentIndices();
          for (int idx = 0; idx < values.length; idx++) {
              values[idx]++;
          }
          // The per-digit position sets are created on first use and then reused for every
          // combination and unit.
          for (int i = 0; i < size; i++) {
              if (bitSets[i] == null) {
                  bitSets[i] = new BitSet(10);
              }
              unit.fillPositions(bitSets[i], values[i]);
          }

        // Find out if the combined candidates for this set is still of cardinality [size]
        BitSet combinedCandidates = BitSetCombiner.unionWithCardinality(bitSets, size);
        // Non-null only when the union of the size position sets has exactly size positions; for
        // example, digits 3 and 8 allowed only at positions {2,6} give {2,6}.
        if (combinedCandidates != null) {
          
          // This set contains a hidden subset
          PuzzleStep hint = buildHint(unit, values, combinedCandidates);
              // A hint is also skipped when its step reports no candidates.
              if (hint != null && hint.hasCandidates()) {
            listener.addHint(hint);
          }

        }
      }
    }
    }
  }

  private PuzzleStep buildHint(Unit unit, int[] values, BitSet collectiveCandidates) {

    // For the cells in the set, where do they differ from the structure?
      BitSet valueSet = new BitSet(10);
      for (int i = 0; i < values.length; i++) {
          valueSet.set(values[i], true);
    }

    Cell[] cells = new Cell[size];
    int idx = 0;
    Map<Cell,BitSet> structure = new LinkedHashMap<Cell,BitSet>();
    Map<Cell,BitSet> implication = new HashMap<Cell,BitSet>();
      BitSet mask = null;
      // Each position in the union becomes a subset cell. Every such cell shares the same valueSet
      // as its structure entry, and mask gathers the cell's other candidates: a cell with {2,5,8}
      // in subset {2,5} gives the mask {8}.
      for (int i = 0; i < 9; i++) {
        Cell cell = unit.getCell(i);
          if (collectiveCandidates.get(i)) {
        structure.put(cell, valueSet);
        mask = null;
              for (int digit = 1; digit <= 9; digit++) {
                    if (!valueSet.get(digit) && cell.hasCandidate(digit)) {
                  if (mask == null) {
                      mask = new BitSet(10);
            }
                  mask.set(digit);
                    }
        }
        if (mask != null && !mask.isEmpty()) {
        implication.put(cell, mask);
        }
        // The union has exactly size positions, so idx never goes past the end of cells.
        cells[idx++] = cell;
      }
    }

    // Returns null when no subset cell holds a digit outside the subset, because then there is
    // nothing to eliminate.
    return implication.isEmpty() ? null : new HiddenSubsetHint(cells, values, structure, implication, unit);
  }

  @Override
  public String getTitle() {
        int id = ResourceIds.StringIds.producer_hidden_pair;
      switch (size) {
          case 2: id = ResourceIds.StringIds.producer_hidden_pair; break;
          case 3: id = ResourceIds.StringIds.producer_hidden_triple; break;
          case 4: id = ResourceIds.StringIds.producer_hidden_quad; break;
      }
      return HintType.getFormattedString(id, new Object[0]);
  }
}
