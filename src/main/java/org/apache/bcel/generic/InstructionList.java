/*
 * A list of instructions: built by appending, or decoded from a method's bytecode, and encoded
 * back into bytecode with branch offsets and switch padding worked out from the layout.
 */
package org.apache.bcel.generic;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.apache.bcel.Const;
import org.apache.bcel.classfile.ClassFormatException;

/**
 * A list of instructions.
 */
public class InstructionList {

    private InstructionHandle start;
    private InstructionHandle end;

    /**
     * An empty list.
     */
    public InstructionList() {
        // empty
    }

    /**
     * Decodes bytecode; each handle gets its offset.
     *
     * @param code a method's bytecode
     * @throws ClassFormatException for an undefined opcode
     */
    public InstructionList(final byte[] code) {
        final ByteBuffer bytes = ByteBuffer.wrap(code);
        final InstructionHandle[] at = new InstructionHandle[code.length];
        for (int position = 0; position < code.length; position += length(bytes, position)) {
            append(null).setPosition(position);
            at[position] = end;
        }
        for (InstructionHandle handle = start; handle != null; handle = handle.getNext()) {
            handle.setInstruction(decode(bytes, handle.getPosition(), at));
        }
    }

    private static int length(final ByteBuffer bytes, final int position) {
        final int opcode = bytes.get(position) & 0xFF;
        if (!Const.isOpcode(opcode)) {
            throw new ClassFormatException("Undefined opcode " + opcode + " at offset " + position);
        }
        final int operands = position + 1 + Select.padding(position);
        switch (opcode) {
        case Const.TABLESWITCH:
            return operands - position + 12 + 4 * (bytes.getInt(operands + 8) - bytes.getInt(operands + 4) + 1);
        case Const.LOOKUPSWITCH:
            return operands - position + 8 + 8 * bytes.getInt(operands + 4);
        case Const.WIDE:
            return (bytes.get(position + 1) & 0xFF) == Const.IINC ? 6 : 4;
        default:
            return Const.getInstructionLength(opcode);
        }
    }

    private static Instruction decode(final ByteBuffer bytes, final int position, final InstructionHandle[] at) {
        final short opcode = (short) (bytes.get(position) & 0xFF);
        final int operands = position + 1 + Select.padding(position);
        if (opcode == Const.TABLESWITCH || opcode == Const.LOOKUPSWITCH) {
            final boolean table = opcode == Const.TABLESWITCH;
            final int low = bytes.getInt(operands + 4);
            final int[] match = new int[table ? bytes.getInt(operands + 8) - low + 1 : bytes.getInt(operands + 4)];
            final InstructionHandle[] targets = new InstructionHandle[match.length];
            for (int i = 0; i < match.length; i++) {
                match[i] = table ? low + i : bytes.getInt(operands + 8 + 8 * i);
                targets[i] = at[position + bytes.getInt(operands + (table ? 12 + 4 * i : 12 + 8 * i))];
            }
            final InstructionHandle defaultTarget = at[position + bytes.getInt(operands)];
            return table ? new TABLESWITCH(match, targets, defaultTarget) : new LOOKUPSWITCH(match, targets, defaultTarget);
        }
        if (opcode >= 0x99 && opcode <= Const.JSR || opcode == Const.IFNULL || opcode == Const.IFNONNULL) {
            return new BranchInstruction(opcode, at[position + bytes.getShort(position + 1)]);
        }
        if (opcode == Const.GOTO_W || opcode == Const.JSR_W) {
            return new BranchInstruction(opcode, at[position + bytes.getInt(position + 1)]);
        }
        return new Instruction(opcode, Arrays.copyOfRange(bytes.array(), position + 1, position + length(bytes, position)));
    }

    /**
     * @param instruction the instruction to add at the end
     * @return its handle
     */
    public InstructionHandle append(final Instruction instruction) {
        final InstructionHandle handle = new InstructionHandle(instruction);
        if (start == null) {
            start = handle;
        } else {
            end.setNext(handle);
        }
        end = handle;
        return handle;
    }

    /**
     * Empties the list; its handles are no longer used.
     */
    public void dispose() {
        start = null;
        end = null;
    }

    /**
     * @param offset a byte offset in the code
     * @return the handle of the instruction that starts there, or null
     */
    public InstructionHandle findHandle(final int offset) {
        for (InstructionHandle handle = start; handle != null; handle = handle.getNext()) {
            if (handle.getPosition() == offset) {
                return handle;
            }
        }
        return null;
    }

    /**
     * Lays out the instructions and encodes them.
     *
     * @return the bytecode
     */
    public byte[] getByteCode() {
        int position = 0;
        for (InstructionHandle handle = start; handle != null; handle = handle.getNext()) {
            handle.setPosition(position);
            position += handle.getInstruction().getLength(position);
        }
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            for (InstructionHandle handle = start; handle != null; handle = handle.getNext()) {
                handle.getInstruction().dump(out, handle.getPosition());
            }
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * @return the first handle, or null for an empty list
     */
    public InstructionHandle getStart() {
        return start;
    }
}
