/*
 * A CONSTANT_NameAndType entry: a member's name and descriptor, by their indexes.
 */
package org.apache.bcel.classfile;

import org.apache.bcel.Const;

/**
 * A CONSTANT_NameAndType entry.
 */
public final class ConstantNameAndType extends ConstantIndexes {

    /**
     * @param nameIndex      the index of the name
     * @param signatureIndex the index of the descriptor
     */
    public ConstantNameAndType(final int nameIndex, final int signatureIndex) {
        super(Const.CONSTANT_NameAndType, nameIndex, signatureIndex);
    }
}
