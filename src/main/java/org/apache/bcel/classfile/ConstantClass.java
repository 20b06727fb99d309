/*
 * A CONSTANT_Class entry: a class or interface, by the index of its internal name.
 */
package org.apache.bcel.classfile;

import org.apache.bcel.Const;

/**
 * A CONSTANT_Class entry.
 */
public final class ConstantClass extends ConstantIndexes {

    /**
     * @param nameIndex the index of the name
     */
    public ConstantClass(final int nameIndex) {
        super(Const.CONSTANT_Class, nameIndex, -1);
    }
}
