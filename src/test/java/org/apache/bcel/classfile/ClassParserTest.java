/*
 * Reading and writing whole class files: every class that javac wrote for this project dumps back
 * to its own bytes, NaN constants with their own bits; input that is no class file fails with the
 * right exception; element values of every tag read, print and dump; and DescendingVisitor reaches
 * a record component's attributes.
 */
package org.apache.bcel.classfile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Tests read class bytes from target/classes and target/test-classes relative to the working
 * directory, so they expect to run after the build has compiled both.
 */
class ClassParserTest {

    /** Its component's type annotation is kept on the Record attribute's component, the field and the methods. */
    record Point(@TypeAnnotationsTest.TypeUse String name) {
    }

    /**
     * The file name passed to ClassParser only labels the input; the bytes come from the array.
     */
    private static JavaClass parse(final byte[] bytes) throws IOException {
        return new ClassParser(new ByteArrayInputStream(bytes), "test.class").parse();
    }

    static List<Path> compiledClasses() throws IOException {
        // Files.walk holds directory handles open, so both streams are closed through the
        // concatenated stream, whose close runs both walks' close handlers.
        try (Stream<Path> files = Stream.concat(Files.walk(Paths.get("target/classes")), Files.walk(Paths.get("target/test-classes")))) {
            return files.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
        }
    }

    @Test
    void dumpsEveryCompiledClassToItsOwnBytes() throws IOException {
        final List<Path> classes = compiledClasses();
        // Guards against a wrong working directory, where the walk would find no classes and the
        // loop would pass without checking anything.
        assertTrue(classes.size() > 50);
        for (final Path path : classes) {
            final byte[] bytes = Files.readAllBytes(path);
            // The path is the failure message, so a mismatch names the class whose dump differed.
            assertArrayEquals(bytes, parse(bytes).getBytes(), path.toString());
        }
    }

    @Test
    void dumpsNaNConstantsWithTheirOwnBits() throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(0xCAFEBABE);
            out.writeInt(49);
            out.writeShort(6);
            out.writeByte(4);
            // These int bits are a NaN other than the canonical Float.NaN, so a dump that rebuilt
            // them through Float.floatToIntBits would write different bits and the arrays would
            // not match.
            out.writeInt(0x7f800001);
            out.writeByte(6);
            // Likewise a non-canonical double NaN; a double takes two constant pool slots, which
            // the pool count above must allow for.
            out.writeLong(0x7ff0000000000001L);
            out.writeByte(1);
            out.writeUTF("A");
            out.write(new byte[] {7, 0, 4, 0, 0x21, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        }
        assertArrayEquals(bytes.toByteArray(), parse(bytes.toByteArray()).getBytes());
    }

    @Test
    void rejectsWhatIsNoClassFile() throws IOException {
        final byte[] bytes = Files.readAllBytes(Paths.get("src/test/resources/typeannotations/TypeAnnotated.class"));
        final byte[] badMagic = bytes.clone();
        badMagic[0] = 0;
        assertThrows(ClassFormatException.class, () -> parse(badMagic));
        // Dropping the last byte leaves the reader short of input, so it fails with EOFException
        // rather than a format error.
        assertThrows(EOFException.class, () -> parse(Arrays.copyOf(bytes, bytes.length - 1)));
        final byte[] badTag = bytes.clone();
        // Offset 10 is the first constant's tag: 4 bytes of magic, then 2 each for minor version,
        // major version and pool count.
        badTag[10] = 2; // the tag of constant 1; no constant has tag 2
        assertThrows(ClassFormatException.class, () -> parse(badTag));
    }

    @Test
    void readsPrintsAndDumpsEveryElementValueKind() throws IOException {
        // Index 0 is unused, and the null after the long (slot 5) and the double (slot 8) fills
        // the second slot that each of them takes.
        final ConstantPool pool = new ConstantPool(new Constant[] {null, new ConstantUtf8("LA;"), new ConstantUtf8("v"),
            new ConstantInteger(65), new ConstantLong(2), null, new ConstantFloat(1.5f), new ConstantDouble(2.5), null,
            new ConstantUtf8("s"), new ConstantUtf8("X")});
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeShort(1);
            // The 13 element-value pairs are the 10 written by the loop plus the 3 in the byte
            // array below.
            out.writeShort(13);
            for (final char tag : "BCDFIJSZsc".toCharArray()) {
                out.writeShort(2);
                out.writeByte(tag);
                // Tags not in "DFJsc" point at index 3, the integer 65; for example 'J' is at
                // position 2 of "DFJsc" and gets index 4, the long 2, while 'C' prints the same 65
                // as "A" and 'Z' prints it as true.
                out.writeShort("DFJsc".indexOf(tag) < 0 ? 3 : new int[] {7, 6, 4, 9, 1}["DFJsc".indexOf(tag)]);
            }
            // These bytes write the last three pairs, which print as v=X, v=@LA; and v=[65,s] in
            // the expected text.
            out.write(new byte[] {0, 2, 'e', 0, 1, 0, 10, 0, 2, '@', 0, 1, 0, 0, 0, 2, '[', 0, 2, 'I', 0, 3, 's', 0, 9});
        }
        final AnnotationEntry entry = AnnotationEntry.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), pool, true);
        assertEquals("@LA;(v=65, v=A, v=2.5, v=1.5, v=65, v=2, v=65, v=true, v=s, v=LA;, v=X, v=@LA;, v=[65,s])", entry.toString());
        final ByteArrayOutputStream dumped = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(dumped)) {
            entry.dump(out);
        }
        // Dumping must give back the exact input bytes, so each tag must write its value in the
        // same form it was read.
        assertArrayEquals(bytes.toByteArray(), dumped.toByteArray());
        // 'x' is not an element value tag, so reading fails with a format error.
        assertThrows(ClassFormatException.class, () -> ElementValue.read(new DataInputStream(new ByteArrayInputStream(new byte[] {'x', 0, 1})), pool, true));
    }

    @Test
    void visitsTheAttributesOfRecordComponents() throws IOException {
        final JavaClass clazz = parse(Files.readAllBytes(Paths.get("target/test-classes/org/apache/bcel/classfile/ClassParserTest$Point.class")));
        final List<String> owners = new ArrayList<>();
        // A one-element array lets the anonymous visitor, built before the DescendingVisitor
        // exists, reach it later through a final reference.
        final DescendingVisitor[] descending = new DescendingVisitor[1];
        descending[0] = new DescendingVisitor(clazz, new EmptyVisitor() {
            @Override
            public void visitTypeAnnotations(final TypeAnnotations obj) {
                // predecessor() is the node that owns the TypeAnnotations attribute and
                // predecessor(1) the node above it, giving text such as "RecordComponentInfo in
                // Record".
                owners.add(descending[0].predecessor().getClass().getSimpleName() + " in "
                    + descending[0].predecessor(1).getClass().getSimpleName());
            }
        });
        descending[0].visit();
        // The record component's annotation is reached only if DescendingVisitor walks into the
        // Record attribute's components, not just the fields and methods.
        assertTrue(owners.contains("RecordComponentInfo in Record"), owners.toString());
        assertTrue(owners.contains("Field in JavaClass"), owners.toString());
        assertTrue(owners.contains("Method in JavaClass"), owners.toString());
    }
}
