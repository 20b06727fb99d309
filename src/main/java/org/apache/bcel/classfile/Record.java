/*
 * The Record attribute of a record class: its components, each with its own attributes.
 */
package org.apache.bcel.classfile;

import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.bcel.Const;

/**
 * The Record attribute.
 */
public final class Record extends Attribute {

    /**
     * The components in the order they appear in the attribute body; getComponents hands out this
     * array itself, and dump writes it in the same order.
     */
    private final RecordComponentInfo[] components;

    /**
     * Reads the body: a two-byte count, then that many components, one after another. The array is
     * sized from the count and passed through the private constructor, because the final field can
     * only be set there. The slots are then filled in stream order, and a count of 0 gives an
     * empty array.
     */
    Record(final int nameIndex, final int length, final DataInput in, final ConstantPool constantPool) throws IOException {
        this(nameIndex, length, new RecordComponentInfo[in.readUnsignedShort()], constantPool);
        for (int i = 0; i < components.length; i++) {
            components[i] = new RecordComponentInfo(in, constantPool);
        }
    }

    private Record(final int nameIndex, final int length, final RecordComponentInfo[] components, final ConstantPool constantPool) {
        super(Const.ATTR_RECORD, nameIndex, length, constantPool);
        this.components = components;
    }

    @Override
    public void accept(final Visitor v) {
        // Lets DescendingVisitor.visitRecord go on to walk each component after this attribute.
        v.visitRecord(this);
    }

    @Override
    public Attribute copy(final ConstantPool constantPool) {
        // Each component is copied against the new pool, so its nested attributes refer to that
        // pool too; the name index and length are kept.
        final RecordComponentInfo[] copies = new RecordComponentInfo[components.length];
        for (int i = 0; i < copies.length; i++) {
            copies[i] = components[i].copy(constantPool);
        }
        return new Record(getNameIndex(), getLength(), copies, constantPool);
    }

    @Override
    public void dump(final DataOutputStream out) throws IOException {
        // Writes the header, then the count, then each component, the order the reading
        // constructor expects.
        super.dump(out);
        out.writeShort(components.length);
        for (final RecordComponentInfo component : components) {
            component.dump(out);
        }
    }

    /**
     * @return the record's components
     */
    public RecordComponentInfo[] getComponents() {
        return components;
    }

    @Override
    public String toString() {
        return "Record(" + components.length + " components)";
    }
}
