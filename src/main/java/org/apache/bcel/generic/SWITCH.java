/*
 * Builds the switch instruction for a set of match values: the values are sorted, each keeping
 * its target; dense values give a tableswitch, whose gaps go to the default target, and sparse
 * ones a lookupswitch.
 */
package org.apache.bcel.generic;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Chooses and builds a tableswitch or lookupswitch.
 */
public final class SWITCH {

    private final Select instruction;

    /**
     * @param match         the match values, in any order
     * @param targets       the target of each match
     * @param defaultTarget the target of every other value
     */
    public SWITCH(final int[] match, final InstructionHandle[] targets, final InstructionHandle defaultTarget) {
        final Integer[] order = new Integer[match.length];
        Arrays.setAll(order, i -> i);
        Arrays.sort(order, Comparator.comparingInt(i -> match[i]));
        final int[] sortedMatch = new int[match.length];
        final InstructionHandle[] sortedTargets = new InstructionHandle[match.length];
        for (int i = 0; i < order.length; i++) {
            sortedMatch[i] = match[order[i]];
            sortedTargets[i] = targets[order[i]];
        }
        final long range = match.length == 0 ? Long.MAX_VALUE : (long) sortedMatch[match.length - 1] - sortedMatch[0] + 1;
        if (range > 2L * match.length) {
            instruction = new LOOKUPSWITCH(sortedMatch, sortedTargets, defaultTarget);
            return;
        }
        final int[] tableMatch = new int[(int) range];
        final InstructionHandle[] tableTargets = new InstructionHandle[(int) range];
        Arrays.fill(tableTargets, defaultTarget);
        for (int i = 0; i < tableMatch.length; i++) {
            tableMatch[i] = sortedMatch[0] + i;
        }
        for (int i = 0; i < sortedMatch.length; i++) {
            tableTargets[sortedMatch[i] - sortedMatch[0]] = sortedTargets[i];
        }
        instruction = new TABLESWITCH(tableMatch, tableTargets, defaultTarget);
    }

    /**
     * @return the switch instruction
     */
    public Instruction getInstruction() {
        return instruction;
    }
}
