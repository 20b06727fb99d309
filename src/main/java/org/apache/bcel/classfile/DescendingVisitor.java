/*
 * Walks a whole class depth first (the class, its fields, methods and attributes, the attributes
 * inside Code and record components, and the annotations of type annotation attributes) and
 * hands each node to another visitor, keeping the path to the node on a stack.
 */
package org.apache.bcel.classfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Visits every node of a class with a given visitor, parents before children.
 */
public class DescendingVisitor implements Visitor {

    private final JavaClass clazz;
    private final Visitor visitor;
    private final List<Object> stack = new ArrayList<>();

    /**
     * @param clazz   the class to walk
     * @param visitor the visitor each node is handed to
     */
    public DescendingVisitor(final JavaClass clazz, final Visitor visitor) {
        this.clazz = clazz;
        this.visitor = visitor;
    }

    /**
     * Walks the class.
     */
    public void visit() {
        clazz.accept(this);
    }

    /**
     * @return the node that the current one was reached from
     */
    public Object predecessor() {
        return predecessor(0);
    }

    /**
     * @param level how many levels above the direct predecessor
     * @return that node, or null above the class
     */
    public Object predecessor(final int level) {
        final int index = stack.size() - 2 - level;
        return index < 0 ? null : stack.get(index);
    }

    private void enter(final Node node) {
        stack.add(node);
        node.accept(visitor);
    }

    private void leave() {
        stack.remove(stack.size() - 1);
    }

    private void visitAll(final Node[] nodes) {
        for (final Node node : nodes) {
            node.accept(this);
        }
    }

    @Override
    public void visitAnnotationEntry(final AnnotationEntry obj) {
        enter(obj);
        leave();
    }

    @Override
    public void visitCode(final Code obj) {
        enter(obj);
        visitAll(obj.getAttributes());
        leave();
    }

    @Override
    public void visitField(final Field obj) {
        enter(obj);
        visitAll(obj.getAttributes());
        leave();
    }

    @Override
    public void visitJavaClass(final JavaClass obj) {
        enter(obj);
        visitAll(obj.getFields());
        visitAll(obj.getMethods());
        visitAll(obj.getAttributes());
        leave();
    }

    @Override
    public void visitMethod(final Method obj) {
        enter(obj);
        visitAll(obj.getAttributes());
        leave();
    }

    @Override
    public void visitRecord(final Record obj) {
        enter(obj);
        visitAll(obj.getComponents());
        leave();
    }

    @Override
    public void visitRecordComponent(final RecordComponentInfo obj) {
        enter(obj);
        visitAll(obj.getAttributes());
        leave();
    }

    @Override
    public void visitTypeAnnotations(final TypeAnnotations obj) {
        enter(obj);
        for (final TypeAnnotationEntry entry : obj) {
            entry.getAnnotationEntry().accept(this);
        }
        leave();
    }

    @Override
    public void visitUnknown(final Unknown obj) {
        enter(obj);
        leave();
    }
}
