/*
 * An array as element value ('['): a u2 count and that many values.
 */
package org.apache.bcel.classfile;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * An array element value.
 */
public class ArrayElementValue extends ElementValue {

    private final ElementValue[] elementValues;

    /**
     * @param type          the tag '['
     * @param elementValues the values
     * @param constantPool  the pool the value refers to
     */
    public ArrayElementValue(final int type, final ElementValue[] elementValues, final ConstantPool constantPool) {
        super(type, constantPool);
        this.elementValues = elementValues;
    }

    @Override
    public void dump(final DataOutputStream out) throws IOException {
        super.dump(out);
        out.writeShort(elementValues.length);
        for (final ElementValue value : elementValues) {
            value.dump(out);
        }
    }

    /**
     * @return the values, not a copy
     */
    public ElementValue[] getElementValuesArray() {
        return elementValues;
    }

    @Override
    public String stringifyValue() {
        return Stream.of(elementValues).map(ElementValue::stringifyValue).collect(Collectors.joining(",", "[", "]"));
    }
}
