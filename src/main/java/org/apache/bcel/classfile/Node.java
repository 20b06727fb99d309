/*
 * A part of a class's model that a Visitor can visit.
 */
package org.apache.bcel.classfile;

/**
 * A part of a class that accepts a visitor.
 */
public interface Node {

    /**
     * Calls the visitor's method for this node's kind.
     *
     * @param v the visitor
     */
    void accept(Visitor v);
}
