/*
 * The base of every attribute of a class, field, method, Code or record component, and the
 * reader that picks an attribute's class by its name.
 */
package org.apache.bcel.classfile;

import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.bcel.Const;

/**
 * An attribute: a name index, a length and a body.
 */
public abstract class Attribute implements Node {

    private final byte tag;
    private final int nameIndex;
    private int length;
    private final ConstantPool constantPool;

    /**
     * @param tag          the ATTR_ tag of the kind
     * @param nameIndex    the index of the attribute's name
     * @param length       the length of the body in bytes
     * @param constantPool the pool the attribute refers to
     */
    protected Attribute(final byte tag, final int nameIndex, final int length, final ConstantPool constantPool) {
        this.tag = tag;
        this.nameIndex = nameIndex;
        this.length = length;
        this.constantPool = constantPool;
    }

    /**
     * Reads one attribute; its name picks the class that reads the body.
     *
     * @param in           where to read
     * @param constantPool the pool of the class
     * @return the attribute
     * @throws IOException if reading fails, EOFException if the input ends early
     */
    public static Attribute readAttribute(final DataInput in, final ConstantPool constantPool) throws IOException {
        final int nameIndex = in.readUnsignedShort();
        final int length = in.readInt();
        switch (constantPool.getUtf8(nameIndex)) {
        case "Code":
            return new Code(nameIndex, length, in, constantPool);
        case "Record":
            return new Record(nameIndex, length, in, constantPool);
        case "RuntimeVisibleTypeAnnotations":
            return new RuntimeVisibleTypeAnnotations(nameIndex, length, in, constantPool);
        case "RuntimeInvisibleTypeAnnotations":
            return new RuntimeInvisibleTypeAnnotations(nameIndex, length, in, constantPool);
        default:
            return new Unknown(nameIndex, length, in, constantPool);
        }
    }

    /** Reads a u2 count and that many attributes. */
    static Attribute[] readAttributes(final DataInput in, final ConstantPool constantPool) throws IOException {
        final Attribute[] attributes = new Attribute[in.readUnsignedShort()];
        for (int i = 0; i < attributes.length; i++) {
            attributes[i] = readAttribute(in, constantPool);
        }
        return attributes;
    }

    /** Writes a u2 count and the attributes. */
    static void dumpAttributes(final DataOutputStream out, final Attribute[] attributes) throws IOException {
        out.writeShort(attributes.length);
        for (final Attribute attribute : attributes) {
            attribute.dump(out);
        }
    }

    /** Copies each attribute into the given pool. */
    static Attribute[] copyAttributes(final Attribute[] attributes, final ConstantPool constantPool) {
        final Attribute[] copies = new Attribute[attributes.length];
        for (int i = 0; i < attributes.length; i++) {
            copies[i] = attributes[i].copy(constantPool);
        }
        return copies;
    }

    /**
     * @param constantPool the pool the copy refers to
     * @return a deep copy bound to that pool
     */
    public abstract Attribute copy(ConstantPool constantPool);

    /**
     * Writes the name index and the stored length; subclasses write the body after them.
     *
     * @param out where to write
     * @throws IOException if writing fails
     */
    public void dump(final DataOutputStream out) throws IOException {
        out.writeShort(nameIndex);
        out.writeInt(length);
    }

    /**
     * @return the pool the attribute refers to
     */
    public ConstantPool getConstantPool() {
        return constantPool;
    }

    /**
     * @return the body's length in bytes
     */
    public int getLength() {
        return length;
    }

    /**
     * @param length the body's length to write
     */
    public void setLength(final int length) {
        this.length = length;
    }

    /**
     * @return the attribute's name
     */
    public String getName() {
        return constantPool.getUtf8(nameIndex);
    }

    /**
     * @return the index of the attribute's name
     */
    public int getNameIndex() {
        return nameIndex;
    }

    /**
     * @return the ATTR_ tag of the kind, {@link Const#ATTR_UNKNOWN} for an Unknown
     */
    public byte getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return getName();
    }
}
