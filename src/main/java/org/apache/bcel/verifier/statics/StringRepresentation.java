/*
 * A visitor that gives the text of the one node it is handed, for messages about that node.
 */
package org.apache.bcel.verifier.statics;

import org.apache.bcel.classfile.AnnotationEntry;
import org.apache.bcel.classfile.Code;
import org.apache.bcel.classfile.EmptyVisitor;
import org.apache.bcel.classfile.Field;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.classfile.Node;
import org.apache.bcel.classfile.Record;
import org.apache.bcel.classfile.RecordComponentInfo;
import org.apache.bcel.classfile.TypeAnnotations;
import org.apache.bcel.classfile.Unknown;

/**
 * The text of a node, by visiting it.
 */
public class StringRepresentation extends EmptyVisitor {

    /**
     * Set by whichever visit method the node's accept dispatches to; it stays null for any node
     * type that has no override below, because EmptyVisitor's methods do nothing.
     */
    private String text;

    /**
     * @param node the node to represent
     */
    public StringRepresentation(final Node node) {
        // Visiting in the constructor fixes the text once: accept calls back the one visit method
        // for the node's own type, so the node is visited exactly once and later changes to it are
        // not seen.
        node.accept(this);
    }

    @Override
    public String toString() {
        // Returns null when the node's type has no override here, so callers building messages may
        // print "null".
        return text;
    }

    /**
     * Each override below only copies the visited object's own toString; to cover another node
     * type, add an override of its visit method in the same way.
     */
    @Override
    public void visitAnnotationEntry(final AnnotationEntry obj) {
        text = obj.toString();
    }

    @Override
    public void visitCode(final Code obj) {
        text = obj.toString();
    }

    @Override
    public void visitField(final Field obj) {
        text = obj.toString();
    }

    @Override
    public void visitJavaClass(final JavaClass obj) {
        text = obj.toString();
    }

    @Override
    public void visitMethod(final Method obj) {
        text = obj.toString();
    }

    @Override
    public void visitRecord(final Record obj) {
        text = obj.toString();
    }

    @Override
    public void visitRecordComponent(final RecordComponentInfo obj) {
        text = obj.toString();
    }

    @Override
    public void visitTypeAnnotations(final TypeAnnotations obj) {
        text = obj.toString();
    }

    @Override
    public void visitUnknown(final Unknown obj) {
        text = obj.toString();
    }
}
