package com.app.core.grid;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class RegionColoring {
    /**
     * Return a mapping of block -> color, to help us
     * display when colorizing regions. BLOCK0 is index 0, etc.
     * Adjacent regions will be represented by different integers.
     */
    public static int[] colorRegions(SudokuGrid grid) {
        // Figure out which colors are adjacent.
        ColorNode[] colorNodes = new ColorNode[9];
        for (int i = 0; i < 9; i++) {
            colorNodes[i] = new ColorNode();
        }
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                int blockIndex = grid.getBlockCode(col, row);
                // Check downward
                if (row < 8) {
                    int otherIndex = grid.getBlockCode(col, row + 1);
                    linkRegions(colorNodes, blockIndex, otherIndex);
                }
                // Check rightward
                if (col < 8) {
                    int otherIndex = grid.getBlockCode(col + 1, row);
                    linkRegions(colorNodes, blockIndex, otherIndex);
                }
            }
        }
        // Sort the nodes by # neighbors, descending.
        Integer[] sortedColorNodes = new Integer[9];
        for (int i = 0; i < 9; i++) sortedColorNodes[i] = i;
        Arrays.sort(
                sortedColorNodes,
                new Comparator() {
                    @Override
                    public final int compare(Object nodeIndex1, Object nodeIndex2) {
                        final int len1 = colorNodes[(Integer) nodeIndex1].neighbors.size();
                        final int len2 = colorNodes[(Integer) nodeIndex2].neighbors.size();
                        return len2 - len1;
                    }
                });
        // Greedily color it
        for (int i = 0; i < 9; i++) {
            int nodeIndex = sortedColorNodes[i];
            ColorNode node = colorNodes[nodeIndex];
            Set<Integer> neighborColors = new HashSet<Integer>();
            for (ColorNode neighbor : node.neighbors) {
                if (neighbor.color != -1) {
                    neighborColors.add(neighbor.color);
                }
            }
            // Pick the lowest color not used by it's neighbors! :)
            int color = 0;
            while (neighborColors.contains(color)) {
                color++;
            }
            colorNodes[nodeIndex].color = color;
        }
        // Convert the ColorNode list to just colors,
        // leaving out node relation to other nodes.
        return toColorIndices(colorNodes);
    }

    private static void linkRegions(ColorNode[] colorNodes, int blockIndex, int otherIndex) {
        if (blockIndex != otherIndex) {
            ColorNode n1 = colorNodes[blockIndex];
            ColorNode n2 = colorNodes[otherIndex];
            n1.neighbors.add(n2);
            n2.neighbors.add(n1);
        }
    }

    private static int[] toColorIndices(ColorNode[] colorNodes) {
        int[] result = new int[9];
        // Mapping from a node's color to a color numbered in order of first appearance
        Map<Integer, Integer> blockMapping = new HashMap<Integer, Integer>();
        int blockCount = 0;
        for (int i = 0; i < 9; i++) {
            ColorNode colorNode = colorNodes[i];
            int color = colorNode.color;
            if (!blockMapping.containsKey(color)) {
                blockMapping.put(color, blockCount);
                blockCount++;
            }
            result[i] = blockMapping.get(color);
        }
        return result;
    }

    static final class ColorNode {
        HashSet<ColorNode> neighbors;
        private int color;

        public ColorNode() {
            this.neighbors = new HashSet<ColorNode>();
            this.color = -1;
        }
    }
}
