/*
 * Decoding bytecode: every method that javac wrote for this project decodes into handles at the
 * right offsets and encodes back to the same bytes (switch padding, wide and branches included),
 * and an undefined opcode is refused.
 */
package org.apache.bcel.generic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.bcel.classfile.ClassFormatException;
import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.Code;
import org.apache.bcel.classfile.Method;
import org.junit.jupiter.api.Test;

class InstructionListTest {

    @Test
    void decodesAndEncodesEveryCompiledMethod() throws IOException {
        // The walk is closed after use, because it holds directory handles open.
        try (Stream<Path> files = Files.walk(Paths.get("target/classes"))) {
            for (final Path path : files.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList())) {
                for (final Method method : new ClassParser(path.toString()).parse().getMethods()) {
                    final Code code = method.getCode();
                    // Abstract and native methods have no Code attribute and are skipped.
                    if (code == null) {
                        continue;
                    }
                    final InstructionList il = new InstructionList(code.getCode());
                    for (InstructionHandle handle = il.getStart(); handle != null; handle = handle.getNext()) {
                        // Each handle must be found again by its own byte offset.
                        assertSame(handle, il.findHandle(handle.getPosition()));
                        // When an instruction is longer than one byte, the offset after its first
                        // byte lies inside it and must not map to a handle; for example, a
                        // two-byte instruction at offset 0 is followed by the next one at 2, so
                        // findHandle(1) is null.
                        if (handle.getNext() != null && handle.getNext().getPosition() > handle.getPosition() + 1) {
                            assertNull(il.findHandle(handle.getPosition() + 1));
                        }
                    }
                    // Re-encoding must reproduce the bytes exactly, including switch padding,
                    // which depends on the instruction's offset.
                    assertArrayEquals(code.getCode(), il.getByteCode(), path + " " + method);
                }
            }
        }
        // A nop followed by 0xcb, a value the JVM specification assigns to no instruction, so
        // decoding fails with a format error.
        assertThrows(ClassFormatException.class, () -> new InstructionList(new byte[] {0, (byte) 0xcb}));
    }
}
