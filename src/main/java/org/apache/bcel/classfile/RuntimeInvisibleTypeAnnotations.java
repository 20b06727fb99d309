/*
 * The RuntimeInvisibleTypeAnnotations attribute: type annotations kept in the class file only.
 */
package org.apache.bcel.classfile;

import java.io.DataInput;
import java.io.IOException;

import org.apache.bcel.Const;

/**
 * The RuntimeInvisibleTypeAnnotations attribute.
 */
public class RuntimeInvisibleTypeAnnotations extends TypeAnnotations {

    /**
     * @param nameIndex    the index of the attribute's name
     * @param length       the length of the body
     * @param in           where to read the body
     * @param constantPool the pool the attribute refers to
     * @throws IOException if reading fails
     */
    public RuntimeInvisibleTypeAnnotations(final int nameIndex, final int length, final DataInput in, final ConstantPool constantPool) throws IOException {
        super(Const.ATTR_RUNTIME_INVISIBLE_TYPE_ANNOTATIONS, nameIndex, length, in, constantPool);
    }

    /**
     * @param nameIndex           the index of the attribute's name
     * @param length              the length of the body
     * @param typeAnnotationTable the entries
     * @param constantPool        the pool the attribute refers to
     */
    public RuntimeInvisibleTypeAnnotations(final int nameIndex, final int length, final TypeAnnotationEntry[] typeAnnotationTable,
        final ConstantPool constantPool) {
        super(Const.ATTR_RUNTIME_INVISIBLE_TYPE_ANNOTATIONS, nameIndex, length, typeAnnotationTable, constantPool);
    }
}
