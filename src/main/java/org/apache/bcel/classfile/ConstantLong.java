/*
 * A CONSTANT_Long entry: a long literal. It takes two slots of the pool.
 */
package org.apache.bcel.classfile;

import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.bcel.Const;

/**
 * A CONSTANT_Long entry.
 */
public final class ConstantLong extends Constant {

    private final long value;

    /**
     * @param value the literal
     */
    public ConstantLong(final long value) {
        super(Const.CONSTANT_Long);
        this.value = value;
    }

    /**
     * @return the literal
     */
    public long getBytes() {
        return value;
    }

    @Override
    public void dump(final DataOutputStream out) throws IOException {
        super.dump(out);
        out.writeLong(value);
    }
}
