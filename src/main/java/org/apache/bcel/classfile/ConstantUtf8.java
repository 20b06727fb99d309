/*
 * A CONSTANT_Utf8 entry: a string in the class file's modified UTF-8.
 */
package org.apache.bcel.classfile;

import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.bcel.Const;

/**
 * A CONSTANT_Utf8 entry.
 */
public final class ConstantUtf8 extends Constant {

    private final String value;

    /**
     * @param value the string
     */
    public ConstantUtf8(final String value) {
        super(Const.CONSTANT_Utf8);
        this.value = value;
    }

    /**
     * @return the string
     */
    public String getBytes() {
        return value;
    }

    @Override
    public void dump(final DataOutputStream out) throws IOException {
        super.dump(out);
        out.writeUTF(value);
    }
}
