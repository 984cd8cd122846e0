/*
 * Models one JVM bytecode instruction as a node in a doubly linked list per method, and carries
 * the passes that turn that list into Java source text. markJumpTargets first flags branch,
 * subroutine and try/catch targets. beginBlock then cuts the list into FlowBlocks at those targets
 * and after each statement-ending instruction, and linkSuccessors wires the edges between blocks.
 * inferVarTypes, refineStoreType and recordLocals type the local slots, using the backward stack
 * walks findProducer and propagateType to find which earlier instruction pushed a given stack
 * value. emitStatement and the build helpers print statements, conditions, calls and ternaries.
 * Static fields such as skipNext, skipStore, blockTargets and outputLines are shared by all
 * instructions, so results depend on visiting instructions in list order.
 */
package raldevel.javadis;

import java.io.IOException;
import java.util.Vector;

import raldevel.Decompiler;

/**
 * NAMES, STACK_EFFECT and LOCAL_SLOTS, the per-opcode tables indexed by opcode throughout, come
 * through the Opcodes interface, since this class declares none of them and has no static imports.
 */
class Instruction implements Opcodes {
    /**
     * Ordering hint for the FlowBlock this instruction lands in. beginBlock copies it into the
     * block's order only when it is positive, so the -1 set by the constructor means no hint.
     */
    int blockId;
    /**
     * Byte offset of the opcode within the method's code. Branch operands are relative to it, so a
     * target is found with getInstructionAt(offset + displacement).
     */
    int offset;
    /**
     * List links. append sets prev on each new tail, and the backward walks findProducer and
     * propagateType follow prev until they reach the first instruction, where it is null.
     */
    Instruction prev;
    Instruction next;
    int opcode;

    /**
     * Set when the instruction carried a wide prefix. localIndex then reads a two-byte slot, and
     * incAmount reads its increment from operand bytes 2 and 3 instead of byte 1.
     */
    boolean wide = false;
    /**
     * Raw operand bytes that follow the opcode. readUShort, readShort and readInt read them
     * big-endian from index 0.
     */
    byte[] operands;
    /**
     * Try-range data. When it is non-null, beginBlock stores it as the block's tryRange and marks
     * the block processed, and markJumpTargets makes this instruction a jump target so that a
     * block starts here.
     */
    OrderedNode jumpInfo;
    /**
     * Catch-handler data, set on the first instruction of a handler. Its high field names the
     * caught class, and 0 is taken to mean no class. low is matched against exception-table
     * entries to gather a multi-catch, and slot receives the local that the handler stores the
     * exception into.
     */
    OrderedNode storeInfo;
    OrderedNode tempInfo;
    /**
     * Set by markJumpTargets. beginBlock starts a new basic block at an instruction with either
     * flag once the current block already holds instructions. A subroutine target also makes that
     * new block a catch handler, and emitStatement prints nothing for an object store that has
     * this flag.
     */
    boolean isJumpTarget;
    boolean isSubroutineTarget;
    StructBlock scope;
    int lineNumber = -1;
    /**
     * Basic block this instruction was added to by beginBlock. It is null before that, and most
     * other methods dereference it, so beginBlock must run over the list first.
     */
    FlowBlock block;

    Symbol rhsExpr;
    Symbol lhsExpr;

    /**
     * Set by markJumpTargets for the conditional branches and for GOTO and GOTO_W. The JSR forms
     * never set it.
     */
    boolean isBranch;
    Vector textLines;

    /**
     * Marks the store that receives an array built by an initializer. The type, local and emit
     * passes all see it and clear skipNext there, and emitStatement prints the closing brace in
     * place of an assignment.
     */
    boolean arrayInitSkipped = false;

    /**
     * Set on the NEWARRAY or ANEWARRAY instruction: the store found for its initializer and the
     * printed array type. beginArrayInit reads both back, and recordLocals reuses them instead of
     * searching again.
     */
    Instruction arrayInitStart;
    String arrayInitType;
    /**
     * Marks an array creation that forms a row of a multi-dimensional initializer. It is passed to
     * findArrayStore, and emitStatement prints such a creation as a row opener rather than a full
     * initializer.
     */
    boolean isMultiArray;
    Instruction copySource;
    boolean finallyCopy; // a copy of a finally handler's code at the end of a try or catch body

    /**
     * Blocks that a GOTO may leave to. emitStatement prints break; when a goto's target block is
     * in this list. pushBlockTarget and popBlockTarget maintain it, and it may be null.
     */
    static ListNode blockTargets = null;
    String arrayName; // name of the array filled by a skipped array initializer
    /**
     * True while the element stores of an array initializer are being handled. It is set when the
     * array creation is processed and cleared when the receiving store is reached, so every
     * instruction visited in between sees it set.
     */
    static boolean skipNext;
    /**
     * Suppresses the catch header normally printed for a handler's first store or POP, and the
     * text of the next ATHROW. emitStatement clears it at that ATHROW.
     */
    static boolean skipStore = false;
    /**
     * collectingInit, initField and initLines are set together by beginArrayInit when a static
     * initializer fills an array field of this class. flushInitLines later hands the collected
     * lines to that field.
     */
    static boolean collectingInit;
    static FieldInfo initField = null;
    static Vector initLines = null;
    static String emptyArgList = "()";
    static boolean methodIsStatic;
    /**
     * Copy of the processed flag that beginBlock ended with. It is written whenever beginBlock
     * starts a following block and on its fall-through exit.
     */
    static boolean pendingSplit;
    static boolean enabled = true;
    /**
     * Static sink for printed lines. emitLocalDecl and the GOTO cases add to it directly instead
     * of returning text, so it must be assigned before those run.
     */
    static Vector outputLines = null;

    /**
     * Stores the decoded fields. operands must be assigned before the debug switch below, because
     * readShort reads this.operands.
     */
    Instruction(int offset, int opcode, byte[] operands, CodeAttribute code,
        boolean wide) {
        this.offset = offset;
        this.opcode = opcode;
        this.operands = operands;
        next = null;
        isBranch = false;
        isJumpTarget = false;
        storeInfo = null;
        tempInfo = null;
        jumpInfo = null;
        blockId = -1;
        this.wide = wide;

        // In debug mode each instruction is echoed as its offset and name, and branches also print
        // their absolute target. For example, a GOTO at offset 20 with operand bytes 0xFF 0xF6
        // reads a displacement of -10 and prints a target of 10.
        if (Decompiler.debug) {
            switch (opcode) {
            case 0x99: // IFEQ
            case 0x9a: // IFNE
            case 0x9b: // IFLT
            case 0x9c: // IFGE
            case 0x9d: // IFGT
            case 0x9e: // IFLE
            case 0x9f: // IF_ICMPEQ
            case 0xa0: // IF_ICMPNE
            case 0xa1: // IF_ICMPLT
            case 0xa2: // IF_ICMPGE
            case 0xa3: // IF_ICMPGT
            case 0xa4: // IF_ICMPLE
            case 0xa5: // IF_ACMPEQ
            case 0xa6: // IF_ACMPNE
            case 0xa7: // GOTO
            case 0xa8: // JSR
            case 0xc6: // IFNULL
            case 0xc7: { // IFNONNULL
                int target = readShort();
                System.out.println(offset + ": " + NAMES[opcode] + " "
                                   + (target + offset));
                return;
            }

            case 0xc8: // GOTO_W
            case 0xc9: { // JSR_W
                // GOTO_W and JSR_W carry a signed four-byte displacement instead of a two-byte
                // one.
                int target = readInt(operands);
                System.out.println(offset + ": " + NAMES[opcode] + " "
                                   + (target + offset));
                return;
            }

            default:
                System.out.println(offset + ": " + NAMES[opcode]);
                break;
            }
        }
    }

    /**
     * Debug form: the offset, the opcode's entry in NAMES, and the id of the owning block, or 0
     * before beginBlock has assigned one.
     */
    public String toString() {
        return offset + ": " + NAMES[opcode] + ", bp= "
               + (block != null ? block.blockId : 0);
    }

    ///////////////////////////////////////////////////////////////////
    //
    // append()
    //
    // Append an Instruction to this list
    //
    ///////////////////////////////////////////////////////////////////
    void append(int offset, int opcode, byte[] operands, CodeAttribute code) {
        // Narrow form of append, for an instruction without a wide prefix.
        append(offset, opcode, operands, code, false);
    }

    void append(int offset, int opcode, byte[] operands, CodeAttribute code,
                 boolean wide) {
        // Recurses down to the tail, so each append costs one call for every instruction already
        // after this one. The new node gets its prev link here, and the backward walks depend on
        // that link.
        if (next == null) {
            next = new Instruction(offset, opcode, operands, code, wide);
            next.prev = this;

            return;
        }

        next.append(offset, opcode, operands, code, wide);
    }

    ///////////////////////////////////////////////////////////////////
    //
    // append()
    //
    // Append a switch instruction
    //
    ///////////////////////////////////////////////////////////////////
    void appendSwitch(int offset, int opcode, int defaultOffset, int[] keys, int[] targets,
                 CodeAttribute code) {
        // Uses the same tail walk as append, but builds a SwitchInstruction from the decoded
        // default offset and the key and target arrays instead of from raw operands.
        if (next == null) {
            next = new SwitchInstruction(offset, opcode, defaultOffset, keys, targets,
                                         code);
            next.prev = this;

            return;
        }

        next.appendSwitch(offset, opcode, defaultOffset, keys, targets, code);
    }

    ///////////////////////////////////////////////////////////////////
    //
    // pushBlockTarget()
    //
    // Add a block to the list of block continuation targets
    //
    ///////////////////////////////////////////////////////////////////
    static void pushBlockTarget(FlowBlock block) {
        // The list is created lazily on the first push, and later pushes add to the existing head.
        if (blockTargets == null) {
            blockTargets = new ListNode(block);

            return;
        }

        blockTargets.add(block);
    }

    ///////////////////////////////////////////////////////////////////
    //
    // popBlockTarget()
    //
    // Remove a Block from the list of known block continuation targets
    //
    ///////////////////////////////////////////////////////////////////
    static void popBlockTarget(FlowBlock block) {
        // The list is replaced by whatever remove returns. A null result is handled by the next
        // push, which then creates a new list.
        if (blockTargets == null)
            return;

        blockTargets = blockTargets.remove(block);
    }

    ///////////////////////////////////////////////////////////////////
    //
    // linkSuccessors()
    //
    // Links this Instruction's basic block to its successors
    //
    ///////////////////////////////////////////////////////////////////
    void linkSuccessors(CodeAttribute code) {
        // Precondition: beginBlock has run, since this block and the target's block are
        // dereferenced. Each edge is recorded in both directions, as a successor on this block and
        // as a predecessor on the other.
        Instruction targetInstr;

        switch (opcode) {
        case 0x99: // IFEQ
        case 0x9a: // IFNE
        case 0x9b: // IFLT
        case 0x9c: // IFGE
        case 0x9d: // IFGT
        case 0x9e: // IFLE
        case 0x9f: // IF_ICMPEQ
        case 0xa0: // IF_ICMPNE
        case 0xa1: // IF_ICMPLT
        case 0xa2: // IF_ICMPGE
        case 0xa3: // IF_ICMPGT
        case 0xa4: // IF_ICMPLE
        case 0xa5: // IF_ACMPEQ
        case 0xa6: // IF_ACMPNE
        case 0xc6: // IFNULL
        case 0xc7: // IFNONNULL
            // A conditional branch gets two edges: one to the taken target at offset plus the
            // signed 16-bit displacement, and one to the fall-through instruction. Each edge is
            // skipped if that instruction or its block is missing.
            targetInstr = code.getInstructionAt(readShort() + offset);

            if (targetInstr != null && targetInstr.block != null) {
                block.linkSucc(targetInstr.block);
                targetInstr.block.linkPred(block);
            }

            if (next != null && next.block != null) {
                block.linkSucc(next.block);
                next.block.linkPred(block);
            }

            break;

        case 0xa7: // GOTO
            // An unconditional jump links only its target. There is no fall-through edge and no
            // null check here, so the displacement must land on a decoded instruction.
            targetInstr = code.getInstructionAt(readShort() + offset);

            block.linkSucc(targetInstr.block);
            targetInstr.block.linkPred(block);

            break;

        case 0xc8: // GOTO_W
            targetInstr = code.getInstructionAt(readInt(operands) + offset);

            block.linkSucc(targetInstr.block);
            targetInstr.block.linkPred(block);

            break;

        // RET, the returns and ATHROW leave the method or the subroutine, so no successor edges
        // are created for them.
        case 0xa9: // RET
        case 0xac: // IRETURN
        case 0xad: // LRETURN
        case 0xae: // FRETURN
        case 0xaf: // DRETURN
        case 0xb0: // ARETURN
        case 0xb1: // RETURN
        case 0xbf: // ATHROW
            break;

        default:
            // All other opcodes, including JSR and the switch opcodes, fall through to the next
            // instruction. The edge is added only when that instruction belongs to another block,
            // so instructions inside one block add no self-edges.
            if (next != null && next.block != block) {
                block.linkSucc(next.block);
                next.block.linkPred(block);
            }

            break;
        }
    }

    ///////////////////////////////////////////////////////////////////
    //
    // beginBlock()
    //
    // Adds the Instruction to the Block
    //
    ///////////////////////////////////////////////////////////////////
    FlowBlock beginBlock(FlowBlock flowBlock, boolean b, CodeAttribute code) {
        // Returns the block the next instruction should be added to, and the caller passes that
        // block back in on the next call, so blocks are built in list order while b carries the
        // processed state between calls. Without a current block, a new one is opened and ordered
        // by blockId when that is positive.
        if (flowBlock == null) {
            flowBlock = new FlowBlock();

            if (blockId > 0)
                flowBlock.order = blockId;

            flowBlock.processed = b;
        } else if ((isSubroutineTarget || isJumpTarget)
                   && flowBlock.instructions.size() > 0) {
            // Start a new basic block
            FlowBlock newBlock = new FlowBlock();
            // A jump or subroutine target opens a new block unless the current block is still
            // empty, so a target always begins its block. The block of a JSR target is flagged as
            // a catch handler.
            newBlock.isCatchHandler = isSubroutineTarget;

            if (blockId > 0)
                newBlock.order = blockId;

            // The old block points to the new one through both next and tryStart. Every split
            // further down sets the same pair.
            flowBlock.tryStart = newBlock;
            flowBlock.next = newBlock;
            flowBlock = newBlock;
        }

        // A try-range marker attaches the range to the block and switches processed on, for this
        // block and, through b, for the blocks that follow.
        if (jumpInfo != null) {
            flowBlock.tryRange = jumpInfo;
            b = true;
        }

        // Catch data is applied after the try-range check so that a handler start wins. Its block
        // takes the catch info, drops any try range and switches processed off.
        if (storeInfo != null) {
            flowBlock.catchInfo = storeInfo;
            flowBlock.tryRange = null;
            b = false;
        }

        // Gives an order to a block that was created earlier without one, such as a block from a
        // split whose next instruction had no positive blockId.
        if (blockId > 0 && flowBlock.order < 0)
            flowBlock.order = blockId;

        flowBlock.processed = b;
        // The instruction is added only after any new block has been chosen, and block is set here
        // so later passes can find it.
        flowBlock.addInstruction(this);
        block = flowBlock;

        if (Decompiler.verbose) {
            code.classReader.debug(offset + ": " + NAMES[opcode]);
        }

        // Instructions that end a statement or transfer control close the current block. A fresh
        // FlowBlock is chained after it, ordered by the next instruction's blockId, and returned.
        // The last instruction of the list keeps the current block instead.
        switch (opcode) {
        case 0x36: // ISTORE
        case 0x37: // LSTORE
        case 0x38: // FSTORE
        case 0x39: // DSTORE
        case 0x3a: // ASTORE
        case 0x3b: // ISTORE_0
        case 0x3c: // ISTORE_1
        case 0x3d: // ISTORE_2
        case 0x3e: // ISTORE_3
        case 0x3f: // LSTORE_0
        case 0x40: // LSTORE_1
        case 0x41: // LSTORE_2
        case 0x42: // LSTORE_3
        case 0x43: // FSTORE_0
        case 0x44: // FSTORE_1
        case 0x45: // FSTORE_2
        case 0x46: // FSTORE_3
        case 0x47: // DSTORE_0
        case 0x48: // DSTORE_1
        case 0x49: // DSTORE_2
        case 0x4a: // DSTORE_3
        case 0x4b: // ASTORE_0
        case 0x4c: // ASTORE_1
        case 0x4d: // ASTORE_2
        case 0x4e: // ASTORE_3
        case 0x4f: // IASTORE
        case 0x50: // LASTORE
        case 0x51: // FASTORE
        case 0x52: // DASTORE
        case 0x53: // AASTORE
        case 0x54: // BASTORE
        case 0x55: // CASTORE
        case 0x56: // SASTORE
        case 0x57: // POP
        case 0x58: // POP2
        case 0x84: // IINC
        case 0xb3: // PUTSTATIC
        case 0xb5: // PUTFIELD

            // a store whose value is used later stays in the block of that expression
            if (next != null && ExprBuilder.storedValueCopy(this, code) == null) {
                flowBlock.next = new FlowBlock();
                flowBlock.tryStart = flowBlock.next;

                if (next.blockId > 0)
                    flowBlock.next.order = next.blockId;

                Instruction.pendingSplit = b;

                return flowBlock.next;
            }

            // A store whose value is used later returns the current block unchanged, without
            // touching pendingSplit.
            return flowBlock;

        // Branches end a block even when they are conditional, so the fall-through code starts its
        // own block, which linkSuccessors can reach by an edge.
        case 0x99: // IFEQ
        case 0x9a: // IFNE
        case 0x9b: // IFLT
        case 0x9c: // IFGE
        case 0x9d: // IFGT
        case 0x9e: // IFLE
        case 0x9f: // IF_ICMPEQ
        case 0xa0: // IF_ICMPNE
        case 0xa1: // IF_ICMPLT
        case 0xa2: // IF_ICMPGE
        case 0xa3: // IF_ICMPGT
        case 0xa4: // IF_ICMPLE
        case 0xa5: // IF_ACMPEQ
        case 0xa6: // IF_ACMPNE
        case 0xa7: // GOTO
        case 0xc6: // IFNULL
        case 0xc7: // IFNONNULL
        case 0xc8: // GOTO_W

            if (next != null) {
                flowBlock.next = new FlowBlock();
                flowBlock.tryStart = flowBlock.next;

                if (next.blockId > 0)
                    flowBlock.next.order = next.blockId;

                Instruction.pendingSplit = b;

                return flowBlock.next;
            }

            return flowBlock;

        // JSR records that the block calls a subroutine and stores the absolute target: offset
        // plus the 16-bit displacement, or the 32-bit one for JSR_W.
        case 0xa8: // JSR
        case 0xc9: { // JSR_W
            flowBlock.isJsr = true;

            int target;

            if (opcode == 0xc9) {
                target = readInt(operands);
            } else {
                target = readShort();
            }

            flowBlock.jsrTarget = (offset + target);

            if (next != null) {
                flowBlock.next = new FlowBlock();
                flowBlock.tryStart = flowBlock.next;

                if (next.blockId > 0)
                    flowBlock.next.order = next.blockId;

                Instruction.pendingSplit = b;

                return flowBlock.next;
            }

            return flowBlock;
        }

        // RET marks the end of a subroutine body before the block is closed.
        case 0xa9: // RET
            flowBlock.endsJsr = true;

            if (next != null) {
                flowBlock.next = new FlowBlock();
                flowBlock.tryStart = flowBlock.next;

                if (next.blockId > 0)
                    flowBlock.next.order = next.blockId;

                Instruction.pendingSplit = b;

                return flowBlock.next;
            }

            return flowBlock;

        // Switch opcodes only flag the block here; their case targets are not examined by this
        // method.
        case 0xaa: // TABLESWITCH
        case 0xab: // LOOKUPSWITCH
            flowBlock.isSwitch = true;

            if (next != null) {
                flowBlock.next = new FlowBlock();
                flowBlock.tryStart = flowBlock.next;

                if (next.blockId > 0)
                    flowBlock.next.order = next.blockId;

                Instruction.pendingSplit = b;

                return flowBlock.next;
            }

            return flowBlock;

        // Returns and ATHROW set done, which marks a block that exits the method.
        case 0xac: // IRETURN
        case 0xad: // LRETURN
        case 0xae: // FRETURN
        case 0xaf: // DRETURN
        case 0xb0: // ARETURN
        case 0xb1: // RETURN
        case 0xbf: // ATHROW
            flowBlock.done = true;

            if (next != null) {
                flowBlock.next = new FlowBlock();
                flowBlock.tryStart = flowBlock.next;

                if (next.blockId > 0)
                    flowBlock.next.order = next.blockId;

                Instruction.pendingSplit = b;

                return flowBlock.next;
            }

            return flowBlock;

        case 0xb6: // INVOKEVIRTUAL
        case 0xb8: // INVOKESTATIC
        case 0xb9: { // INVOKEINTERFACE
            // A call that returns a value does not end the block, because its result is still on
            // the stack for a later instruction to consume. Only void calls split here.
            int index = readUShort();
            MemberRef member = (MemberRef) code.classReader.getConstant(index);

            if (!member.getReturnType().equals("void"))
                break; // the result stays on the stack

            if (next != null) {
                flowBlock.next = new FlowBlock();
                flowBlock.tryStart = flowBlock.next;

                if (next.blockId > 0)
                    flowBlock.next.order = next.blockId;

                Instruction.pendingSplit = b;

                return flowBlock.next;
            }

            return flowBlock;
        }

        case 0xb7: { // INVOKESPECIAL
            int index = readUShort();
            MemberRef member = (MemberRef) code.classReader.getConstant(index);

            // By Java precedence the test below reads as (not a constructor and void) or (owner is
            // this class or its super class and the receiver was not pushed by NEW). So super(x)
            // and this(...) chaining calls split the block, while new Foo(...) breaks out and
            // stays in the block of the expression that uses the object.
            String className = member.getClassName();

            // void method, or a call on this class or its super class that is not the constructor
            // of a new expression
            if ((!member.getName().equals("<init>")
                    && member.getReturnType().equals("void"))
                    || (code.classReader.isThisClass(className)
                    || code.classReader.isSuperClass(className)) && !initsNew(code, member)) {
                if (next != null) {
                    flowBlock.next = new FlowBlock();
                    flowBlock.tryStart = flowBlock.next;

                    if (next.blockId > 0)
                        flowBlock.next.order = next.blockId;

                    Instruction.pendingSplit = b;

                    return flowBlock.next;
                }

                return flowBlock;
            }

            break;
        }

        // Entering a monitor opens a synchronized statement, so the block ends here with
        // entersMonitor set.
        case 0xc2: // MONITORENTER
            flowBlock.entersMonitor = true;

            if (next != null) {
                flowBlock.next = new FlowBlock();
                flowBlock.tryStart = flowBlock.next;

                if (next.blockId > 0)
                    flowBlock.next.order = next.blockId;

                Instruction.pendingSplit = b;

                return flowBlock.next;
            }

            return flowBlock;

        case 0xc3: // MONITOREXIT
            // MONITOREXIT sets the block's subroutineEntry flag before closing the block.
            flowBlock.subroutineEntry = true;

            if (next != null) {
                flowBlock.next = new FlowBlock();
                flowBlock.tryStart = flowBlock.next;

                if (next.blockId > 0)
                    flowBlock.next.order = next.blockId;

                Instruction.pendingSplit = b;

                return flowBlock.next;
            }

            return flowBlock;

        default:
            break;
        }

        // Opcodes that leave a value on the stack end up here and keep the block open for the
        // instruction that consumes the value.
        Instruction.pendingSplit = b;

        return flowBlock;
    }

    ///////////////////////////////////////////////////////////////////
    //
    // markJumpTargets()
    //
    // Marks branch instructions and the instructions they jump to
    //
    ///////////////////////////////////////////////////////////////////
    void markJumpTargets(CodeAttribute code) {
        // Are we part of a try block?
        if ((jumpInfo != null) || (storeInfo != null))
            isJumpTarget = true;

        // Branch targets are located relative to this offset. A displacement that lands on no
        // decoded instruction is ignored rather than treated as an error.
        Instruction targetInstr;

        switch (opcode) {
        case 0x99: // IFEQ
        case 0x9a: // IFNE
        case 0x9b: // IFLT
        case 0x9c: // IFGE
        case 0x9d: // IFGT
        case 0x9e: // IFLE
        case 0x9f: // IF_ICMPEQ
        case 0xa0: // IF_ICMPNE
        case 0xa1: // IF_ICMPLT
        case 0xa2: // IF_ICMPGE
        case 0xa3: // IF_ICMPGT
        case 0xa4: // IF_ICMPLE
        case 0xa5: // IF_ACMPEQ
        case 0xa6: // IF_ACMPNE
        case 0xa7: // GOTO
        case 0xc6: // IFNULL
        case 0xc7: // IFNONNULL
            // Conditional branches and GOTO are flagged as branches, and their targets become jump
            // targets so that beginBlock starts a block there.
            isBranch = true;
            targetInstr = code.getInstructionAt(readShort() + offset);

            if (targetInstr != null)
                targetInstr.isJumpTarget = true;

            break;

        case 0xa8: // JSR
            // A JSR target is both a jump target and a subroutine target. JSR itself is not
            // flagged as a branch.
            targetInstr = code.getInstructionAt(readShort() + offset);

            if (targetInstr != null) {
                targetInstr.isSubroutineTarget = true;
                targetInstr.isJumpTarget = true;
            }

            break;

        case 0xc8: // GOTO_W
            isBranch = true;
            targetInstr = code.getInstructionAt(readInt(operands) + offset);

            if (targetInstr != null)
                targetInstr.isJumpTarget = true;

            break;

        case 0xc9: // JSR_W
            targetInstr = code.getInstructionAt(readInt(operands) + offset);

            if (targetInstr != null) {
                targetInstr.isSubroutineTarget = true;
                targetInstr.isJumpTarget = true;
            }

            break;

        default:
            break;
        }
    }

    /**
     * Picks a predecessor of block other than last_o: the first predecessor when last_o is null,
     * otherwise the first one that differs. With predecessors A and B and last_o A it returns B.
     * With only A, or with no predecessors, it returns null.
     */
    StructBlock nextScopeEntry(StructBlock block, StructBlock last_o) {
        if (block.preds == null)
            return null;

        if (last_o == null)
            return (StructBlock) block.preds.value;

        ListNode n = block.preds;

        while (n != null) {
            StructBlock o = (StructBlock) n.value;

            if (o != last_o)
                return o;

            n = n.next;
        }

        return null;
    }

    ///////////////////////////////////////////////////////////////////
    int readUShort() {
        return readUShort(operands);
    }

    int readUShort(byte[] operands) {
        // The adjustment of b1 is the one that matters. A negative low byte would otherwise set
        // bits 8 to 15 through sign extension, and the mask does not remove those. The sign bits
        // of the high byte all lie above bit 15 and are masked off. For example, bytes 0x01 and
        // 0x80 give 0x0180, which is 384.
        int b0 = operands[0];
        int b1 = operands[1];

        if (b0 < 0)
            b0 = 256 + b0;

        if (b1 < 0)
            b1 = 256 + b1;

        return (b0 << 8 | b1) & 0xFFFF;
    }

    int readShort() {
        return readShort(operands);
    }

    int readShort(byte[] operands) {
        // Branch displacements are signed, so values from 32768 up wrap to negative. Bytes 0xFF
        // 0xFE read as 65534 and become -2.
        int retVal = readUShort(operands);

        if (retVal >= 32768)
            retVal = retVal - 65536;

        return retVal;
    }

    int readInt(byte[] operands) {
        // Big-endian signed 32-bit read. The first byte is left unmasked so that its sign becomes
        // the sign of the result. Bytes 0xFF 0xFF 0xFF 0xF0 give -16.
        return (operands[0] << 24) | ((operands[1] & 0xff) << 16)
               | ((operands[2] & 0xff) << 8) | (operands[3] & 0xff);
    }

    String localName(int slot, CodeAttribute code) {
        // Names default to input names, meaning the name a load of the slot would show.
        return localName(slot, true, code);
    }

    /**
     * Names a slot for printing. Argument slots use the code's local name, or L plus the slot when
     * unnamed. Input names come from the use records in the catchTypes of this block or of its
     * condHead. Output names come from the def in locals and can be a plain name, an empty string
     * for the vague obj type so that no declaration is printed, or a declaration such as int i
     * when the register is defined in this very block and keepLocals is off.
     */
    String localName(int slot, boolean isInput, CodeAttribute code) {
        if (slot < code.getArgCount()) {
            String localName = code.getLocalName(slot);

            if (localName == null)
                return "L" + slot;

            return localName;
        }

        if (isInput) {
            // Uses recorded by recordLocals in this block take priority. A recorded use without a
            // named source still falls back to L plus the slot.
            if (block.catchTypes != null && block.catchTypes[slot] != null) {
                LocalRegister register = block.catchTypes[slot].source;

                if (register != null && register.name != null) {
                    return register.name;
                }

                return "L" + slot;
            } else if (block.condHead != null
                       && block.condHead.catchTypes != null) {
                // A block without its own use records borrows those of its condHead, and a missing
                // entry or source there gives the L form too.
                if (block.condHead.catchTypes[slot] == null
                        || block.condHead.catchTypes[slot].source == null) {
                    return "L" + slot;
                }

                String localName =
                    block.condHead.catchTypes[slot].source.name;

                if (localName == null)
                    return "L" + slot;

                return localName;
            }

            return "L" + slot;
        }

        // For output, a slot with no def in this block, or a def without a source, falls back to L
        // plus the slot, e.g. L5.
        if (block.locals == null || block.locals[slot] == null
                || block.locals[slot].def.source == null) {
            return "L" + slot;
        }

        LocalRegister register = block.locals[slot].def.source;

        // An untyped register prints only its name and is never declared here.
        if (register.type == null) {
            String localName = register.name;

            if (localName == null)
                return "L" + slot;

            return localName;
        }

        if (register.type.equals("obj")) { // Don't auto-declare variables of vague type
            return "";
        } else if ((register.defBlock != block) || block.keepLocals) {
            // A variable defined in another block, or one kept through keepLocals, is treated as
            // already declared, so only its name is used.
            String name = register.name;

            if (name == null) {
                name = "L" + slot;
            }

            return name;
        }

        // the variable is defined here, so declare it
        return Descriptors.translate(
                            code.classReader.simplifyName(register.type), false)
                        + " " + register.name;
    }

    /**
     * Returns a name without ever adding a declaration, for reading ahead. Unlike localName, an
     * argument slot returns whatever getLocalName gives, with no L fallback.
     */
    String peekLocalName(int slot, CodeAttribute code) {
        if (slot < code.getArgCount())
            return code.getLocalName(slot);

        if (block.locals == null || block.locals[slot] == null
                || block.locals[slot].def.source == null) {
            return "L" + slot;
        }

        LocalRegister register = block.locals[slot].def.source;

        if (register.name != null)
            return register.name;

        return "L" + slot;
    }

    /**
     * Returns the name of the def recorded for the slot in this block, or e plus the slot, e.g.
     * e3, when there is none. emitLocalDecl uses it to name a catch variable.
     */
    String lookupSlotName(int slot) {
        if (block.locals != null && block.locals[slot] != null)
            return block.locals[slot].def.source.name;

        return "e" + slot;
    }

    int localIndex() {
        int retVal;

        // With a wide prefix the slot is two unsigned bytes, up to 65535. Otherwise it is one
        // unsigned byte, so an operand of -56 becomes slot 200.
        if (wide) {
            retVal = readShort();

            if (retVal < 0)
                retVal += 65536;
        } else {
            retVal = operands[0];

            if (retVal < 0)
                retVal += 256;
        }

        return retVal;
    }

    /**
     * Builds a[i] from the two values under the given location. The array reference at depth 1 was
     * pushed before the index at depth 0. A second name on the array is combined with the index
     * through arrayIndexExpr; otherwise the index's second name is preferred to its plain name.
     * The result's second name is cleared so that it is not carried into an enclosing expression.
     */
    Symbol buildArrayAccess(String indent, String arrayType,
                            Instruction location, CodeAttribute code) {
        Symbol array =
            ExprBuilder.buildExpression(indent, location, code, 1, false, arrayType + "[]",
                                 null);
        Symbol index =
            ExprBuilder.buildExpression(indent, location, code, 0, false, "int", null);

        if (array.secondName != null) {
            array.name += "["
                          + Descriptors.arrayIndexExpr(array.secondName,
                                                       index.name) + "]";
        } else if (index.secondName != null) {
            array.name += "[" + index.secondName + "]";
        } else {
            array.name += "[" + index.name + "]";
        }

        array.secondName = null;

        return array;
    }

    ///////////////////////////////////////////////////////////////////
    //
    // buildCast()
    //
    ///////////////////////////////////////////////////////////////////
    Symbol buildCast(String indent, String newType, String castType,
                     Instruction location, CodeAttribute code) {
        Symbol castExpr =
            ExprBuilder.buildExpression(indent, location, code, 0, false, castType,
                                 null);

        // A cast to Object is never printed. Otherwise an expression that already starts with
        // ((Type is returned as is, so casts do not nest. The value s with newType String becomes
        // ((String)s).
        if (!newType.equals("Object")) {
            if ((castExpr.name != null)
                    && castExpr.name.startsWith("((" + newType)) {
                return castExpr;
            }

            castExpr = new Symbol("((" + newType + ")" + castExpr.name + ")");
        }

        return castExpr;
    }

    ///////////////////////////////////////////////////////////////////
    //
    // buildBinaryOp()
    //
    ///////////////////////////////////////////////////////////////////
    Symbol buildBinaryOp(String indent, String operandType, String op,
                         Instruction location, CodeAttribute code) {
        // The left operand is at depth 1 because it was pushed first, and the right operand is on
        // top at depth 0.
        Symbol left = ExprBuilder.buildExpression(indent, location, code, 1, false,
                                          operandType, null);
        Symbol right = ExprBuilder.buildExpression(indent, location, code, 0, false,
                                          operandType, null);

        // a constant of booleans is false or true
        if ("boolean".equals(operandType)) {
            left = left.name.equals("0") || left.name.equals("1") ? new Symbol(left.name.equals("1") ? "true" : "false") : left;
            right = right.name.equals("0") || right.name.equals("1") ? new Symbol(right.name.equals("1") ? "true" : "false") : right;
        }

        // Integer literals of a bitwise | or & print in hex: 255 becomes 0xff, and -1 becomes
        // 0xffffffff, the two's complement text that toHexString produces. A name that is not an
        // integer literal throws NumberFormatException, and that side is left unchanged.
        if (op.equals(" | ") || op.equals(" & ")) {
            // Coerce the constants into hex format
            try {
                int value = Integer.parseInt(left.name);
                left = new Symbol("0x" + Integer.toHexString(value));
            } catch (NumberFormatException e) {
            }

            try {
                int value = Integer.parseInt(right.name);
                right = new Symbol("0x" + Integer.toHexString(value));
            } catch (NumberFormatException e) {
            }
        }

        Symbol expr;

        // A second name on the left replaces its plain name, and the result carries the right
        // side's second name on to whatever combines this expression next. The whole expression is
        // parenthesised, so a, " + " and b give (a + b).
        if (left.secondName != null) {
            expr = new Symbol("(" + left.secondName + op + right.name + ")");
        } else {
            expr = new Symbol("(" + left.name + op + right.name + ")");
        }

        expr.secondName = right.secondName;

        return expr;
    }

    /**
     * Prints the tail of a catch header, which is the caught types and the variable name followed
     * by ), and then an opening brace on its own line. The text ends with ) but opens no
     * parenthesis, so it completes a header begun elsewhere. storeInfo must be set.
     */
    void emitLocalDecl(String indent, CodeAttribute code, int location)
    throws IOException {
        // A multi-catch has one table entry per type, all with this handler.
        String types = code.classReader.simplifyName(
                           code.classReader.resolveClassName(storeInfo.high));
        // Every exception-table entry that shares this handler's low value and names a class adds
        // its type once. The search pads with spaces so that only whole names match: with
        // MyIOException already listed, IOException is still added, because the padded search
        // needs a space right before it.
        for (int i = 0; i < code.exceptionTable.length; i++) {
            String t = code.classReader.simplifyName(
                           code.classReader.resolveClassName(code.exceptionTable[i].high));
            if (code.exceptionTable[i].low == storeInfo.low && code.exceptionTable[i].high != 0
                    && (" " + types + " ").indexOf(" " + t + " ") < 0)
                types = types + " | " + t;
        }
        // A negative location means no slot is known, so the variable name is made from the
        // unqualified type plus 0. A type printed as a.b.IOException gives IOException0.
        if (location < 0) {
            String localType =
                code.classReader.simplifyName(
                    code.classReader.resolveClassName(storeInfo.high));
            int i = localType.lastIndexOf(".");
            String varName;

            // Invent a variable name from the unqualified type name
            if (i >= 0) {
                varName = localType.substring(i + 1);
            } else {
                varName = localType;
            }

            varName = varName + "0";

            // A high of 0 names no class, so no type or name is written, only the brace.
            if (storeInfo.high != 0) outputLines.addElement(types + " " + varName + ")");

            // With an indent of 8 or more characters, the brace moves four characters to the left:
            // 12 spaces become 8. A shorter indent is used as it is.
            if ((indent != null) && (indent.length() >= 8)) {
                outputLines.addElement(Chars.NEWLINE + indent.substring(4)
                                       + "{" + Chars.NEWLINE);
                return;
            }

            outputLines.addElement(Chars.NEWLINE + indent + "{"
                                   + Chars.NEWLINE);

            return;
        }

        // With a known slot, the catch variable takes the name recorded for that slot in this
        // block, or e plus the slot.
        String varName = lookupSlotName(location);
        if (storeInfo.high != 0) outputLines.addElement(types + " " + varName + ")");

        if ((indent != null) && (indent.length() >= 8)) {
            outputLines.addElement(Chars.NEWLINE + indent.substring(4) + "{"
                                   + Chars.NEWLINE);
            return;
        }

        outputLines.addElement(Chars.NEWLINE + indent + "{"
                               + Chars.NEWLINE);
    }

    /**
     * Reports whether the instruction just before this one loads int slot location, either by
     * ILOAD with an operand or by ILOAD_0 to ILOAD_3. ILOAD_2 (0x1c) gives slot 0x1c - 0x1a = 2.
     */
    private boolean isLoadOf(int location, CodeAttribute code) {
        Instruction inst = prev;

        if (inst == null)
            return false;

        int lhsLocation;

        if (inst.opcode == 0x15) { // ILOAD
            lhsLocation = inst.localIndex();
        } else if ((inst.opcode >= 0x1a) && (inst.opcode <= 0x1d)) { // ILOAD_n
            lhsLocation = (inst.opcode - 0x1a);
        } else {
            return false;
        }

        if (lhsLocation == location)
            return true;

        return false;
    }

    /**
     * Builds the text of an IFEQ test without its opening parenthesis, which the caller's prefix
     * supplies, as in x == 0). The tested value is the one at depth 0, on top of the stack.
     */
    Symbol buildIfEq(String indent, CodeAttribute code) {
        readShort();
        Symbol lhs = ExprBuilder.buildExpression(indent, this, code, 0, false, "int",
                                          null);
        String test = lhs.name;
        String first = lhs.secondName;

        // A second name that begins with the plain name is the fuller form, so it is used instead.
        if ((first != null) && first.startsWith(test))
            test = first;

        // stackTypeOf reports __cmpl__ or __cmpg__ when the tested value came from a compare
        // instruction. The compare's text is then split at its operator and its operands are
        // re-joined with this test's operator: a compare printed as (a < b) gives (a == b)), which
        // the prefix balances. Equality needs no NaN handling, because a == b is already false for
        // NaN, just as a compare result of ±1 fails IFEQ.
        String cmp = ExprBuilder.stackTypeOf(this, 0, false, code, 1);
        String retVal = test + " == 0)";

        if (cmp != null) {
            if (cmp.equals("__cmpl__")) { // lcmp specialty
                int i = test.indexOf(" < ");
                retVal = test.substring(0, i) + " == "
                         + test.substring(i + 3) + ")";
            } else if (cmp.equals("__cmpg__")) {
                int i = test.indexOf(" > ");
                retVal = test.substring(0, i) + " == "
                         + test.substring(i + 3) + ")";
            } else if (cmp.equals("boolean")) {
                retVal = test + " == false)";
            }
        }

        return new Symbol(retVal);
    }

    Symbol buildIfGe(String indent, CodeAttribute code) {
        readShort();
        Symbol lhs = ExprBuilder.buildExpression(indent, this, code, 0, false, "int",
                                          null);
        String test = lhs.name;
        String first = lhs.secondName;

        if ((first != null) && first.startsWith(test))
            test = first;

        String cmp = ExprBuilder.stackTypeOf(this, 0, false, code, 1);
        String retVal = test + " >= 0)";

        if (cmp != null) {
            if (cmp.equals("__cmpl__")) { // lcmp specialty
                int i = test.indexOf(" < ");
                retVal = test.substring(0, i) + " >= "
                         + test.substring(i + 3) + ")";
            } else if (cmp.equals("__cmpg__")) {
                // When prev is LCMP (0x94) there is no NaN, so the direct form stands. Otherwise
                // fcmpg yields 1 for NaN, which passes >= 0, so a compare printed as (a > b)
                // becomes !(a < b)); that form is also true for NaN.
                int i = test.indexOf(" > ");
                retVal = test.substring(0, i) + " >= "
                         + test.substring(i + 3) + ")";
                if (prev.opcode != 0x94) // after fcmpg or dcmpg a NaN passes this test
                    retVal = "!" + test.substring(0, i) + " < "
                             + test.substring(i + 3) + ")";
            }
        }

        return new Symbol(retVal);
    }

    Symbol buildIfGt(String indent, CodeAttribute code) {
        readShort();
        Symbol lhs = ExprBuilder.buildExpression(indent, this, code, 0, false, "int",
                                          null);
        String test = lhs.name;
        String first = lhs.secondName;

        if ((first != null) && first.startsWith(test))
            test = first;

        String cmp = ExprBuilder.stackTypeOf(this, 0, false, code, 1);
        // Default text for a plain int test, with the opening parenthesis left to the caller.
        String retVal = test + " > 0) ";

        if (cmp != null) {
            if (cmp.equals("__cmpl__")) { // lcmp specialty
                int i = test.indexOf(" < ");
                retVal = test.substring(0, i) + " > "
                         + test.substring(i + 3) + ")";
            } else if (cmp.equals("__cmpg__")) {
                int i = test.indexOf(" > ");
                retVal = test.substring(0, i) + " > "
                         + test.substring(i + 3) + ")";
                if (prev.opcode != 0x94) // after fcmpg or dcmpg a NaN passes this test
                    retVal = "!" + test.substring(0, i) + " <= "
                             + test.substring(i + 3) + ")";
            } else if (cmp.equals("boolean")) {
                // A boolean is greater than zero only when it is true, so the value itself is the
                // test.
                retVal = test + ")";
            }
        }

        return new Symbol(retVal);
    }

    Symbol buildIfLe(String indent, CodeAttribute code) {
        readShort();
        Symbol lhs = ExprBuilder.buildExpression(indent, this, code, 0, false, "int",
                                          null);
        String test = lhs.name;
        String first = lhs.secondName;

        if ((first != null) && first.startsWith(test))
            test = first;

        String cmp = ExprBuilder.stackTypeOf(this, 0, false, code, 1);
        String retVal = test + " <= 0)";

        if (cmp != null) {
            if (cmp.equals("__cmpl__")) { // after fcmpl or dcmpl a NaN passes this test
                // The comparison is negated because fcmpl yields -1 for NaN, which passes <= 0.
                // Since !(a > b) is true for NaN as well, both forms agree on every input.
                int i = test.indexOf(" < ");
                retVal = "!" + test.substring(0, i) + " > "
                         + test.substring(i + 3) + ")";
            } else if (cmp.equals("__cmpg__")) {
                int i = test.indexOf(" > ");
                retVal = test.substring(0, i) + " <= "
                         + test.substring(i + 3) + ")";
            } else if (cmp.equals("boolean")) {
                retVal = test + " == false)";
            }
        }

        return new Symbol(retVal);
    }

    Symbol buildIfLt(String indent, CodeAttribute code) {
        readShort();
        Symbol lhs = ExprBuilder.buildExpression(indent, this, code, 0, false, "int",
                                          null);
        String test = lhs.name;
        String first = lhs.secondName;

        if ((first != null) && first.startsWith(test))
            test = first;

        String cmp = ExprBuilder.stackTypeOf(this, 0, false, code, 1);
        String retVal = test + " < 0)";

        if (cmp != null) {
            if (cmp.equals("__cmpl__")) { // after fcmpl or dcmpl a NaN passes this test
                // fcmpl yields -1 for NaN, so IFLT jumps in that case, matching !(a >= b), which
                // is also true for NaN.
                int i = test.indexOf(" < ");
                retVal = "!" + test.substring(0, i) + " >= "
                         + test.substring(i + 3) + ")";
            } else if (cmp.equals("__cmpg__")) {
                int i = test.indexOf(" > ");
                retVal = test.substring(0, i) + " < "
                         + test.substring(i + 3) + ")";
            }
        }

        return new Symbol(retVal);
    }

    Symbol buildIfNe(String indent, CodeAttribute code) {
        readShort();
        Symbol lhs = ExprBuilder.buildExpression(indent, this, code, 0, false, "int",
                                          null);
        String test = lhs.name;
        String first = lhs.secondName;

        if ((first != null) && first.startsWith(test))
            test = first;

        String cmp = ExprBuilder.stackTypeOf(this, 0, false, code, 1);
        String retVal = test + " != 0)";

        if (cmp != null) {
            if (cmp.equals("__cmpl__")) { // lcmp specialty
                int i = test.indexOf(" < ");
                retVal = test.substring(0, i) + " != "
                         + test.substring(i + 3) + ")";
            } else if (cmp.equals("__cmpg__")) {
                int i = test.indexOf(" > ");
                retVal = test.substring(0, i) + " != "
                         + test.substring(i + 3) + ")";
            } else if (cmp.equals("boolean")) {
                // A boolean is non-zero exactly when it is true, so the value itself is the test.
                retVal = test + ")";
            }
        }

        return new Symbol(retVal);
    }

    ///////////////////////////////////////////////////////////////////
    //
    // buildCondition()
    //
    ///////////////////////////////////////////////////////////////////
    Symbol buildCondition(String indent, int opcode, CodeAttribute code) {
        // Dispatches single-operand tests. IFNONNULL and the default branch, which IFNULL reaches
        // along with any opcode not listed, compare the object on top of the stack with null, as
        // in s != null), with the trailing space kept in the text.
        switch (opcode) {
        case 0x99: // IFEQ
            return buildIfEq(indent, code);

        case 0x9a: // IFNE
            return buildIfNe(indent, code);

        case 0x9b: // IFLT
            return buildIfLt(indent, code);

        case 0x9c: // IFGE
            return buildIfGe(indent, code);

        case 0x9d: // IFGT
            return buildIfGt(indent, code);

        case 0x9e: // IFLE
            return buildIfLe(indent, code);

        case 0xc7: { // IFNONNULL
            readShort();
            Symbol lhs = ExprBuilder.buildExpression(indent, this, code, 0, false,
                                              "obj", null);
            lhs.name += " != null) ";

            return lhs;
        }

        default: { // IFNULL
            readShort();
            Symbol lhs = ExprBuilder.buildExpression(indent, this, code, 0, false,
                                              "obj", null);
            lhs.name += " == null) ";
            return lhs;
        }
        }
    }

    /**
     * Gives the label of the block that a relative jump reaches. With offset 40 and jump -12 it
     * names the block holding offset 28, as B followed by that block's id.
     */
    String labelAt(int jump, CodeAttribute code) {
        return labelOf(code.getInstructionAt(jump + offset));
    }

    String labelOf(Instruction instruction) {
        // An offset that hits no instruction, or an instruction that is not yet in a block, gives
        // an empty label.
        if ((instruction != null) && (instruction.block != null)) {
            return "B" + instruction.block.blockId;
        }

        return "";
    }

    /**
     * Prints a static call statement. The owner prefix is dropped for this class and for its super
     * class, so only other owners stay qualified, and a leading this. is removed.
     */
    Symbol buildStaticCallStmt(String indent, CodeAttribute code,
                               MemberRef member, String semicolon) {
        int argCount = member.getArgCount();
        String methodName = member.getQualifiedName();

        if (methodName.startsWith(code.classReader.thisClassName() + ".")) {
            methodName = methodName.substring(
                             code.classReader.thisClassName().length() + 1);
        } else if (methodName.startsWith(code.classReader.superName
                                         + ".")) {
            methodName = methodName.substring(
                             code.classReader.superName.length() + 1);
        }

        if (methodName.startsWith("this.")) {
            methodName = methodName.substring(5);
        }

        methodName = Descriptors.translate(methodName, false);
        String methodCall = methodName + "(";
        String[] argTypes = member.getParamTypes();

        int j = 0;
        String secondName = null;

        // Arguments were pushed first to last, so the first parameter sits deepest. With three
        // arguments, i = 2 builds argTypes[0], i = 1 builds argTypes[1], and i = 0, the top of the
        // stack, builds argTypes[2]. Each argument's second name is passed into the next build,
        // and the last one is returned with the call.
        for (int i = argCount - 1; i >= 0; i--) {
            Symbol result = ExprBuilder.buildArgument(indent, this, code, i,
                                                argTypes[j], secondName);
            methodCall += result.name;
            secondName = result.secondName;
            j++;

            if (i != 0)
                methodCall += ", ";
        }

        return new Symbol(methodCall + ")" + semicolon, secondName);
    }

    /**
     * Prints a void interface call. The receiver sits under the arguments at depth argCount, and
     * if it cannot be built the whole statement is null.
     */
    Symbol buildInterfaceCallStmt(String indent, CodeAttribute code,
                                  MemberRef member, String semicolon) {
        int argCount = member.getArgCount();
        String className = member.getClassName();

        Symbol callExpr = ExprBuilder.buildExpression(indent, this, code, argCount,
                                               false, member.getSimpleType(), null);

        if ((callExpr == null) || (callExpr.name == null)) {
            return null;
        }

        String target;
        String _class = callExpr.name;
        String _name = member.getName();

        // On this, a method owned by another class is called through super when the class reader
        // reports it as another method or the current one, because a bare name there would call
        // the current method itself. Otherwise the bare name is used.
        if (_class.equals("this")) { // this.x
            if (!code.classReader.isThisClass(className)) {
                if (code.classReader.isOtherMethod(member)
                        || code.classReader.isCurrentMethod(member)) {
                    target = "super." + _name;
                } else {
                    target = _name;
                }
            } else {
                target = _name;
            }
        } else {
            target = _class + "." + _name;

            if (target.startsWith("this.")) {
                target = target.substring(5);
            }
        }

        String[] argTypes = member.getParamTypes();
        int argumentCount;

        // A missing parameter list counts as zero arguments.
        if (argTypes == null)
            argumentCount = 0;
        else
            argumentCount = argTypes.length;

        int j = 0;
        String methodName = Descriptors.translate(target, false);
        String methodCall = methodName + "(";
        String secondName = null;

        for (int i = argumentCount - 1; i >= 0; i--) {
            Symbol arg = ExprBuilder.buildArgument(indent, this, code, i,
                                             argTypes[j], secondName);
            methodCall += arg.name;
            secondName = arg.secondName;
            j++;

            if (i != 0)
                methodCall += ", ";
        }

        return new Symbol(methodCall + ")" + semicolon, secondName);
    }

    /**
     * Prints a void INVOKESPECIAL as a private call, a super call or constructor chaining. It
     * returns null when the receiver cannot be built.
     */
    Symbol buildSpecialCallStmt(String indent, CodeAttribute code,
                                MemberRef member, String semicolon) {
        String className = member.getClassName();
        Symbol callExpr = ExprBuilder.buildExpression(indent, this, code,
                                               member.getArgCount(), false,
                                               member.getSimpleType(), null);

        if ((callExpr == null) || (callExpr.name == null)) {
            return null;
        }

        String target;
        String _class = callExpr.name;
        String _name = member.getName();

        if (_name.equals("<init>") && !_class.equals("this"))
            return null; // the constructor of a new expression, printed with it
        // On this, the owner decides the form: a constructor or a reported method of another class
        // goes through super, this class's own constructor goes through this, and any other method
        // uses its bare name.
        if (_class.equals("this")) { // this.x
            if (!code.classReader.isThisClass(className)) {
                if (code.classReader.isOtherMethod(member)
                        || code.classReader.isCurrentMethod(member)
                        || _name.equals("<init>")) {
                    target = "super." + _name;
                } else {
                    target = _name;
                }
            } else if (_name.equals("<init>")) {
                target = "this." + _name;
            } else {
                target = _name;
            }
        } else {
            target = _class + "." + _name;

            if (target.startsWith("this.")) {
                target = target.substring(5);
            }
        }

        String methodName = Descriptors.translate(target, false);
        String methodCall = methodName + "(";
        String[] argTypes = member.getParamTypes();
        int argumentCount;

        if (argTypes == null)
            argumentCount = 0;
        else
            argumentCount = argTypes.length;

        int j = 0;
        String secondName = null;

        for (int i = argumentCount - 1; i >= 0; i--) {
            callExpr = ExprBuilder.buildArgument(indent, this, code, i,
                                           argTypes[j], secondName);
            methodCall += callExpr.name;
            secondName = callExpr.secondName;
            j++;

            if (i != 0)
                methodCall += ", ";
        }

        methodCall += ")" + semicolon;

        // Constructor chaining: a no-argument super() is dropped, since the compiler adds it
        // implicitly. Otherwise ".<init>" is removed, so "super.<init>(x)" prints as "super(x)".
        if (methodCall.startsWith("this.")
                || methodCall.startsWith("super.")) {
            // this.<init> is 11 characters long and super.<init> is 12, so this.<init>(x); keeps
            // (x); and becomes this(x);. Only a super call without arguments is dropped here; a
            // this() without arguments is kept.
            if (methodCall.startsWith("this.<init>")
                    || methodCall.startsWith("super.<init>")) {
                // constructor chaining: drop the call without arguments
                if (argumentCount == 0 && methodCall.startsWith("super"))
                    methodCall = null;
                else if (methodCall.startsWith("this"))
                    methodCall = "this" + methodCall.substring(11);
                else
                    methodCall = "super" + methodCall.substring(12);
            } else if (methodCall.startsWith("this")) {
                // Any other call through this loses its five-character prefix, so this.run();
                // prints as run();.
                methodCall = methodCall.substring(5);
            }
        }

        return new Symbol(methodCall, secondName);
    }

    /**
     * Works the same way as buildSpecialCallStmt, but for INVOKEVIRTUAL. There is no early return
     * for a constructor on another object.
     */
    Symbol buildVirtualCallStmt(String indent, CodeAttribute code,
                                MemberRef member, String semicolon) {
        String className = member.getClassName();
        Symbol callExpr = ExprBuilder.buildExpression(indent, this, code,
                                               member.getArgCount(), false,
                                               member.getSimpleType(), null);

        if ((callExpr == null) || (callExpr.name == null)) {
            return null;
        }

        String target;
        String _class = callExpr.name;
        String _name = member.getName();

        if (_class.equals("this")) { // this.x
            if (!code.classReader.isThisClass(className)) {
                if (code.classReader.isOtherMethod(member)
                        || code.classReader.isCurrentMethod(member)
                        || _name.equals("<init>")) {
                    target = "super." + _name;
                } else {
                    target = _name;
                }
            } else {
                target = _name;
            }
        } else {
            target = _class + "." + _name;

            if (target.startsWith("this.")) {
                target = target.substring(5);
            }
        }

        String methodName = Descriptors.translate(target, false);
        String methodCall = methodName + "(";
        String[] argTypes = member.getParamTypes();
        int argumentCount;

        if (argTypes == null)
            argumentCount = 0;
        else
            argumentCount = argTypes.length;

        int j = 0;
        String secondName = null;

        for (int i = argumentCount - 1; i >= 0; i--) {
            callExpr = ExprBuilder.buildArgument(indent, this, code, i,
                                           argTypes[j], secondName);
            methodCall += callExpr.name;
            secondName = callExpr.secondName;
            j++;

            if (i != 0)
                methodCall += ", ";
        }

        methodCall += ")" + semicolon;

        if (methodCall.startsWith("this.")
                || methodCall.startsWith("super.")) {
            // Unlike the special form, any constructor call without arguments is dropped here,
            // whether it goes through this or through super.
            if (methodCall.startsWith("this.<init>")
                    || methodCall.startsWith("super.<init>")) {
                // constructor chaining: drop the call without arguments
                if (argumentCount == 0)
                    methodCall = null;
                else if (methodCall.startsWith("this"))
                    methodCall = "this" + methodCall.substring(11);
                else
                    methodCall = "super" + methodCall.substring(12);
            } else if (methodCall.startsWith("this")) {
                methodCall = methodCall.substring(5);
            }
        }

        return new Symbol(methodCall, secondName);
    }

    /**
     * Says whether this instruction forms a statement on its own rather than feeding a value to a
     * later instruction. Stores, pops, increments, subroutine jumps and returns, method returns,
     * throws, monitor operations and switches always do.
     */
    boolean isStatement(CodeAttribute code) {
        switch (opcode) {
        case 0x36: // ISTORE
        case 0x37: // LSTORE
        case 0x38: // FSTORE
        case 0x39: // DSTORE
        case 0x3a: // ASTORE
        case 0x3b: // ISTORE_0
        case 0x3c: // ISTORE_1
        case 0x3d: // ISTORE_2
        case 0x3e: // ISTORE_3
        case 0x3f: // LSTORE_0
        case 0x40: // LSTORE_1
        case 0x41: // LSTORE_2
        case 0x42: // LSTORE_3
        case 0x43: // FSTORE_0
        case 0x44: // FSTORE_1
        case 0x45: // FSTORE_2
        case 0x46: // FSTORE_3
        case 0x47: // DSTORE_0
        case 0x48: // DSTORE_1
        case 0x49: // DSTORE_2
        case 0x4a: // DSTORE_3
        case 0x4b: // ASTORE_0
        case 0x4c: // ASTORE_1
        case 0x4d: // ASTORE_2
        case 0x4e: // ASTORE_3
        case 0x4f: // IASTORE
        case 0x50: // LASTORE
        case 0x51: // FASTORE
        case 0x52: // DASTORE
        case 0x53: // AASTORE
        case 0x54: // BASTORE
        case 0x55: // CASTORE
        case 0x56: // SASTORE
        case 0x57: // POP
        case 0x58: // POP2
        case 0x84: // IINC
        case 0xa8: // JSR
        case 0xa9: // RET
        case 0xac: // IRETURN
        case 0xad: // LRETURN
        case 0xae: // FRETURN
        case 0xaf: // DRETURN
        case 0xb0: // ARETURN
        case 0xb1: // RETURN
        case 0xbf: // ATHROW
        case 0xc2: // MONITORENTER
        case 0xc3: // MONITOREXIT
        case 0xc9: // JSR_W
            return true;

        case 0xb3: // PUTSTATIC
        case 0xb5: // PUTFIELD
            // A field store counts only when no later instruction takes a copy of the stored
            // value; otherwise it prints inside that use.
            return ExprBuilder.storedValueCopy(this, code) == null;

        case 0xaa: // TABLESWITCH
        case 0xab: // LOOKUPSWITCH
            return true;

        case 0xb6: // INVOKEVIRTUAL
        case 0xb8: // INVOKESTATIC
        case 0xb9: { // INVOKEINTERFACE
            int index = readUShort();
            MemberRef member =
                (MemberRef) code.classReader.getConstant(index);

            // A call is a statement only when it returns nothing, since a value left on the stack
            // belongs to an expression.
            if (member.getReturnType().equals("void"))
                return true;

            return false;
        }

        case 0xb7: { // INVOKESPECIAL
            int index = readUShort();
            MemberRef member = (MemberRef) code.classReader.getConstant(index);

            final boolean special_init =
                member.getName().equals("<init>");

            final boolean void_def =
                member.getSimpleType().equals("void");

            String className = member.getClassName();

            // By precedence this reads: a constructor whose owner is neither this class nor its
            // super class, or whose receiver was pushed by NEW, is part of a new expression. That
            // case and any call with a result are not statements, while a void super(...) or
            // private method call is.
            if ((special_init
                    && (!code.classReader.isThisClass(className)
                    && !code.classReader.isSuperClass(className) || initsNew(code, member)))
                    || !void_def)
                return false;

            return true;
        }

        default:
            return false;
        }
    }

    // True when the object the call takes was pushed by a new, as in new C(...), where a this(...)
    // or super(...) call takes this.
    boolean initsNew(CodeAttribute code, MemberRef member) {
        // The receiver lies under the arguments, so the walk looks for the value at depth argCount
        // before this instruction. For new Foo(a, b), compiled as NEW, DUP, load a, load b,
        // INVOKESPECIAL, the walk goes through load b (depth 2 to 1), load a (1 to 0) and DUP (0
        // stays 0), then stops at NEW, opcode 0xbb.
        int p = findProducer(this, code, member.getArgCount(), false);
        return p >= 0 && code.getInstructionAt(p).opcode == 0xbb; // NEW
    }

    Symbol buildExprAs(String indent, CodeAttribute code, String typeName) {
        return ExprBuilder.buildExpression(indent, this, code, 0, true, typeName,
                                    null);
    }

    int findProducer(Instruction tos, CodeAttribute code) {
        // Asks for the top of the stack just before this instruction; the instruction itself is
        // skipped.
        return findProducer(tos, code, 0, false);
    }

    int findProducer(Instruction tos, CodeAttribute code,
                     boolean includeSelf) {
        return findProducer(tos, code, 0, includeSelf);
    }

    ///////////////////////////////////////////////////////////////////
    //
    // findProducer
    //
    // Back-tracks through preceding instructions in order
    // to find the offset of the instruction that produced the
    // value at the given depth of the stack, or -1.
    //
    ///////////////////////////////////////////////////////////////////
    int findProducer(Instruction tos, CodeAttribute code, int depth,
                     boolean includeSelf) {
        // node tracks the block the walk is in. depth counts the values, not stack slots, that
        // still lie above the one sought, with 0 meaning the top. Each step moves to the previous
        // instruction and undoes its stack effect.
        FlowBlock node = tos.block;

        // Skipping the starting instruction asks about its inputs, while includeSelf asks about
        // what that instruction itself pushes.
        if (!includeSelf)
            tos = tos.prev;

        for (Instruction location = tos; location != null;
                location = location.prev) {
            // the given location may belong to a different basic block
            if ((node != null) && (location.block != node)
                    && node.hasParents()) {
                // On leaving a block, the walk follows only its first predecessor.
                node = (FlowBlock) node.preds.value;

                // a predecessor that ends before the block above, as a branch of a conditional
                // expression does, is walked through from its end
                if (node.structured || node.findLastInstruction() != null
                        && node.findLastInstruction().offset < location.offset) {
                    location = node.findLastInstruction();
                    node = location.block;
                }
            }

            // Each case inverts the stack effect of the opcode: an instruction that pushes one
            // value lowers depth by one, and each value it pops raises depth by one. A DUP2 to
            // DUP2_X2 of one long or double moves one value, as the DUP to DUP_X2 of the same depth
            // does.
            int op = location.opcode;
            if (op >= 0x5c && op <= 0x5e && ExprBuilder.copiesWide(location, code))
                op -= 3;
            switch (op) {
            // pure producers
            case 0x01: // ACONST_NULL
            case 0x02: // ICONST_M1
            case 0x03: // ICONST_0
            case 0x04: // ICONST_1
            case 0x05: // ICONST_2
            case 0x06: // ICONST_3
            case 0x07: // ICONST_4
            case 0x08: // ICONST_5
            case 0x09: // LCONST_0
            case 0x0a: // LCONST_1
            case 0x0b: // FCONST_0
            case 0x0c: // FCONST_1
            case 0x0d: // FCONST_2
            case 0x0e: // DCONST_0
            case 0x0f: // DCONST_1
            case 0x10: // BIPUSH
            case 0x11: // SIPUSH
            case 0x12: // LDC
            case 0x13: // LDC_W
            case 0x14: // LDC2_W
            case 0x15: // ILOAD
            case 0x16: // LLOAD
            case 0x17: // FLOAD
            case 0x18: // DLOAD
            case 0x19: // ALOAD
            case 0x1a: // ILOAD_0
            case 0x1b: // ILOAD_1
            case 0x1c: // ILOAD_2
            case 0x1d: // ILOAD_3
            case 0x1e: // LLOAD_0
            case 0x1f: // LLOAD_1
            case 0x20: // LLOAD_2
            case 0x21: // LLOAD_3
            case 0x22: // FLOAD_0
            case 0x23: // FLOAD_1
            case 0x24: // FLOAD_2
            case 0x25: // FLOAD_3
            case 0x26: // DLOAD_0
            case 0x27: // DLOAD_1
            case 0x28: // DLOAD_2
            case 0x29: // DLOAD_3
            case 0x2a: // ALOAD_0
            case 0x2b: // ALOAD_1
            case 0x2c: // ALOAD_2
            case 0x2d: // ALOAD_3
            case 0xb2: // GETSTATIC
                // A producer at depth 0 is the answer. Deeper down, it pushed one of the values
                // above the one sought, so one fewer value remains to skip.
                if (depth == 0)
                    return location.offset;

                depth--;

                break;

            // array loads and binary operations: pop two, push one
            case 0x2e: // IALOAD
            case 0x2f: // LALOAD
            case 0x30: // FALOAD
            case 0x31: // DALOAD
            case 0x32: // AALOAD
            case 0x33: // BALOAD
            case 0x34: // CALOAD
            case 0x35: // SALOAD
            case 0x60: // IADD
            case 0x61: // LADD
            case 0x62: // FADD
            case 0x63: // DADD
            case 0x64: // ISUB
            case 0x65: // LSUB
            case 0x66: // FSUB
            case 0x67: // DSUB
            case 0x68: // IMUL
            case 0x69: // LMUL
            case 0x6a: // FMUL
            case 0x6b: // DMUL
            case 0x6c: // IDIV
            case 0x6d: // LDIV
            case 0x6e: // FDIV
            case 0x6f: // DDIV
            case 0x70: // IREM
            case 0x71: // LREM
            case 0x72: // FREM
            case 0x73: // DREM
                // Pop two, push one. At depth 0 this instruction is the producer. Deeper down,
                // stepping back over it adds one value, because its two inputs stand where its one
                // result stood: depth 2 after an IADD becomes 3 before it.
                if (depth == 0)
                    return location.offset;

                depth++;

                break;

            // stores, consuming one value
            case 0x36: // ISTORE
            case 0x37: // LSTORE
            case 0x38: // FSTORE
            case 0x39: // DSTORE
            case 0x3a: // ASTORE
            case 0x3b: // ISTORE_0
            case 0x3c: // ISTORE_1
            case 0x3d: // ISTORE_2
            case 0x3e: // ISTORE_3
            case 0x3f: // LSTORE_0
            case 0x40: // LSTORE_1
            case 0x41: // LSTORE_2
            case 0x42: // LSTORE_3
            case 0x43: // FSTORE_0
            case 0x44: // FSTORE_1
            case 0x45: // FSTORE_2
            case 0x46: // FSTORE_3
            case 0x47: // DSTORE_0
            case 0x48: // DSTORE_1
            case 0x49: // DSTORE_2
            case 0x4a: // DSTORE_3
            case 0x4b: // ASTORE_0
            case 0x4c: // ASTORE_1
            case 0x4d: // ASTORE_2
            case 0x4e: // ASTORE_3
            case 0x57: // POP
            case 0xac: // IRETURN
            case 0xae: // FRETURN
            case 0xaf: // DRETURN
            case 0xb0: // ARETURN
                // A store or return popped one value, so before it the sought value lies one
                // deeper.
                depth++;

                break;

            // array stores, consuming three values
            case 0x4f: // IASTORE
            case 0x50: // LASTORE
            case 0x51: // FASTORE
            case 0x52: // DASTORE
            case 0x53: // AASTORE
            case 0x54: // BASTORE
            case 0x55: // CASTORE
            case 0x56: // SASTORE
                // An array store pops array, index and value, so depth 1 after it becomes 4 before
                // it.
                depth += 3;

                break;

            case 0x58: // POP2
            case 0xb5: // PUTFIELD
                depth += 2;

                break;

            // Before DUP the stack ends in v, and after it v appears twice. Depths 0 and 1 after
            // the DUP both map to v at depth 0, and any deeper value is one shallower before it:
            // depth 4 becomes 3.
            case 0x59: // DUP
                if (depth == 0 || depth == 1)
                    depth = 0;
                else
                    depth--;

                break;

            // DUP_X1 turns v2 v1 into v1 v2 v1. Depths 0 and 2 map to v1 at 0, depth 1 stays at
            // v2, and depth 3 or more drops by one.
            case 0x5a: // DUP_X1
                if (depth == 0 || depth == 2)
                    depth = 0;
                else if (depth != 1)
                    depth--;

                break;

            // DUP_X2 turns v3 v2 v1 into v1 v3 v2 v1. Depths 0 and 3 map to 0, depths 1 and 2 are
            // unchanged, and deeper values drop by one.
            case 0x5b: // DUP_X2
                if (depth == 0 || depth == 3)
                    depth = 0;
                else if (depth > 3)
                    depth--;

                break;

            // DUP2 turns v2 v1 into v2 v1 v2 v1. Depths 0 and 2 map to v1 at 0, depths 1 and 3 map
            // to v2 at 1, and depth 4 or more drops by two.
            case 0x5c: // DUP2
                if (depth == 0 || depth == 2)
                    depth = 0;
                else if (depth == 1 || depth == 3)
                    depth = 1;
                else
                    depth -= 2;

                break;

            // DUP2_X1 turns v3 v2 v1 into v2 v1 v3 v2 v1. Depths 0 and 3 map to 0, depths 1 and 4
            // map to 1, depth 2 stays at v3, and from 5 on depth drops by two, so 6 becomes 4.
            case 0x5d: // DUP2_X1
                if (depth == 0 || depth == 3)
                    depth = 0;
                else if (depth == 1 || depth == 4)
                    depth = 1;
                else if (depth != 2)
                    depth -= 2;

                break;

            // DUP2_X2 turns v4 v3 v2 v1 into v2 v1 v4 v3 v2 v1. Depths 0 and 4 map to 0, depths 1
            // and 5 map to 1, depths 2 and 3 are unchanged, and from 6 on depth drops by two.
            case 0x5e: // DUP2_X2
                if (depth == 0 || depth == 4)
                    depth = 0;
                else if (depth == 1 || depth == 5)
                    depth = 1;
                else if (depth != 2 && depth != 3)
                    depth -= 2;

                break;

            // SWAP exchanges the two top values, and deeper values are untouched.
            case 0x5f: // SWAP
                if (depth == 0)
                    depth = 1;
                else if (depth == 1)
                    depth = 0;

                break;

            // unary operations and conversions
            case 0x74: // INEG
            case 0x75: // LNEG
            case 0x76: // FNEG
            case 0x77: // DNEG
            case 0x85: // I2L
            case 0x86: // I2F
            case 0x87: // I2D
            case 0x88: // L2I
            case 0x89: // L2F
            case 0x8a: // L2D
            case 0x8b: // F2I
            case 0x8c: // F2L
            case 0x8d: // F2D
            case 0x8e: // D2I
            case 0x8f: // D2L
            case 0x90: // D2F
            case 0xb4: // GETFIELD
            case 0xbd: // ANEWARRAY
            case 0xbe: // ARRAYLENGTH
            case 0xc0: // CHECKCAST
                // Unary operations, conversions, GETFIELD, ANEWARRAY, ARRAYLENGTH and CHECKCAST pop
                // one value and push one, so depth is unchanged unless the value is the one being
                // looked for.
                if (depth == 0)
                    return location.offset;

                break;

            // shifts and logical operations
            case 0x78: // ISHL
            case 0x79: // LSHL
            case 0x7a: // ISHR
            case 0x7b: // LSHR
            case 0x7c: // IUSHR
            case 0x7d: // LUSHR
            case 0x7e: // IAND
            case 0x7f: // LAND
            case 0x80: // IOR
            case 0x81: // LOR
            case 0x82: // IXOR
            case 0x83: // LXOR
                // Shifts and bitwise operations take two inputs and leave one result, so they are
                // handled like the arithmetic group.
                if (depth == 0)
                    return location.offset;

                depth++;

                break;

            // Compares pop two values and push an int, so the same pop-two, push-one rule applies.
            case 0x94: // LCMP
                if (depth == 0)
                    return location.offset;

                depth++;

                break;

            case 0x95: // FCMPL
            case 0x96: // FCMPG
            case 0x97: // DCMPL
            case 0x98: // DCMPG
                if (depth == 0)
                    return location.offset;

                depth++;

                break;

            case 0x99: // IFEQ
            case 0x9a: // IFNE
            case 0x9b: // IFLT
            case 0x9c: // IFGE
            case 0x9d: // IFGT
            case 0x9e: // IFLE
            case 0xc6: // IFNULL
            case 0xc7: // IFNONNULL
                // Inside a block marked structured, a single-operand branch counts as the producer
                // of the value at depth 0 and otherwise leaves depth alone. Elsewhere it only pops
                // its operand, so depth grows by one.
                if (location.block.structured) {
                    if (depth == 0)
                        return location.offset;

                    break;
                }

                depth++;

                break;

            case 0x9f: // IF_ICMPEQ
            case 0xa0: // IF_ICMPNE
            case 0xa1: // IF_ICMPLT
            case 0xa2: // IF_ICMPGE
            case 0xa3: // IF_ICMPGT
            case 0xa4: // IF_ICMPLE
            case 0xa5: // IF_ACMPEQ
            case 0xa6: // IF_ACMPNE
                // In a structured block the two-operand form counts as pop two, push one.
                // Elsewhere it pops two values.
                if (location.block.structured) {
                    if (depth == 0)
                        return location.offset;

                    depth++;

                    break;
                }

                depth += 2;

                break;

            case 0xa7: // GOTO
            case 0xa8: // JSR
            case 0xc8: // GOTO_W
            case 0xc9: // JSR_W
                // Unconditional control transfers end the backward walk, because the stack before
                // them is not known from straight-line order, except a goto that ends the
                // predecessor the walk came through.
                if (location.opcode == 0xa7 && location.block == node)
                    break;

                return -1;

            // RET and RETURN end a path, so the instructions before them in straight-line order
            // cannot be what fed this stack.
            case 0xa9: // RET
            case 0xb1: // RETURN
                return -1;

            // Switches and monitor operations each pop one value.
            case 0xaa: // TABLESWITCH
            case 0xab: // LOOKUPSWITCH
            case 0xc2: // MONITORENTER
            case 0xc3: // MONITOREXIT
                depth++;

                break;

            // PUTSTATIC pops the stored value. PUTFIELD, handled above, pops receiver and value,
            // and POP2 is counted there as two values.
            case 0xb3: // PUTSTATIC
                depth++;

                break;

            // A call with a result pops the receiver and argCount arguments and pushes one value,
            // a net change of argCount. For s.indexOf(c), depth 3 after the call is depth 4 before
            // it.
            case 0xb6: { // INVOKEVIRTUAL
                int index = readUShort(location.operands);
                MemberRef member =
                    (MemberRef) code.classReader.getConstant(index);
                int argCount = member.getArgCount();

                if (!member.getReturnType().equals("void")) {
                    if (depth == 0)
                        return location.offset;

                    depth += argCount;

                    break;
                }

                depth += argCount;

                break;
            }

            // A constructor call counts as the producer at depth 0. Beyond that, its receiver and
            // arguments, argCount + 1 values, are skipped.
            case 0xb7: { // INVOKESPECIAL
                int index = readUShort(location.operands);
                MemberRef member =
                    (MemberRef) code.classReader.getConstant(index);
                int argCount = member.getArgCount();

                // is this a constructor call?
                int initIndex = member.getName().indexOf("<init>");

                if ((initIndex >= 0
                        && member.getName().indexOf("\"<init>") < 0)
                        || !member.getReturnType().equals("void")) {
                    if (depth == 0)
                        return location.offset;

                    if (initIndex >= 0) {
                        depth += argCount + 1;

                        break;
                    }

                    depth += argCount;

                    break;
                }

                depth += argCount;

                break;
            }

            // A static call with a result pops argCount values and pushes one, so depth grows by
            // argCount - 1. Math.max(a, b) takes depth 5 to 6, and a one-argument call leaves
            // depth unchanged.
            case 0xb8: { // INVOKESTATIC
                int index = readUShort(location.operands);
                MemberRef member =
                    (MemberRef) code.classReader.getConstant(index);
                int argCount = member.getArgCount();

                if (member.getReturnType().equals("void")) {
                    depth += argCount;

                    break;
                }

                if (depth == 0)
                    return location.offset;

                depth += argCount - 1;

                break;
            }

            case 0xb9: { // INVOKEINTERFACE
                // The count leaves out the receiver: the third operand byte counts stack slots,
                // two for a long or double, so the count is taken from the method instead.
                int index = readUShort(location.operands);
                int count = ((MemberRef) code.classReader.getConstant(index)).getArgCount();

                if (((MemberRef) code.classReader.getConstant(index))
                        .getReturnType().equals("void")) {
                    depth += count;

                    break;
                }

                if (depth == 0)
                    return location.offset;

                // With a result, the receiver and count arguments are popped and one value is
                // pushed, a net change of count.
                depth += count;

                break;
            }

            // NEW only pushes the new reference, so it is a producer just like a constant.
            case 0xbb: // NEW
                if (depth == 0)
                    return location.offset;

                depth--;

                break;

            // NEWARRAY and INSTANCEOF each replace one value with one.
            case 0xbc: // NEWARRAY
            case 0xc1: // INSTANCEOF
                if (depth == 0)
                    return location.offset;

                break;

            // MULTIANEWARRAY pops one count per dimension and pushes the array. The number of
            // dimensions is read from the unsigned third operand byte, so with 2 dimensions depth
            // 3 becomes 4.
            case 0xc5: { // MULTIANEWARRAY
                readUShort(location.operands);

                int dimensions = location.operands[2];

                if (dimensions < 0)
                    dimensions += 256;

                if (depth == 0)
                    return location.offset;

                depth += dimensions - 1;

                break;
            }

            // Opcodes not listed, such as NOP and IINC, leave depth unchanged.
            default:
                break;
            }
        }

        // Reaching the first instruction without a match means the producer is not in
        // straight-line order.
        return -1;
    }

    /**
     * First typing pass, over stores, returns, field accesses and calls. Each case either sets a
     * local's type in its block or pushes a known type back onto the load that produced a consumed
     * value. It also detects array initializers and opens the skipNext window over their element
     * stores.
     */
    void inferVarTypes(CodeAttribute code) throws IOException {
        String operandType =
            ExprBuilder.signatureType(STACK_EFFECT[opcode]);

        switch (opcode) {
        case 0x36: // ISTORE
        case 0x37: // LSTORE
        case 0x38: // FSTORE
        case 0x39: // DSTORE
        case 0x3a: { // ASTORE
            // The store that receives an array initializer only closes the skip window; its type
            // is set when the array creation is handled.
            if (arrayInitSkipped) {
                skipNext = false;
                return;
            }

            int index = localIndex();
            int op = opcode;

            // ASTORE takes its type from the first source that applies. A catch handler's store
            // takes the caught class and also records its slot. An argument slot takes its
            // declared parameter type, which is then pushed back to the value's load. Any other
            // store takes the type stackTypeOf reports for the stored value.
            if (op == 0x3a) {
                if ((storeInfo != null) && storeInfo.high != 0) { // an exception object
                    storeInfo.slot = index;

                    String localType =
                        code.classReader.resolveClassName(storeInfo.high);
                    ExprBuilder.setBlockLocalType(block, index, localType);
                    return;
                }

                if (index < code.getArgCount()) {
                    String paramType = code.getParamType(index);
                    ExprBuilder.setBlockLocalType(block, index, paramType);
                    propagateType(this, 0, code, paramType);
                    return;
                }

                String inputLocalType =
                    ExprBuilder.stackTypeOf(this, 0, false, code, 1);
                ExprBuilder.setBlockLocalType(block, index, inputLocalType);
                return;
            }

            if (op == 0x36) {
                String inputLocalType =
                    ExprBuilder.stackTypeOf(this, 0, false, code, 1);

                if (inputLocalType != null) {
                    // Only boolean survives from the stack type. byte, char, short and a missing
                    // type all become int, because ISTORE stores each of them as an int.
                    if (!inputLocalType.equals("boolean"))
                        inputLocalType = "int";

                    ExprBuilder.setBlockLocalType(block, index,
                                                  inputLocalType);
                    return;
                }

                ExprBuilder.setBlockLocalType(block, index, "int");
                return;
            }

            if (op == 0x38) {
                ExprBuilder.setBlockLocalType(block, index, "float");
                return;
            }

            if (op == 0x39) {
                ExprBuilder.setBlockLocalType(block, index, "double");
                return;
            }

            // The only store opcode left at this point is LSTORE, opcode 0x37.
            ExprBuilder.setBlockLocalType(block, index, "long");
            return;
        }

        case 0x3b: // ISTORE_0
        case 0x3c: // ISTORE_1
        case 0x3d: // ISTORE_2
        case 0x3e: // ISTORE_3
            // The one-byte ISTORE forms are typed only outside an array-initializer window.
            if (!skipNext) {
                int index = opcode - 0x3b;
                String inputLocalType =
                    ExprBuilder.stackTypeOf(this, 0, false, code, 1);

                if (inputLocalType != null) {
                    if (!inputLocalType.equals("boolean"))
                        inputLocalType = "int";

                    ExprBuilder.setBlockLocalType(block, index,
                                                  inputLocalType);
                    return;
                }

                ExprBuilder.setBlockLocalType(block, index, "int");
                return;
            }

            break;

        case 0x3f: // LSTORE_0
        case 0x40: // LSTORE_1
        case 0x41: // LSTORE_2
        case 0x42: // LSTORE_3
        case 0x43: // FSTORE_0
        case 0x44: // FSTORE_1
        case 0x45: // FSTORE_2
        case 0x46: // FSTORE_3
        case 0x47: // DSTORE_0
        case 0x48: // DSTORE_1
        case 0x49: // DSTORE_2
        case 0x4a: // DSTORE_3
            if (!skipNext) {
                // LOCAL_SLOTS gives the slot for each of these opcodes, and operandType, derived
                // from the opcode's STACK_EFFECT entry, gives the stored type.
                int index = LOCAL_SLOTS[opcode];
                ExprBuilder.setBlockLocalType(block, index, operandType);
                return;
            }

            break;

        case 0x4b: // ASTORE_0
        case 0x4c: // ASTORE_1
        case 0x4d: // ASTORE_2
        case 0x4e: { // ASTORE_3
            if (arrayInitSkipped) {
                skipNext = false;
                return;
            }

            // ASTORE_0 to ASTORE_3 follow the ASTORE rules, with the slot taken as opcode - 0x4b,
            // so ASTORE_2 (0x4d) stores to slot 2.
            int index = opcode - 0x4b;

            if ((storeInfo != null) && (storeInfo.high != 0)) {
                storeInfo.slot = index;

                String localType =
                    code.classReader.resolveClassName(storeInfo.high);
                ExprBuilder.setBlockLocalType(block, index, localType);
                return;
            }

            if (index < code.getArgCount()) {
                String paramType = code.getParamType(index);
                ExprBuilder.setBlockLocalType(block, index, paramType);
                propagateType(this, 0, code, paramType);
                return;
            }

            String inputLocalType =
                ExprBuilder.stackTypeOf(this, 0, false, code, 1);
            ExprBuilder.setBlockLocalType(block, index, inputLocalType);
            return;
        }

        case 0x84: { // IINC
            int index = localIndex();
            ExprBuilder.setBlockLocalType(block, index, "int");
            return;
        }

        case 0xac: // IRETURN
        case 0xad: // LRETURN
        case 0xae: // FRETURN
        case 0xaf: // DRETURN
        case 0xb0: // ARETURN
            // A returned value takes the method's declared return type, which is pushed back to
            // the local it was loaded from.
            propagateType(this, 0, code, code.method.getTypeName());
            return;

        case 0xb3: { // PUTSTATIC
            if (arrayInitSkipped) {
                skipNext = false;
                return;
            }

            int index = readUShort();
            propagateType(this, 0, code,
                          ((MemberRef) code.classReader.getConstant(index))
                          .getSimpleType());
            return;
        }

        case 0xb4: { // GETFIELD
            int index = readUShort(operands);
            // The receiver of a field read is typed with the field's owner class.
            propagateType(this, 0, code,
                          ((MemberRef) code.classReader.getConstant(index))
                          .getClassName());
            return;
        }

        case 0xb5: { // PUTFIELD
            if (arrayInitSkipped) {
                skipNext = false;
                return;
            }

            int index = readUShort();
            MemberRef member =
                (MemberRef) code.classReader.getConstant(index);
            // PUTFIELD's receiver sits at depth 1 under the value, so the receiver gets the owner
            // class and the value at depth 0 gets the field type.
            propagateType(this, 1, code, member.getClassName());
            propagateType(this, 0, code, member.getSimpleType());
            return;
        }

        case 0xb6: // INVOKEVIRTUAL
        case 0xb7: { // INVOKESPECIAL
            int index = readUShort(operands);
            MemberRef member =
                (MemberRef) code.classReader.getConstant(index);
            int argCount = member.getArgCount();
            // The receiver lies under the arguments at depth argCount and is typed with the owner
            // class. Then argTypes[0] goes to depth argCount - 1, the first argument pushed, and
            // the last parameter type goes to depth 0.
            propagateType(this, argCount, code, member.getClassName());

            String[] argTypes = member.getParamTypes();
            int k = 0;

            for (int i = argCount - 1; i >= 0; i--) {
                propagateType(this, i, code, argTypes[k]);
                k++;
            }

            return;
        }

        case 0xb8: { // INVOKESTATIC
            int index = readUShort(operands);
            MemberRef member =
                (MemberRef) code.classReader.getConstant(index);
            int argCount = member.getArgCount();
            String[] argTypes = member.getParamTypes();
            int k = 0;

            for (int i = argCount - 1; i >= 0; i--) {
                propagateType(this, i, code, argTypes[k]);
                k++;
            }

            return;
        }

        case 0xb9: { // INVOKEINTERFACE
            int count = operands[2] & 0xff;

            if (count < 0)
                count += 256;

            count--;

            int index = readUShort(operands);
            MemberRef member =
                (MemberRef) code.classReader.getConstant(index);
            String[] argTypes = member.getParamTypes();

            // Without a parameter list nothing is typed, and the case breaks out.
            if (argTypes != null) {
                int argCount = argTypes.length;
                propagateType(this, argCount, code, member.getClassName());

                int k = 0;

                for (int i = argCount - 1; i >= 0; i--) {
                    propagateType(this, i, code, argTypes[k]);
                    k++;
                }

                return;
            }

            break;
        }

        case 0xbc: // NEWARRAY
        case 0xbd: // ANEWARRAY
            // an array creation followed by DUP starts an array initializer
            if (next.opcode == 0x59) {
                // next must exist, since it is dereferenced above. findArrayStore locates the
                // store that receives the new array, and if none is found nothing is marked.
                Instruction arrayCreateInit =
                    ExprBuilder.findArrayStore(this, code, isMultiArray);

                if (arrayCreateInit != null) {
                    if (!isMultiArray) {
                        String arrayType;

                        // ANEWARRAY's constant names the element class. An array descriptor
                        // starting with [ is parsed first, and a name that still has brackets
                        // keeps them after its simplified base, so an element of int[] gives
                        // int[][] for the whole array.
                        if (opcode == 0xbd) {
                            int index = readUShort();
                            String typeName = code.classReader.getConstant(
                                                  index).toString();

                            if (typeName.startsWith("[")) {
                                typeName =
                                    Chars.parseDescriptor(typeName).name;
                            }

                            int arrayIndex = typeName.indexOf("[");
                            String elementType;

                            if (arrayIndex >= 0) {
                                elementType =
                                    code.classReader.simplifyName(
                                        typeName.substring(0, arrayIndex))
                                    + typeName.substring(arrayIndex);
                            } else {
                                elementType = Descriptors.translate(
                                    code.classReader.simplifyName(typeName), true);
                            }

                            arrayType = elementType + "[]";
                        } else {
                            // NEWARRAY's operand byte is the primitive type code, which
                            // arrayTypeName turns into the array's type name.
                            arrayType =
                                ExprBuilder.arrayTypeName(operands[0]);
                        }

                        // A receiving local, stored through ASTORE or ASTORE_n, is typed with the
                        // array type in the store's own block. A field store is left to its own
                        // case.
                        switch (arrayCreateInit.opcode) {
                        case 0x3a: { // ASTORE
                            int index = arrayCreateInit.localIndex();
                            ExprBuilder.setBlockLocalType(
                                arrayCreateInit.block, index, arrayType);
                            break;
                        }

                        case 0x4b: // ASTORE_0
                        case 0x4c: // ASTORE_1
                        case 0x4d: // ASTORE_2
                        case 0x4e: { // ASTORE_3
                            int index = arrayCreateInit.opcode - 0x4b;
                            ExprBuilder.setBlockLocalType(
                                arrayCreateInit.block, index, arrayType);
                            break;
                        }

                        default:
                            break;
                        }

                        // Marks the store, opens the skip window, and remembers the store and the
                        // type on this creation, where recordLocals and beginArrayInit pick them
                        // up.
                        arrayCreateInit.arrayInitSkipped = true;
                        skipNext = true;
                        arrayInitStart = arrayCreateInit;
                        arrayInitType = arrayType;
                        return;
                    }

                    // A multi-dimensional creation only passes its flag on to the receiving store.
                    arrayCreateInit.isMultiArray = true;
                    return;
                }
            }

            break;

        default:
            break;
        }
    }

    /**
     * Second pass over object stores, run once locals have defs. A def with no type, or with the
     * vague obj, takes the type of the stored value, while a def with a known type pushes it back
     * to the value's load. It replays the array-initializer window so that skipNext matches the
     * first pass.
     */
    void refineStoreType(CodeAttribute code) throws IOException {
        switch (opcode) {
        case 0x3a: { // ASTORE
            if (arrayInitSkipped) {
                skipNext = false;
                return;
            }

            int index = localIndex();

            // Catch-variable stores are already typed and are skipped, as are argument slots and
            // slots without a recorded def in this block.
            if ((storeInfo == null) || (storeInfo.high == 0)) {
                if (index < code.getArgCount() || block.locals == null
                        || block.locals[index] == null
                        || block.locals[index].def.source == null) {
                    break;
                }

                if ((block.locals[index].def.source.type == null)
                        || block.locals[index].def.source.type.equals("obj")) {
                    block.locals[index].def.source.type =
                        ExprBuilder.stackTypeOf(this, 0, false, code, 1);
                    return;
                }

                propagateType(this, 0, code,
                              block.locals[index].def.source.type);
            }

            return;
        }

        case 0x4b: // ASTORE_0
        case 0x4c: // ASTORE_1
        case 0x4d: // ASTORE_2
        case 0x4e: { // ASTORE_3
            if (arrayInitSkipped) {
                skipNext = false;
                return;
            }

            int index = opcode - 0x4b;

            if ((storeInfo == null) || (storeInfo.high == 0)) {
                if (index < code.getArgCount() || block.locals == null
                        || block.locals[index] == null
                        || block.locals[index].def.source == null) {
                    break;
                }

                if ((block.locals[index].def.source.type == null)
                        || block.locals[index].def.source.type.equals("obj")) {
                    block.locals[index].def.source.type =
                        ExprBuilder.stackTypeOf(this, 0, false, code, 1);
                    return;
                }

                propagateType(this, 0, code,
                              block.locals[index].def.source.type);
            }

            return;
        }

        case 0xb3: // PUTSTATIC
        case 0xb5: // PUTFIELD
            if (arrayInitSkipped) {
                skipNext = false;
                return;
            }

            break;

        case 0xbc: // NEWARRAY
        case 0xbd: // ANEWARRAY
            // The creation marks its store again and passes on the multi-array flag, reopening the
            // skip window for this pass.
            if (next.opcode == 0x59) {
                Instruction arrayCreateInit =
                    ExprBuilder.findArrayStore(this, code, isMultiArray);

                if (arrayCreateInit != null) {
                    arrayCreateInit.arrayInitSkipped = true;
                    arrayCreateInit.isMultiArray = isMultiArray;
                    skipNext = true;
                    return;
                }
            }

            break;

        default:
            break;
        }
    }

    ///////////////////////////////////////////////////////////////////
    //
    // propagateType()
    //
    // Assigns the given type to the local variable that was loaded
    // to produce the stack value at the given depth.
    //
    ///////////////////////////////////////////////////////////////////
    void propagateType(Instruction tos, int argOffset, CodeAttribute code,
                       String argType) {
        // Walks back from tos in the same way as findProducer, with argOffset as the depth. When
        // the value at depth 0 comes from a load, that slot gets argType in the load's block. A
        // value that comes from a constant, an arithmetic result, a field read, a call or an array
        // creation has no local, so the walk stops there.
        FlowNode node = tos.block;

        // The walk starts at tos.prev, so it is the inputs of tos that get typed.
        for (Instruction pos = tos.prev; pos != null; pos = pos.prev) {
            // the given location may belong to a different basic block
            if ((node != null) && (pos.block != node) && node.hasParents()) {
                FlowBlock parent = (FlowBlock) node.preds.value;

                // a branch of a conditional expression is walked through from its end, as in
                // findProducer
                if (parent.structured || parent.findLastInstruction() != null
                        && parent.findLastInstruction().offset < pos.offset) {
                    pos = parent.findLastInstruction();
                    node = pos.block;
                } else {
                    // Unlike findProducer, here a predecessor that is not walked from its end
                    // still becomes the block the walk is in.
                    node = parent;
                }
            }

            switch (pos.opcode) {
            case 0x01: // ACONST_NULL
                if (argOffset == 0)
                    return;

                argOffset--;

                break;

            case 0x02: // ICONST_M1
            case 0x03: // ICONST_0
            case 0x04: // ICONST_1
            case 0x05: // ICONST_2
            case 0x06: // ICONST_3
            case 0x07: // ICONST_4
            case 0x08: // ICONST_5
            case 0x09: // LCONST_0
            case 0x0a: // LCONST_1
            case 0x0e: // DCONST_0
            case 0x0f: // DCONST_1
                if (argOffset == 0)
                    return;

                argOffset--;

                break;

            case 0x0b: // FCONST_0
            case 0x0c: // FCONST_1
            case 0x0d: // FCONST_2
                if (argOffset == 0)
                    return;

                argOffset--;

                break;

            case 0x10: // BIPUSH
                if (argOffset == 0)
                    return;

                argOffset--;

                break;

            case 0x11: // SIPUSH
                if (argOffset == 0)
                    return;

                argOffset--;

                break;

            case 0x12: // LDC
                if (argOffset == 0)
                    return;

                argOffset--;

                break;

            case 0x13: // LDC_W
            case 0x14: // LDC2_W
                if (argOffset == 0)
                    return;

                argOffset--;

                break;

            case 0x15: // ILOAD
            case 0x16: // LLOAD
            case 0x17: // FLOAD
            case 0x18: // DLOAD
            case 0x19: // ALOAD
                // A load of the sought value types its slot, read from the operand. The one-byte
                // forms below take the slot from the opcode instead: ALOAD_3 (0x2d) gives 0x2d -
                // 0x2a = 3.
                if (argOffset == 0) {
                    int index = pos.localIndex();
                    ExprBuilder.setBlockLocalType(pos.block, index, argType);
                    return;
                }

                argOffset--;

                break;

            case 0x1a: // ILOAD_0
            case 0x1b: // ILOAD_1
            case 0x1c: // ILOAD_2
            case 0x1d: // ILOAD_3
                if (argOffset == 0) {
                    ExprBuilder.setBlockLocalType(pos.block, pos.opcode - 0x1a,
                                                  argType);
                    return;
                }

                argOffset--;

                break;

            case 0x1e: // LLOAD_0
            case 0x1f: // LLOAD_1
            case 0x20: // LLOAD_2
            case 0x21: // LLOAD_3
                if (argOffset == 0) {
                    ExprBuilder.setBlockLocalType(pos.block, pos.opcode - 0x1e,
                                                  argType);
                    return;
                }

                argOffset--;

                break;

            case 0x22: // FLOAD_0
            case 0x23: // FLOAD_1
            case 0x24: // FLOAD_2
            case 0x25: // FLOAD_3
                if (argOffset == 0) {
                    ExprBuilder.setBlockLocalType(pos.block, pos.opcode - 0x22,
                                                  argType);
                    return;
                }

                argOffset--;

                break;

            case 0x26: // DLOAD_0
            case 0x27: // DLOAD_1
            case 0x28: // DLOAD_2
            case 0x29: // DLOAD_3
                if (argOffset == 0) {
                    ExprBuilder.setBlockLocalType(pos.block, pos.opcode - 0x26,
                                                  argType);
                    return;
                }

                argOffset--;

                break;

            case 0x2a: // ALOAD_0
            case 0x2b: // ALOAD_1
            case 0x2c: // ALOAD_2
            case 0x2d: // ALOAD_3
                if (argOffset == 0) {
                    ExprBuilder.setBlockLocalType(pos.block, pos.opcode - 0x2a,
                                                  argType);
                    return;
                }

                argOffset--;

                break;

            case 0x2e: // IALOAD
            case 0x2f: // LALOAD
            case 0x30: // FALOAD
            case 0x31: // DALOAD
            case 0x33: // BALOAD
            case 0x34: // CALOAD
            case 0x35: // SALOAD
                // Array loads pop the array and the index and push the element. At depth 0 the
                // value has no local to type. Deeper down, there is one more value to skip.
                if (argOffset == 0)
                    return;

                argOffset++;

                break;

            case 0x32: // AALOAD
                if (argOffset == 0)
                    return;

                argOffset++;

                break;

            // stores, consuming one value
            case 0x36: // ISTORE
            case 0x37: // LSTORE
            case 0x38: // FSTORE
            case 0x39: // DSTORE
            case 0x3a: // ASTORE
            case 0x3b: // ISTORE_0
            case 0x3c: // ISTORE_1
            case 0x3d: // ISTORE_2
            case 0x3e: // ISTORE_3
            case 0x3f: // LSTORE_0
            case 0x40: // LSTORE_1
            case 0x41: // LSTORE_2
            case 0x42: // LSTORE_3
            case 0x43: // FSTORE_0
            case 0x44: // FSTORE_1
            case 0x45: // FSTORE_2
            case 0x46: // FSTORE_3
            case 0x47: // DSTORE_0
            case 0x48: // DSTORE_1
            case 0x49: // DSTORE_2
            case 0x4a: // DSTORE_3
            case 0x4b: // ASTORE_0
            case 0x4c: // ASTORE_1
            case 0x4d: // ASTORE_2
            case 0x4e: // ASTORE_3
            case 0x57: // POP
                argOffset++;

                break;

            // array stores, consuming three values
            case 0x4f: // IASTORE
            case 0x50: // LASTORE
            case 0x51: // FASTORE
            case 0x52: // DASTORE
            case 0x53: // AASTORE
            case 0x54: // BASTORE
            case 0x55: // CASTORE
            case 0x56: // SASTORE
                argOffset += 3;

                break;

            case 0x58: // POP2
                argOffset += 2;

                break;

            case 0x59: // DUP
                if (argOffset == 0 || argOffset == 1)
                    argOffset = 0;
                else
                    argOffset--;

                break;

            case 0x5a: // DUP_X1
                if (argOffset == 0 || argOffset == 2)
                    argOffset = 0;
                else if (argOffset != 1)
                    argOffset--;

                break;

            case 0x5b: // DUP_X2
                if (argOffset == 0 || argOffset == 3)
                    argOffset = 0;
                else if (argOffset > 3)
                    argOffset--;

                break;

            case 0x5c: // DUP2
                if (argOffset == 0 || argOffset == 2)
                    argOffset = 0;
                else if (argOffset == 1 || argOffset == 3)
                    argOffset = 1;
                else
                    argOffset -= 2;

                break;

            case 0x5d: // DUP2_X1
                if (argOffset == 0 || argOffset == 3)
                    argOffset = 0;
                else if (argOffset == 1 || argOffset == 4)
                    argOffset = 1;
                else if (argOffset != 2)
                    argOffset -= 2;

                break;

            case 0x5e: // DUP2_X2
                if (argOffset == 0 || argOffset == 4)
                    argOffset = 0;
                else if (argOffset == 1 || argOffset == 5)
                    argOffset = 1;
                else if (argOffset != 2 && argOffset != 3)
                    argOffset -= 2;

                break;

            case 0x5f: // SWAP
                if (argOffset == 0)
                    argOffset = 1;
                else if (argOffset == 1)
                    argOffset = 0;

                break;

            case 0x7e: // IAND
            case 0x80: // IOR
            case 0x82: // IXOR
                // & | ^ of booleans takes boolean operands
                if (argOffset == 0 && argType != null && argType.equals("boolean")) {
                    propagateType(pos, 0, code, argType);
                    propagateType(pos, 1, code, argType);
                }
                // falls through
            // binary operations and compares: pop two, push one
            case 0x60: // IADD
            case 0x61: // LADD
            case 0x62: // FADD
            case 0x63: // DADD
            case 0x64: // ISUB
            case 0x65: // LSUB
            case 0x66: // FSUB
            case 0x67: // DSUB
            case 0x68: // IMUL
            case 0x69: // LMUL
            case 0x6a: // FMUL
            case 0x6b: // DMUL
            case 0x6c: // IDIV
            case 0x6d: // LDIV
            case 0x6e: // FDIV
            case 0x6f: // DDIV
            case 0x70: // IREM
            case 0x71: // LREM
            case 0x72: // FREM
            case 0x73: // DREM
            case 0x78: // ISHL
            case 0x79: // LSHL
            case 0x7a: // ISHR
            case 0x7b: // LSHR
            case 0x7c: // IUSHR
            case 0x7d: // LUSHR
            case 0x7f: // LAND
            case 0x81: // LOR
            case 0x83: // LXOR
            case 0x95: // FCMPL
            case 0x96: // FCMPG
            case 0x97: // DCMPL
            case 0x98: // DCMPG
                if (argOffset == 0)
                    return;

                argOffset++;

                break;

            case 0x74: // INEG
            case 0x75: // LNEG
            case 0x76: // FNEG
            case 0x77: // DNEG
                if (argOffset == 0)
                    return;

                break;

            case 0x85: // I2L
            case 0x86: // I2F
            case 0x87: // I2D
            case 0x88: // L2I
            case 0x89: // L2F
            case 0x8a: // L2D
            case 0x8b: // F2I
            case 0x8c: // F2L
            case 0x8d: // F2D
            case 0x8e: // D2I
            case 0x8f: // D2L
            case 0x90: // D2F
                // A conversion ends the walk at any depth, so nothing before it is typed.
                return;

            case 0x94: // LCMP
                if (argOffset == 0)
                    return;

                argOffset++;

                break;

            case 0x99: // IFEQ
            case 0x9a: // IFNE
            case 0x9b: // IFLT
            case 0x9c: // IFGE
            case 0x9d: // IFGT
            case 0x9e: // IFLE
                if (pos.block.structured) {
                    if (argOffset == 0)
                        return;

                    break;
                }

                argOffset++;

                break;

            case 0x9f: // IF_ICMPEQ
            case 0xa0: // IF_ICMPNE
            case 0xa1: // IF_ICMPLT
            case 0xa2: // IF_ICMPGE
            case 0xa3: // IF_ICMPGT
            case 0xa4: // IF_ICMPLE
            case 0xa5: // IF_ACMPEQ
            case 0xa6: // IF_ACMPNE
                if (pos.block.structured) {
                    if (argOffset == 0)
                        return;

                    argOffset++;

                    break;
                }

                argOffset += 2;

                break;

            case 0xa7: // GOTO
            case 0xa8: // JSR
            case 0xc8: // GOTO_W
            case 0xc9: // JSR_W
                // as in findProducer, a goto that ends the predecessor the walk came through
                if (pos.opcode == 0xa7 && pos.block == node)
                    break;

                return;

            case 0xa9: // RET
            case 0xb1: // RETURN
                return;

            case 0xaa: // TABLESWITCH
            case 0xab: // LOOKUPSWITCH
            case 0xc2: // MONITORENTER
            case 0xc3: // MONITOREXIT
                argOffset++;

                break;

            case 0xac: // IRETURN
            case 0xae: // FRETURN
            case 0xaf: // DRETURN
            case 0xb0: // ARETURN
                argOffset++;

                break;

            case 0xb2: // GETSTATIC
                if (argOffset == 0)
                    return;

                argOffset--;

                break;

            case 0xb3: // PUTSTATIC
                argOffset++;

                break;

            // GETFIELD replaces the receiver with the field value, so argOffset stays the same
            // unless this is the value sought.
            case 0xb4: // GETFIELD
                if (argOffset == 0)
                    return;

                break;

            case 0xb5: // PUTFIELD
                argOffset += 2;

                break;

            // A call at offset 0 produced the value itself, so no local exists to type. Otherwise
            // its pops, the receiver with them, and its result are counted as in findProducer.
            case 0xb6: // INVOKEVIRTUAL
            case 0xb7: { // INVOKESPECIAL
                if (argOffset == 0)
                    return;

                int index = readUShort(pos.operands);
                MemberRef member =
                    (MemberRef) code.classReader.getConstant(index);
                // Here argCount includes the receiver, so a call with a result nets argCount - 1.
                // For s.charAt(i), argCount is 2 and argOffset grows by 1.
                int argCount = member.getArgCount() + 1;

                if (member.getReturnType().equals("void")) {
                    argOffset += argCount;

                    break;
                }

                argOffset += argCount - 1;

                break;
            }

            case 0xb8: { // INVOKESTATIC
                if (argOffset == 0)
                    return;

                int index = readUShort(pos.operands);
                MemberRef member =
                    (MemberRef) code.classReader.getConstant(index);
                // A static call has no receiver, so a one-argument static call with a result
                // leaves argOffset unchanged.
                int argCount = member.getArgCount();

                if (member.getReturnType().equals("void")) {
                    argOffset += argCount;

                    break;
                }

                argOffset += argCount - 1;

                break;
            }

            case 0xb9: { // INVOKEINTERFACE
                if (argOffset == 0)
                    return;

                int index = readUShort(pos.operands);
                MemberRef member =
                    (MemberRef) code.classReader.getConstant(index);
                int count = member.getArgCount() + 1;

                if (member.getReturnType().equals("void")) {
                    argOffset += count;

                    break;
                }

                argOffset += count - 1;

                break;
            }

            case 0xbb: // NEW
                if (argOffset == 0)
                    return;

                argOffset--;

                break;

            case 0xbc: // NEWARRAY
                if (argOffset == 0)
                    return;

                break;

            case 0xbd: // ANEWARRAY
                if (argOffset == 0)
                    return;

                break;

            case 0xbe: // ARRAYLENGTH
                if (argOffset == 0)
                    return;

                break;

            case 0xc0: // CHECKCAST
                if (argOffset == 0)
                    return;

                break;

            case 0xc1: // INSTANCEOF
                if (argOffset == 0)
                    return;

                break;

            case 0xc5: { // MULTIANEWARRAY
                readUShort(pos.operands);

                int dimensions = pos.operands[2];

                if (dimensions < 0)
                    dimensions += 256;

                if (argOffset == 0)
                    return;

                argOffset += dimensions - 1;

                break;
            }

            case 0xc6: // IFNULL
            case 0xc7: // IFNONNULL
                if (pos.block.structured) {
                    if (argOffset == 0)
                        return;

                    break;
                }

                argOffset++;

                break;

            default:
                break;
            }
        }
    }

    ///////////////////////////////////////////////////////////////////
    //
    // recordLocals()
    //
    // Records the locals loaded or stored by this Instruction in the
    // given block, for slots starting at firstSlot
    //
    ///////////////////////////////////////////////////////////////////
    void recordLocals(FlowBlock target, CodeAttribute code, int firstSlot) {
        // Loads add a use record to target.catchTypes, a DefUse built with false, and stores add a
        // def record to target.locals, a DefUse built with true and wrapped in a DefHolder. Each
        // case also sets the slot's type in the block. Slots below firstSlot are left alone.
        String operandType = ExprBuilder.signatureType(STACK_EFFECT[opcode]);

        switch (opcode) {
        case 0x15: // ILOAD
        case 0x16: // LLOAD
        case 0x17: // FLOAD
        case 0x18: // DLOAD
        case 0x19: { // ALOAD
            // Typed loads give their fixed type, while ALOAD asks the code attribute for the
            // slot's type at this instruction.
            int slot = localIndex();

            if (slot >= firstSlot) {
                String localType;

                if (opcode == 0x15) {
                    localType = "int";
                } else if (opcode == 0x17) {
                    localType = "float";
                } else if (opcode == 0x18) {
                    localType = "double";
                } else if (opcode == 0x16) {
                    localType = "long";
                } else {
                    localType = code.getLocalType(slot, this);
                }

                ExprBuilder.setBlockLocalType(target, slot, localType);
                // an untyped object load is obj, as in the one-byte forms
                target.catchTypes[slot] =
                    new DefUse(slot, target, false, localType == null ? "obj" : localType);
                return;
            }

            break;
        }

        case 0x1a: // ILOAD_0
        case 0x1b: // ILOAD_1
        case 0x1c: // ILOAD_2
        case 0x1d: { // ILOAD_3
            int slot = opcode - 0x1a;

            if (slot >= firstSlot) {
                target.catchTypes[slot] =
                    new DefUse(slot, target, false, "int");
                ExprBuilder.setBlockLocalType(target, slot, "int");
                return;
            }

            break;
        }

        case 0x1e: // LLOAD_0
        case 0x1f: // LLOAD_1
        case 0x20: // LLOAD_2
        case 0x21: { // LLOAD_3
            int slot = opcode - 0x1e;

            if (slot >= firstSlot) {
                target.catchTypes[slot] =
                    new DefUse(slot, target, false, "long");
                ExprBuilder.setBlockLocalType(target, slot, "long");
                return;
            }

            break;
        }

        case 0x22: // FLOAD_0
        case 0x23: // FLOAD_1
        case 0x24: // FLOAD_2
        case 0x25: { // FLOAD_3
            int slot = opcode - 0x22;

            if (slot >= firstSlot) {
                target.catchTypes[slot] =
                    new DefUse(slot, target, false, "float");
                ExprBuilder.setBlockLocalType(target, slot, "float");
                return;
            }

            break;
        }

        case 0x26: // DLOAD_0
        case 0x27: // DLOAD_1
        case 0x28: // DLOAD_2
        case 0x29: { // DLOAD_3
            int slot = opcode - 0x26;

            if (slot >= firstSlot) {
                target.catchTypes[slot] =
                    new DefUse(slot, target, false, "double");
                ExprBuilder.setBlockLocalType(target, slot, "double");
                return;
            }

            break;
        }

        case 0x2a: // ALOAD_0
        case 0x2b: // ALOAD_1
        case 0x2c: // ALOAD_2
        case 0x2d: { // ALOAD_3
            int slot = opcode - 0x2a;

            if (slot >= firstSlot) {
                target.catchTypes[slot] =
                    new DefUse(slot, target, false, "obj");
                return;
            }

            break;
        }

        case 0x36: // ISTORE
        case 0x37: // LSTORE
        case 0x38: // FSTORE
        case 0x39: // DSTORE
        case 0x3a: { // ASTORE
            if (arrayInitSkipped) {
                skipNext = false;
                return;
            }

            int slot = localIndex();

            if (slot >= firstSlot) {
                int op = opcode;
                boolean isCatchParam = false;
                String localType;

                // Store types: a catch store takes the caught class and records its slot; any
                // other ASTORE takes the stack type. ISTORE keeps boolean only when the code's
                // type for the slot says so, and uses int otherwise.
                if (op == 0x3a) {
                    if ((storeInfo != null) && (storeInfo.high != 0)) {
                        isCatchParam = true;
                        storeInfo.slot = slot;
                        localType = code.classReader.resolveClassName(storeInfo.high);
                        ExprBuilder.setBlockLocalType(target, slot, localType);
                    } else {
                        localType =
                            ExprBuilder.stackTypeOf(this, 0, false, code, 1);
                        ExprBuilder.setBlockLocalType(target, slot, localType);
                    }
                } else if (op == 0x36) {
                    ExprBuilder.setBlockLocalType(target, slot, "int");

                    String knownType = code.getLocalType(slot, this);

                    if (knownType == null) {
                        knownType = "int";
                    } else if (!knownType.equals("boolean")) {
                        knownType = "int";
                    }

                    localType = knownType;
                    ExprBuilder.setBlockLocalType(target, slot, knownType);
                } else if (op == 0x38) {
                    localType = "float";
                    ExprBuilder.setBlockLocalType(target, slot, "float");
                } else if (op == 0x39) {
                    ExprBuilder.setBlockLocalType(target, slot, "double");
                    localType = "double";
                } else {
                    ExprBuilder.setBlockLocalType(target, slot, "long");
                    localType = "long";
                }

                target.locals[slot] = new DefHolder(
                    new DefUse(slot, target, true, localType));
                // visited starts true only for the def of a catch variable.
                target.locals[slot].def.visited = isCatchParam;
                return;
            }

            break;
        }

        case 0x3b: // ISTORE_0
        case 0x3c: // ISTORE_1
        case 0x3d: // ISTORE_2
        case 0x3e: // ISTORE_3
            if (!skipNext) {
                int slot = opcode - 0x3b;

                if (slot >= firstSlot) {
                    String localType = code.getLocalType(slot, this);

                    if (localType == null) {
                        localType = "int";
                    } else if (!localType.equals("boolean")) {
                        localType = "int";
                    }

                    ExprBuilder.setBlockLocalType(target, slot, localType);
                    target.locals[slot] = new DefHolder(
                        new DefUse(slot, target, true, localType));
                    return;
                }
            }

            break;

        case 0x3f: // LSTORE_0
        case 0x40: // LSTORE_1
        case 0x41: // LSTORE_2
        case 0x42: // LSTORE_3
        case 0x43: // FSTORE_0
        case 0x44: // FSTORE_1
        case 0x45: // FSTORE_2
        case 0x46: // FSTORE_3
        case 0x47: // DSTORE_0
        case 0x48: // DSTORE_1
        case 0x49: // DSTORE_2
        case 0x4a: // DSTORE_3
            if (!skipNext) {
                int slot = LOCAL_SLOTS[opcode];

                if (slot >= firstSlot) {
                    target.locals[slot] = new DefHolder(
                        new DefUse(slot, target, true, operandType));
                    ExprBuilder.setBlockLocalType(target, slot, operandType);
                    return;
                }
            }

            break;

        case 0x4b: // ASTORE_0
        case 0x4c: // ASTORE_1
        case 0x4d: // ASTORE_2
        case 0x4e: { // ASTORE_3
            if (arrayInitSkipped) {
                skipNext = false;
                return;
            }

            int slot = opcode - 0x4b;

            if (slot >= firstSlot) {
                boolean isCatchParam = false;
                String localType;

                if ((storeInfo != null) && (storeInfo.high != 0)) {
                    storeInfo.slot = slot;
                    localType = code.classReader.resolveClassName(storeInfo.high);
                    ExprBuilder.setBlockLocalType(target, slot, localType);
                    isCatchParam = true;
                } else {
                    localType =
                        ExprBuilder.stackTypeOf(this, 0, false, code, 1);
                    ExprBuilder.setBlockLocalType(target, slot, localType);
                }

                target.locals[slot] = new DefHolder(
                    new DefUse(slot, target, true, localType));
                target.locals[slot].def.visited = isCatchParam;
                return;
            }

            break;
        }

        // IINC both reads and writes its slot, so it records a def and a use, both of type int.
        case 0x84: { // IINC
            int slot = localIndex();

            if (slot >= firstSlot) {
                target.locals[slot] = new DefHolder(
                    new DefUse(slot, target, true, "int"));
                target.catchTypes[slot] =
                    new DefUse(slot, target, false, "int");
                ExprBuilder.setBlockLocalType(target, slot, "int");
                return;
            }

            break;
        }

        case 0xb3: // PUTSTATIC
        case 0xb5: // PUTFIELD
            if (arrayInitSkipped) {
                skipNext = false;
                return;
            }

            break;

        case 0xbc: // NEWARRAY
        case 0xbd: { // ANEWARRAY
            Instruction arrayCreateInit;
            String arrayType;

            // The creation reuses the store that inferVarTypes already found and kept in
            // arrayInitStart. Otherwise it searches for one itself, but only when a DUP follows,
            // and records the store for later passes.
            if (arrayInitStart == null) {
                if (next.opcode != 0x59)
                    break;

                arrayCreateInit =
                    ExprBuilder.findArrayStore(this, code, isMultiArray);

                if (arrayCreateInit == null)
                    break;

                if (isMultiArray) {
                    arrayCreateInit.isMultiArray = isMultiArray;
                }

                if (opcode == 0xbd) {
                    int index = readUShort();
                    // Here the element type comes straight from translating the class constant,
                    // and [] is appended to it.
                    arrayType = Descriptors.translate(
                                    code.classReader.getConstant(index)
                                    .toString(), true) + "[]";
                } else {
                    arrayType = ExprBuilder.arrayTypeName(operands[0]);
                }

                arrayInitStart = arrayCreateInit;
                arrayInitType = arrayType;
            } else {
                arrayCreateInit = arrayInitStart;
                arrayType = arrayInitType;
            }

            // The receiving local gets the array type and a fresh def in the store's own block,
            // which need not be target.
            switch (arrayCreateInit.opcode) {
            case 0x3a: { // ASTORE
                int slot = arrayCreateInit.localIndex();
                ExprBuilder.setBlockLocalType(arrayCreateInit.block, slot,
                                              arrayType);
                arrayCreateInit.block.locals[slot] = new DefHolder(
                    new DefUse(slot, arrayCreateInit.block, true,
                                      arrayType));
                break;
            }

            case 0x4b: // ASTORE_0
            case 0x4c: // ASTORE_1
            case 0x4d: // ASTORE_2
            case 0x4e: { // ASTORE_3
                int slot = arrayCreateInit.opcode - 0x4b;
                ExprBuilder.setBlockLocalType(arrayCreateInit.block, slot,
                                              arrayType);
                arrayCreateInit.block.locals[slot] = new DefHolder(
                    new DefUse(slot, arrayCreateInit.block, true,
                                      arrayType));
                break;
            }

            default:
                break;
            }

            arrayCreateInit.arrayInitSkipped = true;
            skipNext = true;
            return;
        }

        default:
            break;
        }
    }

    /**
     * Gives the type of a slot being read: the parameter type for an argument, otherwise the use
     * recorded in this block's catchTypes or in its condHead's, and unknown when neither exists.
     */
    String localType(int slot, CodeAttribute code) {
        if (slot < code.getArgCount()) {
            return code.getParamType(slot);
        }

        if (block.catchTypes != null) {
            return block.catchTypes[slot].source.type;
        }

        if (block.condHead != null && block.condHead.catchTypes != null) {
            return block.condHead.catchTypes[slot].source.type;
        }

        return "unknown";
    }

    int incAmount() {
        // IINC's operands are the slot followed by the increment. With wide both are two bytes, so
        // the increment is bytes 2 and 3 read signed: 0xFF 0x9C gives -100. Otherwise byte 1 is
        // returned as a signed byte, so 0xFF is -1 and prints as x--.
        if (wide) {
            byte[] bytes = new byte[2];
            bytes[0] = operands[2];
            bytes[1] = operands[3];
            return readShort(bytes);
        }

        return operands[1];
    }

    ///////////////////////////////////////////////////////////////////
    //
    // buildArrayStore()
    //
    ///////////////////////////////////////////////////////////////////
    Symbol buildArrayStore(String indent, String arrayType, int location,
                           CodeAttribute code, String trailer) {
        // An array store pops the value at depth 0, the index at depth 1 and the array at depth 2.
        // While an initializer is being printed, only the element text with a trailing comma is
        // returned, or }, to close one row of a multi-dimensional array.
        if (skipNext) {
            // inside an array initializer only the element is printed
            if (!isMultiArray) {
                // The element's type is read from the array reference at depth 2. A 0 or 1 prints
                // as false or true when that type is boolean or starts with boolean[.
                String _type = ExprBuilder.stackTypeOf(this, 2, false, code, 1);

                Symbol result =
                    ExprBuilder.buildExpression(indent, this, code, 0, false, _type, null);

                // An element with no text still prints as an entry, so the comma keeps separating
                // entries.
                if (result.name == null) {
                    result = new Symbol("");
                }

                if ((_type != null) && (_type.equals("boolean")
                        || _type.startsWith("boolean["))) {
                    if (result.name.equals("0"))
                        result.name = "false";
                    else if (result.name.equals("1"))
                        result.name = "true";
                }

                return new Symbol(result.name + ",");
            }

            return new Symbol("}, ");
        }

        // an element of an array created in place prints inside that array's expression
        int creator = findProducer(this, code, 2, false);

        if (creator >= 0 && ExprBuilder.isInPlaceArray(code.getInstructionAt(creator)))
            return null;

        // x[i]++, x[i]-- and x[i] op= v read the array and the index once
        if (ExprBuilder.incrementLoad(this, code) != null)
            return new Symbol(ExprBuilder.increment(indent, this, code, arrayType, true) + trailer);

        Symbol array =
            ExprBuilder.buildExpression(indent, this, code, 2, false, arrayType,
                                 null);
        Symbol index =
            ExprBuilder.buildExpression(indent, this, code, 1, false, "int", null);
        // arg is the array's type with one [] removed, which is the element type: int[][] gives
        // int[].
        String arg = ExprBuilder.stackTypeOf(this, 2, false, code, 1);

        if (arg != null && arg.endsWith("[]")) // the element type
            arg = arg.substring(0, arg.length() - 2);
        // A boolean element is built as boolean so that its value reads as true or false. Other
        // elements are built with the opcode's type.
        Symbol value =
            ExprBuilder.buildExpression(indent, this, code, 0, false,
                                 "boolean".equals(arg) ? arg : arrayType, null);
        String retVal = value.name;
        if (arg != null && arg.indexOf("boolean") >= 0) {
            if (retVal.equals("0"))
                retVal = "false";
            else if (retVal.equals("1"))
                retVal = "true";
        }

        // x[i] += v of a String element reads the array and the index once
        String added = ExprBuilder.stringAdd(indent, this, code, retVal, arrayType);
        String op = added == null ? "= " : " += ";

        if (added != null)
            retVal = added;

        // For the index, a second name that begins with the plain name is preferred. When the
        // array has a second name, it is joined to the index with a comma inside the brackets.
        String arrayName = array.name + "[";

        if (array.secondName != null) {
            if ((index.secondName != null)
                    && index.secondName.startsWith(index.name))
                arrayName +=
                    array.secondName + "," + index.secondName + "]";
            else
                arrayName += array.secondName + "," + index.name + "]";
        } else if ((index.secondName != null)
                   && index.secondName.startsWith(index.name)) {
            arrayName += index.secondName + "]";
        } else
            arrayName += index.name + "]";

        // A value that already starts with ((type is kept as it is. A value stored into an array
        // whose element type differs from the opcode's type is cast, so arrayType char with
        // element int gives a[i]= ((char)v). Object stores, boolean stores and unknown element
        // types are never cast.
        if (retVal.startsWith("((" + arrayType)) {
            arrayName += op + retVal;
        } else if (!arrayType.equals("obj")
                   && arg != null && !arg.equals("boolean")
                   && !arg.startsWith("boolean[")
                   && !arrayType.equals(arg)) {
            arrayName += op + "((" + arrayType + ")" + retVal + ")";
        } else {
            arrayName += op + retVal;
        }

        arrayName += trailer;

        // The value's second name travels on with the statement.
        return new Symbol(arrayName, value.secondName);
    }

    /**
     * Prints the statement for one instruction, or returns null when nothing is printed here, as
     * for instructions whose value is left to the expression that uses it. prefix opens a
     * condition, trailer ends a statement, and onlyExpr drops the empty body of an if. Some cases
     * write straight to outputLines.
     */
    Symbol emitStatement(int opcode, CodeAttribute code, String prefix,
                         String trailer, String indent, String declSuffix,
                         boolean onlyExpr) throws IOException {
        Symbol result = null;

        switch (opcode) {
        // local variable stores are handled after the switch
        case 0x36: // ISTORE
        case 0x37: // LSTORE
        case 0x38: // FSTORE
        case 0x39: // DSTORE
            break;

        case 0x3a: // ASTORE
            if (arrayInitSkipped) {
                skipNext = false;
                return new Symbol("};");
            }

            // At a JSR target, the stored value is the return address that the JSR pushed, which
            // has no source form.
            if (isSubroutineTarget)
                return result;

            if (storeInfo != null) { // exception object of a catch block
                // skipStore suppresses the header. Otherwise the catch header is completed, and
                // the declarations of this block and of its entry block follow it.
                if (!skipStore) {
                    emitLocalDecl(indent, code, localIndex());
                    block.emitDeclarations(indent, declSuffix, code,
                                           outputLines);

                    if (block.entry != null) {
                        block.entry.emitDeclarations(indent, declSuffix,
                                                     code, outputLines);
                    }
                }

                return result;
            }

            break;

        case 0x3b: // ISTORE_0
        case 0x3c: // ISTORE_1
        case 0x3d: // ISTORE_2
        case 0x3e: { // ISTORE_3
            // Inside an initializer window, the stored value prints as an element followed by a
            // comma.
            if (skipNext) {
                Symbol value = ExprBuilder.buildExpression(indent, this, code, 0,
                                                    false, "int", null);
                return new Symbol(value.name + ",");
            }

            int slot = opcode - 0x3b;
            String localType;

            // The slot's type is the def's variable type in this block when one is recorded,
            // otherwise the parameter type for an argument, otherwise the block's localNames
            // entry.
            if (block.locals[slot] != null) {
                localType = ExprBuilder.localVariableType(block, slot, code);
            } else if (slot < code.getArgCount()) {
                localType = code.getParamType(slot);
            } else {
                localType = block.localNames[slot];
            }

            String name = localName(slot, false, code);
            String value = ExprBuilder.buildExpression(indent, this, code, 0, false,
                                                localType, name).name;

            // An int store into a boolean local prints 0 and 1 as false and true.
            if ((value.equals("0") || value.equals("1"))
                    && localType.equals("boolean")) {
                if (value.equals("0"))
                    value = "false";
                else
                    value = "true";
            }

            return new Symbol(Descriptors.assignTo(name, value) + trailer);
        }

        case 0x3f: // LSTORE_0
        case 0x40: // LSTORE_1
        case 0x41: // LSTORE_2
        case 0x42: { // LSTORE_3
            if (skipNext) {
                Symbol value = ExprBuilder.buildExpression(indent, this, code, 0,
                                                    false, "long", null);
                return new Symbol(value.name + ",");
            }

            int slot = opcode - 0x3f;
            String localType;

            if (block.locals[slot] != null) {
                localType = ExprBuilder.localVariableType(block, slot, code);
            } else if (slot < code.getArgCount()) {
                localType = code.getParamType(slot);
            } else {
                localType = block.localNames[slot];
            }

            String name = localName(slot, false, code);
            String value = ExprBuilder.buildExpression(indent, this, code, 0, false,
                                                "long", name).name;

            if ((value.equals("0") || value.equals("1"))
                    && localType.equals("boolean")) {
                if (value.equals("0"))
                    value = "false";
                else
                    value = "true";
            }

            return new Symbol(Descriptors.assignTo(name, value) + trailer);
        }

        case 0x43: // FSTORE_0
        case 0x44: // FSTORE_1
        case 0x45: // FSTORE_2
        case 0x46: { // FSTORE_3
            if (skipNext) {
                Symbol value = ExprBuilder.buildExpression(indent, this, code, 0,
                                                    false, "float", null);
                return new Symbol(value.name + ",");
            }

            String name = localName(opcode - 0x43, false, code);
            String value = ExprBuilder.buildExpression(indent, this, code, 0, false,
                                                "double", name).name;

            return new Symbol(Descriptors.assignTo(name, value) + trailer);
        }

        case 0x47: // DSTORE_0
        case 0x48: // DSTORE_1
        case 0x49: // DSTORE_2
        case 0x4a: { // DSTORE_3
            if (skipNext) {
                Symbol value = ExprBuilder.buildExpression(indent, this, code, 0,
                                                    false, "double", null);
                return new Symbol(value.name + ",");
            }

            String name = localName(opcode - 0x47, false, code);
            String value = ExprBuilder.buildExpression(indent, this, code, 0, false,
                                                "double", name).name;

            return new Symbol(Descriptors.assignTo(name, value) + trailer);
        }

        case 0x4b: // ASTORE_0
        case 0x4c: // ASTORE_1
        case 0x4d: // ASTORE_2
        case 0x4e: { // ASTORE_3
            if (arrayInitSkipped) {
                skipNext = false;
                return new Symbol("};");
            }

            if (isSubroutineTarget)
                return result;

            if (storeInfo != null) { // exception object of a catch block
                if (!skipStore) {
                    emitLocalDecl(indent, code, this.opcode - 0x4b);
                    block.emitDeclarations(indent, declSuffix, code,
                                           outputLines);

                    if (block.entry != null) {
                        block.entry.emitDeclarations(indent, declSuffix,
                                                     code, outputLines);
                    }
                }

                return result;
            }

            int slot = opcode - 0x4b;
            String name = localName(slot, false, code);
            String value = ExprBuilder.buildExpression(indent, this, code, 0, false,
                                                "obj", name).name;

            // An empty name, which comes from the vague obj type, or a name starting with "obj "
            // leaves nothing to assign to, so the store prints nothing.
            if (name != null && name.length() != 0
                    && !name.startsWith("obj ")) {
                if (value.equals("0") || value.equals("1")) {
                    String localType;

                    if (block.locals[slot] != null) {
                        localType = ExprBuilder.localVariableType(block, slot, code);
                    } else if (slot < code.getArgCount()) {
                        localType = code.getParamType(slot);
                    } else {
                        localType = block.localNames[slot];
                    }

                    if (localType.equals("boolean")) {
                        if (value.equals("0"))
                            value = "false";
                        else
                            value = "true";
                    }
                }

                return new Symbol(Descriptors.assignTo(name, value) + trailer);
            }

            result = null;

            return result;
        }

        case 0x4f: // IASTORE
            return buildArrayStore(indent, "int", offset, code, trailer);

        case 0x50: // LASTORE
            return buildArrayStore(indent, "long", offset, code, trailer);

        case 0x51: // FASTORE
            return buildArrayStore(indent, "float", offset, code, trailer);

        case 0x52: // DASTORE
            return buildArrayStore(indent, "double", offset, code, trailer);

        case 0x53: // AASTORE
            return buildArrayStore(indent, "obj", offset, code, trailer);

        case 0x54: // BASTORE
            return buildArrayStore(indent, "byte", offset, code, trailer);

        case 0x55: // CASTORE
            return buildArrayStore(indent, "char", offset, code, trailer);

        case 0x56: // SASTORE
            return buildArrayStore(indent, "short", offset, code, trailer);

        case 0x57: { // POP
            // A POP at the start of a handler discards the caught exception, yet a catch header is
            // still printed, using the slot recorded in storeInfo.
            if (storeInfo != null) {
                if (!skipStore) {
                    emitLocalDecl(indent, code, storeInfo.slot);
                    block.emitDeclarations(indent, declSuffix, code,
                                           outputLines);

                    if (block.entry != null) {
                        block.entry.emitDeclarations(indent, declSuffix,
                                                     code, outputLines);
                    }
                }

                return result;
            }

            Symbol rhs = ExprBuilder.buildExpression(indent, this, code, 0, false,
                                              "obj", null);

            // "stackVar" marks a value with no printable expression and a popped "this" or other
            // local has no effect (javac loads this for this.staticField, and the old value of a
            // boxed x++ statement), so popping any of them emits nothing.
            if (rhs.name.equals("stackVar") || rhs.name.equals("this") || prev.block == block
                    && CodeAttribute.localOp(prev) >= 0x15 && CodeAttribute.localOp(prev) <= 0x19)
                return new Symbol(null);

            return new Symbol(rhs.name + trailer);
        }

        case 0x58: { // POP2
            Symbol second = ExprBuilder.buildExpression(indent, this, code, 1, false,
                                                 "obj", null);

            // no second value, as where the one dropped is a long or double
            if (second.name.equals("stackVar")) {
                result = ExprBuilder.buildExpression(indent, this, code, 0, false,
                                              "obj", null);

                if (result.name.equals("stackVar")) {
                    return new Symbol(null);
                }

                return new Symbol(result.name + trailer);
            }

            Symbol first = ExprBuilder.buildExpression(indent, this, code, 0, false,
                                                "obj", null);

            if (!first.name.equals("stackVar")) {
                return new Symbol(first.name + trailer);
            }

            return new Symbol(second.name + trailer);
        }

        case 0x84: { // IINC
            int index = localIndex();
            int immed = incAmount();
            String statement;

            // An increment of +1 prints as ++ and -1 as --, and any other amount as +=, so -5
            // gives x += -5.
            if (immed == 1) {
                statement = localName(index, code) + "++" + trailer;
            } else if (immed == -1) {
                statement = localName(index, code) + "--" + trailer;
            } else {
                statement = localName(index, code) + " += " + immed + trailer;
            }

            return new Symbol(statement);
        }

        case 0x99: // IFEQ
        case 0x9a: // IFNE
        case 0x9b: // IFLT
        case 0x9c: // IFGE
        case 0x9d: // IFGT
        case 0x9e: // IFLE
        case 0xc6: // IFNULL
        case 0xc7: // IFNONNULL
            // Only a test outside a structured block prints here, as prefix plus the condition; in
            // a structured block the result is null. Unless only the expression is wanted, the
            // empty body { } is appended.
            if (!block.structured) {
                Symbol condition = buildCondition(indent, opcode, code);
                result = new Symbol(prefix + condition.name);

                if (!onlyExpr) {
                    result.name += "{ }";
                    return result;
                }
            }

            return result;

        case 0x9f: // IF_ICMPEQ
        case 0xa0: // IF_ICMPNE
        case 0xa1: // IF_ICMPLT
        case 0xa2: // IF_ICMPGE
        case 0xa3: // IF_ICMPGT
        case 0xa4: // IF_ICMPLE
        case 0xa5: // IF_ACMPEQ
        case 0xa6: // IF_ACMPNE
            // Two-operand tests inside a structured block print nothing here.
            if (block.structured) {
                if (Decompiler.debug)
                    System.out.println("is conditional block");

                return result;
            }

            return buildIfHeader(indent, prefix, onlyExpr, code, opcode);

        case 0xa7: { // GOTO
            int jump = readShort();

            // A goto prints break; when its target block is a registered break target. The line is
            // written directly to outputLines with StructBlock.indent added to indent, and null is
            // returned in every case.
            if ((blockTargets != null)
                    && blockTargets.contains(
                        code.getInstructionAt(jump + offset).block)) {
                outputLines.addElement(
                    indent + StructBlock.indent + "break;"
                    + Chars.NEWLINE);
            }

            return result;
        }

        case 0xac: // IRETURN
        case 0xad: // LRETURN
        case 0xae: // FRETURN
        case 0xaf: // DRETURN
        case 0xb0: { // ARETURN
            String sourceMethodType =
                code.classReader.simplifyName(code.method.getTypeName());

            Symbol rhs = ExprBuilder.buildExpression(indent, this, code, 0, false,
                                              sourceMethodType, null);

            // the type of the expression on top of the stack
            String tos_type =
                ExprBuilder.stackTypeOf(this, 0, false, code, 1);

            String rhsName = rhs.name;

            // A boolean method returns 0 and 1 as false and true, and the value then counts as
            // boolean, so no cast is added.
            if (sourceMethodType.equals("boolean")) {
                if (rhsName.equals("0")) {
                    rhsName = "false";
                    tos_type = "boolean";
                } else if (rhsName.equals("1")) {
                    rhsName = "true";
                    tos_type = "boolean";
                }
            }

            // A leading " + " left on the value is cut off.
            if (rhsName.startsWith(" + "))
                rhsName = rhsName.substring(3);

            // a cast is needed unless present or the types match
            if (!rhsName.startsWith("((" + sourceMethodType)
                    && !sourceMethodType.equals(tos_type)) {
                // null needs no cast. A method declared short that returns an int x prints return
                // ((short)x);, while null prints unchanged.
                if (rhsName.equals("null")) {
                    return new Symbol("return " + rhsName + trailer);
                }

                return new Symbol("return ((" + sourceMethodType + ")"
                                  + rhsName + ")" + trailer);
            }

            return new Symbol("return " + rhsName + trailer);
        }

        case 0xb1: // RETURN
            // A bare return is printed everywhere but in a static initialiser.
            if (!code.method.isClinit) {
                result = new Symbol(NAMES[this.opcode] + trailer);
            }

            return result;

        case 0xb3: { // PUTSTATIC
            if (arrayInitSkipped) {
                skipNext = false;
                return new Symbol("};");
            }

            int index = readUShort();
            MemberRef member =
                (MemberRef) code.classReader.getConstant(index);
            // The qualified field name is translated twice before its owner prefix is examined.
            String nameExpr = Descriptors.translate(
                                  Descriptors.translate(
                                      member.getQualifiedName(), false),
                                  false);
            String fieldType = member.getSimpleType();
            String rhsName = ExprBuilder.buildExpression(indent, this, code, 0, false,
                                                  fieldType, null).name;

            if ((rhsName.equals("0") || rhsName.equals("1"))
                    && fieldType.equals("boolean")) {
                if (rhsName.equals("0"))
                    rhsName = "false";
                else
                    rhsName = "true";
            }

            String statement;

            // a store whose value a later use takes prints there as (x= v), not as a declaration
            if (code.method.isStatic && code.method.isClinit && code.method.emptyCode
                    && ExprBuilder.storedValueCopy(this, code) == null) {
                // In a static initializer whose method is marked emptyCode, a store to a field of
                // this class or of its super class prints as a declaration, with the type from
                // useFieldType placed before the short name, giving text like int count= 0.
                if (nameExpr.startsWith(
                            code.classReader.thisClassName() + ".")) {
                    String shortName = nameExpr.substring(
                                           code.classReader.thisClassName().length()
                                           + 1);
                    nameExpr = code.classReader.useFieldType(shortName)
                               + " " + shortName;
                } else if (nameExpr.startsWith(
                               code.classReader.superName + ".")) {
                    String shortName = nameExpr.substring(
                                           code.classReader.superName.length()
                                           + 1);
                    nameExpr = code.classReader.useFieldType(shortName)
                               + " " + shortName;
                }

                statement = nameExpr + "= " + rhsName + trailer;
            } else {
                // Otherwise a field of this class or of its super class is named without its
                // owner, while fields of other classes keep their qualifying class.
                if (nameExpr.startsWith(
                            code.classReader.thisClassName() + ".")) {
                    nameExpr = nameExpr.substring(
                                   code.classReader.thisClassName().length()
                                   + 1);
                } else if (nameExpr.startsWith(
                               code.classReader.superName + ".")) {
                    nameExpr = nameExpr.substring(
                                   code.classReader.superName.length()
                                   + 1);
                }

                statement = Descriptors.assignTo(nameExpr, rhsName) + trailer;
            }

            return new Symbol(statement);
        }

        case 0xb5: { // PUTFIELD
            if (arrayInitSkipped) {
                skipNext = false;
                return new Symbol("};");
            }

            int index = readUShort();
            MemberRef member =
                (MemberRef) code.classReader.getConstant(index);
            Symbol lhs = ExprBuilder.buildExpression(indent, this, code, 1, false,
                                              "obj", null);
            String fieldReference;

            // The receiver at depth 1 names the field's object. When it cannot be built, the field
            // is named on its own.
            if ((lhs != null) && (lhs.name != null)) {
                String lhsName = lhs.name;

                // synthetic fields of this class, and constants already declared, are not printed
                if (lhsName.equals("this")
                        && (code.classReader.isSyntheticName(member.getName())
                            || code.classReader.hasConstantValue(member.getName())))
                    return result;

                fieldReference = lhsName + "." + member.getName();
            } else {
                fieldReference = member.getName();
            }

            // o.x++, o.x-- and o.x op= v read o once
            if (ExprBuilder.incrementLoad(this, code) != null)
                return new Symbol(ExprBuilder.increment(indent, this, code, member.getSimpleType(), true) + trailer);

            // A field of this is printed by its bare name.
            if (fieldReference.startsWith("this.")) {
                fieldReference = fieldReference.substring(5);
            }

            String fieldName =
                Descriptors.translate(fieldReference, false);

            if (fieldName != null) {
                String fieldType = member.getSimpleType();
                String rhsName = ExprBuilder.buildExpression(indent, this, code, 0,
                                                      false, fieldType,
                                                      null).name;

                if ((rhsName.equals("0") || rhsName.equals("1"))
                        && fieldType.equals("boolean")) {
                    if (rhsName.equals("0"))
                        rhsName = "false";
                    else
                        rhsName = "true";
                }

                // o.x += v of a String field reads o once
                String added = ExprBuilder.stringAdd(indent, this, code, rhsName, fieldType);

                // With a String addition the statement reads as fieldName += rest; otherwise it is
                // a plain assignment.
                result = new Symbol((added == null ? Descriptors.assignTo(fieldName, rhsName)
                                     : fieldName + " += " + added) + trailer);
            }

            return result;
        }

        case 0xb6: { // INVOKEVIRTUAL
            int index = readUShort();
            MemberRef member =
                (MemberRef) code.classReader.getConstant(index);

            // Only void calls print as statements. A call with a result returns null here and
            // appears inside the expression that takes its value.
            if (member.getSimpleType().equals("void")) {
                result = buildVirtualCallStmt(indent, code, member, trailer);
            }

            return result;
        }

        case 0xb7: { // INVOKESPECIAL
            int index = readUShort();
            MemberRef member =
                (MemberRef) code.classReader.getConstant(index);
            String className = member.getClassName();

            // Constructors of other classes and special calls with a result print nothing here.
            if ((member.getName().equals("<init>")
                    && !code.classReader.isThisClass(className)
                    && !code.classReader.isSuperClass(className))
                    || !member.getSimpleType().equals("void")) {
                return result;
            }

            return buildSpecialCallStmt(indent, code, member, trailer);
        }

        case 0xb8: { // INVOKESTATIC
            int index = readUShort();
            MemberRef member =
                (MemberRef) code.classReader.getConstant(index);

            if (member.getSimpleType().equals("void")) {
                result = buildStaticCallStmt(indent, code, member, trailer);
            }

            return result;
        }

        case 0xb9: { // INVOKEINTERFACE
            int index = readUShort();
            MemberRef member =
                (MemberRef) code.classReader.getConstant(index);

            if (member.getSimpleType().equals("void")) {
                result = buildInterfaceCallStmt(indent, code, member, trailer);
            }

            return result;
        }

        case 0xbc: // NEWARRAY
        case 0xbd: // ANEWARRAY
            if (isMultiArray) {
                // a row is bare in an array of arrays; in any other array it names its type
                Instruction store = ExprBuilder.findArrayStore(this, code, true);
                // The outer array is the reference at depth 2 of the store that receives this row.
                // An outer ANEWARRAY whose element class is itself an array gives a bare {. Any
                // other outer creation, such as an Object[] holding an int[] row, needs new int[]
                // { so that the row is a valid expression.
                int outer = store == null ? -1 : store.findProducer(store, code, 2, false);

                if (outer >= 0 && (code.getInstructionAt(outer).opcode != 0xbd || !code.classReader.getConstant(
                        code.getInstructionAt(outer).readUShort()).toString().startsWith("[")))
                    return new Symbol("new " + (opcode == 0xbc ? ExprBuilder.arrayTypeName(operands[0])
                        : Descriptors.translate(code.classReader.toTypeName(Descriptors.toDescriptor(
                            code.classReader.getConstant(readUShort()).toString(), true)), false) + "[]") + " {");

                return new Symbol("{");
            }

            // A single-dimension creation with a known initializer store opens the initializer
            // text.
            if (arrayInitStart != null) {
                result = new Symbol(beginArrayInit(indent, code));
            }

            return result;

        case 0xbf: // ATHROW
            // skipStore suppresses this one throw, and it is cleared whether or not it was set.
            if (!skipStore) {
                Symbol rhs = ExprBuilder.buildExpression(indent, this, code, 0, false,
                                                  "obj", null);

                result = new Symbol("throw " + rhs.name + trailer);
            }

            skipStore = false;

            return result;

        case 0xc2: { // MONITORENTER
            Symbol rhs = ExprBuilder.buildExpression(indent, this, code, 0, false,
                                              "obj", null);

            // The lock object becomes the synchronized statement's expression, and its opening
            // brace is printed with it.
            return new Symbol("synchronized (" + rhs.name + ") {");
        }

        case 0xc8: { // GOTO_W
            // GOTO_W prints break in the same way as GOTO, using its 32-bit displacement.
            int jump = readInt(operands);

            if ((blockTargets != null)
                    && blockTargets.contains(
                        code.getInstructionAt(jump + offset).block)) {
                outputLines.addElement(
                    indent + StructBlock.indent + "break;"
                    + Chars.NEWLINE);
            }

            return result;
        }

        // Every other opcode produces a value for a later expression, so it prints nothing here.
        default:
            return result;
        }

        // ISTORE, LSTORE, FSTORE, DSTORE and ASTORE
        int slot = localIndex();
        // The slot's type comes from the same three sources as for the one-byte stores. sourceType
        // is its simplified form, live_rhs_type is the simplified type of the stored value, and
        // assignTo receives both.
        String localType;

        if (block.locals[slot] != null) {
            localType = ExprBuilder.localVariableType(block, slot, code);
        } else if (slot < code.getArgCount()) {
            localType = code.getParamType(slot);
        } else {
            localType = block.localNames[slot];
        }

        String sourceType = code.classReader.simplifyName(localType);
        String local_name = localName(slot, false, code);
        Symbol input = ExprBuilder.buildExpression(indent, this, code, 0, false,
                                            sourceType, local_name);
        String live_rhs_type = code.classReader.simplifyName(
                                   ExprBuilder.stackTypeOf(this, 0, false,
                                                           code, 1));
        String rhsName = input.name;

        // A name that is empty or starts with "obj " cannot be assigned, so null is returned. A
        // boolean target turns 0 and 1 into false and true, and the value then counts as boolean.
        if (local_name != null && local_name.length() != 0
                && !local_name.startsWith("obj ")) {
            if (rhsName != null && (rhsName.equals("0") || rhsName.equals("1"))
                    && sourceType.equals("boolean")) {
                live_rhs_type = "boolean";

                if (rhsName.equals("0"))
                    rhsName = "false";
                else
                    rhsName = "true";
            }

            result = new Symbol(Descriptors.assignTo(local_name, rhsName,
                                                     sourceType,
                                                     live_rhs_type)
                                + trailer);
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Opens an array initializer for the store found earlier and sets skipNext so that following
     * element stores print as entries. In a static initializer, except in the block listing, the
     * lines are collected in initLines for the static field of this class named by the store.
     */
    String beginArrayInit(String indent, CodeAttribute code) {
        // The store found when the creation was typed decides how the array is named.
        final Instruction target = arrayInitStart;
        final String arrayTypeName = arrayInitType;
        final String arrayIdentifier;
        boolean ofThisClass = false;

        // A local store is named with its output name, which may include a declaration such as
        // int[] a.
        switch (target.opcode) {
        case 0x3a: // ASTORE
            arrayIdentifier = target.localName(target.localIndex(), false,
                                               code);
            break;

        case 0x4b: // ASTORE_0
        case 0x4c: // ASTORE_1
        case 0x4d: // ASTORE_2
        case 0x4e: // ASTORE_3
            arrayIdentifier = target.localName(
                                  target.opcode - 0x4b, false, code);
            break;

        default: {
            int index = readUShort(target.operands);

            MemberRef member =
                (MemberRef) code.classReader.getConstant(index);
            // a field of an object other than this is named through that object
            Symbol lhs = target.opcode == 0xb5 ? ExprBuilder.buildExpression(indent, target, code, 1, false, "obj", null) : null;
            // a static field of another class is named through that class, as the putstatic statement names it
            String fieldName = member.getQualifiedName();
            // ofThisClass is true only for a PUTSTATIC to this class, which is the one case that
            // may collect lines for a field.
            ofThisClass = target.opcode == 0xb3 && fieldName.startsWith(code.classReader.thisClassName() + ".");

            // Instance fields, and static fields of this class or its super class, use the plain
            // field name, while static fields of other classes keep their qualified name.
            if (target.opcode != 0xb3 || ofThisClass || fieldName.startsWith(code.classReader.superName + "."))
                fieldName = member.getName();

            // The receiver prefix is dropped when the receiver is this or cannot be built, so a
            // store through a prints as a.b, while a store through this prints as b.
            arrayIdentifier = Descriptors.translate((lhs == null || lhs.name == null || lhs.name.equals("this") ? ""
                                                     : lhs.name + ".") + fieldName, false);
            break;
        }
        }

        // The name is remembered on this creation, the store is marked, and skipNext opens the
        // element window.
        arrayName = arrayIdentifier;
        target.arrayInitSkipped = true;
        skipNext = true;

        String retVal;

        // Lines are collected into initLines, instead of being printed inline, only in a static
        // initializer after flow analysis and outside block listing, for a field of this class
        // that the class reader can find. In that case the returned text is just {.
        if (code.method.isStatic && code.method.isClinit && ofThisClass && code.classReader.findField(arrayIdentifier) != null
                && Decompiler.printBlocks == false && code.flowAnalyzed) {
            collectingInit = true;
            initField = code.classReader.findField(arrayIdentifier);
            initLines = new Vector(10);
            retVal = "{";
        } else if (arrayIdentifier.indexOf(" ") < 0) {
            // assignment: a bare "{" is only legal in a declaration
            retVal = arrayIdentifier + "= new " + arrayTypeName + " {";
        } else {
            // A name containing a space carries a declaration, e.g. int[] a, which allows the
            // short form int[] a= {. A bare name like a gets a= new int[] {.
            retVal = arrayIdentifier + "= {";
        }

        return retVal;
    }

    ///////////////////////////////////////////////////////////////////
    //
    // buildTernary()
    //
    ///////////////////////////////////////////////////////////////////
    Symbol buildTernary(String indent, String assignedVar,
                        CodeAttribute code) {
        // The ternary's condition is a two-operand compare of the values at depths 1 and 0. Its
        // two arms come from the block's thenBlock and elseBlock, each built as an expression for
        // assignedVar.
        readShort(operands);

        String type2 = ExprBuilder.stackTypeOf(this, 1, false, code, 1);
        String type1 =
            ExprBuilder.stackTypeOf(this, 0, false, code, 1);
        final String thenType = ExprBuilder.inferBranchType(block.thenBlock,
                                         code);
        final String elseType = ExprBuilder.inferBranchType(block.elseBlock, code);
        Symbol result1 = ExprBuilder.buildExpression(indent, this, code, 1, false,
                                              type1, null);
        Symbol result2 = ExprBuilder.buildExpression(indent, this, code, 0, false,
                                              type2, null);
        Symbol resultBlock1 = ExprBuilder.blockExpression(indent,
                                  block.thenBlock, code, assignedVar);
        Symbol resultBlock2 = ExprBuilder.blockExpression(indent,
                                  block.elseBlock, code, assignedVar);
        String expr;
        String test = result1.name;
        String rhsName = result2.name;
        String thenValue = resultBlock1.name;
        String elseValue = resultBlock2.name;

        // Boolean compares against a 0 or 1 constant collapse: IF_ICMPEQ of flag against 1 prints
        // flag, and against 0 prints (flag == false).
        switch (opcode) {
        case 0x9f: // IF_ICMPEQ
        case 0xa5: // IF_ACMPEQ
            expr = "(" + test + " == " + rhsName + ")";

            if (type2 != null && type2.equals("boolean")) {
                if (rhsName.equals("1"))
                    expr = test;
                else if (rhsName.equals("0"))
                    expr = "(" + test + " == false)";
            } else if (type1 != null && type1.equals("boolean")) {
                if (test.equals("1"))
                    expr = rhsName;
                else if (test.equals("0"))
                    expr = "(" + rhsName + " == false)";
            }

            break;

        case 0xa0: // IF_ICMPNE
        case 0xa6: // IF_ACMPNE
            expr = "(" + test + " != " + rhsName + ")";

            if (type2 != null && type2.equals("boolean")) {
                if (rhsName.equals("0"))
                    expr = test;
                else if (rhsName.equals("1"))
                    expr = "(" + test + " != true)";
            } else if (type1 != null && type1.equals("boolean")) {
                if (test.equals("0"))
                    expr = rhsName;
                else if (test.equals("1"))
                    expr = "(" + rhsName + " != true)";
            }

            break;

        case 0xa1: // IF_ICMPLT
            expr = "(" + test + " < " + rhsName + ")";

            if (type2 != null && type2.equals("boolean")) {
                if (rhsName.equals("1"))
                    expr = "(" + test + " == false)";
            } else if (type1 != null && type1.equals("boolean")
                       && test.equals("0")) {
                expr = rhsName;
            }

            break;

        case 0xa2: // IF_ICMPGE
            expr = "(" + test + " >= " + rhsName + ")";

            if (type2 != null && type2.equals("boolean")
                    && rhsName.equals("1"))
                expr = test;

            break;

        case 0xa3: // IF_ICMPGT
            expr = "(" + test + " > " + rhsName + ")";

            if (type2 != null && type2.equals("boolean")) {
                if (rhsName.equals("0"))
                    expr = test;
            } else if (type1 != null && type1.equals("boolean")
                       && test.equals("1")) {
                expr = "(" + rhsName + " == false)";
            }

            break;

        default: // IF_ICMPLE
            expr = "(" + test + " <= " + rhsName + ")";

            if (type2 != null && type2.equals("boolean")) {
                if (rhsName.equals("0"))
                    expr = "(" + test + " == false)";
            } else if (type1 != null && type1.equals("boolean")
                       && test.equals("1")) {
                expr = rhsName;
            }

            break;
        }

        // Arms that are 0 or 1 print as false or true when assignedVar equals boolean. Otherwise
        // an arm is converted only when the other arm's inferred type is boolean. So a boolean
        // target with arms 1 and 0 prints ( cond ? true : false ).
        if (assignedVar != null && assignedVar.equals("boolean")) {
            if (thenValue.equals("1"))
                thenValue = "true";
            else if (thenValue.equals("0"))
                thenValue = "false";

            if (elseValue.equals("1"))
                elseValue = "true";
            else if (elseValue.equals("0"))
                elseValue = "false";
        } else if ((thenType != null)
                   && thenType.equals("boolean")) {
            if (elseValue.equals("1"))
                elseValue = "true";
            else if (elseValue.equals("0"))
                elseValue = "false";
        } else if ((elseType != null) && elseType.equals("boolean")) {
            if (thenValue.equals("1"))
                thenValue = "true";
            else if (thenValue.equals("0"))
                thenValue = "false";
        }

        // The result is spaced and parenthesised, as in ( expr ? a : b ).
        return new Symbol("( " + expr + " ? " + thenValue + " : " + elseValue
                          + " )");
    }

    /**
     * Single-operand form of buildTernary. The tested value is on top of the stack and compared
     * with zero, using the same compare markers and NaN handling as the buildIf methods, but the
     * opening parenthesis is included because no prefix supplies it.
     */
    Symbol buildZeroTernary(String indent, String assignedVar,
                            CodeAttribute code) {
        String condType =
            ExprBuilder.stackTypeOf(this, 0, false, code, 1);
        final String thenType = ExprBuilder.inferBranchType(block.thenBlock,
                                         code);
        final String elseType = ExprBuilder.inferBranchType(block.elseBlock, code);
        Symbol result1 =
            ExprBuilder.buildExpression(indent, this, code, 0, false, "int", null);
        Symbol resultBlock1 = ExprBuilder.blockExpression(indent,
                                  block.thenBlock, code, assignedVar);
        Symbol resultBlock2 = ExprBuilder.blockExpression(indent,
                                  block.elseBlock, code, assignedVar);
        String expr;
        String test = result1.name;
        String thenValue = resultBlock1.name;
        String elseValue = resultBlock2.name;

        switch (opcode) {
        case 0x99: // IFEQ
            if (condType != null) {
                if (condType.equals("__cmpl__")) { // lcmp specialty
                    int i = test.indexOf(" < ");

                    expr = "(" + test.substring(0, i) + " == "
                           + test.substring(i + 3) + ")";
                    break;
                } else if (condType.equals("__cmpg__")) {
                    int i = test.indexOf(" > ");

                    expr = "(" + test.substring(0, i) + " == "
                           + test.substring(i + 3) + ")";
                    break;
                } else if (condType.equals("boolean")) {
                    expr = "(" + test + " == false)";
                    break;
                }
            }

            // Without a compare marker or a boolean, the value is compared with 0, giving for
            // example (n == 0).
            expr = "(" + test + " == 0)";
            break;

        case 0x9a: // IFNE
            if (condType != null) {
                if (condType.equals("__cmpl__")) { // lcmp specialty
                    int i = test.indexOf(" < ");

                    expr = "(" + test.substring(0, i) + " != "
                           + test.substring(i + 3) + ")";
                    break;
                } else if (condType.equals("__cmpg__")) {
                    int i = test.indexOf(" > ");

                    expr = "(" + test.substring(0, i) + " != "
                           + test.substring(i + 3) + ")";
                    break;
                } else if (condType.equals("boolean")) {
                    // A boolean tested with IFNE is true exactly when the value is, so the test is
                    // (flag).
                    expr = "(" + test + ")";
                    break;
                }
            }

            expr = "(" + test + " != 0)";
            break;

        case 0x9b: // IFLT
            if (condType != null) {
                if (condType.equals("__cmpl__")) { // after fcmpl or dcmpl a NaN passes this test
                    int i = test.indexOf(" < ");

                    expr = "(!" + test.substring(0, i) + " >= "
                           + test.substring(i + 3) + ")";
                    break;
                } else if (condType.equals("__cmpg__")) {
                    int i = test.indexOf(" > ");

                    expr = "(" + test.substring(0, i) + " < "
                           + test.substring(i + 3) + ")";
                    break;
                }
            }

            expr = "(" + test + " < 0)";
            break;

        case 0x9d: // IFGT
            if (condType != null) {
                if (condType.equals("__cmpl__")) { // lcmp specialty
                    int i = test.indexOf(" < ");

                    expr = "(" + test.substring(0, i) + " > "
                           + test.substring(i + 3) + ")";
                    break;
                } else if (condType.equals("__cmpg__")
                           || condType.equals("boolean")) {
                    // A boolean is greater than zero only when it is true, so the value itself is
                    // the test. After fcmpg, which yields 1 for NaN, the negated form below keeps
                    // the NaN case true.
                    expr = "(" + test + ")";
                    if (condType.equals("__cmpg__") && prev.opcode != 0x94) { // after fcmpg or dcmpg a NaN passes this test
                        int i = test.indexOf(" > ");

                        expr = "(!" + test.substring(0, i) + " <= "
                               + test.substring(i + 3) + ")";
                    }
                    break;
                }
            }

            expr = "(" + test + " > 0)";
            break;

        case 0x9e: // IFLE
            if (condType != null) {
                if (condType.equals("__cmpl__")) { // after fcmpl or dcmpl a NaN passes this test
                    int i = test.indexOf(" < ");

                    expr = "(!" + test.substring(0, i) + " > "
                           + test.substring(i + 3) + ")";
                    break;
                } else if (condType.equals("__cmpg__")) {
                    int i = test.indexOf(" > ");

                    expr = "(" + test.substring(0, i) + " <= "
                           + test.substring(i + 3) + ")";
                    break;
                } else if (condType.equals("boolean")) {
                    expr = "(" + test + " == false)";
                    break;
                }
            }

            expr = "(" + test + " <= 0)";
            break;

        default: // IFGE
            if (condType != null) {
                if (condType.equals("__cmpl__")) { // lcmp specialty
                    int i = test.indexOf(" < ");

                    expr = "(" + test.substring(0, i) + " >= "
                           + test.substring(i + 3) + ")";
                    break;
                } else if (condType.equals("__cmpg__")) {
                    int i = test.indexOf(" > ");

                    expr = "(" + test.substring(0, i) + " >= "
                           + test.substring(i + 3) + ")";
                    if (prev.opcode != 0x94) // after fcmpg or dcmpg a NaN passes this test
                        expr = "(!" + test.substring(0, i) + " < "
                               + test.substring(i + 3) + ")";
                    break;
                }
            }

            expr = "(" + test + " >= 0)";
            break;
        }

        if (assignedVar != null && assignedVar.equals("boolean")) {
            if (thenValue.equals("1"))
                thenValue = "true";
            else if (thenValue.equals("0"))
                thenValue = "false";

            if (elseValue.equals("1"))
                elseValue = "true";
            else if (elseValue.equals("0"))
                elseValue = "false";
        } else if ((thenType != null)
                   && thenType.equals("boolean")) {
            if (elseValue.equals("1"))
                elseValue = "true";
            else if (elseValue.equals("0"))
                elseValue = "false";
        } else if ((elseType != null) && elseType.equals("boolean")) {
            if (thenValue.equals("1"))
                thenValue = "true";
            else if (thenValue.equals("0"))
                thenValue = "false";
        }

        return new Symbol("( " + expr + " ? " + thenValue + " : " + elseValue
                          + " )");
    }

    /**
     * Builds "prefix a op b)" for a two-operand compare and appends an empty body "{ }" unless only
     * the expression is wanted: a test printed as a statement has both branches going on at the
     * same block. Comparisons of a boolean against a 0 or 1 constant become direct boolean tests.
     */
    Symbol buildIfHeader(String indent, String prefix,
                         boolean butOnlyExpr, CodeAttribute code,
                         int opcode) {
        readShort(operands);

        String type2 = ExprBuilder.stackTypeOf(this, 1, false, code, 1);
        String type1 = ExprBuilder.stackTypeOf(this, 0, false, code, 1);

        Symbol result1 = ExprBuilder.buildExpression(indent, this, code, 1, false,
                                              type1, null);
        Symbol result2 = ExprBuilder.buildExpression(indent, this, code, 0, false,
                                              type2, null);

        String condExpr;
        String op1 = result1.name;
        String op2 = result2.name;

        switch (opcode) {
        case 0x9f: // IF_ICMPEQ
        case 0xa5: // IF_ACMPEQ
            condExpr = op1 + " == " + op2;

            if (type2 != null && type2.equals("boolean")) {
                if (op2.equals("1"))
                    condExpr = op1;
                else if (op2.equals("0"))
                    condExpr = "(" + op1 + " == false)";
            } else if (type1 != null && type1.equals("boolean")) {
                if (op1.equals("1"))
                    condExpr = op2;
                else if (op1.equals("0"))
                    condExpr = op2 + " == false";
            }

            break;

        case 0xa0: // IF_ICMPNE
        case 0xa6: // IF_ACMPNE
            // Boolean compares collapse here as well: IF_ICMPNE of flag against 0 gives flag, and
            // against 1 gives flag != true.
            condExpr = op1 + " != " + op2;

            if (type2 != null && type2.equals("boolean")) {
                if (op2.equals("0"))
                    condExpr = op1;
                else if (op2.equals("1"))
                    condExpr = op1 + " != true";
            } else if (type1 != null && type1.equals("boolean")) {
                if (op1.equals("0"))
                    condExpr = op2;
                else if (op1.equals("1"))
                    condExpr = op2 + " != true";
            }

            break;

        case 0xa1: // IF_ICMPLT
            condExpr = op1 + " < " + op2;

            if (type2 != null && type2.equals("boolean")) {
                if (op2.equals("1"))
                    condExpr = op1 + " == false";
            } else if (type1 != null && type1.equals("boolean")
                       && op1.equals("0")) {
                condExpr = op2;
            }

            break;

        case 0xa2: // IF_ICMPGE
            condExpr = op1 + " >= " + op2;

            if (type2 != null && type2.equals("boolean") && op2.equals("1"))
                condExpr = op1;

            break;

        case 0xa3: // IF_ICMPGT
            condExpr = op1 + " > " + op2;

            if (type2 != null && type2.equals("boolean")) {
                if (op2.equals("0"))
                    condExpr = op1;
            } else if (type1 != null && type1.equals("boolean")
                       && op1.equals("1")) {
                condExpr = op2 + " == false";
            }

            break;

        default: // IF_ICMPLE
            condExpr = op1 + " <= " + op2;

            if (type2 != null && type2.equals("boolean")) {
                if (op2.equals("0"))
                    condExpr = op1 + " == false";
            } else if (type1 != null && type1.equals("boolean")
                       && op1.equals("1")) {
                condExpr = op2;
            }

            break;
        }

        // The prefix supplies the opening text, so a prefix of if ( with a == b gives if (a == b).
        condExpr = prefix + condExpr + ")";

        if (!butOnlyExpr)
            condExpr += "{ }";

        return new Symbol(condExpr);
    }

    /**
     * Hands the collected initializer lines to the field chosen by beginArrayInit. initField must
     * have been set there first.
     */
    static void flushInitLines() {
        initField.setInitialValues(initLines);
    }
}
