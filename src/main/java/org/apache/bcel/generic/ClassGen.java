/*
 * Builds a class: its constant pool, fields, methods and SourceFile attribute, put together as a
 * JavaClass.
 */
package org.apache.bcel.generic;

import java.util.ArrayList;
import java.util.List;

import org.apache.bcel.Const;
import org.apache.bcel.classfile.Attribute;
import org.apache.bcel.classfile.ConstantPool;
import org.apache.bcel.classfile.Field;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.classfile.Unknown;

/**
 * Builds a class.
 */
public class ClassGen {

    /**
     * Version 49 (Java 5): the JVM verifies such classes by type inference, so they need no
     * StackMapTable, which nothing here writes.
     */
    private static final int MAJOR = 49;

    private final String className;
    private final String superClassName;
    private final String fileName;
    private final int accessFlags;
    private final String[] interfaces;
    private final ConstantPoolGen cp = new ConstantPoolGen();
    private final List<Field> fields = new ArrayList<>();
    private final List<Method> methods = new ArrayList<>();

    /**
     * @param className      the class's name, dotted
     * @param superClassName the superclass's name, dotted
     * @param fileName       the source file's name, for the SourceFile attribute
     * @param accessFlags    the ACC_ flags
     * @param interfaces     the interfaces' names, dotted, or null
     */
    public ClassGen(final String className, final String superClassName, final String fileName, final int accessFlags,
        final String[] interfaces) {
        this.className = className;
        this.superClassName = superClassName;
        this.fileName = fileName;
        this.accessFlags = accessFlags;
        this.interfaces = interfaces == null ? new String[0] : interfaces;
    }

    /**
     * @param field a field to add
     */
    public void addField(final Field field) {
        fields.add(field);
    }

    /**
     * @param method a method to add
     */
    public void addMethod(final Method method) {
        methods.add(method);
    }

    /**
     * Adds a constructor that calls the superclass's constructor without arguments.
     *
     * @param access the constructor's ACC_ flags
     */
    public void addEmptyConstructor(final int access) {
        final InstructionList il = new InstructionList();
        il.append(InstructionConst.ALOAD_0);
        il.append(new InstructionFactory(this).createInvoke(superClassName, "<init>", Type.VOID, Type.NO_ARGS, Const.INVOKESPECIAL));
        il.append(InstructionConst.RETURN);
        final MethodGen constructor = new MethodGen(access, Type.VOID, Type.NO_ARGS, null, "<init>", className, il, cp);
        constructor.setMaxStack();
        constructor.setMaxLocals();
        addMethod(constructor.getMethod());
    }

    /**
     * @return the pool of the class
     */
    public ConstantPoolGen getConstantPool() {
        return cp;
    }

    /**
     * @return the class as built so far
     */
    public JavaClass getJavaClass() {
        final int classIndex = cp.addClass(className);
        final int superclassIndex = cp.addClass(superClassName);
        final int[] interfaceIndexes = new int[interfaces.length];
        for (int i = 0; i < interfaces.length; i++) {
            interfaceIndexes[i] = cp.addClass(interfaces[i]);
        }
        final int sourceFileIndex = cp.addUtf8("SourceFile");
        final byte[] sourceFile = Instruction.toU2(cp.addUtf8(fileName));
        final ConstantPool pool = cp.getFinalConstantPool();
        return new JavaClass(classIndex, superclassIndex, MAJOR, 0, accessFlags, pool, interfaceIndexes, fields.toArray(new Field[0]),
            methods.toArray(new Method[0]), new Attribute[] {new Unknown(sourceFileIndex, 2, sourceFile, pool)});
    }
}
