/*
 * The command line writes the five reports of each class file it is given into a folder that it
 * creates, with the disassembled code linked to the constant pool.
 */
package org.apache.bcel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Class2HTMLTest {

    @Test
    void writesTheReportsOfEachClassFile(@TempDir final Path directory) throws IOException {
        final Path reports = directory.resolve("reports");
        Class2HTML.main(new String[] {"-d", reports.toString(), "target/classes/org/apache/bcel/classfile/Attribute.class",
            "target/classes/org/apache/bcel/classfile/Unknown.class"});
        try (Stream<Path> files = Files.list(reports)) {
            assertEquals(10, files.count());
        }
        final String code = new String(Files.readAllBytes(reports.resolve("org.apache.bcel.classfile.Attribute_code.html")), StandardCharsets.UTF_8);
        assertTrue(code.matches("(?s).*<td>\\d+</td><td>lookupswitch default -&gt; \\d+, .*"), code);
        assertTrue(code.matches("(?s).*ldc <a href=\"org.apache.bcel.classfile.Attribute_cp.html#cp(\\d+)\">#\\1</a> Code.*"), code);
    }
}
