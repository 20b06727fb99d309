/*
 * A visitor that does nothing, to extend where only a few kinds of node matter.
 */
package org.apache.bcel.classfile;

/**
 * A visitor whose methods do nothing.
 */
public class EmptyVisitor implements Visitor {

    @Override
    public void visitAnnotationEntry(final AnnotationEntry obj) {
        // nothing
    }

    @Override
    public void visitCode(final Code obj) {
        // nothing
    }

    @Override
    public void visitField(final Field obj) {
        // nothing
    }

    @Override
    public void visitJavaClass(final JavaClass obj) {
        // nothing
    }

    @Override
    public void visitMethod(final Method obj) {
        // nothing
    }

    @Override
    public void visitRecord(final Record obj) {
        // nothing
    }

    @Override
    public void visitRecordComponent(final RecordComponentInfo obj) {
        // nothing
    }

    @Override
    public void visitTypeAnnotations(final TypeAnnotations obj) {
        // nothing
    }

    @Override
    public void visitUnknown(final Unknown obj) {
        // nothing
    }
}
