/*
 * A constant-pool entry made only of references: the shared class of every tag whose fields are
 * indexes (and, for CONSTANT_MethodHandle, a one-byte reference kind before the index).
 */
package org.apache.bcel.classfile;

import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.bcel.Const;

/**
 * An entry whose fields are one or two indexes.
 */
public class ConstantIndexes extends Constant {

    private final int firstIndex;
    private final int secondIndex;

    /**
     * @param tag         the CONSTANT_ tag
     * @param firstIndex  the first field (the reference kind of a method handle)
     * @param secondIndex the second field, or -1 if the tag has one
     */
    public ConstantIndexes(final byte tag, final int firstIndex, final int secondIndex) {
        super(tag);
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
    }

    /**
     * @return the first field
     */
    public int getFirstIndex() {
        return firstIndex;
    }

    /**
     * @return the second field, or -1 if the tag has one
     */
    public int getSecondIndex() {
        return secondIndex;
    }

    @Override
    public void dump(final DataOutputStream out) throws IOException {
        super.dump(out);
        if (getTag() == Const.CONSTANT_MethodHandle) {
            out.writeByte(firstIndex);
        } else {
            out.writeShort(firstIndex);
        }
        if (secondIndex >= 0) {
            out.writeShort(secondIndex);
        }
    }
}
