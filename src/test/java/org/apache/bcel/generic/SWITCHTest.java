/*
 * Checks that SWITCH, given match values out of order, builds a TABLESWITCH whose matches are
 * sorted ascending and whose targets are reordered to stay with their matches.
 */
package org.apache.bcel.generic;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

class SWITCHTest {

    @Test
    void testUnsortedMatchBuildsSortedTableSwitch() {
        final InstructionList il = new InstructionList();
        // The NOP handles only serve as distinct branch targets, so identity comparison of the
        // targets shows which match each one ended up with.
        final InstructionHandle defaultTarget = il.append(InstructionConst.NOP);
        final InstructionHandle target1 = il.append(InstructionConst.NOP);
        final InstructionHandle target2 = il.append(InstructionConst.NOP);
        final InstructionHandle target3 = il.append(InstructionConst.NOP);

        // Matches pair by index with targets: 2 goes with target2, 1 with target1 and 3 with
        // target3.
        final SWITCH swInstruction = new SWITCH(new int[]{2, 1, 3}, new InstructionHandle[]{target2, target1, target3}, defaultTarget);
        final Select select = (Select) swInstruction.getInstruction();

        Assertions.assertInstanceOf(TABLESWITCH.class, select);
        Assertions.assertArrayEquals(new int[]{1, 2, 3}, select.getMatchs());
        Assertions.assertArrayEquals(new InstructionHandle[]{target1, target2, target3}, select.getTargets());
    }

    @Test
    void testSparseMatchBuildsSortedLookupSwitch() {
        final InstructionList il = new InstructionList();
        final InstructionHandle defaultTarget = il.append(InstructionConst.NOP);
        final InstructionHandle target1 = il.append(InstructionConst.NOP);
        final InstructionHandle target2 = il.append(InstructionConst.NOP);
        final InstructionHandle target3 = il.append(InstructionConst.NOP);

        final Select select = (Select) new SWITCH(new int[]{1000, -5, 7}, new InstructionHandle[]{target3, target1, target2}, defaultTarget)
            .getInstruction();

        Assertions.assertInstanceOf(LOOKUPSWITCH.class, select);
        Assertions.assertArrayEquals(new int[]{-5, 7, 1000}, select.getMatchs());
        Assertions.assertArrayEquals(new InstructionHandle[]{target1, target2, target3}, select.getTargets());
    }
}
