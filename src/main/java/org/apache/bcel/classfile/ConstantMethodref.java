/*
 * A CONSTANT_Methodref entry: a method of a class, by the indexes of its class and its name and type.
 */
package org.apache.bcel.classfile;

import org.apache.bcel.Const;

/**
 * A CONSTANT_Methodref entry.
 */
public final class ConstantMethodref extends ConstantIndexes {

    /**
     * @param classIndex       the index of the class
     * @param nameAndTypeIndex the index of the name and type
     */
    public ConstantMethodref(final int classIndex, final int nameAndTypeIndex) {
        super(Const.CONSTANT_Methodref, classIndex, nameAndTypeIndex);
    }
}
