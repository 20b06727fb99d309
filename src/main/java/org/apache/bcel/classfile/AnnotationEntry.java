/*
 * One annotation of JVMS 4.7.16: its type, as a Utf8 index, and its element-value pairs.
 */
package org.apache.bcel.classfile;

import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * An annotation.
 */
public class AnnotationEntry implements Node {

    private final int typeIndex;
    private final ConstantPool constantPool;
    private final boolean isRuntimeVisible;
    private final List<ElementValuePair> elementValuePairs = new ArrayList<>();

    /**
     * @param typeIndex        the index of the type's descriptor
     * @param constantPool     the pool the annotation refers to
     * @param isRuntimeVisible the visibility of the attribute it stands in
     */
    public AnnotationEntry(final int typeIndex, final ConstantPool constantPool, final boolean isRuntimeVisible) {
        this.typeIndex = typeIndex;
        this.constantPool = constantPool;
        this.isRuntimeVisible = isRuntimeVisible;
    }

    /**
     * Reads one annotation.
     *
     * @param in               where to read
     * @param constantPool     the pool the annotation refers to
     * @param isRuntimeVisible the visibility of the attribute it stands in
     * @return the annotation
     * @throws IOException if reading fails
     */
    public static AnnotationEntry read(final DataInput in, final ConstantPool constantPool, final boolean isRuntimeVisible) throws IOException {
        final AnnotationEntry annotation = new AnnotationEntry(in.readUnsignedShort(), constantPool, isRuntimeVisible);
        final int pairs = in.readUnsignedShort();
        for (int i = 0; i < pairs; i++) {
            annotation.addElementNameValuePair(
                new ElementValuePair(in.readUnsignedShort(), ElementValue.read(in, constantPool, isRuntimeVisible), constantPool));
        }
        return annotation;
    }

    @Override
    public void accept(final Visitor v) {
        v.visitAnnotationEntry(this);
    }

    /**
     * @param pair a pair to add
     */
    public void addElementNameValuePair(final ElementValuePair pair) {
        elementValuePairs.add(pair);
    }

    /**
     * @param out where to write
     * @throws IOException if writing fails
     */
    public void dump(final DataOutputStream out) throws IOException {
        out.writeShort(typeIndex);
        out.writeShort(elementValuePairs.size());
        for (final ElementValuePair pair : elementValuePairs) {
            pair.dump(out);
        }
    }

    /**
     * @return the type's descriptor, looked up now
     */
    public String getAnnotationType() {
        return constantPool.getUtf8(typeIndex);
    }

    /**
     * @return the pool the annotation refers to
     */
    public ConstantPool getConstantPool() {
        return constantPool;
    }

    /**
     * @return the pairs, in a new array
     */
    public ElementValuePair[] getElementValuePairs() {
        return elementValuePairs.toArray(new ElementValuePair[0]);
    }

    /**
     * @return the number of pairs
     */
    public int getNumElementValuePairs() {
        return elementValuePairs.size();
    }

    /**
     * @return the visibility of the attribute it stands in
     */
    public boolean isRuntimeVisible() {
        return isRuntimeVisible;
    }

    @Override
    public String toString() {
        return "@" + getAnnotationType()
            + (elementValuePairs.isEmpty() ? "" : elementValuePairs.stream().map(String::valueOf).collect(Collectors.joining(", ", "(", ")")));
    }
}
