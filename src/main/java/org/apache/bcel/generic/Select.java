/*
 * What tableswitch and lookupswitch share: match values, a target for each and a default target,
 * written after padding that aligns the operands to four bytes.
 */
package org.apache.bcel.generic;

import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.bcel.Const;

/**
 * A switch instruction.
 */
public abstract class Select extends BranchInstruction {

    private final int[] match;
    private final InstructionHandle[] targets;

    /**
     * @param opcode        TABLESWITCH or LOOKUPSWITCH
     * @param match         the match values, ascending
     * @param targets       the target of each match
     * @param defaultTarget the target of every other value
     */
    protected Select(final short opcode, final int[] match, final InstructionHandle[] targets, final InstructionHandle defaultTarget) {
        super(opcode, defaultTarget);
        this.match = match;
        this.targets = targets;
    }

    /** Padding bytes after the opcode at the position. */
    static int padding(final int position) {
        return 3 - position % 4;
    }

    /**
     * @return the match values
     */
    public int[] getMatchs() {
        return match;
    }

    /**
     * @return the target of each match
     */
    public InstructionHandle[] getTargets() {
        return targets;
    }

    /** Writes the opcode, the padding and the default offset. */
    @Override
    void dump(final DataOutputStream out, final int position) throws IOException {
        out.writeByte(getOpcode());
        out.write(new byte[padding(position)]);
        out.writeInt(getTarget().getPosition() - position);
    }

    @Override
    public String toString() {
        final StringBuilder text = new StringBuilder(Const.getOpcodeName(getOpcode())).append(" default -> ").append(getTarget().getPosition());
        for (int i = 0; i < match.length; i++) {
            text.append(", ").append(match[i]).append(" -> ").append(targets[i].getPosition());
        }
        return text.toString();
    }
}
