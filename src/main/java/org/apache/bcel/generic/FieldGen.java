/*
 * Builds a field of a class being generated, with a ConstantValue attribute when it has an
 * initial value.
 */
package org.apache.bcel.generic;

import org.apache.bcel.classfile.Attribute;
import org.apache.bcel.classfile.ConstantPool;
import org.apache.bcel.classfile.Field;
import org.apache.bcel.classfile.Unknown;

/**
 * Builds a field.
 */
public class FieldGen {

    private final int accessFlags;
    private final Type type;
    private final String name;
    private final ConstantPoolGen cp;
    private int initValueIndex = -1;

    /**
     * @param accessFlags the ACC_ flags
     * @param type        the field's type
     * @param name        the field's name
     * @param cp          the pool of the class
     */
    public FieldGen(final int accessFlags, final Type type, final String name, final ConstantPoolGen cp) {
        this.accessFlags = accessFlags;
        this.type = type;
        this.name = name;
        this.cp = cp;
    }

    /**
     * @param value the initial value, written as a ConstantValue attribute
     */
    public void setInitValue(final int value) {
        initValueIndex = cp.addInteger(value);
    }

    /**
     * @return the field
     */
    public Field getField() {
        final int nameIndex = cp.addUtf8(name);
        final int signatureIndex = cp.addUtf8(type.getSignature());
        final int attributeNameIndex = initValueIndex < 0 ? -1 : cp.addUtf8("ConstantValue");
        final ConstantPool pool = cp.getFinalConstantPool();
        final Attribute[] attributes = initValueIndex < 0 ? new Attribute[0]
            : new Attribute[] {new Unknown(attributeNameIndex, 2, Instruction.toU2(initValueIndex), pool)};
        return new Field(accessFlags, nameIndex, signatureIndex, attributes, pool);
    }
}
