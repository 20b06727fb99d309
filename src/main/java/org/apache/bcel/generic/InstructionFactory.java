/*
 * Creates the instructions that refer to the constant pool of a class being generated, adding the
 * entries they need.
 */
package org.apache.bcel.generic;

import org.apache.bcel.Const;

/**
 * Creates field and invoke instructions.
 */
public class InstructionFactory {

    private final ConstantPoolGen cp;

    /**
     * @param cg the class whose pool the instructions use
     */
    public InstructionFactory(final ClassGen cg) {
        this.cp = cg.getConstantPool();
    }

    /**
     * @param className the field's class, dotted
     * @param name      the field's name
     * @param type      the field's type
     * @return a getstatic of the field
     */
    public Instruction createGetStatic(final String className, final String name, final Type type) {
        return new Instruction(Const.GETSTATIC, Instruction.toU2(cp.addFieldref(className, name, type.getSignature())));
    }

    /**
     * @param className the method's class, dotted
     * @param name      the method's name
     * @param ret       the return type
     * @param args      the argument types
     * @param kind      INVOKEVIRTUAL, INVOKESPECIAL, INVOKESTATIC or INVOKEINTERFACE
     * @return the invoke instruction
     */
    public Instruction createInvoke(final String className, final String name, final Type ret, final Type[] args, final short kind) {
        final String signature = Type.getMethodSignature(ret, args);
        if (kind == Const.INVOKEINTERFACE) {
            final byte[] index = Instruction.toU2(cp.addInterfaceMethodref(className, name, signature));
            return new Instruction(kind, new byte[] {index[0], index[1], (byte) (Type.getArgumentsSize(signature) + 1), 0});
        }
        return new Instruction(kind, Instruction.toU2(cp.addMethodref(className, name, signature)));
    }
}
