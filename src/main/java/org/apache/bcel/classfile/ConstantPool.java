/*
 * The constant pool of a class: an array of entries indexed from 1, where slot 0 and the slot
 * after each long or double stay empty.
 */
package org.apache.bcel.classfile;

import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.bcel.Const;

/**
 * The constant pool of a class.
 */
public class ConstantPool {

    private final Constant[] constantPool;

    /**
     * @param constantPool the entries; slot 0 may be null
     */
    public ConstantPool(final Constant[] constantPool) {
        this.constantPool = constantPool;
    }

    /**
     * Reads a pool, its count first.
     *
     * @param in where to read
     * @throws IOException if reading fails
     */
    ConstantPool(final DataInput in) throws IOException {
        this(new Constant[in.readUnsignedShort()]);
        for (int i = 1; i < constantPool.length; i++) {
            constantPool[i] = Constant.readConstant(in);
            final byte tag = constantPool[i].getTag();
            if (tag == Const.CONSTANT_Long || tag == Const.CONSTANT_Double) {
                i++;
            }
        }
    }

    /**
     * @param index an index into the pool
     * @return the entry there, or null for an empty slot
     */
    public Constant getConstant(final int index) {
        return constantPool[index];
    }

    /**
     * @param index the index of a CONSTANT_Utf8 entry
     * @return its string
     */
    public String getUtf8(final int index) {
        return ((ConstantUtf8) constantPool[index]).getBytes();
    }

    /**
     * @param index the index of a CONSTANT_Class entry
     * @return the class's name, dotted
     */
    public String getClassName(final int index) {
        return getUtf8(((ConstantIndexes) constantPool[index]).getFirstIndex()).replace('/', '.');
    }

    /**
     * @return the number of slots, slot 0 included
     */
    public int getLength() {
        return constantPool.length;
    }

    /**
     * @return a new pool object with the same entries
     */
    public ConstantPool copy() {
        return new ConstantPool(constantPool.clone());
    }

    /**
     * Writes the count and the entries.
     *
     * @param out where to write
     * @throws IOException if writing fails
     */
    public void dump(final DataOutputStream out) throws IOException {
        out.writeShort(constantPool.length);
        for (int i = 1; i < constantPool.length; i++) {
            if (constantPool[i] != null) {
                constantPool[i].dump(out);
            }
        }
    }
}
