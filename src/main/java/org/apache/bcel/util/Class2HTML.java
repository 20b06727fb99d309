/*
 * Writes five cross-linked HTML reports of a class into a folder: the main page, the constant
 * pool, the attributes, the disassembled code, and the fields and methods. Each report is named
 * after the class and linked by relative, percent-encoded links; a class name holding a character
 * that is unsafe in a file name or a link is refused before any file is written.
 */
package org.apache.bcel.util;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.bcel.Const;
import org.apache.bcel.classfile.Attribute;
import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.Code;
import org.apache.bcel.classfile.Constant;
import org.apache.bcel.classfile.ConstantDouble;
import org.apache.bcel.classfile.ConstantFloat;
import org.apache.bcel.classfile.ConstantIndexes;
import org.apache.bcel.classfile.ConstantInteger;
import org.apache.bcel.classfile.ConstantLong;
import org.apache.bcel.classfile.ConstantPool;
import org.apache.bcel.classfile.ConstantUtf8;
import org.apache.bcel.classfile.FieldOrMethod;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.classfile.Unknown;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;

/**
 * Writes HTML reports of a class.
 */
public class Class2HTML {

    /** Characters refused in a class name: they would turn a file name or link into another one. */
    private static final String UNSAFE = ":\\#%";

    /** Each report's file name suffix and title. */
    private static final String[][] PAGES = {{".html", "Class"}, {"_cp.html", "Constant pool"}, {"_attributes.html", "Attributes"},
        {"_code.html", "Code"}, {"_methods.html", "Fields and methods"}};

    /**
     * Indexed by a constant's tag to label its row in the constant pool report, so a tag's
     * position in this array must equal its numeric value.
     */
    private static final String[] TAG_NAMES = {"", "Utf8", "", "Integer", "Float", "Long", "Double", "Class", "String", "Fieldref",
        "Methodref", "InterfaceMethodref", "NameAndType", "", "", "MethodHandle", "MethodType", "Dynamic", "InvokeDynamic", "Module",
        "Package"};

    /**
     * The parsed class that every report reads; cp is its constant pool, which describe and cpLink
     * resolve indexes against.
     */
    private final JavaClass clazz;
    private final ConstantPool cp;
    private final String className;
    private final String dir;

    /**
     * Writes the five reports of a class.
     *
     * @param clazz the class
     * @param dir   the folder, ending in a separator
     * @throws IOException if the class name holds an unsafe character, or writing fails
     */
    public Class2HTML(final JavaClass clazz, final String dir) throws IOException {
        // The name check runs before any report is written, so a refused name leaves the folder
        // untouched. Reports are then written in a fixed order, and a failure part way leaves the
        // earlier ones on disk.
        this.clazz = clazz;
        this.cp = clazz.getConstantPool();
        this.className = clazz.getClassName();
        this.dir = dir;
        for (final char c : className.toCharArray()) {
            if (UNSAFE.indexOf(c) >= 0) {
                throw new IOException("Refusing to write HTML for a class whose name contains the unsafe character (0x" + Integer.toHexString(c)
                    + "): " + className);
            }
        }
        writeMainPage();
        writeConstantPool();
        writeAttributes();
        writeCode();
        writeMethods();
    }

    /**
     * Writes the reports of each class file named.
     *
     * @param argv {@code -d dir} (created if missing), then class files
     * @throws IOException if reading or writing fails, or a class name is unsafe
     */
    public static void main(final String[] argv) throws IOException {
        // Without -d the reports go to the working folder. The separator is appended because write
        // joins dir and the file name by plain concatenation.
        String dir = "." + File.separator;
        final List<String> files = new ArrayList<>();
        for (int i = 0; i < argv.length; i++) {
            // The -d option consumes the next argument and creates the folder at once. It applies
            // only to the class files that follow it in the list, since they are collected here
            // and processed after all options are read.
            if ("-d".equals(argv[i])) {
                dir = argv[++i].endsWith(File.separator) ? argv[i] : argv[i] + File.separator;
                Files.createDirectories(Paths.get(dir));
            } else {
                files.add(argv[i]);
            }
        }
        // With no class files the usage line is printed and the loop below does nothing. Otherwise
        // files are handled in order, and an exception on one stops the rest.
        if (files.isEmpty()) {
            System.err.println("Usage: Class2HTML [-d dir] file.class ...");
        }
        for (final String file : files) {
            new Class2HTML(new ClassParser(file).parse(), dir);
        }
    }

    /**
     * The ampersand must be replaced first. Otherwise the entities added for the other characters
     * would be escaped again, turning "<" into "&amp;lt;" instead of "&lt;".
     */
    private static String escape(final String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** A link to a report of the named class, at an anchor or at its top. */
    private static String link(final String name, final String suffix, final String anchor, final String text) {
        // URLEncoder encodes for forms, writing a space as "+" while a literal plus becomes "%2B".
        // Replacing "+" therefore changes only spaces, so "a b.html" becomes "a%20b.html". The
        // href is then HTML-escaped as well.
        final String file = URLEncoder.encode(name + suffix, StandardCharsets.UTF_8).replace("+", "%20");
        return "<a href=\"" + escape(anchor == null ? file : file + "#" + anchor) + "\">" + escape(text) + "</a>";
    }

    /**
     * Links to the row with id "cp" + index on the constant pool report, labelled "#index",
     * followed by the constant's resolved text.
     */
    private String cpLink(final int index) {
        return link(className, "_cp.html", "cp" + index, "#" + index) + " " + escape(describe(index));
    }

    /** The text of a constant, with the entries it refers to resolved. */
    private String describe(final int index) {
        // Resolves by recursion until a Utf8 or number constant is reached. For a Methodref, the
        // class part resolves through its Class entry to a Utf8 name and the NameAndType part to
        // "name descriptor". The result is "Owner.name descriptor".
        final Constant constant = cp.getConstant(index);
        if (constant instanceof ConstantUtf8) {
            return ((ConstantUtf8) constant).getBytes();
        } else if (constant instanceof ConstantInteger) {
            return String.valueOf(((ConstantInteger) constant).getBytes());
        } else if (constant instanceof ConstantFloat) {
            return String.valueOf(((ConstantFloat) constant).getBytes());
        } else if (constant instanceof ConstantLong) {
            return String.valueOf(((ConstantLong) constant).getBytes());
        } else if (constant instanceof ConstantDouble) {
            return String.valueOf(((ConstantDouble) constant).getBytes());
        }
        final ConstantIndexes indexes = (ConstantIndexes) constant;
        switch (constant.getTag()) {
        // For these three tags the first index is a kind or a bootstrap method number rather than
        // a pool index, so only the second is followed.
        case Const.CONSTANT_MethodHandle:
        case Const.CONSTANT_Dynamic:
        case Const.CONSTANT_InvokeDynamic:
            return describe(indexes.getSecondIndex());
        case Const.CONSTANT_NameAndType:
            return describe(indexes.getFirstIndex()) + " " + describe(indexes.getSecondIndex());
        case Const.CONSTANT_Fieldref:
        case Const.CONSTANT_Methodref:
        case Const.CONSTANT_InterfaceMethodref:
            return describe(indexes.getFirstIndex()) + "." + describe(indexes.getSecondIndex());
        // Every remaining tag, such as Class or String, has a single pool reference in its first
        // index.
        default:
            return describe(indexes.getFirstIndex());
        }
    }

    /**
     * The body is inserted unescaped, so callers must escape any class-file text themselves. The
     * navigation bar links to all five reports, including the current one.
     */
    private void write(final int page, final CharSequence body) throws IOException {
        final String title = PAGES[page][1];
        final StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>")
            .append(escape(className + ": " + title)).append("</title></head>\n<body>\n<p>");
        for (final String[] other : PAGES) {
            html.append(link(className, other[0], null, other[1])).append(" | ");
        }
        html.append("</p>\n<h1>").append(escape(className + ": " + title)).append("</h1>\n").append(body).append("</body></html>\n");
        // The page number selects both the file suffix and the title from PAGES, and the path is
        // dir followed by the class name.
        Files.write(Paths.get(dir + className + PAGES[page][0]), html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void writeMainPage() throws IOException {
        final StringBuilder body = new StringBuilder("<p>Access flags: 0x").append(Integer.toHexString(clazz.getAccessFlags()))
            .append("<br>Version: ").append(clazz.getMajor()).append('.').append(clazz.getMinor()).append("<br>Superclass: ");
        final String superclassName = clazz.getSuperclassName();
        // The superclass link assumes that class's report sits in the same folder. A null name
        // gives "none".
        body.append(superclassName == null ? "none" : link(superclassName, ".html", null, superclassName)).append("<br>Interfaces:");
        for (final int index : clazz.getInterfaceIndices()) {
            body.append(' ').append(escape(cp.getClassName(index)));
        }
        // The count is slots, not constants: slot 0 is unused, and a long or double occupies two
        // slots.
        body.append("<br>").append(cp.getLength() - 1).append(" constant pool slots, ").append(clazz.getFields().length).append(" fields, ")
            .append(clazz.getMethods().length).append(" methods, ").append(clazz.getAttributes().length).append(" attributes</p>\n");
        write(0, body);
    }

    private void writeConstantPool() throws IOException {
        final StringBuilder body = new StringBuilder("<table>\n");
        // Slot 0 is skipped, and null slots (such as the second slot of a long or double) get no
        // row.
        for (int i = 1; i < cp.getLength(); i++) {
            final Constant constant = cp.getConstant(i);
            if (constant == null) {
                continue;
            }
            // The row id is the anchor that cpLink and the index links below point to.
            body.append("<tr id=\"cp").append(i).append("\"><td>").append(i).append("</td><td>").append(TAG_NAMES[constant.getTag()]).append("</td><td>");
            if (constant instanceof ConstantIndexes) {
                final ConstantIndexes indexes = (ConstantIndexes) constant;
                final byte tag = constant.getTag();
                // For these tags the first index is printed as a plain number, because it is not a
                // pool slot and would link to an unrelated row.
                if (tag == Const.CONSTANT_MethodHandle || tag == Const.CONSTANT_Dynamic || tag == Const.CONSTANT_InvokeDynamic) {
                    body.append(tag == Const.CONSTANT_MethodHandle ? "kind " : "bootstrap method ").append(indexes.getFirstIndex());
                } else {
                    body.append(link(className, "_cp.html", "cp" + indexes.getFirstIndex(), "#" + indexes.getFirstIndex()));
                }
                // Only a non-negative second index is linked. Constants with a single reference
                // get just the first link.
                if (indexes.getSecondIndex() >= 0) {
                    body.append(' ').append(link(className, "_cp.html", "cp" + indexes.getSecondIndex(), "#" + indexes.getSecondIndex()));
                }
                body.append(": ");
            }
            body.append(escape(describe(i))).append("</td></tr>\n");
        }
        write(1, body.append("</table>\n"));
    }

    private void appendAttributes(final StringBuilder body, final String owner, final String anchor, final Attribute[] attributes) {
        body.append("<h2 id=\"").append(anchor).append("\">").append(escape(owner)).append("</h2>\n<ul>\n");
        for (final Attribute attribute : attributes) {
            // Each attribute is shown with its name constant, its length and its toString text.
            body.append("<li>").append(cpLink(attribute.getNameIndex())).append(", ").append(attribute.getLength()).append(" bytes: <pre>")
                .append(escape(attribute.toString()));
            if (attribute instanceof Unknown) {
                // Unrecognised attributes also get their raw bytes as two-digit hex, so a byte of
                // -1 prints as " ff".
                for (final byte b : ((Unknown) attribute).getBytes()) {
                    body.append(String.format(" %02x", b));
                }
            }
            body.append("</pre></li>\n");
        }
        body.append("</ul>\n");
        // Attributes nested in a Code attribute get their own section after the owner's list. The
        // section keeps the owner's anchor with "_code" appended, and recursion handles any
        // further nesting.
        for (final Attribute attribute : attributes) {
            if (attribute instanceof Code) {
                appendAttributes(body, owner + ", Code", anchor + "_code", ((Code) attribute).getAttributes());
            }
        }
    }

    private void writeAttributes() throws IOException {
        final StringBuilder body = new StringBuilder();
        // The anchors "class", "field" + i and "method" + i match the "attributes" links that
        // appendMembers builds from its kind and index.
        appendAttributes(body, "Class " + className, "class", clazz.getAttributes());
        for (int i = 0; i < clazz.getFields().length; i++) {
            appendAttributes(body, "Field " + clazz.getFields()[i], "field" + i, clazz.getFields()[i].getAttributes());
        }
        for (int i = 0; i < clazz.getMethods().length; i++) {
            appendAttributes(body, "Method " + clazz.getMethods()[i], "method" + i, clazz.getMethods()[i].getAttributes());
        }
        write(2, body);
    }

    private void writeCode() throws IOException {
        final StringBuilder body = new StringBuilder();
        for (int i = 0; i < clazz.getMethods().length; i++) {
            final Method method = clazz.getMethods()[i];
            // The heading id is the target of the method name links on the fields and methods
            // report. The heading itself links back to that method's row there.
            body.append("<h2 id=\"method").append(i).append("\">").append(link(className, "_methods.html", "method" + i, method.toString()))
                .append("</h2>\n");
            final Code code = method.getCode();
            if (code == null) {
                body.append("<p>No code.</p>\n");
                continue;
            }
            body.append("<p>max_stack ").append(code.getMaxStack()).append(", max_locals ").append(code.getMaxLocals()).append("</p>\n<table>\n");
            // Decoding the bytecode gives each handle its byte offset, shown in the first column.
            // An undefined opcode throws here, so this report and the last one are not written.
            for (InstructionHandle handle = new InstructionList(code.getCode()).getStart(); handle != null; handle = handle.getNext()) {
                final Instruction instruction = handle.getInstruction();
                body.append("<tr><td>").append(handle.getPosition()).append("</td><td>");
                // A negative index marks an instruction without a constant pool operand, which is
                // printed whole. Otherwise the opcode name is followed by a link to the pool
                // entry.
                final int index = instruction.getIndex();
                body.append(index < 0 ? escape(instruction.toString()) : Const.getOpcodeName(instruction.getOpcode()) + " " + cpLink(index));
                body.append("</td></tr>\n");
            }
            body.append("</table>\n");
        }
        write(3, body);
    }

    /**
     * The kind serves as both the heading (with "s" appended) and the row id prefix, so row ids
     * read "field0" or "method0".
     */
    private void appendMembers(final StringBuilder body, final String kind, final FieldOrMethod[] members, final boolean code) {
        body.append("<h2>").append(kind).append("s</h2>\n<table>\n");
        for (int i = 0; i < members.length; i++) {
            final FieldOrMethod member = members[i];
            body.append("<tr id=\"").append(kind).append(i).append("\"><td>0x").append(Integer.toHexString(member.getAccessFlags()))
                .append("</td><td>").append(escape(member.getSignature())).append("</td><td>")
                .append(code ? link(className, "_code.html", "method" + i, member.getName()) : escape(member.getName())).append("</td><td>")
                .append(link(className, "_attributes.html", kind + i, "attributes")).append("</td></tr>\n");
        }
        body.append("</table>\n");
    }

    private void writeMethods() throws IOException {
        final StringBuilder body = new StringBuilder();
        // Fields come before methods on the page. Each call numbers its rows from zero, matching
        // the indexes used by the code and attributes reports.
        appendMembers(body, "field", clazz.getFields(), false);
        appendMembers(body, "method", clazz.getMethods(), true);
        write(4, body);
    }
}
