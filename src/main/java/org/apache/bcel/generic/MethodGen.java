/*
 * Builds a method of a class being generated: its Code attribute from an instruction list, with
 * max_stack and max_locals worked out from the instructions and the signature, and a
 * LineNumberTable when line numbers are given.
 */
package org.apache.bcel.generic;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.bcel.Const;
import org.apache.bcel.classfile.Attribute;
import org.apache.bcel.classfile.Code;
import org.apache.bcel.classfile.ConstantPool;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.classfile.Unknown;

/**
 * Builds a method.
 */
public class MethodGen {

    private final int accessFlags;
    private final String signature;
    private final String name;
    private final InstructionList il;
    private final ConstantPoolGen cp;
    private final Map<InstructionHandle, Integer> lineNumbers = new LinkedHashMap<>();
    private int maxStack;
    private int maxLocals;

    /**
     * @param accessFlags the ACC_ flags
     * @param returnType  the return type
     * @param argTypes    the argument types
     * @param argNames    the argument names, or null
     * @param name        the method's name
     * @param className   the class's name
     * @param il          the method's code
     * @param cp          the pool of the class
     */
    public MethodGen(final int accessFlags, final Type returnType, final Type[] argTypes, final String[] argNames, final String name,
        final String className, final InstructionList il, final ConstantPoolGen cp) {
        this.accessFlags = accessFlags;
        this.signature = Type.getMethodSignature(returnType, argTypes);
        this.name = name;
        this.il = il;
        this.cp = cp;
    }

    /**
     * @param ih   the first instruction of the line
     * @param line the source line number
     */
    public void addLineNumber(final InstructionHandle ih, final int line) {
        lineNumbers.put(ih, line);
    }

    /**
     * Sets max_stack to the deepest operand stack along any path through the code.
     */
    public void setMaxStack() {
        final ConstantPool pool = cp.getFinalConstantPool();
        final Set<InstructionHandle> visited = new HashSet<>();
        final Deque<Object[]> pending = new ArrayDeque<>();
        pending.push(new Object[] {il.getStart(), 0});
        maxStack = 0;
        while (!pending.isEmpty()) {
            final Object[] branch = pending.pop();
            int depth = (Integer) branch[1];
            for (InstructionHandle handle = (InstructionHandle) branch[0]; handle != null && visited.add(handle); handle = handle.getNext()) {
                final Instruction instruction = handle.getInstruction();
                depth += instruction.getStackChange(pool);
                maxStack = Math.max(maxStack, depth);
                if (instruction instanceof BranchInstruction) {
                    pending.push(new Object[] {((BranchInstruction) instruction).getTarget(), depth});
                    if (instruction instanceof Select) {
                        for (final InstructionHandle target : ((Select) instruction).getTargets()) {
                            pending.push(new Object[] {target, depth});
                        }
                    }
                }
                final short opcode = instruction.getOpcode();
                if (instruction instanceof Select || opcode == Const.GOTO || opcode == Const.GOTO_W || opcode == Const.RET
                    || opcode == Const.ATHROW || opcode >= Const.IRETURN && opcode <= Const.RETURN) {
                    break;
                }
            }
        }
    }

    /**
     * Sets max_locals to cover the arguments, this, and every local the code uses.
     */
    public void setMaxLocals() {
        maxLocals = Type.getArgumentsSize(signature) + ((accessFlags & Const.ACC_STATIC) == 0 ? 1 : 0);
        for (InstructionHandle handle = il.getStart(); handle != null; handle = handle.getNext()) {
            maxLocals = Math.max(maxLocals, handle.getInstruction().getLocalsEnd());
        }
    }

    /**
     * @return the method, with a Code attribute of the instructions as they are now
     */
    public Method getMethod() {
        final byte[] code = il.getByteCode();
        final int nameIndex = cp.addUtf8(name);
        final int signatureIndex = cp.addUtf8(signature);
        final int codeIndex = cp.addUtf8("Code");
        final int lineNumbersIndex = lineNumbers.isEmpty() ? -1 : cp.addUtf8("LineNumberTable");
        final ConstantPool pool = cp.getFinalConstantPool();
        Attribute[] attributes = {};
        if (!lineNumbers.isEmpty()) {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (DataOutputStream out = new DataOutputStream(bytes)) {
                out.writeShort(lineNumbers.size());
                for (final Map.Entry<InstructionHandle, Integer> entry : lineNumbers.entrySet()) {
                    out.writeShort(entry.getKey().getPosition());
                    out.writeShort(entry.getValue());
                }
            } catch (final IOException e) {
                throw new UncheckedIOException(e);
            }
            attributes = new Attribute[] {new Unknown(lineNumbersIndex, bytes.size(), bytes.toByteArray(), pool)};
        }
        int length = 12 + code.length;
        for (final Attribute attribute : attributes) {
            length += 6 + attribute.getLength();
        }
        final Code codeAttribute = new Code(codeIndex, length, maxStack, maxLocals, code, new int[0], attributes, pool);
        return new Method(accessFlags, nameIndex, signatureIndex, new Attribute[] {codeAttribute}, pool);
    }
}
