/*
 * Tests how BCEL reads, copies, dumps and prints the RuntimeVisibleTypeAnnotations and
 * RuntimeInvisibleTypeAnnotations attributes, both on their own and nested inside Code and Record
 * attributes. Fixture builds a constant pool holding every UTF-8 entry the tests refer to, and
 * hand-encodes attribute bytes from it. The static parse helper reads those bytes back through
 * Attribute.readAttribute and checks that nothing is left over. The static dump helper writes an
 * attribute out again, so every round trip can be compared byte for byte with the hand-made input.
 * Each test runs twice, once for each visibility.
 */
package org.apache.bcel.classfile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

import org.apache.bcel.Const;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.verifier.statics.StringRepresentation;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Tests the attributes introduced by JSR 308.
 *
 * @see RuntimeVisibleTypeAnnotations
 * @see RuntimeInvisibleTypeAnnotations
 * @see TypeAnnotations
 * @see TypeAnnotationEntry
 * @see AnnotationEntry
 * @see Attribute
 * @see Code
 * @see Record
 * @see RecordComponentInfo
 */
class TypeAnnotationAttributesTest {

    /** Emulates one class file's constant pool and annotation type name. */
    private static final class Fixture {

        /** The constant pool backing the parsed attributes. */
        private final ConstantPool pool;

        /** The constant-pool index of the JSR 308 attribute name. */
        private final int nameIndex;

        /** The constant-pool index of the annotation type name. */
        private final int typeIndex;

        /** The constant-pool index of the standard {@code Code} name. */
        private final int codeIndex;

        /** The constant-pool index of the standard {@code Record} name. */
        private final int recordIndex;

        /** The constant-pool index of the record component name. */
        private final int componentNameIndex;

        /** The constant-pool index of the record component field descriptor. */
        private final int descriptorIndex;

        /**
         * Creates a fixture for either visible or hidden annotations.
         *
         * @param visible {@code true} for runtime-visible annotations; {@code false} for runtime-invisible annotations.
         */
        Fixture(final boolean visible) {
            // Each addUtf8 result is kept as an index, so the order of additions only matters for
            // the numbers, not the tests; the final pool is taken last, after every entry has been
            // added.
            final ConstantPoolGen gen = new ConstantPoolGen();
            // The attribute name alone selects which subclass Attribute.readAttribute builds,
            // which is how the visible and invisible variants share one encoder.
            nameIndex = gen.addUtf8(
                    visible ? "RuntimeVisibleTypeAnnotations" : "RuntimeInvisibleTypeAnnotations");
            typeIndex = gen.addUtf8("Lexample/Annotation;");
            codeIndex = gen.addUtf8("Code");
            recordIndex = gen.addUtf8("Record");
            componentNameIndex = gen.addUtf8("value");
            descriptorIndex = gen.addUtf8("Ljava/lang/String;");
            pool = gen.getFinalConstantPool();
        }

        /**
         * Serializes a minimal type annotation attribute.
         *
         * @param target    the type annotation target tag.
         * @param info      the target-specific bytes, excluding the target tag.
         * @param numValues the number of type annotations, each without element-value pairs.
         * @return a valid complete attribute, including its name and length.
         * @throws IOException if serialization fails unexpectedly.
         */
        byte[] annotationAttribute(final int target, final byte[] info, final int numValues)
                throws IOException {
            // Each entry is written as target byte, caller-supplied target_info, a zero type-path
            // length, the u2 type index and a zero element-value-pair count; with empty info that
            // is 1+0+1+2+2 = 6 bytes, so two entries give 2 + 12 = 14 content bytes.
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (DataOutputStream out = new DataOutputStream(bytes)) {
                out.writeShort(numValues);
                for (int i = 0; i < numValues; i++) {
                    out.writeByte(target);
                    // The info bytes must be exactly as long as the target demands, otherwise the
                    // parser consumes a different number of bytes and parse's leftover check
                    // fails.
                    out.write(info);
                    out.writeByte(0);
                    out.writeShort(typeIndex);
                    out.writeShort(0);
                }
            }
            // Adds the 6-byte name/length header, so the two-entry case above totals 20 bytes.
            return attribute(nameIndex, bytes.toByteArray());
        }

        /**
         * Parses a minimal attribute and returns the attribute-specific type annotation object.
         *
         * @param numValues the number of type annotations.
         * @return the parsed type annotation attribute.
         * @throws IOException if parsing fails unexpectedly.
         */
        TypeAnnotations annotations(final int numValues) throws IOException {
            // Target 0x13 is the empty_target kind in the class file format, so no target_info
            // bytes follow it, matching the empty array passed here.
            return (TypeAnnotations) parse(annotationAttribute(0x13, new byte[0], numValues), pool);
        }
    }

    /**
     * Serializes a complete attribute record.
     *
     * @param nameIndex the constant-pool index of the attribute name.
     * @param contents  the attribute contents.
     * @return the attribute name, length, and contents.
     * @throws IOException if serialization fails unexpectedly.
     */
    private static byte[] attribute(final int nameIndex, final byte[] contents) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            // Header is a u2 name index followed by a u4 content length, then the raw contents.
            out.writeShort(nameIndex);
            out.writeInt(contents.length);
            out.write(contents);
        }
        return bytes.toByteArray();
    }

    /**
     * Dumps an attribute to a byte array.
     *
     * @param attribute the attribute to dump.
     * @return the serialized bytes.
     * @throws IOException if serialization fails unexpectedly.
     */
    private static byte[] dump(final Attribute attribute) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            // The attribute writes its own name index and length, so the result is a complete
            // attribute comparable with what attribute() produces.
            attribute.dump(out);
        }
        return bytes.toByteArray();
    }

    /**
     * Parses a serialized attribute and asserts that no bytes are left unread.
     *
     * @param bytes the serialized attribute.
     * @param pool  the constant pool containing the attribute's references.
     * @return the parsed attribute.
     * @throws IOException if parsing fails.
     */
    private static Attribute parse(final byte[] bytes, final ConstantPool pool) throws IOException {
        try (DataInputStream input = new DataInputStream(new ByteArrayInputStream(bytes))) {
            final Attribute attribute = Attribute.readAttribute(input, pool);
            // A ByteArrayInputStream reports the exact remaining count, so zero proves the parser
            // consumed the declared length and no more.
            assertEquals(0, input.available());
            return attribute;
        }
    }

    /**
     * Tests dispatch, accessors, copying, dumping, and table replacement.
     *
     * @param visible selects the runtime-visible or runtime-invisible attribute.
     * @throws IOException if serialization or parsing fails unexpectedly.
     */
    @ParameterizedTest
    @ValueSource(booleans = { false, true })
    void dispatchesAndCopiesBothAttributes(final boolean visible) throws IOException {
        final Fixture fixture = new Fixture(visible);
        final byte[] encoded = fixture.annotationAttribute(0x13, new byte[0], 2);
        final TypeAnnotations original = (TypeAnnotations) parse(encoded, fixture.pool);
        final String name = visible ? "RuntimeVisibleTypeAnnotations" : "RuntimeInvisibleTypeAnnotations";

        // The tag is checked by value here and then mapped back to the attribute name through
        // Const, tying the numeric tag to the expected name.
        assertEquals(visible ? (byte) 29 : (byte) 30,
                original.getTag());
        assertEquals(name, Const.getAttributeName(original.getTag()));
        assertEquals(visible ? RuntimeVisibleTypeAnnotations.class : RuntimeInvisibleTypeAnnotations.class,
                original.getClass());
        assertEquals(visible, original.isRuntimeVisible());
        assertEquals(2, original.getNumTypeAnnotations());
        // Expected text is the name, a colon, then each entry on its own line indented two spaces,
        // with no newline after the last entry.
        assertEquals(name + ":\n  " + original.getTypeAnnotationEntries()[0] + "\n  " + original.getTypeAnnotationEntries()[1],
                original.toString());
        // The verifier's StringRepresentation visitor must render the attribute exactly as its own
        // toString does.
        assertEquals(original.toString(), new StringRepresentation(original).toString());

        // A separate pool copy lets the test prove that copy rebinds everything to the pool it is
        // given rather than keeping the original one.
        final ConstantPool otherPool = fixture.pool.copy();
        final TypeAnnotations copy = (TypeAnnotations) original.copy(otherPool);
        assertSame(otherPool, copy.getConstantPool());
        // The copy must be deep: a new array, new TypeAnnotationEntry objects and new inner
        // AnnotationEntry objects, each tied to otherPool and keeping the visibility flag.
        assertNotSame(original.getTypeAnnotationEntries(), copy.getTypeAnnotationEntries());
        int index = 0;
        // Iteration must yield the array elements in order; the counter also confirms it stops
        // after exactly two.
        for (final TypeAnnotationEntry entry : copy) {
            assertSame(entry, copy.getTypeAnnotationEntries()[index]);
            assertNotSame(original.getTypeAnnotationEntries()[index], entry);
            assertNotSame(original.getTypeAnnotationEntries()[index].getAnnotationEntry(),
                    entry.getAnnotationEntry());
            assertSame(otherPool, entry.getAnnotationEntry().getConstantPool());
            assertEquals(visible, entry.getAnnotationEntry().isRuntimeVisible());
            index++;
        }
        assertEquals(2, index);
        // Both the parsed original and its copy must re-encode to the identical 20 input bytes.
        assertArrayEquals(encoded, dump(original));
        assertArrayEquals(encoded, dump(copy));

        // Overwriting a slot in the copy's array must leave the original's two distinct entries
        // untouched, proving the arrays are not shared.
        copy.getTypeAnnotationEntries()[0] = copy.getTypeAnnotationEntries()[1];
        assertNotSame(original.getTypeAnnotationEntries()[0], original.getTypeAnnotationEntries()[1]);

        // A null table behaves as empty: count 0, no iteration, and a dump writing only a zero u2
        // count. setLength(2) makes the dumped length field agree with that 2-byte body, so the
        // output equals the zero-entry encoding.
        copy.setTypeAnnotationTable(null);
        copy.setLength(2);
        assertEquals(0, copy.getNumTypeAnnotations());
        assertFalse(copy.iterator().hasNext());
        assertEquals(name + ":\n", copy.toString());
        assertArrayEquals(fixture.annotationAttribute(0x13, new byte[0], 0), dump(copy));
        // The original still reports two entries after all changes to the copy.
        assertEquals(2, original.getNumTypeAnnotations());
    }

    /**
     * Tests the exact unsigned {@code u2} annotation-count boundary.
     *
     * @param visible selects the runtime-visible or runtime-invisible attribute.
     * @throws IOException if serialization or parsing fails unexpectedly.
     */
    @ParameterizedTest
    @ValueSource(booleans = { false, true })
    void enforcesTheUnsignedAnnotationCount(final boolean visible) throws IOException {
        final Fixture fixture = new Fixture(visible);
        final TypeAnnotations annotations = fixture.annotations(0);
        // Two empty byte arrays keep each entry at 6 encoded bytes, the same size the fixture's
        // encoder produces for target 0x13.
        final TypeAnnotationEntry entry = new TypeAnnotationEntry(0x13, new byte[0], new byte[0],
                new AnnotationEntry(fixture.typeIndex, fixture.pool, visible));
        // 65535 is the largest value a u2 count can hold; one shared entry instance fills every
        // slot, since nothing mutates it.
        final TypeAnnotationEntry[] entries = new TypeAnnotationEntry[65535];
        Arrays.fill(entries, entry);

        annotations.setTypeAnnotationTable(entries);
        // 2 + 65535 × 6 = 393212, the declared content length for the count plus all entries.
        annotations.setLength(2 + entries.length * 6);
        final byte[] encoded = dump(annotations);
        assertEquals(65535,
                ((TypeAnnotations) parse(encoded, fixture.pool)).getNumTypeAnnotations());

        // One entry past the u2 limit must fail with ClassFormatException. Every slot is null, so
        // the count check has to happen before any entry is written, or a different exception
        // would surface.
        annotations.setTypeAnnotationTable(new TypeAnnotationEntry[65536]);
        assertThrows(ClassFormatException.class, () -> dump(annotations));
    }

    /**
     * Tests an annotation count of zero.
     *
     * @param visible selects the runtime-visible or runtime-invisible attribute.
     * @throws IOException if serialization or parsing fails unexpectedly.
     */
    @ParameterizedTest
    @ValueSource(booleans = { false, true })
    void readsEmptyAttributes(final boolean visible) throws IOException {
        final Fixture fixture = new Fixture(visible);
        // Zero entries encode as just the u2 count: a length of 2 and 8 bytes in total.
        final byte[] encoded = fixture.annotationAttribute(0x13, new byte[0], 0);
        final TypeAnnotations annotations = (TypeAnnotations) parse(encoded, fixture.pool);
        assertEquals(0, annotations.getNumTypeAnnotations());
        assertFalse(annotations.iterator().hasNext());
        assertArrayEquals(encoded, dump(annotations));
        // Copying an empty attribute must also keep the zero count and dump identically.
        assertArrayEquals(encoded, dump(annotations.copy(fixture.pool.copy())));
    }

    /**
     * Tests parsing and copying a type annotation stored inside Code.
     *
     * @param visible selects the runtime-visible or runtime-invisible nested attribute.
     * @throws IOException if serialization or parsing fails unexpectedly.
     */
    @ParameterizedTest
    @ValueSource(booleans = { false, true })
    void readsTypeAnnotationsInsideCode(final boolean visible) throws IOException {
        final Fixture fixture = new Fixture(visible);
        // Target 0x40 is the local-variable kind; its info is a u2 table length of 1 followed by
        // one row of start_pc 0, length 1 and local index 0, covering the single instruction
        // below.
        final byte[] nested = fixture.annotationAttribute(0x40, new byte[] { 0, 1, 0, 0, 0, 1, 0, 0 }, 1);
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(body)) {
            // Code body: max_stack 0, max_locals 1 (room for local 0), code_length 1, one RETURN
            // byte, an empty exception table, then a count of one nested attribute.
            out.writeShort(0);
            out.writeShort(1);
            out.writeInt(1);
            out.writeByte(Const.RETURN);
            out.writeShort(0);
            out.writeShort(1);
            out.write(nested);
        }
        final byte[] encoded = attribute(fixture.codeIndex, body.toByteArray());
        final Code code = (Code) parse(encoded, fixture.pool);
        // The nested attribute must be parsed through the same name-based dispatch, landing in
        // Code's attribute list as the right subclass.
        assertEquals(1, code.getAttributes().length);
        final TypeAnnotations annotations = (TypeAnnotations) code.getAttributes()[0];
        assertEquals(visible, annotations.isRuntimeVisible());
        assertEquals(0x40, annotations.getTypeAnnotationEntries()[0].getTargetType());
        assertArrayEquals(new byte[] { 0, 1, 0, 0, 0, 1, 0, 0 },
                annotations.getTypeAnnotationEntries()[0].getTargetInfo());
        assertArrayEquals(encoded, dump(code));
        // Copying the whole Code attribute must carry the nested type annotations along and
        // re-encode to the same bytes.
        assertArrayEquals(encoded, dump(code.copy(fixture.pool.copy())));
    }

    /**
     * Tests parsing a type annotation stored inside a record component.
     *
     * @param visible selects the runtime-visible or runtime-invisible attribute.
     * @throws IOException if serialization or parsing fails unexpectedly.
     */
    @ParameterizedTest
    @ValueSource(booleans = { false, true })
    void readsTypeAnnotationsInsideRecordComponents(final boolean visible) throws IOException {
        final Fixture fixture = new Fixture(visible);
        final byte[] nested = fixture.annotationAttribute(0x13, new byte[0], 1);
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(body)) {
            // Record body: one component, its name and descriptor indices, a count of one
            // attribute, then the nested type-annotation attribute.
            out.writeShort(1);
            out.writeShort(fixture.componentNameIndex);
            out.writeShort(fixture.descriptorIndex);
            out.writeShort(1);
            out.write(nested);
        }
        final byte[] encoded = attribute(fixture.recordIndex, body.toByteArray());
        final Record record = (Record) parse(encoded, fixture.pool);
        assertEquals(1, record.getComponents().length);
        final RecordComponentInfo component = record.getComponents()[0];
        assertEquals(1, component.getAttributes().length);
        final TypeAnnotations annotations = (TypeAnnotations) component.getAttributes()[0];
        // Lookup by tag on the component must return the very instance stored in its attribute
        // list.
        assertSame(annotations, component.getAttribute(visible
                ? (byte) 29
                : (byte) 30));
        assertEquals(visible, annotations.isRuntimeVisible());
        assertTrue(annotations.iterator().hasNext());
        assertEquals(0x13, annotations.getTypeAnnotationEntries()[0].getTargetType());
        // Dumping the whole Record must reproduce the hand-encoded bytes, nested attribute
        // included.
        assertArrayEquals(encoded, dump(record));
    }

    /**
     * Tests EOF behavior at every truncation point.
     *
     * @param visible selects the runtime-visible or runtime-invisible attribute.
     * @throws IOException if serialization or parsing fails unexpectedly.
     */
    @ParameterizedTest
    @ValueSource(booleans = { false, true })
    void rejectsTruncatedAttributes(final boolean visible) throws IOException {
        final Fixture fixture = new Fixture(visible);
        final byte[] encoded = fixture.annotationAttribute(0x13, new byte[0], 2);
        // Every strict prefix of the 20-byte encoding, from empty through one byte short, cuts
        // into either the header or the body, and each must raise EOFException rather than yield a
        // partial attribute.
        for (int length = 0; length < encoded.length; length++) {
            final byte[] truncated = Arrays.copyOf(encoded, length);
            assertThrows(EOFException.class, () -> parse(truncated, fixture.pool), "length " + length);
        }
    }
}
