/*
 * A constant pool under construction: each add method returns the index of an equal entry where
 * there is one, and adds the entry otherwise.
 */
package org.apache.bcel.generic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import org.apache.bcel.Const;
import org.apache.bcel.classfile.Constant;
import org.apache.bcel.classfile.ConstantClass;
import org.apache.bcel.classfile.ConstantFieldref;
import org.apache.bcel.classfile.ConstantIndexes;
import org.apache.bcel.classfile.ConstantInteger;
import org.apache.bcel.classfile.ConstantMethodref;
import org.apache.bcel.classfile.ConstantNameAndType;
import org.apache.bcel.classfile.ConstantPool;
import org.apache.bcel.classfile.ConstantUtf8;

/**
 * Builds a constant pool.
 */
public class ConstantPoolGen {

    private final List<Constant> constants = new ArrayList<>();
    /** The index of each entry, by its tag and fields. */
    private final Map<String, Integer> indexes = new HashMap<>();

    /**
     * Starts an empty pool; slot 0 stays empty.
     */
    public ConstantPoolGen() {
        constants.add(null);
    }

    private int add(final String key, final Constant constant) {
        return indexes.computeIfAbsent(constant.getTag() + ":" + key, k -> {
            constants.add(constant);
            return constants.size() - 1;
        });
    }

    /**
     * @param className the class's name, dotted or with slashes
     * @return the index of its CONSTANT_Class
     */
    public int addClass(final String className) {
        final int nameIndex = addUtf8(className.replace('.', '/'));
        return add(String.valueOf(nameIndex), new ConstantClass(nameIndex));
    }

    /**
     * @param className the field's class, dotted
     * @param fieldName the field's name
     * @param signature the field's descriptor
     * @return the index of its CONSTANT_Fieldref
     */
    public int addFieldref(final String className, final String fieldName, final String signature) {
        return addMemberref(className, fieldName, signature, ConstantFieldref::new);
    }

    /**
     * @param value an int literal
     * @return the index of its CONSTANT_Integer
     */
    public int addInteger(final int value) {
        return add(String.valueOf(value), new ConstantInteger(value));
    }

    /**
     * @param className  the interface, dotted
     * @param methodName the method's name
     * @param signature  the method's descriptor
     * @return the index of its CONSTANT_InterfaceMethodref
     */
    public int addInterfaceMethodref(final String className, final String methodName, final String signature) {
        return addMemberref(className, methodName, signature,
            (classIndex, nameAndTypeIndex) -> new ConstantIndexes(Const.CONSTANT_InterfaceMethodref, classIndex, nameAndTypeIndex));
    }

    /**
     * @param className  the method's class, dotted
     * @param methodName the method's name
     * @param signature  the method's descriptor
     * @return the index of its CONSTANT_Methodref
     */
    public int addMethodref(final String className, final String methodName, final String signature) {
        return addMemberref(className, methodName, signature, ConstantMethodref::new);
    }

    /** Adds a field or method reference made by the factory from the class and name-and-type indexes. */
    private int addMemberref(final String className, final String name, final String signature,
        final BiFunction<Integer, Integer, Constant> factory) {
        final int classIndex = addClass(className);
        final int nameAndTypeIndex = addNameAndType(name, signature);
        return add(classIndex + ":" + nameAndTypeIndex, factory.apply(classIndex, nameAndTypeIndex));
    }

    /**
     * @param name      a member's name
     * @param signature its descriptor
     * @return the index of their CONSTANT_NameAndType
     */
    public int addNameAndType(final String name, final String signature) {
        final int nameIndex = addUtf8(name);
        final int signatureIndex = addUtf8(signature);
        return add(nameIndex + ":" + signatureIndex, new ConstantNameAndType(nameIndex, signatureIndex));
    }

    /**
     * @param value a string
     * @return the index of its CONSTANT_Utf8
     */
    public int addUtf8(final String value) {
        return add(value, new ConstantUtf8(value));
    }

    /**
     * @return a constant pool of the entries added so far
     */
    public ConstantPool getFinalConstantPool() {
        return new ConstantPool(constants.toArray(new Constant[0]));
    }
}
