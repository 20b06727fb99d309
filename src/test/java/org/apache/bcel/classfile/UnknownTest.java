/*
 * Checks that Unknown's constructor rejects an oversized attribute length with IOException before
 * reading from its input, which here is null.
 */
package org.apache.bcel.classfile;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.DataInput;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class UnknownTest {

    @Test
    void testAttributeTooLarge() throws IOException {
        final ConstantPool cp = new ConstantPool(new Constant[] { new ConstantUtf8("TestAttribute0"), new ConstantUtf8("TestAttribute1"), });
        // Length 1000000 + 1 must exceed the limit, and reading null input would throw something
        // else.
        assertThrows(IOException.class, () -> new Unknown(1, 1000000 + 1, (DataInput) null, cp));
    }

}
