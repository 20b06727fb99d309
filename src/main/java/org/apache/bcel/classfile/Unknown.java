/*
 * An attribute that the model has no class for, kept as its raw bytes so that it dumps unchanged.
 */
package org.apache.bcel.classfile;

import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.bcel.Const;

/**
 * An attribute kept as raw bytes.
 */
public final class Unknown extends Attribute {

    /** The longest body read, in bytes. */
    private static final long MAX_LENGTH = 1_000_000;

    private final byte[] bytes;

    /**
     * @param nameIndex    the index of the attribute's name
     * @param length       the length of the body
     * @param bytes        the body
     * @param constantPool the pool the attribute refers to
     */
    public Unknown(final int nameIndex, final int length, final byte[] bytes, final ConstantPool constantPool) {
        super(Const.ATTR_UNKNOWN, nameIndex, length, constantPool);
        this.bytes = bytes;
    }

    /**
     * Reads the body.
     *
     * @param nameIndex    the index of the attribute's name
     * @param length       the length of the body, unsigned
     * @param in           where to read
     * @param constantPool the pool the attribute refers to
     * @throws IOException if the length is over 1,000,000 or reading fails
     */
    public Unknown(final int nameIndex, final int length, final DataInput in, final ConstantPool constantPool) throws IOException {
        this(nameIndex, length, readBytes(length, in), constantPool);
    }

    private static byte[] readBytes(final int length, final DataInput in) throws IOException {
        if (Integer.toUnsignedLong(length) > MAX_LENGTH) {
            throw new IOException("Attribute length " + Integer.toUnsignedLong(length) + " is over the limit of " + MAX_LENGTH);
        }
        final byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }

    @Override
    public void accept(final Visitor v) {
        v.visitUnknown(this);
    }

    /**
     * @return the body
     */
    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public Attribute copy(final ConstantPool constantPool) {
        return new Unknown(getNameIndex(), getLength(), bytes.clone(), constantPool);
    }

    @Override
    public void dump(final DataOutputStream out) throws IOException {
        super.dump(out);
        out.write(bytes);
    }

    @Override
    public String toString() {
        return getName() + " (" + bytes.length + " bytes)";
    }
}
