/*
 * Checks how BCEL reads, copies, dumps, visits and validates the RuntimeVisibleTypeAnnotations and
 * RuntimeInvisibleTypeAnnotations attributes. Classes come from two places: parse() reads a
 * prebuilt class file from disk, and annotatedTypes() loads the nested AnnotatedTypes class, which
 * is compiled with this test. The helpers field, method and typeAnnotationsOf pick out a member
 * and then its attribute by tag. The instanceof assertions show that tag 29 is the visible
 * attribute and tag 30 the invisible one. Some tests write raw entry bytes with DataOutputStream
 * and pass them to TypeAnnotationEntry.read or to its constructor. Each test parses its class
 * again, so tests share no state.
 */
package org.apache.bcel.classfile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.verifier.statics.StringRepresentation;
import org.junit.jupiter.api.Test;

/**
 * Test for the RuntimeVisibleTypeAnnotations and RuntimeInvisibleTypeAnnotations attributes.
 */
class TypeAnnotationsTest {

    /**
     * The path is relative to the working directory, and dumpsWhatItReads compares dumped bytes
     * against this file's raw bytes.
     */
    private static final String CLASS_FILE = "src/test/resources/typeannotations/TypeAnnotated.class";

    /**
     * RUNTIME retention makes javac emit each use in a RuntimeVisibleTypeAnnotations attribute,
     * and TYPE_USE allows it on qualified names, array elements, locals and casts.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE_USE)
    @interface TypeUse {
        // empty
    }

    /**
     * Inner needs an enclosing instance while Nested does not, and this changes the type path
     * javac writes for an annotation on each.
     */
    static class Outer {
        class Inner {
            // empty
        }

        static class Nested {
            // empty
        }
    }

    /**
     * Each field or local below puts the annotation at a different position, so each yields a
     * different target or type path.
     */
    static class AnnotatedTypes {
        /**
         * Placed before the qualified name, this annotates Outer, the outermost type.
         */
        @TypeUse
        Outer.Inner outer;
        /**
         * For an inner class, reaching Inner takes one nested-type step in the path.
         */
        Outer.@TypeUse Inner inner;
        /**
         * Nested is static, so it is itself the outermost type and needs no step.
         */
        Outer.@TypeUse Nested nested;

        /**
         * The path walks into type argument 0, then the wildcard bound, then the array element
         * type.
         */
        List<? extends @TypeUse Number[]> wildcard;

        String cast(final Object value) {
            // javac records these two uses in the type annotations of the Code attribute, one as a
            // local variable target and one as a cast target.
            final @TypeUse String string = (@TypeUse String) value;
            return string;
        }
    }

    /**
     * The nested class compiles to a file named with '$' and is looked up relative to this class's
     * package.
     */
    private static JavaClass annotatedTypes() throws IOException {
        final String resource = "TypeAnnotationsTest$AnnotatedTypes.class";
        try (InputStream input = TypeAnnotationsTest.class.getResourceAsStream(resource)) {
            // A missing resource fails here, not with a NullPointerException inside the parser.
            assertNotNull(input);
            return new ClassParser(input, resource).parse();
        }
    }

    private static Field field(final JavaClass clazz, final String name) {
        // Returns the first field with the name, and throws AssertionError to fail the test when
        // none matches.
        return Stream.of(clazz.getFields()).filter(f -> f.getName().equals(name)).findFirst().orElseThrow(AssertionError::new);
    }

    private static Method method(final JavaClass clazz, final String name) {
        // Same lookup as field, over methods.
        return Stream.of(clazz.getMethods()).filter(m -> m.getName().equals(name)).findFirst().orElseThrow(AssertionError::new);
    }

    private static JavaClass parse() throws IOException {
        return new ClassParser(CLASS_FILE).parse();
    }

    private static TypeAnnotations typeAnnotationsOf(final FieldOrMethod member, final byte tag) {
        // Returns null when the member has no attribute with the tag, which
        // readsTheInvisibleAttribute relies on. The cast assumes any attribute with that tag is a
        // TypeAnnotations.
        return (TypeAnnotations) Stream.of(member.getAttributes()).filter(a -> a.getTag() == tag).findFirst().orElse(null);
    }

    @Test
    void copiesTheAttributeWithItsOwnAnnotationsAndTheGivenConstantPool() throws IOException {
        final JavaClass clazz = parse();
        // A distinct pool lets the identity checks tell which pool the copy refers to.
        final ConstantPool otherPool = clazz.getConstantPool().copy();
        final TypeAnnotations original = typeAnnotationsOf(field(clazz, "field"), (byte) 29);
        final TypeAnnotations copy = (TypeAnnotations) original.copy(otherPool);
        // Equal text shows the copy has the same content, although the objects differ.
        assertEquals(original.toString(), copy.toString());
        assertTrue(copy instanceof RuntimeVisibleTypeAnnotations);
        assertTrue(copy.isRuntimeVisible());
        // The copy refers only to the other pool, nothing else.
        assertSame(otherPool, copy.getConstantPool());
        // The copy passes the new pool down to the nested AnnotationEntry as well, not just to the
        // attribute.
        assertSame(otherPool, copy.getTypeAnnotationEntries()[0].getAnnotationEntry().getConstantPool());
        // The original remains unaltered.
        assertSame(clazz.getConstantPool(), original.getConstantPool());
        assertSame(clazz.getConstantPool(), original.getTypeAnnotationEntries()[0].getAnnotationEntry().getConstantPool());
        // The annotations are different objects.
        assertNotSame(original.getTypeAnnotationEntries(), copy.getTypeAnnotationEntries());
        assertNotSame(original.getTypeAnnotationEntries()[0], copy.getTypeAnnotationEntries()[0]);
        assertNotSame(original.getTypeAnnotationEntries()[0].getAnnotationEntry(), copy.getTypeAnnotationEntries()[0].getAnnotationEntry());
        // Mutating the copy leaves the original completely intact.
        copy.getTypeAnnotationEntries()[0].getAnnotationEntry().addElementNameValuePair(
                new ElementValuePair(1, new SimpleElementValue(73, 1, otherPool), otherPool));
        // Both changes hit only the copy: one adds an element-value pair to its annotation, the
        // other clears its table. The original still reports zero pairs and one annotation, which
        // shows that no array or entry is shared.
        copy.setTypeAnnotationTable(null);
        assertEquals(0, original.getTypeAnnotationEntries()[0].getAnnotationEntry().getNumElementValuePairs());
        assertEquals(1, original.getNumTypeAnnotations());
    }

    @Test
    void copiesTheInvisibleAttribute() throws IOException {
        final JavaClass clazz = parse();
        // The field "hidden" carries its annotation only in the invisible attribute, tag 30.
        final TypeAnnotations original = typeAnnotationsOf(field(clazz, "hidden"), (byte) 30);
        final TypeAnnotations copy = (TypeAnnotations) original.copy(clazz.getConstantPool().copy());
        assertTrue(copy instanceof RuntimeInvisibleTypeAnnotations);
        assertFalse(copy.isRuntimeVisible());
        // Invisibility carries through to the nested annotation entry of the copy.
        assertFalse(copy.getTypeAnnotationEntries()[0].getAnnotationEntry().isRuntimeVisible());
        assertEquals(original.toString(), copy.toString());
    }

    @Test
    void distinguishesInnerClassesFromStaticNestedClasses() throws IOException {
        final JavaClass clazz = annotatedTypes();
        // All three fields have exactly one entry in their visible attribute.
        final TypeAnnotationEntry outer = typeAnnotationsOf(field(clazz, "outer"), (byte) 29).getTypeAnnotationEntries()[0];
        final TypeAnnotationEntry inner = typeAnnotationsOf(field(clazz, "inner"), (byte) 29).getTypeAnnotationEntries()[0];
        final TypeAnnotationEntry nested = typeAnnotationsOf(field(clazz, "nested"), (byte) 29).getTypeAnnotationEntries()[0];
        // An annotation on the outermost type has an empty path.
        assertEquals(0, outer.getTypePathLength());
        // An annotation on an inner class takes one nested-type step.
        assertEquals(1, inner.getTypePathLength());
        // Kind 1 is the nested-type step.
        assertEquals(1, inner.getTypePathKind(0));
        // This step kind carries no type argument, so its index is zero.
        assertEquals(0, inner.getTypePathArgumentIndex(0));
        // A static nested class needs no step.
        assertEquals(0, nested.getTypePathLength());
    }

    /**
     * Tests that a parsed class dumps to the same bytes and reads back with the same attributes.
     *
     * @throws IOException When it is impossible to create the comparison stream.
     */
    @Test
    void dumpsWhatItReads() throws IOException {
        final JavaClass clazz = parse();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DataOutputStream dos = new DataOutputStream(out)) {
            // Dumps the whole class, type annotation attributes included.
            clazz.dump(dos);
        }
        // Byte-for-byte equality shows the dump writes every attribute exactly as it was read.
        assertArrayEquals(Files.readAllBytes(Paths.get(CLASS_FILE)), out.toByteArray());
        // Parses the dumped bytes again to compare attributes on the parsed model too.
        final JavaClass reread = new ClassParser(new ByteArrayInputStream(out.toByteArray()), CLASS_FILE).parse();
        for (final String name : new String[] { "field", "items", "hidden" }) {
            // Comparing the text of the attributes compares their contents in one shot.
            final Field original = field(clazz, name);
            final Field copy = field(reread, name);
            // Each field must keep the same number of attributes, in the same order, for the
            // index-wise comparison below.
            assertEquals(original.getAttributes().length, copy.getAttributes().length);
            for (int i = 0; i < original.getAttributes().length; i++) {
                assertEquals(original.getAttributes()[i].toString(), copy.getAttributes()[i].toString());
            }
        }
    }

    @Test
    void followsTypeArgumentsWildcardBoundsAndArrayElements() throws IOException {
        final TypeAnnotationEntry entry = typeAnnotationsOf(field(annotatedTypes(), "wildcard"),
                (byte) 29).getTypeAnnotationEntries()[0];
        // Three steps, from the outside in: into List's argument, through the wildcard's bound,
        // then into the array element.
        assertEquals(3, entry.getTypePathLength());
        // Kind 3 steps into a type argument.
        assertEquals(3, entry.getTypePathKind(0));
        // Kind 2 steps into a wildcard bound.
        assertEquals(2, entry.getTypePathKind(1));
        // Kind 0 steps into an array element type.
        assertEquals(0, entry.getTypePathKind(2));
        // The type-argument step names argument 0, the only argument of List. The other two step
        // kinds carry no index, so all three read 0.
        for (int step = 0; step < 3; step++) {
            assertEquals(0, entry.getTypePathArgumentIndex(step));
        }
    }

    @Test
    void isRepresented() throws IOException {
        final JavaClass clazz = parse();
        final StringRepresentation representation = new StringRepresentation(
                typeAnnotationsOf(field(clazz, "field"), (byte) 29));
        // The message argument prints the full representation if the check fails.
        assertTrue(representation.toString().contains("RuntimeVisibleTypeAnnotations"), representation.toString());
    }

    @Test
    void isVisitedWithItsAnnotations() throws IOException {
        final JavaClass clazz = parse();
        final List<String> events = new ArrayList<>();
        // A one-element array lets the anonymous visitor reach the DescendingVisitor built after
        // it and call predecessor().
        final DescendingVisitor[] descending = new DescendingVisitor[1];
        descending[0] = new DescendingVisitor(clazz, new org.apache.bcel.classfile.EmptyVisitor() {

            @Override
            public void visitAnnotationEntry(final AnnotationEntry obj) {
                // predecessor() is the attribute the descent came from, so its simple name shows
                // which kind of attribute holds the entry.
                events.add("entry " + obj.getAnnotationType() + " in " + descending[0].predecessor().getClass().getSimpleName());
            }

            // Records each type annotation attribute by its concrete subclass name.
            public void visitTypeAnnotations(final TypeAnnotations obj) {
                events.add("attribute " + obj.getClass().getSimpleName());
            }
        });
        descending[0].visit();
        // The prebuilt class holds five type annotation attributes in all.
        assertEquals(5, events.stream().filter(e -> e.startsWith("attribute")).count());
        assertEquals(6, events.stream().filter(e -> e.startsWith("entry")).count());
        assertEquals(1, events.stream().filter(e -> e.equals("attribute RuntimeInvisibleTypeAnnotations")).count());
        // The single invisible entry is reached through the invisible attribute.
        assertEquals(1, events.stream().filter(e -> e.equals("entry Ltypeannotations/Invisible; in RuntimeInvisibleTypeAnnotations")).count());
        // The other five entries are all visible and are reached through visible attributes.
        assertEquals(5, events.stream().filter(e -> e.startsWith("entry Ltypeannotations/Visible; in RuntimeVisibleTypeAnnotations")).count());
    }

    @Test
    void readsTheBoundOfATypeParameterOfTheClass() throws IOException {
        final JavaClass clazz = parse();
        // This attribute belongs to the class itself, so it is searched in the class's attributes,
        // not a member's.
        final TypeAnnotations annotations = (TypeAnnotations) Stream.of(clazz.getAttributes())
                .filter(a -> a.getTag() == 29).findFirst().orElse(null);
        assertNotNull(annotations);
        final TypeAnnotationEntry entry = annotations.getTypeAnnotationEntries()[0];
        assertEquals(17, entry.getTargetType());
        // Two bytes: the type parameter index and the bound index, both 0 for the first bound of
        // the first type parameter.
        assertArrayEquals(new byte[] { 0, 0 }, entry.getTargetInfo());
    }

    @Test
    void readsTheInvisibleAttribute() throws IOException {
        final Field hidden = field(parse(), "hidden");
        // The field has no visible attribute, so the helper returns null.
        assertNull(typeAnnotationsOf(hidden, (byte) 29));
        final TypeAnnotations annotations = typeAnnotationsOf(hidden, (byte) 30);
        assertTrue(annotations instanceof RuntimeInvisibleTypeAnnotations);
        assertFalse(annotations.isRuntimeVisible());
        assertEquals("Ltypeannotations/Invisible;", annotations.getTypeAnnotationEntries()[0].getAnnotationEntry().getAnnotationType());
    }

    @Test
    void readsTheTableOfALocalVariableTarget() throws IOException {
        // A type annotation entry with a local variable target whose table holds two ranges.
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DataOutputStream dos = new DataOutputStream(out)) {
            // Target type 64, a local variable target, whose target_info is a table.
            dos.writeByte(64);
            // table_length, followed by that many three-field ranges.
            dos.writeShort(2);
            for (int i = 0; i < 2; i++) {
                dos.writeShort(1 + i); // start_pc
                dos.writeShort(5); // length
                dos.writeShort(i); // index
            }
            dos.writeByte(0); // target_path length
            // Index 1 in the constant pool of the parsed class, which supplies the pool passed to
            // read.
            dos.writeShort(1); // type_index of the annotation ...
            dos.writeShort(0); // ... with no element value pairs in it
        }
        final ConstantPool constantPool = parse().getConstantPool();
        final TypeAnnotationEntry entry = TypeAnnotationEntry.read(new DataInputStream(new ByteArrayInputStream(out.toByteArray())), constantPool, true);
        assertEquals(64, entry.getTargetType());
        // target_info keeps the table length and every range: 2 + 2 * (2 + 2 + 2) = 14 bytes.
        assertEquals(2 + 2 * (2 + 2 + 2), entry.getTargetInfo().length);
        final ByteArrayOutputStream dumped = new ByteArrayOutputStream();
        try (DataOutputStream dos = new DataOutputStream(dumped)) {
            entry.dump(dos);
        }
        // Dumping the entry must give back exactly the bytes it was read from.
        assertArrayEquals(out.toByteArray(), dumped.toByteArray());
    }

    @Test
    void readsTheTargetsOfAMethod() throws IOException {
        final TypeAnnotations annotations = typeAnnotationsOf(method(parse(), "find"), (byte) 29);
        final List<Integer> targets = new ArrayList<>();
        // TypeAnnotations can be iterated directly over its entries.
        for (final TypeAnnotationEntry entry : annotations) {
            targets.add(entry.getTargetType());
            if (entry.getTargetType() == 22) {
                // The single byte is the formal parameter index, 0 for the first parameter.
                assertArrayEquals(new byte[] { 0 }, entry.getTargetInfo());
            }
        }
        assertTrue(targets.contains(20));
        assertTrue(targets.contains(22));
    }

    @Test
    void readsTheTypeAnnotationOfAField() throws IOException {
        final TypeAnnotations annotations = typeAnnotationsOf(field(parse(), "field"), (byte) 29);
        assertNotNull(annotations);
        assertTrue(annotations instanceof RuntimeVisibleTypeAnnotations);
        assertTrue(annotations.isRuntimeVisible());
        assertEquals(1, annotations.getNumTypeAnnotations());
        final TypeAnnotationEntry entry = annotations.getTypeAnnotationEntries()[0];
        // Target 19 is an empty target, so target_info has no bytes.
        assertEquals(19, entry.getTargetType());
        assertEquals(0, entry.getTargetInfo().length);
        assertEquals(0, entry.getTypePathLength());
        assertEquals("Ltypeannotations/Visible;", entry.getAnnotationEntry().getAnnotationType());
    }

    /**
     * Tests the type path of a type annotation on a type argument.
     *
     * @throws IOException When it is impossible to parse the class file.
     */
    @Test
    void readsTheTypePathOfATypeArgument() throws IOException {
        final TypeAnnotations annotations = typeAnnotationsOf(field(parse(), "items"), (byte) 29);
        final TypeAnnotationEntry entry = annotations.getTypeAnnotationEntries()[0];
        assertEquals(19, entry.getTargetType());
        assertEquals(1, entry.getTypePathLength());
        // Kind 3 is a type-argument step, and index 0 picks the first argument.
        assertEquals(3, entry.getTypePathKind(0));
        assertEquals(0, entry.getTypePathArgumentIndex(0));
    }

    @Test
    void rejectsAMalformedTypePath() throws IOException {
        // Borrows a parsed annotation so entries can be built by hand with chosen target and path
        // bytes.
        final AnnotationEntry annotation = typeAnnotationsOf(field(parse(), "field"), (byte) 29).getTypeAnnotationEntries()[0]
                .getAnnotationEntry();
        // A type path is made of two-byte steps.
        assertThrows(IllegalArgumentException.class, () -> new TypeAnnotationEntry(19, new byte[0], new byte[1], annotation));
        // Paths of one or three bytes do not split into two-byte steps.
        assertThrows(IllegalArgumentException.class, () -> new TypeAnnotationEntry(19, new byte[0], new byte[3], annotation));
        // 256 steps do not fit in the one-byte path length.
        assertThrows(IllegalArgumentException.class, () -> new TypeAnnotationEntry(19, new byte[0], new byte[512], annotation));
        // 255 steps is the longest path that fits.
        assertEquals(255, new TypeAnnotationEntry(19, new byte[0], new byte[510], annotation).getTypePathLength());
    }

    @Test
    void rejectsAnUndefinedTargetType() throws IOException {
        final ConstantPool constantPool = parse().getConstantPool();
        // The first byte is target type 127, which no target uses; the three bytes after it are
        // never reached.
        final DataInputStream input = new DataInputStream(new ByteArrayInputStream(new byte[] { 127, 0, 0, 0 }));
        // An undefined target type is a class format error, not an argument error.
        assertThrows(ClassFormatException.class, () -> TypeAnnotationEntry.read(input, constantPool, true));
    }

    /**
     * Tests that the size of target_info must match the target type.
     *
     * @throws IOException When it is impossible to build the TypeAnnotationEntry instance.
     */
    @Test
    void rejectsATargetInfoOfTheWrongSize() throws IOException {
        // As in rejectsAMalformedTypePath, this supplies an annotation so only the target bytes
        // vary.
        final AnnotationEntry annotation = typeAnnotationsOf(field(parse(), "field"), (byte) 29).getTypeAnnotationEntries()[0]
                .getAnnotationEntry();
        // An empty target has no target_info.
        assertThrows(IllegalArgumentException.class, () -> new TypeAnnotationEntry(19, new byte[1], new byte[0], annotation));
        // A formal parameter target has a one-byte index.
        assertThrows(IllegalArgumentException.class,
                () -> new TypeAnnotationEntry(22, new byte[0], new byte[0], annotation));
        // A type parameter bound target has two bytes.
        assertThrows(IllegalArgumentException.class, () -> new TypeAnnotationEntry(17, new byte[3], new byte[0], annotation));
        // An undefined target type.
        assertThrows(ClassFormatException.class, () -> new TypeAnnotationEntry(127, new byte[0], new byte[0], annotation));
        // The table length must match the number of ranges that follow.
        final byte[] twoRangesAnnouncedAsOne = { 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        // Fourteen bytes hold two six-byte ranges, but the count announces one, which needs 2 + 6
        // = 8 bytes, so the size does not match.
        assertThrows(IllegalArgumentException.class, () -> new TypeAnnotationEntry(64, twoRangesAnnouncedAsOne, new byte[0], annotation));
        // An empty table is accepted.
        assertEquals(2, new TypeAnnotationEntry(64, new byte[2], new byte[0], annotation).getTargetInfo().length);
    }

    @Test
    void visitsCompilerGeneratedCodeAnnotations() throws IOException {
        final JavaClass clazz = annotatedTypes();
        // The locals and casts of a method body are annotated in its Code attribute.
        final Code code = method(clazz, "cast").getCode();
        final TypeAnnotations annotations = (TypeAnnotations) Stream.of(code.getAttributes())
                .filter(TypeAnnotations.class::isInstance).findFirst().orElseThrow(AssertionError::new);
        // Two entries: one for the local variable declaration and one for the cast.
        assertEquals(2, annotations.getNumTypeAnnotations());
        final List<Integer> targets = new ArrayList<>();
        annotations.forEach(entry -> targets.add(entry.getTargetType()));
        assertTrue(targets.contains(64));
        assertTrue(targets.contains(71));
        for (final TypeAnnotationEntry entry : annotations) {
            try (DataInputStream info = new DataInputStream(new ByteArrayInputStream(entry.getTargetInfo()))) {
                if (entry.getTargetType() == 71) {
                    // The offset must land on the start of an instruction, which findHandle checks
                    // below.
                    final int offset = info.readUnsignedShort(); // An instruction offset.
                    assertTrue(offset < code.getCode().length);
                    // findHandle finds nothing for an offset that falls inside an instruction.
                    assertNotNull(new InstructionList(code.getCode()).findHandle(offset), "The cast annotation must point to an instruction boundary");
                    // A plain cast has a single type, so this index is 0.
                    assertEquals(0, info.readUnsignedByte()); // type_argument_index
                } else {
                    // A local variable target starts with its range count, and javac writes at
                    // least one range.
                    final int ranges = info.readUnsignedShort();
                    assertTrue(ranges > 0);
                    for (int range = 0; range < ranges; range++) {
                        // Every range must lie within the code ...
                        final int start = info.readUnsignedShort();
                        final int length = info.readUnsignedShort();
                        assertTrue(start < code.getCode().length);
                        // The range ends at start + length, which may equal the code length but
                        // never exceed it.
                        assertTrue(start + length <= code.getCode().length);
                        // ... and have a local variable index below max_locals.
                        assertTrue(info.readUnsignedShort() < code.getMaxLocals());
                    }
                }
                // Nothing may be left over, so target_info must be exactly the size its layout
                // defines.
                assertEquals(0, info.available()); // The whole target_info has been consumed.
            }
        }
        // The visitor reaches both entries with the attribute of the Code as predecessor.
        final int[] entries = { 0 };
        // The same one-element array lets the visitor call predecessor() on its own
        // DescendingVisitor.
        final DescendingVisitor[] descending = new DescendingVisitor[1];
        descending[0] = new DescendingVisitor(clazz, new org.apache.bcel.classfile.EmptyVisitor() {

            @Override
            public void visitAnnotationEntry(final AnnotationEntry entry) {
                // Counts only entries reached through this Code's attribute; predecessor(1), one
                // level further up, must be the Code itself.
                if (descending[0].predecessor() == annotations) {
                    assertSame(code, descending[0].predecessor(1));
                    entries[0]++;
                }
            }
        });
        descending[0].visit();
        // Both entries are reached through the Code attribute.
        assertEquals(2, entries[0]);
    }

}
