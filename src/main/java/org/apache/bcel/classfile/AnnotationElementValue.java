/*
 * A nested annotation as element value ('@').
 */
package org.apache.bcel.classfile;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An annotation element value.
 */
public class AnnotationElementValue extends ElementValue {

    private final AnnotationEntry annotationEntry;

    /**
     * @param type            the tag '@'
     * @param annotationEntry the annotation
     * @param constantPool    the pool the value refers to
     */
    public AnnotationElementValue(final int type, final AnnotationEntry annotationEntry, final ConstantPool constantPool) {
        super(type, constantPool);
        this.annotationEntry = annotationEntry;
    }

    @Override
    public void dump(final DataOutputStream out) throws IOException {
        super.dump(out);
        annotationEntry.dump(out);
    }

    /**
     * @return the annotation
     */
    public AnnotationEntry getAnnotationEntry() {
        return annotationEntry;
    }

    @Override
    public String stringifyValue() {
        return annotationEntry.toString();
    }
}
