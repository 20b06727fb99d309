/*
 * Generates HTML reports from in-memory classes with Class2HTML and checks how class names turn
 * into file names and links. For accepted names, all five report files must exist. Every href or
 * src that the Swing HTML parser finds must be a relative link with no authority or query, and it
 * must point to one of those files. For rejected names, both the constructor and the command-line
 * entry point must throw an IOException with an exact message and leave no files behind.
 * createClass supplies the input class and getLinks extracts the links.
 */
package org.apache.bcel.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import org.apache.bcel.Const;
import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.FieldGen;
import org.apache.bcel.generic.InstructionConst;
import org.apache.bcel.generic.InstructionFactory;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.Type;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.junit.jupiter.params.provider.ValueSource;

class Class2HTMLTraversalTest {

    /**
     * Builds a public class named exactly as given, with a constant int field, a default
     * constructor, a read method that loads the field and a call method that invokes read, then
     * returns it as parsed from its own bytes.
     */
    private static JavaClass createClass(final String className) throws IOException {
        final ClassGen cg = new ClassGen(className, "java.lang.Object", "Example.java", Const.ACC_PUBLIC, null);
        final ConstantPoolGen cp = cg.getConstantPool();

        final FieldGen field = new FieldGen(Const.ACC_PUBLIC | Const.ACC_STATIC | Const.ACC_FINAL, Type.INT, "answer", cp);
        // An initial value on a static final field gives it a ConstantValue attribute, so the
        // attributes report has content.
        field.setInitValue(42);
        cg.addField(field.getField());

        cg.addEmptyConstructor(Const.ACC_PUBLIC);

        final InstructionFactory factory = new InstructionFactory(cg);
        final InstructionList instructions = new InstructionList();
        instructions.append(factory.createGetStatic(className, "answer", Type.INT));
        instructions.append(InstructionConst.IRETURN);

        final MethodGen read = new MethodGen(Const.ACC_PUBLIC | Const.ACC_STATIC, Type.INT, Type.NO_ARGS, null, "read", className, instructions, cp);
        // Gives read a LineNumberTable attribute.
        read.addLineNumber(instructions.getStart(), 1);
        read.setMaxStack();
        read.setMaxLocals();
        cg.addMethod(read.getMethod());
        instructions.dispose();

        final InstructionList callerInstructions = new InstructionList();
        // Invoking the class's own method puts a method reference naming the class into the
        // constant pool.
        callerInstructions.append(factory.createInvoke(className, "read", Type.INT, Type.NO_ARGS, Const.INVOKESTATIC));
        callerInstructions.append(InstructionConst.IRETURN);

        final MethodGen call = new MethodGen(Const.ACC_PUBLIC | Const.ACC_STATIC, Type.INT, Type.NO_ARGS, null, "call", className, callerInstructions, cp);
        call.setMaxStack();
        call.setMaxLocals();
        cg.addMethod(call.getMethod());
        callerInstructions.dispose();

        // Parsing the serialized bytes hands Class2HTML a class in the same form as one read from
        // disk; the file name argument is only a label.
        return new ClassParser(new ByteArrayInputStream(cg.getJavaClass().getBytes()), "Example.class").parse();
    }

    /**
     * Collects the href and src values of every start tag and simple tag in document order; end
     * tags and text are ignored.
     */
    private static List<String> getLinks(final String html) throws IOException {
        final List<String> links = new ArrayList<>();
        new ParserDelegator().parse(new StringReader(html), new HTMLEditorKit.ParserCallback() {
            private void addLinks(final MutableAttributeSet attributes) {
                for (final HTML.Attribute attribute : new HTML.Attribute[] {HTML.Attribute.HREF, HTML.Attribute.SRC}) { // NOPMD AvoidInstantiatingObjectsInLoops
                    final Object value = attributes.getAttribute(attribute);
                    if (value != null) {
                        links.add(value.toString());
                    }
                }
            }

            @Override
            public void handleSimpleTag(final HTML.Tag tag, final MutableAttributeSet attributes, final int position) {
                addLinks(attributes);
            }

            @Override
            public void handleStartTag(final HTML.Tag tag, final MutableAttributeSet attributes, final int position) {
                addLinks(attributes);
            }
        }, true);
        return links;
    }

    /**
     * Each case pairs a class name with the lowercase hex code of the character that the rejection
     * message is expected to name.
     */
    private static Stream<Arguments> unsafeClassNames() {
        return Stream.of(Arguments.of("C:pwn", "3a"), Arguments.of("..\\..\\pwn", "5c"), Arguments.of("Evil#Fragment", "23"),
                Arguments.of("Evil%2FPath", "25"));
    }

    /**
     * These names contain spaces, an ampersand, text shaped like an HTML entity, an apostrophe, a
     * plus sign, a non-ASCII letter and a dollar sign, all of which must survive as file names and
     * links.
     */
    @ParameterizedTest
    @ValueSource(strings = {
        "Example", "A&B C", "A&copy B", " LeadingSpace", "A'B", "A+B", "Euro€Class",
        "pkg.Dollar$Class"
    })
    void testAcceptedClassNameLinks(final String className, @TempDir final Path outputDir) throws IOException {
        new Class2HTML(createClass(className), outputDir + File.separator);

        try (Stream<Path> files = Files.list(outputDir)) {
            // Exactly five files, one per suffix below, so no stray or extra report is written.
            Assertions.assertEquals(5, files.count());
        }
        final Set<String> expectedFiles = new HashSet<>();
        for (final String suffix : new String[] {".html", "_attributes.html", "_code.html", "_cp.html", "_methods.html"}) {
            expectedFiles.add(className + suffix); // NOPMD AvoidInstantiatingObjectsInLoops
        }

        final Set<String> referencedFiles = new HashSet<>();
        for (final String fileName : expectedFiles) {
            final String html = new String(Files.readAllBytes(outputDir.resolve(fileName)), StandardCharsets.UTF_8);
            final List<String> links = getLinks(html);
            // Every report must contain at least one link.
            Assertions.assertFalse(links.isEmpty(), fileName);

            for (final String link : links) {
                // The " LeadingSpace" case fails here if a link starts with a raw space.
                Assertions.assertEquals(link.trim(), link, "link must not lose leading spaces during URL parsing");
                // The anchor is cut off before parsing, so only the file part is checked; a link
                // of the form "name.html#x" is checked as "name.html".
                final int fragmentIndex = link.indexOf('#');
                final URI uri = URI.create(fragmentIndex < 0 ? link : link.substring(0, fragmentIndex)); // NOPMD AvoidInstantiatingObjectsInLoops
                Assertions.assertFalse(uri.isAbsolute(), link);
                Assertions.assertNull(uri.getRawAuthority(), link);
                Assertions.assertNull(uri.getRawQuery(), link);

                // getPath returns the decoded path, so a percent-encoded link must decode back to
                // the exact file name written to disk.
                final String target = uri.getPath();
                // An empty path is a link within the same page, and java.lang.Object.html names
                // the superclass page, which this run does not generate; neither is checked
                // against the output files.
                if (!target.isEmpty() && !"java.lang.Object.html".equals(target)) {
                    Assertions.assertTrue(expectedFiles.contains(target), link);
                    Assertions.assertTrue(Files.isRegularFile(outputDir.resolve(target)), link);
                    referencedFiles.add(target);
                }
            }
        }

        // Each of the five files must be the target of some link, whether from another report or
        // from itself.
        Assertions.assertEquals(expectedFiles, referencedFiles);
    }

    @ParameterizedTest
    @MethodSource("unsafeClassNames")
    void testRejectsUnsafeClassName(final String className, final String codePoint, @TempDir final Path outputDir) throws IOException {
        // The class is built outside the lambda, so only the Class2HTML constructor can raise the
        // expected exception.
        final JavaClass jc = createClass(className);
        final IOException exception = Assertions.assertThrows(IOException.class,
            () -> new Class2HTML(jc, outputDir + File.separator));
        // For the first case the expected message ends in "(0x3a): C:pwn".
        Assertions.assertEquals("Refusing to write HTML for a class whose name contains the unsafe character (0x" + codePoint + "): " + className,
            exception.getMessage());

        // An empty directory shows that the name is rejected before any report file is opened.
        try (Stream<Path> files = Files.list(outputDir)) {
            Assertions.assertEquals(0, files.count(), "rejection must not leave partial reports");
        }
    }

    @ParameterizedTest
    @MethodSource("unsafeClassNames")
    void testRejectsUnsafeClassNameFromCli(final String className, final String codePoint, @TempDir final Path directory) throws IOException {
        final Path input = directory.resolve("input.class");
        // Writes the class to disk so that main reads it from a file path; the reports directory
        // is not created beforehand.
        createClass(className).dump(input.toString());
        final Path outputDir = directory.resolve("reports");

        final IOException exception = Assertions.assertThrows(IOException.class,
            () -> Class2HTML.main(new String[] {"-d", outputDir.toString(), input.toString()}));
        Assertions.assertEquals("Refusing to write HTML for a class whose name contains the unsafe character (0x" + codePoint + "): " + className,
            exception.getMessage());

        // Files.list fails on a missing directory, so this passes only if main created the reports
        // directory and left it empty.
        try (Stream<Path> files = Files.list(outputDir)) {
            Assertions.assertEquals(0, files.count(), "CLI rejection must not leave partial reports");
        }
    }
}
