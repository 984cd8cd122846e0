/*
 * Class-file constants and lookup tables that the reader classes share. The constants are the
 * access-flag bits and the constant-pool tag bytes. The four per-opcode tables (NAMES,
 * instructionLengths, STACK_EFFECT, LOCAL_SLOTS) are all indexed by the unsigned opcode value, so
 * one index reads every fact about an instruction. For example, opcode 21 (iload) gives "iload",
 * length 2, pushes "I", slot -1 (the slot is in its operand byte), while opcode 26 (iload_0) gives
 * length 1, pushes "I", slot 0, and opcode 54 (istore) gives "VI", nothing pushed and an int
 * stored. typeNames is indexed by StructBlock type number instead.
 */
package raldevel.javadis;

/**
 * Class-file constants: access flags, constant-pool tags and the tables indexed by opcode.
 */
interface Opcodes {
    /**
     * Bit of the access_flags word that marks a class, field or method as final.
     */
    int ACC_FINAL = 0x0010;
    /**
     * Chars.accessModifiers checks this bit and clears ABSTRACT when it is set, so an interface is
     * printed without the abstract modifier it carries in the flags.
     */
    int ACC_INTERFACE = 0x0200;

    /**
     * Tag of a constant-pool entry that holds a string in the class file's modified UTF-8 form;
     * names and descriptors are stored in entries of this kind.
     */
    byte CONSTANT_Utf8 = 1;
    /**
     * Tag of an entry holding a 4-byte int constant, as loaded by ldc or ldc_w.
     */
    byte CONSTANT_Integer = 3;
    /**
     * Tag of an entry holding a 4-byte IEEE float constant.
     */
    byte CONSTANT_Float = 4;
    /**
     * A long entry holds 8 bytes and takes two constant-pool indexes, so the index after it is not
     * a valid entry and a pool reader must skip it.
     */
    byte CONSTANT_Long = 5;
    /**
     * A double entry takes two pool indexes, just as a long entry does.
     */
    byte CONSTANT_Double = 6;
    /**
     * A class entry holds the index of a Utf8 entry with the class name in internal form, with
     * slashes in place of dots.
     */
    byte CONSTANT_Class = 7;
    /**
     * A string entry holds the index of the Utf8 entry with the literal's text rather than the
     * text itself.
     */
    byte CONSTANT_String = 8;
    /**
     * Field, method and interface-method reference entries each hold a class entry index and a
     * NameAndType entry index.
     */
    byte CONSTANT_Fieldref = 9;
    byte CONSTANT_Methodref = 10;
    byte CONSTANT_InterfaceMethodref = 11;
    /**
     * Holds two Utf8 indexes, the member name and its descriptor, which Chars.parseMethodSignature
     * or Chars.parseDescriptor turns into Java type names.
     */
    byte CONSTANT_NameandType = 12;

    /** JVM mnemonics, "" for unassigned opcodes. */
    String[] NAMES = {
        /*   0 */ "nop", "aconst_null", "iconst_m1", "iconst_0", "iconst_1", "iconst_2", "iconst_3", "iconst_4",
        /*   8 */ "iconst_5", "lconst_0", "lconst_1", "fconst_0", "fconst_1", "fconst_2", "dconst_0", "dconst_1",
        /*  16 */ "bipush", "sipush", "ldc", "ldc_w", "ldc2_w", "iload", "lload", "fload",
        /*  24 */ "dload", "aload", "iload_0", "iload_1", "iload_2", "iload_3", "lload_0", "lload_1",
        /*  32 */ "lload_2", "lload_3", "fload_0", "fload_1", "fload_2", "fload_3", "dload_0", "dload_1",
        /*  40 */ "dload_2", "dload_3", "aload_0", "aload_1", "aload_2", "aload_3", "iaload", "laload",
        /*  48 */ "faload", "daload", "aaload", "baload", "caload", "saload", "istore", "lstore",
        /*  56 */ "fstore", "dstore", "astore", "istore_0", "istore_1", "istore_2", "istore_3", "lstore_0",
        /*  64 */ "lstore_1", "lstore_2", "lstore_3", "fstore_0", "fstore_1", "fstore_2", "fstore_3", "dstore_0",
        /*  72 */ "dstore_1", "dstore_2", "dstore_3", "astore_0", "astore_1", "astore_2", "astore_3", "iastore",
        /*  80 */ "lastore", "fastore", "dastore", "aastore", "bastore", "castore", "sastore", "pop",
        /*  88 */ "pop2", "dup", "dup_x1", "dup_x2", "dup2", "dup2_x1", "dup2_x2", "swap",
        /*  96 */ "iadd", "ladd", "fadd", "dadd", "isub", "lsub", "fsub", "dsub",
        /* 104 */ "imul", "lmul", "fmul", "dmul", "idiv", "ldiv", "fdiv", "ddiv",
        /* 112 */ "irem", "lrem", "frem", "drem", "ineg", "lneg", "fneg", "dneg",
        /* 120 */ "ishl", "lshl", "ishr", "lshr", "iushr", "lushr", "iand", "land",
        /* 128 */ "ior", "lor", "ixor", "lxor", "iinc", "i2l", "i2f", "i2d",
        /* 136 */ "l2i", "l2f", "l2d", "f2i", "f2l", "f2d", "d2i", "d2l",
        /* 144 */ "d2f", "i2b", "i2c", "i2s", "lcmp", "fcmpl", "fcmpg", "dcmpl",
        /* 152 */ "dcmpg", "ifeq", "ifne", "iflt", "ifge", "ifgt", "ifle", "if_icmpeq",
        /* 160 */ "if_icmpne", "if_icmplt", "if_icmpge", "if_icmpgt", "if_icmple", "if_acmpeq", "if_acmpne", "goto",
        /* 168 */ "jsr", "ret", "tableswitch", "lookupswitch", "ireturn", "lreturn", "freturn", "dreturn",
        /* 176 */ "areturn", "return", "getstatic", "putstatic", "getfield", "putfield", "invokevirtual", "invokespecial",
        /* 184 */ "invokestatic", "invokeinterface", "invokedynamic", "new", "newarray", "anewarray", "arraylength", "athrow",
        /* 192 */ "checkcast", "instanceof", "monitorenter", "monitorexit", "wide", "multianewarray", "ifnull", "ifnonnull",
        /* 200 */ "goto_w", "jsr_w", "breakpoint", "", "", "", "", "",
        /* 208 */ "", "", "", "", "", "", "", "",
        /* 216 */ "", "", "", "", "", "", "", "",
        /* 224 */ "", "", "", "", "", "", "", "",
        /* 232 */ "", "", "", "", "", "", "", "",
        /* 240 */ "", "", "", "", "", "", "", "",
        /* 248 */ "", "", "", "", "", "", "impdep1", "impdep2"
    };

    /** Instruction length in bytes, opcode included (switches and wide are handled by the reader). */
    int[] instructionLengths = {
        /*   0 */ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
        /*  16 */ 2, 3, 2, 3, 3, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1,
        /*  32 */ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
        /*  48 */ 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1,
        /*  64 */ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
        /*  80 */ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
        /*  96 */ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
        /* 112 */ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
        /* 128 */ 1, 1, 1, 1, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
        /* 144 */ 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 3, 3, 3, 3, 3, 3,
        /* 160 */ 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 1, 1, 1, 1, 1, 1,
        /* 176 */ 1, 1, 3, 3, 3, 3, 3, 3, 3, 5, 5, 3, 2, 3, 1, 1,
        /* 192 */ 3, 3, 1, 1, 1, 4, 3, 3, 5, 5, 1, 1, 1, 1, 1, 1,
        /* 208 */ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
        /* 224 */ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
        /* 240 */ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
    };

    /**
     * Type letter of the value pushed (I J F D B C S, O for a reference, ? when the pool decides);
     * "V" when nothing is pushed, followed by the type stored, if any.
     */
    String[] STACK_EFFECT = {
        /*   0 */ "V", "O", "I", "I", "I", "I", "I", "I", "I", "J", "J", "F", "F", "F", "D", "D",
        /*  16 */ "I", "I", "?", "?", "?", "I", "J", "F", "D", "O", "I", "I", "I", "I", "J", "J",
        /*  32 */ "J", "J", "F", "F", "F", "F", "D", "D", "D", "D", "O", "O", "O", "O", "I", "J",
        /*  48 */ "F", "D", "O", "B", "C", "S", "VI", "VJ", "VF", "VD", "VO", "VI", "VI", "VI", "VI", "VJ",
        /*  64 */ "VJ", "VJ", "VJ", "VF", "VF", "VF", "VF", "VD", "VD", "VD", "VD", "VO", "VO", "VO", "VO", "VI",
        /*  80 */ "VJ", "VF", "VD", "VO", "VB", "VC", "VS", "V", "V", "?", "?", "?", "?", "?", "?", "?",
        /*  96 */ "I", "J", "F", "D", "I", "J", "F", "D", "I", "J", "F", "D", "I", "J", "F", "D",
        /* 112 */ "I", "J", "F", "D", "I", "J", "F", "D", "I", "J", "I", "J", "I", "J", "I", "J",
        /* 128 */ "I", "J", "I", "J", "V", "J", "F", "D", "I", "F", "D", "I", "J", "D", "I", "J",
        /* 144 */ "F", "B", "C", "S", "I", "I", "I", "I", "I", "V", "V", "V", "V", "V", "V", "V",
        /* 160 */ "V", "V", "V", "V", "V", "V", "V", "V", "O", "V", "V", "V", "V", "V", "V", "V",
        /* 176 */ "V", "V", "?", "?", "?", "?", "?", "?", "?", "?", "?", "O", "O", "O", "I", "V",
        /* 192 */ "O", "I", "V", "V", "V", "O", "V", "V", "V", "O", "V", "V", "V", "V", "V", "V",
        /* 208 */ "V", "V", "V", "V", "V", "V", "V", "V", "V", "V", "V", "V", "V", "V", "V", "V",
        /* 224 */ "V", "V", "V", "V", "V", "V", "V", "V", "V", "V", "V", "V", "V", "V", "V", "V",
        /* 240 */ "V", "V", "V", "V", "V", "V", "V", "V", "V", "V", "V", "V", "V", "V", "V", "V"
    };

    /** Local slot implied by the xload_n and xstore_n opcodes, -1 elsewhere. */
    int[] LOCAL_SLOTS = {
        /*   0 */ -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        /*  16 */ -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 1, 2, 3, 0, 1,
        /*  32 */ 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, -1, -1,
        /*  48 */ -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 1, 2, 3, 0,
        /*  64 */ 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, -1,
        /*  80 */ -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        /*  96 */ -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        /* 112 */ -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        /* 128 */ -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        /* 144 */ -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        /* 160 */ -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        /* 176 */ -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        /* 192 */ -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        /* 208 */ -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        /* 224 */ -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        /* 240 */ -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
    };

    /** Names of the StructBlock types, for debug output. */
    String[] typeNames = {
        "basic", "seq", "loop", "unused3", "while", "if-then", "if-then-else", "or", "unused8", "try", "label", "or2", "switch", "if-loop", "if-break", "break", "continue"
    };
}
