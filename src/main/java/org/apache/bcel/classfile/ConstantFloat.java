/*
 * A CONSTANT_Float entry: a float literal.
 */
package org.apache.bcel.classfile;

import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.bcel.Const;

/**
 * A CONSTANT_Float entry.
 */
public final class ConstantFloat extends Constant {

    private final float value;

    /**
     * @param value the literal
     */
    public ConstantFloat(final float value) {
        super(Const.CONSTANT_Float);
        this.value = value;
    }

    /**
     * @return the literal
     */
    public float getBytes() {
        return value;
    }

    @Override
    public void dump(final DataOutputStream out) throws IOException {
        super.dump(out);
        out.writeInt(Float.floatToRawIntBits(value));
    }
}
