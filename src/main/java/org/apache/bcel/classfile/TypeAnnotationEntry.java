/*
 * One type_annotation of JVMS 4.7.20: a target type, its target_info, a type path and the
 * annotation. The constructor and the reader check the target type and the lengths of target_info
 * and of the path.
 */
package org.apache.bcel.classfile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;

/**
 * A type annotation.
 */
public class TypeAnnotationEntry {

    /** Marks the local variable targets, whose target_info is a table. */
    private static final int TABLE = -1;

    private final int targetType;
    private final byte[] targetInfo;
    private final byte[] typePath;
    private final AnnotationEntry annotationEntry;

    /**
     * @param targetType      the target_type, 0x00-0x01, 0x10-0x17 or 0x40-0x4B
     * @param targetInfo      the target_info bytes, copied
     * @param typePath        the path's (kind, argument index) byte pairs, copied
     * @param annotationEntry the annotation
     * @throws ClassFormatException     if the target type is undefined
     * @throws IllegalArgumentException if target_info has the wrong length for the target type, or
     *                                  the path has an odd length or more than 255 steps
     */
    public TypeAnnotationEntry(final int targetType, final byte[] targetInfo, final byte[] typePath, final AnnotationEntry annotationEntry) {
        int infoLength = targetInfoLength(targetType);
        if (infoLength == TABLE) {
            infoLength = targetInfo.length < 2 ? TABLE : 2 + 6 * ((targetInfo[0] & 0xFF) << 8 | targetInfo[1] & 0xFF);
        }
        if (targetInfo.length != infoLength) {
            throw new IllegalArgumentException("target_info of target type " + targetType + " has the wrong length " + targetInfo.length);
        }
        if (typePath.length % 2 != 0 || typePath.length > 2 * 255) {
            throw new IllegalArgumentException("A type path must be pairs of bytes, 255 at the most, not " + typePath.length + " bytes");
        }
        this.targetType = targetType;
        this.targetInfo = targetInfo.clone();
        this.typePath = typePath.clone();
        this.annotationEntry = annotationEntry;
    }

    /**
     * @return the length of target_info for the target type, or TABLE
     */
    private static int targetInfoLength(final int targetType) {
        switch (targetType) {
        case 0x13: case 0x14: case 0x15:
            return 0;
        case 0x00: case 0x01: case 0x16:
            return 1;
        case 0x10: case 0x11: case 0x12: case 0x17: case 0x42: case 0x43: case 0x44: case 0x45: case 0x46:
            return 2;
        case 0x47: case 0x48: case 0x49: case 0x4A: case 0x4B:
            return 3;
        case 0x40: case 0x41:
            return TABLE;
        default:
            throw new ClassFormatException("Undefined type annotation target type " + targetType);
        }
    }

    /**
     * Reads one entry.
     *
     * @param in           where to read
     * @param constantPool the pool the annotation refers to
     * @param isRuntimeVisible the visibility of the attribute it stands in
     * @return the entry
     * @throws IOException if reading fails, EOFException if the input ends early
     * @throws ClassFormatException if the target type is undefined
     */
    public static TypeAnnotationEntry read(final DataInput in, final ConstantPool constantPool, final boolean isRuntimeVisible)
        throws IOException {
        final int targetType = in.readUnsignedByte();
        final int infoLength = targetInfoLength(targetType);
        final byte[] targetInfo;
        if (infoLength == TABLE) {
            final int tableLength = in.readUnsignedShort();
            targetInfo = new byte[2 + 6 * tableLength];
            targetInfo[0] = (byte) (tableLength >>> 8);
            targetInfo[1] = (byte) tableLength;
            in.readFully(targetInfo, 2, targetInfo.length - 2);
        } else {
            targetInfo = new byte[infoLength];
            in.readFully(targetInfo);
        }
        final byte[] typePath = new byte[2 * in.readUnsignedByte()];
        in.readFully(typePath);
        return new TypeAnnotationEntry(targetType, targetInfo, typePath, AnnotationEntry.read(in, constantPool, isRuntimeVisible));
    }

    /**
     * @param constantPool the pool the copy refers to
     * @return a deep copy, written and read back into that pool
     * @throws UncheckedIOException if writing fails
     */
    public TypeAnnotationEntry copy(final ConstantPool constantPool) {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (DataOutputStream out = new DataOutputStream(bytes)) {
                dump(out);
            }
            return read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), constantPool, annotationEntry.isRuntimeVisible());
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * @param out where to write
     * @throws IOException if writing fails
     */
    public void dump(final DataOutputStream out) throws IOException {
        out.writeByte(targetType);
        out.write(targetInfo);
        out.writeByte(typePath.length / 2);
        out.write(typePath);
        annotationEntry.dump(out);
    }

    /**
     * @return the annotation
     */
    public AnnotationEntry getAnnotationEntry() {
        return annotationEntry;
    }

    /**
     * @return a copy of target_info
     */
    public byte[] getTargetInfo() {
        return targetInfo.clone();
    }

    /**
     * @return the target_type
     */
    public int getTargetType() {
        return targetType;
    }

    /**
     * @param step a step of the path
     * @return the type argument index of that step, unsigned
     */
    public int getTypePathArgumentIndex(final int step) {
        return typePath[2 * step + 1] & 0xFF;
    }

    /**
     * @param step a step of the path
     * @return the kind of that step
     */
    public int getTypePathKind(final int step) {
        return typePath[2 * step] & 0xFF;
    }

    /**
     * @return the number of steps in the path
     */
    public int getTypePathLength() {
        return typePath.length / 2;
    }

    @Override
    public String toString() {
        return String.format("target_type=0x%02x target_info=%s type_path=%s %s", targetType, Arrays.toString(targetInfo), Arrays.toString(typePath),
            annotationEntry);
    }
}
