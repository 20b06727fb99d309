/*
 * The element_value of JVMS 4.7.16.1: a one-byte tag and a body that the tag selects, and the
 * reader that picks the subclass by the tag.
 */
package org.apache.bcel.classfile;

import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The value of an annotation element.
 */
public abstract class ElementValue {

    private final int type;
    private final ConstantPool constantPool;

    /**
     * @param type         the tag, a character of "BCDFIJSZsec@["
     * @param constantPool the pool the value refers to
     */
    protected ElementValue(final int type, final ConstantPool constantPool) {
        this.type = type;
        this.constantPool = constantPool;
    }

    /**
     * Reads one value.
     *
     * @param in               where to read
     * @param constantPool     the pool the value refers to
     * @param isRuntimeVisible the visibility given to a nested annotation
     * @return the value
     * @throws IOException if reading fails
     * @throws ClassFormatException for an undefined tag
     */
    public static ElementValue read(final DataInput in, final ConstantPool constantPool, final boolean isRuntimeVisible) throws IOException {
        final int type = in.readUnsignedByte();
        switch (type) {
        case 'B': case 'C': case 'D': case 'F': case 'I': case 'J': case 'S': case 'Z': case 's': case 'c':
            return new SimpleElementValue(type, in.readUnsignedShort(), constantPool);
        case 'e':
            return new EnumElementValue(type, in.readUnsignedShort(), in.readUnsignedShort(), constantPool);
        case '@':
            return new AnnotationElementValue(type, AnnotationEntry.read(in, constantPool, isRuntimeVisible), constantPool);
        case '[':
            final ElementValue[] values = new ElementValue[in.readUnsignedShort()];
            for (int i = 0; i < values.length; i++) {
                values[i] = read(in, constantPool, isRuntimeVisible);
            }
            return new ArrayElementValue(type, values, constantPool);
        default:
            throw new ClassFormatException("Undefined element value tag " + type);
        }
    }

    /**
     * Writes the tag; subclasses write their body after it.
     *
     * @param out where to write
     * @throws IOException if writing fails
     */
    public void dump(final DataOutputStream out) throws IOException {
        out.writeByte(type);
    }

    /**
     * @return the pool the value refers to
     */
    public ConstantPool getConstantPool() {
        return constantPool;
    }

    /**
     * @return the tag
     */
    public int getType() {
        return type;
    }

    /**
     * @return the value as text
     */
    public abstract String stringifyValue();

    @Override
    public String toString() {
        return stringifyValue();
    }
}
