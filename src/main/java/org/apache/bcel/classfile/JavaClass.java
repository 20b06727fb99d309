/*
 * A whole class file: version, constant pool, flags, names, interfaces, fields, methods and
 * attributes, and the writer that turns it back into bytes.
 */
package org.apache.bcel.classfile;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A class, as read from or written to a class file.
 */
public class JavaClass implements Node {

    private final int classIndex;
    private final int superclassIndex;
    private final int major;
    private final int minor;
    private final int accessFlags;
    private final ConstantPool constantPool;
    private final int[] interfaces;
    private final Field[] fields;
    private final Method[] methods;
    private final Attribute[] attributes;

    /**
     * @param classIndex      the index of this class's CONSTANT_Class
     * @param superclassIndex the index of the superclass's CONSTANT_Class, 0 for none
     * @param major           the major version
     * @param minor           the minor version
     * @param accessFlags     the ACC_ flags
     * @param constantPool    the constant pool
     * @param interfaces      the indexes of the interfaces' CONSTANT_Class entries
     * @param fields          the fields
     * @param methods         the methods
     * @param attributes      the class's attributes
     */
    public JavaClass(final int classIndex, final int superclassIndex, final int major, final int minor, final int accessFlags,
        final ConstantPool constantPool, final int[] interfaces, final Field[] fields, final Method[] methods, final Attribute[] attributes) {
        this.classIndex = classIndex;
        this.superclassIndex = superclassIndex;
        this.major = major;
        this.minor = minor;
        this.accessFlags = accessFlags;
        this.constantPool = constantPool;
        this.interfaces = interfaces;
        this.fields = fields;
        this.methods = methods;
        this.attributes = attributes;
    }

    @Override
    public void accept(final Visitor v) {
        v.visitJavaClass(this);
    }

    /**
     * Writes the class file.
     *
     * @param out where to write
     * @throws IOException if writing fails
     */
    public void dump(final DataOutputStream out) throws IOException {
        out.writeInt(0xCAFEBABE);
        out.writeShort(minor);
        out.writeShort(major);
        constantPool.dump(out);
        out.writeShort(accessFlags);
        out.writeShort(classIndex);
        out.writeShort(superclassIndex);
        out.writeShort(interfaces.length);
        for (final int index : interfaces) {
            out.writeShort(index);
        }
        out.writeShort(fields.length);
        for (final Field field : fields) {
            field.dump(out);
        }
        out.writeShort(methods.length);
        for (final Method method : methods) {
            method.dump(out);
        }
        Attribute.dumpAttributes(out, attributes);
    }

    /**
     * Writes the class file to a file.
     *
     * @param fileName the file's name
     * @throws IOException if writing fails
     */
    public void dump(final String fileName) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)))) {
            dump(out);
        }
    }

    /**
     * @return the class file's bytes
     */
    public byte[] getBytes() {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            dump(out);
        } catch (final IOException e) {
            throw new IllegalStateException(e); // a ByteArrayOutputStream does not fail
        }
        return bytes.toByteArray();
    }

    /**
     * @return the ACC_ flags
     */
    public int getAccessFlags() {
        return accessFlags;
    }

    /**
     * @return the class's attributes
     */
    public Attribute[] getAttributes() {
        return attributes;
    }

    /**
     * @return the class's name, dotted
     */
    public String getClassName() {
        return constantPool.getClassName(classIndex);
    }

    /**
     * @return the constant pool
     */
    public ConstantPool getConstantPool() {
        return constantPool;
    }

    /**
     * @return the fields
     */
    public Field[] getFields() {
        return fields;
    }

    /**
     * @return the indexes of the interfaces' CONSTANT_Class entries
     */
    public int[] getInterfaceIndices() {
        return interfaces;
    }

    /**
     * @return the major version
     */
    public int getMajor() {
        return major;
    }

    /**
     * @return the methods
     */
    public Method[] getMethods() {
        return methods;
    }

    /**
     * @return the minor version
     */
    public int getMinor() {
        return minor;
    }

    /**
     * @return the superclass's name, dotted, or null for java.lang.Object
     */
    public String getSuperclassName() {
        return superclassIndex == 0 ? null : constantPool.getClassName(superclassIndex);
    }

    @Override
    public String toString() {
        return "class " + getClassName();
    }
}
