/*
 * The Code attribute of a method: stack and locals sizes, the bytecode, the exception table and
 * the attributes nested in it.
 */
package org.apache.bcel.classfile;

import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.bcel.Const;

/**
 * The Code attribute.
 */
public final class Code extends Attribute {

    private final int maxStack;
    private final int maxLocals;
    private final byte[] code;
    /** start_pc, end_pc, handler_pc and catch_type of each handler in turn. */
    private final int[] exceptionTable;
    private final Attribute[] attributes;

    /**
     * @param nameIndex      the index of the name "Code"
     * @param length         the length of the body
     * @param maxStack       the deepest operand stack
     * @param maxLocals      the number of local slots
     * @param code           the bytecode
     * @param exceptionTable four u2 values per handler
     * @param attributes     the nested attributes
     * @param constantPool   the pool the attribute refers to
     */
    public Code(final int nameIndex, final int length, final int maxStack, final int maxLocals, final byte[] code, final int[] exceptionTable,
        final Attribute[] attributes, final ConstantPool constantPool) {
        super(Const.ATTR_CODE, nameIndex, length, constantPool);
        this.maxStack = maxStack;
        this.maxLocals = maxLocals;
        this.code = code;
        this.exceptionTable = exceptionTable;
        this.attributes = attributes;
    }

    Code(final int nameIndex, final int length, final DataInput in, final ConstantPool constantPool) throws IOException {
        this(nameIndex, length, in.readUnsignedShort(), in.readUnsignedShort(), readCode(in), readExceptionTable(in),
            readAttributes(in, constantPool), constantPool);
    }

    private static byte[] readCode(final DataInput in) throws IOException {
        final byte[] code = new byte[in.readInt()];
        in.readFully(code);
        return code;
    }

    private static int[] readExceptionTable(final DataInput in) throws IOException {
        final int[] table = new int[4 * in.readUnsignedShort()];
        for (int i = 0; i < table.length; i++) {
            table[i] = in.readUnsignedShort();
        }
        return table;
    }

    @Override
    public void accept(final Visitor v) {
        v.visitCode(this);
    }

    @Override
    public Attribute copy(final ConstantPool constantPool) {
        return new Code(getNameIndex(), getLength(), maxStack, maxLocals, code.clone(), exceptionTable.clone(),
            copyAttributes(attributes, constantPool), constantPool);
    }

    @Override
    public void dump(final DataOutputStream out) throws IOException {
        super.dump(out);
        out.writeShort(maxStack);
        out.writeShort(maxLocals);
        out.writeInt(code.length);
        out.write(code);
        out.writeShort(exceptionTable.length / 4);
        for (final int value : exceptionTable) {
            out.writeShort(value);
        }
        dumpAttributes(out, attributes);
    }

    /**
     * @return the nested attributes
     */
    public Attribute[] getAttributes() {
        return attributes;
    }

    /**
     * @return the bytecode
     */
    public byte[] getCode() {
        return code;
    }

    /**
     * @return the number of local slots
     */
    public int getMaxLocals() {
        return maxLocals;
    }

    /**
     * @return the deepest operand stack
     */
    public int getMaxStack() {
        return maxStack;
    }

    @Override
    public String toString() {
        return "Code(max_stack = " + maxStack + ", max_locals = " + maxLocals + ", code_length = " + code.length + ", handlers = "
            + exceptionTable.length / 4 + ", attributes = " + attributes.length + ")";
    }
}
