/*
 * The lookupswitch instruction: sorted match values, each paired with a target offset.
 */
package org.apache.bcel.generic;

import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.bcel.Const;

/**
 * The lookupswitch instruction.
 */
public class LOOKUPSWITCH extends Select {

    /**
     * @param match         the match values, ascending
     * @param targets       the target of each match
     * @param defaultTarget the target of every other value
     */
    public LOOKUPSWITCH(final int[] match, final InstructionHandle[] targets, final InstructionHandle defaultTarget) {
        super(Const.LOOKUPSWITCH, match, targets, defaultTarget);
    }

    @Override
    int getLength(final int position) {
        return 1 + padding(position) + 8 + 8 * getTargets().length;
    }

    @Override
    void dump(final DataOutputStream out, final int position) throws IOException {
        super.dump(out, position);
        out.writeInt(getMatchs().length);
        for (int i = 0; i < getMatchs().length; i++) {
            out.writeInt(getMatchs()[i]);
            out.writeInt(getTargets()[i].getPosition() - position);
        }
    }
}
