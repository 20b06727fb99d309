/*
 * An element value that is one constant: a primitive, a String ('s') or a class literal ('c'),
 * by the index of its constant.
 */
package org.apache.bcel.classfile;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A constant element value.
 */
public class SimpleElementValue extends ElementValue {

    private int index;

    /**
     * @param type         the tag, a character of "BCDFIJSZsc"
     * @param index        the index of the constant
     * @param constantPool the pool the value refers to
     */
    public SimpleElementValue(final int type, final int index, final ConstantPool constantPool) {
        super(type, constantPool);
        this.index = index;
    }

    @Override
    public void dump(final DataOutputStream out) throws IOException {
        super.dump(out);
        out.writeShort(index);
    }

    /**
     * @param index the index of the new constant
     */
    public void setIndex(final int index) {
        this.index = index;
    }

    @Override
    public String stringifyValue() {
        final Constant constant = getConstantPool().getConstant(index);
        switch (getType()) {
        case 's': case 'c':
            return ((ConstantUtf8) constant).getBytes();
        case 'Z':
            return String.valueOf(((ConstantInteger) constant).getBytes() != 0);
        case 'C':
            return String.valueOf((char) ((ConstantInteger) constant).getBytes());
        case 'J':
            return String.valueOf(((ConstantLong) constant).getBytes());
        case 'F':
            return String.valueOf(((ConstantFloat) constant).getBytes());
        case 'D':
            return String.valueOf(((ConstantDouble) constant).getBytes());
        default:
            return String.valueOf(((ConstantInteger) constant).getBytes());
        }
    }
}
