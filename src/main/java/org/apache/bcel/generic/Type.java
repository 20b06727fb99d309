/*
 * Java types as used in descriptors, and the descriptor arithmetic that stack and locals sizes
 * need.
 */
package org.apache.bcel.generic;

import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A Java type.
 */
public final class Type {

    /** The type int. */
    public static final Type INT = new Type("I");
    /** The return type void. */
    public static final Type VOID = new Type("V");
    /** No argument types. */
    public static final Type[] NO_ARGS = {};

    private final String signature;

    private Type(final String signature) {
        this.signature = signature;
    }

    /**
     * @return the type's descriptor
     */
    public String getSignature() {
        return signature;
    }

    /**
     * @param returnType    the return type
     * @param argumentTypes the argument types
     * @return the method descriptor
     */
    public static String getMethodSignature(final Type returnType, final Type[] argumentTypes) {
        return Stream.of(argumentTypes).map(Type::getSignature).collect(Collectors.joining("", "(", ")")) + returnType.getSignature();
    }

    /** Stack or local slots that a value of the field descriptor or return type takes. */
    static int getTypeSize(final String descriptor) {
        final char c = descriptor.charAt(0);
        return c == 'V' ? 0 : c == 'J' || c == 'D' ? 2 : 1;
    }

    /** Slots that the arguments of the method descriptor take. */
    static int getArgumentsSize(final String signature) {
        int size = 0;
        for (int i = 1; signature.charAt(i) != ')'; i++) {
            size += getTypeSize(signature.substring(i));
            while (signature.charAt(i) == '[') {
                i++;
            }
            if (signature.charAt(i) == 'L') {
                i = signature.indexOf(';', i);
            }
        }
        return size;
    }

    /** Slots that the return value of the method descriptor takes. */
    static int getReturnTypeSize(final String signature) {
        return getTypeSize(signature.substring(signature.indexOf(')') + 1));
    }
}
