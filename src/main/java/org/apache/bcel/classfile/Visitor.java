/*
 * The visitor of the class model: one method per kind of node.
 */
package org.apache.bcel.classfile;

/**
 * Visits the parts of a class.
 */
public interface Visitor {

    /** @param obj the node visited */
    void visitAnnotationEntry(AnnotationEntry obj);

    /** @param obj the node visited */
    void visitCode(Code obj);

    /** @param obj the node visited */
    void visitField(Field obj);

    /** @param obj the node visited */
    void visitJavaClass(JavaClass obj);

    /** @param obj the node visited */
    void visitMethod(Method obj);

    /** @param obj the node visited */
    void visitRecord(Record obj);

    /** @param obj the node visited */
    void visitRecordComponent(RecordComponentInfo obj);

    /** @param obj the node visited */
    void visitTypeAnnotations(TypeAnnotations obj);

    /** @param obj the node visited */
    void visitUnknown(Unknown obj);
}
