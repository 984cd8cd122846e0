package raldevel.javadis;

import java.io.IOException;
import java.util.BitSet;
import java.util.Vector;

/*
  A basic block of a method's control-flow graph.  Blocks are chained
  through next; preds and succs hold the graph edges.
  */

class FlowBlock extends FlowNode implements Opcodes {

    Vector instructions = new Vector();
    FlowBlock next;
    int blockId;
    int order;
    String label;
    FlowBlock thenBlock;
    FlowBlock elseBlock;
    boolean structured = false;
    Vector conditions;	// blocks collected into this block's conditional region
    FlowBlock joinBlock;	// common successor of the structured region
    boolean inLoop = false;
    boolean inExceptionRange = false;
    Label outerLabel;
    Label labelStart;
    Label labelEnd;
    int jsrTarget;
    boolean subroutineEntry = false;
    boolean finallyEntry = false;
    boolean loopEntry = false;
    boolean keepLocals = false;
    boolean inlined = false;
    boolean exitsLoop = false;
    static int blockCount = 0;
    static int localCount = 0;          // size of localNames in new blocks
    boolean isJsr = false;
    int depth;
    boolean endsJsr = false;
    boolean isCatchHandler = false;
    boolean isVirtual = false;
    boolean isTail = false;
    boolean isHead = false;

    LocalRegister localVar;
    Label exceptionBlock;
    FlowBlock target;
    FlowBlock unmatchedSucc;
    LoopNode loop;
    boolean hasEntry;
    boolean done;
    boolean visited;
    FlowBlock rpoNext;
    FlowBlock rpoPrev;
    FlowBlock joinPoint;
    FlowBlock tryStart;
    FlowBlock mergedInto;                // block that replaced this one in collapseChains, the
                                         // condition block reduceRegions folds a for's update into,
                                         // or the tail that bypassExits leads past this one to
    ListNode catches;
    ListNode exceptionHandlers;
    StructBlock owner;
    FlowBlock condHead;
    OrderedNode tryRange;
    boolean processed;
    OrderedNode catchInfo;
    public boolean isSwitch;
    FlowBlock parentBlock;
    int number;
    FlowBlock entry;
    BitSet dominators;
    int numberedBlocks;
    int nesting;
    DefHolder[] locals;
    String[] localTypes;
    String[] localNames;
    DefUse[] catchTypes;
    ListNode[] slotVars;
    ListNode localVars;	// local variables to be declared in this block
    FlowBlock[] subBlocks;
    FlowBlock enclosingBlock;
    boolean flagged = false;
    FlowBlock handlerStart;             // first handler block after a protected range
    boolean entersMonitor = false;       // block ends with monitorenter
    boolean backEdgeTail = false;       // tail of a loop back edge
    boolean isStatic = false;           // block is not printed

    FlowBlock resolveVirtual() {
        // A virtual block stands in for the block following its target; the chain is followed
        // until a real block is found, and a virtual block whose target is null fails here.
        if (!isVirtual)
            return this;
        else
            return target.next.resolveVirtual();
    }

    void addExitEdge(FlowBlock fb, FlowBlock fh) {
        if (exceptionHandlers == null)
            exceptionHandlers = new ListNode(new BlockRef(fb, fh));
        else
            exceptionHandlers.add(new BlockRef(fb, fh));
    }

    void addLocalVariable(LocalRegister lv) {
        if (localVars == null)
            localVars = new ListNode(lv);
        else
            localVars.add(lv);
    }

    // Clears the visit marks of all blocks in the list, then tries to
    // structure the region starting at each block.
    public static void resetAndStructure(FlowBlock first, CodeAttribute code) {
        FlowBlock fb = first;
        // All marks are cleared first so that matchStructure in the second pass starts fresh for
        // every block.
        while (fb != null) {
            fb.visited = false;
            fb.structured = false;
            fb = fb.next;
        }
        fb = first;
        while (fb != null) {
            fb.structureRegion(code, first);
            fb = fb.next;
        }
    }

    // endsWithGoto:  true if the block's first instruction is a goto
    // (or goto_w).  A processed block additionally requires all of its
    // predecessors and successors to be processed.

    public boolean endsWithGoto() {
        // For a processed block, any unprocessed neighbour makes it count as not ending with a
        // goto, so it is not collapsed before its neighbours are.
        if (processed) {
            if (preds != null) {
                ListNode pbx = preds;
                while (pbx != null) {
                    FlowBlock fb1 = (FlowBlock) pbx.value;
                    if (!fb1.processed) return false;
                    pbx = pbx.next;
                }
            }
            if (succs != null) {
                ListNode sbx = succs;
                while (sbx != null) {
                    FlowBlock fb1 = (FlowBlock) sbx.value;
                    if (!fb1.processed) return false;
                    sbx = sbx.next;
                }
            }
        }
        if (instructions.size() != 0) {
            Instruction inzero = (Instruction)
                    (instructions.elementAt(0));
            // 167 = goto, 200 = goto_w
            if (inzero.opcode == 167 || inzero.opcode == 200)
                return true;
        }
        return false;
    }


    public FlowBlock() {
        order = -1;
        isSwitch = false;
        next = null;
        tryStart = null;
        tryRange = null;
        processed = false;
        catchInfo = null;
        mergedInto = null;
        hasEntry = false;
        done = false;
        // blockId comes from a static counter shared by every block created, so ids keep growing
        // across methods until renumber resets them.
        blockId = blockCount++;
        // The names array is sized from the static localCount at construction time, so it must be
        // set before blocks are created.
        localNames = new String[localCount];
    }

    public StructBlock getRoot() {
        if (owner != null)
            return owner.getRoot();
        else
            return null;
    }

    public void setOwner(StructBlock who) {
        owner = who;
    }

    public String toString() {
        String str = "B[" + number + "]";
        if (preds != null) {
            str += ":pred= ";
            ListNode sbx = preds;
            while (sbx != null) {
                FlowBlock fb = (FlowBlock) sbx.value;
                str += " " + fb.number;
                sbx = sbx.next;
            }
        }
        if (succs != null) {
            str += ":succ= ";
            ListNode sbx = succs;
            while (sbx != null) {
                FlowBlock fb = (FlowBlock) sbx.value;
                str += " " + fb.number;
                sbx = sbx.next;
            }
        }
        str += " BLOCK=" + blockId;
        if (conditions != null)
            str += " COND ";
        if (tryRange != null)
            str += " TRY ";
        if (catchInfo != null)
            str += " CATCH ";
        if (isSwitch)
            str += " SWITCH ";
        if (isHead)
            str += " HEAD ";
        if (isTail)
            str += " TAIL ";
        if (isJsr)
            str += " JSR ";
        if (endsJsr)
            str += " END_JSR ";
        if (isVirtual)
            str += ": VIRTUAL ";
        str += " nesting(" + nesting + ")";
        if (next != null)
            str += " NEXT " + next.blockId;
        str += " INST " + getEffectiveFirstInstruction();
        return str;
    }

    public static void setVisitedAll(FlowBlock first, boolean truth) {
        FlowBlock fb = first;
        while (fb != null) {
            fb.visited = truth;
            fb = fb.next;
        }
    }

    public void addInstruction(Instruction wi) {
        instructions.addElement(wi);
    }

    public void renumber(int n) {
        // Numbers this block n and each following block one higher.
        for (FlowBlock b = this; b != null; b = b.next, n++) {
            b.blockId = n;
            b.number = n;
        }
    }

    public boolean hasNoStatement(CodeAttribute code) {
        for (int i = 0; i < instructions.size(); i++) {
            Instruction wi = (Instruction) instructions.elementAt(i);
            if (wi.isStatement(code)) {
                return false;
            }
        }
        return true;
    }

    boolean matchesRegion(CodeAttribute code) {
        // A block counts as part of a region when it has one successor and contains no instruction
        // that produces a statement.
        if (hasOneSucc() && hasNoStatement(code))
            return true;
        // Is the block a member of a structured region?
        if (matchStructure(code))
            return true;
        return false;
    }

    boolean isStructured() {
        return structured;
    }

    // A block with one successor that is not itself a loop header.
    boolean isJoinable() {
        return hasOneSucc() && !loopEntry;
    }

    public boolean matchStructure(CodeAttribute code) {
        // The visited mark makes each block's match run at most once, so repeated checks from
        // different predecessors return the cached result and the recursion through matchesRegion
        // cannot loop on cycles.
        if (visited) return structured;
        else visited = true;
        // if statement must have two successors
        if (!hasTwoSuccs()) return false;
        // HAVE EXACTLY TWO SUCCESSORS
        FlowBlock succ1 = (FlowBlock) succs.value;
        FlowBlock succ2 = (FlowBlock) succs.next.value;

        // THREE CASES:  (1) succ1 and succ2 each have a single predecessor;
        //               (2) succ1 has a single predecessor and succ2 has
        //                   two, one of them succ1;
        //               (3) succ1 has two predecessors, one of them succ2.

        if (!succ1.matchesRegion(code))
            return false;
        if (!succ2.matchesRegion(code))
            return false;

        if (succ1.hasOnePred()) {
            if (succ2.hasOnePred()) {		// CASE (1)
                // Both have only one predecessor
                structured = true;
                thenBlock = succ1;
                elseBlock = succ2;
            } else if (succ2.hasTwoPreds()) { // CASE (2)
                FlowBlock pred1 = (FlowBlock) succ2.preds.value;
                FlowBlock pred2 = (FlowBlock) succ2.preds.next.value;
                // Case (2): succ1 falls into succ2, so succ2 is the join point of an if without
                // else.
                if (pred1 != succ1 && pred2 != succ1)
                    return false;
                structured = true;
                thenBlock = succ1;
                elseBlock = succ2;
            } else return false;
        }

        // succ1 DOES NOT have single pred
        else if (succ1.hasTwoPreds()) { // CASE (3)
            FlowBlock pred1 = (FlowBlock) succ1.preds.value;
            FlowBlock pred2 = (FlowBlock) succ1.preds.next.value;
            // Case (3): the mirror of case (2), where succ2 flows into succ1.
            if (pred1 != succ2 && pred2 != succ2)
                return false;
            structured = true;
            thenBlock = succ1;
            elseBlock = succ2;
        } else return false;

        return true;
    }

    // findLastInstruction:  Returns the last instruction in the block,
    // or null if the block is empty.

    Instruction findLastInstruction() {
        if (instructions.size() > 0) {
            return (Instruction)
                    instructions.elementAt(instructions.size() - 1);
        } else return null;
    }

    // collectRegion:  Adds this block and, for a structured block, all
    //                 blocks of its then and else parts to the cond list.
    //                 Unstructured blocks of the region are also added
    //                 to the block list.

    void collectRegion(CodeAttribute code,
                       Vector cond, Vector block) {
        cond.addElement(this);

        if (isStructured()) {
            thenBlock.condHead = this;
            elseBlock.condHead = this;
            thenBlock.collectRegion(code, cond, block);
            elseBlock.collectRegion(code, cond, block);
        } else block.addElement(this);
    }

    // Collects the conditional region starting at this block.  If all of
    // its single-successor blocks share one successor, the other blocks of
    // the region are unlinked from the block list and this block is linked
    // directly to that common successor.

    public void structureRegion(CodeAttribute code, FlowBlock first) {
        // A structured block with one successor has already been collapsed, so a second pass over
        // it is skipped.
        if (structured && hasOneSucc()) return;
        if (visited && !structured) return;
        // Either a first visit that matches an if-shape, or a block already marked structured that
        // still has two successors, because matchStructure marked it while it was being visited as
        // a successor of another block.
        if (!visited && matchStructure(code) || structured && hasTwoSuccs()) {

            Vector cond = new Vector(5);
            Vector block = new Vector(5);

            collectRegion(code, cond, block);

            FlowBlock next = null;
            for (int i = 0; i < block.size(); i++) {
                FlowBlock fb = (FlowBlock) (block.elementAt(i));
                if (fb.hasOneSucc()) {
                    if (next == null)
                        next = (FlowBlock) fb.succs.value;
                    else if (next != fb.succs.value) {
                        next = null;
                        break;
                    }
                }
            }

            // Reached when no block of the region has a single successor, or when two such blocks
            // lead to different successors; every member loses its structured mark so later
            // passes do not treat a partial region as collapsed.
            if (next == null) {	// Conditions not fulfilled
                structured = false;
                if (cond.size() > 0) {
                    for (int i = 0; i < cond.size(); i++) {
                        FlowBlock fb = (FlowBlock) (cond.elementAt(i));
                        fb.structured = false;
                    }
                }
                return;
            }


            // Obliterate the blocks within the region in the list of blocks
            for (int i = 0; i < cond.size(); i++) {
                FlowBlock fb = (FlowBlock) (cond.elementAt(i));
                FlowBlock prev = null;
                // The block that started the region stays in the list and becomes the region's
                // single node, so it is never unlinked.
                if (fb != this) {
                    FlowBlock tmp = first;
                    while (tmp != null) {
                        if (tmp == fb) {
                            // prev is never null here, because the region's head is skipped above
                            // and the list head first is not itself a member of another block's
                            // region.
                            prev.next = tmp.next;
                            break;
                        }
                        prev = tmp;
                        tmp = tmp.next;
                    }
                }
            }

            // Update links for structured region
            joinBlock = next;
            // The join block's predecessors inside the region are now unlinked, so they are
            // dropped and this block takes their place; one outside the region stays.
            for (int i = 0; i < cond.size(); i++)
                next.removePred((FlowBlock) cond.elementAt(i));
            next.linkPred(this);
            succs = null;
            linkSucc(next);			// Set up the single successor
            conditions = cond;
        }
    }

    // effectiveFirstInstruction:  
    // Find the first instruction, resolving any virtuals.
    Instruction getEffectiveFirstInstruction() {
        // A virtual block is empty and yields the first instruction behind its target.
        if (instructions.size() > 0 || isVirtual)
            if (!isVirtual)
                return (Instruction) instructions.elementAt(0);
            else {
                if (target != null) {
                    if (target.instructions.size() > 0)
                        return (Instruction) target.instructions.elementAt(0);
                    else
                        return target.next.getEffectiveFirstInstruction();
                } else {
                    return null;
                }
            }
        else return null;
    }

    Instruction peekFirstInstruction() {
        if (instructions.size() > 0)
            return (Instruction)
                    instructions.elementAt(0);
        else return null;
    }

    // getLastInstruction:  extract last Instruction in block

    Instruction getLastInstruction() {
        if (instructions.size() > 0)
            return (Instruction)
                    instructions.elementAt(instructions.size() - 1);
        else return null;
    }

    // Collapse series of goto's; e.g., A -> B -> C => A -> C
    // rep POINTS TO root of total block structure
    // If the predecessor ends with a switch instruction, its case
    // targets that pointed to the removed block are redirected.

    public static void collapseChains(FlowBlock rep) {
        // Every removal can expose a new single-predecessor goto block, so the whole list is
        // rescanned until one pass removes nothing.
        boolean again = true;		// INITIALLY, FORCE ANALYSIS OF CHAIN

        while (again) {
            again = false;
            FlowBlock fb = rep.next;
            FlowBlock lastFb = rep;
            while (fb != null) {
                // Only a block with exactly one predecessor whose first instruction is a goto is
                // bypassed; blocks with several predecessors are kept so that no edge is lost. So is
                // a goto back that the jump after a copy of a finally goes to: that jump leaves the
                // try, and the loop around the try would be built inside it if the jump went back.
                if (fb.preds != null
                        && fb.preds.next == null
                        && fb.endsWithGoto()
                        && (((FlowBlock) fb.succs.value).number > fb.number
                        || ((FlowBlock) fb.preds.value).getLastInstruction().prev == null
                        || !((FlowBlock) fb.preds.value).getLastInstruction().prev.finallyCopy)) {
                    FlowBlock pred = (FlowBlock) fb.preds.value;
                    // Assumes a goto block has at least one successor; an empty succs list would
                    // fail here.
                    FlowBlock succ = (FlowBlock) fb.succs.value;
                    pred.replaceSucc(fb, succ);
                    succ.replacePred(fb, pred);
                    fb.succs = null;
                    fb.preds = null;
                    fb.mergedInto = succ;
                    again = true;


                    // A switch names its case targets by their first instruction, so those owners
                    // must be moved to the successor's effective first instruction or the case
                    // would point at a block that is no longer in the list.
                    if (pred.isSwitch) {
                        Instruction oldEffective =
                                fb.getEffectiveFirstInstruction();
                        Instruction newEffective =
                                succ.getEffectiveFirstInstruction();

                        SwitchInstruction swDiff = (SwitchInstruction) pred.getLastInstruction();
                        ListNode sbx = swDiff.cases;
                        while (sbx != null) {
                            RegionInfo ri = (RegionInfo) sbx.value;
                            if (ri.owner == oldEffective)
                                ri.owner = newEffective;
                            sbx = sbx.next;
                        }
                    }
                    // The removed block is unlinked, and lastFb stays, so a removed block right
                    // after it is unlinked from lastFb too.
                    lastFb.next = fb.next;
                } else
                    lastFb = fb;
                fb = fb.next;
            }
        }
    }


    // Blocks of a try body or handler that print nothing (gotos, copies of a finally's code, a
    // monitorexit) and lead only to the region's tail are no statement where the first joins
    // paths that leave too: its predecessors go to the tail themselves. A lone jump stays, to
    // become a break or continue; so does the region's only exit, which may be a break (a try
    // body's whose catch leaves elsewhere), a join that a plain predecessor bypasses, whose exit
    // would be lost, and one that leaves elsewhere than the last join (found in a first, dry
    // pass), as the tail can stand for one place only.
    static void bypassExits(FlowBlock rep, CodeAttribute code) {
        FlowBlock to = null;
        for (boolean again = true, dry = true; again; dry = false) {
            again = dry;
            for (FlowBlock fb = rep.next; fb != null; fb = fb.next) {
                FlowBlock tail = fb, end = fb;
                // a loop back to fb ends the walk
                while (!tail.isTail && tail.hasOneSucc() && tail.succs.value != fb && (tail == fb || tail.hasOnePred()) && tail.printsNothing(code)) {
                    end = tail;
                    tail = (FlowBlock) tail.succs.value;
                }
                boolean bypass = tail != fb && tail.isTail && fb.preds != null && tail.exceptionHandlers != null && tail.exceptionHandlers.next != null
                        && (fb.preds.next != null || ((FlowBlock) fb.preds.value).succs.contains(tail));
                for (ListNode p = fb.preds; bypass && p != null; p = p.next)
                    bypass = ((FlowBlock) p.value).isVirtual || !((FlowBlock) p.value).succs.contains(tail);
                for (ListNode e = tail.exceptionHandlers; bypass && e != null; e = e.next)
                    if (((BlockRef) e.value).block == end && dry)
                        to = ((BlockRef) e.value).head;
                    else if (((BlockRef) e.value).block == end)
                        bypass = ((BlockRef) e.value).head == to;
                if (!bypass || dry)
                    continue;
                for (ListNode p = fb.preds; p != null; p = p.next) {
                    ((FlowBlock) p.value).replaceSucc(fb, tail);
                    tail.linkPred((FlowBlock) p.value);
                }
                fb.preds = null;
                for (FlowBlock c = fb, n; c != tail; c = n) {
                    n = (FlowBlock) c.succs.value;
                    n.removePred(c);
                    c.succs = null;
                    c.mergedInto = tail;
                }
                again = true;
            }
            for (FlowBlock fb = rep; fb.next != null; )
                if (fb.next.mergedInto != null && fb.next.preds == null && fb.next.succs == null)
                    fb.next = fb.next.next;
                else
                    fb = fb.next;
        }
    }

    // No instruction prints: a goto, a copy of a finally's code, a monitorexit, a load
    boolean printsNothing(CodeAttribute code) {
        for (int i = 0; i < instructions.size(); i++) {
            Instruction wi = (Instruction) instructions.elementAt(i);
            if (!wi.finallyCopy && wi.opcode != 0xc3 && wi.isStatement(code))
                return false;
        }
        return true;
    }

    public void emitDeclarations(String indent, String cname, CodeAttribute code)
            throws IOException {

        if (instructions.size() > 0) {
            if (localVars != null) {
                ListNode sbx = localVars;
                // Slots below the argument-slot count hold parameters, which are declared in the
                // method signature and not here.
                int size = code.method.getArgSlots();
                while (sbx != null) {
                    LocalRegister lv = (LocalRegister) sbx.value;
                    // A local is declared unless its slot's definition comes from this same
                    // register, in which case it is declared where it is defined; keepLocals
                    // forces the declaration anyway.
                    if (lv.active && lv.slot >= size && lv.type != null &&
                            (keepLocals || (locals[lv.slot] == null
                                    || locals[lv.slot].def.source != lv))) {
                        // Registers typed "obj" get no declaration line.
                        if (lv.type.equals("obj")) {
                            sbx = sbx.next;
                            continue;
                        }

                        code.classReader.write(indent +
                                code.classReader.simplifyName(lv.type)
                                + " " + lv.name + ";" + cname);
                    }
                    sbx = sbx.next;
                }
            }
        } else {
            if (localVars != null) {
                ListNode sbx = localVars;
                int size = code.method.getArgSlots();
                while (sbx != null) {
                    LocalRegister lv = (LocalRegister) sbx.value;
                    // An empty block has no locals array to check against, so only the argument
                    // range and a known type are required.
                    if (lv.active &&
                            lv.slot >= size && lv.type != null) {
                        if (lv.type.equals("obj")) {
                            sbx = sbx.next;
                            continue;
                        }

                        code.classReader.write(indent +
                                code.classReader.simplifyName(lv.type)
                                + " " + lv.name + ";" + cname);
                    }
                    sbx = sbx.next;
                }
            }
        }
    }


    public void emitDeclarations(String indent, String cname,
                                 CodeAttribute code, Vector lines) throws IOException {
        if (instructions.size() > 0) {
            if (localVars != null) {
                ListNode sbx = localVars;
                int size = code.method.getArgSlots();
                while (sbx != null) {
                    LocalRegister lv = (LocalRegister) sbx.value;
                    if (lv.active && lv.slot >= size && lv.type != null &&
                            (keepLocals || (locals[lv.slot] == null
                                    || locals[lv.slot].def.source != lv))) {
                        if (lv.type.equals("obj")) {
                            sbx = sbx.next;
                            continue;
                        }

                        // Same selection as the writing version, but the lines are collected with
                        // a newline each instead of being written directly.
                        lines.addElement(indent +
                                code.classReader.simplifyName(lv.type)
                                + " " + lv.name + ";" + Chars.NEWLINE);
                    }
                    sbx = sbx.next;
                }
            }
        } else {
            if (localVars != null) {
                ListNode sbx = localVars;
                int size = code.method.getArgSlots();
                while (sbx != null) {
                    LocalRegister lv = (LocalRegister) sbx.value;
                    if (lv.active &&
                            lv.slot >= size && lv.type != null) {
                        if (lv.type.equals("obj")) {
                            sbx = sbx.next;
                            continue;
                        }

                        lines.addElement(indent +
                                code.classReader.simplifyName(lv.type)
                                + " " + lv.name + ";" + Chars.NEWLINE);
                    }
                    sbx = sbx.next;
                }
            }
        }
    }

}
