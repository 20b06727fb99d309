/*
 * What fields and methods share: access flags, a name, a descriptor and attributes.
 */
package org.apache.bcel.classfile;

import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A field or a method of a class.
 */
public abstract class FieldOrMethod implements Node {

    private final int accessFlags;
    private final int nameIndex;
    private final int signatureIndex;
    private final Attribute[] attributes;
    private final ConstantPool constantPool;

    /**
     * @param accessFlags    the ACC_ flags
     * @param nameIndex      the index of the name
     * @param signatureIndex the index of the descriptor
     * @param attributes     the attributes
     * @param constantPool   the pool of the class
     */
    protected FieldOrMethod(final int accessFlags, final int nameIndex, final int signatureIndex, final Attribute[] attributes,
        final ConstantPool constantPool) {
        this.accessFlags = accessFlags;
        this.nameIndex = nameIndex;
        this.signatureIndex = signatureIndex;
        this.attributes = attributes;
        this.constantPool = constantPool;
    }

    /**
     * Reads a field_info or method_info.
     *
     * @param in           where to read
     * @param constantPool the pool of the class
     * @throws IOException if reading fails
     */
    protected FieldOrMethod(final DataInput in, final ConstantPool constantPool) throws IOException {
        this(in.readUnsignedShort(), in.readUnsignedShort(), in.readUnsignedShort(), Attribute.readAttributes(in, constantPool), constantPool);
    }

    /**
     * @param out where to write
     * @throws IOException if writing fails
     */
    public void dump(final DataOutputStream out) throws IOException {
        out.writeShort(accessFlags);
        out.writeShort(nameIndex);
        out.writeShort(signatureIndex);
        Attribute.dumpAttributes(out, attributes);
    }

    /**
     * @return the ACC_ flags
     */
    public int getAccessFlags() {
        return accessFlags;
    }

    /**
     * @return the attributes
     */
    public Attribute[] getAttributes() {
        return attributes;
    }

    /**
     * @return the name
     */
    public String getName() {
        return constantPool.getUtf8(nameIndex);
    }

    /**
     * @return the descriptor
     */
    public String getSignature() {
        return constantPool.getUtf8(signatureIndex);
    }

    @Override
    public String toString() {
        return getSignature() + " " + getName();
    }
}
