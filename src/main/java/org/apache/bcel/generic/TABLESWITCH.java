/*
 * The tableswitch instruction: a contiguous range of match values, one target offset each.
 */
package org.apache.bcel.generic;

import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.bcel.Const;

/**
 * The tableswitch instruction.
 */
public class TABLESWITCH extends Select {

    /**
     * @param match         the match values, ascending by one
     * @param targets       the target of each match
     * @param defaultTarget the target of every other value
     */
    public TABLESWITCH(final int[] match, final InstructionHandle[] targets, final InstructionHandle defaultTarget) {
        super(Const.TABLESWITCH, match, targets, defaultTarget);
    }

    @Override
    int getLength(final int position) {
        return 1 + padding(position) + 12 + 4 * getTargets().length;
    }

    @Override
    void dump(final DataOutputStream out, final int position) throws IOException {
        super.dump(out, position);
        out.writeInt(getMatchs()[0]);
        out.writeInt(getMatchs()[getMatchs().length - 1]);
        for (final InstructionHandle target : getTargets()) {
            out.writeInt(target.getPosition() - position);
        }
    }
}
