/*
 * A CONSTANT_Double entry: a double literal. It takes two slots of the pool.
 */
package org.apache.bcel.classfile;

import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.bcel.Const;

/**
 * A CONSTANT_Double entry.
 */
public final class ConstantDouble extends Constant {

    private final double value;

    /**
     * @param value the literal
     */
    public ConstantDouble(final double value) {
        super(Const.CONSTANT_Double);
        this.value = value;
    }

    /**
     * @return the literal
     */
    public double getBytes() {
        return value;
    }

    @Override
    public void dump(final DataOutputStream out) throws IOException {
        super.dump(out);
        out.writeLong(Double.doubleToRawLongBits(value));
    }
}
