/*
 * A CONSTANT_Integer entry: a int literal.
 */
package org.apache.bcel.classfile;

import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.bcel.Const;

/**
 * A CONSTANT_Integer entry.
 */
public final class ConstantInteger extends Constant {

    private final int value;

    /**
     * @param value the literal
     */
    public ConstantInteger(final int value) {
        super(Const.CONSTANT_Integer);
        this.value = value;
    }

    /**
     * @return the literal
     */
    public int getBytes() {
        return value;
    }

    @Override
    public void dump(final DataOutputStream out) throws IOException {
        super.dump(out);
        out.writeInt(value);
    }
}
