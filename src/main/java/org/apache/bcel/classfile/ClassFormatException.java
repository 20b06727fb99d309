/*
 * The unchecked exception for input that breaks the rules of the class-file format.
 */
package org.apache.bcel.classfile;

/**
 * Thrown when a class file, or a part of one, is malformed.
 */
public class ClassFormatException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what is wrong
     */
    public ClassFormatException(final String message) {
        super(message);
    }
}
