package raldevel.javadis;

/**
 * A tableswitch or lookupswitch. The jump offsets are kept as read and turned into case
 * regions by resolve once the whole method is indexed.
 */
class SwitchInstruction extends Instruction {
    int defaultOffset;
    int[] keys;
    int[] targets;

    // One RegionInfo per distinct target, in code order; the default region covers all targets.
    ListNode cases;

    SwitchInstruction(int offset, int opcode, int defaultOffset, int[] keys,
                      int[] targets, CodeAttribute code) {
        super(offset, opcode, null, code, false);
        this.defaultOffset = defaultOffset;
        this.keys = keys;
        this.targets = targets;
    }

    // Maps the offsets to instructions, which then start blocks. Keys that share a target
    // share its region, the default's included.
    void resolve(CodeAttribute code) {
        Instruction target = code.getInstructionAt(offset + defaultOffset);
        target.isJumpTarget = true;
        addCase(new RegionInfo(target));

        for (int i = 0; i < keys.length; i++) {
            target = code.getInstructionAt(offset + targets[i]);
            target.isJumpTarget = true;
            RegionInfo region = null;

            for (ListNode l = cases; l != null; l = l.next) {
                if (((RegionInfo) l.value).isOwnedBy(target))
                    region = (RegionInfo) l.value;
            }

            if (region != null)
                region.addTarget(keys[i]);
            else
                addCase(new RegionInfo(keys[i], target));
        }
    }

    private void addCase(RegionInfo region) {
        ListNode node = new ListNode(region);
        ListNode pos = cases;

        if (pos == null || ((RegionInfo) pos.value).owner.offset > region.owner.offset) {
            node.next = cases;
            cases = node;
            return;
        }

        while (pos.next != null
                && ((RegionInfo) pos.next.value).owner.offset < region.owner.offset)
            pos = pos.next;

        node.next = pos.next;
        pos.next = node;
    }

    // The switch block goes to every case target and to the default, not to the next block.
    void linkSuccessors(CodeAttribute code) {
        for (ListNode l = cases; l != null; l = l.next) {
            FlowBlock target = ((RegionInfo) l.value).getOwner().block;
            block.linkSucc(target);
            target.linkPred(block);
        }
    }

    // Before the cases print: a case that jumps to the exit prints as break, every other
    // target prints its body again. The exit may since have joined a larger node, so roots
    // are compared. The cases that jump on in the loop move first and those that break move
    // last, so that no case falls into a jump other than a break. A case whose target an
    // earlier case has (the same block once gotos are bypassed) joins that case's labels.
    void emitCases(StructBlock head, FlowBlock exitBlock, StructBlock exit) {
        ListNode jumps = new ListNode(null);
        ListNode bodies = new ListNode(null);
        ListNode breaks = new ListNode(null);
        for (ListNode l = cases; l != null; l = l.next) {
            RegionInfo region = (RegionInfo) l.value;
            RegionInfo same = null;
            for (ListNode e = cases; same == null && e != l; e = e.next) {
                if (((RegionInfo) e.value).owner == region.owner)
                    same = (RegionInfo) e.value;
            }
            if (same != null) {
                for (IntList t = region.targets; t != null; t = t.next)
                    same.addTarget(t.value);
                same.allTargets |= region.allTargets;
                continue;
            }
            FlowBlock block = region.getOwner().block;
            StructBlock target = block.getRoot();
            if (head.leavesAt(block)) {
                jumps.add(l.value);
                continue;
            }
            target.printed = (exit != null && target == exit.getRoot());
            if (target.printed)
                breaks.add(l.value);
            else
                bodies.add(l.value);
        }
        for (ListNode l = bodies.next; l != null; l = l.next)
            jumps.add(l.value);
        for (ListNode l = breaks.next; l != null; l = l.next)
            jumps.add(l.value);
        cases = jumps.next;
    }
}
