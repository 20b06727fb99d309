/*
 * An instruction whose operand is a jump to another instruction: the if, goto and jsr families.
 * The target is a handle, so the offset is worked out when the code is written.
 */
package org.apache.bcel.generic;

import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.bcel.Const;

/**
 * A branch instruction.
 */
public class BranchInstruction extends Instruction {

    private final InstructionHandle target;

    /**
     * @param opcode the opcode
     * @param target the instruction jumped to
     */
    public BranchInstruction(final short opcode, final InstructionHandle target) {
        super(opcode, new byte[0]);
        this.target = target;
    }

    /**
     * @return the instruction jumped to (the default one of a switch)
     */
    public InstructionHandle getTarget() {
        return target;
    }

    private boolean isWide() {
        return getOpcode() == Const.GOTO_W || getOpcode() == Const.JSR_W;
    }

    @Override
    int getLength(final int position) {
        return isWide() ? 5 : 3;
    }

    @Override
    void dump(final DataOutputStream out, final int position) throws IOException {
        out.writeByte(getOpcode());
        if (isWide()) {
            out.writeInt(target.getPosition() - position);
        } else {
            out.writeShort(target.getPosition() - position);
        }
    }

    @Override
    public String toString() {
        return Const.getOpcodeName(getOpcode()) + " -> " + target.getPosition();
    }
}
