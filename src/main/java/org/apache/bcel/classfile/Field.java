/*
 * A field of a class.
 */
package org.apache.bcel.classfile;

import java.io.DataInput;
import java.io.IOException;

/**
 * A field.
 */
public final class Field extends FieldOrMethod {

    /**
     * @param accessFlags    the ACC_ flags
     * @param nameIndex      the index of the name
     * @param signatureIndex the index of the descriptor
     * @param attributes     the attributes
     * @param constantPool   the pool of the class
     */
    public Field(final int accessFlags, final int nameIndex, final int signatureIndex, final Attribute[] attributes, final ConstantPool constantPool) {
        super(accessFlags, nameIndex, signatureIndex, attributes, constantPool);
    }

    Field(final DataInput in, final ConstantPool constantPool) throws IOException {
        super(in, constantPool);
    }

    @Override
    public void accept(final Visitor v) {
        v.visitField(this);
    }
}
