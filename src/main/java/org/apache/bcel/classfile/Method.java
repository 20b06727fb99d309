/*
 * A method of a class.
 */
package org.apache.bcel.classfile;

import java.io.DataInput;
import java.io.IOException;

/**
 * A method.
 */
public final class Method extends FieldOrMethod {

    /**
     * @param accessFlags    the ACC_ flags
     * @param nameIndex      the index of the name
     * @param signatureIndex the index of the descriptor
     * @param attributes     the attributes
     * @param constantPool   the pool of the class
     */
    public Method(final int accessFlags, final int nameIndex, final int signatureIndex, final Attribute[] attributes, final ConstantPool constantPool) {
        super(accessFlags, nameIndex, signatureIndex, attributes, constantPool);
    }

    Method(final DataInput in, final ConstantPool constantPool) throws IOException {
        super(in, constantPool);
    }

    @Override
    public void accept(final Visitor v) {
        v.visitMethod(this);
    }

    /**
     * @return the Code attribute, or null for an abstract or native method
     */
    public Code getCode() {
        for (final Attribute attribute : getAttributes()) {
            if (attribute instanceof Code) {
                return (Code) attribute;
            }
        }
        return null;
    }
}
