/*
 * Exercises TypeAnnotationEntry's binary round trip, validation and copying. Helpers build one
 * encoded entry from a target byte, target_info bytes and a type path. They parse it through
 * TypeAnnotationEntry.read against a one-entry constant pool and serialize entries back with dump,
 * so most tests compare re-dumped bytes with the input byte for byte. The targetLayouts source
 * gives one valid target_info per accepted target value and is reused by the round-trip,
 * length-rejection and truncation tests. Other tests cover copies of caller arrays, deep copies
 * into another pool, unsigned length fields and rejection of undefined targets.
 */
package org.apache.bcel.classfile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.stream.Stream;

import org.apache.bcel.generic.ConstantPoolGen;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.junit.jupiter.params.provider.ValueSource;

class TypeAnnotationEntryTest {

    /**
     * Four path steps of two bytes each, read as (kind, argument index) pairs.
     * readsEveryPathKindAndUnsignedArgumentIndex expects kinds 0, 1, 3, 2 and expects the 0xFF
     * argument byte to read as 255, not -1.
     */
    private static final byte[] TYPE_PATH = { 0, 0, 1, 0, 3, (byte) 0xFF, 2, 0 };

    /**
     * Slot 0 stays null and slot 1 holds the annotation type descriptor, matching the type_index
     * of 1 that encodedEntry writes and the index 1 passed to AnnotationEntry in later tests.
     */
    private static ConstantPool constantPool() {
        return new ConstantPool(new Constant[] { null, new ConstantUtf8("Lexample/Annotation;") });
    }

    /**
     * Closing the stream before toByteArray ensures everything dump wrote has been flushed into
     * the buffer.
     */
    private static byte[] dump(final TypeAnnotationEntry entry) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            entry.dump(out);
        }
        return bytes.toByteArray();
    }

    /**
     * The path-length byte is path.length / 2, so path must have an even length: TYPE_PATH's 8
     * bytes give 4 steps. writeByte keeps only the low 8 bits, so 255 steps still fit in one byte.
     */
    private static byte[] encodedEntry(final int target, final byte[] targetInfo, final byte[] path) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeByte(target);
            out.write(targetInfo);
            out.writeByte(path.length / 2);
            out.write(path);
            out.writeShort(1); // type_index
            out.writeShort(0); // zero element-value pairs
        }
        return bytes.toByteArray();
    }

    /**
     * On a ByteArrayInputStream, available() reports exactly the unread bytes, so the check
     * catches a reader that stops early. A reader that runs past the end fails with EOFException
     * instead, which rejectsTruncatedEntries relies on.
     */
    private static TypeAnnotationEntry read(final byte[] bytes, final boolean visible) throws IOException {
        try (DataInputStream input = new DataInputStream(new ByteArrayInputStream(bytes))) {
            final TypeAnnotationEntry entry = TypeAnnotationEntry.read(input, constantPool(), visible);
            assertEquals(0, input.available(), "The entry must consume exactly its encoded bytes");
            return entry;
        }
    }

    /**
     * Each row is (constant under test, expected tag, a target_info of exactly the length that tag
     * needs). Several bytes have the high bit set, such as -2 or 0x80, so they round-trip only
     * without sign conversion. For 64 and 65 the info is a two-byte count of 1 followed by one
     * six-byte entry, 8 bytes in all.
     */
    static Stream<Arguments> targetLayouts() {
        return Stream.of(
            Arguments.of(0, 0, new byte[] { -2 }),
            Arguments.of(1, 1, new byte[] { -3 }),
            Arguments.of(16, 16, new byte[] { -1, -1 }),
            Arguments.of(17, 17, new byte[] { 1, 2 }),
            Arguments.of(18, 18, new byte[] { 3, 4 }),
            Arguments.of(19, 19, new byte[0]),
            Arguments.of(20, 20, new byte[0]),
            Arguments.of(21, 21, new byte[0]),
            Arguments.of(22, 22, new byte[] { -4 }),
            Arguments.of(23, 23, new byte[] { (byte) 0x80, 1 }),
            Arguments.of(64, 64,
                    new byte[] { 0, 1, 0, 2, 0, 3, 0, -2 }),
            Arguments.of(65, 65,
                    new byte[] { 0, 1, 0, 4, 0, 5, 0, -3 }),
            Arguments.of(66, 66, new byte[] { 1, 2 }),
            Arguments.of(67, 67, new byte[] { 3, 4 }),
            Arguments.of(68, 68, new byte[] { 5, 6 }),
            Arguments.of(69, 69, new byte[] { 7, 8 }),
            Arguments.of(70, 70, new byte[] { 9, 10 }),
            Arguments.of(71,
                    71, new byte[] { 11, 12, 2 }),
            Arguments.of(72,
                    72, new byte[] { 13, 14, 3 }),
            Arguments.of(73,
                    73, new byte[] { 15, 16, 4 }),
            Arguments.of(74,
                    74, new byte[] { 17, 18, 5 }),
            Arguments.of(75, 75,
                    new byte[] { 19, 20, (byte) 0xFF }));
    }

    /**
     * Covers both visibilities because the flag must survive into every copied AnnotationEntry,
     * including the nested one.
     */
    @ParameterizedTest
    @ValueSource(booleans = { false, true })
    void deeplyCopiesNestedAnnotationValues(final boolean visible) throws IOException {
        // Every index comes from a real Utf8 entry in the generated pool, which is then turned
        // into the ConstantPool that all values below refer to.
        final ConstantPoolGen gen = new ConstantPoolGen();
        final int type = gen.addUtf8("Lexample/Annotation;");
        final int nestedType = gen.addUtf8("Lexample/Nested;");
        final int arrayName = gen.addUtf8("items");
        final int nestedName = gen.addUtf8("nested");
        final int valueName = gen.addUtf8("value");
        final int first = gen.addUtf8("first");
        final int second = gen.addUtf8("second");
        final ConstantPool pool = gen.getFinalConstantPool();

        final AnnotationEntry nested = new AnnotationEntry(nestedType, pool, visible);
        nested.addElementNameValuePair(new ElementValuePair(valueName, new SimpleElementValue(115, first, pool), pool));

        // Two pairs: an array holding one simple value, and a nested annotation whose own pair
        // holds a simple value. This gives two levels below the top entry for the deep-copy
        // checks.
        final AnnotationEntry annotation = new AnnotationEntry(type, pool, visible);
        annotation.addElementNameValuePair(new ElementValuePair(arrayName,
                new ArrayElementValue(91, new ElementValue[] { new SimpleElementValue(115, first, pool) }, pool), pool));
        annotation.addElementNameValuePair(new ElementValuePair(nestedName, new AnnotationElementValue(64, nested, pool), pool));
        // Target 19 takes an empty target_info, and the four-step TYPE_PATH makes the path part of
        // what the copy must reproduce.
        final TypeAnnotationEntry original = new TypeAnnotationEntry(19, new byte[0], TYPE_PATH,
                annotation);
        // The original's bytes are captured first so that later edits to the copy can be checked
        // against them.
        final byte[] expected = dump(original);

        // Copying into a distinct pool shows the copy is rebound: every copied level must report
        // otherPool.
        final ConstantPool otherPool = pool.copy();
        final TypeAnnotationEntry copy = original.copy(otherPool);

        assertArrayEquals(expected, dump(copy));
        assertNotSame(original, copy);
        assertNotSame(annotation, copy.getAnnotationEntry());
        assertSame(otherPool, copy.getAnnotationEntry().getConstantPool());
        assertEquals(visible, copy.getAnnotationEntry().isRuntimeVisible());

        final ElementValuePair[] copiedPairs = copy.getAnnotationEntry().getElementValuePairs();
        final ArrayElementValue array = (ArrayElementValue) copiedPairs[0].getValue();
        final AnnotationEntry copiedNested = ((AnnotationElementValue) copiedPairs[1].getValue()).getAnnotationEntry();
        // assertNotSame at each level (pair, element array, nested annotation) rules out a copy
        // that shares inner objects with the original.
        assertNotSame(annotation.getElementValuePairs()[0], copiedPairs[0]);
        assertNotSame(((ArrayElementValue) annotation.getElementValuePairs()[0].getValue()).getElementValuesArray(), array.getElementValuesArray());
        assertNotSame(nested, copiedNested);
        assertSame(otherPool, array.getConstantPool());
        assertSame(otherPool, array.getElementValuesArray()[0].getConstantPool());
        assertSame(otherPool, copiedNested.getConstantPool());
        assertSame(otherPool, copiedNested.getElementValuePairs()[0].getValue().getConstantPool());
        assertEquals(visible, copiedNested.isRuntimeVisible());

        ((SimpleElementValue) array.getElementValuesArray()[0]).setIndex(second);
        ((SimpleElementValue) copiedNested.getElementValuePairs()[0].getValue()).setIndex(second);
        assertEquals("second", array.getElementValuesArray()[0].stringifyValue());
        assertEquals("second", copiedNested.getElementValuePairs()[0].getValue().stringifyValue());
        assertArrayEquals(expected, dump(original), "Mutating nested copied values must not change the original");
    }

    @Test
    void protectsTargetInfoAndPathFromCallerMutation() throws IOException {
        // The caller overwrites info and path after construction, and editing the array from
        // getTargetInfo leaves the next call unchanged. So the entry must hold its own arrays both
        // ways. Path {3, 1} is one step of kind 3 with argument index 1.
        final byte[] info = { 0, 2 };
        final byte[] path = { 3, 1 };
        final TypeAnnotationEntry entry = new TypeAnnotationEntry(16, info, path,
                new AnnotationEntry(1, constantPool(), true));
        info[0] = 99;
        path[0] = 99;
        path[1] = 99;

        final byte[] returnedInfo = entry.getTargetInfo();
        returnedInfo[0] = 88;
        assertArrayEquals(new byte[] { 0, 2 }, entry.getTargetInfo());
        assertEquals(3, entry.getTypePathKind(0));
        assertEquals(1, entry.getTypePathArgumentIndex(0));
        assertArrayEquals(encodedEntry(16, new byte[] { 0, 2 }, new byte[] { 3, 1 }), dump(entry));
    }

    @ParameterizedTest
    @MethodSource("targetLayouts")
    void readsAndDumpsEveryTargetLayout(final int targetConstant, final int tag, final byte[] info) throws IOException {
        // Each row repeats the same value, so this assert only checks the table. The same bytes
        // are then read invisible and visible, and both the parsed entry and a freshly built one
        // must dump back to them.
        assertEquals(tag, targetConstant, "The public constant must match the JVMS tag");
        final byte[] expected = encodedEntry(tag, info, new byte[0]);
        for (final boolean visible : new boolean[] { false, true }) {
            final TypeAnnotationEntry entry = read(expected, visible);
            assertEquals(tag, entry.getTargetType());
            assertArrayEquals(info, entry.getTargetInfo());
            assertEquals(0, entry.getTypePathLength());
            assertEquals("Lexample/Annotation;", entry.getAnnotationEntry().getAnnotationType());
            assertEquals(visible, entry.getAnnotationEntry().isRuntimeVisible());
            assertArrayEquals(expected, dump(entry));
            assertArrayEquals(expected, dump(new TypeAnnotationEntry(targetConstant, info, new byte[0], entry.getAnnotationEntry())));
        }
    }

    @ParameterizedTest
    @ValueSource(booleans = { false, true })
    void readsEveryPathKindAndUnsignedArgumentIndex(final boolean visible) throws IOException {
        final byte[] expected = encodedEntry(19, new byte[0], TYPE_PATH);
        final TypeAnnotationEntry entry = read(expected, visible);
        assertEquals(4, entry.getTypePathLength());
        assertEquals(0, entry.getTypePathKind(0));
        assertEquals(1, entry.getTypePathKind(1));
        assertEquals(3, entry.getTypePathKind(2));
        assertEquals(2, entry.getTypePathKind(3));
        assertEquals(0, entry.getTypePathArgumentIndex(0));
        assertEquals(0, entry.getTypePathArgumentIndex(1));
        assertEquals(255, entry.getTypePathArgumentIndex(2));
        assertEquals(0, entry.getTypePathArgumentIndex(3));
        assertEquals(visible, entry.getAnnotationEntry().isRuntimeVisible());
        assertArrayEquals(expected, dump(entry));
    }

    @ParameterizedTest
    @ValueSource(ints = { 0, 1, 255, 256, 65_535 })
    void readsUnsignedLocalVariableTableLengths(final int ranges) throws IOException {
        // The local-variable-table info is a big-endian unsigned count followed by six bytes per
        // range, so 65_535 ranges need 2 + 393_210 bytes. A signed short read would turn that
        // count into -1. The final 0xFF byte sits at the far end, so it is reproduced only if
        // every range is consumed.
        final byte[] info = new byte[2 + ranges * 6];
        info[0] = (byte) (ranges >>> 8);
        info[1] = (byte) ranges;
        if (ranges > 0) {
            info[info.length - 1] = (byte) 0xFF;
        }
        for (final int target : new int[] { 64, 65 }) {
            final byte[] bytes = encodedEntry(target, info, new byte[0]);
            final TypeAnnotationEntry entry = read(bytes, true);
            assertArrayEquals(info, entry.getTargetInfo());
            assertArrayEquals(bytes, dump(entry));
        }
    }

    @ParameterizedTest
    @ValueSource(ints = { 0, 1, 127, 128, 255 })
    void readsUnsignedPathLengths(final int steps) throws IOException {
        // Path steps are all zero bytes. 128 and 255 exceed the signed byte range, so the length
        // byte must be read as unsigned.
        final byte[] bytes = encodedEntry(19, new byte[0], new byte[steps * 2]);
        final TypeAnnotationEntry entry = read(bytes, true);
        assertEquals(steps, entry.getTypePathLength());
        assertArrayEquals(bytes, dump(entry));
    }

    @ParameterizedTest
    @MethodSource("targetLayouts")
    void rejectsIncorrectTargetInfoLengths(final int targetConstant, final int tag, final byte[] info) {
        final AnnotationEntry annotation = new AnnotationEntry(1, constantPool(), true);
        assertEquals(tag, targetConstant);
        // One extra byte is always rejected. One byte fewer is tried only when there is a byte to
        // remove, since the three zero-length layouts have none. For 64 and 65 with a count of 1,
        // both 9 and 7 bytes differ from the required 2 + 6.
        assertThrows(IllegalArgumentException.class, () -> new TypeAnnotationEntry(targetConstant, Arrays.copyOf(info, info.length + 1), new byte[0], annotation));
        if (info.length > 0) {
            assertThrows(IllegalArgumentException.class, () -> new TypeAnnotationEntry(targetConstant, Arrays.copyOf(info, info.length - 1), new byte[0], annotation));
        }
    }

    @ParameterizedTest
    @ValueSource(ints = { 0, 1 })
    void rejectsLocalVariableTablesWithoutACompleteCount(final int length) {
        // With 0 or 1 bytes the two-byte count cannot be read, so no valid length exists and
        // construction must fail for both targets.
        for (final int target : new int[] { 64, 65 }) {
            assertThrows(IllegalArgumentException.class,
                    () -> new TypeAnnotationEntry(target, new byte[length], new byte[0], new AnnotationEntry(1, constantPool(), true)));
        }
    }

    @ParameterizedTest
    @MethodSource("targetLayouts")
    void rejectsTruncatedEntries(final int targetConstant, final int tag, final byte[] info) throws IOException {
        // Every proper prefix, including the empty one, is tried. The target byte, path length and
        // counts fix how many bytes must follow, so each cut leaves the reader short and must end
        // in EOFException, not another exception or a partial entry.
        final byte[] bytes = encodedEntry(tag, info, TYPE_PATH);
        for (int length = 0; length < bytes.length; length++) {
            final byte[] truncated = Arrays.copyOf(bytes, length);
            assertThrows(EOFException.class, () -> read(truncated, true), "target " + targetConstant + ", length " + length);
        }
    }

    @ParameterizedTest
    @ValueSource(ints = { -1, 2, 15, 24, 63, 76, 127, 255, 256 })
    void rejectsUndefinedConstructorTargets(final int target) {
        // Values between the defined ranges and outside 0..255 must fail at construction. The null
        // annotation shows the rejection does not depend on it.
        assertThrows(ClassFormatException.class, () -> new TypeAnnotationEntry(target, new byte[0], new byte[0], null));
    }

    @ParameterizedTest
    @ValueSource(ints = { 2, 15, 24, 63, 76, 127, 255 })
    void rejectsUndefinedEncodedTargets(final int target) throws IOException {
        // -1 and 256 are omitted because writeByte keeps only the low byte: -1 would encode as 255
        // and 256 as the valid 0.
        final byte[] bytes = encodedEntry(target, new byte[0], new byte[0]);
        assertThrows(ClassFormatException.class, () -> read(bytes, true));
    }

    @Test
    void wrapsCopyIoFailures() {
        final IOException failure = new IOException("Cannot encode the entry");
        // Overriding dump to throw shows that copy goes through dump and wraps its IOException in
        // UncheckedIOException, keeping the same exception as the cause.
        final TypeAnnotationEntry entry = new TypeAnnotationEntry(19, new byte[0], new byte[0], null) {

            @Override
            public void dump(final DataOutputStream out) throws IOException {
                throw failure;
            }
        };

        assertSame(failure, assertThrows(UncheckedIOException.class, () -> entry.copy(constantPool())).getCause());
    }
}
