package raldevel.javadis;

import java.util.BitSet;
import java.util.Vector;

import raldevel.Decompiler;

/**
 * Finds natural loops in one method's block list from back edges and dominators, nests them, and
 * marks loops whose condition and merge blocks can be folded into an if-else. State is static, so
 * only one analysis may run at a time.
 */
class LoopNode implements LoopRegion
{
	FlowBlock header;
	FlowBlock latch;
	ListNode body; // blocks of the loop
	LoopNode parent;
	boolean collapsible = false;
	Label loopInfo;

	FlowBlock altBlock;
	FlowBlock condBlock;
	FlowBlock mergeBlock;
	FlowBlock lastBlock;
	boolean visited;

	/**
	 * Static work state shared by the analysis passes, reset at the start of each run.
	 */
	static ListNode backEdges = null;
	static int dfsCounter;
	static int postCounter;
	static int[] dfsNumber;
	static int[] finishNumber;
	static int blockCount;
	static ListNode loops;
	static int loopCount;

	static BitSet dominators;
	static BitSet scratchSet;
	static FlowBlock entry;
	static FlowBlock exitBlock;

	static ListNode pendingList;
	static FlowBlock orderHead;

	LoopNode(FlowBlock block)
	{
		header = block;
	}

	/**
	 * Falls back to the owner of the latch's first successor when the latch itself has no owner.
	 */
	StructBlock getLatchStatement()
	{
		if (latch == null) return null;
		StructBlock sb = latch.getRoot();
		if (sb == null && latch.succs != null)
			sb = ((FlowBlock) latch.succs.value).getRoot();
		return sb;
	}

	/**
	 * A non-leaf node passes only if each predecessor is in this loop or dominates it.
	 */
	private boolean checkPredecessors(FlowBlock node)
	{
		if (node.isLeaf()) return true;
		for (ListNode p = node.preds; p != null; p = p.next)
		{
			FlowBlock pred = (FlowBlock) p.value;
			if (pred.loop != this && !dominates(pred.number, node.number))
				return false;
		}
		return true;
	}

	/**
	 * Walks the ancestors of the given loop, not the loop itself, so a loop is never nested in
	 * itself.
	 */
	private boolean isNestedIn(LoopNode parent)
	{
		for (LoopNode p = parent.parent; p != null; p = p.parent)
			if (p == this) return true;
		return false;
	}

	/**
	 * Numbers blocks, classifies DFS edges, computes dominators, then builds one LoopNode per
	 * header with parent links and latches. Returns null when no back edge has a head dominating
	 * its tail.
	 */
	static ListNode analyzeLoops(FlowBlock head)
	{
		entry = head;
		numberBlocks();
		head.subBlocks = new FlowBlock[blockCount];
		for (FlowBlock x = entry; x != null; x = x.next)
		{
			if (Decompiler.debugLoops) System.out.println("xbp= " + x);
			// subBlocks is indexed by block number, so numberBlocks must run first.
			head.subBlocks[x.number] = x;
			x.loop = null;
		}
		backEdges = null;
		classifyEdges();
		computeDominators();
		// The dominator matrix is stored on the entry block so dominatesBlock and
		// getUndominatedFrom can use it later.
		entry.dominators = dominators;
		loops = null;
		loopCount = 0;
		ListNode complLoops = null;
		for (ListNode bp = backEdges; bp != null; bp = bp.next)
		{
			BlockEdge be = (BlockEdge) bp.value;
			// kind 1: back edge
			if (be.kind == 1 && dominates(be.head.number, be.tail.number))
			{
				if (complLoops == null)
					complLoops = new ListNode(be);
				else complLoops.add(be);
				// Kind 3 marks edges already turned into loops, which keeps them apart from the
				// unmatched kind 1 and 2 edges.
				be.kind = 3;
				// Visited flags bound the body walk in addLoopEdge, so they are cleared before
				// each edge.
				FlowBlock.setVisitedAll(entry, false);
				addLoopEdge(be);
			}
		}
		if (loops == null) return null;

		// now link loops of subloops to containing loops
		for (ListNode lp = loops; lp != null; lp = lp.next)
		{
			LoopNode loop = (LoopNode) lp.value;

			// Form list of potential parents
			ListNode parents = null;
			for (ListNode lp2 = loops; lp2 != null; lp2 = lp2.next)
			{
				LoopNode loop2 = (LoopNode) lp2.value;
				if (loop2 != loop && loop2.containsBlock(loop.header))
				{
					if (parents == null)
						parents = new ListNode(loop2);
					else parents.add(loop2);
				}
			}
			// Try to find immediate parent: The smallest parent region
			if (parents != null)
			{
				for (ListNode lp2 = parents; lp2 != null; lp2 = lp2.next)
				{
					if (loop.parent == null)
						loop.parent = (LoopNode) lp2.value;
					else
					{
						LoopNode parent = (LoopNode) lp2.value;
						// The candidate replaces the current parent only when it lies inside the
						// current one, which leaves the innermost enclosing loop.
						if (loop.parent.containsBlock(parent.header))
							loop.parent = parent;
					}
				}
			}
		} // for lp = loops

		// assign the body blocks to their loops, outer loops first,
		// and take the highest numbered successor outside the loop as latch

		for (ListNode lp = loops; lp != null; lp = lp.next)
		{
			LoopNode loop = (LoopNode) lp.value;
			loop.visited = false;
		}
		boolean stop = false;
		// Repeats until no loop is left, handling a loop only after its parent. A later inner loop
		// then overwrites the loop of shared blocks, so each block ends tagged with its
		// innermost loop.
		while (!stop)
		{
			stop = true;
			for (ListNode lp = loops; lp != null; lp = lp.next)
			{
				LoopNode loop = (LoopNode) lp.value;
				if (!loop.visited && (loop.parent == null || loop.parent.visited))
				{
					for (ListNode node = loop.body; node != null; node = node.next)
						((FlowBlock) node.value).loop = loop;
					// newNodes is never filled, so this runs one pass over the body. It keeps the
					// highest numbered successor outside the loop as latch.
					ListNode exits = null;
					for (ListNode instList = loop.body; instList != null; )
					{
						ListNode newNodes = null;
						for (ListNode lp2 = instList; lp2 != null; lp2 = lp2.next)
						{
							FlowBlock inst = (FlowBlock) lp2.value;
							for (ListNode ep = inst.succs; ep != null; ep = ep.next)
							{
								FlowBlock x = (FlowBlock) ep.value;
								if (x.loop != loop)
								{
									// An exit to an enclosing loop's latch, straight or through blocks that
									// only lead there, is a labelled break.
									FlowBlock y = x;
									LoopNode outer;
									while (true)
									{
										for (outer = loop.parent; outer != null && outer.latch != y; ) outer = outer.parent;
										if (outer != null || !y.hasOnePred() || !y.hasOneSucc()) break;
										y = (FlowBlock) y.succs.value;
									}
									if (outer == null && exits == null)
										exits = new ListNode(x);
									else if (outer == null)
										exits.add(x);
									// A switch case that leaves the loop is a break with the loop's label.
									if (inst.isSwitch && outer == null && loop.loopInfo == null)
										loop.loopInfo = new Label(loop);
									if (outer != null)
									{
										if (outer.latch.outerLabel == null) createLabel(outer.latch, outer, null);
									}
									else if (loop.latch == null)
										loop.latch = x;
									else
									{
										// but an exit back to an enclosing loop's header, whose body the loop ends,
										// goes before a block that ends the method, which may stay in it
										for (outer = loop.parent; outer != null && outer.header != x && outer.header != loop.latch; ) outer = outer.parent;
										if (outer != null && (outer.header == x ? loop.latch.succs == null : x.succs == null) ? outer.header == x
												: loop.latch.number < x.number)
											loop.latch = x;
									}
								}
							}
						}
						instList = newNodes;
						for (ListNode lp2 = newNodes; lp2 != null; lp2 = lp2.next)
							loop.body.add(lp2.value);
					}
					// An exit past the latch's code to the block the latch only leads to leaves a
					// labelled block around the loop.
					FlowBlock z = loop.latch != null && loop.latch.hasOneSucc() ? chainEnd((FlowBlock) loop.latch.succs.value) : null;
					for (ListNode e = exits; z != null && e != null; e = e.next)
						if (e.value != loop.latch && chainEnd((FlowBlock) e.value) == z && z.outerLabel == null) createLabel(z, loop, loop.latch);
					loop.visited = true;
					stop = false;
				}
			} // for lp = loops
		} // !stop

		// check for possible if-else regions for if-else statement
		for (ListNode ep = complLoops; ep != null; ep = ep.next)
		{
			BlockEdge be = (BlockEdge) ep.value;
			FlowBlock top = be.head;
			FlowBlock merge = be.tail;
			if (!top.hasTwoSuccs() || !merge.hasOneSucc() || !top.hasTwoPreds()) continue;
			// The alternative is the predecessor of top that is not merge. A third one (a continue
			// to the header) would bypass merge, so merge could not be the loop's update.
			FlowBlock alternative = (FlowBlock) top.preds.value;
			if (alternative == merge) alternative = (FlowBlock) top.preds.next.value;

			// A switch case may jump to the update, as a continue; a switch at the top is no condition.
			if (top.isSwitch ||
						merge.isVirtual || alternative.isVirtual ||
						top.isVirtual || hasSwitchPredecessor(alternative) ||
						alternative.dominators != null || !alternative.isJoinable() ||
						top.loop.latch == null || !top.loop.latch.isLinkedTo(top))
				continue;

			top.loop.collapsible = true;
			top.loopEntry = true;
			top.loop.altBlock = alternative;
			top.loop.condBlock = top;
			top.loop.mergeBlock = merge;
			alternative.keepLocals = true;
			top.inlined = true;
			merge.exitsLoop = true;
			// Top takes over merge's range label because reduceRegions folds merge into top.
			if (merge.outerLabel != null)
				top.outerLabel = merge.outerLabel;
		}
		return loops;
	}

	/**
	 * The block that b leads to through blocks with one predecessor and one successor.
	 */
	private static FlowBlock chainEnd(FlowBlock b)
	{
		while (b.hasOnePred() && b.hasOneSucc()) b = (FlowBlock) b.succs.value;
		return b;
	}

	/**
	 * Hangs the same Label on the dominating predecessor (the header of the loop bb leaves when that
	 * predecessor lies in the loop), on bb, and on the block just before bb in list order, or, given
	 * last, on the block of its chain that leads to bb. None is hung when bb is the header of a loop
	 * around outer, as that block comes before the loop.
	 */
	private static void createLabel(FlowBlock bb, LoopNode outer, FlowBlock last)
	{
		if (bb.loop != null && bb.loop.header == bb && bb.loop.containsBlock(outer.header)) return;
		FlowBlock top = findDominatingPredecessor(bb);
		// Inside the loop only its header comes before the whole loop.
		if (outer.containsBlock(top)) top = outer.header;
		Label loopInfo = new Label(top, bb);
		top.labelStart = loopInfo;
		bb.outerLabel = loopInfo;
		for (FlowBlock x = top; x != null; x = x.next)
		{
			if (x.next == bb)
			{
				for (; last != null && last.succs.value != bb; ) last = (FlowBlock) last.succs.value;
				(last != null ? last : x).labelEnd = loopInfo;
				break;
			}
		}
	}

	/**
	 * Folds each collapsible loop's alt and merge blocks into its condition block and unlinks them
	 * from the block list. Returns the possibly new list head.
	 */
	static FlowBlock reduceRegions(ListNode regions, FlowBlock firstBlock, CodeAttribute code)
	{
		if (regions == null) return firstBlock;

		for (ListNode lp = regions; lp != null; lp = lp.next)
		{
			LoopNode loop = (LoopNode) lp.value;
			if (loop.collapsible)
			{
				FlowBlock altBlock = loop.altBlock;
				FlowBlock condBlock = loop.condBlock;
				FlowBlock mergeBlock = loop.mergeBlock;
				// A condition block left with one successor cannot carry the if-else, so the flags
				// set in analyzeLoops are undone.
				if (condBlock.succs.next == null)
				{
					loop.collapsible = false;
					altBlock.keepLocals = false;
					mergeBlock.exitsLoop = false;
					continue;
				}
				// any local vars used within loop only?
				boolean onlyLoop = true;
				// Gives up as soon as a local the merge block sets or reads has definitions and
				// none of them sits in altBlock or outside the loop. The definition of a try's
				// virtual block also passes on the definitions that reach the try.
				for (int i = 0; i < mergeBlock.slotVars.length; i++)
				{
					if (mergeBlock.slotVars[i] == null) continue;
					boolean used = false;
					if (mergeBlock.locals[i] != null || mergeBlock.catchTypes[i] != null)
					{
						for (ListNode defs = mergeBlock.slotVars[i]; defs != null; defs = defs.next)
						{
							DefUse du = (DefUse) defs.value;
							for (ListNode d = du.block.isVirtual ? du.block.slotVars[i] : null; d != null; d = d.next)
								used |= ((DefUse) d.value).block == altBlock;
							if (used || du.block == altBlock || du.block.loop != loop)
							{
								used = true;
								break;
							}
						}
						if (!used)
						{
							onlyLoop = false;
							break;
						}
					}
				}
				// A conditional value joining at merge means merge's statement starts in the body.
				for (ListNode p = mergeBlock.preds; p != null; p = p.next)
					if (((FlowBlock) p.value).joinBlock == mergeBlock) onlyLoop = false;
				// So does a value left just before merge, also before an iinc in the statement: of
				// an x++ of a local (a load, then iinc) or of a conditional value with a compound condition.
				Instruction inc = ((Instruction) mergeBlock.instructions.elementAt(0)).prev;
				if (inc != null && inc.opcode == 132) inc = inc.prev;
				if (inc != null && (!inc.isStatement(code) || ExprBuilder.inExpression(inc, code)) && !ExprBuilder.isBranchInstruction(inc) && inc.opcode != 167) // goto
					onlyLoop = false;
				// A label ending at merge would also enclose the for's declarations of altBlock. A loop
				// of a copy of a finally's code, which prints nothing, takes no init from other code,
				// and a loop that starts a handler none from its store (storeInfo).
				Instruction init = (Instruction) altBlock.instructions.elementAt(0);
				if (!onlyLoop || mergeBlock.labelEnd != null && !allUsesInLoop(altBlock, loop) || init.storeInfo != null
						|| init.finallyCopy != ((Instruction) condBlock.instructions.elementAt(0)).finallyCopy)
				{
					loop.collapsible = false;
					altBlock.keepLocals = false;
					mergeBlock.exitsLoop = false;
					continue;
				}

				// 1. change references to altBlock
				condBlock.target = altBlock;
				condBlock.unmatchedSucc = mergeBlock;
				for (ListNode p = altBlock.preds; p != null; p = p.next)
				{
					FlowNode pred = (FlowBlock) p.value;
					pred.replaceSucc(altBlock, condBlock);
					condBlock.linkPred(pred);
				}

				for (ListNode p = mergeBlock.preds; p != null; p = p.next)
				{
					FlowNode pred = (FlowBlock) p.value;
					pred.replaceSucc(mergeBlock, condBlock);
					condBlock.linkPred(pred);
				}
				mergeBlock.mergedInto = condBlock;
				condBlock.addAllPreds(altBlock);
				condBlock.addAllPreds(mergeBlock);
				// unlink altBlock from list of all code blocks
				condBlock.loop = mergeBlock.loop;
				// Unlinks by a search from the head, so the list head changes when altBlock or
				// mergeBlock was first.
				FlowBlock last = null;
				for (FlowBlock y = firstBlock; y != null; y = y.next)
				{
					if (y == altBlock)
					{
						if (last == null)
							firstBlock = y.next;
						else last.next = y.next;
						break;
					}
					last = y;
				}
				last = null;
				for (FlowBlock y = firstBlock; y != null; y = y.next)
				{
					if (y == mergeBlock)
					{
						if (last == null)
							firstBlock = y.next;
						else last.next = y.next;
						break;
					}
					last = y;
				}
			}
		}
		return firstBlock;
	}

	/**
	 * True only if every use of every def holder of the block lies in the loop body.
	 */
	static boolean allUsesInLoop(FlowBlock block, LoopNode loop)
	{
		DefHolder[] locs = block.locals;
		for (int i = 0; i < locs.length; i++)
		{
			if (locs[i] == null) continue;
			for (ListNode lp = locs[i].reaching; lp != null; lp = lp.next)
			{
				DefUse du = (DefUse) lp.value;
				if (!loop.body.contains(du.block))
					return false;
			}
		}
		return true;
	}


	/**
	 * The matrix is row-major: bit x*blockCount+y means x dominates y. For example, with 4 blocks,
	 * "2 dominates 3" is bit 11. Indexes past the set's size read as false.
	 */
	static boolean dominates(int x, int y)
	{
		// x dominates y?
		if (x * blockCount + y >= dominators.size())
			return false;
		return dominators.get(x * blockCount + y);
	}

	static boolean dominates(BitSet dom, int blockCount, int x, int y)
	{
		// x dominates y?
		if (x * blockCount + y >= dom.size())
			return false;
		return dom.get(x * blockCount + y);
	}

	static FlowBlock findDominatingPredecessor(FlowBlock bb)
	{
		for (FlowBlock x = entry; x != null; x = x.next)
			x.visited = false;
		return findCommonDominator(bb.preds, bb);
	}

	static FlowBlock findCommonDominator(ListNode preds, FlowBlock bb)
	{
		// find predecessors that dominate bb
		FlowBlock last = null;
		for (ListNode p = preds; p != null; p = p.next)
		{
			FlowBlock pred = (FlowBlock) p.value;
			if (pred.visited) continue;
			pred.visited = true;
			if (dominates(pred.number, bb.number))
				return pred;
			last = findCommonDominator(pred.preds, bb);
			if (last != null)
				return last;
		}
		return last;
	}

	public String toString()
	{
		if (latch != null)
		{
			if (latch.owner != null)
			{
				StructBlock sb = latch.getRoot();
				return "Loop: sb[" + sb.serial + "]";
			}
			else return "Loop: [" + latch.number + "]";
		}
		else return "Loop: null";
	}

	/**
	 * Iterative dataflow over reverse postorder linked through rpoNext: dom(b) = {b} plus the
	 * intersection of dom(p) over all preds p. It repeats until no column changes. Block 0 starts
	 * dominated only by itself, and every other block by all blocks.
	 */
	static void computeDominators()
	{
		dominators = new BitSet(blockCount * blockCount);
		scratchSet = new BitSet(blockCount);
		for (int i = 1; i < blockCount; i++)
			dominators.clear(i * blockCount);
		dominators.set(0);
		// initially every other block is dominated by all blocks
		for (int i = 1; i < blockCount; i++)
			for (int j = 0; j < blockCount; j++)
				dominators.set(j * blockCount + i);

		for (int i = 0; i < blockCount; i++)
			scratchSet.set(i);
		FlowBlock rpoList = entry.rpoNext;
		if (Decompiler.debugLoops)
		{
			FlowBlock fb = entry;
			while (fb != null)
			{
				System.out.println("BBP= " + fb);
				for (ListNode p = fb.preds; p != null; p = p.next)
				{
					System.out.println("\tPred: " + p.value);
				}
				for (ListNode p = fb.succs; p != null; p = p.next)
				{
					System.out.println("\tSucc: " + p.value);
				}
				fb = fb.rpoNext;
			}
		}
		boolean changed = true;
		while (changed)
		{
			changed = false;
			for (FlowBlock fb = rpoList; fb != null; fb = fb.rpoNext)
			{
				// Only the start block has no preds, so it keeps its initial column.
				if (fb.preds == null) continue; // skip start block
				boolean first = true;
				for (ListNode p = fb.preds; p != null; p = p.next)
				{
					FlowBlock pred = (FlowBlock) p.value;
					if (first)
					{
						for (int i = 0; i < blockCount; i++)
							if (dominators.get(i * blockCount + pred.number))
								scratchSet.set(i);
							else scratchSet.clear(i);
						first = false;
					}
					else
					{
						for (int i = 0; i < blockCount; i++)
							if (scratchSet.get(i) && dominators.get(i * blockCount + pred.number))
								scratchSet.set(i);
							else scratchSet.clear(i);
					}
				}
				// add self to compare
				scratchSet.set(fb.number);
				int idx;
				for (idx = 0; idx < blockCount; idx++)
					if (scratchSet.get(idx) != dominators.get(fb.number + idx * blockCount))
						break;
				if (idx < blockCount)
				{
					changed = true;
					for (; idx < blockCount; idx++)
						if (scratchSet.get(idx))
							dominators.set(fb.number + idx * blockCount);
						else dominators.clear(fb.number + idx * blockCount);
				}
			}
		}
	}

	/**
	 * Climbs y's chain of entries to the nesting level of x, then checks the matrix stored on
	 * their shared entry. False when the entries differ or any part is missing.
	 */
	static boolean dominatesBlock(FlowBlock x, FlowBlock y)
	{
		if (x == null || y == null) return false;
		if (x.entry == null || y.entry == null)
			return false;
		if (x.entry.nesting > y.entry.nesting) return false;
		do
		{
			if (y.entry.nesting <= x.entry.nesting)
				break;
			// An entry that is its own entry ends the climb without reaching x's level.
			if (y == y.entry) return false;
			y = y.entry;
		}
		while (y != null);
		if (x.entry != y.entry) return false;
		{
			if (x.entry == null) return false;
			try
			{
				return dominates(x.entry.dominators, x.entry.numberedBlocks, x.number, y.number);
			}
			catch (NullPointerException npe)
			{
				System.out.println("// Exception in computing dominator");
				return false;
			}
		}
	}

	static void numberBlocks()
	{
		blockCount = 0;
		for (FlowBlock x = entry; x != null; x = x.next)
		{
			x.number = blockCount;
			x.entry = entry;
			if (x.isVirtual)
			{
				for (ListNode p = x.catches; p != null; p = p.next)
				{
					FlowBlock fb = (FlowBlock) p.value;
					fb.entry = entry;
				}
			}
			blockCount++;
		}
		entry.numberedBlocks = blockCount;
	}

	static void numberBlocksFrom(FlowBlock firstBlock)
	{
		int count = 0;
		for (FlowBlock x = firstBlock; x != null; x = x.next)
		{
			x.number = count;
			count++;
		}
	}

	boolean containsBlock(FlowBlock fb)
	{
		return body.contains(fb);
	}

	static LoopNode findLoopOf(FlowBlock fb)
	{
		if (loops == null) return null;
		for (ListNode lp = loops; lp != null; lp = lp.next)
		{
			LoopNode loop = (LoopNode) lp.value;
			if (loop.header == fb) return loop;
		}
		return null;
	}

	/**
	 * Creates the loop for the edge's head on first use. Body blocks are collected by walking
	 * predecessors back from the tail, and the walk stops at visited blocks, including the head.
	 */
	static void addLoopEdge(BlockEdge be)
	{
		FlowBlock head = be.head;
		LoopNode loop = findLoopOf(head);
		if (loop == null)
		{
			loop = new LoopNode(head);
			if (loops == null)
				loops = new ListNode(loop);
			else loops.add(loop);
		}
		head.loopEntry = true;
		FlowBlock tail = be.tail;
		tail.backEdgeTail = true;
		if (loop.body == null)
			loop.body = new ListNode(head);
		else loop.body.add(head);
		head.visited = true;
		if (head != tail)
		{
			loop.body.add(tail);
			// check preds for each block and add
			for (ListNode p = tail.preds; p != null; p = p.next)
				collectLoopBody((FlowBlock) p.value, loop);
		}
	}

	static void collectLoopBody(FlowBlock x, LoopNode loop)
	{
		if (x.visited) return;
		x.visited = true;
		loop.body.add(x);
		for (ListNode p = x.preds; p != null; p = p.next)
			collectLoopBody((FlowBlock) p.value, loop);
	}

	/**
	 * True if any predecessor is a switch block.
	 */
	static boolean hasSwitchPredecessor(FlowBlock bb)
	{
		for (ListNode p = bb.preds; p != null; p = p.next)
		{
			FlowBlock pred = (FlowBlock) p.value;
			if (pred.isSwitch) return true;
		}
		return false;
	}

	/**
	 * After the DFS, a retreating edge is kind 1 when its target finishes no earlier than its
	 * source in reverse postorder numbering, otherwise kind 2.
	 */
	static void classifyEdges()
	{
		for (FlowBlock x = entry; x != null; x = x.next)
			x.visited = false;
		dfsNumber = new int[blockCount];
		finishNumber = new int[blockCount];
		dfsCounter = 0;
		postCounter = blockCount - 1;
		entry.rpoPrev = null;
		orderHead = null;
		backEdges = null;
		dfsVisit(entry);
		if (backEdges == null) return;
		for (ListNode lp = backEdges; lp != null; lp = lp.next)
		{
			BlockEdge be = (BlockEdge) lp.value;
			// finishNumber counts down from blockCount-1, so a larger value means the block
			// finished earlier.
			if (finishNumber[be.tail.number] >= finishNumber[be.head.number])
				be.kind = 1;
			else be.kind = 2;
		}
	}

	static void computePostOrder(FlowBlock firstBlock)
	{
		entry = firstBlock;
		numberBlocksFrom(firstBlock);
		for (FlowBlock x = firstBlock; x != null; x = x.next)
			x.visited = false;
		entry.rpoPrev = null;
		orderHead = null;
		postOrderVisit(entry);
	}

	/**
	 * Links blocks into reverse postorder: rpoNext runs forward from orderHead, and rpoPrev
	 * runs back. exitBlock is the first block to finish.
	 */
	static void postOrderVisit(FlowBlock first)
	{
		// a path of its own, as in dfsVisit
		Vector path = new Vector();
		first.visited = true;
		path.addElement(first);
		path.addElement(first.succs);
		while (path.size() > 0)
		{
			FlowBlock fb = (FlowBlock) path.elementAt(path.size() - 2);
			ListNode p = (ListNode) path.lastElement();
			if (p != null)
			{
				path.setElementAt(p.next, path.size() - 1);
				FlowBlock succ = (FlowBlock) p.value;
				if (!succ.visited)
				{
					succ.visited = true;
					path.addElement(succ);
					path.addElement(succ.succs);
				}
				continue;
			}
			path.setSize(path.size() - 2);
			if (orderHead != null)
				orderHead.rpoPrev = fb;
			else exitBlock = fb;
			fb.rpoNext = orderHead;
			orderHead = fb;
		}
	}

	static void dfsVisit(FlowBlock first)
	{
		// The path is kept on a stack of its own, as a chain of blocks can be longer than the
		// thread's stack: each block with the successors it has yet to walk, under a root (null)
		// whose only successor is the first block.
		Vector path = new Vector();
		path.addElement(null);
		path.addElement(new ListNode(first));
		while (path.size() > 0)
		{
			FlowBlock fb = (FlowBlock) path.elementAt(path.size() - 2);
			ListNode p = (ListNode) path.lastElement();
			if (p != null)
			{
				path.setElementAt(p.next, path.size() - 1);
				FlowBlock succ = (FlowBlock) p.value;
				// Skips blocks numbered outside this run and blocks belonging to another parent block.
				if (!succ.visited && succ.number < blockCount && entry.parentBlock == succ.parentBlock)
				{
					succ.visited = true;
					dfsNumber[succ.number] = dfsCounter;
					dfsCounter++;
					path.addElement(succ);
					path.addElement(succ.succs);
				}
				else if (succ.visited && succ.number < blockCount && entry.parentBlock == succ.parentBlock &&
												dfsNumber[succ.number] <= dfsNumber[fb.number] &&
												finishNumber[succ.number] == 0)
				{
					// register the edge; its kind is set in classifyEdges
					BlockEdge be = new BlockEdge(fb, succ);
					if (backEdges != null)
						backEdges.add(be);
					else backEdges = new ListNode(be);
				}
				continue;
			}
			path.setSize(path.size() - 2);
			if (fb == null) return;
			if (orderHead != null)
			{
				orderHead.rpoPrev = fb;
			}
			else exitBlock = fb;
			finishNumber[fb.number] = postCounter;
			postCounter--;
			fb.rpoNext = orderHead;
			orderHead = fb;
		}
	}

	/**
	 * Lifts each definition's block to the shallowest nesting among them, then climbs immediate
	 * dominators from the first one until it finds a block with one successor that dominates all
	 * of them. defs must be non-empty. Null when a dominator lookup fails.
	 */
	static FlowBlock findUndominatedBlock(ListNode defs)
	{
		boolean first = true;
		int nesting = -1;
		for (ListNode p = defs; p != null; p = p.next)
		{
			DefUse du = (DefUse) p.value;
			if (first)
			{
				nesting = du.block.entry.nesting;
				first = false;
			}
			else
			{
				if (nesting > du.block.entry.nesting)
					nesting = du.block.entry.nesting;
			}
		}
		ListNode entryList = null;
		for (ListNode p = defs; p != null; p = p.next)
		{
			DefUse du = (DefUse) p.value;
			FlowBlock fb = du.block;
			while (fb.entry.nesting > nesting)
			{
				fb = fb.entry;
				if (fb != fb.entry) continue;
				if (fb.enclosingBlock == null)
					break;
				fb = fb.enclosingBlock;
				if (fb.entry == null) break;
			}
			if (entryList == null)
				entryList = new ListNode(fb);
			else entryList.add(fb);
		}
		FlowBlock result = (FlowBlock) entryList.value;
		if (result.preds == null) return result;
		while (true)
		{
			try
			{
				result = getUndominatedFrom(result);
			}
			catch (Exception e3)
			{
				System.out.println("// e3= " + e3);
				return null;
			}
			if (result.preds == null) return result;
			boolean dominates = true;
			for (ListNode p = entryList; p != null; p = p.next)
			{
				FlowBlock block = (FlowBlock) p.value;
				if (!dominates(result.entry.dominators, result.entry.numberedBlocks, result.number, block.number))
				{
					dominates = false;
					break;
				}
			}
			// a block of a loop nested in the defs' loop would end the scope before a use after it
			LoopNode loop = ((DefUse) defs.value).block.loop;
			if (!dominates || result.succs.next != null
					|| result.loop != loop && loop != null && loop.containsBlock(result)) continue;
			break;
		}
		return result;
	}

	static FlowBlock getBlockByIndex(FlowBlock fb, int idx)
	{
		FlowBlock block;
		if (fb.entry.isVirtual) block = fb.entry.target;
		else block = fb.entry;
		return block.subBlocks[idx];
	}

	/**
	 * Returns the immediate dominator of fb: the strict dominator that dominates no other strict
	 * dominator. Returns fb when it has no preds, and null when none is found.
	 */
	static FlowBlock getUndominatedFrom(FlowBlock fb)
	{
		if (fb.preds == null) return fb;
		BitSet strictDominators = new BitSet(fb.entry.numberedBlocks);
		int n = fb.entry.numberedBlocks;

		BitSet doms = fb.entry.dominators;

		// collect the blocks that strictly dominate fb
		for (int i = 0; i < n; i++)
		{
			if (i == fb.number) continue;
			if (!dominates(doms, n, i, fb.number)) continue;
			strictDominators.set(i);
		}
		// the dominator that dominates none of the others is the closest one
		for (int i = 0; i < n; i++)
		{
			if (!strictDominators.get(i)) continue;
			boolean dominatesOther = false;
			for (int j = 0; j < n; j++)
				if (i != j && strictDominators.get(j) && dominates(doms, n, i, j))
				{
					dominatesOther = true;
					break;
				}
			if (!dominatesOther)
				return getBlockByIndex(fb, i);
		}
		return null;
	}
}
