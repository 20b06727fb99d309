/*
 * Reads a class file from a file or a stream into a JavaClass.
 */
package org.apache.bcel.classfile;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Parses a class file.
 */
public final class ClassParser {

    private final InputStream input;
    private final String fileName;

    /**
     * @param fileName the class file to read
     */
    public ClassParser(final String fileName) {
        this(null, fileName);
    }

    /**
     * @param input    the stream to read, left open
     * @param fileName a label for messages
     */
    public ClassParser(final InputStream input, final String fileName) {
        this.input = input;
        this.fileName = fileName;
    }

    /**
     * @return the class read
     * @throws IOException if reading fails
     * @throws ClassFormatException if the input is no class file
     */
    public JavaClass parse() throws IOException {
        if (input != null) {
            return parse(new DataInputStream(input));
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(fileName)))) {
            return parse(in);
        }
    }

    private JavaClass parse(final DataInputStream in) throws IOException {
        if (in.readInt() != 0xCAFEBABE) {
            throw new ClassFormatException(fileName + " is not a Java class file");
        }
        final int minor = in.readUnsignedShort();
        final int major = in.readUnsignedShort();
        final ConstantPool constantPool = new ConstantPool(in);
        final int accessFlags = in.readUnsignedShort();
        final int classIndex = in.readUnsignedShort();
        final int superclassIndex = in.readUnsignedShort();
        final int[] interfaces = new int[in.readUnsignedShort()];
        for (int i = 0; i < interfaces.length; i++) {
            interfaces[i] = in.readUnsignedShort();
        }
        final Field[] fields = new Field[in.readUnsignedShort()];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new Field(in, constantPool);
        }
        final Method[] methods = new Method[in.readUnsignedShort()];
        for (int i = 0; i < methods.length; i++) {
            methods[i] = new Method(in, constantPool);
        }
        return new JavaClass(classIndex, superclassIndex, major, minor, accessFlags, constantPool, interfaces, fields, methods,
            Attribute.readAttributes(in, constantPool));
    }
}
