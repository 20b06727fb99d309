/*
 * A CONSTANT_Fieldref entry: a field, by the indexes of its class and its name and type.
 */
package org.apache.bcel.classfile;

import org.apache.bcel.Const;

/**
 * A CONSTANT_Fieldref entry.
 */
public final class ConstantFieldref extends ConstantIndexes {

    /**
     * @param classIndex       the index of the class
     * @param nameAndTypeIndex the index of the name and type
     */
    public ConstantFieldref(final int classIndex, final int nameAndTypeIndex) {
        super(Const.CONSTANT_Fieldref, classIndex, nameAndTypeIndex);
    }
}
