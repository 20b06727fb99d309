/*
 * One component of a Record attribute: a name, a descriptor and attributes.
 */
package org.apache.bcel.classfile;

import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A record component.
 */
public final class RecordComponentInfo implements Node {

    private final int nameIndex;
    private final int descriptorIndex;
    private final Attribute[] attributes;
    private final ConstantPool constantPool;

    /**
     * Java evaluates the arguments left to right, which matches the stream order: two-byte name
     * index, two-byte descriptor index, then the attributes.
     */
    RecordComponentInfo(final DataInput in, final ConstantPool constantPool) throws IOException {
        this(in.readUnsignedShort(), in.readUnsignedShort(), Attribute.readAttributes(in, constantPool), constantPool);
    }

    private RecordComponentInfo(final int nameIndex, final int descriptorIndex, final Attribute[] attributes, final ConstantPool constantPool) {
        this.nameIndex = nameIndex;
        this.descriptorIndex = descriptorIndex;
        this.attributes = attributes;
        this.constantPool = constantPool;
    }

    @Override
    public void accept(final Visitor v) {
        v.visitRecordComponent(this);
    }

    /**
     * Keeps both indexes but copies the attributes against the given pool and stores that pool.
     * toString on the copy then resolves names there, so the indexes must mean the same entries in
     * it.
     */
    RecordComponentInfo copy(final ConstantPool pool) {
        return new RecordComponentInfo(nameIndex, descriptorIndex, Attribute.copyAttributes(attributes, pool), pool);
    }

    /**
     * Writes the fields in the order the reading constructor consumes them, so bytes written here
     * read back to an equal component.
     */
    void dump(final DataOutputStream out) throws IOException {
        out.writeShort(nameIndex);
        out.writeShort(descriptorIndex);
        Attribute.dumpAttributes(out, attributes);
    }

    /**
     * @param tag an ATTR_ tag
     * @return the first attribute of that kind, or null
     */
    public Attribute getAttribute(final byte tag) {
        // Linear scan in array order: with several attributes of the same tag, only the first is
        // returned, and an empty array gives null.
        for (final Attribute attribute : attributes) {
            if (attribute.getTag() == tag) {
                return attribute;
            }
        }
        return null;
    }

    /**
     * @return the component's attributes
     */
    public Attribute[] getAttributes() {
        return attributes;
    }

    @Override
    public String toString() {
        return constantPool.getUtf8(descriptorIndex) + " " + constantPool.getUtf8(nameIndex);
    }
}
