/*
 * The body shared by RuntimeVisibleTypeAnnotations and RuntimeInvisibleTypeAnnotations (JSR 308):
 * a u2 count and that many type annotation entries.
 */
package org.apache.bcel.classfile;

import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.bcel.Const;

/**
 * A type annotation attribute.
 */
public abstract class TypeAnnotations extends Attribute implements Iterable<TypeAnnotationEntry> {

    private static final TypeAnnotationEntry[] EMPTY = {};

    private TypeAnnotationEntry[] typeAnnotationTable;

    /**
     * @param tag                 the ATTR_ tag, which gives the visibility
     * @param nameIndex           the index of the attribute's name
     * @param length              the length of the body
     * @param typeAnnotationTable the entries
     * @param constantPool        the pool the attribute refers to
     */
    protected TypeAnnotations(final byte tag, final int nameIndex, final int length, final TypeAnnotationEntry[] typeAnnotationTable,
        final ConstantPool constantPool) {
        super(tag, nameIndex, length, constantPool);
        setTypeAnnotationTable(typeAnnotationTable);
    }

    /**
     * Reads the body.
     *
     * @param tag          the ATTR_ tag, which gives the visibility
     * @param nameIndex    the index of the attribute's name
     * @param length       the length of the body
     * @param in           where to read
     * @param constantPool the pool the attribute refers to
     * @throws IOException if reading fails, EOFException if the input ends early
     */
    protected TypeAnnotations(final byte tag, final int nameIndex, final int length, final DataInput in, final ConstantPool constantPool)
        throws IOException {
        this(tag, nameIndex, length, new TypeAnnotationEntry[in.readUnsignedShort()], constantPool);
        for (int i = 0; i < typeAnnotationTable.length; i++) {
            typeAnnotationTable[i] = TypeAnnotationEntry.read(in, constantPool, isRuntimeVisible());
        }
    }

    @Override
    public void accept(final Visitor v) {
        v.visitTypeAnnotations(this);
    }

    @Override
    public Attribute copy(final ConstantPool constantPool) {
        final TypeAnnotationEntry[] copies = new TypeAnnotationEntry[typeAnnotationTable.length];
        for (int i = 0; i < copies.length; i++) {
            copies[i] = typeAnnotationTable[i].copy(constantPool);
        }
        return isRuntimeVisible() ? new RuntimeVisibleTypeAnnotations(getNameIndex(), getLength(), copies, constantPool)
            : new RuntimeInvisibleTypeAnnotations(getNameIndex(), getLength(), copies, constantPool);
    }

    /**
     * Writes the attribute.
     *
     * @throws ClassFormatException if there are more than 65535 entries
     */
    @Override
    public void dump(final DataOutputStream out) throws IOException {
        if (typeAnnotationTable.length > 0xFFFF) {
            throw new ClassFormatException("Too many type annotations for a u2 count: " + typeAnnotationTable.length);
        }
        super.dump(out);
        out.writeShort(typeAnnotationTable.length);
        for (final TypeAnnotationEntry entry : typeAnnotationTable) {
            entry.dump(out);
        }
    }

    /**
     * @return the number of entries
     */
    public int getNumTypeAnnotations() {
        return typeAnnotationTable.length;
    }

    /**
     * @return the entries, not a copy
     */
    public TypeAnnotationEntry[] getTypeAnnotationEntries() {
        return typeAnnotationTable;
    }

    /**
     * @return true for RuntimeVisibleTypeAnnotations
     */
    public boolean isRuntimeVisible() {
        return getTag() == Const.ATTR_RUNTIME_VISIBLE_TYPE_ANNOTATIONS;
    }

    @Override
    public Iterator<TypeAnnotationEntry> iterator() {
        return Arrays.asList(typeAnnotationTable).iterator();
    }

    /**
     * @param typeAnnotationTable the new entries; null is taken as none
     */
    public void setTypeAnnotationTable(final TypeAnnotationEntry[] typeAnnotationTable) {
        this.typeAnnotationTable = typeAnnotationTable == null ? EMPTY : typeAnnotationTable;
    }

    @Override
    public String toString() {
        return Const.getAttributeName(getTag()) + ":\n"
            + Stream.of(typeAnnotationTable).map(entry -> "  " + entry).collect(Collectors.joining("\n"));
    }
}
