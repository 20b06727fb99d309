/*
 * One element_value_pair of an annotation: an element's name and its value.
 */
package org.apache.bcel.classfile;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An element name and its value.
 */
public class ElementValuePair {

    private final int nameIndex;
    private final ElementValue value;
    private final ConstantPool constantPool;

    /**
     * @param nameIndex    the index of the element's name
     * @param value        the value
     * @param constantPool the pool the pair refers to
     */
    public ElementValuePair(final int nameIndex, final ElementValue value, final ConstantPool constantPool) {
        this.nameIndex = nameIndex;
        this.value = value;
        this.constantPool = constantPool;
    }

    void dump(final DataOutputStream out) throws IOException {
        out.writeShort(nameIndex);
        value.dump(out);
    }

    /**
     * @return the value
     */
    public ElementValue getValue() {
        return value;
    }

    @Override
    public String toString() {
        return constantPool.getUtf8(nameIndex) + "=" + value.stringifyValue();
    }
}
