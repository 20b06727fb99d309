/*
 * Shared instances of the instructions that have no operands and that the library builds.
 */
package org.apache.bcel.generic;

import org.apache.bcel.Const;

/**
 * Instructions without operands.
 */
public final class InstructionConst {

    /** nop. */
    public static final Instruction NOP = new Instruction(Const.NOP, new byte[0]);
    /** aload_0. */
    public static final Instruction ALOAD_0 = new Instruction(Const.ALOAD_0, new byte[0]);
    /** ireturn. */
    public static final Instruction IRETURN = new Instruction(Const.IRETURN, new byte[0]);
    /** return. */
    public static final Instruction RETURN = new Instruction(Const.RETURN, new byte[0]);

    private InstructionConst() {
    }
}
