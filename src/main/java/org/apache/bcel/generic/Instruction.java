/*
 * A bytecode instruction: its opcode and raw operand bytes. Branches and switches, whose operands
 * are targets, are the subclasses; all other opcodes share this class, with names, lengths and
 * stack effects from the tables in Const.
 */
package org.apache.bcel.generic;

import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.bcel.Const;
import org.apache.bcel.classfile.ConstantIndexes;
import org.apache.bcel.classfile.ConstantPool;

/**
 * An instruction.
 */
public class Instruction {

    private final short opcode;
    private final byte[] operands;

    /**
     * @param opcode   the opcode
     * @param operands the bytes that follow it
     */
    public Instruction(final short opcode, final byte[] operands) {
        this.opcode = opcode;
        this.operands = operands;
    }

    /** The two bytes of an unsigned u2. */
    static byte[] toU2(final int value) {
        return new byte[] {(byte) (value >>> 8), (byte) value};
    }

    private int u2(final int offset) {
        return (operands[offset] & 0xFF) << 8 | operands[offset + 1] & 0xFF;
    }

    /**
     * @return the opcode
     */
    public short getOpcode() {
        return opcode;
    }

    /**
     * @return the constant-pool index operand, or -1 if the instruction has none
     */
    public int getIndex() {
        switch (opcode) {
        case Const.LDC:
            return operands[0] & 0xFF;
        case Const.LDC_W: case Const.LDC2_W: case Const.NEW: case Const.ANEWARRAY: case Const.CHECKCAST: case Const.INSTANCEOF:
        case Const.MULTIANEWARRAY:
            return u2(0);
        default:
            return opcode >= Const.GETSTATIC && opcode <= Const.INVOKEDYNAMIC ? u2(0) : -1;
        }
    }

    /** Length in bytes when the instruction starts at the position. */
    int getLength(final int position) {
        return 1 + operands.length;
    }

    /** Writes the instruction as it stands at the position. */
    void dump(final DataOutputStream out, final int position) throws IOException {
        out.writeByte(opcode);
        out.write(operands);
    }

    /** Net change of the operand stack depth, in slots. */
    int getStackChange(final ConstantPool cp) {
        final int consumed = Const.getConsumeStack(opcode);
        final int produced = Const.getProduceStack(opcode);
        if (consumed >= 0 && produced >= 0) {
            return produced - consumed;
        }
        if (opcode == Const.WIDE) {
            final int modified = operands[0] & 0xFF;
            return modified == Const.IINC ? 0 : Const.getProduceStack(modified) - Const.getConsumeStack(modified);
        }
        if (opcode == Const.MULTIANEWARRAY) {
            return 1 - (operands[2] & 0xFF);
        }
        final ConstantIndexes ref = (ConstantIndexes) cp.getConstant(getIndex());
        final String signature = cp.getUtf8(((ConstantIndexes) cp.getConstant(ref.getSecondIndex())).getSecondIndex());
        if (opcode <= Const.PUTFIELD) {
            final int size = Type.getTypeSize(signature);
            return new int[] {size, -size, size - 1, -1 - size}[opcode - Const.GETSTATIC];
        }
        final int receiver = opcode == Const.INVOKESTATIC || opcode == Const.INVOKEDYNAMIC ? 0 : 1;
        return Type.getReturnTypeSize(signature) - Type.getArgumentsSize(signature) - receiver;
    }

    /** One past the highest local slot the instruction reads or writes, 0 if it uses none. */
    int getLocalsEnd() {
        final boolean wide = opcode == Const.WIDE;
        final int op = wide ? operands[0] & 0xFF : opcode;
        int index = wide ? u2(1) : operands.length > 0 ? operands[0] & 0xFF : 0;
        final int kind; // 0 to 4 for i, l, f, d, a
        if (op >= 0x1a && op <= 0x2d || op >= 0x3b && op <= 0x4e) {
            final int implicit = op - (op <= 0x2d ? 0x1a : 0x3b);
            kind = implicit / 4;
            index = implicit % 4;
        } else if (op >= 0x15 && op <= 0x19 || op >= 0x36 && op <= 0x3a) {
            kind = op - (op <= 0x19 ? 0x15 : 0x36);
        } else if (op == Const.IINC || op == Const.RET) {
            kind = 0;
        } else {
            return 0;
        }
        return index + (kind == 1 || kind == 3 ? 2 : 1);
    }

    @Override
    public String toString() {
        final StringBuilder text = new StringBuilder(Const.getOpcodeName(opcode));
        if (opcode == Const.WIDE) {
            text.append(' ').append(Const.getOpcodeName(operands[0] & 0xFF)).append(' ').append(u2(1));
            if (operands.length > 3) {
                text.append(' ').append((short) u2(3));
            }
        } else if (opcode == Const.BIPUSH || opcode == Const.IINC) {
            for (int i = 0; i < operands.length; i++) {
                text.append(' ').append(i == operands.length - 1 ? operands[i] : operands[i] & 0xFF);
            }
        } else if (opcode == Const.SIPUSH) {
            text.append(' ').append((short) u2(0));
        } else {
            final int index = getIndex();
            final int from = index < 0 ? 0 : opcode == Const.LDC ? 1 : 2;
            if (index >= 0) {
                text.append(" #").append(index);
            }
            for (int i = from; i < operands.length; i++) {
                text.append(' ').append(operands[i] & 0xFF);
            }
        }
        return text.toString();
    }
}
