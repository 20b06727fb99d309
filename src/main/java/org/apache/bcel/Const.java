/*
 * Constants of the class-file format: access flags, constant-pool tags, the tags this library
 * gives to the attributes it models, and the opcodes with their names, lengths and stack effects.
 */
package org.apache.bcel;

/**
 * Constants of the Java class-file format.
 */
public final class Const {

    /** Access flag: public. */
    public static final short ACC_PUBLIC = 0x0001;
    /** Access flag: static. */
    public static final short ACC_STATIC = 0x0008;
    /** Access flag: final. */
    public static final short ACC_FINAL = 0x0010;

    /** Constant-pool tags. */
    public static final byte CONSTANT_Utf8 = 1;
    public static final byte CONSTANT_Integer = 3;
    public static final byte CONSTANT_Float = 4;
    public static final byte CONSTANT_Long = 5;
    public static final byte CONSTANT_Double = 6;
    public static final byte CONSTANT_Class = 7;
    public static final byte CONSTANT_String = 8;
    public static final byte CONSTANT_Fieldref = 9;
    public static final byte CONSTANT_Methodref = 10;
    public static final byte CONSTANT_InterfaceMethodref = 11;
    public static final byte CONSTANT_NameAndType = 12;
    public static final byte CONSTANT_MethodHandle = 15;
    public static final byte CONSTANT_MethodType = 16;
    public static final byte CONSTANT_Dynamic = 17;
    public static final byte CONSTANT_InvokeDynamic = 18;
    public static final byte CONSTANT_Module = 19;
    public static final byte CONSTANT_Package = 20;

    /** Attribute tags; every attribute without a class of its own is unknown. */
    public static final byte ATTR_UNKNOWN = -1;
    public static final byte ATTR_CODE = 2;
    public static final byte ATTR_RECORD = 27;
    public static final byte ATTR_RUNTIME_VISIBLE_TYPE_ANNOTATIONS = 29;
    public static final byte ATTR_RUNTIME_INVISIBLE_TYPE_ANNOTATIONS = 30;

    /** Opcodes used by name in this library. */
    public static final short NOP = 0x00;
    public static final short BIPUSH = 0x10;
    public static final short SIPUSH = 0x11;
    public static final short LDC = 0x12;
    public static final short LDC_W = 0x13;
    public static final short LDC2_W = 0x14;
    public static final short ALOAD_0 = 0x2a;
    public static final short IINC = 0x84;
    public static final short TABLESWITCH = 0xaa;
    public static final short LOOKUPSWITCH = 0xab;
    public static final short IRETURN = 0xac;
    public static final short RETURN = 0xb1;
    public static final short GOTO = 0xa7;
    public static final short JSR = 0xa8;
    public static final short RET = 0xa9;
    public static final short GETSTATIC = 0xb2;
    public static final short PUTFIELD = 0xb5;
    public static final short INVOKESPECIAL = 0xb7;
    public static final short INVOKESTATIC = 0xb8;
    public static final short INVOKEINTERFACE = 0xb9;
    public static final short INVOKEDYNAMIC = 0xba;
    public static final short NEW = 0xbb;
    public static final short ANEWARRAY = 0xbd;
    public static final short ATHROW = 0xbf;
    public static final short CHECKCAST = 0xc0;
    public static final short INSTANCEOF = 0xc1;
    public static final short WIDE = 0xc4;
    public static final short MULTIANEWARRAY = 0xc5;
    public static final short IFNULL = 0xc6;
    public static final short IFNONNULL = 0xc7;
    public static final short GOTO_W = 0xc8;
    public static final short JSR_W = 0xc9;

    private static final String[] OPCODE_NAMES = ("nop aconst_null iconst_m1 iconst_0 iconst_1 iconst_2 iconst_3 iconst_4"
        + " iconst_5 lconst_0 lconst_1 fconst_0 fconst_1 fconst_2 dconst_0 dconst_1 bipush sipush ldc ldc_w ldc2_w iload"
        + " lload fload dload aload iload_0 iload_1 iload_2 iload_3 lload_0 lload_1 lload_2 lload_3 fload_0 fload_1"
        + " fload_2 fload_3 dload_0 dload_1 dload_2 dload_3 aload_0 aload_1 aload_2 aload_3 iaload laload faload daload"
        + " aaload baload caload saload istore lstore fstore dstore astore istore_0 istore_1 istore_2 istore_3 lstore_0"
        + " lstore_1 lstore_2 lstore_3 fstore_0 fstore_1 fstore_2 fstore_3 dstore_0 dstore_1 dstore_2 dstore_3 astore_0"
        + " astore_1 astore_2 astore_3 iastore lastore fastore dastore aastore bastore castore sastore pop pop2 dup"
        + " dup_x1 dup_x2 dup2 dup2_x1 dup2_x2 swap iadd ladd fadd dadd isub lsub fsub dsub imul lmul fmul dmul idiv"
        + " ldiv fdiv ddiv irem lrem frem drem ineg lneg fneg dneg ishl lshl ishr lshr iushr lushr iand land ior lor"
        + " ixor lxor iinc i2l i2f i2d l2i l2f l2d f2i f2l f2d d2i d2l d2f i2b i2c i2s lcmp fcmpl fcmpg dcmpl dcmpg"
        + " ifeq ifne iflt ifge ifgt ifle if_icmpeq if_icmpne if_icmplt if_icmpge if_icmpgt if_icmple if_acmpeq"
        + " if_acmpne goto jsr ret tableswitch lookupswitch ireturn lreturn freturn dreturn areturn return getstatic"
        + " putstatic getfield putfield invokevirtual invokespecial invokestatic invokeinterface invokedynamic new"
        + " newarray anewarray arraylength athrow checkcast instanceof monitorenter monitorexit wide multianewarray"
        + " ifnull ifnonnull goto_w jsr_w").split(" ");

    /** Length of each instruction in bytes, opcode included; 0 where it varies. */
    private static final String LENGTHS = "1111111111111111232332222211111111111111111111111111112222211111111111111111111111111111111111111111"
        + "111111111111111111111111111111113111111111111111111113333333333333333200111111333333355323113311043355";

    /** Stack slots each instruction pops and pushes; '?' where they depend on the operands. */
    private static final String CONSUMED = "0000000000000000000000000000000000000000000000222222221212111112222111122221111343433331212323422424"
        + "2424242424242424121223232324242401112221112221114224411111122222222000111212100?1??????011111111??1100";
    private static final String PRODUCED = "0111111112211122111121212111112222111122221111121211110000000000000000000000000000000000023445621212"
        + "121212121212121212121212121212120212112122121111111110000000000000001000000000?0?0?????111101100?10001";

    private Const() {
    }

    /**
     * @param tag an attribute tag
     * @return the attribute's name in the class-file format
     */
    public static String getAttributeName(final byte tag) {
        switch (tag) {
        case ATTR_CODE:
            return "Code";
        case ATTR_RECORD:
            return "Record";
        case ATTR_RUNTIME_VISIBLE_TYPE_ANNOTATIONS:
            return "RuntimeVisibleTypeAnnotations";
        case ATTR_RUNTIME_INVISIBLE_TYPE_ANNOTATIONS:
            return "RuntimeInvisibleTypeAnnotations";
        default:
            return "<unknown>";
        }
    }

    /**
     * @param opcode an opcode
     * @return true if the JVM defines it
     */
    public static boolean isOpcode(final int opcode) {
        return opcode >= 0 && opcode < OPCODE_NAMES.length;
    }

    /**
     * @param opcode a defined opcode
     * @return its mnemonic
     */
    public static String getOpcodeName(final int opcode) {
        return OPCODE_NAMES[opcode];
    }

    /**
     * @param opcode a defined opcode
     * @return the instruction's length in bytes, or 0 for the switches and wide
     */
    public static int getInstructionLength(final int opcode) {
        return LENGTHS.charAt(opcode) - '0';
    }

    /**
     * @param opcode a defined opcode
     * @return stack slots it pops, or -1 where they depend on the operands
     */
    public static int getConsumeStack(final int opcode) {
        return Character.digit(CONSUMED.charAt(opcode), 10);
    }

    /**
     * @param opcode a defined opcode
     * @return stack slots it pushes, or -1 where they depend on the operands
     */
    public static int getProduceStack(final int opcode) {
        return Character.digit(PRODUCED.charAt(opcode), 10);
    }
}
