/*
 * Rebuilds Java source text from a method's bytecode by asking, for a given instruction, which
 * value sits at a chosen depth of the operand stack, and walking the instruction chain backwards
 * while a depth counter is adjusted for every push and pop. buildExpression renders that value as
 * an expression string and stackTypeOf runs the same walk to infer its type. buildLines
 * and render drive the walks block by block, adding one text line per instruction to
 * the shared Instruction.outputLines vector and returning that vector when the block ends. The
 * call, argument, array and ternary builders recurse back into buildExpression for receivers,
 * operands and branch values. Much of the state is static and shared with Instruction and
 * Descriptors (outputLines, initLines, collectingInit, skipNext, indentLevel), so blocks must be
 * rendered one at a time and in order.
 */
package raldevel.javadis;

import java.io.IOException;
import java.util.Vector;

import raldevel.Decompiler;

/**
 * Builds Java source text for statements and expressions from chains of
 * bytecode instructions by walking the operand stack backwards.
 */
class ExprBuilder implements Opcodes {
    private static int pendingCount;
    /**
     * Source literals for the upper-case letters, indexed by character code minus 65: index 0
     * holds 'A' and index 25 holds 'Z'. buildExpression uses them when a bipush constant is
     * expected as a char.
     */
    private static String[] upperCharLiterals = { "'A'", "'B'", "'C'", "'D'", "'E'", "'F'", "'G'", "'H'", "'I'",
            "'J'", "'K'", "'L'", "'M'", "'N'", "'O'", "'P'", "'Q'", "'R'", "'S'", "'T'", "'U'", "'V'", "'W'", "'X'", "'Y'",
            "'Z'" };
    /**
     * Lower-case counterpart of upperCharLiterals, indexed by character code minus 97: index 0
     * holds 'a' and index 25 holds 'z'.
     */
    private static String[] lowerCharLiterals = { "'a'", "'b'", "'c'", "'d'", "'e'", "'f'", "'g'", "'h'", "'i'",
            "'j'", "'k'", "'l'", "'m'", "'n'", "'o'", "'p'", "'q'", "'r'", "'s'", "'t'", "'u'", "'v'", "'w'", "'x'", "'y'",
            "'z'" };

    // returns the opcode of the opposite conditional branch, or the opcode itself
    static int invertIfOpcode(final int op) {
        // The conditional branch opcodes come in adjacent pairs that test opposite conditions
        // (153/154 through 165/166, and 198/199), so each is mapped to its partner: 157 gives 158
        // and 158 gives 157. Any other opcode, such as 167 or an arithmetic opcode, comes back
        // unchanged, so callers can pass every instruction through here without first checking its
        // kind.
        switch (op) {
            case 153:
                return 154;
            case 154:
                return 153;
            case 155:
                return 156;
            case 156:
                return 155;
            case 157:
                return 158;
            case 158:
                return 157;
            case 159:
                return 160;
            case 160:
                return 159;
            case 161:
                return 162;
            case 162:
                return 161;
            case 163:
                return 164;
            case 164:
                return 163;
            case 165:
                return 166;
            case 166:
                return 165;
            case 198:
                return 199;
            case 199:
                return 198;
            default:
                return op;
        }
    }

    // renders the instructions of one block as statements, or as a comma separated list when select is set
    static Vector buildLines(Instruction ins, final String indent, final String terminator, final CodeAttribute code, final boolean select, final boolean unInvert) throws IOException {
        // emitStatement receives both texts. In statement mode every instruction ends with "; "
        // and a test opens with "if (". In select mode each item ends with a comma, a newline and
        // the indent, and a test opens with a bare "(", so the pieces join into one
        // comma-separated expression list.
        String closeExpr = "; ";
        String predicateText = "if (";
        if (select) {
            closeExpr = new StringBuffer(",").append(Chars.NEWLINE).append(indent).toString();
            predicateText = "(";
        }
        // Each pass renders one instruction and then follows ins.next. The loop ends only by
        // returning, at the last instruction of the chain or where the next instruction belongs to
        // a different block.
        while (true) {
            // outputLines is shared static state. The end-of-block step below sets it to null, so
            // each block's vector is created lazily when its first instruction is rendered.
            if (Instruction.outputLines == null) {
            	Instruction.outputLines = new Vector(5);
            }
            // Line markers are written only in statement mode and only for a positive blockId.
            // They take their own entry in the vector, ahead of the instruction's text.
            if (!select && Chars.showLineNumbers && ins.blockId > 0) {
            	Instruction.outputLines.addElement(new StringBuffer("/* line ").append(ins.blockId).append(" */").append(Chars.NEWLINE).toString());
            }
            // Entering a loop clears the shared skipNext flag. That flag is passed to
            // Descriptors.simplifyExpr and also decides at block end whether a collected loop
            // header is flushed. Array creations flagged isMultiArray leave the flag as it is.
            if (ins.block.loopEntry && !ins.isMultiArray) {
            	Instruction.skipNext = false;
            }
            if (Decompiler.debug) {
                System.out.println(new StringBuffer("// ins= ").append(ins).toString());
            }
            int op;
            // With unInvert false the opcode is passed through invertIfOpcode, so a conditional
            // branch is rendered with the opposite test. Non-branch opcodes are returned unchanged
            // by that mapping, so they render the same in both modes.
            if (!unInvert) {
                op = invertIfOpcode(ins.opcode);
            } else {
                op = ins.opcode;
            }
            // text stays null when the instruction produces no statement of its own. In that case
            // nothing is added to any vector and the instruction's line position is not recorded.
            String text = null;
            switch (op) {
                case 170: // tableswitch
                case 171: { // lookupswitch
                    // The switch key is the value directly below the switch instruction (depth 0,
                    // starting from ins.prev), rendered with int as its expected type.
                    final String key = buildExpression(indent, ins, code, 0, false, "int", null).name;
                    final StringBuffer cases = new StringBuffer();
                    cases.append(new StringBuffer(String.valueOf(indent)).append(StructBlock.indent).append("switch (").append(key).append(") {").append(terminator).toString());
                    // Each region lists its case values in targets. A region that covers all
                    // targets also gets a default label, and every region ends with a goto to its
                    // owner's label. The switch body is therefore a flat jump table; the code at
                    // each target is rendered elsewhere.
                    for (ListNode rgns = ((SwitchInstruction) ins).cases; rgns != null; rgns = rgns.next) {
                        final RegionInfo rgn = (RegionInfo) rgns.value;
                        if (rgn.isAllTargets()) {
                            cases.append(new StringBuffer(String.valueOf(indent)).append(StructBlock.indent).append(StructBlock.indent).append("default:").append(terminator).toString());
                        }
                        for (IntList labels = rgn.targets; labels != null; labels = labels.next) {
                            cases.append(new StringBuffer(String.valueOf(indent)).append(StructBlock.indent).append(StructBlock.indent).append("case ").append(labels.value).append(
                                    ":").append(terminator).toString());
                        }
                        cases.append(new StringBuffer(String.valueOf(indent)).append(StructBlock.indent)
                                .append(StructBlock.indent).append(StructBlock.indent).append("goto ").append(
                                        ((SwitchInstruction) ins).labelOf(rgn.getOwner())).append(closeExpr).append(
                                        terminator).append("").append(Chars.NEWLINE).toString());
                    }
                    cases.append(new StringBuffer(String.valueOf(indent)).append(StructBlock.indent).append("}").toString());
                    text = cases.toString();
                    break;
                }
                default:
                    // Every opcode other than the two switch forms renders itself through
                    // emitStatement, which is given the opener, the terminator and the mode chosen
                    // above, except a store whose value a later use takes (storedValueCopy): it
                    // prints there; and an instruction of a copy of a finally's code (finallyCopy)
                    // prints nothing. A null Symbol means no text for this instruction.
                    final Symbol expr = storedValueCopy(ins, code) != null || ins.finallyCopy ? null
                            : ins.emitStatement(op, code, predicateText, closeExpr, indent, terminator, select);
                    if (expr != null) {
                        text = expr.name;
                    }
                    break;
            }
            if (text != null) {
                final String original = text;
                // Descriptors.simplifyExpr rewrites the raw text. When it returns null, the
                // instruction's offset, its opcode label and the raw text are printed to standard
                // output, and the instruction contributes no line.
                text = Descriptors.simplifyExpr(Instruction.skipNext, text, code);
                if (text == null) {
                    System.out.println(new StringBuffer().append(ins.offset).append(": ").append(NAMES[op]).toString());
                    System.out.println(new StringBuffer("name= ").append(original).toString());
                }
            }
            if (text != null) {
                // Only statement mode adds the indent and the terminator. In select mode the bare
                // text is stored for the caller to join with the others.
                if (!select) {
                    text = new StringBuffer(String.valueOf(indent)).append(text).append(terminator).toString();
                }
                // Re-created here if it is null at this point, so the add below always has a
                // vector to write to.
                if (Instruction.outputLines == null) {
                	Instruction.outputLines = new Vector(10);
                }
                // While an array initializer is gathered, statements go to the separate initLines
                // vector. They get no line position because they are handed over as a unit through
                // flushInitLines at the end of a block.
                if (Instruction.collectingInit) {
                	Instruction.initLines.addElement(text);
                } else {
                	Instruction.outputLines.addElement(text);
                    // lineNumber and textLines record exactly where this instruction's text
                    // was stored. buildExpression later uses them to null out an increment's own
                    // line when it folds that increment into an x++ or x-- expression.
                    ins.lineNumber = Instruction.outputLines.size() - 1;
                    ins.textLines = Instruction.outputLines;
                }
            }
            // The vector is captured before outputLines is cleared. The caller receives this
            // block's lines, and the next block starts with a fresh vector.
            final Vector v = Instruction.outputLines;
            // A block ends at the last instruction of the chain or where the next instruction
            // belongs to a different FlowBlock.
            if (ins.next == null || ins.next.block != ins.block) {
            	Instruction.outputLines = null;
                // A pending array initializer is flushed and closed at block end unless skipNext is set.
                // In that case collectingInit stays true and the next block's statements keep going
                // to initLines.
                if (Instruction.collectingInit && !Instruction.skipNext) {
                	Instruction.initField.setInitialValues(Instruction.initLines);
                	Instruction.collectingInit = false;
                }
                return v;
            }
            ins = ins.next;
        }
    }

    /**
     * Valid only for codes 65 to 90; any other value indexes outside the table and throws
     * ArrayIndexOutOfBoundsException. For example, 66 yields 'B'.
     */
    static String upperCharLiteral(final int i) {
        return upperCharLiterals[i - 65];
    }

    /**
     * Valid only for codes 97 to 122; outside that range the array access throws. For example, 100
     * yields 'd'.
     */
    static String lowerCharLiteral(final int i) {
        return lowerCharLiterals[i - 97];
    }

    static String descriptorToTypeName(String type, final String objName) {
        if (type.indexOf("F") >= 0) {
            type = "float";
        } else if (type.indexOf("D") >= 0) {
            type = "double";
        } else if (type.indexOf("J") >= 0) {
            type = "long";
        } else if (type.indexOf("I") >= 0) {
            type = "int";
        } else if (type.indexOf("O") >= 0 || type.indexOf("o") >= 0) {
            type = objName;
        } else if (type.indexOf("S") >= 0) {
            type = "short";
        } else if (type.indexOf("B") >= 0) {
            type = "byte";
        } else if (type.indexOf("C") >= 0) {
            type = "char";
        } else if (type.indexOf("Z") >= 0) {
            type = "boolean";
        }
        return type;
    }

    // renders the instructions of one block as plain statements with explicit gotos and try/catch markers
    static Vector render(Instruction ins, final String indent, final CodeAttribute code) throws IOException {
        // Renders one block like buildLines in statement mode, but keeps every jump
        // explicit and adds try, catch and finally markers. Unstructured conditional branches
        // become "if (...) goto label;" and gotos become bare goto lines. Indentation comes from
        // the shared Descriptors.indentLevel. The indent argument is appended at the ends of
        // switch and finally lines and is passed to terminateLine.
        while (true) {
            if (Instruction.outputLines == null) {
            	Instruction.outputLines = new Vector(5);
            }
            if (Chars.showLineNumbers && ins.blockId > 0) {
            	Instruction.outputLines.addElement(new StringBuffer("/* line ").append(ins.blockId).append(" */").append(
                        Chars.NEWLINE).toString());
            }
            String statement = null;
            // An instruction carrying jumpInfo opens a try block. The marker is written at the
            // current level and the level is raised, so every line up to the matching tempInfo is
            // indented one step deeper.
            if (ins.jumpInfo != null) {
            	Instruction.outputLines.addElement(new StringBuffer(String.valueOf(Descriptors.indentOf(Descriptors.indentLevel))).append("try {").append(Chars.NEWLINE).toString());
                Descriptors.indentLevel++;
            }
            // If the instruction is the last one or the next opcode is 87, the try block is closed
            // here, before the instruction's own statement. Otherwise it is closed after the
            // statement, further below. The two conditions exclude each other, so indentLevel is
            // lowered exactly once per tempInfo and try markers stay balanced.
            if (ins.tempInfo != null && (ins.next == null || ins.next.opcode == 87)) {
                Descriptors.indentLevel--;
                Instruction.outputLines.addElement(new StringBuffer(String.valueOf(Descriptors.indentOf(Descriptors.indentLevel))).append("}").append(Chars.NEWLINE).toString());
            }
            // storeInfo marks the start of a handler. A catchIndex of 0 writes "finally"; any
            // other index writes only the opening "catch (" at the current indent level.
            if (ins.storeInfo != null) {
                if (ins.storeInfo.high == 0) {
                	Instruction.outputLines.addElement(new StringBuffer(String.valueOf(Descriptors.indentOf(Descriptors.indentLevel))).append("finally").append(indent).toString());
                } else {
                	Instruction.outputLines.addElement(new StringBuffer(String.valueOf(Descriptors.indentOf(Descriptors.indentLevel))).append("catch (").toString());
                }
            }
            switch (ins.opcode) {
                case 153:
                case 154:
                case 155:
                case 156:
                case 157:
                case 158:
                case 198:
                case 199: {
                    // Conditional branches inside a structured block produce no text here, because
                    // the block structure already expresses them. Otherwise the two-byte offset is
                    // read and turned into a target label through labelAt.
                    if (ins.block.structured) {
                        break;
                    }
                    final int dest = ins.readShort();
                    Symbol expr = ins.buildCondition("", ins.opcode, code);
                    statement = new StringBuffer("if (").append(expr.name).append("goto ").append(ins.labelAt(dest, code)).append("; ").toString();
                    break;
                }
                case 159:
                case 160:
                case 161:
                case 162:
                case 163:
                case 164:
                case 165:
                case 166: {
                    if (ins.block.structured) {
                        break;
                    }
                    // The two-operand compares 159 to 162, 165 and 166 build their whole header
                    // from both operands through buildIfHeader, and the goto clause is then
                    // appended to it.
                    final String header = ins.buildIfHeader("", "if (", true, code, ins.opcode).name;
                    final int dest2 = ins.readShort();
                    statement = new StringBuffer(String.valueOf(header)).append("goto ").append(ins.labelAt(dest2, code)).append("; ").toString();
                    break;
                }
                // The jump is added to outputLines directly, and statement stays null.
                // terminateLine therefore receives null for this instruction, and no second line
                // is stored.
                case 167: { // goto
                    final int dest3 = ins.readShort();
                    Instruction.outputLines.addElement(new StringBuffer(String.valueOf(Descriptors.indentOf(Descriptors.indentLevel))).append("goto ").append(
                    		ins.labelAt(dest3, code)).append("; ").append(Chars.NEWLINE).toString());
                    break;
                }
                case 170: // tableswitch
                case 171: { // lookupswitch
                    final String key = buildExpression("", ins, code, 0, false, "int", null).name;
                    final StringBuffer cases = new StringBuffer();
                    cases.append(new StringBuffer(StructBlock.indent).append("switch (").append(key).append(
                            ") {").append(indent).toString());
                    for (ListNode rgns = ((SwitchInstruction) ins).cases; rgns != null; rgns = rgns.next) {
                        final RegionInfo rgn = (RegionInfo) rgns.value;
                        if (rgn.isAllTargets()) {
                            cases.append(new StringBuffer(String.valueOf(Descriptors.indentOf(Descriptors.indentLevel))).append(StructBlock.indent).append(
                                    StructBlock.indent).append("default:").append(indent).toString());
                        }
                        for (IntList labels = rgn.targets; labels != null; labels = labels.next) {
                            cases.append(new StringBuffer(String.valueOf(Descriptors.indentOf(Descriptors.indentLevel))).append(StructBlock.indent).append(
                                    StructBlock.indent).append("case ").append(labels.value).append(
                                    ":").append(indent).toString());
                        }
                        cases.append(new StringBuffer(String.valueOf(Descriptors.indentOf(Descriptors.indentLevel))).append(StructBlock.indent).append(
                                StructBlock.indent).append(StructBlock.indent).append("goto ").append(((SwitchInstruction) ins).labelOf(rgn.getOwner())).append("; ").append(
                                indent).append("").append(Chars.NEWLINE).toString());
                    }
                    cases.append(new StringBuffer(String.valueOf(Descriptors.indentOf(Descriptors.indentLevel))).append(StructBlock.indent).append("}").append(indent).toString());
                    statement = cases.toString();
                    break;
                }
                // The wide jump reads a four-byte offset from the operands instead of two. Apart
                // from that it is written like 167.
                case 200: { // goto_w
                    final int dest = ins.readInt(ins.operands);
                    Instruction.outputLines.addElement(new StringBuffer(String.valueOf(Descriptors.indentOf(Descriptors.indentLevel))).append("goto ").append(
                    		ins.labelAt(dest, code)).append("; ").append(Chars.NEWLINE).toString());
                    break;
                }
                default: {
                    // All other opcodes go through emitStatement with fixed "if (" and "; " texts
                    // and a four-space indent, except a store whose value a later use takes
                    // (storedValueCopy): it prints there. The indent argument is passed as the
                    // terminator and select is true.
                    final Symbol expr = storedValueCopy(ins, code) != null ? null
                            : ins.emitStatement(ins.opcode, code, "if (", "; ", "    ", indent, true);
                    if (expr != null && expr.name != null) {
                        statement = expr.name;
                    }
                    break;
                }
            }
            // A nested class rendered by the statement may have cleared the shared vector.
            if (Instruction.outputLines == null) {
            	Instruction.outputLines = new Vector(10);
            }
            // terminateLine completes the line. A null result, including the one for instructions
            // that produced no statement, adds nothing and leaves the instruction's recorded line
            // position unchanged.
            final String text = Descriptors.terminateLine(Instruction.skipNext, statement, code, indent);
            if (text != null) {
            	Instruction.outputLines.addElement(text);
                ins.lineNumber = Instruction.outputLines.size() - 1;
                ins.textLines = Instruction.outputLines;
            }
            // This is the counterpart of the close above, used when another instruction follows
            // and it is not 87. The closing brace then comes after this instruction's statement.
            if (ins.tempInfo != null && ins.next != null && ins.next.opcode != 87) {
                Descriptors.indentLevel--;
                Instruction.outputLines.addElement(new StringBuffer(String.valueOf(Descriptors.indentOf(Descriptors.indentLevel))).append("}").append(Chars.NEWLINE).toString());
            }
            final Vector v = Instruction.outputLines;
            // At a block boundary the shared vector is handed back and the field is cleared, as in
            // buildLines.
            if (ins.next == null || ins.next.block != ins.block) {
            	Instruction.outputLines = null;
                return v;
            }
            ins = ins.next;
        }
    }

    // true if ins loads the local variable with the given index
    static boolean isLoadOfIndex(final Instruction ins, final int index) {
        // Opcodes 21 to 25 carry the slot in their operand. Opcodes 26 to 45 form five groups of
        // four whose slot is fixed by position in the group, 0 to 3, so 27, 31, 35, 39 and 43 all
        // refer to slot 1. Any other opcode counts as no load and gives false.
        int localIndex;
        switch (ins.opcode) {
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                localIndex = ins.localIndex();
                break;
            case 26:
                localIndex = 0;
                break;
            case 27:
                localIndex = 1;
                break;
            case 28:
                localIndex = 2;
                break;
            case 29:
                localIndex = 3;
                break;
            case 30:
                localIndex = 0;
                break;
            case 31:
                localIndex = 1;
                break;
            case 32:
                localIndex = 2;
                break;
            case 33:
                localIndex = 3;
                break;
            case 34:
                localIndex = 0;
                break;
            case 35:
                localIndex = 1;
                break;
            case 36:
                localIndex = 2;
                break;
            case 37:
                localIndex = 3;
                break;
            case 38:
                localIndex = 0;
                break;
            case 39:
                localIndex = 1;
                break;
            case 40:
                localIndex = 2;
                break;
            case 41:
                localIndex = 3;
                break;
            case 42:
                localIndex = 0;
                break;
            case 43:
                localIndex = 1;
                break;
            case 44:
                localIndex = 2;
                break;
            case 45:
                localIndex = 3;
                break;
            default:
                return false;
        }
        if (localIndex == index) {
            return true;
        }
        return false;
    }

    // true for the local variable store opcodes
    static boolean isStoreOpcode(final int op) {
        // Accepts exactly the contiguous range 54 to 78. The opcodes 79 to 86, which
        // buildExpression treats as popping three values, are not included.
        switch (op) {
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
                return true;
            default:
                return false;
        }
    }

    /**
     * Unlike descriptorToTypeName, this matches whole strings only. "D" and "VD" become double,
     * while "DD" or a type name already spelled out is returned unchanged.
     */
    static String signatureType(String tmpCat) {
        if (tmpCat.equals("D") || tmpCat.equals("VD")) {
            tmpCat = "double";
        } else if (tmpCat.equals("F") || tmpCat.equals("VF")) {
            tmpCat = "float";
        } else if (tmpCat.equals("J") || tmpCat.equals("VJ")) {
            tmpCat = "long";
        } else if (tmpCat.equals("I") || tmpCat.equals("VI")) {
            tmpCat = "int";
        }
        return tmpCat;
    }

    /**
     * Slots below the method's argument count take the declared parameter type. Other slots use
     * the type of the register (once allocated) of the block's definition or else its use, then
     * the declared type from the block's locals, and otherwise the type text that
     * setBlockLocalType keeps in localNames. The result is null if none is known. bp.locals must be
     * non-null, which the callers check first.
     */
    static String localVariableType(final FlowBlock bp, final int index, final CodeAttribute code) {
        String type = null;
        if (index < code.getArgCount()) {
            type = code.getParamType(index);
        } else {
            final DefUse du = bp.locals[index] != null ? bp.locals[index].def : bp.catchTypes[index];
            if (du != null && du.source != null) {
                type = du.source.type;
            }
            if (type == null && bp.locals[index] != null && bp.locals[index].def != null) {
                type = bp.locals[index].def.label;
            }
            if (type == null) {
                type = bp.localNames[index];
            }
        }
        return type;
    }

    // true when the dup2, dup2_x1 or dup2_x2 (92 to 94) dup copies one long or double
    static boolean copiesWide(final Instruction dup, final CodeAttribute code) {
        final String type = stackTypeOf(dup, 0, false, code);
        return "long".equals(type) || "double".equals(type);
    }

    // infers the type of the value at stack depth pushIdx before r (or at r when self is set)
    static String stackTypeOf(final Instruction r, int pushIdx, final boolean self, final CodeAttribute code, final int arg) {
        // pushIdx counts how many values lie above the wanted one at the starting point. Walking
        // backwards, a push seen while pushIdx is above 0 put something above the target, so the
        // count drops by one. An instruction that consumed values raises the count by its net
        // pops. The instruction reached with pushIdx 0 produced the target, and its result type is
        // returned. Example: before an int add preceded by loads of a then b, depth 1 steps past b
        // (1 to 0) and returns a's type.
        FlowBlock bp = r.block;
        Instruction start;
        if (self) {
            start = r;
        } else {
            start = r.prev;
        }
        for (Instruction p = start; p != null; p = p.prev) {
            // When the walk leaves the current block, and that block has exactly one predecessor
            // which is structured, it jumps to the predecessor's last instruction. Values pushed
            // inside a preceding conditional are therefore found. A value below one that several
            // predecessors leave, a conditional expression's, is looked for from the last
            // instruction of the first one, as buildExpression does. In every other case it
            // simply follows prev.
            if (bp != null && p.block != bp && bp.hasOnePred()) {
                final FlowBlock pred = (FlowBlock) bp.preds.value;
                if (pred.structured) {
                    p = pred.findLastInstruction();
                    bp = p.block;
                }
            } else if (bp != null && p.block != bp && p.next.block == bp && pushIdx > 0 && bp.preds != null) {
                final Instruction last = ((FlowBlock) bp.preds.value).findLastInstruction();
                if (last != null && last.offset < p.offset) {
                    p = last;
                    bp = p.block;
                }
            }
            // Wide results are recognised from the STACK_EFFECT signature before the per-opcode
            // cases. Any instruction whose signature is F, D or J, with or without a leading V,
            // answers float, double or long at depth 0, except an array element store (79 to
            // 86), which leaves the array below it.
            final String sig = STACK_EFFECT[p.opcode];
            if (pushIdx == 0 && (p.opcode < 79 || p.opcode > 86)) {
                if (sig.equals("F") || sig.equals("VF")) {
                    return "float";
                }
                if (sig.equals("D") || sig.equals("VD")) {
                    return "double";
                }
                if (sig.equals("J") || sig.equals("VJ")) {
                    return "long";
                }
            }
            // a dup2 to dup2_x2 (92 to 94) of one long or double moves one value, as the dup of
            // the same depth (89 to 91) does
            switch (p.opcode >= 92 && p.opcode <= 94 && copiesWide(p, code) ? p.opcode - 3 : p.opcode) {
                // Opcode 1 pushes null (buildExpression renders it as "null"). Its type is
                // reported as the placeholder "obj", which ternary merging below treats as the
                // weaker choice.
                case 1:
                    if (pushIdx == 0) {
                        return "obj";
                    }
                    --pushIdx;
                    break;
                case 2:
                // Opcodes 2 to 8 push small int constants; buildExpression renders each as its
                // opcode minus 3.
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    if (pushIdx == 0) {
                        return "int";
                    }
                    --pushIdx;
                    break;
                // The float, double and long constants 9 to 15 are already answered by the
                // signature check at depth 0, so here they only count as a push.
                case 9:
                case 10:
                    --pushIdx;
                    break;
                case 11:
                case 12:
                case 13:
                    --pushIdx;
                    break;
                case 14:
                case 15:
                    --pushIdx;
                    break;
                case 16:
                    if (pushIdx == 0) {
                        return "int";
                    }
                    --pushIdx;
                    break;
                case 17:
                    if (pushIdx == 0) {
                        return "int";
                    }
                    --pushIdx;
                    break;
                // The one-byte pool index is read as a signed byte, so 256 is added to negative
                // values; for example, -56 becomes 200. The class of the pool entry decides the
                // type, and anything that is neither an int, a float nor a class constant is taken
                // to be a String.
                case 18:
                    if (pushIdx == 0) {
                        int i = p.operands[0];
                        if (i < 0) {
                            i += 256;
                        }
                        if (code.classReader.getConstant(i) instanceof IntConstant) {
                            return "int";
                        }
                        if (code.classReader.getConstant(i) instanceof FloatConstant) {
                            return "float";
                        }
                        if (code.classReader.getConstant(i) instanceof ClassConstant) {
                            return "Class";
                        }
                        return "String";
                    }
                    --pushIdx;
                    break;
                // Opcodes 19 and 20 use a two-byte index and also recognise double and long
                // entries. The fallback is again String.
                case 19:
                case 20:
                    if (pushIdx == 0) {
                        final int i = p.readUShort();
                        if (code.classReader.getConstant(i) instanceof IntConstant) {
                            return "int";
                        }
                        if (code.classReader.getConstant(i) instanceof FloatConstant) {
                            return "float";
                        }
                        if (code.classReader.getConstant(i) instanceof ClassConstant) {
                            return "Class";
                        }
                        if (code.classReader.getConstant(i) instanceof DoubleConstant) {
                            return "double";
                        }
                        if (code.classReader.getConstant(i) instanceof LongConstant) {
                            return "long";
                        }
                        return "String";
                    }
                    --pushIdx;
                    break;
                // For 21 the slot type comes from the block's locals table, borrowed from condHead
                // when the block has none. Without either, a parameter's type or int is assumed.
                case 21:
                    if (pushIdx == 0) {
                        FlowBlock bp2 = p.block;
                        if (bp2.locals == null && bp2.condHead != null) {
                            bp2 = bp2.condHead;
                        }
                        if (bp2.locals != null) {
                            return localVariableType(bp2, p.localIndex(), code);
                        }
                        if (p.localIndex() < code.getArgCount()) {
                            return code.getParamType(p.localIndex());
                        }
                        return "int";
                    }
                    --pushIdx;
                    break;
                case 22:
                case 23:
                case 24:
                case 30:
                case 31:
                case 32:
                case 33:
                    --pushIdx;
                    break;
                // For 25 the block's locals are asked first; otherwise code.getLocalType resolves
                // the slot as seen at this instruction.
                case 25:
                    if (pushIdx == 0) {
                        final int index = p.localIndex();
                        if (p.block.locals != null) {
                            return localVariableType(p.block, index, code);
                        }
                        return code.getLocalType(index, p);
                    }
                    --pushIdx;
                    break;
                // Opcodes 26 to 29 imply slots 0 to 3 (opcode minus 26). Without a locals table
                // they fall back to a parameter's type or int.
                case 26:
                case 27:
                case 28:
                case 29:
                    if (pushIdx == 0) {
                        if (p.block.locals != null) {
                            final int index = p.opcode - 26;
                            return localVariableType(p.block, index, code);
                        }
                        if (p.opcode - 26 < code.getArgCount()) {
                            return code.getParamType(p.opcode - 26);
                        }
                        return "int";
                    }
                    --pushIdx;
                    break;
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                    --pushIdx;
                    break;
                // Opcodes 42 to 45 imply slots 0 to 3. The method's local variable table is
                // preferred when it covers the slot, then the block's locals, and last
                // getLocalType.
                case 42:
                case 43:
                case 44:
                case 45:
                    if (pushIdx == 0) {
                        final int index = p.opcode - 42;
                        if (code.method.paramTypes != null
                                && index < code.method.paramTypes.length) {
                            return code.getLocalType(index, p);
                        }
                        if (p.block.locals != null) {
                            return localVariableType(p.block, index, code);
                        }
                        return code.getLocalType(index, p);
                    }
                    --pushIdx;
                    break;
                // Opcode 46 pops an array and an index and pushes one element, a net pop of one.
                // The count therefore rises by one when the element is not the target.
                case 46:
                    if (pushIdx == 0) {
                        return "int";
                    }
                    ++pushIdx;
                    break;
                case 47:
                case 48:
                case 49:
                    ++pushIdx;
                    break;
                // For 50 and 51 the element type is derived from the array operand one value
                // below, by stripping one trailing [] from its inferred type; for example,
                // String[][] becomes String[].
                case 50:
                    if (pushIdx == 0) {
                        String cat = stackTypeOf(p, 1, false, code);
                        if (cat != null && cat.endsWith("[]")) {
                            cat = cat.substring(0, cat.length() - 2);
                        }
                        return cat;
                    }
                    ++pushIdx;
                    break;
                case 51:
                    if (pushIdx == 0) {
                        String cat = stackTypeOf(p, 1, false, code);
                        if (cat != null && cat.endsWith("[]")) {
                            cat = cat.substring(0, cat.length() - 2);
                        }
                        return cat;
                    }
                    ++pushIdx;
                    break;
                case 52:
                    if (pushIdx == 0) {
                        return "char";
                    }
                    ++pushIdx;
                    break;
                case 53:
                    if (pushIdx == 0) {
                        return "short";
                    }
                    ++pushIdx;
                    break;
                // Stores and 87 pop one value, 79 to 86 pop three, and 88 pops two. None of them
                // pushes, so the count rises by those amounts.
                case 54:
                case 55:
                case 56:
                case 57:
                case 58:
                case 59:
                case 60:
                case 61:
                case 62:
                case 63:
                case 64:
                case 65:
                case 66:
                case 67:
                case 68:
                case 69:
                case 70:
                case 71:
                case 72:
                case 73:
                case 74:
                case 75:
                case 76:
                case 77:
                case 78:
                case 87:
                    ++pushIdx;
                    break;
                case 79:
                case 80:
                case 81:
                case 82:
                case 83:
                case 84:
                case 85:
                case 86:
                    pushIdx += 3;
                    break;
                case 88:
                    pushIdx += 2;
                    break;
                // Both copies left by 89 come from the single value beneath it. A target at depth
                // 0 or 1 is therefore that value, and the walk continues looking for depth 0.
                // Deeper targets lose the one extra copy; for example, depth 3 becomes 2.
                case 89: // dup
                    if (pushIdx != 0 && pushIdx != 1) {
                        --pushIdx;
                        break;
                    }
                    pushIdx = 0;
                    break;
                // Opcode 90 inserts a copy of the top value below the second one. Depths 0 and 2
                // both refer to the copied value, depth 1 keeps its place, and deeper targets drop
                // by one.
                case 90: // dup_x1
                    if (pushIdx != 0 && pushIdx != 2) {
                        if (pushIdx != 1) {
                            --pushIdx;
                        }
                        break;
                    }
                    pushIdx = 0;
                    break;
                // Opcode 91 inserts the copy three deep. Depths 0 and 3 are the copied value,
                // depths 1 and 2 are unchanged, and anything above 3 drops by one.
                case 91: // dup_x2
                    if (pushIdx != 0 && pushIdx != 3) {
                        if (pushIdx > 3) {
                            --pushIdx;
                        }
                        break;
                    }
                    pushIdx = 0;
                    break;
                // Opcode 92 copies the top two values. Depths 0 and 2 map to 0, depths 1 and 3 map
                // to 1, and deeper ones drop by two; for example, depth 5 becomes 3.
                case 92: // dup2
                    if (pushIdx != 0 && pushIdx != 2) {
                        if (pushIdx != 1 && pushIdx != 3) {
                            pushIdx -= 2;
                            break;
                        }
                        pushIdx = 1;
                        break;
                    }
                    pushIdx = 0;
                    break;
                // Opcode 93 copies the top pair under a third value. Depths 0 and 3 map to 0,
                // depths 1 and 4 map to 1, depth 2 keeps its place, and higher depths drop by two.
                case 93: // dup2_x1
                    if (pushIdx != 0 && pushIdx != 3) {
                        if (pushIdx != 1 && pushIdx != 4) {
                            if (pushIdx != 2) {
                                pushIdx -= 2;
                            }
                            break;
                        }
                        pushIdx = 1;
                        break;
                    }
                    pushIdx = 0;
                    break;
                // Opcode 94 copies the top pair under two more values. Depths 0 and 4 map to 0,
                // depths 1 and 5 map to 1, depths 2 and 3 stay, and higher depths drop by two.
                case 94: // dup2_x2
                    if (pushIdx != 0 && pushIdx != 4) {
                        if (pushIdx != 1 && pushIdx != 5) {
                            if (pushIdx != 2 && pushIdx != 3) {
                                pushIdx -= 2;
                            }
                            break;
                        }
                        pushIdx = 1;
                        break;
                    }
                    pushIdx = 0;
                    break;
                // Opcode 95 exchanges depths 0 and 1. Deeper targets are unaffected.
                case 95: // swap
                    if (pushIdx == 0) {
                        pushIdx = 1;
                    } else if (pushIdx == 1) {
                        pushIdx = 0;
                    }
                    break;
                // These two-operand opcodes are answered as int at depth 0. Like every binary
                // operation below, they otherwise count as a net pop of one.
                case 96:
                case 100:
                case 104:
                case 108:
                case 112:
                case 120:
                case 122:
                case 124:
                    if (pushIdx == 0) {
                        return "int";
                    }
                    ++pushIdx;
                    break;
                case 97:
                case 101:
                case 105:
                case 109:
                case 113:
                case 121:
                case 123:
                case 125:
                case 127:
                case 129:
                case 131:
                    ++pushIdx;
                    break;
                case 98:
                case 99:
                case 102:
                case 103:
                case 106:
                case 107:
                case 110:
                case 111:
                case 114:
                case 115:
                    ++pushIdx;
                    break;
                // Opcode 116 takes one value and returns one, so it never changes the count. The
                // same holds for 136, 139, 142, getfield, checkcast and instanceof below.
                case 116:
                    if (pushIdx == 0) {
                        return "int";
                    }
                    break;
                // For 126, 128 and 130 the result is boolean when either operand is inferred as
                // boolean, so combining two flags stays boolean, and no operand is an int that no
                // boolean gives; otherwise it is int. Both operands are found by recursive walks
                // starting just before this instruction.
                case 126:
                case 128:
                case 130:
                    if (pushIdx == 0) {
                        if (isInt(p, code)) {
                            return "int";
                        }
                        final String cat = stackTypeOf(p, 1, false, code);
                        final String cat2 = stackTypeOf(p, 0, false, code);
                        if (cat != null && cat.equals("boolean") || cat2 != null && cat2.equals("boolean")) {
                            return "boolean";
                        }
                        return "int";
                    }
                    ++pushIdx;
                    break;
                case 136:
                case 139:
                case 142:
                    if (pushIdx == 0) {
                        return "int";
                    }
                    break;
                case 145:
                    if (pushIdx == 0) {
                        return "byte";
                    }
                    break;
                case 146:
                    if (pushIdx == 0) {
                        return "char";
                    }
                    break;
                case 147:
                    if (pushIdx == 0) {
                        return "short";
                    }
                    break;
                // The compare opcodes 148 to 152 answer with the marker strings "__cmpg__" or
                // "__cmpl__" instead of a Java type, so callers can tell a compare result apart
                // from ordinary values.
                case 148:
                    if (pushIdx == 0) {
                        return "__cmpg__";
                    }
                    ++pushIdx;
                    break;
                case 149:
                case 151:
                    if (pushIdx == 0) {
                        return "__cmpl__";
                    }
                    ++pushIdx;
                    break;
                case 150:
                case 152:
                    if (pushIdx == 0) {
                        return "__cmpg__";
                    }
                    ++pushIdx;
                    break;
                // In a structured block a conditional branch stands for a ternary. Its type comes
                // from the last values of the then and else blocks: boolean wins, a missing side
                // defers to the other, and a then side of "obj" defers to the else side. Outside a
                // structured block it is read as a test giving boolean that pops one value.
                case 153:
                case 154:
                case 155:
                case 156:
                case 157:
                case 158: {
                    if (p.block.structured) {
                        if (pushIdx == 0) {
                            final String thenCat = inferBranchType(p.block.thenBlock, code);
                            final String elseCat = inferBranchType(p.block.elseBlock, code);
                            if (thenCat == null) {
                                return elseCat;
                            }
                            if (elseCat == null) {
                                return thenCat;
                            }
                            if (thenCat.equals("boolean") || elseCat.equals("boolean")) {
                                return "boolean";
                            } else if (thenCat.equals("obj")) {
                                return elseCat;
                            } else {
                                return thenCat;
                            }
                        } else {
                            break;
                        }
                    } else {
                        if (pushIdx == 0) {
                            return "boolean";
                        }
                        ++pushIdx;
                        break;
                    }
                }
                // This follows the same merging rule, but these branches compare two values.
                // Outside a structured block they raise the count by two; a structured one that is
                // not the target raises it by one.
                case 159:
                case 160:
                case 161:
                case 162:
                case 163:
                case 164:
                case 165:
                case 166: {
                    if (p.block.structured) {
                        if (pushIdx == 0) {
                            final String thenCat = inferBranchType(p.block.thenBlock, code);
                            final String elseCat = inferBranchType(p.block.elseBlock, code);
                            if (thenCat == null) {
                                return elseCat;
                            }
                            if (elseCat == null) {
                                return thenCat;
                            }
                            if (thenCat.equals("boolean") || elseCat.equals("boolean")) {
                                return "boolean";
                            } else if (thenCat.equals("obj")) {
                                return elseCat;
                            } else {
                                return thenCat;
                            }
                        } else {
                            ++pushIdx;
                            break;
                        }
                    } else {
                        if (pushIdx == 0) {
                            return "boolean";
                        }
                        pushIdx += 2;
                        break;
                    }
                }
                // Subroutine calls, and jumps where the value itself is wanted, end the walk with
                // null, because no single value can be traced through them. A jump moves nothing
                // on the stack, so a deeper value is looked for further back.
                case 167:
                case 200:
                    if (pushIdx > 0) {
                        break;
                    }
                case 168:
                case 201:
                    return null;
                case 169:
                case 177:
                    return null;
                // The switches pop their key, and 172 to 176 pop the value they return.
                case 170:
                case 171:
                    ++pushIdx;
                    break;
                case 172:
                case 174:
                case 175:
                case 176:
                    ++pushIdx;
                    break;
                // For getstatic the field's type comes from the referenced member; when the field
                // is not the target it counts as a push. putstatic pops the stored value.
                case 178: // getstatic
                    if (pushIdx == 0) {
                        final int mi = p.readUShort();
                        return ((MemberRef) code.classReader.getConstant(mi)).getSimpleType();
                    }
                    --pushIdx;
                    break;
                case 179: // putstatic
                    ++pushIdx;
                    break;
                // getfield swaps the object for its field value, so the count is unchanged.
                // putfield pops the object and the value.
                case 180: // getfield
                    if (pushIdx == 0) {
                        final int mi = p.readUShort();
                        return ((MemberRef) code.classReader.getConstant(mi)).getSimpleType();
                    }
                    break;
                case 181: // putfield
                    pushIdx += 2;
                    break;
                // When its result is not wanted, an invokevirtual raises the count by the argument
                // count, taken from the referenced method.
                case 182: { // invokevirtual
                    final int mi = p.readUShort();
                    final MemberRef mp = (MemberRef) code.classReader.getConstant(mi);
                    if (pushIdx == 0) {
                        return mp.getSimpleType();
                    }
                    pushIdx += mp.getArgCount();
                    break;
                }
                // A constructor call pops its arguments and the receiver and pushes nothing, so it
                // raises the count by argCount + 1. At depth 0 it names the class being
                // constructed, for an anonymous class its superclass or interface.
                case 183: { // invokespecial
                    final int mi = p.readUShort();
                    final MemberRef mp = (MemberRef) code.classReader.getConstant(mi);
                    final boolean ctor = mp.getName().equals("<init>");
                    if (pushIdx == 0) {
                        if (ctor) {
                            return Descriptors.isAnonymous(mp.getClassName()) ? code.classReader.findInnerSuperclass(mp) : mp.getClassName();
                        }
                        return mp.getSimpleType();
                    }
                    final int argCnt = mp.getArgCount();
                    if (ctor) {
                        pushIdx += argCnt + 1;
                        break;
                    }
                    pushIdx += argCnt;
                    break;
                }
                // A static call pops only its arguments. A void one raises the count by argCount,
                // and a non-void one by argCount - 1 because its result is a push. Example: a
                // two-argument int method passed while looking for depth 3 moves the search to
                // depth 4.
                case 184: { // invokestatic
                    final int mi = p.readUShort();
                    final MemberRef mp = (MemberRef) code.classReader.getConstant(mi);
                    if (pushIdx == 0) {
                        return mp.getSimpleType();
                    }
                    final int argCnt = mp.getArgCount();
                    if (mp.getSimpleType().equals("void")) {
                        pushIdx += argCnt;
                        break;
                    }
                    pushIdx += argCnt - 1;
                    break;
                }
                // The interface call's argument count leaves out the receiver, which it pops too,
                // and then takes the same void or non-void adjustment as for static calls.
                case 185: { // invokeinterface
                    final int mi = p.readUShort();
                    final MemberRef mp = (MemberRef) code.classReader.getConstant(mi);
                    if (pushIdx == 0) {
                        return mp.getSimpleType();
                    }
                    final int argCnt = mp.getArgCount() + 1;
                    if (mp.getSimpleType().equals("void")) {
                        pushIdx += argCnt;
                        break;
                    }
                    pushIdx += argCnt - 1;
                    break;
                }
                // The class name from the pool is turned into a descriptor and back into a type
                // name, so it is spelled the same way as other inferred types.
                case 187: // new
                    if (pushIdx == 0) {
                        final String cat = code.classReader.getConstant(p.readUShort()).toString();
                        final String cat2 = Descriptors.toDescriptor(cat, true);
                        return code.classReader.toTypeName(cat2);
                    }
                    --pushIdx;
                    break;
                // The type comes from arrayTypeName for the element code in the first operand. The
                // length pop and the array push cancel out, so the count is unchanged.
                case 188: // newarray
                    if (pushIdx == 0) {
                        return arrayTypeName(p.operands[0]);
                    }
                    break;
                // A precomputed arrayName takes precedence. Otherwise the element descriptor with
                // [] appended is returned.
                case 189: // anewarray
                    if (pushIdx == 0) {
                        if (p.arrayName != null) {
                            return p.arrayName;
                        }
                        final int i = p.readUShort();
                        final String tmp = Descriptors.toDescriptor(code.classReader.getConstant(i).toString(), true);
                        return new StringBuffer(String.valueOf(code.classReader.toTypeName(tmp))).append("[]").toString();
                    }
                    break;
                // arraylength, checkcast and instanceof each replace one value with one, so only
                // their depth-0 answers matter.
                case 190: // arraylength
                    if (pushIdx == 0) {
                        return "int";
                    }
                    break;
                case 192: // checkcast
                    if (pushIdx == 0) {
                        final int i = p.readUShort();
                        return code.classReader.toTypeName(Descriptors.toDescriptor(code.classReader.getConstant(i).toString(), true));
                    }
                    break;
                case 193: // instanceof
                    if (pushIdx == 0) {
                        return "boolean";
                    }
                    break;
                case 194:
                case 195:
                    ++pushIdx;
                    break;
                // The dimension count, operands[2], is adjusted like the ldc index. The type
                // returned is the array type the pool names, e.g. int[][]. When this array
                // is not the target, dim lengths are popped and one array is pushed, so the count
                // rises by dim - 1.
                case 197: { // multianewarray
                    final int i = p.readUShort();
                    int dim = p.operands[2];
                    if (dim < 0) {
                        dim += 256;
                    }
                    if (pushIdx == 0) {
                        return code.classReader.toTypeName(Descriptors.toDescriptor(Chars.parseDescriptor(code.classReader.getConstant(i).toString()).name, true));
                    } else {
                        pushIdx += dim - 1;
                        break;
                    }
                }
                // Null tests follow the same rules as the one-operand branches above.
                case 198:
                case 199:
                    if (p.block.structured) {
                        if (pushIdx == 0) {
                            final String thenCat = inferBranchType(p.block.thenBlock, code);
                            final String elseCat = inferBranchType(p.block.elseBlock, code);
                            if (thenCat == null) {
                                return elseCat;
                            }
                            if (elseCat == null) {
                                return thenCat;
                            }
                            if (thenCat.equals("boolean") || elseCat.equals("boolean")) {
                                return "boolean";
                            } else if (thenCat.equals("obj")) {
                                return elseCat;
                            } else {
                                return thenCat;
                            }
                        } else {
                            break;
                        }
                    } else {
                        if (pushIdx == 0) {
                            return "boolean";
                        }
                        ++pushIdx;
                        break;
                    }
                default:
                    break;
            }
        }
        // Reaching the start of the chain without finding the producer yields null.
        return null;
    }

    /**
     * Shorthand for the five-argument form with arg set to 1.
     */
    static String stackTypeOf(final Instruction r, final int pushIdx, final boolean self, final CodeAttribute code) {
        return stackTypeOf(r, pushIdx, self, code, 1);
    }

    /**
     * True when p pushes an int that no boolean gives: not the constant 0 or 1, an element of a
     * byte or boolean array, a local's value unless the local holds only ints, nor an & | ^ or
     * a conditional expression of such values.
     */
    static boolean isInt(final Instruction p, final CodeAttribute code) {
        if (p == null) {
            return false;
        }
        final int slot = CodeAttribute.localSlot(p);
        if (CodeAttribute.localOp(p) == 0x15) {
            if (slot < code.getArgCount()) {
                return !"boolean".equals(code.getParamType(slot));
            }
            return p.block.catchTypes != null && p.block.catchTypes[slot] != null
                && LocalRegister.takesInt(p.block.catchTypes[slot].source, code);
        }
        if (p.opcode == 126 || p.opcode == 128 || p.opcode == 130) {
            return isInt(code.getInstructionAt(p.findProducer(p, code, 0, false)), code)
                || isInt(code.getInstructionAt(p.findProducer(p, code, 1, false)), code);
        }
        if (isBranchInstruction(p)) {
            // the branch of a conditional expression: the value before the goto, or at its target
            final Instruction jump = branchEnd(p, code);
            return jump != null && (isInt(jump.prev, code)
                || isInt(code.getInstructionAt(jump.offset + jump.readShort()).prev, code));
        }
        return p.opcode != 3 && p.opcode != 4 && p.opcode != 0x33 && "int".equals(stackTypeOf(p, 0, true, code));
    }

    // the goto that ends the first branch of the conditional expression whose test is p, or null
    static Instruction branchEnd(final Instruction p, final CodeAttribute code) {
        final Instruction other = code.getInstructionAt(p.offset + p.readShort());
        final Instruction jump = other == null ? null : other.prev;
        return jump != null && jump.opcode == 167 ? jump : null;
    }

    /**
     * Performs the same lookup as localVariableType, but reads the declared type through
     * bp.variables[index].entry instead of bp.locals[index].
     */
    static String localSlotType(final FlowBlock bp, final int index, final CodeAttribute code) {
        String type = null;
        if (index < code.getArgCount()) {
            type = code.getParamType(index);
        } else {
            if (bp.locals[index].def != null) {
                type = bp.locals[index].def.label;
            }
            if (type == null) {
                type = bp.localNames[index];
            }
        }
        return type;
    }

    // true for the conditional branch opcodes
    static boolean isBranchInstruction(final Instruction ins) {
        // Accepts exactly the sixteen opcodes that invertIfOpcode pairs up.
        switch (ins.opcode) {
            case 153:
            case 154:
            case 155:
            case 156:
            case 157:
            case 158:
            case 159:
            case 160:
            case 161:
            case 162:
            case 163:
            case 164:
            case 165:
            case 166:
            case 198:
            case 199:
                return true;
            default:
                break;
        }
        return false;
    }

    // builds the value expression computed by a block that ends in a conditional or a plain expression
    static Symbol blockExpression(final String prefix, final FlowBlock bp, final CodeAttribute code, final String type) {
        // A block's value is whatever its last instruction leaves on the stack. One-operand
        // branches become a ternary through buildZeroTernary, two-operand ones through
        // buildTernary, and null tests are rendered here. A block ending in an unconditional jump
        // (167) takes its value from the instruction before the jump.
        final Instruction r = bp.findLastInstruction();
        Symbol expr = null;
        switch (r.opcode) {
            case 153:
            case 154:
            case 155:
            case 156:
            case 157:
            case 158:
                expr = r.buildZeroTernary(prefix, type, code);
                break;
            case 159:
            case 160:
            case 161:
            case 162:
            case 163:
            case 164:
            case 165:
            case 166:
                if (Decompiler.debug) {
                    System.out.println(new StringBuffer("// ins= ").append(r).toString());
                    System.out.println(new StringBuffer("// bp= ").append(r.block).toString());
                    System.out.println(new StringBuffer("// true= ").append(r.block.thenBlock).toString());
                    System.out.println(new StringBuffer("// false= ").append(r.block.elseBlock).toString());
                }
                expr = r.buildTernary(prefix, type, code);
                break;
            case 198:
            case 199: {
                final FlowBlock b = r.block;
                r.readShort(r.operands);
                // The tested value is the one directly below the branch, rendered with its own
                // inferred type as the expected type.
                final Symbol expr2 = buildExpression(prefix, r, code, 0, false, stackTypeOf(r, 0, false, code, 1));
                String sign = " == ";
                if (r.opcode == 199) {
                    sign = " != ";
                }
                String sym = new StringBuffer("( (").append(expr2.name).append(
                        sign).append("null) ? ").toString();
                final Symbol expr3 = blockExpression(prefix, b.thenBlock, code, type);
                final Symbol expr4 = blockExpression(prefix, b.elseBlock, code, type);
                // For a boolean result the constants 1 and 0 from each branch become true and
                // false; for example, ( (x == null) ? true : false ).
                if (type != null && type.equals("boolean")) {
                    if (expr3.name.equals("1")) {
                        expr3.name = "true";
                    } else if (expr3.name.equals("0")) {
                        expr3.name = "false";
                    }
                    if (expr4.name.equals("1")) {
                        expr4.name = "true";
                    } else if (expr4.name.equals("0")) {
                        expr4.name = "false";
                    }
                }
                Symbol expr5 = expr3;
                Symbol expr6 = expr4;
                // secondName carries extra text that a sub-expression leaves pending. It is put in
                // front of the following operand as a comma pair, giving (pending,value). The else
                // branch's own pending text is passed on in the result's secondName.
                if (expr2.secondName != null) {
                    expr5 = new Symbol(new StringBuffer("(").append(expr2.secondName).append(",").append(expr5.name).append(")").toString());
                }
                if (expr5.secondName != null) {
                    expr6 = new Symbol(new StringBuffer("(").append(expr5.secondName).append(",").append(expr6.name).append(")").toString());
                }
                sym = new StringBuffer(String.valueOf(sym)).append(expr5.name).append(" : ").append(expr6.name).append(" )").toString();
                expr = new Symbol(sym, expr6.secondName);
                break;
            }
            default:
                // A plain block is rendered through buildExprAs at its last real instruction.
                if (r.opcode == 167) {
                    expr = r.prev.buildExprAs(prefix, code, type);
                } else {
                    expr = r.buildExprAs(prefix, code, type);
                }
                break;
        }
        return expr;
    }

    /**
     * self is true, so the last instruction of the block is itself asked what it leaves on the
     * stack.
     */
    static String inferBranchType(final FlowBlock bp, final CodeAttribute code) {
        final Instruction last = bp.findLastInstruction();
        return stackTypeOf(last.opcode == 167 ? last.prev : last, 0, true, code);
    }

    /**
     * Shorthand with arrayType null. Walks started here therefore never name a dup source.
     */
    static Symbol buildExpression(final String prefix, final Instruction r, final CodeAttribute code, final int pushIdx, final boolean self, final String type) {
        return buildExpression(prefix, r, code, pushIdx, self, type, null);
    }

    /**
     * Starts the backward walk at r itself or at the instruction before it, with r's block as the
     * current block, and passes the result through simplifyExpr. If simplifyExpr returns null, the
     * returned Symbol is built with a null name.
     */
    static Symbol buildExpression(final String prefix, final Instruction r, final CodeAttribute code, final int pushIdx, final boolean self, final String type, final String arrayType) {
        Instruction p;
        FlowBlock bp = r.block;
        if (self) {
            p = r;
        } else {
            p = r.prev;
        }
        Symbol expr = buildExpression(prefix, p, code, pushIdx, bp, type, arrayType);
        if (expr != null && expr.name != null) {
            expr = new Symbol(Descriptors.simplifyExpr(Instruction.skipNext, expr.name, code));
        }
        return expr;
    }

    static Symbol negateExpression(final String prefix, final String type, final Instruction ins, final CodeAttribute code) {
        final Symbol expr = buildExpression(prefix, ins, code, 0, false, type);
        return new Symbol(new StringBuffer("(-").append(expr.name).append(")").toString());
    }

    // walks backwards from p to find the expression at stack depth pushIdx
    static Symbol buildExpression(final String prefix, Instruction p, final CodeAttribute code, int pushIdx, FlowBlock bp, final String type, final String arrayType) {
        // pushIdx means the same as in stackTypeOf and is adjusted the same way at every push
        // and pop. Simple producers (constants, loads, getstatic, getfield, new, array creations)
        // return their Symbol at once. Compound ones (arithmetic, array loads, casts, calls,
        // ternaries) leave their text in name2 and set compound, and are finished after the switch.
        // dup is the dup-family instruction whose copy turned out to be the target.
        Instruction dup = null;
        IntList marks = null;
        boolean compound = false;
        String name2 = null;
        for (; p != null; p = p.prev) {
            // Leaving bp moves the walk to a predecessor. With a single predecessor the walk
            // continues there, jumping to its last instruction when that predecessor is
            // structured. With several predecessors it resumes at the last instruction of the
            // first one in incoming.
            if (bp != null && p.block != bp) {
                if (bp.hasOnePred()) {
                    bp = (FlowBlock) bp.preds.value;
                    if (bp.structured) {
                        p = bp.findLastInstruction();
                        bp = p.block;
                    }
                } else if (bp.preds != null) {
                    final Instruction last = ((FlowBlock) bp.preds.value).findLastInstruction();
                    if (last != null) {
                        p = last;
                        bp = p.block;
                    }
                }
            }
            // A precomputed scope, or a cached rhsExpr at depth 0 or 1, cuts the walk short.
            // rhsExpr is what the dup-naming step at the end stores, so once a duplicated value
            // has a name, later walks through that dup return the name instead of rebuilding the
            // expression.
            if (pushIdx == 0 && p.scope != null) {
                return p.scope.printCondExpr(code, type);
            }
            if ((pushIdx == 0 || pushIdx == 1) && p.rhsExpr != null) {
                return p.rhsExpr;
            }
            String sign = null;
            // sign holds the operator that the structured null-test case below puts into its
            // ternary.
            if (p.opcode == 199) {
                sign = " != ";
            } else if (p.opcode == 198) {
                sign = " == ";
            }
            if (p.opcode >= 89 && p.opcode <= 94) {
                name2 = storedValue(prefix, p, code, pushIdx, type);
            }
            // x++ or x-- of a local that is not an int drops the store's own line, as iinc does below
            if (name2 == null && pushIdx == 0 && p.opcode >= 54 && p.opcode <= 78 && incrementLoad(p, code) != null) {
                if (p.textLines != null) {
                    p.textLines.setElementAt(null, p.lineNumber);
                }
                name2 = increment(prefix, p, code, null, true);
            } else if (name2 == null && pushIdx == 0) {
                name2 = preIncrement(p, code);
            }
            // a stored value or such a change is made once: an outer copy of it gets the
            // variable's name, as below
            if (name2 != null) {
                return copyNamed(name2, dup, arrayType);
            }
            descriptorToTypeName(STACK_EFFECT[p.opcode], type);
            switch (p.opcode) {
                case 1:
                    if (pushIdx == 0) {
                        return new Symbol("null");
                    }
                    --pushIdx;
                    continue;
                // Opcodes 2 to 8 render their int value as opcode minus 3, so 2 gives -1 and 8
                // gives 5.
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    if (pushIdx == 0) {
                        final int val = p.opcode - 3;
                        return new Symbol(String.valueOf(val));
                    }
                    --pushIdx;
                    break;
                // Opcodes 9 and 10 render as (long)0 and (long)1. Opcodes 11 to 15 below render
                // fixed float and double literals.
                case 9:
                case 10: {
                    if (pushIdx == 0) {
                        final int val = p.opcode - 9;
                        return new Symbol(new StringBuffer("(long)").append(val).toString());
                    }
                    --pushIdx;
                    break;
                }
                case 11:
                    if (pushIdx == 0) {
                        return new Symbol(" (float)0.0 ");
                    }
                    --pushIdx;
                    break;
                case 12:
                    if (pushIdx == 0) {
                        return new Symbol(" (float)1.0 ");
                    }
                    --pushIdx;
                    break;
                case 13:
                    if (pushIdx == 0) {
                        return new Symbol(" (float)2.0 ");
                    }
                    --pushIdx;
                    break;
                case 14:
                    if (pushIdx == 0) {
                        return new Symbol(" 0.0 ");
                    }
                    --pushIdx;
                    break;
                case 15:
                    if (pushIdx == 0) {
                        return new Symbol(" 1.0 ");
                    }
                    --pushIdx;
                    break;
                // The operand is a signed byte. When a char is expected, codes 32 to 126 become
                // char literals; for example, 88 gives 'X'. Any other byte, or any other expected
                // type, is written in decimal.
                case 16: // bipush
                    if (pushIdx == 0) {
                        final byte b = p.operands[0];
                        if ("char".equals(type)) {
                            if (b >= 65 && b <= 90) {
                                return new Symbol(upperCharLiterals[b - 65]);
                            }
                            if (b >= 97 && b <= 122) {
                                return new Symbol(lowerCharLiterals[b - 97]);
                            }
                            if (b >= 32 && b < 127) {
                                return new Symbol("'" + (b == '\'' || b == '\\' ? "\\" : "") + (char) b + "'");
                            }
                        }
                        return new Symbol(String.valueOf(b));
                    }
                    --pushIdx;
                    break;
                // The two operand bytes are read as a signed short, so values from -32768 to 32767
                // render as written.
                case 17: // sipush
                    if (pushIdx == 0) {
                        final int val = p.readShort(p.operands);
                        return new Symbol(String.valueOf(val));
                    }
                    --pushIdx;
                    break;
                // The pool entry's own toString is used as the literal text, a float with its f.
                // The result is finished through the end-of-switch path rather than returned at once.
                case 18: // ldc
                    if (pushIdx == 0) {
                        int i = p.operands[0];
                        if (i < 0) {
                            i += 256;
                        }
                        name2 = code.classReader.getConstant(i).toString();
                        if (code.classReader.getConstant(i) instanceof FloatConstant) name2 = Descriptors.floatLiteral(((FloatConstant)code.classReader.getConstant(i)).value, "f");
                        if (code.classReader.getConstant(i) instanceof ClassConstant) name2 = Descriptors.translate(code.classReader.toTypeName(Descriptors.toDescriptor(name2, true)), false) + ".class";
                        compound = true;
                        break;
                    }
                    --pushIdx;
                    break;
                case 19:
                case 20:
                    if (pushIdx == 0) {
                        final int i = p.readUShort();
                        name2 = code.classReader.getConstant(i).toString();
                        if (code.classReader.getConstant(i) instanceof FloatConstant) name2 = Descriptors.floatLiteral(((FloatConstant)code.classReader.getConstant(i)).value, "f");
                        if (code.classReader.getConstant(i) instanceof ClassConstant) name2 = Descriptors.translate(code.classReader.toTypeName(Descriptors.toDescriptor(name2, true)), false) + ".class";
                        compound = true;
                        break;
                    }
                    --pushIdx;
                    break;
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                    if (pushIdx == 0) {
                        String cat = p.localName(p.localIndex(), code);
                        // When a byte, char or short is expected, an int-slot load is wrapped in a
                        // narrowing cast; for example, local c expected as char renders as
                        // ((char)c). The same rule applies to 26 to 33 below.
                        if ((p.opcode == 21 || p.opcode == 22)
                                && type != null
                                && (type.equals("byte") || type.equals("char") || type.equals("short"))) {
                            cat = new StringBuffer("((").append(type).append(")").append(cat).append(")").toString();
                        }
                        return new Symbol(cat);
                    }
                    --pushIdx;
                    break;
                // Opcodes 26 to 45 are groups of four whose slot is the opcode's offset within its
                // group; for example, 28 reads slot 2 and 44 also reads slot 2.
                case 26:
                case 27:
                case 28:
                case 29:
                    if (pushIdx == 0) {
                        String cat = p.localName(p.opcode - 26, code);
                        if (type != null
                                && (type.equals("byte") || type.equals("char") || type.equals("short"))) {
                            cat = new StringBuffer("((").append(type).append(")").append(cat).append(")").toString();
                        }
                        return new Symbol(cat);
                    }
                    --pushIdx;
                    break;
                case 30:
                case 31:
                case 32:
                case 33:
                    if (pushIdx == 0) {
                        String cat = p.localName(p.opcode - 30, code);
                        if (type != null
                                && (type.equals("byte") || type.equals("char") || type.equals("short"))) {
                            cat = new StringBuffer("((").append(type).append(")").append(cat).append(")").toString();
                        }
                        return new Symbol(cat);
                    }
                    --pushIdx;
                    break;
                case 34:
                case 35:
                case 36:
                case 37:
                    if (pushIdx == 0) {
                        return new Symbol(p.localName(p.opcode - 34, code));
                    }
                    --pushIdx;
                    break;
                case 38:
                case 39:
                case 40:
                case 41:
                    if (pushIdx == 0) {
                        return new Symbol(p.localName(p.opcode - 38, code));
                    }
                    --pushIdx;
                    break;
                case 42:
                case 43:
                case 44:
                case 45:
                    if (pushIdx == 0) {
                        return new Symbol(p.localName(p.opcode - 42, code));
                    }
                    --pushIdx;
                    break;
                // Array loads render as an access built by buildArrayAccess, with the element type
                // named per opcode from 46 (int) to 53 (short). When not the target, each is a net
                // pop of one.
                case 46:
                    if (pushIdx == 0) {
                        name2 = p.buildArrayAccess(prefix, "int", p, code).name;
                        compound = true;
                        break;
                    }
                    ++pushIdx;
                    break;
                case 47:
                    if (pushIdx == 0) {
                        name2 = p.buildArrayAccess(prefix, "long", p, code).name;
                        compound = true;
                        break;
                    }
                    ++pushIdx;
                    break;
                case 48:
                    if (pushIdx == 0) {
                        name2 = p.buildArrayAccess(prefix, "float", p, code).name;
                        compound = true;
                        break;
                    }
                    ++pushIdx;
                    break;
                case 49:
                    if (pushIdx == 0) {
                        name2 = p.buildArrayAccess(prefix, "double", p, code).name;
                        compound = true;
                        break;
                    }
                    ++pushIdx;
                    break;
                case 50:
                    if (pushIdx == 0) {
                        name2 = p.buildArrayAccess(prefix, "obj", p, code).name;
                        final String cat = stackTypeOf(p, 1, false, code, 1);
                        if (cat != null && cat.endsWith("[]")) {
                            cat.substring(0, cat.length() - 2);
                        }
                        compound = true;
                        break;
                    }
                    ++pushIdx;
                    break;
                case 51:
                    if (pushIdx == 0) {
                        name2 = p.buildArrayAccess(prefix, "byte", p, code).name;
                        compound = true;
                        break;
                    }
                    ++pushIdx;
                    break;
                case 52:
                    if (pushIdx == 0) {
                        name2 = p.buildArrayAccess(prefix, "char", p, code).name;
                        compound = true;
                        break;
                    }
                    ++pushIdx;
                    break;
                case 53:
                    if (pushIdx == 0) {
                        name2 = p.buildArrayAccess(prefix, "short", p, code).name;
                        compound = true;
                        break;
                    }
                    ++pushIdx;
                    break;
                // Stores pop one value and push none, so the count rises by one. The slot is also
                // recorded in marks.
                case 54:
                case 55:
                case 56:
                case 57:
                case 58: {
                    final int index = p.localIndex();
                    if (marks == null) {
                        marks = new IntList(index);
                    } else {
                        marks.add(index);
                    }
                    ++pushIdx;
                    break;
                }
                case 59:
                case 60:
                case 61:
                case 62: {
                    final int index = p.opcode - 59;
                    if (marks == null) {
                        marks = new IntList(index);
                    } else {
                        marks.add(index);
                    }
                    ++pushIdx;
                    break;
                }
                case 63:
                case 64:
                case 65:
                case 66: {
                    final int index = p.opcode - 63;
                    if (marks == null) {
                        marks = new IntList(index);
                    } else {
                        marks.add(index);
                    }
                    ++pushIdx;
                    break;
                }
                case 67:
                case 68:
                case 69:
                case 70: {
                    final int index = p.opcode - 67;
                    if (marks == null) {
                        marks = new IntList(index);
                    } else {
                        marks.add(index);
                    }
                    ++pushIdx;
                    break;
                }
                case 71:
                case 72:
                case 73:
                case 74: {
                    final int index = p.opcode - 71;
                    if (marks == null) {
                        marks = new IntList(index);
                    } else {
                        marks.add(index);
                    }
                    ++pushIdx;
                    break;
                }
                case 75:
                case 76:
                case 77:
                case 78: {
                    final int index = p.opcode - 75;
                    if (marks == null) {
                        marks = new IntList(index);
                    } else {
                        marks.add(index);
                    }
                    ++pushIdx;
                    break;
                }
                // Array stores pop the array, the index and the value, so the count rises by
                // three.
                case 79:
                case 80:
                case 81:
                case 82:
                case 83:
                case 84:
                case 85:
                case 86:
                    pushIdx += 3;
                    break;
                // Opcodes 87 and 88 discard one and two values.
                case 87:
                    ++pushIdx;
                    continue;
                case 88:
                    pushIdx += 2;
                    break;
                // The depth mapping for 89 to 95 matches stackTypeOf. In addition, any dup
                // whose copy is the target is kept in dup, so the copy can be given a variable
                // name once the expression is finished.
                case 89: // dup
                    if (pushIdx != 0 && pushIdx != 1) {
                        --pushIdx;
                        break;
                    }
                    dup = p;
                    pushIdx = 0;
                    break;
                case 90: // dup_x1
                    if (pushIdx != 0 && pushIdx != 2) {
                        if (pushIdx != 1) {
                            --pushIdx;
                        }
                        break;
                    }
                    dup = p;
                    pushIdx = 0;
                    break;
                case 91: // dup_x2
                    if (pushIdx != 0 && pushIdx != 3) {
                        if (pushIdx > 3) {
                            --pushIdx;
                        }
                        break;
                    }
                    dup = p;
                    pushIdx = 0;
                    break;
                // When a long or double is copied, a single wide value fills the pair. Depths 0
                // and 1 then both map to 0 and deeper ones drop by one; otherwise the four-value
                // mapping applies.
                case 92: // dup2
                    if (copiesWide(p, code)) {
                        if (pushIdx != 0 && pushIdx != 1) {
                            --pushIdx;
                            break;
                        }
                        dup = p;
                        pushIdx = 0;
                        break;
                    }
                    if (pushIdx != 0 && pushIdx != 2) {
                        if (pushIdx != 1 && pushIdx != 3) {
                            pushIdx -= 2;
                            break;
                        }
                        pushIdx = 1;
                        break;
                    }
                    dup = p;
                    pushIdx = 0;
                    break;
                // With a wide value copied, depths 0 and 2 map to 0, depth 1 stays, and higher
                // depths drop by one.
                case 93: // dup2_x1
                    if (copiesWide(p, code)) {
                        if (pushIdx != 0 && pushIdx != 2) {
                            if (pushIdx != 1) {
                                --pushIdx;
                            }
                            break;
                        }
                        dup = p;
                        pushIdx = 0;
                        break;
                    }
                    if (pushIdx != 0 && pushIdx != 3) {
                        if (pushIdx != 1 && pushIdx != 4) {
                            if (pushIdx != 2) {
                                pushIdx -= 2;
                            }
                            break;
                        }
                        pushIdx = 1;
                        break;
                    }
                    dup = p;
                    pushIdx = 0;
                    break;
                // With a wide value copied, depths 0 and 3 map to 0, depths 1 and 2 stay, and
                // higher depths drop by one.
                case 94: // dup2_x2
                    if (copiesWide(p, code)) {
                        if (pushIdx != 0 && pushIdx != 3) {
                            if (pushIdx != 1 && pushIdx != 2) {
                                --pushIdx;
                            }
                            break;
                        }
                        dup = p;
                        pushIdx = 0;
                        break;
                    }
                    if (pushIdx != 0 && pushIdx != 4) {
                        if (pushIdx != 1 && pushIdx != 5) {
                            if (pushIdx != 2 && pushIdx != 3) {
                                pushIdx -= 2;
                            }
                            break;
                        }
                        pushIdx = 1;
                        break;
                    }
                    dup = p;
                    pushIdx = 0;
                    break;
                case 95: // swap
                    if (pushIdx == 0) {
                        pushIdx = 1;
                    } else if (pushIdx == 1) {
                        pushIdx = 0;
                    }
                    break;
                // Arithmetic, shift and bitwise opcodes render both operands through
                // buildBinaryOp, with the operand type and operator text fixed per opcode; for
                // example, 96 is int " + " and 111 is double " / ". When not the target, each is a
                // net pop of one.
                case 96:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "int", " + ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 97:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "long", " + ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 98:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "float", " + ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 99:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "double", " + ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 100:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "int", " - ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 101:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "long", " - ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 102:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "float", " - ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 103:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "double", " - ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 104:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "int", " * ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 105:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "long", " * ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 106:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "float", " * ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 107:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "double", " * ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 108:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "int", " / ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 109:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "long", " / ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 110:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "float", " / ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 111:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "double", " / ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 112:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "int", " % ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 113:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "long", " % ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 114:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "float", " % ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 115:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "double", " % ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                // The negations 116 to 119 take one value and give one back, so they never move
                // the count. The operand is rendered through negateExpression.
                case 116:
                    if (pushIdx == 0) {
                        name2 = negateExpression(prefix, "int", p, code).name;
                        compound = true;
                    }
                    break;
                case 117:
                    if (pushIdx == 0) {
                        name2 = negateExpression(prefix, "long", p, code).name;
                        compound = true;
                    }
                    break;
                case 118:
                    if (pushIdx == 0) {
                        name2 = negateExpression(prefix, "float", p, code).name;
                        compound = true;
                    }
                    break;
                case 119:
                    if (pushIdx == 0) {
                        name2 = negateExpression(prefix, "double", p, code).name;
                        compound = true;
                    }
                    break;
                case 120:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "int", " << ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 121:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "long", " << ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 122:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "int", " >> ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 123:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "long", " >> ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 124:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "int", " >>> ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 125:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "long", " >>> ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 126:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "boolean".equals(type) ? type : stackTypeOf(p, 0, true, code), " & ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 127:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "long", " & ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 128:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "boolean".equals(type) ? type : stackTypeOf(p, 0, true, code), " | ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 129:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "long", " | ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 130:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "boolean".equals(type) ? type : stackTypeOf(p, 0, true, code), " ^ ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 131:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "long", " ^ ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                // The increment has no stack effect. When the target is the local just loaded by
                // the previous instruction and the step is +1 or -1, the pair renders as x++ or
                // x--. The increment's own line, found through the textLines and lineNumber
                // set by the writers, is set to null so that it does not appear a second time.
                case 132: { // iinc
                    final int index = p.localIndex();
                    final Instruction prev = p.prev;
                    final boolean sameLocalIndex = prev != null && isLoadOfIndex(prev, index);
                    final int incAmount = p.incAmount();
                    if (pushIdx == 0 && sameLocalIndex) {
                        if (incAmount == 1) {
                            if (p.textLines != null) {
                                p.textLines.setElementAt(null, p.lineNumber);
                            }
                            name2 = new StringBuffer(String.valueOf(p.localName(index, code))).append("++").toString();
                            compound = true;
                            break;
                        }
                        if (incAmount == -1) {
                            if (p.textLines != null) {
                                p.textLines.setElementAt(null, p.lineNumber);
                            }
                            name2 = new StringBuffer(String.valueOf(p.localName(index, code))).append("--").toString();
                            compound = true;
                            break;
                        }
                    }
                    // A load followed by a step of 1 or -1 that is not the target leaves the count
                    // unchanged. Any other increment only records its slot in marks.
                    if (sameLocalIndex && (incAmount == 1 || incAmount == -1)) {
                        break;
                    }
                    if (marks == null) {
                        marks = new IntList(index);
                    } else {
                        marks.add(index);
                    }
                    break;
                }
                // Conversions 133 to 147 leave the count unchanged and render through buildCast
                // with the two type names fixed per opcode.
                case 133:
                    if (pushIdx == 0) {
                        name2 = p.buildCast(prefix, "long", "int", p, code).name;
                        compound = true;
                    }
                    break;
                case 134:
                    if (pushIdx == 0) {
                        name2 = p.buildCast(prefix, "float", "int", p, code).name;
                        compound = true;
                    }
                    break;
                case 135:
                    if (pushIdx == 0) {
                        name2 = p.buildCast(prefix, "double", "int", p, code).name;
                        compound = true;
                    }
                    break;
                case 136:
                    if (pushIdx == 0) {
                        name2 = p.buildCast(prefix, "int", "long", p, code).name;
                        compound = true;
                    }
                    break;
                case 137:
                    if (pushIdx == 0) {
                        name2 = p.buildCast(prefix, "float", "long", p, code).name;
                        compound = true;
                    }
                    break;
                case 138:
                    if (pushIdx == 0) {
                        name2 = p.buildCast(prefix, "double", "long", p, code).name;
                        compound = true;
                    }
                    break;
                case 139:
                    if (pushIdx == 0) {
                        name2 = p.buildCast(prefix, "int", "float", p, code).name;
                        compound = true;
                    }
                    break;
                case 140:
                    if (pushIdx == 0) {
                        name2 = p.buildCast(prefix, "long", "float", p, code).name;
                        compound = true;
                    }
                    break;
                case 141:
                    if (pushIdx == 0) {
                        name2 = p.buildCast(prefix, "double", "float", p, code).name;
                        compound = true;
                    }
                    break;
                case 142:
                    if (pushIdx == 0) {
                        name2 = p.buildCast(prefix, "int", "double", p, code).name;
                        compound = true;
                    }
                    break;
                case 143:
                    if (pushIdx == 0) {
                        name2 = p.buildCast(prefix, "long", "double", p, code).name;
                        compound = true;
                    }
                    break;
                case 144:
                    if (pushIdx == 0) {
                        name2 = p.buildCast(prefix, "float", "double", p, code).name;
                        compound = true;
                    }
                    break;
                case 145:
                    if (pushIdx == 0) {
                        name2 = p.buildCast(prefix, "byte", "int", p, code).name;
                        compound = true;
                    }
                    break;
                case 146:
                    if (pushIdx == 0) {
                        name2 = p.buildCast(prefix, "char", "int", p, code).name;
                        compound = true;
                    }
                    break;
                case 147:
                    if (pushIdx == 0) {
                        name2 = p.buildCast(prefix, "short", "int", p, code).name;
                        compound = true;
                    }
                    break;
                // The compares 148 to 152 render as a plain > or < between their two operands,
                // with the operand type fixed per opcode.
                case 148:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "long", " > ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 149:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "float", " < ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 150:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "float", " > ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 151:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "double", " < ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                case 152:
                    if (pushIdx == 0) {
                        name2 = p.buildBinaryOp(prefix, "double", " > ", p, code).name;
                        compound = true;
                    } else {
                        ++pushIdx;
                    }
                    break;
                // In a structured block these branches render as a ternary through
                // buildZeroTernary or buildTernary. Outside one they only pop their operands: one
                // for 153 to 158 and two for 159 to 166.
                case 153:
                case 154:
                case 155:
                case 156:
                case 157:
                case 158: {
                    if (p.block.structured) {
                        if (pushIdx == 0) {
                            final Symbol expr = p.buildZeroTernary(prefix, type, code);
                            name2 = expr.name;
                            compound = true;
                        }
                        break;
                    } else {
                        ++pushIdx;
                        break;
                    }
                }
                case 159:
                case 160:
                case 161:
                case 162:
                case 163:
                case 164:
                case 165:
                case 166: {
                    if (p.block.structured) {
                        if (pushIdx == 0) {
                            final Symbol expr = p.buildTernary(prefix, type, code);
                            name2 = expr.name;
                            compound = true;
                        } else {
                            ++pushIdx;
                        }
                        break;
                    } else {
                        pushIdx += 2;
                        break;
                    }
                }
                // Subroutine calls, and jumps where the value itself is wanted, end the walk with
                // the placeholder "stackVar". A jump moves nothing on the stack, so a deeper value
                // is looked for further back. 169 and 177 yield the placeholder through the
                // end-of-switch path.
                case 167:
                case 200:
                    if (pushIdx > 0) continue;
                case 168:
                case 201:
                    return new Symbol("stackVar");
                case 169:
                case 177:
                    name2 = "stackVar";
                    compound = true;
                    break;
                case 170:
                case 171:
                    ++pushIdx;
                    break;
                case 172:
                case 174:
                case 175:
                case 176:
                    ++pushIdx;
                    break;
                // A leading this-class or superclass prefix is removed from the qualified name
                // (with thisClassName pkg.A, pkg.A.count becomes count). The remainder then goes
                // through translate.
                case 178: // getstatic
                    if (pushIdx == 0) {
                        final int i = p.readUShort();
                        final MemberRef mp = (MemberRef) code.classReader.getConstant(i);
                        String fullName = mp.getQualifiedName();
                        if (fullName.startsWith(new StringBuffer(String.valueOf(code.classReader.thisClassName())).append(".").toString())) {
                            fullName = fullName.substring(code.classReader.thisClassName().length() + 1);
                        } else if (fullName.startsWith(new StringBuffer(String.valueOf(code.classReader.superName)).append(".").toString())) {
                            fullName = fullName.substring(code.classReader.superName.length() + 1);
                        }
                        final String sym = Descriptors.translate(fullName, true);
                        return new Symbol(sym);
                    } else {
                        --pushIdx;
                        break;
                    }
                case 179: // putstatic
                    ++pushIdx;
                    break;
                // The receiver is the value directly below. A receiver of this is dropped, so
                // this.x renders as x; other texts go through translate.
                case 180: // getfield
                    if (pushIdx == 0) {
                        final int i = p.readUShort();
                        final MemberRef mp = (MemberRef) code.classReader.getConstant(i);
                        final Symbol expr = buildExpression(prefix, p, code, 0, false, type);
                        String name3;
                        if (expr != null && expr.name != null) {
                            name3 = new StringBuffer(String.valueOf(expr.name)).append(".").append(mp.getName()).toString();
                        } else {
                            name3 = mp.getName();
                        }
                        if (name3.startsWith("this.")) {
                            name3 = name3.substring(5);
                        } else {
                            name3 = Descriptors.translate(name3, false);
                        }
                        return new Symbol(name3);
                    }
                    break;
                case 181: // putfield
                    pushIdx += 2;
                    break;
                // Only a non-void call can be the target. A void call, or one that is not wanted,
                // raises the count by its argument count. If buildInstanceCall returns null, the
                // walk continues past the call with the count unchanged.
                case 182: { // invokevirtual
                    final int i = p.readUShort();
                    final MemberRef methodRef = (MemberRef) code.classReader.getConstant(i);
                    final int argCount = methodRef.getArgCount();
                    if (!methodRef.getSimpleType().equals("void")) {
                        if (pushIdx == 0) {
                            final Symbol memberName = buildInstanceCall(prefix, code, methodRef, argCount, p);
                            if (memberName != null) {
                                name2 = memberName.name;
                                compound = true;
                            } else {
                                name2 = null;
                                compound = false;
                            }
                            methodRef.getSimpleType();
                        } else {
                            pushIdx += argCount;
                        }
                    } else {
                        pushIdx += argCount;
                    }
                    break;
                }
                // Constructors and non-void special calls render through buildInvokeExpression. A
                // constructor that is not the target also pops its receiver, so it adds argCount +
                // 1.
                case 183: { // invokespecial
                    final int i = p.readUShort();
                    final MemberRef methodRef = (MemberRef) code.classReader.getConstant(i);
                    final int argCount = methodRef.getArgCount();
                    final boolean isCtor = methodRef.getName().equals("<init>");
                    final boolean isVoid = methodRef.getSimpleType().equals("void");
                    if (isCtor || !isVoid) {
                        if (pushIdx == 0) {
                            final Symbol expr = buildInvokeExpression(prefix, code, methodRef, argCount, p);
                            name2 = expr.name;
                            compound = true;
                            if (isCtor) {
                                methodRef.getClassName();
                            } else {
                                methodRef.getSimpleType();
                            }
                        } else {
                            if (isCtor) {
                                pushIdx += argCount + 1;
                            } else {
                                pushIdx += argCount;
                            }
                        }
                    } else {
                        pushIdx += argCount;
                    }
                    break;
                }
                // The static call renders through buildStaticCall. When it is not the target, the
                // count rises by argCount - 1.
                case 184: { // invokestatic
                    final int i = p.readUShort();
                    final MemberRef methodRef = (MemberRef) code.classReader.getConstant(i);
                    final int argCount = methodRef.getArgCount();
                    if (pushIdx == 0) {
                        final Symbol expr = buildStaticCall(prefix, code, methodRef, argCount, p);
                        name2 = expr.name;
                        compound = true;
                        methodRef.getSimpleType();
                    } else {
                        pushIdx += argCount - 1;
                    }
                    break;
                }
                // The argument count passed to buildInterfaceCall leaves out the receiver.
                case 185: { // invokeinterface
                    final int i = p.readUShort();
                    final MemberRef methodRef = (MemberRef) code.classReader.getConstant(i);
                    final int argCount = methodRef.getArgCount();
                    if (pushIdx == 0) {
                        final Symbol expr = buildInterfaceCall(prefix, code, methodRef, argCount, p);
                        name2 = expr.name;
                        compound = true;
                        methodRef.getSimpleType();
                    } else {
                        pushIdx += argCount;
                    }
                    break;
                }
                // A new instruction on its own renders as new followed by the simple class name
                // and Instruction.emptyArgList. The constructor call itself is rendered separately
                // by buildInvokeExpression.
                case 187: // new
                    if (pushIdx == 0) {
                        final String cat = code.classReader.getConstant(p.readUShort()).toString();
                        final String cat2 = code.classReader.toTypeName(Descriptors.toDescriptor(cat, true));
                        final String simpleName = Descriptors.translate(cat2, false);
                        return new Symbol(new StringBuffer("new ").append(simpleName).append(Instruction.emptyArgList).toString());
                    } else {
                        --pushIdx;
                    }
                    break;
                // A preset arrayName is returned as is. Otherwise the element type is the
                // arrayTypeName text minus its [], and the length is the value below. An
                // instruction flagged isMultiArray by findArrayStore renders as the opening of an
                // initializer, such as new int[3]= {. An array created with its elements where no
                // store receives it renders with them, as new int[] { 8, 9, }.
                case 188: // newarray
                    if (pushIdx == 0) {
                        if (p.arrayName != null) {
                            return new Symbol(p.arrayName);
                        }
                        final String arrayName = arrayTypeName(p.operands[0]);
                        final String arrType = arrayName.substring(0, arrayName.length() - 2);
                        final Symbol expr = buildExpression(prefix, p, code, 0, false, "int");
                        final String elements = inPlaceElements(prefix, p, code, arrType);
                        if (elements != null) {
                            return copyNamed("new " + arrType + "[] { " + elements + "}", dup, arrayType);
                        }
                        if (!p.isMultiArray) {
                            return copyNamed(new StringBuffer("new ").append(Descriptors.translate(code.classReader.toTypeName(arrType), false)).append("[").append(expr.name).append("]").toString(), dup, arrayType);
                        } else {
                            return new Symbol(new StringBuffer("new ").append(Descriptors.translate(code.classReader.toTypeName(arrType), false)).append("[").append(expr.name).append("]= {").toString());
                        }
                    }
                    break;
                // Follows the same pattern as 188, with the element type taken from the pool entry
                // instead of the operand code.
                case 189: // anewarray
                    if (pushIdx == 0) {
                        if (p.arrayName != null) {
                            return new Symbol(p.arrayName);
                        }
                        final int i = p.readUShort();
                        final Symbol expr = buildExpression(prefix, p, code, 0, false, "int");
                        // An element type that is an array puts its brackets after the length: new int[n][]
                        final String elemType = Descriptors.translate(code.classReader.toTypeName(Descriptors.toDescriptor(code.classReader.getConstant(i).toString(), true)), false);
                        final int dims = elemType.indexOf("[") < 0 ? elemType.length() : elemType.indexOf("[");
                        final String elements = inPlaceElements(prefix, p, code, "obj");
                        if (elements != null) {
                            return copyNamed("new " + elemType + "[] { " + elements + "}", dup, arrayType);
                        }
                        if (!p.isMultiArray) {
                            return copyNamed(new StringBuffer("new ").append(elemType.substring(0, dims)).append("[").append(expr.name).append("]").append(elemType.substring(dims)).toString(), dup, arrayType);
                        } else {
                            return new Symbol(new StringBuffer("new ").append(Descriptors.translate(code.classReader.toTypeName(Descriptors.toDescriptor(code.classReader.getConstant(i).toString(), true)), false)).append("[").append(expr.name).append("]= {").toString());
                        }
                    }
                    break;
                // The array is the value below, and .length is appended to its text. A null Symbol
                // from that walk is passed straight up.
                case 190: { // arraylength
                    if (pushIdx == 0) {
                        final Symbol ns = buildExpression(prefix, p, code, 0, false, "int");
                        if (ns == null) {
                            return null;
                        }
                        if (ns.name != null) {
                            ns.name = new StringBuffer(String.valueOf(ns.name)).append(".length").toString();
                        }
                        name2 = ns.name;
                        compound = true;
                    }
                    break;
                }
                // Renders ((Type)expr). The operand is built with the placeholder expected type
                // "unknown", so no narrowing cast is added inside.
                case 192: // checkcast
                    if (pushIdx == 0) {
                        final int i = p.readUShort();
                        final String castType = Descriptors.translate(code.classReader.toTypeName(Descriptors.toDescriptor(code.classReader.getConstant(i).toString(), true)), false);
                        final Symbol expr = buildExpression(prefix, p, code, 0, false, "unknown");
                        name2 = new StringBuffer("((").append(castType).append(")").append(expr.name).append(")").toString();
                        compound = true;
                    }
                    break;
                // Renders the operand, built as "obj", with instanceof and the simple type name,
                // all in parentheses.
                case 193: // instanceof
                    if (pushIdx == 0) {
                        final int i = p.readUShort();
                        final Symbol expr2 = buildExpression(prefix, p, code, 0, false, "obj");
                        final String sym = new StringBuffer(" (").append(expr2.name).append(" instanceof ").append(Descriptors.translate(code.classReader.toTypeName(Descriptors.toDescriptor(code.classReader.getConstant(i).toString(), true)), false)).append(") ").toString();
                        name2 = sym;
                        compound = true;
                    }
                    break;
                case 194:
                case 195:
                    ++pushIdx;
                    break;
                // Lengths are pushed outermost first, so the outermost one sits at depth dim - 1
                // and d counts down to 0. With a rendered type new int[][] and dim 2, the first
                // pass gives new int[a] and leaves [], and the second appends [b], giving new
                // int[a][b]. A length that left pending secondName text is joined to the next one
                // as [pending,next].
                case 197: { // multianewarray
                    final int i = p.readUShort();
                    int dim = p.operands[2];
                    if (dim < 0) {
                        dim += 256;
                    }
                    if (pushIdx == 0) {
                        String fullType = new StringBuffer("new ").append(Descriptors.translate(code.classReader.toTypeName(Descriptors.toDescriptor(Chars.parseDescriptor(code.classReader.getConstant(i).toString()).name, true)), false)).toString();
                        int bk = fullType.indexOf("[]");
                        String sb = "";
                        Symbol lastExpr = null;
                        for (int d = dim - 1; d >= 0; d--) {
                            if (fullType == null) {
                                System.out.println("// Exception: corrupted clss file");
                                break;
                            }
                            final Symbol expr3 = buildExpression(prefix, p, code, d, false, "int", null);
                            final String head = new StringBuffer(String.valueOf(sb)).append(fullType.substring(0, bk)).toString();
                            if (lastExpr != null && lastExpr.secondName != null) {
                                sb = new StringBuffer(String.valueOf(head)).append("[").append(lastExpr.secondName).append(",").append(expr3.name).append("]").toString();
                            } else {
                                sb = new StringBuffer(String.valueOf(head)).append("[").append(expr3.name).append("]").toString();
                            }
                            lastExpr = expr3;
                            if (bk >= fullType.length() - 2) {
                                fullType = null;
                            } else {
                                fullType = fullType.substring(bk + 2);
                                bk = fullType.indexOf("[]");
                            }
                        }
                        if (fullType != null) {
                            sb = new StringBuffer(String.valueOf(sb)).append(fullType).toString();
                        }
                        name2 = sb;
                        compound = true;
                        break;
                    } else {
                        pushIdx += dim - 1;
                        break;
                    }
                }
                // A structured null test renders as a ternary just as in blockExpression. Outside
                // a structured block it only pops the tested value.
                case 198: // ifnull
                case 199: { // ifnonnull
                    final FlowBlock b = p.block;
                    if (b.structured) {
                        if (pushIdx == 0) {
                            p.readShort(p.operands);
                            final Symbol expr = buildExpression(prefix, p, code, 0, false, stackTypeOf(p, 0, false, code, 1));
                            String sym = new StringBuffer("( (").append(expr.name).append(sign).append("null) ? ").toString();
                            final Symbol expr2 = blockExpression(prefix, b.thenBlock, code, type);
                            final Symbol expr3 = blockExpression(prefix, b.elseBlock, code, type);
                            if (type != null && type.equals("boolean")) {
                                if (expr2.name.equals("1")) {
                                    expr2.name = "true";
                                } else if (expr2.name.equals("0")) {
                                    expr2.name = "false";
                                }
                                if (expr3.name.equals("1")) {
                                    expr3.name = "true";
                                } else if (expr3.name.equals("0")) {
                                    expr3.name = "false";
                                }
                            }
                            Symbol expr4 = expr2;
                            Symbol expr5 = expr3;
                            if (expr.secondName != null) {
                                expr4 = new Symbol(new StringBuffer("(").append(expr.secondName).append(",").append(expr4.name).append(")").toString());
                            }
                            if (expr4.secondName != null) {
                                expr5 = new Symbol(new StringBuffer("(").append(expr4.secondName).append(",").append(expr5.name).append(")").toString());
                            }
                            sym = new StringBuffer(String.valueOf(sym)).append(expr4.name).append(" : ").append(expr5.name).append(" )").toString();
                            name2 = sym;
                            compound = true;
                        }
                        break;
                    }
                    ++pushIdx;
                    break;
                }
                default:
                    break;
            }
            // A compound result whose text is still null is thrown as a NullPointerException
            // naming the instruction.
            if (compound) {
                if (name2 == null) {
                    throw new NullPointerException(new StringBuffer("lastpush: ").append(p).toString());
                }
                return copyNamed(name2, dup, arrayType);
            }
        }
        // Running off the start of the chain gives the placeholder "StackVar"; this overload never
        // returns null itself.
        return new Symbol("StackVar");
    }

    // the value text; a dup whose copy it is gets the name of the variable it is stored to:
    // arrayType is read as a declaration such as int[] data, everything after the first space
    // being the name, so a later walk through that dup resolves to data
    static Symbol copyNamed(final String value, final Instruction dup, final String arrayType) {
        if (dup != null && arrayType != null && dup.rhsExpr == null) {
            dup.rhsExpr = new Symbol(arrayType.trim().substring(arrayType.trim().indexOf(" ") + 1));
        }
        return new Symbol(value);
    }

    /**
     * Maps a newarray element code from 4 to 10 to an array type name. Every other code, 11
     * included, falls through to long[].
     */
    static String arrayTypeName(int atype) {
        String type;
        switch (atype) {
            case 4:
                type = "boolean[]";
                break;
            case 5:
                type = "char[]";
                break;
            case 6:
                type = "float[]";
                break;
            case 7:
                type = "double[]";
                break;
            case 8:
                type = "byte[]";
                break;
            case 9:
                type = "short[]";
                break;
            case 10:
                type = "int[]";
                break;
            default:
                type = "long[]";
                break;
        }
        return type;
    }

    // looks ahead for the store that consumes the value produced by p; marks array creations on the way
    static Instruction findArrayStore(final Instruction p, final CodeAttribute code, final boolean ultraSkip) {
        // Scans forward from the instruction after p, clearing p.copySource first so that no
        // earlier value survives. A local or field store whose value findProducer traces back to
        // p's offset ends the scan and is returned. Array stores fed by p set copySource, the last
        // one seen winning. Every newarray or anewarray passed on the way to that store that a dup
        // follows, a row with elements, is flagged isMultiArray. Null means no matching store was found.
        boolean storeFound = false;
        Instruction key = p.next;
        p.copySource = null;
        for (; key != null; key = key.next) {
            switch (key.opcode) {
                case 58:
                case 75:
                case 76:
                case 77:
                case 78:
                case 179:
                case 181:
                    // In ultraSkip mode the first store of these kinds stops the scan, and
                    // copySource, possibly null, is returned instead of the store.
                    if (ultraSkip) {
                        return p.copySource;
                    }
                    // a store at a join takes the array through a conditional expression, and a
                    // store of a dup's copy (dup_x1 under a field's object) leaves the array to an expression
                    if (p.findProducer(key, code) == p.offset) {
                        storeFound = true;
                        if (key.isJumpTarget || key.prev.opcode == 89 || key.prev.opcode == 90) {
                            return null;
                        }
                    }
                    break;
                case 79:
                case 80:
                case 81:
                case 82:
                case 83:
                case 84:
                case 85:
                case 86:
                    if (p.findProducer(key, code) == p.offset) {
                        p.copySource = key;
                    }
                    break;
                case 176: // a returned array is stored nowhere
                    return null;
                default:
                    break;
            }
            if (storeFound) {
                for (Instruction q = p.next; q != key; q = q.next) {
                    if ((q.opcode == 188 || q.opcode == 189) && q.next.opcode == 89) {
                        q.isMultiArray = true;
                    }
                }
                return key;
            }
        }
        return null;
    }

    // the dup that copies the value a field or array element store writes (x= v, ++x) or, for
    // x++, the value it reads, for a later use, or the value a local store writes where its
    // statement read the local before or the value leaves a branch of a conditional expression;
    // null when no later use takes it
    static Instruction storedValueCopy(final Instruction store, final CodeAttribute code) {
        if (store.opcode >= 54 && store.opcode <= 78) { // istore to astore_3; dup or dup2 before
            // the value leaves a branch when a join or a goto comes before its statement ends, or
            // a goto after a test of it (a conditional expression in a branch)
            Instruction q = store.next;
            Instruction test = null;
            while (q != null && !q.isJumpTarget && q.opcode != 167 && (!isBranchInstruction(q) || test == null && q.next.opcode != 167) // goto
                    && (!q.isStatement(code) || q.opcode >= 54 && q.opcode <= 78 && (q.prev.opcode == 89 || q.prev.opcode == 92))) { // a local store of a copy
                test = test == null && isBranchInstruction(q) ? q : test;
                q = q.next;
            }
            final Instruction v = store.prev.prev;
            Instruction p = store.block.hasOnePred() ? ((FlowBlock) store.block.preds.value).getLastInstruction() : null;
            // back over the blocks that an x++, ++x or a store in the operand ends
            while (p != null && (p.opcode == 132 || p.opcode >= 54 && p.opcode <= 78) && inExpression(p, code) && p.block.hasOnePred()) {
                p = ((FlowBlock) p.block.preds.value).getLastInstruction();
            }
            // or the value is x++ (a load of x, an iinc) or ++x (an iinc, a load of x) and the statement read x before,
            // or a test of it, or the test that ends the run of tests after it, ends a later operand of && or ||
            return (store.prev.opcode == 89 || store.prev.opcode == 92) && (readBefore(store, CodeAttribute.localSlot(store), code)
                    || v.opcode == 132 && readBefore(v.prev, v.localIndex(), code)
                    || v.prev != null && v.prev.opcode == 132 && isLoadOfIndex(v, v.prev.localIndex()) && readBefore(v, v.prev.localIndex(), code)
                    || q != null && (q.isJumpTarget && test == null || q.opcode == 167)
                    || test != null && p != null && (sharesTarget(p, test) || q != null && sharesTarget(p, q))) ? store.prev : null;
        }
        if (store.opcode != 179 && store.opcode != 181 && (store.opcode < 79 || store.opcode > 86)) {
            return null;
        }
        if (store.prev != null && store.prev.opcode >= 89 && store.prev.opcode <= 94) {
            return store.prev;
        }
        final Instruction load = incrementLoad(store, code);
        if (load != null && load.next.opcode >= 89 && load.next.opcode <= 94) {
            return load.next;
        }
        return null;
    }

    // true when the tests p and t go on at one place: t ends a later operand of the && or || whose
    // earlier operand p ends
    static boolean sharesTarget(final Instruction p, final Instruction t) {
        return isBranchInstruction(p) && isBranchInstruction(t) && (p.offset + p.readShort() == t.offset + t.readShort()
                || t.next != null && p.offset + p.readShort() == t.next.offset);
    }

    // the load of x when store writes x + 1, x - 1 or x op v (x op= v) to a field or array element
    // x whose array, index or object is read once, or for x++ and x-- of a local x that is not an
    // int; null otherwise
    static Instruction incrementLoad(final Instruction store, final CodeAttribute code) {
        Instruction p = store.prev;
        final boolean copied = p != null && p.opcode >= 89 && p.opcode <= 94;
        if (copied) {
            p = p.prev;
        }
        if (p != null && p.opcode >= 145 && p.opcode <= 147) {
            p = p.prev;
        }
        if (p == null || p.opcode < 96 || p.opcode > 131 || (p.opcode >= 116 && p.opcode <= 119)) {
            return null;
        }
        final int at = p.findProducer(p, code, 1, false);
        p = at < 0 ? null : code.getInstructionAt(at);
        if (p == null) {
            return null;
        }
        if (store.opcode < 79) {
            final int index = CodeAttribute.localSlot(store);
            return !copied && isLoadOfIndex(p, index) && (p.next.opcode == 89 || p.next.opcode == 92
                    || p.prev != null && isLoadOfIndex(p.prev, index)) ? p : null;
        }
        if (store.opcode < 179 ? p.opcode == store.opcode - 33 && p.prev != null && p.prev.opcode == 92
                : p.opcode == store.opcode - 1 && p.readUShort() == store.readUShort()
                  && (p.opcode == 178 || p.prev != null && p.prev.opcode == 89)) {
            // the copied array and index, or object, are those of the store; a getstatic (178)
            // copies none
            return p.opcode == 178 || p.findProducer(p, code, 0, false) == store.findProducer(store, code, 1, false)
                    ? p : null;
        }
        return null;
    }

    // (x= v), x++, x--, ++x or --x when the copy at depth pushIdx of dup is the value of such a
    // store; null otherwise
    static String storedValue(final String prefix, final Instruction dup, final CodeAttribute code, final int pushIdx, final String type) {
        Instruction store = dup.next;
        for (int k = 0; k < 4 && store != null && storedValueCopy(store, code) != dup; k++) {
            store = store.next;
        }
        if (store == null || storedValueCopy(store, code) != dup || pushIdx != (dup.opcode - 89) % 3 + 1) {
            return null;
        }
        final Instruction load = incrementLoad(store, code);
        if (load == null) {
            try {
                return "(" + store.emitStatement(store.opcode, code, prefix, "", prefix, "", false).name + ")";
            } catch (IOException e) {
                return null;
            }
        }
        return increment(prefix, store, code, type, load.next == dup);
    }

    // x++ or x-- (++x or --x when not after) of the x that incrementLoad finds for store, or
    // x op= v when store writes x op v for another v than a 1 right after x
    static String increment(final String prefix, final Instruction store, final CodeAttribute code, final String type, final boolean after) {
        final Instruction load = incrementLoad(store, code);
        Instruction add = store.prev.opcode >= 89 && store.prev.opcode <= 94 ? store.prev.prev : store.prev;
        if (add.opcode >= 145 && add.opcode <= 147) {
            add = add.prev;
        }
        final int one = add.prev.opcode;
        final String step = add.opcode < 100 ? "++" : "--";
        final String text = buildExpression(prefix, load, code, 0, true, type).name;
        if (add.opcode > 103 || (one != 4 && one != 10 && one != 12 && one != 15)
                || (add.prev.prev != load && add.prev.prev.prev != load)) {
            final String[] ops = {"+", "-", "*", "/", "%", "", "<<", ">>", ">>>", "&", "|", "^"};
            // v of a boolean x is a boolean, and its constant false or true
            final String vType = "boolean".equals(stackTypeOf(add, 0, true, code)) ? "boolean" : stackTypeOf(add, 0, false, code);
            String value = buildExpression(prefix, add, code, 0, false, vType).name;
            if ("boolean".equals(vType) && (value.equals("0") || value.equals("1"))) {
                value = value.equals("1") ? "true" : "false";
            }
            final String assign = text + " " + ops[add.opcode < 116 ? (add.opcode - 96) / 4 : (add.opcode - 108) / 2] + "= " + value;
            return after ? assign : "(" + assign + ")";
        }
        return after ? text + step : step + text;
    }

    // v of x += v when store writes value, new StringBuilder().append(x)...toString(), to a String
    // element or field x whose array and index (dup2_x1, aaload) or object (dup_x1, getfield) are
    // copied for that read of x; null otherwise
    static String stringAdd(final String prefix, final Instruction store, final CodeAttribute code, String value, final String type) {
        final int at = store.findProducer(store, code, 1, false);
        for (Instruction q = store.prev; q != null && q.offset > at; q = q.prev) {
            if ((q.opcode == 50 && q.prev.opcode == 93 || q.opcode == 180 && q.prev.opcode == 90 && q.readUShort() == store.readUShort())
                    && q.findProducer(q, code, 0, false) == at) {
                final String head = "new StringBuilder().append(" + buildExpression(prefix, q, code, 0, true, type).name + ")";
                if (!value.startsWith(head)) {
                    return null;
                }
                value = "new StringBuilder()" + value.substring(head.length());
                // with one append left, the value is what it appends
                final Instruction result = code.getInstructionAt(store.findProducer(store, code, 0, false));
                final Instruction last = result == null ? null : code.getInstructionAt(result.findProducer(result, code, 0, false));
                final String one = last == null ? null : buildExpression(prefix, last, code, 0, false, stackTypeOf(last, 0, false, code)).name;
                return value.equals("new StringBuilder().append(" + one + ").toString()") ? one : value;
            }
        }
        return null;
    }

    // true when store, a store or a change of local index, follows a read of it in its block, in
    // the blocks that an iinc inside its statement ends or in a conditional expression before it
    static boolean readBefore(final Instruction store, final int index, final CodeAttribute code) {
        for (Instruction q = store.prev; q != null; q = q.prev) {
            if (isLoadOfIndex(q, index)) {
                return true;
            }
            final Instruction c = conditionBefore(q, index, code);
            if (c != null) {
                q = c;
                if (isLoadOfIndex(q, index)) {
                    return true;
                }
            } else if (q.prev != null && q.prev.block != q.block && (q.prev.opcode != 132 || !inExpression(q.prev, code))) {
                return false;
            }
        }
        return false;
    }

    // the last instruction of the condition of a conditional expression whose value the block of
    // first, its first instruction, takes, or a load of local index after it in the expression;
    // null when the value before the block is no such one
    static Instruction conditionBefore(final Instruction first, final int index, final CodeAttribute code) {
        final Instruction p = first.prev;
        if (p == null || p.block == first.block || p.isStatement(code) && !inExpression(p, code) || isBranchInstruction(p)) {
            return null;
        }
        final FlowBlock pred = first.block.hasOnePred() ? (FlowBlock) first.block.preds.value : null;
        // with several, the outermost if-then-else node that the value leaves and first's block is not in
        StructBlock t = null;
        for (StructBlock s = pred == null ? p.block.owner : null; s != null && !s.collectBlocks().contains(first.block); s = s.parent) {
            t = s.type == 6 ? s : t;
        }
        final Instruction last = t != null ? t.getBlock().getLastInstruction() : pred != null && pred.structured ? pred.getLastInstruction() : null;
        for (Instruction q = last; q != null && q != first; q = q.next) {
            if (isLoadOfIndex(q, index)) {
                return q;
            }
        }
        return last;
    }

    // ++x, --x or (x += n) when load reads x right after an iinc of x and the statement read x
    // before that iinc, or the iinc is in a branch of a conditional expression or in a later operand
    // of && or ||; the iinc's own line is dropped. null otherwise
    static String preIncrement(final Instruction load, final CodeAttribute code) {
        final Instruction inc = load.prev;
        if (inc == null || inc.opcode != 132 || !isLoadOfIndex(load, inc.localIndex()) || inc.prev == null
                || isLoadOfIndex(inc.prev, inc.localIndex()) && Math.abs(inc.incAmount()) == 1 || !load.block.hasOnePred()) {
            return null;
        }
        // the statement goes back over its own block and the blocks that an iinc inside it ends, up
        // to a read of x or, when the load's block leaves a value or ends a later operand of && or
        // ||, to the branch it is in
        final Instruction end = load.block.getLastInstruction();
        final boolean value = (!end.isStatement(code) || inExpression(end, code)) && !isBranchInstruction(end);
        Instruction q = inc;
        while (!isLoadOfIndex(q, inc.localIndex())) {
            if (q.prev != null && q.prev.block == q.block) {
                q = q.prev;
                continue;
            }
            // and over a conditional expression whose value the block takes, from its condition
            final Instruction c = conditionBefore(q, inc.localIndex(), code);
            if (c != null) {
                q = c;
                continue;
            }
            q = q.block.hasOnePred() ? ((FlowBlock) q.block.preds.value).getLastInstruction() : null;
            if (q != null && (value || sharesTarget(q, end)) && isBranchInstruction(q)) {
                break;
            }
            if (q == null || q.opcode != 132 || !inExpression(q, code)) {
                return null;
            }
        }
        if (inc.textLines != null) {
            inc.textLines.setElementAt(null, inc.lineNumber);
        }
        final String name = load.localName(inc.localIndex(), code);
        return inc.incAmount() == 1 ? "++" + name : inc.incAmount() == -1 ? "--" + name : "(" + name + " += " + inc.incAmount() + ")";
    }

    // true for a statement whose value stays on the stack: x++ of a local, an iinc of x that a load
    // of x reads next, a local or element store whose value a later use takes, or an element store
    // of an array created in place
    static boolean inExpression(final Instruction i, final CodeAttribute code) {
        if (i.opcode == 132) { // iinc
            return i.prev != null && isLoadOfIndex(i.prev, i.localIndex())
                    || i.next != null && isLoadOfIndex(i.next, i.localIndex()) && i.next.block.hasOnePred();
        }
        if (i.opcode >= 54 && i.opcode <= 86 && (storedValueCopy(i, code) != null || i.opcode < 79 && incrementLoad(i, code) != null)) {
            return true;
        }
        final int array = i.findProducer(i, code, 2, false);
        return i.opcode >= 79 && i.opcode <= 86 && array >= 0 && isInPlaceArray(code.getInstructionAt(array));
    }

    // an array created with its elements where no local or field store receives it
    static boolean isInPlaceArray(final Instruction p) {
        return p != null && (p.opcode == 188 || p.opcode == 189) && p.next != null && p.next.opcode == 89
            && p.arrayInitStart == null && !p.isMultiArray;
    }

    // the elements an array created in place is given, as "a, b, "; null when it is given none
    static String inPlaceElements(final String prefix, final Instruction p, final CodeAttribute code, final String type) {
        String elements = "";
        if (!isInPlaceArray(p)) {
            return null;
        }
        for (Instruction key = p.next; key != null; key = key.next) {
            if (key.opcode >= 79 && key.opcode <= 86 && p.findProducer(key, code, 2, false) == p.offset) {
                String value = buildExpression(prefix, key, code, 0, false, type).name;
                if (type.equals("boolean") && (value.equals("0") || value.equals("1"))) {
                    value = value.equals("1") ? "true" : "false";
                }
                elements += value + ", ";
                if (key.next == null || key.next.opcode != 89) {
                    break;
                }
            }
        }
        return elements.length() == 0 ? null : elements;
    }

    /**
     * Forwards to the block-level overload, using the block that p belongs to.
     */
    static void setLocalType(final int index, final String cat, final Instruction p) {
        setBlockLocalType(p.block, index, cat);
    }

    /**
     * A null type is ignored. If the slot has a declared type, that type is overwritten in place.
     * Otherwise the slot's entry in localNames is replaced, except that an entry already holding
     * boolean is kept. localNames must be non-null for the block.
     */
    static void setBlockLocalType(final FlowBlock bp, final int index, final String cat) {
        if (cat == null) {
            return;
        }
        if (bp.locals != null && bp.locals[index] != null
                && bp.locals[index].def != null) {
            bp.locals[index].def.label = cat;
        } else if (bp.localNames[index] != null) {
            if (!bp.localNames[index].equals("boolean")) {
                bp.localNames[index] = cat;
            }
            return;
        }
        bp.localNames[index] = cat;
    }

    // builds a constructor call or a special method call
    static Symbol buildInvokeExpression(final String prefix, final CodeAttribute code, final MemberRef mp, final int argCount, final Instruction p) {
        // For a constructor the callee text is new plus the class's simple name. For an anonymous
        // inner class it is the pool's member type name, and the class body from anonBody follows
        // the argument list. For other special calls the receiver sits argCount values below the
        // call. A receiver of this becomes the bare method name when the class is declared here,
        // and super.name for super or inherited calls.
        final String methodName = mp.getName();
        final String toType = mp.getClassName();
        boolean anonymous = false;
        boolean innerClass = false;
        String name2;
        if (methodName.equals("<init>")) {
            final String typeName = code.classReader.toTypeName(toType);
            anonymous = Descriptors.isAnonymous(typeName);
            innerClass = Descriptors.isInnerClass(typeName);
            if (anonymous && innerClass) {
                name2 = new StringBuffer("new ").append(code.classReader.findInnerSuperclass(mp)).toString();
            } else {
                name2 = new StringBuffer("new ").append(Descriptors.translate(typeName, false)).toString();
            }
        } else {
            final Symbol expr = buildExpression(prefix, p, code, argCount, false, mp.getSimpleType());
            if (expr == null || expr.name == null) {
                return null;
            }
            final String baseName = expr.name;
            if (baseName.equals("this")) {
                if (code.classReader.isThisClass(toType)) {
                    name2 = methodName;
                } else if (code.classReader.isCurrentMethod(mp) || code.classReader.isOtherMethod(mp) || methodName.equals("<init>")) {
                    name2 = new StringBuffer("super.").append(methodName).toString();
                } else {
                    name2 = methodName;
                }
            } else {
                String qualified = new StringBuffer(String.valueOf(baseName)).append(".").append(methodName).toString();
                if (qualified.startsWith("this.")) {
                    qualified = qualified.substring(5);
                }
                name2 = Descriptors.translate(qualified, false);
            }
        }
        final StringBuffer sb = new StringBuffer(String.valueOf(name2)).append("(");
        final String[] types = mp.getParamTypes();
        final int n = types == null ? 0 : types.length;
        int k = 0;
        boolean first = true;
        String lastSecond = null;
        // Arguments are pushed left to right, so argument k of n sits at depth n - 1 - k: i counts
        // down while k counts up. With three parameters the first argument is at depth 2 and the
        // last at depth 0. Each argument's pending secondName is handed to the next argument.
        for (int i = n - 1; i >= 0; --i, ++k) {
            if (first) {
                first = false;
                // the first argument of an anonymous class constructor, the outer this, is not
                // shown; a static method has none
                if (anonymous && !code.method.isStatic) {
                    // continue still runs the loop update, so i and k both advance and the first
                    // parameter is skipped without any text or separator.
                    continue;
                }
            }
            final Symbol expr2 = buildArgument(prefix, p, code, i, types[k], lastSecond);
            sb.append(expr2.name);
            lastSecond = expr2.secondName;
            if (i != 0) {
                sb.append(", ");
            }
        }
        // Only the anonymous inner class form gets a body between braces after the argument list.
        if (anonymous && innerClass) {
            sb.append(") {");
            sb.append(code.classReader.getInnerClassSource(mp, prefix));
            sb.append(prefix).append("}");
        } else {
            sb.append(")");
        }
        return new Symbol(sb.toString(), lastSecond);
    }

    // builds a virtual method call
    static Symbol buildInstanceCall(final String prefix, final CodeAttribute code, final MemberRef mp, final int argCount, final Instruction p) {
        // The receiver sits argCount values below the call. When it cannot be built, a diagnostic
        // goes to standard output and null is returned; buildExpression then continues its walk
        // past the call.
        final String rawMethodName = mp.getName();
        final String methodType = mp.getClassName();
        final Symbol expr = buildExpression(prefix, p, code, argCount, false, mp.getSimpleType(), null);
        if (expr == null || expr.name == null) {
            System.out.println(new StringBuffer("// Bug: ins= ").append(p.toString()).append(", prev= ").append(p)
                    .append(", name= ").append(methodType).append("\n, method= ").append(rawMethodName).append(", type= ").append(mp.getSimpleType())
                    .toString());
            return null;
        }
        String baseName = expr.name;
        final String methodName = Descriptors.translate(rawMethodName, false);
        String name2;
        // A receiver containing a parenthesis, such as a call result, or a class literal is left
        // as is. Plain names go through translate.
        if (baseName.indexOf("(") < 0 && !baseName.endsWith(".class")) {
            baseName = Descriptors.translate(baseName, false);
        }
        // A receiver of this is rendered as the bare name or as super.name by the same rule as in
        // buildInvokeExpression; a leading this. is stripped from other receivers.
        if (baseName.equals("this")) {
            if (code.classReader.isThisClass(methodType)) {
                name2 = methodName;
            } else if (code.classReader.isCurrentMethod(mp) || code.classReader.isOtherMethod(mp)
                    || methodName.equals("<init>")) {
                name2 = new StringBuffer("super.").append(methodName).toString();
            } else {
                name2 = methodName;
            }
        } else {
            name2 = new StringBuffer(String.valueOf(baseName)).append(".").append(methodName).toString();
            if (name2.startsWith("this.")) {
                name2 = name2.substring(5);
            }
        }
        final StringBuffer sb = new StringBuffer(String.valueOf(name2)).append("(");
        final String[] types = mp.getParamTypes();
        final int n = types == null ? 0 : types.length;
        int k = 0;
        String lastSecond = null;
        for (int i = n - 1; i >= 0; --i, ++k) {
            final Symbol expr2 = buildArgument(prefix, p, code, i, types[k], lastSecond);
            sb.append(expr2.name);
            lastSecond = expr2.secondName;
            if (i != 0) {
                sb.append(", ");
            }
        }
        sb.append(")");
        return new Symbol(sb.toString(), lastSecond);
    }

    // builds an interface method call
    static Symbol buildInterfaceCall(final String prefix, final CodeAttribute code, final MemberRef mp, final int argCount, final Instruction p) {
        // Has the same shape as buildInstanceCall, except that the whole callee text, receiver
        // included, goes through translate, and a failed receiver returns null without a
        // diagnostic. argCount already excludes the receiver.
        final String toType = mp.getClassName();
        final String methodName = mp.getName();
        final Symbol expr = buildExpression(prefix, p, code, argCount, false, mp.getSimpleType());
        if (expr == null || expr.name == null) {
            return null;
        }
        final String baseName = expr.name;
        String name2;
        if (baseName.equals("this")) {
            if (code.classReader.isThisClass(toType)) {
                name2 = methodName;
            } else if (code.classReader.isCurrentMethod(mp) || code.classReader.isOtherMethod(mp)) {
                name2 = new StringBuffer("super.").append(methodName).toString();
            } else {
                name2 = methodName;
            }
        } else {
            name2 = new StringBuffer(String.valueOf(baseName)).append(".").append(methodName).toString();
        }
        name2 = Descriptors.translate(name2, false);
        StringBuffer sb = new StringBuffer(String.valueOf(name2)).append("(");
        final String[] types = mp.getParamTypes();
        final int n = types == null ? 0 : types.length;
        int k = 0;
        String lastSecond = null;
        for (int i = n - 1; i >= 0; --i, ++k) {
            final Symbol expr2 = buildArgument(prefix, p, code, i, types[k], lastSecond);
            sb.append(expr2.name);
            lastSecond = expr2.secondName;
            if (i != 0) {
                sb.append(", ");
            }
        }
        sb.append(")");
        return new Symbol(sb.toString(), lastSecond);
    }

    // builds a static method call
    static Symbol buildStaticCall(final String prefix, final CodeAttribute code, final MemberRef mp, int argCount, final Instruction r) {
        // The callee name is the qualified member name with a this-class or superclass prefix
        // removed, and then a leading this. There is no receiver, and argument k of n sits at
        // depth n - 1 - k as in the other calls. A method without parameters returns at once as
        // name().
        String name;
        final String fullName = mp.getQualifiedName();
        name = code.classReader.toTypeName(fullName);
        if (name.startsWith(new StringBuffer(String.valueOf(code.classReader.thisClassName())).append(".").toString())) {
            name = name.substring(code.classReader.thisClassName().length() + 1);
        } else if (name.startsWith(new StringBuffer(String.valueOf(code.classReader.superName)).append(".").toString())) {
            name = name.substring(code.classReader.superName.length() + 1);
        }
        if (name.startsWith("this.")) {
            name = name.substring(5);
        }
        String callee = Descriptors.translate(name, false);
        final String[] types = mp.getParamTypes();
        final int n = types == null ? 0 : types.length;
        if (n == 0) {
            return new Symbol(new StringBuffer(String.valueOf(callee)).append("()").toString());
        }
        int k = 0;
        String args = "";
        String lastSecond = null;
        for (int i = n - 1; i >= 0; --i, ++k) {
            final Symbol expr2 = buildArgument(prefix, r, code, i, types[k], lastSecond);
            args = new StringBuffer(String.valueOf(args)).append(expr2.name).toString();
            lastSecond = expr2.secondName;
            if (i != 0) {
                args = new StringBuffer(String.valueOf(args)).append(", ").toString();
            }
        }
        // A String.valueOf call whose argument is already inferred as String is dropped: only the
        // argument text is returned, without the pending secondName.
        if (callee.equals("String.valueOf")) {
            final String type = stackTypeOf(r, n - 1, false, code, 1);
            if (type != null
                    && (type.equals("String") || type.equals("java.lang.String"))) {
                return new Symbol(args);
            }
        }
        return new Symbol(new StringBuffer(String.valueOf(callee)).append("(").append(args).append(")").toString(), lastSecond);
    }

    // builds one call argument, casting it when its type differs from expectedType
    static Symbol buildArgument(final String prefix, final Instruction p, final CodeAttribute code, final int pushIdx, final String expectedType, String skipName) {
        // The argument is built and its type inferred at the same depth. expectedType is converted
        // through toTypeName, so both types are compared in the same spelling.
        final Symbol arg = buildExpression(prefix, p, code, pushIdx, false, expectedType, null);
        final String exprType = code.classReader.toTypeName(stackTypeOf(p, pushIdx, false, code, 1));
        String expectedType2 = code.classReader.toTypeName(expectedType);
        String name2 = arg.name;
        // skipName is the secondName left by the previous argument. If it begins with this
        // argument's text it is used instead, with a postfix operator moved to the front, so i++
        // becomes ++i.
        if (skipName != null) {
            if (skipName.startsWith(name2)) {
                name2 = skipName;
                int index = name2.indexOf("++");
                if (index >= 0) {
                    name2 = new StringBuffer("++").append(name2.substring(0, index)).toString();
                }
                index = name2.indexOf("--");
                if (index >= 0) {
                    name2 = new StringBuffer("--").append(name2.substring(0, index)).toString();
                }
            }
        }
        // Pending text from this argument replaces the argument when it contains the argument's
        // text at either end, or ends with its parenthesised core, so an expression and its side
        // effect are shown only once.
        if (arg.secondName != null) {
            String pending = arg.secondName;
            pending = pending.trim();
            if (pending.endsWith(name2) || pending.startsWith(name2)) {
                name2 = pending;
            } else if (name2.startsWith("(") && name2.endsWith(")")) {
                if (pending.endsWith(name2.substring(1, name2.length() - 1))) {
                    name2 = pending;
                }
            } else if (pending.endsWith("++")) {
                // A pending x++ is reduced to x. An argument that is exactly (x + 1) then becomes
                // ++x; any other argument is replaced by x.
                pending = pending.substring(0, pending.length() - 2);
                if (name2.equals(new StringBuffer("(").append(pending).append(" + 1)").toString())) {
                    name2 = new StringBuffer("++").append(pending).toString();
                } else {
                    name2 = pending;
                }
            }
            // A pending x-- works the same way: (x - 1) becomes --x, and any other argument
            // becomes x. Pending text that does not end in -- is handed on as the new skipName.
            if (pending.endsWith("--")) {
                pending = pending.substring(0, pending.length() - 2);
                if (name2.equals(new StringBuffer("(").append(pending).append(" - 1)").toString())) {
                    name2 = new StringBuffer("--").append(pending).toString();
                } else {
                    name2 = pending;
                }
            } else {
                skipName = pending;
            }
        }
        final String original = name2;
        // simplifyExpr may return null. In that case the unsimplified text is kept.
        name2 = Descriptors.simplifyExpr(Instruction.skipNext, name2, code);
        if (name2 == null) {
            name2 = original;
        }
        if (name2 != null) {
            // A leading " + " is removed from the argument text.
            if (name2.startsWith(" + ")) {
                name2 = name2.substring(3);
            }
            // For a boolean parameter the constants 0 and 1 are written as false and true.
            if (name2 != null && expectedType2 != null
                    && expectedType2.equals("boolean")) {
                if (name2.equals("0")) {
                    expectedType2 = "boolean";
                    name2 = "false";
                } else if (name2.equals("1")) {
                    expectedType2 = "boolean";
                    name2 = "true";
                }
            }
            // A cast to the expected type is added when the inferred type is unknown or differs,
            // unless the text contains an = sign, the expected type is Object, or the text already
            // starts with that cast. Example: expected long, inferred int, text n gives ((long)n).
            if (exprType == null || (!exprType.equals(expectedType2) && name2.indexOf("=") < 0)) {
                if (!expectedType2.equals("Object")) {
                    if (!name2.startsWith(new StringBuffer("((").append(expectedType2).toString())) {
                        name2 = new StringBuffer("((").append(expectedType2).append(")").append(name2).append(")").toString();
                    }
                }
            }
        }
        // The returned secondName is the pending text that the caller hands to the next argument.
        return new Symbol(name2, skipName);
    }

}
