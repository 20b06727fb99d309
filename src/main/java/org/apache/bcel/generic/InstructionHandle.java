/*
 * A place in an InstructionList: the instruction, its byte offset once known, and the next place.
 * Branches point at handles, so the code can be laid out after it is built.
 */
package org.apache.bcel.generic;

/**
 * An instruction's place in a list.
 */
public final class InstructionHandle {

    private Instruction instruction;
    private int position = -1;
    private InstructionHandle next;

    InstructionHandle(final Instruction instruction) {
        this.instruction = instruction;
    }

    /**
     * @return the instruction
     */
    public Instruction getInstruction() {
        return instruction;
    }

    void setInstruction(final Instruction instruction) {
        this.instruction = instruction;
    }

    /**
     * @return the next handle, or null at the end
     */
    public InstructionHandle getNext() {
        return next;
    }

    void setNext(final InstructionHandle next) {
        this.next = next;
    }

    /**
     * @return the byte offset in the code, or -1 before the code is laid out
     */
    public int getPosition() {
        return position;
    }

    void setPosition(final int position) {
        this.position = position;
    }
}
