/*
 * The base of every constant-pool entry, and the reader that picks an entry's class by its tag.
 */
package org.apache.bcel.classfile;

import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.bcel.Const;

/**
 * An entry of the constant pool.
 */
public abstract class Constant {

    private final byte tag;

    /**
     * @param tag the CONSTANT_ tag of the entry
     */
    protected Constant(final byte tag) {
        this.tag = tag;
    }

    /**
     * @return the CONSTANT_ tag of the entry
     */
    public byte getTag() {
        return tag;
    }

    /**
     * Writes the tag; subclasses write their fields after it.
     *
     * @param out where to write
     * @throws IOException if writing fails
     */
    public void dump(final DataOutputStream out) throws IOException {
        out.writeByte(tag);
    }

    /**
     * Reads one entry.
     *
     * @param in where to read
     * @return the entry
     * @throws IOException if reading fails
     */
    static Constant readConstant(final DataInput in) throws IOException {
        final byte tag = in.readByte();
        switch (tag) {
        case Const.CONSTANT_Utf8:
            return new ConstantUtf8(in.readUTF());
        case Const.CONSTANT_Integer:
            return new ConstantInteger(in.readInt());
        case Const.CONSTANT_Float:
            return new ConstantFloat(in.readFloat());
        case Const.CONSTANT_Long:
            return new ConstantLong(in.readLong());
        case Const.CONSTANT_Double:
            return new ConstantDouble(in.readDouble());
        case Const.CONSTANT_Class:
            return new ConstantClass(in.readUnsignedShort());
        case Const.CONSTANT_Fieldref:
            return new ConstantFieldref(in.readUnsignedShort(), in.readUnsignedShort());
        case Const.CONSTANT_Methodref:
            return new ConstantMethodref(in.readUnsignedShort(), in.readUnsignedShort());
        case Const.CONSTANT_NameAndType:
            return new ConstantNameAndType(in.readUnsignedShort(), in.readUnsignedShort());
        case Const.CONSTANT_MethodHandle:
            return new ConstantIndexes(tag, in.readUnsignedByte(), in.readUnsignedShort());
        case Const.CONSTANT_InterfaceMethodref:
        case Const.CONSTANT_Dynamic:
        case Const.CONSTANT_InvokeDynamic:
            return new ConstantIndexes(tag, in.readUnsignedShort(), in.readUnsignedShort());
        case Const.CONSTANT_String:
        case Const.CONSTANT_MethodType:
        case Const.CONSTANT_Module:
        case Const.CONSTANT_Package:
            return new ConstantIndexes(tag, in.readUnsignedShort(), -1);
        default:
            throw new ClassFormatException("Invalid constant pool tag " + tag);
        }
    }
}
