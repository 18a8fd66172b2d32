/*
 * Reports avoidable-rectangle hints on grids without cages, treating every empty cell with at
 * least two candidates as the scanned empty corner of a rectangle. For each candidate of that
 * cell, it looks for a diagonally opposite cell filled during solving (not given) with that value
 * in another Block unit. It then takes the two side corners where their rows and columns cross,
 * and the four corners must fill exactly two Block units. If both side corners hold the same
 * non-given value, the four-argument hint removes the rectangle value from the scanned cell. If
 * one side corner is empty, the five-argument hint takes its eliminations from buildEliminations.
 */
package com.soltevik.app.avoidable;

import com.soltevik.app.hints.HintType;
import com.soltevik.app.hints.ResourceIds.StringIds;
import com.soltevik.app.step.Finder;
import com.soltevik.bitset.BitSetIterator;
import com.soltevik.bitset.BitSetUtil;
import com.soltevik.app.solver.HintListener;
import com.soltevik.app.solver.PuzzleException;
import com.soltevik.app.model.Block;
import com.soltevik.app.model.Cell;
import com.soltevik.app.model.Grid2;

import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AvoidableRectangleFinder implements Finder {

    @Override
    public void check(final Grid2 grid, final HintListener listener)
                throws PuzzleException, InterruptedException {
        // Cage grids are skipped entirely, so this finder gives no hint for them.
        if (grid.hasCages()) {
            return;
        }

        // One iterator serves all cells; reset is called before each cell's candidate loop.
        BitSetIterator iterator = new BitSetIterator<>();

        for (int line = 0; line < 9; ++line) {
            for (int colIndex = 0; colIndex < 9; ++colIndex) {
                Cell cell = grid.getCell(colIndex, line);
                BitSet candidates = cell.getCandidates();

                // Filled cells cannot be the empty corner, and a cell with a single candidate is
                // skipped as well.
                if (!cell.isEmpty() || candidates.cardinality() < 2) {
                    continue;
                }

                iterator.reset(candidates);
                while (iterator.hasNext()) {
                    // rectangle is the value the diagonally opposite filled corner must hold.
                    int rectangle = iterator.nextIndex();

                    Block box = grid.getUnitOf(Block.class, cell);
                    int boxId = box.getIndex();

                    int columnIndex = cell.getX();
                    int rowIndex = cell.getY();

                    // Band and stack bounds of the cell: a cell at column 4, row 1 gives columns
                    // 3..5 and rows 0..2.
                    int minColumnRange = columnIndex / 3 * 3;
                    int maxColumnRange = minColumnRange + 2;

                    int minRowRange = rowIndex / 3 * 3;
                    int maxRowRange = minRowRange + 2;

                    for (int y = 0; y < 9; ++y) {
                        for (int x = 0; x < 9; ++x) {
                            // Thread.interrupted clears the flag as it throws, and it is checked
                            // at every scanned position so a long scan stops promptly.
                            if (Thread.interrupted()) {
                                throw new InterruptedException();
                            }

                            // Only cells sharing a row band or column stack with the cell
                            if (y < minRowRange || y > maxRowRange) {
                                // A position is skipped only when it lies outside both ranges:
                                // with the example above, (7,5) is skipped while (7,2) and (4,8)
                                // are kept.
                                if (x < minColumnRange || x > maxColumnRange) {
                                    continue;
                                }
                            }

                            Cell opposite = grid.getCell(x, y);
                            Block otherBox = grid.getUnitOf(Block.class, opposite);
                            int oppositeValue = opposite.getValue();
                            int oppositeBoxId = otherBox.getIndex();

                            // Only values placed during solving count for the opposite corner, and
                            // givens are excluded.
                            if (opposite.isEmpty() || opposite.isGiven()) {
                                continue;
                            }

                            // An opposite corner in the scanned cell's own Block unit is rejected.
                            if (oppositeValue != rectangle || oppositeBoxId == boxId) {
                                continue;
                            }

                            // A shared row or column would make a side corner coincide with the
                            // cell itself, for example y == rowIndex gives dike == cell.
                            if (y == rowIndex || x == columnIndex) {
                                continue;
                            }

                            // dike shares the cell's column and the opposite's row, and dike2
                            // shares the cell's row and the opposite's column.
                            Cell dike = grid.getCell(cell.getX(), y);
                            Cell dike2 = grid.getCell(x, cell.getY());
                            int dikeBoxId = grid.getUnitOf(Block.class, dike).getIndex();
                            int dikeBoxId2 = grid.getUnitOf(Block.class, dike2).getIndex();

                            // The corners must split into two Block units in one of two ways:
                            // opposite with dike and cell with dike2, or opposite with dike2 and
                            // cell with dike.
                            if (oppositeBoxId != dikeBoxId || dikeBoxId2 != boxId) {
                                if (oppositeBoxId != dikeBoxId2 || dikeBoxId != boxId) {
                                    continue;
                                }
                            }

                            final AvoidableRectangleHint step;
                            // When both side corners are empty, dike still holds an empty cell
                            // after the swap, so the filled check below rejects the rectangle.
                            if (dike.isEmpty() || dike2.isEmpty()) {
                                // secondDike is the empty corner, dike the filled one
                                Cell secondDike;
                                if (dike.isEmpty()) {
                                    secondDike = dike;
                                    dike = dike2;
                                } else {
                                    secondDike = dike2;
                                }

                                // With exactly two candidates this yields the value that is not
                                // rectangle: for {3,8} and rectangle 3, nextSetBit(0) gives 3, so
                                // the search resumes at 4 and yields 8.
                                BitSet bits = cell.getCandidates();
                                int additionalCandidate = bits.nextSetBit(0);
                                if (additionalCandidate == rectangle) {
                                    additionalCandidate = bits.nextSetBit(rectangle + 1);
                                }

                                int dikeCandidate = dike.getValue();
                                BitSet dikeBits = secondDike.getCandidates();

                                // The pattern needs the cell to hold rectangle plus exactly one
                                // extra value, and the filled side corner to be placed during
                                // solving with a value that is not a candidate of the cell. The
                                // empty side corner must hold exactly that value and the extra
                                // value.
                                if (bits.cardinality() != 2 || dike.isEmpty() || dike.isGiven()
                                            || bits.get(dikeCandidate)
                                            || !secondDike.isEmpty() || dikeBits.cardinality() != 2
                                            || !dikeBits.get(dikeCandidate) || !dikeBits.get(additionalCandidate)) {
                                    step = null;
                                } else {
                                    // The extra value is removed from every cell that sees both
                                    // empty corners.
                                    Map<Cell, BitSet> links =
                                            buildEliminations(secondDike, cell, additionalCandidate);

                                    // AvoidableRectangleHint relies on this order: index 0
                                    // opposite, 1 filled side corner, 2 empty side corner, 3
                                    // scanned cell.
                                    List<Cell> linkCells = Arrays.asList(opposite, dike, secondDike, cell);
                                    step = new AvoidableRectangleHint(linkCells, rectangle, dikeCandidate,
                                            additionalCandidate, links);
                                    // Steps without eliminations are dropped.
                                    if (!step.hasCandidates()) {
                                        continue;
                                    }
                                }
                            } else {
                                int candidate1 = dike.getValue();
                                int candidate2 = dike2.getValue();

                                // Both side corners must be non-given and share a value, and that
                                // value must not be a candidate of the scanned cell.
                                if (dike.isEmpty() || dike.isGiven() || dike2.isEmpty() || dike2.isGiven()
                                            || candidate1 != candidate2) {
                                    step = null;
                                } else if (cell.getCandidates().get(candidate1)) {
                                    step = null;
                                } else {
                                    Map<Cell, BitSet> links = new HashMap<>();
                                    // The only elimination is rectangle from the scanned cell.
                                    links.put(cell, BitSetUtil.singleton(rectangle));

                                    List<Cell> linkCells = Arrays.asList(opposite, dike, dike2, cell);

                                    step = new AvoidableRectangleHint(linkCells, rectangle, candidate1, links);
                                    if (!step.hasCandidates()) {
                                        continue;
                                    }
                                }
                            }

                            // step is null when the pattern was rejected; hints without candidates
                            // were already skipped above.
                            if (step != null && step.hasCandidates()) {
                                listener.addHint(step);
                            }
                        }
                    }
                }
            }
        }
    }

    @SuppressWarnings("PMD.CollapsibleIfStatements")
    private static Map<Cell, BitSet> buildEliminations(final Cell eliminated, final Cell placed, final int value) {
        Map<Cell, BitSet> links = new HashMap<>();

        // LinkedHashSet keeps the order of placed's house cells, and retainAll leaves only those
        // also in eliminated's houses.
        Set<Cell> intersection = new LinkedHashSet<>(placed.getHouseCells());
        intersection.retainAll(eliminated.getHouseCells());

        BitSet eliminatedCandidates = BitSetUtil.singleton(value);

        for (Cell other : intersection) {
            if (other.hasCandidate(value)) {
                links.put(other, eliminatedCandidates);
            }
        }

        return links;
    }

    @Override
    public String getTitle() {
        return HintType.getFormattedString(StringIds.producer_avoidable_rectangles);
    }
}
