/*
 * Builds a tree of structured nodes from a method's flow blocks and prints Java from it.
 * flowAnalysis first carves each try range and its handlers out of the block list as virtual
 * blocks, which are analysed recursively and joined by makeTry. structureAnalysis then wraps each
 * block in a type-0 node and, over repeated depth-first passes, folds matched shapes into parent
 * nodes that take over their parts' outside edges. Matchers hand their findings to make methods
 * through target, takeSecond and breakTarget, so each make call follows its own match. printNode
 * then walks the finished tree, and printed and forceVisit decide what is written again.
 */
package raldevel.javadis;

import java.io.IOException;
import java.util.Vector;

import raldevel.Decompiler;

/**
 * A node of the structure tree. The inherited preds and succs are the node's edges while it is
 * still a root of the graph being reduced. Once a make method folds it into a parent, parent is
 * set and its neighbours are repointed at that parent, so code that walks the graph goes through
 * getRoot to reach the node that currently stands for a block.
 */
class StructBlock extends FlowNode implements Opcodes {

    /**
     * Nodes built by make methods take -1, -2 and so on from nextId in order of creation. A type-0
     * node keeps 0 from the constructor and gets its block's number in buildStructNodes. toString
     * prints serials to name a node's neighbours.
     */
    int serial;

    /**
     * Kind of node, fixed at construction. From the code that builds them: 0 wraps one FlowBlock,
     * 1 is a sequence (makeSeq), 2 an endless loop (makeLoop), 4 a while or for (makeWhile), 5 an
     * if-then, 6 an if-then-else, 7 and 11 the two short-circuit shapes (makeOr), 9 a try, 10 a
     * labelled block (splitLoop), 12 a switch, 13 an if-continue, 14 an if-break, 15 a break and
     * 16 a continue. Opcodes.typeNames is indexed by it in toString.
     */
    int type;

    /**
     * Set when a make method folds this node into a bigger one; a node whose parent is null is a
     * root, the only kind the reduction loop in structureAnalysis works on.
     */
    StructBlock parent;

    /**
     * For type 0 the single entry is the FlowBlock. For other types the entries are the parts in
     * the order the printers read them by position: test first, then body or branches, or body
     * then handlers for a try. Entries may be null, as addChild((StructBlock) null) and a missing
     * body in makeWhile, makeIfLoop and makeIfBreak show.
     */
    ListNode children;

    static boolean debug;

    /**
     * Set by makeOr when an operand is more than a plain block or another or, and passed on
     * through nested ors. A compound test is not printed in a while header: type-4 printing then
     * falls back to while (true) with the test inside.
     */
    boolean compound = false;

    /**
     * True for a node that is an entry of its loop, copied from the block's loopEntry and passed
     * on by makers. Most matchers refuse such a node as an operand, and matchLoop takes an entry
     * with no successors as a loop ready to be built.
     */
    boolean inLoop = false;

    /**
     * Marks a loop that prints as a for, from the block's inlined flag or the loop's collapsible
     * flag. Matchers take such a node as an operand only when it is itself a built loop node (type
     * 2 or 4).
     */
    boolean inlineLoop = false;

    /**
     * The node's block ends in a switch. hasTwoSuccs reports false for it, so a switch with two
     * targets is never read as a condition.
     */
    boolean hasSwitch;

    /**
     * The block's list of try ranges. matchSeq will not append a successor that still carries one
     * and has exits.
     */
    OrderedNode tryRange;

    boolean isLoopExit;

    /**
     * Catch information of the handler this node belongs to. A non-null value stops type-0
     * printing from emitting declarations, and a high of 0 makes the try printer write the handler
     * as finally.
     */
    OrderedNode handlerInfo;

    boolean finallyEntry = false;

    /**
     * Mark used by depthFirstSearch; setVisited clears it on every node of the nextNode chain
     * before each search.
     */
    boolean visited;

    /**
     * Set by markTerminal on nodes with no successors. Such a node may be printed again for each
     * place that uses it, and matchIfThen lets a plain or continue node with this flag be a
     * then-part even with several predecessors.
     */
    boolean forceVisit = false;

    /**
     * Set the first time printNode or a print helper writes this node; later calls return at once
     * unless forceVisit is set. The switch printer saves and restores the flag of its exit node.
     */
    boolean printed = false;

    /**
     * The LoopNode this node lies in. Loop makers set it to the parent of the loop they build, and
     * other makers set it to null when their parts lie in different loops.
     */
    LoopNode loop;

    /**
     * Filled in by matchIfThenElse with the first successor; getThen reads it.
     */
    StructBlock thenBlock;

    /**
     * Filled in by matchIfThenElse with the second successor.
     */
    StructBlock elseBlock;

    /**
     * Polarity handed to the test's printNode as truth_value. Or, if and while nodes take it from
     * takeSecond, and wrapJump from which edge of the exiting block the jump is.
     */
    boolean negated;

    /**
     * Out-value of the matchers: which branch of a two-way node the found shape uses. It is read
     * by the make call that follows the match.
     */
    boolean takeSecond;

    /**
     * Out-value of the matchers: the other node of the found shape, or null when the shape has
     * none, as with a self-loop or a direct break.
     */
    StructBlock target;

    /**
     * Label for a break found by matchBreak or matchIfBreak; null means an unlabelled break.
     * matchIfBreak clears it first, matchBreak leaves an old value on failure.
     */
    Label breakTarget;

    /**
     * Set by makeSwitch on each case node to the switch node that owns it.
     */
    StructBlock continueOwner;

    /**
     * First FlowBlock of the node after a switch, found by findBlock in makeSwitch. printNode
     * keeps it on Instruction.blockTargets only while the switch prints.
     */
    FlowBlock exitBlock;

    /**
     * Tail of the chain of nodes linked by nextNode. While it is set, the constructor appends each
     * new node, so every node made after buildStructNodes can still be reached by setVisited from
     * the first basic node.
     */
    static StructBlock lastNode = null;

    /**
     * Next node in the creation chain walked by setVisited; this is not a flow edge.
     */
    StructBlock nextNode;

    /**
     * Next serial for a non-basic node; counts down from -1 and is reset to -1 by
     * buildStructNodes.
     */
    static int nextId = -1;

    /**
     * One level of indentation, four spaces; printers add it once per nesting depth.
     */
    static String indent = "    ";

    /**
     * Label written by a labelled block (10), a break (15) or an if-break (14); null means none.
     */
    Label label;

    Label continueLabel;

    /**
     * Label this node's block carries as a target of labelled breaks. matchBreak and matchIfBreak
     * use it to label a break that jumps to this node.
     */
    Label outerLabel;

    /**
     * Label region that starts at this node; makers copy it from their first part.
     */
    Label labelStart;

    /**
     * Label region that ends at this node; makers copy it from their last part. When the start and
     * end labels are the same object, structureAnalysis wraps the node in a labelled block through
     * splitLoop.
     */
    Label labelEnd;

    /**
     * True when the node ends the method (its block's done flag) or is a continue. makeSeq takes
     * it from the last part, makeIfThenElse needs it in both branches, and matchIfThen accepts a
     * then-part without successors only when it is set.
     */
    boolean returns = false;

    /**
     * Post-order list filled by depthFirstSearch; callers set it to null before each search so the
     * list holds one search only.
     */
    static ListNode dfsOrder = null;

    /**
     * Nodes already written by printTree, so shared successors are dumped once.
     */
    static ListNode printedSet;

    public StructBlock(int type) {
        super();
        this.type = type;
        // Basic nodes keep serial 0 here and get their block number in buildStructNodes; others
        // take the next negative id.
        if (type != 0) {
            serial = StructBlock.nextId;
            StructBlock.nextId--;
        }
        // A node is appended to the creation chain only once a chain exists. buildStructNodes sets
        // lastNode to null first, so the basic nodes it makes are chained in block order by its
        // own loop instead.
        if (lastNode != null) {
            lastNode.nextNode = this;
            lastNode = this;
        }
    }

    /**
     * The printers read children by position, so the order of addChild calls fixes which part is
     * the test and which the body or branch.
     */
    public void addChild(StructBlock node) {
        if (children != null)
            children.add(node);
        else
            children = new ListNode(node);
    }

    /**
     * Used by buildStructNodes, where a basic node's only child is its FlowBlock.
     */
    public void addChild(FlowBlock node) {
        if (children != null)
            children.add(node);
        else
            children = new ListNode(node);
    }

    /**
     * Every value in list must be a StructBlock; each is removed from this node's predecessors in
     * turn.
     */
    public void removePreds(ListNode list) {
        ListNode ln = list;
        while (ln != null) {
            removePred((StructBlock) ln.value);
            ln = ln.next;
        }
    }

    /**
     * The list returned by remove becomes the new head, which covers removing the first child.
     */
    public void removeChild(StructBlock node) {
        if (children != null)
            children = children.remove(node);
    }

    /**
     * Structures one region, a whole method, a try body or a handler, whose blocks are linked by
     * next from method. start_label and end_label name the try range this region is the body of,
     * so that range is not opened again; handlers pass -1. skip_control_flow is the nesting depth:
     * above 0, FlowBlock.bypassExits runs first, and a result that is null or still has edges sets
     * m.regionUnresolved. Returns the root node, or null when structuring threw.
     */
    static StructBlock flowAnalysis(FlowBlock method, int start_label,
                                    int end_label, int skip_control_flow, CodeAttribute m) {
        if (debug) {
            String debugStr = "\n\n\t\t\tSCAN\n" + Chars.NEWLINE;
            debugStr += Chars.NEWLINE;
            if (Decompiler.trace)
                System.out.print(debugStr);
        }
        if (Decompiler.trace) {
            System.out.println("" + "\n// BEGIN flow_analysis(+" + start_label + ")" + Chars.NEWLINE);
            FlowBlock ba = method;
            while (ba != null) {
                System.out.println("" + "t= " + ba);
                ba = ba.next;
            }
            System.out.println();
        }
        FlowBlock try_bp;
        // Each turn opens the first try range still left in the region. Once that try is folded
        // into one virtual block, the next call finds the following range, until
        // exceptionTryAnalysis returns null.
        while (true) {
            try_bp = null;
            // A failure is only reported under trace and is treated like no try left, so the
            // region is structured with its blocks as they stand.
            try {
                try_bp = exceptionTryAnalysis(method, start_label, end_label,
                        skip_control_flow, m);
            } catch (Exception e0) {
                if (Decompiler.trace)
                    System.out.println("" +
                            "// Exception in exception_try_analysis: " + e0);
            }
            if (try_bp == null)
                break;
            else {
                // The try started at the region's first block, which now lies inside the virtual
                // block, so the virtual block becomes the region's entry for the rest of this
                // method.
                if (try_bp.joinPoint == method) {
                    System.out.println("// entryBlock is changed");
                    method = try_bp;
                }
            }
            FlowBlock vb;
            // createVBlocks gathers the handlers of this range into try_bp.catches, each as a
            // virtual block of its own; a failure there is only traced.
            try {
                createVBlocks(try_bp, m);
            } catch (Exception e1) {
                if (Decompiler.trace)
                    System.out.println("" +
                            "// Exception in exception_handler_analysis: " +
                            e1);
            }
            try {
                // Count the handlers to size the array makeTry receives. Example: a try with one
                // catch and one finally gives n = 2, and sb_array is filled in catches order.
                int n = 0;
                ListNode e2n = try_bp.catches;
                while (e2n != null) {
                    n++;
                    e2n = e2n.next;
                }
                ListNode e2 = try_bp.catches;
                StructBlock sb_array[] = new StructBlock[n];

                // handler exits become exits of the try block
                while (e2 != null) {
                    vb = (FlowBlock) e2.value;
                    vb.enclosingBlock = try_bp;
                    ListNode e3 = vb.succs;
                    // Each edge leaving a handler is moved from the handler's virtual block to the
                    // try block, so the whole try statement has the handlers' exits as its own
                    // exits.
                    while (e3 != null) {
                        FlowNode e3b = (FlowBlock) e3.value;
                        try_bp.linkSucc(e3b);
                        e3b.removePred(vb);
                        e3b.linkPred(try_bp);
                        e3 = e3.next;
                    }
                    e2 = e2.next;
                }
                int sb_count = 0;
                e2 = try_bp.catches;
                while (e2 != null) {
                    vb = (FlowBlock) e2.value;
                    // Each handler's inside is structured on its own, one level deeper. Both
                    // labels are -1 because a handler is the body of no try range.
                    RegisterAllocator.createLocalDefs(vb.target, m);
                    vb.owner = flowAnalysis(vb.target, -1, -1, skip_control_flow + 1, m);
                    vb.owner.handlerInfo = vb.catchInfo;
                    sb_array[sb_count] = vb.owner;
                    sb_count++;
                    vb.owner.handlerInfo = vb.catchInfo;
                    e2 = e2.next;
                }
                // The try node gets the body's node first and the handler nodes after it in
                // catches order, the order printNode writes them.
                try_bp.owner = makeTry(try_bp.owner, sb_array);
                // finallyEntry marks a try whose entry is reached only from a subroutine. printNode
                // then prints only its body.
                try_bp.owner.finallyEntry = try_bp.finallyEntry;
                RegisterAllocator.createLocalDefs(try_bp, m);
                RegisterAllocator.createUseSlots(try_bp, m);
            } catch (Exception e2o) {
                if (debug) {
                    String debugStr = "// exception during post-vBlock" + e2o;
                    debugStr += Chars.NEWLINE;
                    if (Decompiler.trace)
                        System.out.print(debugStr);
                }
            }
        }
        if (Decompiler.trace)
            System.out.println("" +
                    "\n// END flow_analysis(+" + start_label + ")" + Chars.NEWLINE);
        StructBlock c1 = null;
        if (skip_control_flow > 0)
            FlowBlock.bypassExits(method, m);
        try {
            // A throw from structuring is only traced; c1 stays null, which a nested region then
            // reports as unresolved.
            c1 = structureAnalysis(method, skip_control_flow, m);
        } catch (Exception e3) {
            if (Decompiler.trace)
                System.out.println("" +
                        "// Exception during structure_analysis: " + e3);
        }
        // A nested region is expected to reduce to a single node with no edges. Otherwise
        // m.regionUnresolved is set, and the node, if any, is still returned.
        if (skip_control_flow > 0 && (c1 == null || c1.succs != null || c1.preds != null))
            m.regionUnresolved = true;
        return c1;
    }

    /**
     * Runs flattenTry on each virtual block that lies in a loop and has at least two successors,
     * walking the whole next chain once. matchSeq never appends a try with two exits, so the try's
     * jumps that leave or continue the loop are turned into break and continue nodes first, which
     * can bring it down to one successor.
     */
    static void simplifyVBlocks(FlowBlock method) {
        FlowBlock vb = method;
        while (vb != null) {
            if (vb.isVirtual && vb.loop != null && vb.succs != null &&
                    vb.succs.next != null) {
                flattenTry(vb);
            }
            vb = vb.next;
        }
    }

    /**
     * Each exit of a try (or of its handlers) that jumps to vb becomes a break (type 15) or a
     * continue (type 16) wrapped around the exiting block's node. False when there is none or some
     * exit cannot be wrapped so.
     */
    static boolean redirectBreaks(FlowBlock vb, FlowBlock try_vb, int jump, Label label) {
        // The end node built by buildVBlock stands for the try body's exits; it is null when the
        // body never leaves its region, and then only the handlers are checked.
        FlowBlock end_node = try_vb.unmatchedSucc;

        // An exit counts when its head is vb itself, the block vb resolves to, or a block merged
        // into vb.
        FlowBlock new_head = vb.resolveVirtual();
        ListNode branch_chain = end_node == null ? null : end_node.exceptionHandlers;
        BlockRef bref;
        // all turns false when any matching exit cannot be wrapped, and the exits already wrapped
        // stay wrapped; found requires at least one matching exit.
        boolean all = true, found = false;

        while (branch_chain != null) {
            bref = (BlockRef) branch_chain.value;
            if (bref.head == vb || bref.head == new_head || bref.head.mergedInto == vb) {
                all &= wrapJump(bref, jump, label);
                found = true;
            }
            branch_chain = branch_chain.next;
        }
        // The handlers' own exits are checked the same way, each through its own end node in
        // unmatchedSucc.
        branch_chain = try_vb.catches;
        while (branch_chain != null) {
            FlowBlock handler = (FlowBlock) branch_chain.value;

            ListNode handler_branch_chain = handler.unmatchedSucc == null ? null :
                    handler.unmatchedSucc.exceptionHandlers;

            while (handler_branch_chain != null) {
                bref = (BlockRef) handler_branch_chain.value;
                if (bref.head == vb || bref.head == new_head || bref.head.mergedInto == vb) {
                    all &= wrapJump(bref, jump, label);
                    found = true;
                }
                handler_branch_chain = handler_branch_chain.next;
            }
            branch_chain = branch_chain.next;
        }
        return all && found;
    }

    /**
     * Puts a break or continue node in place of the node of a block that leaves its region by a
     * goto. A block of a sequence that leaves the region both ways of a condition gets an
     * if-break (type 14) or if-continue (type 13) without a loop of its own instead; when its
     * other exit is a jump too, a break or continue node is put in place of that one. False for
     * any other block.
     */
    static boolean wrapJump(BlockRef ref, int jump, Label label) {
        // The exiting block's own node must still be a plain block that already sits in a tree of
        // the try's region and has successors.
        FlowBlock b = ref.block;
        StructBlock sb = b.owner;
        if (sb == null || sb.type != 0 || sb.parent == null || b.succs == null)
            return false;
        // Three cases for a two-way block: when its parent is an if-continue or if-break without a
        // loop, that parent is wrapped instead; when its parent is a sequence and both edges go to
        // the same block, the jump turns into its conditional form, 15 to 14 and 16 to 13; any
        // other two-way block is refused. A one-way block is wrapped as it is.
        if (b.succs.next != null && (sb.parent.type == 13 || sb.parent.type == 14) && sb.parent.loop == null)
            sb = sb.parent;
        else if (b.succs.next != null && (sb.parent.type != 1 || b.succs.value != b.succs.next.value))
            return false;
        else if (b.succs.next != null)
            jump = jump == 15 ? 14 : 13;
        // a jump without a label from a loop or switch in the region would leave that one instead
        for (StructBlock a = sb.parent; label == null && a != null && a.type != 9; a = a.parent)
            if (a.type == 2 || a.type == 4 || (jump == 15 || jump == 14) && a.type == 12)
                return false;
        // The new node takes sb's place under sb's parent with sb as first child. A conditional
        // form gets a null second child, the missing body that the if-break and if-continue
        // printers skip.
        StructBlock jb = new StructBlock(jump);
        jb.addChild(sb);
        if (jump < 15)
            jb.addChild((StructBlock) null);
        // the condition holds for the first successor when this exit is the block's first one
        ListNode e = ((FlowBlock) b.succs.value).exceptionHandlers;
        while (e != null && ((BlockRef) e.value).block != b)
            e = e.next;
        jb.negated = e != null && e.value == ref;
        jb.handlerInfo = sb.handlerInfo;
        jb.label = label;
        jb.parent = sb.parent;
        // Every child slot of the parent holding sb is replaced, so sb appears only under jb. jb
        // gets no preds or succs because it lives inside a tree that is already built.
        for (ListNode c = sb.parent.children; c != null; c = c.next) {
            if (c.value == sb)
                c.value = jb;
        }
        sb.setParent(jb);
        return true;
    }

    /**
     * Applies only when the owner is a try node (type 9). An exit to the loop's exit becomes a
     * break, one to an enclosing loop's exit a labelled break, and one to the loop's header a
     * continue when the try has another successor in the loop. Other successors in the loop are
     * linked back; a successor whose exits cannot all be marked stays too, so the method is left
     * unresolved rather than lose the jump.
     */
    static void flattenTry(FlowBlock try_vb) {
        if (try_vb.owner.type == 9) {
            LoopNode loop = try_vb.loop;
            ListNode vb_succs = try_vb.succs;
            boolean other = false;
            // other is decided before the successor list is cleared. A continue is made only when
            // the try also has a successor inside the loop that is not the header, so removing the
            // header edge still leaves the try in the loop.
            for (ListNode p = vb_succs; p != null; p = p.next) {
                if (((FlowBlock) p.value).loop == loop && p.value != loop.header)
                    other = true;
            }
            // The successor list is rebuilt: each old successor is either dropped, its exits
            // having become jumps, or linked back with linkSucc.
            try_vb.succs = null;
            while (vb_succs != null) {
                FlowBlock vb_succ;
                vb_succ = (FlowBlock) vb_succs.value;
                // Example: a try in a loop with successors H, the header, and E, the loop's latch.
                // E is outside the loop and is the latch, so its exits become unlabelled breaks
                // and E loses the try as predecessor. other is false, so H is linked back and the
                // try is left with one successor.
                if (vb_succ.loop != loop ? (vb_succ == loop.latch || vb_succ.outerLabel != null)
                        && redirectBreaks(vb_succ, try_vb, 15, vb_succ == loop.latch ? null : vb_succ.outerLabel)
                        : other && vb_succ == loop.header && redirectBreaks(vb_succ, try_vb, 16, null))
                    vb_succ.removePred(try_vb);
                else
                    try_vb.linkSucc(vb_succ);

                vb_succs = vb_succs.next;
            }
        } else
            return;
    }

    /**
     * Wraps sb, whose label starts and ends at it, in a labelled block (type 10) named by its
     * labelStart, then makes a sequence of that block and the node holding the label's
     * continueLabel. Both new nodes take over the edges of what they replace, and the sequence is
     * returned for the reduction loop to go on with. Unlike makeSeq, the sequence gets no loop.
     */
    static StructBlock splitLoop(StructBlock sb) {
        StructBlock loop = new StructBlock(10);
        loop.addChild(sb);
        loop.label = sb.labelStart;
        loop.preds = replaceSuccs(sb, loop,
                sb.preds);
        loop.succs = replacePreds(sb, loop,
                sb.succs);
        loop.inLoop = sb.inLoop;
        sb.setParent(loop);

        StructBlock seq = new StructBlock(1);
        // c1 is the root of the node where the code after the label goes on; when it is null, the
        // sequence holds the labelled block alone and takes that block's edges.
        StructBlock c1 = (sb.labelStart.continueLabel).getRoot();
        seq.addChild(loop);
        loop.setParent(seq);
        if (c1 != null) {
            seq.addChild(c1);
            c1.setParent(seq);
        }
        if (c1 != null)
            seq.returns = c1.returns;
        else
            seq.returns = loop.returns;
        if (c1 != null)
            seq.labelEnd = c1.labelEnd;

        // The edges are rewired a second time, from the labelled block to the sequence on the
        // entry side, and from c1, or the labelled block when c1 is null, on the exit side.
        seq.preds = replaceSuccs(loop, seq,
                loop.preds);
        if (c1 != null) {
            seq.succs = replacePreds(c1, seq,
                    c1.succs);
        } else {
            seq.succs = replacePreds(loop, seq,
                    loop.succs);
        }
        seq.inLoop = loop.inLoop;
        return seq;
    }

    /**
     * Structures the block list from method into nodes and returns the last root handled, which is
     * the whole method when reduction succeeds. It runs loop analysis, register allocation and
     * merging, type choice and region reduction, then flattenTry on tries in loops and
     * buildStructNodes. The reduction loop runs passes until a pass changes nothing or the root it
     * ended on has neither predecessors nor successors.
     */
    static StructBlock structureAnalysis(FlowBlock method,
                                         int skip_control_flow, CodeAttribute m) {
        StructBlock sb = null;
        boolean debug_flag = Decompiler.trace;

        method.nesting = skip_control_flow;
        try {
            if (Decompiler.verbose)
                System.out.println("// find loops");
            ListNode dom_path_info = LoopNode.analyzeLoops(method);

            if (Decompiler.verbose)
                System.out.println("// register alloc");
            RegisterAllocator.allocateRegisters(method, m);

            if (Decompiler.verbose)
                System.out.println("// merge registers");
            RegisterAllocator.unifyWebs(method, m);

            LocalRegister.pickTypes();

            if (Decompiler.verbose)
                System.out.println("// Registers allocated: ");

            if (Decompiler.verbose)
                System.out.println("// track FOR loops ");
            // reduceRegions may return a different entry block, so method is reassigned before the
            // nodes are built from it.
            method = LoopNode.reduceRegions(dom_path_info, method, m);

            if (Decompiler.verbose)
                System.out.println("// track BREAK points");
            simplifyVBlocks(method);
            buildStructNodes(method);

        } catch (ArrayIndexOutOfBoundsException e40) {
            System.out.println("" + "in analysis: " + e40);
            throw e40;
        }

        // first_pass makes markTerminal run once, after the first pass, so only later passes let a
        // shared returning node serve as the then-part of several ifs.
        boolean first_pass = true;
        boolean changed = true;

        try {
            while (changed) {
                changed = false;
                // Each pass starts with fresh visited marks and a new post-order list, because the
                // previous pass replaced nodes with their parents.
                dfsOrder = null;
                setVisited(method.owner, false);
                // The search starts from the entry's root, so nodes already folded are reached
                // through their parents.
                depthFirstSearch(method.getRoot());

                // first reduce the short-circuit conditions
                ListNode dfs_node = dfsOrder;
                // The first sweep applies only the or matchers, so short-circuit conditions are
                // fused before the if, while and break matchers see their tests as separate nodes.
                while (dfs_node != null) {
                    sb = ((StructBlock) dfs_node.value).getRoot();
                    // Matching repeats on the node just built until no shape applies, since one
                    // fold can expose another; for instance an or node can itself be the first
                    // test of a further or.
                    while (true) {
                        if (debug_flag) {
                            String debugStr = "" +
                                    "scan= " + sb;
                            debugStr += Chars.NEWLINE;
                            if (Decompiler.trace)
                                System.out.print(debugStr);
                        }
                        if (sb.matchOrFirst(m)) {
                            changed = true;
                            if (debug_flag) {
                                String debugStr = "" +
                                        "or " + sb.takeSecond;
                                debugStr += Chars.NEWLINE;
                                if (Decompiler.trace)
                                    System.out.print(debugStr);
                            }
                            sb = makeOr(7, sb.takeSecond, sb,
                                    sb.target);
                            continue;
                        } else if (sb.matchOrSecond(m)) {
                            changed = true;
                            if (debug_flag) {
                                String debugStr = "" +
                                        "or2 " + sb.takeSecond;
                                debugStr += Chars.NEWLINE;
                                if (Decompiler.trace)
                                    System.out.print(debugStr);
                            }
                            sb = makeOr(11, sb.takeSecond,
                                    sb, sb.target);
                            continue;
                        } else {
                            break;
                        }
                    }
                    dfs_node = dfs_node.next;
                }
                // The sweep replaced roots, so the post-order list is rebuilt before the second
                // sweep walks it.
                if (changed) {
                    dfsOrder = null;
                    setVisited(method.owner, false);
                    depthFirstSearch(method.getRoot());
                }
                dfs_node = dfsOrder;
                while (dfs_node != null) {
                    // Each listed node is taken through getRoot, since an earlier fold in this
                    // sweep may already have absorbed it into a parent.
                    sb = ((StructBlock) dfs_node.value).getRoot();
                    while (true) {
                        if (debug_flag) {
                            String debugStr = "" +
                                    "scan= " + sb;
                            debugStr += Chars.NEWLINE;
                            if (Decompiler.trace)
                                System.out.print(debugStr);
                        }
                        // A node that is no loop entry and has no successors is left alone here;
                        // the shapes that use it are found from its predecessors.
                        if (!sb.inLoop && sb.succs == null) {
                            break;
                        }
                        // A block whose start and end labels are the same gets a labelled block
                        // via splitLoop, after any break or continue at its end has been handled; a
                        // label that starts at a loop's header waits until the node holds the loop.
                        if (sb.labelStart != null && sb.labelEnd != null &&
                                sb.labelStart == sb.labelEnd &&
                                (sb.loop == null || sb.loop.header != sb.labelStart.breakLabel)) {
                            if (debug_flag) {
                                String debugStr = "" +
                                        "enclosed" + Chars.NEWLINE;
                                if (Decompiler.trace)
                                    System.out.print(debugStr);
                            }
                            if (sb.matchBreak()) {
                                changed = true;
                                if (debug_flag) {
                                    String debugStr = "" +
                                            "BREAK" +
                                            Chars.NEWLINE;
                                    if (Decompiler.trace)
                                        System.out.print(debugStr);
                                }
                                // A break to the label that ends at this very node is not wrapped,
                                // as leaving the labelled block splitLoop builds reaches the same
                                // place.
                                if (sb.breakTarget != sb.labelEnd)
                                    sb = makeBreak(sb, sb.breakTarget);
                            }
                            if (sb.matchContinue()) {
                                changed = true;
                                if (debug_flag) {
                                    String debugStr = "" +
                                            "CONTINUE" +
                                            Chars.NEWLINE;
                                    if (Decompiler.trace)
                                        System.out.print(debugStr);
                                }
                                sb = makeContinue(sb);
                            }
                            // splitLoop always runs in this branch, and matching goes on with the
                            // sequence it returns.
                            sb = splitLoop(sb);
                            continue;
                        }
                        // The order of the tests is the priority of the shapes: switch, loops,
                        // whiles, sequence, ors, breaks, continues and ifs. Loop and while folds
                        // are taken only when nothing in them jumps out to a loop other than their
                        // own, as jumpsOutOf reports.
                        if (sb.matchSwitch()) {
                            changed = true;
                            if (debug_flag) {
                                String debugStr = "" +
                                        "switch" +
                                        Chars.NEWLINE;
                                if (Decompiler.trace)
                                    System.out.print(debugStr);
                            }
                            sb = makeSwitch(sb, sb.target);
                            continue;
                        } else if (sb.matchLoop() && !sb.jumpsOutOf(sb.loop, false)) {
                            changed = true;
                            if (debug_flag) {
                                String debugStr = "" +
                                        "Loop" +
                                        Chars.NEWLINE;
                                if (Decompiler.trace)
                                    System.out.print(debugStr);
                            }
                            sb = makeLoop(sb);
                            continue;
                        } else if (sb.matchWhile() && (sb.target == null || !sb.target.jumpsOutOf(sb.loop, false))) {
                            changed = true;
                            if (debug_flag) {
                                String debugStr = "" +
                                        "while" +
                                        Chars.NEWLINE;
                                if (Decompiler.trace)
                                    System.out.print(debugStr);
                            }
                            sb = makeWhile(sb, sb.target,
                                    sb.takeSecond);

                            continue;
                        } else if (sb.matchWhile2() && !sb.jumpsOutOf(sb.target.loop, false)) {
                            changed = true;
                            if (debug_flag) {
                                String debugStr = "" +
                                        "while2" +
                                        Chars.NEWLINE;
                                if (Decompiler.trace)
                                    System.out.print(debugStr);
                            }
                            // matchWhile2 finds the test as target, so the test is passed first
                            // and this node becomes the body.
                            sb = makeWhile(sb.target, sb,
                                    sb.takeSecond);
                            continue;
                        } else if (sb.matchSeq()) {
                            changed = true;
                            if (debug_flag) {
                                String debugStr = "" +
                                        "seq" +
                                        Chars.NEWLINE;
                                if (Decompiler.trace)
                                    System.out.print(debugStr);
                            }
                            sb = makeSeq(sb, sb.target);
                            continue;
                        } else if (sb.matchOrFirst(m)) {
                            changed = true;
                            if (debug_flag) {
                                String debugStr = "" +
                                        "or " + sb.takeSecond;
                                debugStr += Chars.NEWLINE;
                                if (Decompiler.trace)
                                    System.out.print(debugStr);
                            }
                            sb = makeOr(7, sb.takeSecond, sb,
                                    sb.target);
                            continue;
                        } else if (sb.matchOrSecond(m)) {
                            changed = true;
                            if (debug_flag) {
                                String debugStr = "" +
                                        "or2 " + sb.takeSecond;
                                debugStr += Chars.NEWLINE;
                                if (Decompiler.trace)
                                    System.out.print(debugStr);
                            }
                            sb = makeOr(11,
                                    sb.takeSecond, sb,
                                    sb.target);
                            continue;
                        } else if (sb.matchBreak()) {
                            changed = true;
                            if (debug_flag) {
                                String debugStr = "" +
                                        "BREAK" +
                                        Chars.NEWLINE;
                                if (Decompiler.trace)
                                    System.out.print(debugStr);
                            }
                            sb = makeBreak(sb, sb.breakTarget);
                            continue;
                        } else if (sb.matchIfBreak() && (sb.target == null || !sb.target.jumpsOutOf(sb.loop, false))) {
                            changed = true;
                            if (debug_flag) {
                                String debugStr = "" +
                                        "ifbreak " +
                                        sb.takeSecond +
                                        ((sb.breakTarget != null) ?
                                                ": break label" : "");
                                debugStr += Chars.NEWLINE;
                                if (Decompiler.trace)
                                    System.out.print(debugStr);
                            }
                            sb = makeIfBreak(sb, sb.takeSecond,
                                    sb.target, sb.breakTarget);
                            continue;
                        } else if (sb.matchContinueBranch()) {
                            changed = true;
                            if (debug_flag) {
                                String debugStr = "" +
                                        "CONTINUE" +
                                        Chars.NEWLINE;
                                if (Decompiler.trace)
                                    System.out.print(debugStr);
                            }
                            sb = makeContinue(sb);
                            continue;
                        } else if (sb.matchIfLoop()) {
                            changed = true;
                            if (debug_flag) {
                                String debugStr = "" +
                                        "ifLoop " +
                                        sb.takeSecond;
                                debugStr += Chars.NEWLINE;
                                if (Decompiler.trace)
                                    System.out.print(debugStr);
                            }
                            sb = makeIfLoop(sb, sb.takeSecond,
                                    sb.target);
                            continue;
                        } else if (sb.matchIfThenElse()) {
                            changed = true;
                            if (debug_flag) {
                                String debugStr = "" +
                                        "ifthenelse" +
                                        Chars.NEWLINE;
                                if (Decompiler.trace)
                                    System.out.print(debugStr);
                            }
                            sb = makeIfThenElse(sb,
                                    sb.getFirstSucc(),
                                    sb.getSecondSucc());
                            continue;
                        } else if (sb.matchIfThen()) {
                            changed = true;
                            if (debug_flag) {
                                String debugStr = "" +
                                        "ifthen " +
                                        sb.takeSecond;
                                debugStr += Chars.NEWLINE;
                                if (Decompiler.trace)
                                    System.out.print(debugStr);
                            }
                            sb = makeIfThen(sb, sb.target,
                                    sb.takeSecond);
                            continue;
                        } else {
                            break;
                        }
                    }
                    if (debug_flag) {
                        String debugStr = "" +
                                "after sbp= " + sb;
                        debugStr += Chars.NEWLINE;
                        if (Decompiler.trace)
                            System.out.print(debugStr);
                    }
                    dfs_node = dfs_node.next;
                }
                // sb is the root last handled in this pass; once it has no edges it stands for the
                // whole method and the loop stops. Otherwise another pass runs only if something
                // changed.
                if (sb.succs == null && sb.preds == null) {
                    break;
                }
                if (first_pass) {
                    first_pass = false;
                    markTerminal(method);
                }
            }
            if (debug_flag) {
                String debugStr = "return sbp= " + sb;
                debugStr += Chars.NEWLINE;
                if (Decompiler.trace)
                    System.out.print(debugStr);
            }
        } catch (NullPointerException e50) {
            System.out.println("" + "// in pre_scan: " + e50);
            throw e50;
        } catch (ArrayIndexOutOfBoundsException e70) {
            if (debug_flag) {
                String debugStr = "" +
                        "in pre_scan: " + e70;
                debugStr += Chars.NEWLINE;
                if (Decompiler.trace)
                    System.out.print(debugStr);
            }
            throw e70;
        }
        return sb;
    }

    /**
     * Collects the handlers of the try range on the virtual block method, set up by
     * exceptionTryAnalysis, and turns each into a virtual block. Blocks from handlerStart on are
     * walked; those whose catchInfo matches the range are handler entries, and every block up to
     * the stopping block is tagged through parentBlock with the entry above it. The virtual try's
     * next then skips the handlers, and catches gets the handler virtual blocks, without handlers
     * that built no region.
     */
    static void createVBlocks(FlowBlock method, CodeAttribute m) {
        ListNode catch_chain = null;
        FlowBlock b = method.handlerStart;
        Instruction handler_top = (Instruction)
                (b.instructions.elementAt(0));
        FlowBlock caught_at = null;
        FlowBlock b_prv = b;
        // The range is identified by its kind and priority pair, compared with each block's
        // catchInfo.
        int try_start = method.tryRange.kind;
        int try_end = method.tryRange.priority;
        Instruction nb = null;
        while (b != null) {
            // A handler entry of this range: it becomes the owner for the blocks that follow, and
            // its first instruction moves the cut-off used below.
            if (!b.isVirtual && b.catchInfo != null &&
                    b.catchInfo.kind == try_start &&
                    b.catchInfo.priority == try_end) {
                if (catch_chain == null)
                    catch_chain = new ListNode(b);
                else
                    catch_chain.add(b);
                nb = b.getEffectiveFirstInstruction();
                b_prv = b;
            }
            // a jump from code before the handlers ends the handler region
            ListNode pred = b.preds;
            while (pred != null) {
                Instruction top = ((FlowBlock) pred.value).getEffectiveFirstInstruction();
                // Example: handlers start at offsets 40 and 60, so nb is at 60 inside the second.
                // A block with a predecessor starting at offset 10 in the try body stops the walk,
                // and so does one with a predecessor at 50 in the first handler, as 50 is below
                // 60. A jsr block never stops it.
                if (!b.isJsr && top != null &&
                        (top.offset < handler_top.offset || (nb != null &&
                                top.offset < nb.offset))) {
                    caught_at = b;
                    break;
                }
                pred = pred.next;
            }
            if (b == caught_at) {
                break;
            }
            // Each block is given to the latest handler entry at or above it; the stopping block
            // itself is left untagged.
            b.parentBlock = b_prv;
            b = b.next;
        }
        // The virtual try's next skips straight to the stopping block, or to null when the walk
        // ran off the list.
        method.next = caught_at;

        ListNode cc = catch_chain;
        ListNode cc_prv = null;
        while (cc != null) {
            FlowBlock handler = (FlowBlock) cc.value;

            FlowBlock vblock;
            try {
                vblock = new FlowBlock();
                b = handler;
                // The handler's blocks are retagged to the new virtual block before buildVBlock,
                // which finds its region by that tag.
                while (b != null && b.parentBlock == handler) {
                    b.parentBlock = vblock;
                    b = b.next;
                }
                buildVBlock(vblock, handler, m);
                // A handler that produced no region is unlinked from the chain; cc_prv is the last
                // entry kept, or null while none is.
                if (vblock.target != null) {
                    vblock.catchInfo = handler.catchInfo;
                    cc.value = vblock;
                    cc_prv = cc;
                } else if (cc_prv == null) {
                    catch_chain = cc.next;
                } else {
                    cc_prv.next = cc.next;
                }
                cc = cc.next;
            } catch (NullPointerException e4) {
                System.out.println("// Null in create_vBlock");
                throw e4;
            }
        }
        method.catches = catch_chain;
    }

    /**
     * Makes vb stand for the region of blocks tagged with it through parentBlock, starting at
     * handler and following next. A synthetic head numbered one below handler becomes the region's
     * entry and vb.target, and a synthetic end node replaces every edge that leaves the region,
     * while vb takes those edges over in the outer graph. Afterwards the region is a closed list
     * from the head to its last block, plus the end node when there are exits, ready for a nested
     * flowAnalysis.
     */
    static void buildVBlock(FlowBlock vb, FlowBlock handler, CodeAttribute m) {
        FlowBlock v = vb;
        v.blockId = handler.blockId;
        v.number = handler.number;
        FlowBlock new_head = new FlowBlock();
        new_head.parentBlock = vb;
        new_head.isHead = true;
        new_head.number = handler.number - 1;
        new_head.blockId = handler.blockId - 1;
        FlowBlock end_node = new FlowBlock();
        end_node.parentBlock = vb;
        end_node.isTail = true;
        FlowBlock b;
        // a finally handler: splice in the subroutine called by its jsr
        if (handler.catchInfo != null &&
                handler.catchInfo.high == 0) {
            // The first jsr block of the region is made to fall into its subroutine: its next and
            // its only successor become the jsr target's block. The subroutine's blocks, up to the
            // one that ends it, join the region, and the list is cut after that block.
            b = handler;
            while (b != null && b.parentBlock == vb) {
                if (b.isJsr) {
                    FlowBlock jsrTargetBlock = ((Instruction) m.instructionIndex.get(b.jsrTarget)).block;
                    b.next = jsrTargetBlock;
                    b.succs = null;

                    jsrTargetBlock.linkPred(b);
                    b.linkSucc(jsrTargetBlock);
                    while (jsrTargetBlock != null) {
                        jsrTargetBlock.parentBlock = vb;
                        if (jsrTargetBlock.endsJsr) {
                            jsrTargetBlock.next = null;
                            break;
                        } else {
                            jsrTargetBlock = jsrTargetBlock.next;
                        }
                    }
                    break;
                } else {
                    b = b.next;
                }
            }
        }
        b = handler;
        FlowBlock end_b = null;
        while (b != null && b.parentBlock == vb) {
            try {
                ListNode succ_chain = b.succs;
                while (succ_chain != null) {
                    FlowBlock succ = (FlowBlock) succ_chain.value;
                    // An edge to a block outside: vb gets the outer successor, the end node takes
                    // its place inside and records the exit through addExitEdge, and the outer
                    // block's predecessor changes from b to vb.
                    if (succ.parentBlock != vb) {
                        v.linkSucc(succ);
                        end_node.addExitEdge(b, succ);
                        end_node.linkPred(b);
                        succ.removePred(b);
                        succ.linkPred(v);
                        succ_chain.value = end_node;
                    }
                    succ_chain = succ_chain.next;
                }
            } catch (NullPointerException e81) {
                System.out.println("// Null in succ");
                throw e81;
            }
            try {
                ListNode pred_chain = b.preds;
                while (pred_chain != null) {
                    FlowBlock pred = (FlowBlock) pred_chain.value;
                    // An edge from outside into the handler is moved to vb, and the handler sees
                    // the new head as that predecessor. An outside edge into any other block of
                    // the region is dropped on both sides.
                    if (pred.parentBlock != vb) {
                        if (b == handler) {
                            v.linkPred(pred);
                            new_head.linkSucc(b);
                            pred.replaceSucc(b, v);
                            pred_chain.value = new_head;
                        } else {
                            pred.removeSucc(b);
                            b.removePred(pred);
                        }
                    }
                    pred_chain = pred_chain.next;
                }
            } catch (NullPointerException e86) {
                System.out.println("// Null in pred");
                throw e86;
            }
            end_b = b;
            b = b.next;
        }

        // No tagged blocks: a null target tells createVBlocks to drop this handler.
        if (end_b == null) {
            v.target = null;
            return;
        }
        // The end node is numbered right after the last block; a last block numbered 12 gives 13.
        end_node.number = end_b.number + 1;
        end_node.blockId = end_b.blockId;
        v.isVirtual = true;
        new_head.linkSucc(handler);
        handler.linkPred(new_head);
        v.target = new_head;
        new_head.next = handler;
        ListNode succ = new_head.succs;
        // The head must lead only to handler, so any other successor it got is removed with its
        // back edge.
        while (succ != null) {
            if (succ.value != handler) {
                FlowNode fn = (FlowBlock) succ.value;
                new_head.removeSucc(fn);
                fn.removePred(new_head);
            }
            succ = succ.next;
        }

        // With exits, the end node closes the inner list and becomes vb.unmatchedSucc, where
        // redirectBreaks later reads them. Without exits, the list ends at the last block and
        // unmatchedSucc is null.
        if (end_node.preds != null) {
            v.unmatchedSucc = end_node;
            end_b.next = end_node;
            RegisterAllocator.createUseSlots(end_node, m);
        } else {
            v.unmatchedSucc = null;
            end_b.next = null;
        }
        new_head.enclosingBlock = v;
    }

    /**
     * Finds the first real block in the list whose first try range differs from the one given by
     * begins_at and ends_at. It folds that try's protected blocks into a new virtual block,
     * structures its inside recursively and returns the virtual block, or null when no such block
     * is left. The body runs from that block up to the range's first handler entry.
     */
    static FlowBlock exceptionTryAnalysis(FlowBlock method,
                                          int begins_at, int ends_at,
                                          int skip_control_flow, CodeAttribute m) {
        FlowBlock b_prv = null;
        FlowBlock b = method;
        while (b != null) {
            // A block whose first range is the one this region is the body of is skipped, so the
            // same try is never opened inside itself.
            if (!b.isVirtual && b.tryRange != null && (b.tryRange.kind !=
                    begins_at || b.tryRange.priority != ends_at)) {
                FlowBlock end = b;
                int start_at = b.tryRange.kind;
                int end_at = b.tryRange.priority;
                FlowBlock vb = new FlowBlock();
                // vb lies in the enclosing region, whose loops go through it
                vb.parentBlock = b.parentBlock;
                b.parentBlock = vb;
                // the protected region runs up to the first handler of this range
                while (end != null && (end.isVirtual ||
                        end.catchInfo == null ||
                        end.catchInfo.kind != start_at ||
                        end.catchInfo.priority != end_at)) {
                    end.parentBlock = vb;
                    end = end.next;
                }
                boolean finally_flag = false;
                // A predecessor that ends with monitorenter means this try is the body of a
                // synchronized block (the others are back edges of a loop at its head). This sets
                // finallyEntry.
                for (ListNode p = b.preds; p != null; p = p.next) {
                    if (((FlowBlock) p.value).entersMonitor)
                        finally_flag = true;
                }
                buildVBlock(vb, b, m);
                vb.finallyEntry = finally_flag;
                vb.joinPoint = b;
                vb.tryRange = b.tryRange;
                vb.handlerStart = end;
                // The outermost range is consumed with its other handlers' entries, so the next
                // call sees the range nested under it, if any.
                while (b.tryRange != null && b.tryRange.kind == start_at && b.tryRange.priority == end_at)
                    b.tryRange = b.tryRange.next;
                // vb replaces the body in the list: the block before it points to vb, and vb
                // points to the first handler entry. When the body starts the list there is no
                // block before it, and flowAnalysis switches its entry through joinPoint.
                if (b_prv != null)
                    b_prv.next = vb;
                vb.next = end;
                RegisterAllocator.createLocalDefs(vb.target, m);
                // The body is structured one level deeper with this range as its own, which keeps
                // its other blocks from opening the range again.
                vb.owner = flowAnalysis(vb.target, start_at, end_at, skip_control_flow +
                        1, m);
                return vb;
            }
            b_prv = b;
            b = b.next;
        }
        return null;
    }

    public void setParent(StructBlock bp) {
        parent = bp;
    }

    /**
     * Follows parent links to the outermost node; the recursion is as deep as the node is nested.
     */
    public StructBlock getRoot() {
        if (parent != null)
            return parent.getRoot();

        else
            return this;
    }

    public static void printStr(String pstr) {
        if (Decompiler.trace)
            System.out.print(pstr);
    }

    public static void printLine(String pstr) {
        pstr += Chars.NEWLINE;
        if (Decompiler.trace)
            System.out.print(pstr);
    }

    /**
     * Null when there is no second successor. The cast holds for nodes whose edges were built by
     * buildStructNodes and the make methods.
     */
    StructBlock getSecondSucc() {
        if (succs != null && succs.next != null)
            return (StructBlock) (succs.next.value);
        else
            return null;
    }

    StructBlock getFirstPred() {
        if (preds != null)
            return (StructBlock)
                    (preds.value);
        else
            return null;
    }

    StructBlock getSecondPred() {
        if (preds != null && preds.next != null)
            return (StructBlock) (preds.next.value);
        else
            return null;
    }

    StructBlock getThen() {
        return thenBlock;
    }

    boolean hasNoSucc() {
        if (succs == null)
            return true;
        else
            return false;
    }

    /**
     * A switch head is no two-way branch, even with two targets.
     */
    boolean hasTwoSuccs() {
        return !hasSwitch && super.hasTwoSuccs();
    }

    /**
     * True when a switch case that goes to block b continues this node's loop.
     */
    boolean continuesAt(FlowBlock b) {
        // A block merged into another is judged by the block it was merged into.
        if (b.mergedInto != null) b = b.mergedInto;
        return loop != null && b.loopEntry && b.loop == loop;
    }

    /**
     * True when a switch case that goes to block b continues this node's loop or leaves it, as a
     * break with the loop's label.
     */
    boolean leavesAt(FlowBlock b) {
        // The latch counts as leaving only when the loop has a label in loopInfo, since the switch
        // printer writes a break with that label for it.
        return continuesAt(b) || loop != null && loop.loopInfo != null && b == loop.latch;
    }

    /**
     * True when this subtree, outside the loops, switches and tries it holds, has a continue or an
     * unlabelled if-break of a loop other than l; inside a body of l it would jump in l instead.
     * With breaks, an unlabelled break or if-break of any loop (l null); in a switch case it would
     * leave only the switch.
     */
    boolean jumpsOutOf(LoopNode l, boolean breaks) {
        // Example: a continue node whose loop is L2 gives true for l = L1 when breaks is false.
        // With breaks true only a break or if-break without a label counts, whatever loop it
        // belongs to.
        if (loop != null && loop != l && (breaks ? (type == 14 || type == 15) && label == null
                : type == 13 || type == 16 || type == 14 && label == null))
            return true;
        // Plain blocks have no jumps of their own, and jumps inside a loop, switch or try belong
        // to it, so the search does not go below these types.
        if (type == 0 || type == 2 || type == 4 || type == 9 || type == 12)
            return false;
        for (ListNode c = children; c != null; c = c.next) {
            if (c.value != null && ((StructBlock) c.value).jumpsOutOf(l, breaks))
                return true;
        }
        return false;
    }

    /**
     * True when the cases in list print as they run, taken in the order of the switch: each is
     * entered only from the switch or from the case just before it, which falls into it, also
     * through a block of its own, and none breaks a loop.
     */
    boolean casesFit(ListNode list) {
        StructBlock last = null;
        // The first child is the switch head's block, whose last instruction is the switch; its
        // case list gives the order the cases print in.
        SwitchInstruction si = (SwitchInstruction) ((FlowBlock) children.value).getLastInstruction();
        for (ListNode l = si.cases; l != null; l = l.next) {
            StructBlock c = ((RegionInfo) l.value).getOwner().block.getRoot();
            if (list == null || !list.contains(c))
                continue;
            for (ListNode p = c.preds; p != null; p = p.next) {
                StructBlock pred = (StructBlock) p.value;
                // Example: cases A then B; B's predecessors may be the switch, A, or a
                // one-predecessor node entered from A, the rest of A that falls into B. Any other
                // predecessor means the cases cannot print in switch order.
                if (pred != this && pred != last && !(pred.hasOnePred() && pred.getFirstPred() == last))
                    return false;
            }
            if (c.jumpsOutOf(null, true))
                return false;
            last = c;
        }
        return true;
    }

    /**
     * True when this node is entered from one node only and goes on only into one of the cases in
     * list: the rest of a case that leaves by a condition to the exit and falls into the next.
     */
    boolean fallsInto(ListNode list) {
        return hasOnePred() && hasOneSucc() && list.contains(getFirstSucc());
    }

    /**
     * True only for exactly three successors; four or more give false.
     */
    boolean hasThreeSuccs() {
        if (succs == null || succs.next == null || succs.next.next == null ||
                succs.next.next.next != null)
            return false;
        else
            return true;
    }

    StructBlock getFirstSucc() {
        if (succs == null)
            return null;
        else
            return (StructBlock) succs.value;
    }

    /**
     * Matches a node that has one successor c0, where c0 has this node as its only predecessor and
     * may be appended to it. It refuses loop bodies, try-range starts that still have exits,
     * switch heads, moves across loops that would mix loop levels, and a loop's latch before the
     * loop is built: the loop's breaks go there, past the code of an exit. Sets target to c0.
     */
    boolean matchSeq() {
        // A loop entry that prints as a for is left to the loop matchers.
        if (inLoop && inlineLoop) {
            return false;
        }
        if (hasOneSucc()) {
            StructBlock c0 = getFirstSucc();
            if (c0 == null) {
                return false;
            }
            // A successor that prints as a for may be appended only once it has been built into a
            // loop node.
            if (!(c0.inlineLoop &&
                    c0.type != 4 && c0.type != 2)) {
            } else {
                return false;
            }
            if (c0.tryRange != null && c0.succs != null) {
                return false;
            }
            if (c0.hasSwitch) {
                return false;
            }
            // A try left by two exits is no condition, so it never ends a sequence.
            if (c0.type == 9 && c0.succs != null && c0.succs.next != null) {
                return false;
            }
            // A built node that is not a sequence or loop node, such as an if or or in a loop, may
            // not be followed by a node of another loop that still has exits. Plain blocks,
            // sequences and loop nodes may.
            if (loop != null && c0.loop != loop &&
                    c0.succs != null &&
                    type != 4 &&
                    type != 2 &&
                    type != 0 && type != 1) {
                return false;
            }

            if (isLinkedTo(c0)) {
                return false;
            }
            // the root of a block in a switch case stops at the case, so the loop's header tells
            // whether the loop is built
            for (ListNode p = c0.getBlock().preds; p != null; p = p.next) {
                FlowBlock b = (FlowBlock) p.value;
                if (b.loop != null && b.loop.latch == c0.getBlock() &&
                        b.owner != null && b.loop.header.getRoot().loop == b.loop)
                    return false;
            }
            if (!(c0 == null || c0 == this)) {
            } else {
                return false;
            }
            // Two or more predecessors would let another path reach c0 past this node, so only a
            // single-entry successor is appended.
            if (c0.hasOnePred()) {
                target = c0;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Matches a short-circuit condition made of two branches: this node's second successor c2 is a
     * condition with one predecessor whose branch shares this node's first successor c1.
     * takeSecond records which of c2's branches is the shared one. Sets target to c2. A c2 that
     * holds a statement is no operand: the statement would print in the condition.
     */
    boolean matchOrFirst(CodeAttribute m) {
        if (hasTwoSuccs()) {
            StructBlock c1 = getFirstSucc();
            StructBlock c2 = getSecondSucc();

            // The shared target c1 may not be a loop entry unless leavesFor accepts it; c2 may not
            // be a try or a loop entry; and neither may be a for loop not yet built.
            if (!(c1.inLoop && !leavesFor(c1) ||
                    (c1.inlineLoop && c1.type != 4 &&
                            c1.type != 2)) &&
                    !(c2.type == 9) && !c2.inLoop &&
                    !(c2.inlineLoop && c2.type != 4 &&
                            c2.type != 2)) {
            } else {
                return false;
            }
            if (c1 == this || c2 == this) {
                return false;
            }
            // Example: this tests a, with successors T and B; B tests b, with successors T and F.
            // c3 == c1 gives takeSecond true and target B, and makeOr(7) joins the two tests that
            // both reach T.
            if (c2.hasTwoSuccs() && c2.hasOnePred() && !c2.holdsStatement(m)) {
                StructBlock c3 = c2.getFirstSucc();
                StructBlock c4 = c2.getSecondSucc();

                if (c3 == c1) {
                    takeSecond = true;
                    target = c2;
                    return true;
                } else if (c4 == c1) {
                    takeSecond = false;
                    target = c2;
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * True when the loop entry c, the shared target of an or, is the entry of a loop that this
     * node's loop leaves for, and not its latch: the or is then the exit that an if-break holds.
     */
    boolean leavesFor(StructBlock c) {
        return loop != null && loop.latch != c.getBlock() && !loop.containsBlock(c.getBlock()) &&
                !c.loop.containsBlock(getBlock());
    }

    /**
     * Mirror of matchOrFirst: the first successor c1 is the second test and the second successor
     * c2 is the shared target. Example: this has successors B and T, and B tests with successors T
     * and F; c3 == c2 gives takeSecond true and target B, and makeOr(11) follows. A c1 that holds
     * a statement is refused.
     */
    boolean matchOrSecond(CodeAttribute m) {
        if (hasTwoSuccs()) {
            StructBlock c1 = getFirstSucc();
            StructBlock c2 = getSecondSucc();
            if (c1.type != 9 && !c1.inLoop &&
                    !(c1.inlineLoop && c1.type != 4 &&
                            c1.type != 2)) {
            } else {
                return false;
            }

            if (c2.inLoop && !leavesFor(c2) ||
                    (c2.inlineLoop && c2.type != 4 &&
                            c2.type != 2)) {
                return false;
            }

            if (c1 == this || c2 == this) {
                return false;
            }
            if (c1.hasTwoSuccs() && c1.hasOnePred() && !c1.holdsStatement(m)) {
                StructBlock c3 = c1.getFirstSucc();
                StructBlock c4 = c1.getSecondSucc();

                if (c3 == c2) {
                    takeSecond = true;
                    target = c1;
                    return true;
                } else if (c4 == c2) {
                    takeSecond = false;
                    target = c1;
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Matches a test in a loop with one branch back to an entry of the same loop, directly or
     * through one block with one predecessor and one successor. takeSecond true means the first
     * successor is that branch; target is the block in between, or null. makeIfLoop then builds an
     * if-continue node.
     */
    boolean matchIfLoop() {
        if (type == 13 || type == 14 || type == 5 ||
                type == 9) {
            return false;
        } else if (inlineLoop &&
                type != 4 && type != 2) {
            return false;
        }
        if (hasTwoSuccs()) {
            StructBlock c1 = getFirstSucc();
            StructBlock c2 = getSecondSucc();
            if (c1 == this || c2 == this) {
                return false;
            }
            if (loop != null) {
                // A branch that leaves the loop into a dead end, with one predecessor and no
                // successors, rules the match out.
                if (c2.loop != loop && c2.hasOnePred() &&
                        c2.succs == null) {
                    return false;
                }
                if (c1.loop != loop && c1.hasOnePred() &&
                        c1.succs == null) {
                    return false;
                }

                if (c1.loop == loop && c1.inLoop) {
                    takeSecond = true;

                    target = null;
                    return true;
                } else if (c2.loop == loop && c2.inLoop) {
                    takeSecond = false;
                    target = null;
                    return true;
                }
                // target is used here as a scratch value for the block after c1; it is reset to c1
                // on success, and on failure matchIfLoop returns false, so whatever it holds is
                // not read.
                if (c1.loop == loop && c1.hasOneSucc() &&
                        c1.hasOnePred()) {
                    target = c1.getFirstSucc();
                    if (target != null && target.inLoop && target.loop == loop) {
                        takeSecond = true;
                        target = c1;
                        return true;
                    }
                }
                if (c2.loop == loop && c2.hasOneSucc() &&
                        c2.hasOnePred()) {
                    target = c2.getFirstSucc();
                    if (target != null && target.inLoop && target.loop == loop) {
                        takeSecond = false;
                        target = c2;
                        return true;
                    }
                }
            }
            return false;
        } else
            return false;
    }

    /**
     * Returns the loop shared by every predecessor, or null when there are none, one has no loop,
     * or two differ.
     */
    LoopNode commonLoop() {
        LoopNode loop = null;
        if (preds == null) {
            return null;
        }
        ListNode pc = preds;
        while (pc != null) {
            StructBlock pred = (StructBlock) pc.value;
            if (pred.loop == null) {
                return null;
            }
            if (loop == null) {
                loop = pred.loop;
            } else {
                if (loop == pred.loop) {
                } else {
                    return null;
                }
            }
            pc = pc.next;
        }
        return loop;
    }

    /**
     * Matches a block whose only predecessor falls straight into it, or is a switch, and which then
     * jumps to the loop's latch statement or to a block with an outer label. In the second case
     * breakTarget is set to that label, and in a switch case to the loop's label in the first.
     * breakTarget is not cleared when the match fails.
     */
    boolean matchBreak() {
        LoopNode lp = commonLoop();
        if (lp == null) {
            return false;
        }
        if (!hasOnePred()) {
            return false;
        }
        // The single predecessor must fall straight into this node or be a switch head.
        if (!getFirstPred().hasOneSucc() && !getFirstPred().hasSwitch) {
            return false;
        }
        StructBlock next_block = lp.getLatchStatement();
        if (hasOneSucc()) {
            StructBlock c1 = getFirstSucc();
            if (c1 == next_block) {
                // From a switch case, a break to the latch needs the loop's label, since an
                // unlabelled one would leave only the switch.
                breakTarget = getFirstPred().hasSwitch ? lp.loopInfo : null;
                return true;
            } else if (c1.outerLabel != null) {
                breakTarget = c1.outerLabel;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Matches a block that jumps to a loop entry of the shared loop, where that entry has three or
     * more predecessors. With one or two predecessors the jump is left for the while and loop
     * matchers. The block must be in that loop too: an inner loop's exit to it is no continue.
     * Nor is the last jump back to the entry in the code, which ends the loop's body.
     */
    boolean matchContinueBranch() {
        LoopNode lp = commonLoop();
        if (lp == null || lp != loop) {
            return false;
        }
        if (hasOneSucc()) {
            StructBlock c1 = getFirstSucc();
            if (c1.inLoop) {
                if (c1.loop == lp) {
                    FlowBlock last = null;
                    // Finds the structured predecessor of the entry with the highest block number,
                    // the last jump back in the code. If this node holds it, the jump ends the
                    // loop body instead of continuing it.
                    for (ListNode p = c1.getBlock().preds; p != null; p = p.next) {
                        FlowBlock b = (FlowBlock) p.value;
                        if (b.owner != null && (last == null || b.number > last.number))
                            last = b;
                    }
                    if (c1.hasOnePred() || c1.hasTwoPreds() || last.getRoot() == this) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Looser form used for a labelled block's end: any single successor that is an entry of the
     * loop shared by all predecessors.
     */
    boolean matchContinue() {
        LoopNode lp = commonLoop();
        if (lp == null) {
            return false;
        }
        if (hasOneSucc()) {
            StructBlock c1 = getFirstSucc();
            return (c1.inLoop && c1.loop == lp);
        } else {
            return false;
        }
    }

    /**
     * Matches a condition in a loop where one branch leaves the loop. The branch may go to the
     * latch statement, to an outer label, or through one block to the latch statement or to an
     * outer label (not to the latch's successor, which skips its code). A branch that stays in the
     * loop and runs straight into the latch statement also counts. takeSecond says which branch
     * is the break. target is the block in between, if any, and breakTarget is the label, if any.
     */
    boolean matchIfBreak() {
        breakTarget = null;

        if (loop == null) {
            return false;
        }
        if (type == 14 || type == 13 || type == 5 ||
                type == 9) {
            return false;
        } else if (inlineLoop &&
                type != 4 && type != 2) {
            return false;
        }
        if (hasTwoSuccs()) {
            StructBlock c1 = getFirstSucc();
            StructBlock c2 = getSecondSucc();
            if (c1 == this || c2 == this) {
                return false;
            }
            StructBlock next_block = loop.getLatchStatement();
            if (next_block == null) {
                return false;
            }
            // Example: this tests x in loop L with successors A in L and B; B not in L and equal
            // to the latch statement gives takeSecond false and target null, an unlabelled
            // if-break on the second branch.
            if (c1.loop == loop) {
                if (c2.loop != loop) {
                    if (c2 == next_block) {
                        target = null;
                        takeSecond = false;
                        return true;
                    } else if (c2.outerLabel != null) {
                        takeSecond = false;
                        breakTarget = c2.outerLabel;
                        return true;
                    } else if (c2.hasOnePred()) {
                        if ((c2.succs == null)) {
                            return false;
                        }

                        if (c2.hasOneSucc()) {
                            StructBlock c3 = c2.getFirstSucc();
                            if (c3 == next_block || c3.outerLabel != null) {
                                target = c2;
                                takeSecond = false;
                                if (c3 != next_block)
                                    breakTarget = c3.outerLabel;
                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    // Both branches in the loop: the first counts as the break when it runs
                    // straight into the latch statement; otherwise the second is tried below.
                    if (c1.hasOneSucc() && c1.getFirstSucc() ==
                            next_block) {
                        takeSecond = true;
                        target = c1;
                        return true;
                    }
                }
            }
            if (c2.loop == loop) {
                if (c1.loop != loop) {
                    if (c1 == next_block) {
                        target = null;
                        takeSecond = true;
                        return true;
                    } else if (c1.outerLabel != null) {
                        takeSecond = true;
                        breakTarget = c1.outerLabel;
                        return true;
                    } else if (c1.hasOnePred()) {
                        if ((c1.succs == null)) {
                            return false;
                        }
                        if (c1.hasOneSucc()) {
                            StructBlock c3 = c1.getFirstSucc();
                            if (c3 == next_block || c3.outerLabel != null) {
                                target = c1;
                                takeSecond = true;
                                if (c3 != next_block)
                                    breakTarget = c3.outerLabel;
                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    if (c2.hasOneSucc() && c2.getFirstSucc() ==
                            next_block) {
                        takeSecond = false;
                        target = c2;
                        return true;
                    }
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Matches a two-way node where one branch runs into the other, or ends the method (returns, no
     * successors). That branch becomes the then-part. Plain blocks are tried first, then continue
     * nodes (type 16), then any other ending node. forceVisit, set by markTerminal, lets a plain
     * or continue then-part have more than one predecessor: it is printed again for each, which a
     * node made of other nodes is not.
     */
    boolean matchIfThen() {
        if (inlineLoop && type != 4 && type != 2) {
            return false;
        }

        if (type == 14 || type == 13 || type == 5 ||
                type == 9 ||
                type == 6) {
            return false;
        }

        if (hasTwoSuccs()) {
            StructBlock c1 = getFirstSucc();
            StructBlock c2 = getSecondSucc();
            if (c1 == this || c2 == this) {
                return false;
            }
            // First shape: c1 has this node as its only predecessor and runs into c2, which
            // isLinkedTo reports as linked to c1. The end node of a region is never a then-part.
            if ((c2.isLinkedTo(c1) && c1.hasOneSucc() &&
                    c1.getFirstSucc() == c2) &&
                    c1.hasOnePred() &&
                    c1.getFirstPred() == this &&
                    !c1.getBlock().isTail) {
                target = c1;
                takeSecond = true;
                return true;
            } else if ((c1.isLinkedTo(c2) && c2.hasOneSucc() &&
                    c2.getFirstSucc() == c1) &&
                    c2.hasOnePred() &&
                    c2.getFirstPred() == this &&
                    !c2.getBlock().isTail) {
                target = c2;
                takeSecond = false;
                return true;
            } else if ((c1.type == 0) && c1.hasNoSucc() &&
                    c1.returns &&
                    (c1.hasOnePred() || c1.forceVisit) &&
                    !c1.getBlock().isTail) {
                takeSecond = true;
                target = c1;
                return true;

            } else if ((c2.type == 0) && c2.hasNoSucc() &&
                    c2.returns &&
                    (c2.hasOnePred() || c2.forceVisit) &&
                    !c2.getBlock().isTail) {
                takeSecond = false;
                target = c2;
                return true;
            } else if ((c1.type == 16) && c1.hasNoSucc() &&
                    c1.returns &&
                    (c1.hasOnePred() || c1.forceVisit) &&
                    !c1.getBlock().isTail) {
                takeSecond = true;
                target = c1;
                return true;

            } else if ((c2.type == 16) && c2.hasNoSucc() &&
                    c2.returns &&
                    (c2.hasOnePred() || c2.forceVisit) &&
                    !c2.getBlock().isTail) {
                takeSecond = false;
                target = c2;
                return true;
            } else if ((c1.hasNoSucc()) && c1.returns &&
                    c1.hasOnePred() &&
                    !c1.getBlock().isTail) {
                takeSecond = true;
                target = c1;
                return true;

            } else if ((c2.hasNoSucc()) && c2.returns &&
                    c2.hasOnePred() &&
                    !c2.getBlock().isTail) {
                takeSecond = false;
                target = c2;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    boolean matchIfThenElse() {
        if (inlineLoop && type != 4 && type != 2) {
            return false;
        }
        if (type == 14 || type == 13 || type == 5 ||
                type == 9 ||
                type == 6) {
            return false;
        }
        if (hasTwoSuccs()) {
            StructBlock c1 = getFirstSucc();
            StructBlock c2 = getSecondSucc();
            // Each branch must have at most one successor.
            if (!(c1.hasOneSucc() || c1.succs == null) ||
                    !(c2.hasOneSucc() || c2.succs == null)) {
                return false;
            }
            // Example: branches A and B, each with one predecessor, both going to J: thenBlock A,
            // elseBlock B. A branch with no successor also fits, as getFirstSucc gives null for
            // it.
            if (c1.hasOnePred() && c2.hasOnePred() &&
                    ((c1.getFirstSucc() == c2.getFirstSucc()) ||
                            c1.getFirstSucc() == null || c2.getFirstSucc() == null)) {
                thenBlock = c1;
                elseBlock = c2;
                return true;
            } else {
                if ((c1.getFirstSucc() == c2) || (c2.getFirstSucc() == c1)) {
                    return false;
                }
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * True for a loop entry with no successors, or for a single-successor node that isLinkedTo
     * reports as linked to itself.
     */
    boolean matchLoop() {
        if (inLoop && succs == null) {
            return true;
        } else if (hasOneSucc() && isLinkedTo(this)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Scans the first block from its first instruction for a switch and returns the root of its
     * first case's block; the first block is expected to hold a switch.
     */
    StructBlock findSwitchTarget() {
        Instruction check = (Instruction)
                (((FlowBlock) children.value).instructions.elementAt(0));
        // 170 = tableswitch, 171 = lookupswitch
        while (check != null && check.opcode != 170 &&
                check.opcode != 171) {
            check = check.next;
        }
        return ((RegionInfo)
                (((SwitchInstruction)
                        check).cases.value)).getOwner().block.getRoot();
    }

    StructBlock getLatchStatement() {
        if (loop == null) {
            return null;
        } else {
            return loop.getLatchStatement();
        }
    }

    /**
     * Looks for the block after the switch. Each successor am is tried in turn. The others must be
     * reached only from the switch or from each other, and must leave to am alone. If none works,
     * all successors are treated as cases, and they must leave to at most one common block, which
     * becomes target (null when they do not leave at all). A successor that continues the loop or
     * leaves it is no case, nor tried as the block after the switch.
     */
    boolean matchSwitch() {
        if (!hasSwitch) {
            return false;
        }

        ListNode sc = succs;
        StructBlock am = null;
        StructBlock sw_target = null;

        // try each successor as the block following the switch
        while (sc != null) {
            am = (StructBlock) sc.value;
            // one holds the switch and the candidate cases, one2 the cases alone; am and any
            // successor that continues or leaves the loop are left out of both.
            ListNode one = new ListNode(this);
            ListNode one2 = null;
            ListNode temp = succs;
            while (temp != null) {
                if (am == ((StructBlock) temp.value) || leavesAt(((StructBlock) temp.value).getBlock())) {
                } else {
                    if (one2 == null) {
                        one2 = new ListNode(temp.value);
                    } else {
                        one2.add(temp.value);
                    }

                    one.add(temp.value);
                }
                temp = temp.next;
            }
            sw_target = null;
            boolean common_targets = true;
            temp = one2;
            while (temp != null) {
                FlowNode sb = (StructBlock) temp.value;
                ListNode temp2 = sb.preds;
                while (temp2 != null) {
                    // Every predecessor of a case must be in one, or be a single-entry node that
                    // falls into a case.
                    if (one.contains(temp2.value) || ((StructBlock) temp2.value).fallsInto(one2)) {
                    } else {
                        common_targets = false;
                        break;
                    }
                    temp2 = temp2.next;
                }
                if (!common_targets) {
                    break;
                }
                temp2 = sb.succs;
                while (temp2 != null) {
                    // Exits of the cases that do not go to another case must all reach one block,
                    // sw_target, and the match needs it to be am.
                    if (one2.contains(temp2.value) || ((StructBlock) temp2.value).fallsInto(one2)) {
                    } else {
                        if (sw_target == null) {
                            sw_target = ((StructBlock) temp2.value);
                        } else if (sw_target == ((StructBlock) temp2.value)) {
                        } else {
                            common_targets = false;
                            break;
                        }
                    }
                    temp2 = temp2.next;
                }
                if (!common_targets) {
                    break;
                }
                temp = temp.next;
            }
            // Example: switch S with successors C1, C2 and X, where C1 and C2 are entered only
            // from S and go to X. With am = X the test passes and X becomes target.
            if (common_targets == true && sw_target == am && casesFit(one2) && !leavesAt(am.getBlock())) {
                target = am;
                return true;
            }
            sc = sc.next;
        }
        // No successor worked as the exit, so every successor that does not continue or leave the
        // loop is taken as a case.
        ListNode lp = succs;
        ListNode one = new ListNode(this);
        ListNode one2 = null;
        while (lp != null) {
            if (leavesAt(((StructBlock) lp.value).getBlock())) {
            } else if (one2 == null) {
                one2 = new ListNode(lp.value);
            } else {
                one2.add(lp.value);
            }

            one.add(lp.value);
            lp = lp.next;
        }
        sw_target = null;
        lp = one2;
        while (lp != null) {
            FlowNode sb = (StructBlock) lp.value;
            ListNode temp2 = sb.preds;
            while (temp2 != null) {
                if (one.contains(temp2.value) || ((StructBlock) temp2.value).fallsInto(one2)) {
                } else {
                    return false;
                }
                temp2 = temp2.next;
            }
            temp2 = sb.succs;
            while (temp2 != null) {
                if (one2.contains(temp2.value) || ((StructBlock) temp2.value).fallsInto(one2)) {
                } else {
                    if (sw_target == null) {
                        sw_target = ((StructBlock) temp2.value);
                    } else if (sw_target == ((StructBlock) temp2.value)) {
                    } else {
                        return false;
                    }
                }
                temp2 = temp2.next;
            }
            lp = lp.next;
        }
        // target may stay null when the cases never leave, as when each one returns.
        target = sw_target;
        return casesFit(one2);
    }

    /**
     * Matches the pieces of a while loop. Inside a loop: a two-block cycle, a block whose
     * successor is one of its two predecessors, or a branch to the latch statement where the other
     * side ends. Outside a loop: the same shapes built from a condition and a one-block body that
     * leads back. target is the body, or null for a self-loop, and takeSecond says which branch
     * continues the loop.
     */
    boolean matchWhile() {
        // Example: inside a loop, entry E with one predecessor and one successor B, where B is
        // also that predecessor, a two-block cycle: target B, takeSecond true. If B is E itself,
        // target becomes null.
        if (inLoop) {
            if (hasOnePred() && hasOneSucc() &&
                    getFirstSucc() == getFirstPred()) {
                target = getFirstSucc();

                if ((target == this)) {
                    target = null;
                }
                takeSecond = true;
                return true;
            }
            // The successor is also one of two predecessors: a body that leads back.
            if (hasOneSucc() && hasTwoPreds()) {
                StructBlock c = getFirstPred();
                StructBlock c1 = getSecondPred();
                StructBlock c2 = getFirstSucc();
                if (c2.hasOneSucc() && (c2 == c || c2 == c1)) {
                    target = c2;
                    takeSecond = true;
                    return true;
                }
            }
            // One branch goes to the latch statement and the other ends; the ending branch becomes
            // target.
            if (hasTwoSuccs()) {
                StructBlock c = getLatchStatement();
                StructBlock c1 = getFirstSucc();
                StructBlock c2 = getSecondSucc();
                if ((c1 == c || c2 == c)) {
                } else {
                    return false;
                }
                if ((c1 == c && c2.succs == null)) {
                    target = c2;
                    takeSecond = false;
                    return true;
                } else if ((c2 == c && c1.succs == null)) {
                    target = c1;
                    takeSecond = true;
                    return true;
                }
            }
        }
        // Outside a loop the same shapes are tried on the node as it stands.
        if (hasOneSucc() && hasTwoPreds()) {
            StructBlock c = getFirstPred();
            StructBlock c1 = getSecondPred();
            StructBlock c2 = getFirstSucc();
            if (c2.hasOneSucc() && (c2 == c || c2 == c1)) {
                target = c2;
                takeSecond = true;
                return true;
            }
        }
        if (hasTwoSuccs()) {
            StructBlock c = getFirstSucc();
            StructBlock c1 = getSecondSucc();
            if ((c.hasOnePred()) && c.hasOneSucc() &&
                    (c.getFirstSucc() == this)) {
                target = c;
                takeSecond = true;
                return true;
            } else if (c1.hasOnePred() && c1.hasOneSucc() &&
                    (c1.getFirstSucc() == this)) {
                target = c1;
                takeSecond = false;
                return true;
            } else if ((c == this)) {
                target = null;
                takeSecond = true;
                return true;
            } else if (c1 == this) {
                target = null;
                takeSecond = false;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Matches a body whose only predecessor is its only successor c, a plain two-way test with no
     * switch and one branch to its loop's latch. The test becomes target and is passed first to
     * makeWhile; takeSecond is true when the test's first branch returns to this body.
     */
    boolean matchWhile2() {
        if (hasOneSucc() && hasOnePred() &&
                getFirstPred() == getFirstSucc()) {
            StructBlock c = getFirstSucc();
            boolean flag1 = true;
            if (c.hasTwoSuccs()) {
                StructBlock sb;
                if (c.loop != null && c.loop.latch != null) {
                    sb = c.loop.latch.getRoot();
                } else {
                    sb = null;
                }
                StructBlock c1 = c.getFirstSucc();
                StructBlock c2 = c.getSecondSucc();
                if ((c1 == sb || c2 == sb)) {
                } else {
                    flag1 = false;
                }
            }
            if (flag1 == false) {
                return false;
            } else {
                if (c.type != 0 || c.hasSwitch) {
                    return false;
                } else {
                    if (c.hasTwoSuccs()) {
                        if (c.getFirstSucc() == this) {
                            takeSecond = true;
                        } else {
                            takeSecond = false;
                        }
                        target = c;
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
    }

    boolean isNegated() {
        return negated;
    }

    /**
     * Each FlowBlock edge becomes an edge to the block's root node; an entry whose root is null is
     * skipped.
     */
    public void addSuccessors(ListNode succ_list) {
        ListNode nd = succ_list;
        while (nd != null) {
            StructBlock sb = ((FlowBlock) nd.value).getRoot();
            if (sb != null) {
                if (succs != null) {
                    succs.add(sb);
                } else {
                    succs = new ListNode(sb);
                }
            }
            nd = nd.next;
        }
    }

    public void addPredecessors(ListNode pred_list) {
        ListNode nd = pred_list;
        while (nd != null) {
            StructBlock sb = ((FlowBlock) nd.value).getRoot();
            if (sb != null) {
                if (preds != null) {
                    preds.add(sb);
                } else {
                    preds = new ListNode(sb);
                }
            }
            nd = nd.next;
        }
    }

    /**
     * Glues c1 and c2 into a sequence that takes over c1's incoming edges and c2's outgoing edges.
     * A part that is a sequence gives its parts instead, so sequences do not nest one level
     * deeper with each block. The loop is kept only if both parts share it. In that case a
     * loop latch that pointed back from c1 is repointed at the sequence.
     */
    public static StructBlock makeSeq(StructBlock c1,
                                      StructBlock c2) {
        StructBlock seq = new StructBlock(1);
        // Example: A then seq[B, C] gives children [A, B, C], and seq[A, B] then C gives [A, B, C]
        // too, so the old sequence node drops out of the tree.
        seq.children = c1.type == 1 ? c1.children : new ListNode(c1);
        ListNode l = seq.children;
        while (l.next != null)
            l = l.next;
        l.next = c2.type == 1 ? c2.children : new ListNode(c2);
        // Every child is reparented, not just c1 and c2, so the parts taken from an old sequence
        // belong to the new one.
        for (l = seq.children; l != null; l = l.next)
            ((StructBlock) l.value).setParent(seq);
        if (c2 != null)
            seq.returns = c2.returns;
        else
            seq.returns = c1.returns;
        seq.outerLabel = c1.outerLabel;
        seq.labelStart = c1.labelStart;
        seq.labelEnd = c2.labelEnd;
        if (c1.inlineLoop &&
                c1.type != 4 && c1.type != 2) {
            seq.inlineLoop = true;
        }
        if (c1.loop == c2.loop) {
            seq.loop = c1.loop;
            seq.inLoop = c1.inLoop;
            // The latch's predecessor edge from c1 is moved to the sequence, so the loop's exit
            // still has an edge from the node that now holds c1.
            if (c1.inLoop && c1.loop != null && c1.loop.latch != null) {
                FlowNode nplus = c1.loop.latch.getRoot();
                if (nplus != null) {
                    if (nplus.preds != null) {
                        if (nplus.preds.contains(c1)) {
                            nplus.removePred(c1);
                            nplus.linkPred(seq);
                        }
                    } else if (Decompiler.trace) {
                        System.out.println("" + "Warnning: nplus= " + nplus);
                    }
                }
            }
        } else {
            seq.loop = null;
        }
        c1.setParent(seq);
        c2.setParent(seq);
        // c1's predecessors now lead to seq and c2's successors see seq as predecessor; the edge
        // between c1 and c2 stays inside.
        seq.preds = replaceSuccs(c1, seq, c1.preds);
        seq.succs = replacePreds(c2, seq, c2.succs);
        seq.inLoop = c1.inLoop;
        return seq;
    }

    /**
     * Folds two tests b1 and b2 into one or node of type 7 or 11, as found by matchOrFirst or
     * matchOrSecond. Its successors are an, the target both tests share, and bn, b2's other
     * branch. negated comes from first_if and tells printNode which polarity the second operand
     * prints with.
     */
    public static StructBlock makeOr(int type,
                                     boolean first_if,
                                     StructBlock b1,
                                     StructBlock b2) {
        FlowNode an;
        StructBlock bn;

        StructBlock or = new StructBlock(type);
        if (b1.type != 0 && b1.type != 7 && b1.type != 11 ||
                b2.type != 0 && b2.type != 7 && b2.type != 11) {
            or.compound = true;
        } else if (b1.compound || b2.compound) {
            or.compound = true;
        }
        or.addChild(b1);
        or.addChild(b2);

        if (b1.loop == b2.loop) {
            or.loop = b1.loop;
        } else {
            or.loop = null;
        }
        b1.setParent(or);
        b2.setParent(or);
        // For type 7 the shared target is b1's first successor, for 11 its second. Example with
        // matchOrFirst: b1 has successors T and b2, b2 has T and F, first_if true; an = T and bn =
        // F.
        if (type == 7) {
            an = b1.getFirstSucc();
        } else {
            an = b1.getSecondSucc();
        }

        if (first_if) {
            bn = b2.getSecondSucc();
        } else {
            bn = b2.getFirstSucc();
        }
        // an loses both tests as predecessors and gets the or node once.
        an.removePred(b1);
        an.removePred(b2);
        an.linkPred(or);

        or.linkSucc(an);
        or.linkSucc(bn);
        bn.replacePredecessor(b2, or);
        bn.dedupPreds();
        or.negated = first_if;
        // Every predecessor of b1 now points at the or node; dedupSuccs handles a predecessor that
        // now lists it twice.
        ListNode n = b1.preds;
        while (n != null) {
            StructBlock pred = (StructBlock) n.value;
            pred.replaceSuccessor(b1, or);
            pred.dedupSuccs();
            or.linkPred(pred);
            n = n.next;
        }
        or.inLoop = b1.inLoop;
        or.inlineLoop = b1.inlineLoop;
        or.labelStart = b1.labelStart;
        return or;
    }

    /**
     * Builds an endless loop node (type 2) around b1 and removes the back edges to itself. The
     * node lies in the parent of b1's loop, prints as a for when that loop is collapsible, and
     * gets the latch statement as successor. Its loop is finally set to the loop shared by all its
     * neighbours, or null.
     */
    public static StructBlock makeLoop(StructBlock b1) {
        StructBlock sn1;
        sn1 = new StructBlock(2);
        sn1.addChild(b1);
        sn1.loop = b1.loop;
        sn1.labelStart = b1.labelStart;
        b1.setParent(sn1);
        sn1.preds = replaceSuccs(b1, sn1, b1.preds);
        sn1.succs = replacePreds(b1, sn1, b1.succs);
        sn1.removePred(sn1);
        sn1.removeSucc(sn1);

        if (b1.loop != null) {
            sn1.inlineLoop = b1.loop.collapsible;
        }

        if (b1.loop != null) {
            sn1.loop = b1.loop.parent;
        }
        if (!(b1.loop == null || b1.loop.latch == null)) {
            FlowNode latch = b1.loop.getLatchStatement();
            if (latch != null) {
                sn1.linkSucc(latch);
                // the loop replaces each node in it that leaves to the latch, as an if-break at its top
                for (ListNode pc = latch.preds; pc != null; pc = pc.next)
                    if (((StructBlock) pc.value).getRoot() == sn1) latch.removePred((StructBlock) pc.value);
                latch.linkPred(sn1);
            }
        }

        // Example: predecessors and successors all in L0 give loop L0; a neighbour in no loop or
        // in another loop gives null.
        ListNode pc = sn1.preds;
        LoopNode check = null;
        while (pc != null) {
            StructBlock pred = (StructBlock) pc.value;
            if (pred.loop == null) {
                sn1.loop = null;
                return sn1;
            } else {
                if (check == null) {
                    check = pred.loop;
                } else {
                    if (check == pred.loop) {
                    } else {
                        sn1.loop = null;
                        return sn1;
                    }
                }
            }
            pc = pc.next;
        }

        ListNode sc = sn1.succs;
        while (sc != null) {
            StructBlock succ = (StructBlock) sc.value;
            if (succ.loop == null) {
                sn1.loop = null;
                return sn1;
            } else {
                if (check == null) {
                    check = succ.loop;
                } else {
                    if (check == succ.loop) {
                    } else {
                        sn1.loop = null;
                        return sn1;
                    }
                }
            }
            sc = sc.next;
        }
        sn1.loop = check;
        return sn1;
    }

    void replacePredecessor(StructBlock from, StructBlock to) {
        if (preds == null) {
            return;
        }
        preds.replace(from, to);
    }

    void dedupPreds() {
        if (preds == null) {
            return;
        }
        // rebuild the predecessor list through linkPred
        ListNode l = preds;
        preds = null;
        while (l != null) {
            linkPred((StructBlock) l.value);
            l = l.next;
        }
    }

    void replaceSuccessor(StructBlock from, StructBlock to) {
        if (succs == null) {
            return;
        }
        succs.replace(from, to);
    }

    void dedupSuccs() {
        if (succs == null) {
            return;
        }
        // rebuild the successor list through linkSucc
        ListNode l = succs;
        succs = null;
        while (l != null) {
            linkSucc((StructBlock) l.value);
            l = l.next;
        }
    }

    /**
     * Builds an if-continue node (type 13) from the test c1 and the block c2 run before the jump
     * back, or null. on_true becomes negated.
     */
    public static StructBlock makeIfLoop(StructBlock c1, boolean on_true,
                                         StructBlock c2) {
        StructBlock il = new StructBlock(13);
        il.negated = on_true;
        il.addChild(c1);
        il.addChild(c2);
        il.loop = c1.loop;
        il.inLoop = c1.inLoop;
        il.outerLabel = c1.outerLabel;
        il.labelStart = c1.labelStart;
        if (c2 != null) {
            il.labelEnd = c2.labelEnd;
        }
        il.tryRange = c1.tryRange;
        il.handlerInfo = c1.handlerInfo;
        il.isLoopExit = c1.isLoopExit;
        c1.setParent(il);
        if (c2 != null) {
            c2.setParent(il);
        }
        il.preds = replaceSuccs(c1, il, c1.preds);
        ListNode sc = c1.succs;
        while (sc != null) {
            StructBlock succ = (StructBlock) sc.value;
            // Edges back to an entry of c1's loop, and the edge into c2, are the continue and are
            // dropped; any other successor moves to the new node.
            if (succ.loop == c1.loop && succ.inLoop || succ == c2) {
                succ.removePred(c1);
            } else {
                il.linkSucc(succ);
                succ.removePred(c1);
                succ.linkPred(il);
            }
            sc = sc.next;
        }
        // matchIfLoop only passes a c2 with one successor, the loop entry, whose edge back is
        // dropped here.
        if (c2 != null) {
            ((StructBlock) c2.succs.value).removePred(c2);
        }
        if (!il.isLinkedTo(il)) {
            il.removePred(il);
        }
        return il;
    }

    /**
     * Builds a break node (type 15) around c1. c1's single successor loses the edge, and the break
     * gets c1's predecessors but no successors.
     */
    public static StructBlock makeBreak(StructBlock c1, Label break_label) {
        StructBlock br = new StructBlock(15);
        br.addChild(c1);
        br.loop = c1.loop;
        br.label = break_label;
        br.outerLabel = c1.outerLabel;
        br.labelStart = c1.labelStart;
        ((StructBlock) c1.succs.value).removePred(c1);
        br.preds = replaceSuccs(c1, br, c1.preds);
        c1.setParent(br);
        return br;
    }

    /**
     * A continue node has no successors either. Its jump back into the loop is cut. It leaves
     * like a return, so it may end the then-part of an if (matchIfThen).
     */
    public static StructBlock makeContinue(StructBlock c1) {
        StructBlock cont = new StructBlock(16);
        cont.addChild(c1);
        cont.loop = c1.loop;
        cont.outerLabel = c1.outerLabel;
        cont.labelStart = c1.labelStart;
        cont.labelEnd = c1.labelEnd;
        cont.inLoop = c1.inLoop;
        cont.returns = true;
        ((StructBlock) c1.succs.value).removePred(c1);
        cont.preds = replaceSuccs(c1, cont, c1.preds);
        c1.setParent(cont);
        return cont;
    }

    /**
     * The first FlowBlock down the first-child chain; for an if or a loop node this is the test's
     * block.
     */
    FlowBlock getBlock() {
        if (type == 0) {
            return (FlowBlock) children.value;
        }
        return ((StructBlock) children.value).getBlock();
    }

    /**
     * Builds an if-break node (type 14) from the test c1 and the block c2 run before the break, or
     * null; break_label is written after break when set.
     */
    public static StructBlock makeIfBreak(StructBlock c1, boolean on_true,
                                          StructBlock c2, Label break_label) {
        StructBlock ib = new StructBlock(14);
        ib.label = break_label;
        ib.negated = on_true;
        ib.addChild(c1);
        ib.addChild(c2);
        ib.loop = c1.loop;
        ib.outerLabel = c1.outerLabel;
        ib.labelStart = c1.labelStart;
        ib.labelEnd = c1.labelEnd;
        if (c2 != null && c2.labelEnd != null) {
            ib.labelEnd = c2.labelEnd;
        }
        ib.tryRange = c1.tryRange;
        ib.handlerInfo = c1.handlerInfo;
        ib.isLoopExit = c1.isLoopExit;
        ib.inLoop = c1.inLoop;
        c1.setParent(ib);
        if (c2 != null) {
            c2.setParent(ib);
        }
        ib.preds = replaceSuccs(c1, ib, c1.preds);
        ListNode sc = c1.succs;
        while (sc != null) {
            StructBlock succ = (StructBlock) sc.value;
            // Successors in the node's loop stay edges of the new node. The break's edge is
            // dropped when c1 is no loop entry; otherwise the target keeps only a predecessor link
            // to the new node.
            if (succ.loop == ib.loop) {
                ib.linkSucc(succ);
                succ.removePred(c1);
                succ.linkPred(ib);
            } else if (!c1.inLoop) {
                succ.removePred(c1);
            } else {
                succ.removePred(c1);
                succ.linkPred(ib);
            }
            sc = sc.next;
        }
        // c2's own successor forgets it, and c2 stops being a successor of the new node.
        if (c2 != null) {
            if (c2.succs != null) {
                ((StructBlock) c2.succs.value).removePred(c2);
            }
            ib.removeSucc(c2);
        }
        return ib;
    }

    /**
     * Builds an if-then node (type 5) from test c1 and then-part c2. When c2 ends, with no
     * successors, the node takes c1's other successors; otherwise it takes c2's successors. Either
     * way those successors forget c1.
     */
    public static StructBlock makeIfThen(StructBlock c1, StructBlock c2,
                                         boolean on_true) {
        StructBlock it = new StructBlock(5);
        it.negated = on_true;
        it.addChild(c1);
        it.addChild(c2);
        it.outerLabel = c1.outerLabel;
        it.labelStart = c1.labelStart;
        it.labelEnd = c2.labelEnd;
        // The node leaves c1's loop only when c2 belongs to another loop and goes on.
        if (c1.loop != c2.loop && c2.succs != null) {
            it.loop = null;
        } else {
            it.loop = c1.loop;
            it.inLoop = c1.inLoop;
        }
        it.tryRange = c1.tryRange;
        it.handlerInfo = c1.handlerInfo;
        it.isLoopExit = c1.isLoopExit;
        c1.setParent(it);
        // a final body that other nodes also reach is printed again for them, and stays theirs
        if (c2.preds != null && c2.preds.next != null) {
            c2.removePred(c1);
        } else {
            c2.setParent(it);
        }
        it.preds = replaceSuccs(c1, it, c1.preds);
        if (c2.succs == null) {
            ListNode sc = c1.succs;
            while (sc != null) {
                FlowNode succ = (StructBlock) sc.value;
                if (succ != c2) {
                    it.linkSucc(succ);
                    succ.removePred(c1);
                    succ.linkPred(it);
                }
                sc = sc.next;
            }
        } else {
            it.succs = replacePreds(c2, it, c2.succs);
        }
        ListNode sc = it.succs;
        while (sc != null) {
            ((StructBlock) sc.value).removePred(c1);
            sc = sc.next;
        }
        return it;
    }

    /**
     * Builds an if-then-else node (type 6) whose children are test, first branch and second
     * branch. Its successors are those of the first branch, or of the second when the first ends,
     * and they forget both branches. returns holds only when both branches return.
     */
    public static StructBlock makeIfThenElse(StructBlock c1, StructBlock c2,
                                             StructBlock c3) {
        StructBlock ite = new StructBlock(6);
        ite.addChild(c1);
        ite.outerLabel = c1.outerLabel;
        ite.labelStart = c1.labelStart;
        if (c2 != null && c2.labelEnd != null) {
            ite.labelEnd = c2.labelEnd;
        }
        if (c3 != null && c3.labelEnd != null) {
            ite.labelEnd = c3.labelEnd;
        }
        if (c2 != null && c2.loop != c1.loop && c3 != null && c3.loop != c1.loop) {
            ite.loop = null;
        } else {
            ite.loop = c1.loop;
            ite.inLoop = c1.inLoop;
        }
        ite.addChild(c2);
        ite.addChild(c3);
        c1.setParent(ite);
        if (c2 != null) {
            c2.setParent(ite);
        }
        if (c3 != null) {
            c3.setParent(ite);
        }
        // Try and handler details come from the first branch c2.
        ite.tryRange = c2.tryRange;
        ite.handlerInfo = c2.handlerInfo;
        ite.isLoopExit = c2.isLoopExit;
        ite.preds = replaceSuccs(c1, ite, c1.preds);
        if (c2.succs != null) {
            ite.succs = replacePreds(c2, ite, c2.succs);
        } else {
            ite.succs = replacePreds(c3, ite, c3.succs);
        }
        ListNode sc = ite.succs;
        while (sc != null) {
            FlowNode succ = (StructBlock) sc.value;
            if (c2 != null) {
                succ.removePred(c2);
            }
            if (c3 != null) {
                succ.removePred(c3);
            }
            sc = sc.next;
        }
        if (c2 != null && c3 != null) {
            ite.returns = c2.returns && c3.returns;
        }
        return ite;
    }

    /**
     * Returns the roots of the nodes in list and, in each, replaces successor from by to. Example:
     * predecessors P1 and P2 of a folded part now point at the new node and are returned as its
     * predecessor list.
     */
    public static ListNode replaceSuccs(StructBlock from, StructBlock to, ListNode list) {
        ListNode result = null;
        ListNode l = list;
        while (l != null) {
            StructBlock sb = ((StructBlock) l.value).getRoot();
            if (result == null) {
                result = new ListNode(sb);
            } else {
                result.add(sb);
            }
            sb.replaceSuccessor(from, to);
            sb.dedupSuccs();
            l = l.next;
        }
        return result;
    }

    /**
     * Same as replaceSuccs on the other side: the roots of a folded part's successors now see to
     * as predecessor and are returned as its successor list.
     */
    public static ListNode replacePreds(StructBlock from, StructBlock to, ListNode list) {
        ListNode result = null;
        ListNode l = list;
        while (l != null) {
            StructBlock sb = ((StructBlock) l.value).getRoot();
            if (result == null) {
                result = new ListNode(sb);
            } else {
                result.add(sb);
            }
            sb.replacePredecessor(from, to);
            sb.dedupPreds();
            l = l.next;
        }
        return result;
    }

    /**
     * Like replacePreds, but adds each root as a successor of to instead of returning a list.
     */
    public static void linkPreds(StructBlock from, StructBlock to, ListNode list) {
        ListNode l = list;
        while (l != null) {
            StructBlock sb = ((StructBlock) l.value).getRoot();
            to.linkSucc(sb);
            sb.replacePredecessor(from, to);
            sb.dedupPreds();
            l = l.next;
        }
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("sb[" + serial + "]:" + Opcodes.typeNames[type]);
        buffer.append(":Loop= " + loop);
        if (preds != null) {
            buffer.append(": pred= ");
            ListNode l = preds;
            while (l != null) {
                StructBlock pred = (StructBlock) l.value;
                buffer.append(pred.serial + " ");
                l = l.next;
            }
        }
        if (succs != null) {
            buffer.append(": succ= ");
            ListNode l = succs;
            while (l != null) {
                StructBlock succ = (StructBlock) l.value;
                buffer.append(succ.serial + " ");
                l = l.next;
            }
        }
        if (nextNode != null) {
            buffer.append(": next= " + nextNode.serial);
        }
        return buffer.toString();
    }

    /**
     * Builds a while or for node (type 4) from the test c1 and the body c2, null for a self-loop;
     * on_true becomes negated. It takes c1's neighbours, gets the latch statement as successor,
     * drops c2's and its own edges, and lies in the parent of c1's loop.
     */
    public static StructBlock makeWhile(StructBlock c1,
                                        StructBlock c2, boolean on_true) {
        StructBlock seq = new StructBlock(4);
        seq.addChild(c1);
        seq.addChild(c2);

        seq.outerLabel = c1.outerLabel;
        seq.labelStart = c1.labelStart;
        // a label that ends at the update a for folded ends with the loop
        if (c1.loop != null && c1.loop.collapsible && c1.loop.mergeBlock.labelEnd != null)
            seq.labelEnd = c1.loop.mergeBlock.labelEnd;
        else if (c2 != null && c2.labelEnd != null)
            seq.labelEnd = c2.labelEnd;
        else seq.labelEnd = c1.labelEnd;
        c1.setParent(seq);

        if (c1.loop != null) {
            seq.inlineLoop = c1.loop.collapsible;
        }

        if (c1.loop != null) {
            seq.loop = c1.loop.parent;
        }

        if (c2 != null) {
            c2.setParent(seq);
        }
        seq.preds = replaceSuccs(c1, seq, c1.preds);
        seq.succs = replacePreds(c1, seq, c1.succs);
        if (!(c1.loop == null || c1.loop.latch == null)) {
            FlowNode latch = c1.loop.getLatchStatement();
            seq.linkSucc(latch);
            // keep only the latch predecessors outside this loop
            ListNode preds = null;
            ListNode pc = latch.preds;
            while (pc != null) {
                StructBlock predecessor = (StructBlock) pc.value;
                if (predecessor.loop == c1.loop) {
                } else {
                    if (preds == null) {
                        preds = new ListNode(predecessor);
                    } else {
                        preds.add(predecessor);
                    }
                }
                pc = pc.next;
            }
            // Example: latch predecessors X in another loop and B in this one become X and the
            // while node.
            if (preds != null) {
                preds.add(seq);
            } else {
                preds = new ListNode(seq);
            }
            latch.preds = preds;
        }
        // c2's successors, the loop entry among them, now see the while node as predecessor; edges
        // between c2 and the node and self edges are then removed.
        if (c2 != null) {
            linkPreds(c2, seq, c2.succs);
            seq.removePred(c2);
            seq.removeSucc(c2);
        }
        seq.removePred(seq);
        seq.removeSucc(seq);

        seq.negated = on_true;
        if (Decompiler.trace && !(c1.loop == null || c1.loop.latch == null)) {
            System.out.println("" + "// next_block= " +
                    c1.loop.latch.getRoot());
        }
        return seq;
    }

    /**
     * Adds the nodes reachable from first to dfsOrder in post-order, each node after its
     * successors, without recursion. Example: A with successors B and C, and B with successor C,
     * gives C, B, A.
     */
    static void depthFirstSearch(StructBlock first) {
        if (first.visited)
            return;
        // the path is kept on a stack of its own, as a chain of nodes can be longer than the
        // thread's stack: each node with the successors it has yet to walk
        Vector path = new Vector();
        first.visited = true;
        path.addElement(first);
        path.addElement(first.succs);
        while (path.size() > 0) {
            // The stack holds pairs: a node and the rest of its successor list; the top pair is
            // read without popping it.
            StructBlock nd = (StructBlock) path.elementAt(path.size() - 2);
            ListNode l = (ListNode) path.lastElement();
            if (l != null) {
                // The saved position moves on before descending, so the node resumes with its next
                // successor.
                path.setElementAt(l.next, path.size() - 1);
                StructBlock succ = (StructBlock) l.value;
                if (succ.visited == false) {
                    succ.visited = true;
                    path.addElement(succ);
                    path.addElement(succ.succs);
                }
                continue;
            }
            // All successors are done: the pair is popped and the node recorded.
            path.setSize(path.size() - 2);
            if (Decompiler.trace)
                System.out.println("" +
                        "dfs_tree: " + nd);
            if (dfsOrder != null) {
                dfsOrder.add(nd);
            } else {
                dfsOrder = new ListNode(nd);
            }
        }
    }

    /**
     * Walks the creation chain from nd through nextNode, stopping at its end or at a node seen
     * before, then sets visited on each node found. Started from method.owner, the first basic
     * node, it reaches every node made since buildStructNodes.
     */
    public static void setVisited(StructBlock nd, boolean new_visited) {
        ListNode np = null;
        StructBlock target = nd;
        while (target != null) {
            if (np == null) {
                np = new ListNode(target);
            } else {
                if (np.contains(target)) {
                    break;
                }
                np.add(target);
            }

            target = target.nextNode;
        }

        ListNode npc = np;
        while (npc != null) {
            StructBlock sn = (StructBlock) npc.getValue();
            sn.visited = new_visited;
            npc = npc.getNext();
        }
    }

    /**
     * Creates a basic node for each block without an owner, copying loop, try, handler and label
     * data from the block, then links nodes in block order through nextNode and turns block edges
     * into node edges. A block that already has an owner, such as a try's virtual block, keeps it
     * and only gets serial, inlineLoop and loop updated.
     */
    static void buildStructNodes(FlowBlock flowGraph) {
        // Shared state is reset: nodes made here are chained by the second loop, and lastNode then
        // points at the last one so later nodes extend the chain.
        lastNode = null;
        nextId = -1;
        StructBlock sb;
        FlowBlock b = flowGraph;
        while (b != null) {
            if (b.owner == null) {
                sb = new StructBlock(0); // basic block
                sb.hasSwitch = b.isSwitch;
                sb.loop = b.loop;
                sb.inLoop = b.loopEntry;
                sb.tryRange = b.tryRange;
                sb.isLoopExit = b.exitsLoop;
                sb.handlerInfo = b.catchInfo;
                sb.outerLabel = b.outerLabel;
                sb.labelStart = b.labelStart;
                sb.labelEnd = b.labelEnd;
                b.owner = sb;
                sb.addChild(b);
                sb.returns = b.done;
            }
            b.owner.serial = b.number;
            b.owner.inlineLoop = b.inlined;
            b.owner.loop = b.loop;
            b = b.next;
        }
        b = flowGraph;
        while (b != null) {
            if (b.next != null) {
                b.owner.nextNode = b.next.owner;
            }
            lastNode = b.owner;
            b.owner.addSuccessors(b.succs);
            b.owner.addPredecessors(b.preds);
            b = b.next;
        }
    }

    /**
     * Builds a try node (type 9) with the body first and the handlers after it. It has no edges
     * here; as the virtual block's owner it gets that block's edges in buildStructNodes.
     */
    static StructBlock makeTry(StructBlock body, StructBlock[] handlers) {
        StructBlock tb = new StructBlock(9);
        body.parent = tb;
        for (int i = 0; i < handlers.length; i++) {
            handlers[i].parent = tb;
        }
        tb.loop = body.loop;
        tb.addChild(body);
        for (int i = 0; i < handlers.length; i++) {
            tb.addChild(handlers[i]);
        }
        return tb;
    }

    static void printBlocks(FlowBlock method) {
        FlowBlock b = method;
        while (b != null) {
            System.out.println("" + "xbp= " + b);
            b = b.next;
        }
    }

    /**
     * Every case block other than post_block is tagged with this switch as its continueOwner, and
     * its edge into post_block is removed. The switch node then becomes post_block's single link
     * from this group. A case that continues or leaves the loop only loses its edge.
     */
    static StructBlock makeSwitch(StructBlock argb,
                                  StructBlock post_block) {
        StructBlock sp = new StructBlock(12);

        sp.addChild(argb);
        sp.inLoop = argb.inLoop;
        argb.parent = sp;
        sp.loop = argb.loop;

        sp.preds = replaceSuccs(argb, sp, argb.preds);
        if (post_block != null) {
            ListNode i = argb.succs;
            StructBlock xb;
            while (i != null) {
                xb = (StructBlock) i.value;
                if (!(xb instanceof StructBlock)) {
                    System.out.println("// xb is not BlockPlus");
                }
                // The exit itself is skipped, a case that continues or leaves the loop only loses
                // its edge from the switch, and every other successor is a case.
                if (xb == post_block && post_block != argb) {
                } else if (argb.leavesAt(xb.getBlock())) {
                    xb.removePred(argb);
                } else {
                    // a case that leaves by a condition to the exit ends in an if-break, or goes on
                    // with it through a block of its own into the next case
                    if (xb.hasTwoSuccs() && xb.succs.contains(post_block)) {
                        xb = makeIfBreak(xb, xb.getFirstSucc() == post_block, null, null);
                        xb.removeSucc(post_block);
                        post_block.removePred(xb);
                        if (xb.getFirstSucc().fallsInto(argb.succs))
                            xb = makeSeq(xb, xb.getFirstSucc());
                    }
                    xb.continueOwner = sp;
                    // a label that starts at the switch and ends in a case encloses the switch
                    if (xb.labelEnd != null && xb.labelEnd == argb.labelStart) {
                        sp.labelStart = argb.labelStart;
                        sp.labelEnd = xb.labelEnd;
                    }
                    // The case's edge into the exit is dropped, the switch gives up any edge from
                    // it, and it sees the switch node as its predecessor.
                    post_block.removePred(xb);
                    sp.removePred(xb);
                    xb.replacePredecessor(argb, sp);
                }
                i = i.next;
            }
            // The exit's edge from the switch head becomes one from the switch node, and findBlock
            // gives the block printNode puts on Instruction.blockTargets.
            post_block.removePred(argb);
            post_block.linkPred(sp);
            sp.linkSucc(post_block.getRoot());
            sp.exitBlock = findBlock(post_block);
            return sp;
        } else {
            // Without an exit only edges to loop continues or exits are dropped; the cases keep
            // their edges from the head.
            for (ListNode i = argb.succs; i != null; i = i.next) {
                if (argb.leavesAt(((StructBlock) i.value).getBlock()))
                    ((StructBlock) i.value).removePred(argb);
            }
            return sp;
        }
    }

    /**
     * Marks every reachable node without successors with forceVisit, using a fresh depth-first
     * search.
     */
    static void markTerminal(FlowBlock method) {
        dfsOrder = null;
        setVisited(method.owner, false);
        depthFirstSearch(method.getRoot());
        ListNode dfs_node = dfsOrder;
        while (dfs_node != null) {
            StructBlock t = (StructBlock) dfs_node.value;
            if (t.succs == null) {
                t.forceVisit = true;
            }
            dfs_node = dfs_node.next;
        }
    }

    /**
     * Trace dump of the tree: children one level deeper, successors at the same level. printedSet
     * stops repeats, and a node whose parent was not dumped first is skipped.
     */
    public void printTree(int depth) {
        if (printedSet != null) {
            if (printedSet.contains(this)) {
                return;
            } else if (parent != null) {
                if (!printedSet.contains(parent)) {
                    return;
                }
            }
        }

        if (printedSet == null) {
            printedSet = new ListNode(this);
        } else {
            printedSet.add(this);
        }

        for (int i = 0; i < depth; i++) {
            StructBlock.printStr(StructBlock.indent);
        }
        if (debug) {
            String debugStr = "" + this;
            debugStr += Chars.NEWLINE;
            if (Decompiler.trace)
                System.out.print(debugStr);
        }
        ListNode l = children;
        if (type == 4 && (children == null ||
                children.next == null ||
                children.next.next != null)) {
            if (debug) {
                String debugStr = "" + "BAD while node" + Chars.NEWLINE;
                if (Decompiler.trace)
                    System.out.print(debugStr);
            }
        }
        while (l != null) {
            if (l.value instanceof StructBlock) {
                StructBlock child_node = (StructBlock) l.value;
                child_node.printTree(depth + 1);
            }
            l = l.next;
        }
        l = succs;
        while (l != null) {
            StructBlock child_node = (StructBlock) l.value;
            child_node.printTree(depth);
            l = l.next;
        }
    }

    /**
     * Follows first children down to a FlowBlock; null for a node with no children.
     */
    static FlowBlock findBlock(StructBlock xb) {
        if (xb.children != null) {
            if (xb.children.value instanceof FlowBlock) {
                return (FlowBlock) xb.children.value;
            } else {
                return findBlock((StructBlock) xb.children.value);
            }
        } else {
            return null;
        }
    }

    /**
     * A static initializer folded into field declarations gets one indent level less than the others.
     */
    public void print(CodeAttribute m) throws IOException {
        if (m.method.emptyCode && m.method.isClinit) {
            printIndented(m.classReader.indent + indent, Chars.NEWLINE, m);

        } else {
            printIndented(m.classReader.indent + indent + indent, Chars.NEWLINE, m);
        }
    }

    /**
     * Prints this node, then each successor the same way; an exception in one is reported and the
     * others still print. The printed flag keeps a node reached twice from printing twice unless
     * forceVisit is set.
     */
    private void printIndented(String indent, String terminator, CodeAttribute m) throws IOException {
        try {
            printNode(indent, terminator, m, false, true);
        } catch (Exception e) {
            System.out.println("" + "// Exception " + e + " in print " + toString());
        }
        if (!(succs == null)) {
            ListNode l = succs;
            StructBlock xb;
            while (l != null) {
                xb = (StructBlock) l.value;
                try {
                    xb.printIndented(indent, terminator, m);
                } catch (Exception e) {
                    System.out.println("" + "// Exception " + e + " in print " + xb);
                }
                l = l.next;
            }
        }
    }

    /**
     * True when this node is a plain expression, a sequence of blocks whose statements stay inside
     * the value of its last one, or a conditional expression of two such; the last instruction of
     * each such expression then gets the scope s, when s is not null.
     */
    boolean setScope(CodeAttribute m, StructBlock s) {
        // The two branches of an if-then-else are its second and third children.
        if (type == 6) {
            StructBlock c1 = (StructBlock) children.next.value;
            StructBlock c2 = (StructBlock) children.next.next.value;
            return c1 != null && c2 != null && c1.setScope(m, s) && c2.setScope(m, s);
        }
        if (type == 1) {
            for (ListNode l = children; l != null; l = l.next) {
                StructBlock c = (StructBlock) l.value;
                // a conditional expression before the last one is an operand of the value and
                // gets its own scope
                if (!c.setScope(m, l.next == null ? s : s != null && c.type == 6 ? c : null)) {
                    return false;
                }
            }
            return true;
        }
        Instruction i = getExpression();
        // A plain block qualifies only when its last instruction is an expression, or a statement
        // printed inside an expression, and is no branch of an unstructured block.
        if (type != 0 || i == null || i.isStatement(m) && !ExprBuilder.inExpression(i, m)
                || ExprBuilder.isBranchInstruction(i) && !i.block.structured) {
            return false;
        }
        // With s null this is a dry run: the type-6 printer first checks both branches, then marks
        // them.
        if (s != null) {
            i.scope = s;
        }
        return true;
    }

    /**
     * Last instruction of the node's first block; for a plain block, the value it computes.
     */
    Instruction getExpression() {
        FlowBlock b = getBlock();
        if (b != null) {
            return b.getLastInstruction();
        } else {
            return null;
        }
    }

    /**
     * Prints an if-then or if-then-else node as the tail of an else chain: unlike printNode it
     * writes if with no indentation, right after the caller's else. Leading statements of a
     * sequence test print first.
     */
    private void printBlockCode(String indent, String terminator, CodeAttribute m, boolean eat_declaration) throws
            IOException {
        if (printed && !forceVisit) {
            return;
        }
        printed = true;

        if (type == 5) {
            StructBlock c = (StructBlock) children.value;

            StructBlock c1 = (StructBlock)
                    (children.next.value);

            StructBlock last = null;
            // Leading statements of a sequence test are printed as statements, and the last node
            // is kept as the condition.
            if (c.type == 1) {
                while (c.type == 1) {
                    ListNode l = c.children;
                    while (l != null) {
                        StructBlock xb = (StructBlock) l.value;
                        if (l.next != null) {
                            xb.printNode(indent, terminator, m, false, true);
                        } else {
                            last = xb;
                        }
                        l = l.next;
                    }
                    c = last;
                }
            }
            // The same for the first operand of an or; the or's first child is replaced by the
            // sequence's last node, so the condition prints alone.
            if (c.type == 7 || c.type == 11) {
                StructBlock c2 = (StructBlock) c.children.value;
                if (c2.type == 1) {
                    while (c2.type == 1) {
                        ListNode l = c2.children;
                        StructBlock inner_last = null;
                        while (l != null) {
                            StructBlock xb = (StructBlock) l.value;
                            if (l.next != null) {
                                xb.printNode(indent, terminator, m, false, true);
                            } else {
                                inner_last = xb;
                            }
                            l = l.next;
                        }
                        c2 = inner_last;
                    }
                    c.children.value = c2;
                }
            }

            c.declareLocals(indent, terminator, m);
            m.classReader.write("if ");
            c.printNode("", terminator, m, true, negated);
            m.classReader.writeLine(Chars.NEWLINE + indent + "{");
            c1.printNode(indent + this.indent, terminator, m, false, true);
            m.classReader.write(indent + "}" + Chars.NEWLINE);
            return;
        }
        if (type == 6) {
            StructBlock c = (StructBlock) children.value;

            StructBlock c1 = (StructBlock) children.next.value;
            StructBlock c2 = (StructBlock)
                    (children.next.next.value);

            // two plain expressions form a conditional expression
            if (c1 != null && c1.type == 0 && c2 != null && c2.type == 0) {
                Instruction i1 = c1.getExpression();
                Instruction i2 = c2.getExpression();
                if (!i1.isStatement(m) && !i2.isStatement(m)) {
                    c.declareLocals(indent, terminator, m);
                    // The later of the two expressions in code order gets this node as its scope;
                    // nothing is written here.
                    if (i1.offset > i2.offset) {
                        i1.scope = this;
                        return;
                    } else {
                        i2.scope = this;
                        return;
                    }
                }
            }

            StructBlock last = null;
            boolean first_if = true;
            // A second branch that ends, or a built first branch, swaps the two branches; first_if
            // then prints the test inverted.
            if ((c2 != null && c2.succs == null) ||
                    (c1 != null && c1.type != 0)) {
                StructBlock temp = c1;
                c1 = c2;
                c2 = temp;
                first_if = false;
            }

            if (c.type == 1) {
                while (c.type == 1) {
                    ListNode l = c.children;
                    last = null;
                    while (l != null) {
                        StructBlock xb = (StructBlock) l.value;
                        if (l.next != null) {
                            xb.printNode(indent, terminator, m, false, true);
                        } else {
                            last = xb;
                        }
                        l = l.next;
                    }
                    c = last;
                }
            }
            if (c.type == 7 || c.type == 11) {
                StructBlock c3 = (StructBlock) c.children.value;

                if (c3.type == 1) {
                    while (c3.type == 1) {
                        ListNode l = c3.children;
                        last = null;
                        while (l != null) {
                            StructBlock xb = (StructBlock) l.value;
                            if (l.next != null) {
                                xb.printNode(indent, terminator, m, false, true);
                            } else {
                                last = xb;
                            }
                            l = l.next;
                        }
                        c3 = last;
                    }
                    c.children.value = c3;
                }
            }

            c.declareLocals(indent, terminator, m);
            m.classReader.write("if ");
            c.printNode("", terminator, m, true, first_if);
            m.classReader.writeLine(Chars.NEWLINE + indent + "{");
            if (c1 == null) {
                m.classReader.write(indent + "    break;" + Chars.NEWLINE);
            } else {
                c1.printNode(indent + this.indent, terminator, m, false, true);
            }
            if (c2 == null) {
                m.classReader.write(indent + "}" + Chars.NEWLINE + indent + "else {" +
                        Chars.NEWLINE);
                m.classReader.write(indent + "    break;" + Chars.NEWLINE);
                m.classReader.write(indent + "}" + Chars.NEWLINE);
            } else {
                if (c1.succs == null) {
                    // After an "else", the other branch needs its own else, or it would follow
                    // the whole if chain.
                    m.classReader.write(indent + "}" + Chars.NEWLINE + indent + "else" + Chars.NEWLINE + indent + "{" + Chars.NEWLINE);
                    c2.printNode(indent + this.indent, terminator, m, false, true);
                    m.classReader.write(indent + "}" + Chars.NEWLINE);
                } else {
                    if (c2.type == 5 || c2.type == 6) {
                        StructBlock cond = (StructBlock)
                                (c2.children.value);
                        if (cond.type == 0 && !c2.copiesFinally()) {
                            m.classReader.write(indent + "}" + Chars.NEWLINE + indent +
                                    "else ");
                            c2.printBlockCode(indent, terminator, m, false);
                            return;
                        } else {
                            m.classReader.write(indent + "}" + Chars.NEWLINE + indent +
                                    "else" + Chars.NEWLINE + indent +
                                    "{" + Chars.NEWLINE);
                            c2.printNode(indent + this.indent, terminator, m, false, true);
                            m.classReader.write(indent + "}" + Chars.NEWLINE);
                            return;
                        }
                    } else {
                        m.classReader.write(indent + "}" + Chars.NEWLINE + indent +
                                "else" + Chars.NEWLINE + indent +
                                "{" + Chars.NEWLINE);
                        c2.printNode(indent + this.indent, terminator, m, false, true);
                        m.classReader.write(indent + "}" + Chars.NEWLINE);
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * True when any ancestor is an if, while, or, if-break or if-continue node; an or under one
     * prints as an operand, without its own if.
     */
    private boolean isInCondition() {
        if (parent == null) {
            return false;
        } else if (parent.type == 5 || parent.type == 6 ||
                parent.type == 4 || parent.type == 7 ||
                parent.type == 11 || parent.type == 14 ||
                parent.type == 13) {
            return true;
        } else {
            return parent.isInCondition();
        }
    }

    /**
     * Prints all but the last child of nested sequences and returns the innermost last node, the
     * condition. Example: seq[A, seq[B, C]] prints A and B and returns C.
     */
    StructBlock printSeqPrefix(String indent, String terminator,
                               CodeAttribute m, StructBlock c) throws
            IOException {
        StructBlock last = null;
        while (c.type == 1) {
            ListNode l = c.children;
            while (l != null) {
                StructBlock xb = (StructBlock) l.value;
                if (l.next != null) {
                    xb.printNode(indent, terminator, m, false, true);
                } else {
                    last = xb;
                }
                l = l.next;
            }
            c = last;
        }
        return c;
    }

    /**
     * Prints statements before the innermost first operand of an or chain and leaves that operand
     * in the sequence's place. Example: or(or(seq[S, t], u), v) prints S, and the inner or's first
     * child becomes t. For a sequence as b's first child, its prefix prints and b keeps the last
     * node.
     */
    void printCascade(String indent, String terminator, CodeAttribute m, StructBlock b) throws IOException {
        StructBlock c3, last;
        StructBlock c = (StructBlock) b.children.value;
        if (c.type == 1) {
            while (c.type == 1) {
                ListNode l = c.children;
                last = null;
                while (l != null) {
                    StructBlock xb = (StructBlock) l.value;
                    if (l.next != null) {
                        xb.printNode(indent, terminator, m, false, true);
                    } else {
                        last = xb;
                    }
                    l = l.next;
                }
                c = last;
            }
            b.children.value = c;
        } else {
            if (c.type == 7 || c.type == 11) {
                while (c.type == 7 || c.type == 11) {
                    c3 = (StructBlock) (c.children.value);
                    if (!(c3.type == 7 || c3.type == 11)) {
                        if (c3.type == 1) {
                            c3 = printSeqPrefix(indent, terminator, m, c3);
                            c.children.value = c3;
                            return;
                        } else {
                            return;
                        }
                    } else {
                        c = c3;
                        continue;
                    }
                }
            }
        }
    }

    /**
     * Writes a declaration for each active local of a plain node's block whose slot is past the
     * arguments. With getArgSlots() = 2, registers in slots 0 and 1 are never declared here.
     */
    public void declareLocals(String indent, String terminator, CodeAttribute m) throws IOException {
        if (!(children.value instanceof FlowBlock)) {
            return;
        }
        FlowBlock block = (FlowBlock) children.value;
        if (block.instructions.size() > 0) {
            if (block.localVars != null) {
                ListNode l = block.localVars;
                int first_local = m.method.getArgSlots();
                while (l != null) {
                    LocalRegister reg = (LocalRegister) l.value;
                    // skip a register whose definition in this block declares it
                    if (reg.active && reg.slot >= first_local &&
                            (block.locals[reg.slot] == null ||
                                    block.locals[reg.slot].def.source != reg)) {
                        m.classReader.writeLine(indent + m.classReader.simplifyName(reg.type) + " " +
                                reg.name + ";");
                    }
                    l = l.next;
                }
                return;
            }
        } else if (block.localVars != null) {
            ListNode l = block.localVars;
            int first_local = m.method.getArgSlots();
            while (l != null) {
                LocalRegister reg = (LocalRegister) l.value;
                if (reg.active && reg.slot >= first_local) {
                    m.classReader.writeLine(indent + m.classReader.simplifyName(reg.type) + " " +
                            reg.name + ";");
                }
                l = l.next;
            }
            return;
        }
    }

    /**
     * Concatenates the strings of v, skipping nulls; null gives an empty string.
     */
    private String joinStrings(Vector v) {
        if (v == null) {
            return "";
        }
        String out = "";
        for (int i = 0; i < v.size(); i++) {
            String part = (String) v.elementAt(i);
            if (part != null) {
                out = out + part;
            }
        }
        return out;
    }

    /**
     * Writes this node as Java at the given indent. eat_declaration asks a plain block to print as
     * a condition or value without declarations, and truth_value is the polarity a test prints
     * with. Each composite type prints its parts through recursive calls in child order.
     */
    void printNode(String indent, String terminator, CodeAttribute m, boolean eat_declaration, boolean truth_value) throws
            IOException {
        if (printed && !forceVisit) {
            return;
        }
        printed = true;
        // an if or a loop in a copy of a finally's code prints nothing, like the rest of the copy,
        // whose jumps stay in it or go to its end
        if ((type == 2 || type == 4 || type == 5 || type == 6 || type == 13 || type == 14) && copiesFinally())
            return;

        if (type == 0) {
            FlowBlock block = (FlowBlock)
                    (children.value);
            if (block.isStatic) {
                return;
            }
            if (block.instructions.size() > 0) {
                // Declarations are not emitted for a handler's node or when the block prints
                // inside a condition.
                if (!eat_declaration && handlerInfo == null) {
                    block.emitDeclarations(indent, terminator, m);
                }
                Instruction c = (Instruction)
                        (block.instructions.elementAt(0));
                if (c != null) {
                    try {
                        // ExprBuilder builds the block's lines from its first instruction; a
                        // failure is reported and the node still counts as printed.
                        m.classReader.write(ExprBuilder.buildLines(c, indent,
                                terminator, m,
                                eat_declaration, truth_value));
                    } catch (Exception e20) {
                        System.out.println("" + "// in print block: " + e20);
                    }
                }
            } else {
                if (eat_declaration) {
                    return;
                }
                // An empty block still emits declarations unless the next block starts a handler.
                if (block.next == null || block.next.catchInfo == null) {
                    block.emitDeclarations(indent, terminator, m);
                }
            }
            return;
        } else if (type == 1) {
            ListNode l = children;
            StructBlock xb;
            while (l != null) {
                xb = (StructBlock) l.value;
                // Each part is printed in its own try, so one failing part does not stop the rest.
                try {
                    xb.printNode(indent, terminator, m, eat_declaration,
                            truth_value);
                } catch (Exception e22) {
                    System.out.println("" + "// in bp_seq: " + e22);
                }
                l = l.next;
            }
            return;
        } else if (type == 13) {
            StructBlock c = (StructBlock) children.value;
            StructBlock c1 = (StructBlock)
                    children.next.value;
            // Leading statements of the test print first, and an or chain gets its prefixes
            // printed, so only the condition is left for the if.
            if (c.type == 1) {
                c = printSeqPrefix(indent, terminator, m, c);
            }
            if (c.type == 7 || c.type == 11) {
                printCascade(indent, terminator, m, c);
            }
            // A test that is itself an if form prints whole, and the body and continue go in an
            // else after it.
            if (c.type == 13 || c.type == 14 || c.type == 5) {
                c.printNode(indent, terminator, m, false, true);
                m.classReader.writeLine(indent + "else" + Chars.NEWLINE + indent + "{");
                if (c1 != null) {
                    c1.printNode(indent + this.indent, terminator, m, false, true);
                }
                m.classReader.writeLine(indent + this.indent + "continue;");
                m.classReader.write(indent + "}" + Chars.NEWLINE);
            } else if (c.type == 9) {
                c.printNode(indent, terminator, m, false, true);
                if (c1 != null) {
                    c1.printNode(indent, terminator, m, false, true);
                }
            } else {
                c.declareLocals(indent, terminator, m);
                m.classReader.write(indent + "if ");
                c.printNode("", terminator, m, true, negated);
                m.classReader.writeLine(Chars.NEWLINE + indent + "{");
                if (c1 != null) {
                    c1.printNode(indent + this.indent, terminator, m, false, true);
                }
                m.classReader.writeLine(indent + this.indent + "continue;");
                m.classReader.write(indent + "}" + Chars.NEWLINE);
            }
            return;
        } else if (type == 14) {
            StructBlock c = (StructBlock) children.value;

            StructBlock c1 = (StructBlock)
                    children.next.value;
            if (c.type == 1) {
                c = printSeqPrefix(indent, terminator, m, c);
            }
            if (c.type == 7 || c.type == 11) {
                printCascade(indent, terminator, m, c);
            }

            if (c.type == 13 || c.type == 14 || c.type == 5) {
                c.printNode(indent, terminator, m, false, true);
                m.classReader.writeLine(indent + "else" + Chars.NEWLINE + indent + "{");
                if (c1 != null) {
                    c1.printNode(indent + this.indent, terminator, m, false, true);
                }
                m.classReader.writeLine(indent + this.indent + "break;");
                m.classReader.write(indent + "}" + Chars.NEWLINE);
            } else if (c.type == 6) {
                c.printNode(indent, terminator, m, false, true);
                return;
            } else if (c.type == 9) {
                c.printNode(indent, terminator, m, false, true);
                if (c1 != null) {
                    c1.printNode(indent, terminator, m, false, true);
                }
            } else {
                c.declareLocals(indent, terminator, m);
                m.classReader.write(indent + "if ");
                c.printNode("", terminator, m, true, negated);
                m.classReader.writeLine(Chars.NEWLINE + indent + "{");
                if (c1 != null) {
                    c1.printNode(indent + this.indent, terminator, m, false, true);
                }
                if (label == null) {
                    m.classReader.writeLine(indent + this.indent + "break;");
                } else {
                    m.classReader.writeLine(indent + this.indent +
                            "break " + label + ";");
                }
                m.classReader.write(indent + "}" + Chars.NEWLINE);
            }
            return;
        } else if (type == 5) {
            StructBlock c = (StructBlock) children.value;
            StructBlock c1 = (StructBlock)
                    children.next.value;
            if (c.type == 1) {
                c = printSeqPrefix(indent, terminator, m, c);
            }
            if (c.type == 7 || c.type == 11) {
                printCascade(indent, terminator, m, c);
            }

            // A test that is an if-continue or if-break prints whole, and the body goes in an else
            // after it.
            if (c.type == 13 || c.type == 14) {
                c.printNode(indent, terminator, m, false, true);
                m.classReader.writeLine(indent + "else" + Chars.NEWLINE + indent + "{");
            } else {
                c.declareLocals(indent, terminator, m);
                m.classReader.write(indent + "if ");
                c.printNode("", terminator, m, true, negated);
                m.classReader.writeLine(Chars.NEWLINE + indent + "{");
            }

            c1.printNode(indent + this.indent, terminator,
                    m, false, true);

            m.classReader.write(indent + "}" + Chars.NEWLINE);

            return;
        } else if (type == 6) {
            StructBlock c = (StructBlock) children.value;
            StructBlock c1 = (StructBlock)
                    (children.next.value);
            StructBlock c2 = (StructBlock)
                    (children.next.next.value);

            boolean first_if = true;
            // The plain-block branch is moved first when the other branch is structured or is the
            // empty end node of a try or handler region.
            if (c1 != null && (c1.type != 0 || c1.getExpression() == null) &&
                    c2 != null && (c2.succs == null || c2.type == 0)) {
                StructBlock temp = c1;
                c1 = c2;
                c2 = temp;
                first_if = false;
            }

            // two plain or conditional expressions form a conditional expression; a branch that
            // leaves a try or handler region goes to its empty end node and has none
            if (c1 != null && c2 != null && c1.setScope(m, null) && c2.setScope(m, null)) {
                c.declareLocals(indent, terminator, m);
                c1.setScope(m, this);
                c2.setScope(m, this);
                return;
            }

            if (c.type == 1) {
                c = printSeqPrefix(indent, terminator, m, c);
            }
            if (c.type == 7 || c.type == 11) {
                printCascade(indent, terminator, m, c);
            }

            c.declareLocals(indent, terminator, m);
            m.classReader.write(indent + "if ");
            c.printNode("", terminator, m, true, first_if);
            m.classReader.writeLine(Chars.NEWLINE + indent + "{");
            if (c1 == null) {
                m.classReader.write(indent + "    break;" + Chars.NEWLINE);
            } else {
                c1.printNode(indent + this.indent, terminator, m, false, true);
            }
            if (c2 == null) {
                m.classReader.write(indent + "}" + Chars.NEWLINE + indent + "else" + Chars.NEWLINE + indent + "{" + Chars.NEWLINE);
                m.classReader.write(indent + "    break;" + Chars.NEWLINE);
                m.classReader.write(indent + "}" + Chars.NEWLINE);
            } else {
                // A first branch that ends without holding the region's end node needs no else:
                // the second branch prints after the if at the same level.
                if (c1.succs == null && !c1.holdsTail()) {
                    m.classReader.write(indent + "}" + Chars.NEWLINE);
                    c2.printNode(indent, terminator, m, false, true);
                } else {
                    if (c2.type == 5 || c2.type == 6) {
                        StructBlock cond = (StructBlock)
                                (c2.children.value);
                        if (cond.type == 0 && !c2.copiesFinally()) {
                            m.classReader.write(indent + "}" + Chars.NEWLINE + indent +
                                    "else ");
                            c2.printBlockCode(indent, terminator, m, false);
                            return;
                        } else {
                            m.classReader.write(indent + "}" + Chars.NEWLINE + indent +
                                    "else" + Chars.NEWLINE + indent +
                                    "{" + Chars.NEWLINE);
                            c2.printNode(indent + this.indent, terminator, m, false, true);
                            m.classReader.write(indent + "}" + Chars.NEWLINE);
                            return;
                        }
                    } else {
                        m.classReader.write(indent + "}" + Chars.NEWLINE + indent +
                                "else" + Chars.NEWLINE + indent +
                                "{" + Chars.NEWLINE);
                        c2.printNode(indent + this.indent, terminator, m, false, true);
                        m.classReader.write(indent + "}" + Chars.NEWLINE);
                        return;
                    }
                }
                return;
            }
        } else if (type == 2) {
            StructBlock b = (StructBlock)
                    (children.value);
            // A loop with a label in loopInfo is written with it, so labelled breaks and continues
            // can name it.
            m.classReader.write(indent + (b.loop != null && b.loop.loopInfo != null ? b.loop.loopInfo + ": " : "") +
                    "while (true)" + Chars.NEWLINE + indent + "{" + terminator);
            b.printNode(indent + this.indent, terminator, m, false, true);
            m.classReader.write(indent + "}" + terminator);
        } else if (type == 10) {
            // label is a Label, written through its string form.
            m.classReader.write(indent + label + ": {" + terminator);
            StructBlock b = (StructBlock)
                    (children.value);
            b.printNode(indent + this.indent, terminator, m, false, true);
            m.classReader.write(indent + "} /* end Label */" + terminator);
            return;
        } else if (type == 7 || type == 11) {
            // Inside another condition the or prints as an operand, without if.
            boolean inCondition = isInCondition();
            StructBlock c0 = (StructBlock) children.value;
            StructBlock c1 = (StructBlock) children.next.value;
            c0.declareLocals(indent, terminator, m);
            if (!inCondition) {
                m.classReader.write(indent + "if ");
            } else {
                m.classReader.write(indent);
            }
            // With truth_value false the or prints in the && form, otherwise in the || form. Types
            // 7 and 11 differ in the polarity of the first operand, and negated gives the
            // second's.
            if (!truth_value) {
                m.classReader.write(" ( ");
                if (type == 11) {
                    c0.printNode("", terminator, m, true, true);
                } else {
                    c0.printNode("", terminator, m, true, false);
                }
                m.classReader.write(" && ");
                c1.printNode("", terminator, m, true, !negated);
                m.classReader.write(")");
            } else {
                m.classReader.write(" ( ");
                if (type == 11) {
                    c0.printNode("", terminator, m, true, false);
                } else {
                    c0.printNode("", terminator, m, true, true);
                }
                m.classReader.write(" || ");
                c1.printNode("", terminator, m, true, negated);
                m.classReader.write(")");
            }
            return;
        } else if (type == 4) {
            StructBlock c = (StructBlock) children.value;
            StructBlock c1 = (StructBlock)
                    children.next.value;
            // Example: loopInfo L1 gives the prefix "L1: " before while or for; no label gives
            // none.
            String label = c.loop != null && c.loop.loopInfo != null ? c.loop.loopInfo + ": " : "";
            // A header form is used for a plain test with two successors, a non-compound or, or a
            // for loop; otherwise the test sits inside while (true).
            if ((c.type == 0 && !c.hasOneSucc()) ||
                    (c.type == 7 && !c.compound) ||
                    (c.type == 11 && !c.compound) ||
                    inlineLoop) {
                if (!inlineLoop) {
                    m.classReader.write(indent + label + "while ");
                    c.printNode("", "", m, true, negated);
                } else {
                    LoopNode loop = c.loop;
                    FlowBlock init = loop.altBlock;
                    FlowBlock update = loop.mergeBlock;
                    init.emitDeclarations(indent, terminator, m);
                    m.classReader.write(indent + label + "for (");
                    String inits = joinStrings(ExprBuilder.buildLines((Instruction) (init.instructions.
                            elementAt(0)), "", "", m, true, truth_value));
                    String newline = Chars.NEWLINE;
                    // Example: inits "i = 0," followed by a newline loses the comma and newline,
                    // and "i = 0;" loses its semicolon, leaving "i = 0" either way.
                    if (inits.endsWith("," + newline)) {
                        inits = inits.substring(0, inits.length() -
                                (newline.length() + 1));
                    } else if (inits.endsWith(";")) {
                        inits = inits.substring(0, inits.length() - 1);
                    }
                    m.classReader.write(inits + "; ");
                    c.printNode("", "", m, true, negated);
                    m.classReader.write("; ");
                    String updates = joinStrings(ExprBuilder.buildLines((Instruction) (update.instructions.
                            elementAt(0)), "", "", m, true, truth_value));
                    if (updates.endsWith("," + newline)) {
                        updates = updates.substring(0, updates.length() -
                                (newline.length() + 1));
                    }
                    m.classReader.write(updates + ")");
                }
                m.classReader.write(Chars.NEWLINE + indent + "{" + Chars.NEWLINE);
                if (c1 != null) {
                    c1.printNode(indent + this.indent, terminator, m, false, true);
                }
                m.classReader.writeLine(indent + "}" + Chars.NEWLINE);
                return;
            } else {
                m.classReader.write(indent + label + "while (true)" + Chars.NEWLINE + indent + "{" + Chars.NEWLINE);
                c = printSeqPrefix(indent + this.indent, terminator, m, c);
                // Polarity of the test inside while (true): plain blocks and tries get !negated,
                // built ifs and jumps print as they are, and an or picks a break or continue form
                // from negated.
                if (c.type == 0 || c.type == 9) {
                    c.printNode(indent + this.indent, terminator, m, false, !negated);
                } else if (c.type == 6) {
                    c.printNode(indent + this.indent, terminator, m, false, true);
                } else if (c.type == 5) {
                    c.printNode(indent + this.indent, terminator, m, false, true);
                } else if (c.type == 12 || c.type == 13 || c.type == 14) {
                    c.printNode(indent + this.indent, terminator, m, false, true);
                } else {
                    if (!negated) {
                        c.printBreakCase(indent + this.indent, terminator, m, true);
                    } else {
                        c.printContinueCase(indent + this.indent, terminator, m, true);
                    }
                }
                if (c1 != null) {
                    c1.printNode(indent + this.indent, terminator, m, false, true);
                }
                m.classReader.writeLine(indent + "}" + Chars.NEWLINE);
                return;
            }
        } else if (type == 9) {
            // Finally clauses print with skipStore, which hides the stored exception and its
            // rethrow, and catch clauses with Instruction.enabled. Both flags are static, so they
            // are restored after each handler for a try inside an enclosing handler.
            // a try or synchronized block inside a copy of a finally prints nothing, like the rest
            // of the copy
            boolean copy = children.next != null
                    && m.getInstructionAt(((StructBlock) children.next.value).handlerInfo.kind).finallyCopy;
            if (!finallyEntry) {
                StructBlock b1 = (StructBlock)
                        children.value;

                if (!copy)
                    m.classReader.write(indent + "try" + Chars.NEWLINE + indent +
                            "{" + terminator);

                b1.printNode(indent + this.indent, terminator, m, false, true);
                if (!copy)
                    m.classReader.write(indent + "}" + terminator);
                ListNode handlers = children.next;

                while (handlers != null) {
                    b1 = (StructBlock) handlers.value;
                    boolean wasEnabled = Instruction.enabled;
                    boolean wasSkipStore = Instruction.skipStore;

                    // high 0 marks a finally handler, as in buildVBlock.
                    if (b1.handlerInfo.high == 0) {
                        if (!copy)
                            m.classReader.write(indent + "finally" + Chars.NEWLINE + indent +
                                    "{" + terminator);
                        Instruction.skipStore = true;
                    } else {
                        if (!copy)
                            m.classReader.write(indent + "catch (");
                        Instruction.enabled = true;
                        Instruction.skipStore = false;
                    }
                    b1.printNode(indent + this.indent, terminator, m, false, true);
                    if (!copy)
                        m.classReader.write(indent + "}" + terminator);
                    Instruction.enabled = wasEnabled;
                    Instruction.skipStore = wasSkipStore;
                    handlers = handlers.next;
                }
                return;
            } else {
                StructBlock b = (StructBlock)
                        children.value;
                b.printNode(indent + this.indent, terminator, m, false, true);
                if (!copy)
                    m.classReader.write(indent + "}" + terminator);
                return;
            }
        } else if (type == 12) {

            StructBlock sc = (StructBlock) children.value;
            SwitchInstruction si = (SwitchInstruction)
                    ((FlowBlock) sc.children.value).getLastInstruction();

            // While the switch prints, its exit block is on Instruction.blockTargets; it is
            // removed again after the closing brace.
            if (succs != null) {
                if (Instruction.blockTargets == null) {
                    Instruction.blockTargets = new ListNode(exitBlock);
                } else {
                    Instruction.blockTargets.add(exitBlock);
                }
            }
            String arg = ExprBuilder.buildExpression(indent, si, m, 0, false, "int", null).name;

            m.classReader.write(indent + "switch (" + arg + ")" + Chars.NEWLINE +
                    indent + "{" + terminator);

            // the exit counts as printed only while the switch prints: a switch in a case falls
            // into the next case, which its outer switch still prints
            StructBlock exit = (succs != null) ? ((StructBlock) succs.value).getRoot() : null;
            boolean exitPrinted = exit != null && exit.printed;
            si.emitCases(sc, exitBlock,
                    (succs != null) ?
                            (StructBlock) (succs.value) :
                            null);
            ListNode l = si.cases;
            RegionInfo li;
            IntList ilist;
            boolean first = true;
            boolean terminated = false;
            while (l != null) {
                li = (RegionInfo) l.value;
                StructBlock target =
                        li.getOwner().block.getRoot();

                // close the previous case when it falls into a case with a single entry
                if (!terminated && !first &&
                        target.preds != null &&
                        target.preds.next == null) {
                    m.classReader.writeLine(
                            indent + this.indent + this.indent + "break;");
                }
                m.classReader.write(terminator);
                if (li.isAllTargets()) {
                    m.classReader.write(indent + this.indent + "default:" + terminator);
                }
                ilist = li.targets;
                while (ilist != null) {
                    m.classReader.write(indent + this.indent + "case " + ilist.value +
                            ":" + terminator);
                    ilist = ilist.next;
                }

                // A case target that was already printed, such as the exit, prints only a break;
                // one that leaves the loop breaks with the loop's label.
                if (loop != null && loop.loopInfo != null && li.getOwner().block == loop.latch) {
                    m.classReader.write(indent + this.indent + this.indent + "break " + loop.loopInfo + ";" + terminator);
                    terminated = true;
                } else if (continuesAt(li.getOwner().block)) {
                    m.classReader.write(indent + this.indent + this.indent + "continue;" + terminator);
                    terminated = true;
                } else if (target.printed) {
                    m.classReader.write(indent + this.indent + this.indent + "break;" + terminator);
                    terminated = true;
                } else {
                    target.printNode(indent + this.indent + this.indent, terminator,
                            m, false, true);
                    // a lone goto to the exit, also at the end of a sequence, has printed its
                    // break, a case that ends in a break or continue node its jump
                    StructBlock last = target;
                    // Example: a case seq[A, B] with B a break node (15) counts as terminated, so
                    // no break is added before the next case.
                    while (last.type == 1 && last.children.next != null) {
                        ListNode c = last.children;
                        while (c.next != null)
                            c = c.next;
                        last = (StructBlock) c.value;
                    }
                    terminated = (target.succs == null) || last.type == 0 && last.getBlock().endsWithGoto()
                            || last.type == 15 || last.type == 16;
                }
                first = false;
                l = l.next;
            }
            // The last case gets a break unless it already ended.
            if (!terminated && !first) {
                m.classReader.writeLine(
                        indent + this.indent + this.indent + "break;");
            }
            m.classReader.write(indent + "}" + terminator);
            if (exit != null)
                exit.printed = exitPrinted;

            if (exitBlock != null) {
                if (Instruction.blockTargets != null) {
                    Instruction.blockTargets =
                            Instruction.blockTargets.remove(exitBlock);
                }
            }
            return;
        } else if (type == 15) {
            StructBlock b = (StructBlock) children.value;

            try {
                // a lone goto would print its jump a second time
                if (b.type != 0 || !b.getBlock().endsWithGoto())
                    b.printNode(indent, terminator, m, false, true);
            } catch (Exception e24) {
                System.out.println("" + "// in bp_break: " + e24);
            }
            m.classReader.writeLine(indent + (label == null ? "break;" : "break " + label + ";"));
        } else {
            StructBlock b1 = (StructBlock)
                    children.value;

            try {
                if (b1.type != 0 || !b1.getBlock().endsWithGoto())
                    b1.printNode(indent, terminator, m, false, true);
            } catch (Exception e25) {
                System.out.println("" + "// in bp_cont: " + e25);
            }
            m.classReader.writeLine(indent + "continue;");
        }
        return;
    }

    /**
     * Prints the two operands of an or test inside while (true), writing break and a closing brace
     * after each plain operand. keep_first is set for type 7 only, so only there does the first
     * operand print with truth_value; the second uses negated.
     */
    private void printBreakCase(String indent, String terminator, CodeAttribute m,
                                boolean truth_value) throws IOException {
        if (printed && !forceVisit) {
            return;
        }
        printed = true;
        int keep_first = 0;
        if (type == 7) {
            keep_first = 1;
        }
        StructBlock c1 = (StructBlock) (children.value);
        StructBlock c2 = (StructBlock)
                (children.next.value);
        if (c1.type == 0) {
            c1.printNode(indent, "", m, false, truth_value && keep_first != 0);
            m.classReader.write(Chars.NEWLINE + indent + this.indent +
                    "break;" + Chars.NEWLINE + indent + "}" + Chars.NEWLINE);
        } else if (c1.type == 1) {
            ListNode l = c1.children;
            while (l != null) {
                StructBlock xb = (StructBlock) (l.value);
                if (l.next != null) {
                    xb.printNode(indent, terminator, m, false, true);
                } else if (xb.type == 0) {
                    xb.printNode(indent, "", m, false,
                            truth_value && keep_first != 0);
                    m.classReader.write(Chars.NEWLINE + indent +
                            this.indent + "break;" + Chars.NEWLINE +
                            indent + "}" + Chars.NEWLINE);
                } else {
                    xb.printBreakCase(indent, terminator,
                            m, truth_value);
                }
                l = l.next;
            }
        } else {
            c1.printBreakCase(indent, terminator,
                    m, truth_value && keep_first != 0);
        }
        if (c2 == null) {
            return;
        } else if (c2.type == 0) {
            c2.printNode(indent, "", m, false, truth_value && negated);
            m.classReader.write(Chars.NEWLINE + indent + this.indent +
                    "break;" + Chars.NEWLINE + indent + "}" + Chars.NEWLINE);
        } else if (c2.type == 1) {
            ListNode l = c2.children;
            while (l != null) {
                StructBlock xb = (StructBlock) (l.value);
                if (l.next != null) {
                    xb.printNode(indent, terminator, m, false, true);
                } else if (xb.type == 0) {
                    xb.printNode(indent, "", m, false,
                            truth_value && negated);
                    m.classReader.write(Chars.NEWLINE + indent + this.indent +
                            "break;" + Chars.NEWLINE + indent + "}" + Chars.NEWLINE);
                } else {
                    xb.printBreakCase(indent, terminator,
                            m, truth_value);
                }
                l = l.next;
            }
        } else {
            c2.printBreakCase(indent, terminator,
                    m, truth_value && negated);
        }
    }

    /**
     * Prints the two operands of an or test inside while (true) for the continue form: the first
     * without a break, the second followed by break and two closing braces. keep_first is set for
     * type 11 only, and the second operand uses !negated.
     */
    private void printContinueCase(String indent, String terminator, CodeAttribute m,
                                   boolean truth_value) throws IOException {
        if (printed && !forceVisit) {
            return;
        }
        printed = true;
        int keep_first = 0;
        if (type == 11) {
            keep_first = 1;
        }
        StructBlock c1 = (StructBlock) children.value;

        StructBlock c2 = (StructBlock)
                children.next.value;
        if (c1.type == 0) {
            c1.printNode(indent, "", m, false, truth_value && keep_first != 0);
            m.classReader.write(Chars.NEWLINE);
        } else if (c1.type == 1) {
            ListNode l = c1.children;
            while (l != null) {
                StructBlock xb = (StructBlock) l.value;
                if (l.next != null) {
                    xb.printNode(indent, terminator, m, false, true);
                } else if (xb.type == 0) {
                    xb.printNode(indent, "", m, false, truth_value && keep_first != 0);
                    m.classReader.write(Chars.NEWLINE);
                } else {
                    xb.printContinueCase(indent, terminator, m, truth_value);
                }
                l = l.next;
            }
        } else {
            c1.printContinueCase(indent, terminator, m, truth_value && keep_first != 0);
        }
        if (c2.type == 0) {
            c2.printNode(indent + this.indent, "", m, false,
                    truth_value && !negated);
            m.classReader.write(Chars.NEWLINE + indent + this.indent + this.indent +
                    "break;" + Chars.NEWLINE + indent + "}" + Chars.NEWLINE +
                    indent + "}" + Chars.NEWLINE);
        } else if (c2.type == 1) {
            ListNode l = c2.children;
            while (l != null) {
                StructBlock xb = (StructBlock) l.value;
                if (l.next != null) {
                    xb.printNode(indent + this.indent, terminator, m, false, true);
                } else if (xb.type == 0) {
                    xb.printNode(indent + this.indent, "", m, false,
                            truth_value && !negated);
                    m.classReader.write(Chars.NEWLINE + indent + this.indent + this.indent +
                            "break;" + Chars.NEWLINE + indent + "}" + Chars.NEWLINE +
                            indent + "}" + Chars.NEWLINE);
                } else {
                    xb.printContinueCase(indent, terminator, m, truth_value);
                }
                l = l.next;
            }
        } else {
            c2.printContinueCase(indent, terminator,
                    m, truth_value && !negated);
        }
    }

    // the empty end node of this try or handler region is under this node, which so runs on to
    // the region's end though it has no successors; a try under it has tails of its own
    boolean holdsTail() {
        if (type == 9)
            return false;
        for (ListNode l = children; l != null; l = l.next)
            if (l.value instanceof FlowBlock ? ((FlowBlock) l.value).isTail
                    : l.value != null && ((StructBlock) l.value).holdsTail())
                return true;
        return false;
    }

    // a statement under this node prints before its test, in a condition joined to it with a comma
    boolean holdsStatement(CodeAttribute m) {
        for (ListNode l = collectBlocks(); l != null; l = l.next) {
            Vector v = ((FlowBlock) l.value).instructions;
            for (int i = 0; i < v.size(); i++) {
                Instruction p = (Instruction) v.elementAt(i);
                if (!p.finallyCopy && p.isStatement(m) && !ExprBuilder.inExpression(p, m))
                    return true;
            }
        }
        return false;
    }

    // every instruction under this node is of a copy of a finally's code
    boolean copiesFinally() {
        for (ListNode l = children; l != null; l = l.next)
            if (l.value instanceof FlowBlock) {
                Vector v = ((FlowBlock) l.value).instructions;
                for (int i = 0; i < v.size(); i++)
                    if (!((Instruction) v.elementAt(i)).finallyCopy)
                        return false;
            } else if (l.value != null && !((StructBlock) l.value).copiesFinally())
                return false;
        return true;
    }

    /**
     * All FlowBlocks under this node in child order; seq[A, if(B, C)] gives A, B, C.
     */
    ListNode collectBlocks() {
        ListNode code;
        if (children == null) {
            code = null;
        } else {
            code = null;
            ListNode l = children;
            ListNode bc;
            while (l != null) {
                if (!(l.value instanceof FlowBlock)) {
                    bc = ((StructBlock) l.value).collectBlocks();
                    while (bc != null) {
                        if (code == null) {
                            code = new ListNode(bc.value);
                        } else {
                            code.add(bc.value);
                        }
                        bc = bc.next;
                    }
                } else {
                    if (code == null) {
                        code = new ListNode(l.value);
                    } else {
                        code.add(l.value);
                    }
                }
                l = l.next;
            }
        }
        return code;
    }

    /**
     * Concatenates nested vectors of strings depth first, and empties each vector it reads;
     * printCondExpr uses it on captured output.
     */
    String vectorToString(Vector v) {
        String out = "";
        if (v == null) {
            return out;
        } else {
            int len = v.size();
            for (int i = 0; i < len; i++) {
                Object obj = v.elementAt(i);
                if (obj == null) {
                } else {
                    if (obj instanceof String) {
                        out = out + obj;
                    } else {
                        out = out + vectorToString((Vector) obj);
                    }
                }
            }
            v.removeAllElements();

        }
        return out;
    }

    /**
     * The value of a branch of a conditional expression: a nested one, or its plain expression.
     */
    Symbol branchValue(CodeAttribute m, String sig) {
        // A nested conditional expression supplies its own value.
        if (type == 6) {
            return printCondExpr(m, sig);
        }
        // A sequence's value is the value of its last child.
        if (type == 1) {
            ListNode l = children;
            while (l.next != null) {
                l = l.next;
            }
            return ((StructBlock) l.value).branchValue(m, sig);
        }
        Instruction i1 = getExpression();
        // The scope is cleared so the instruction builds its value here rather than waiting for
        // its owner node.
        i1.scope = null;
        // a branch that ends in a goto takes its value from the instruction before it
        if (i1.opcode == 167) i1 = i1.prev;
        return i1.buildExprAs("", m, sig);
    }

    /**
     * Builds the text of a conditional expression for an if-then-else node whose children are
     * test, first branch and second branch. The test's printNode output is captured, then each
     * branch's value is built; for boolean results 1 and 0 become true and false. Example: (x?1:0)
     * as boolean gives the condition alone, (x?0:1) its negation, anything else the form
     * (cond?a:b).
     */
    Symbol printCondExpr(CodeAttribute m, String sig) {
        StructBlock c1 = (StructBlock) (children.value);

        StructBlock c2 = (StructBlock) children.next.value;
        StructBlock c3 = (StructBlock)
                (children.next.next.value);

        // capture the condition's output instead of writing it
        Vector tmp = m.classReader.outputLines;
        m.classReader.outputLines = new Vector(5);
        Vector tmp2 = Instruction.outputLines;
        // Instruction.outputLines is set to null during the capture; both buffers are restored
        // right after.
        Instruction.outputLines = null;
        try {
            c1.printNode("", "", m, true, true);
        } catch (IOException e30) {
            System.out.println("" + "// in print_cond_expr: " + e30);
        }
        Vector cond = m.classReader.outputLines;
        m.classReader.outputLines = tmp;
        Instruction.outputLines = tmp2;
        String cond_str = vectorToString(cond);
        Symbol a1 = c2.branchValue(m, sig);
        Symbol a2 = c3.branchValue(m, sig);
        if (sig.equals("boolean")) {
            if (a1.name.equals("0")) {
                a1.name = "false";
            } else if (a1.name.equals("1")) {
                a1.name = "true";
            }
            if (a2.name.equals("0")) {
                a2.name = "false";
            } else if (a2.name.equals("1")) {
                a2.name = "true";
            }
            if (a1.name.equals("true") && a2.name.equals("false")) {
                return new Symbol(cond_str);
            } else if (a1.name.equals("false") && a2.name.equals("true")) {
                return new Symbol("!" + cond_str);
            }
        }
        return new Symbol("(" + cond_str + "?" + a1.name + ":" +
                a2.name + ")");
    }
}
