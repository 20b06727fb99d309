/*
 * An enum constant as element value ('e'): the indexes of the enum type's descriptor and of the
 * constant's name.
 */
package org.apache.bcel.classfile;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An enum element value.
 */
public class EnumElementValue extends ElementValue {

    private final int typeIndex;
    private final int valueIndex;

    /**
     * @param type         the tag 'e'
     * @param typeIndex    the index of the enum type's descriptor
     * @param valueIndex   the index of the constant's name
     * @param constantPool the pool the value refers to
     */
    public EnumElementValue(final int type, final int typeIndex, final int valueIndex, final ConstantPool constantPool) {
        super(type, constantPool);
        this.typeIndex = typeIndex;
        this.valueIndex = valueIndex;
    }

    @Override
    public void dump(final DataOutputStream out) throws IOException {
        super.dump(out);
        out.writeShort(typeIndex);
        out.writeShort(valueIndex);
    }

    @Override
    public String stringifyValue() {
        return getConstantPool().getUtf8(valueIndex);
    }
}
