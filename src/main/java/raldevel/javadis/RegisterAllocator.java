/*
 * Groups a method's local-variable slots into registers, one register per web of connected
 * definitions and uses, skipping the argument slots. allocateRegisters runs the passes in a fixed
 * order over the blocks chained by rpoNext. collectLocalRefs prepares the per-slot arrays and
 * records each instruction's locals. computeReachedDefs iterates until the definitions reaching
 * each block stop changing, then computeDuChains links each block's use to those definitions and
 * setRegisters grows a LocalRegister from each unclaimed definition. State lives in the FlowBlock
 * arrays (locals for definitions, catchTypes for uses, slotVars for reaching definitions) and in
 * static lists. unifyWebs is not part of that sequence: it merges registers across try regions and
 * handlers, using allPathsReach, reachesUse and mergeDefs.
 */
package raldevel.javadis;

import java.util.Vector;

import raldevel.Decompiler;

class RegisterAllocator implements Opcodes {
	/**
	 * Scratch set of blocks already walked, shared by allPathsReach and reachesUse; unifyWebs
	 * replaces it before each walk so a walk stops at blocks it has seen instead of looping on
	 * cycles.
	 */
	static ListNode visited;

	/**
	 * Each pass reads what the one before left in the blocks: collectLocalRefs allocates the
	 * slotVars arrays that computeReachedDefs fills, computeDuChains links uses from those lists,
	 * and setRegisters reads the links. An exception in any of the first four passes is printed
	 * and ends the run; one in setRegisters is printed and the end message still follows.
	 */
	static void allocateRegisters(FlowBlock eb, CodeAttribute code) {
		int max_locals = code.maxLocals;
		int arg_count = code.getArgCount();

		try {
			// Must come first, since every later pass walks the blocks through the rpoNext chain
			// starting at eb.
			LoopNode.computePostOrder(eb);
		} catch (Exception e) {
			System.out.println("// Exception during find_dfo: " + e);
			return;
		}

		if (Decompiler.debug)
			System.out.println("// collect_local_refs");
		try {
			collectLocalRefs(eb, max_locals, arg_count, code);
		} catch (Exception e) {
			System.out.println("// Exception during collect_local_refs: " + e);
			return;
		}

		if (Decompiler.debug)
			System.out.println("// compute_reached_defs");
		try {
			computeReachedDefs(eb, max_locals, arg_count);
		} catch (Exception e) {
			System.out.println("// Exception during compute_reached_defs: " + e);
			return;
		}

		if (Decompiler.debug)
			System.out.println("// collect_du_chain");
		try {
			computeDuChains(code, eb, max_locals, arg_count);
		} catch (Exception e) {
			System.out.println("// Exception during compute_du_chain: " + e);
			return;
		}

		if (Decompiler.debug)
			System.out.println("// set_registers");
		try {
			setRegisters(eb, max_locals, arg_count);
		} catch (Exception e) {
			System.out.println("// Exception during set registers: " + e);
		}

		if (Decompiler.debug)
			System.out.println("// end register alloc");
	}

	/**
	 * Prepares per-slot storage, records the local accesses of every instruction, then trims the
	 * definitions and uses kept at virtual blocks. For a structured block with conditions the work
	 * is done on each condition block instead of the block itself, a pattern every pass here
	 * repeats.
	 */
	static void collectLocalRefs(FlowBlock eb, int max_locals, int arg_count, CodeAttribute code) {
		// Resets the ends of the static DefUse list before any instruction is recorded.
		DefUse.first = DefUse.last = null;

		// First pass: arrays already present, such as those made by createLocalDefs and
		// createUseSlots, are kept, while slotVars is always replaced so reaching-definition lists
		// start empty.
		for (FlowBlock b = eb; b != null; b = b.rpoNext) {
			if (b.structured && b.conditions != null) {
				for (int l = 0; l < b.conditions.size(); l++) {
					FlowBlock cond_block = (FlowBlock) b.conditions.elementAt(l);
					if (cond_block.catchTypes == null) {
						cond_block.catchTypes = new DefUse[max_locals];
					}
					if (cond_block.locals == null) {
						cond_block.locals = new DefHolder[max_locals];
					}
					if (cond_block.localTypes == null) {
						cond_block.localTypes = new String[max_locals];
					}
					cond_block.slotVars = new ListNode[max_locals];
				}
			} else {
				if (b.locals == null) {
					b.locals = new DefHolder[max_locals];
				}
				if (b.catchTypes == null) {
					b.catchTypes = new DefUse[max_locals];
				}
				if (b.localTypes == null) {
					b.localTypes = new String[max_locals];
				}
				b.slotVars = new ListNode[max_locals];
			}
		}

		// Second pass: recordLocals fills each block's arrays; a NullPointerException is printed
		// with a tag for where it was caught and rethrown, so allocateRegisters stops.
		for (FlowBlock b = eb; b != null; b = b.rpoNext) {
			try {
				if (b.structured && b.conditions != null) {
					for (int l = 0; l < b.conditions.size(); l++) {
						FlowBlock cond_block = (FlowBlock) b.conditions.elementAt(l);
						for (int i = 0; i < cond_block.instructions.size(); i++) {
							Instruction instr = (Instruction) cond_block.instructions.elementAt(i);
							try {
								instr.recordLocals(cond_block, code, arg_count);
							} catch (NullPointerException e) {
								System.out.println("// 1 " + e);
								throw e;
							}
						}
					}
				} else {
					for (int i = 0; i < b.instructions.size(); i++) {
						Instruction instr = (Instruction) b.instructions.elementAt(i);
						try {
							instr.recordLocals(b, code, arg_count);
						} catch (NullPointerException e) {
							System.out.println("// 1 " + e);
							throw e;
						}
					}
				}
			} catch (NullPointerException e) {
				System.out.println("// 2 " + e);
				throw e;
			}

			try {
				// At a virtual block each non-argument slot decides whether to keep the use
				// (catchTypes) and the definition (locals). The use is kept only when the
				// definition at the target or at a handler's target has a register that is not
				// virtual only.
				if (b.isVirtual) {
					for (int l = arg_count; l < code.maxLocals; l++) {
						boolean remove_catch = true;
						boolean remove_local = true;
						boolean maybe = false;

						if ((b.target.locals[l] != null) && (b.target.locals[l].def.source != null))
							if (!b.target.locals[l].def.source.isVirtualOnly())
								remove_catch = false;

						if (b.target.locals[l] == null) {
							remove_catch = true;

						} else if (b.target.locals[l].def.source != null) {
							// When the target's definition already has a register, that register's
							// type becomes the label of this block's use; catchTypes[l] must be
							// present here.
							b.catchTypes[l].label = (b.target.locals[l].def.source).type;
						}
						// A register that is not virtual only at the unmatched successor's use
						// keeps the definition and gives it that register's type; any other case
						// flags the definition maybe.
						if (b.unmatchedSucc != null) {
							if ((b.unmatchedSucc.catchTypes[l] != null)
									&& (b.unmatchedSucc.catchTypes[l].source != null)
									&& !b.unmatchedSucc.catchTypes[l].source.isVirtualOnly()) {
								remove_local = false;
								if (b.locals[l] != null) {
									b.locals[l].def.label = (b.unmatchedSucc.catchTypes[l].source).type;
								}
							} else
								maybe = true;

						}

						// Each handler can set remove_local either way, so the last handler that
						// touches it decides: a target without a definition at the slot sets true,
						// and an unmatched successor whose use has a register that is not virtual
						// only then sets false.
						for (ListNode c = b.catches; c != null; c = c.next) {
							FlowBlock catch_target_block = (FlowBlock) c.value;
							if (catch_target_block.target.locals[l] == null) {
								remove_local = true;
							}
							if ((catch_target_block.target.locals[l] != null)
									&& (catch_target_block.target.locals[l].def.source != null))
								if (!catch_target_block.target.locals[l].def.source.isVirtualOnly())
									remove_catch = false;

							if (catch_target_block.unmatchedSucc != null) {
								if ((catch_target_block.unmatchedSucc.catchTypes[l] != null)
										&& (catch_target_block.unmatchedSucc.catchTypes[l].source != null)
										&& !catch_target_block.unmatchedSucc.catchTypes[l].source.isVirtualOnly())
									remove_local = false;
								else {
									maybe = true;
								}
							}
						}
						if (remove_catch)
							b.catchTypes[l] = null;
						if (remove_local)
							b.locals[l] = null;

						// maybe makes mergeReachingDefs pass on both this definition and the
						// definitions reaching the block.
						if (maybe) {
							if (b.locals[l] != null) {
								(b.locals[l].def).maybe = maybe;
							}
						}
					}
				}
			} catch (NullPointerException e) {
				System.out.println("// 5 " + e);
				throw e;
			}

			// A definition flagged visited in this block removes the entry block's definition of
			// the same slot.
			for (int i = arg_count; i < code.maxLocals; i++) {
				if ((b.locals[i] != null) && b.locals[i].def.visited) {
					eb.locals[i] = null;
				}
			}
		}
	}

	/**
	 * Returns a new chain with the values of list in the order add gives them; null in gives null,
	 * which callers treat as an empty set.
	 */
	static ListNode copyList(ListNode list) {
		ListNode copy = null;
		for (ListNode l = list; l != null; l = l.next) {
			if (copy == null) {
				copy = new ListNode(l.value);
			} else {
				copy.add(l.value);
			}
		}
		return copy;
	}

	/**
	 * Compares two lists as sets: true when exactly one is null, when some value of l1 is missing
	 * from l2, or when their lengths differ. Order is ignored, so [a, b] against [b, a] gives
	 * false.
	 */
	static boolean listsDiffer(ListNode l1, ListNode l2) {
		if (l1 == null && l2 == null) {
			return false;
		}

		if (l1 == null && l2 != null) {
			return true;
		}

		if (l1 != null && l2 == null) {
			return true;
		}

		// def_count ends at the length of l1 minus that of l2; 3 values against 2 leaves 1 and
		// reports a difference.
		int def_count = 0;
		ListNode l = l1;

		while (l != null) {
			def_count++;
			if (!l2.contains(l.value)) {
				return true;
			}
			l = l.next;
		}

		l = l2;
		while (l != null) {
			def_count--;
			l = l.next;
		}

		if (def_count == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Only the eight Java primitive names count; void, class names and the tag obj give false.
	 */
	static boolean isPrimitive(String t) {
		if (t.equals("int") || t.equals("float") || t.equals("short") || t.equals("byte") || t.equals("char")
				|| t.equals("long") || t.equals("double") || t.equals("boolean")) {
			return true;
		}
		return false;
	}

	/**
	 * Decides whether a definition typed def may meet a use typed use_type, in that order. Unknown
	 * types (null, or a name not listed, such as a class name) pass. obj accepts any
	 * non-primitive, int and boolean accept each other, short also accepts int, and the rest need
	 * the same name: def int with use short passes, def short with use int fails.
	 */
	static boolean isDefCompatible(String def, String use_type) {
		if (def == null || use_type == null) {
			if (Decompiler.debug)
				System.out.println("def= " + def + ", use_type= " + use_type);
			return true;
		}

		if (use_type.equals("obj")) {
			if (isPrimitive(def)) {
				return false;
			}
			return true;
		}

		if (use_type.equals("int")) {
			if (def.equals("boolean") || def.equals("int")) {
				return true;
			}
			return false;
		}

		if (use_type.equals("boolean")) {
			if (def.equals("int") || def.equals("boolean")) {
				return true;
			}
			return false;
		}

		if (use_type.equals("float")) {
			if (def.equals("float")) {
				return true;
			}
			return false;
		}

		if (use_type.equals("double")) {
			if (def.equals("double")) {
				return true;
			}
			return false;
		}

		if (use_type.equals("long")) {
			if (def.equals("long")) {
				return true;
			}
			return false;
		}

		if (use_type.equals("short")) {
			if (def.equals("short") || def.equals("int")) {
				return true;
			}
			return false;
		}

		if (use_type.equals("byte")) {
			if (def.equals("byte")) {
				return true;
			}
			return false;
		}

		if (use_type.equals("char")) {
			if (def.equals("char")) {
				return true;
			}
			return false;
		}

		if (Decompiler.debug)
			System.out.println("def= " + def + ", use_type= " + use_type);
		return true;
	}

	/**
	 * Variant of isDefCompatible used by recordDefUse: neither argument may be null, Object fits
	 * any non-primitive on either side, and a use type not listed gives false. Def String with use
	 * Object passes; def String with use Integer falls through to false.
	 */
	static boolean isTypeCompatible(String def, String use_type) {
		if (use_type.equals("obj")) {
			if (isPrimitive(def)) {
				return false;
			}
			return true;
		}

		// A non-primitive def fits a use of Object, and below a def of Object fits any
		// non-primitive use.
		if (!isPrimitive(def)) {
			if (use_type.equals("Object")) {
				return true;
			}
		}

		if (def.equals("Object")) {
			if (!isPrimitive(use_type)) {
				return true;
			}
		}

		if (use_type.equals("int")) {
			if (def.equals("boolean") || def.equals("int")) {
				return true;
			}
			return false;
		}

		if (use_type.equals("boolean")) {
			if (def.equals("int") || def.equals("boolean")) {
				return true;
			}
			return false;
		}

		if (use_type.equals("float")) {
			if (def.equals("float")) {
				return true;
			}
			return false;
		}

		if (use_type.equals("double")) {
			if (def.equals("double")) {
				return true;
			}
			return false;
		}

		if (use_type.equals("long")) {
			if (def.equals("long")) {
				return true;
			}
			return false;
		}

		if (use_type.equals("short")) {
			if (def.equals("short") || def.equals("int")) {
				return true;
			}
			return false;
		}

		if (use_type.equals("byte")) {
			if (def.equals("byte")) {
				return true;
			}
			return false;
		}

		if (use_type.equals("char")) {
			if (def.equals("char")) {
				return true;
			}
			return false;
		}

		return false;
	}

	/**
	 * Adds to inflow_defs the definitions that leave block n, slot by slot. A definition in n
	 * replaces the ones reaching n unless it is flagged maybe, in which case it goes out together
	 * with n's reaching list; a slot n does not define passes its reaching list through. With
	 * first true each slot is overwritten, otherwise values are appended, so the first contributor
	 * must be merged first.
	 */
	private static void mergeReachingDefs(FlowBlock n, FlowBlock eb, int arg_count, int max_locals,
			ListNode[] inflow_defs, boolean first) {

		if (!first) {
			for (int j = arg_count; j < max_locals; j++) {
				if (n.locals != null && n.locals[j] != null) {
					if (n.locals != null && n.locals != null && n.locals[j].def.maybe) {
						if (inflow_defs[j] == null) {
							inflow_defs[j] = new ListNode(n.locals[j].def);
						} else {
							inflow_defs[j].add(n.locals[j].def);
						}

						ListNode def_list = n.slotVars[j];
						while (def_list != null) {
							inflow_defs[j].add(def_list.value);
							def_list = def_list.next;
						}
					} else {
						if (inflow_defs[j] != null) {
							inflow_defs[j].add(n.locals[j].def);
						} else {
							inflow_defs[j] = new ListNode(n.locals[j].def);
						}
					}
				}
				else {
					// No definition here: the slot's reaching definitions flow on unchanged, and a
					// null slotVars array or entry adds nothing.
					if (inflow_defs[j] == null) {
						if ((n.slotVars != null) && (n.slotVars[j] != null)) {
							inflow_defs[j] = copyList(n.slotVars[j]);
						}
					} else {
						if ((n.slotVars != null) && (n.slotVars[j] != null)) {
							ListNode defs = n.slotVars[j];
							while (defs != null) {
								inflow_defs[j].add(defs.value);
								defs = defs.next;
							}
						}
					}
				}
			}
		} else {
			// First contributor: every slot is replaced, even by null, so nothing the array held
			// before survives.
			for (int j = arg_count; j < max_locals; j++) {
				if (n.locals != null && n.locals[j] != null) {
					if (n.locals != null && n.locals != null && n.locals[j].def.maybe) {
						inflow_defs[j] = new ListNode(n.locals[j].def);
						ListNode def_list = n.slotVars[j];
						while (def_list != null) {
							inflow_defs[j].add(def_list.value);
							def_list = def_list.next;
						}
					} else {
						inflow_defs[j] = new ListNode(n.locals[j].def);
					}
				} else {
					// Here n.slotVars is read without a null check, so n must already have its
					// arrays.
					inflow_defs[j] = copyList(n.slotVars[j]);
				}
			}
		}
	}

	/**
	 * Debug output: prints each non-null definition and then each non-null use of n.
	 */
	private static void dumpDefs(FlowBlock n) {
		if (n.locals != null) {
			for (int j = 0; j < n.locals.length; j++) {
				if (n.locals[j] != null) {
					System.out.println(n.locals[j].def);
				}
			}
		}
		if (n.catchTypes != null) {
			for (int j = 0; j < n.catchTypes.length; j++) {
				if (n.catchTypes[j] != null) {
					System.out.println(n.catchTypes[j]);
				}
			}
		}
	}

	/**
	 * Debug output over the rpoNext chain, printing a structured block's condition blocks between
	 * markers instead of the block itself.
	 */
	static void dumpBlocks(FlowBlock eb) {
		FlowBlock n = eb;
		while (n != null) {
			if (n.structured) {
				System.out.println("Conditional block");
				for (int i = 0; i < n.conditions.size(); i++) {
					FlowBlock b = (FlowBlock) n.conditions.elementAt(i);
					dumpDefs(b);
				}
				System.out.println("End Conditional block");
			} else {
				dumpDefs(n);
			}
			n = n.rpoNext;
		}
	}

	/**
	 * Reaching-definitions analysis: each block's slotVars[j] becomes the set of definitions of
	 * slot j that can reach it. Passes over the rpoNext chain repeat until one pass changes no
	 * list, so the result is a fixed point of the merge and filter below.
	 */
	static void computeReachedDefs(FlowBlock eb, int max_locals, int arg_count) {

		if (Decompiler.debug) {
			System.out.println("before compute_reached_defs");
			dumpBlocks(eb);
		}

		boolean changed = true;

		while (changed) {
			changed = false;

			FlowBlock b = eb;

			while (b != null) {
				// Blocks without predecessors are skipped and keep the slotVars they have.
				if (b.preds != null) {
					boolean first = true;

					ListNode[] inflow = new ListNode[max_locals];

					ListNode preds = b.preds;

					while (preds != null) {
						FlowBlock n = (FlowBlock) preds.value;

						// Only predecessors with arrays and the same entry as eb contribute; for a
						// structured predecessor the outputs of all its condition blocks are
						// pooled, and only its first condition block may overwrite.
						if ((n.slotVars != null) && (n.entry == eb)) {
							if (n.structured && n.conditions != null) {
								for (int l = 0; l < n.conditions.size(); l++) {
									FlowBlock cond_block = (FlowBlock) n.conditions.elementAt(l);
									mergeReachingDefs(cond_block, eb, arg_count, max_locals, inflow, first && l == 0);
								}
							} else {
								mergeReachingDefs(n, eb, arg_count, max_locals, inflow, first);
							}

							first = false;
						}
						preds = preds.next;
					}

					/* filter out incompatible types */

					for (int j = arg_count; j < max_locals; j++) {
						// If any two definitions reaching slot j disagree in type, the slot gets
						// no reaching definitions at all. Each pair is tested once, the earlier as
						// def and the later as use: [float, int] fails isDefCompatible("float",
						// "int") and clears the slot, while [int, boolean] is kept.
						ListNode defs = inflow[j];
						boolean remove = false;

						outerloop: while (defs != null) {
							DefUse def1 = (DefUse) defs.value;
							ListNode defs2 = defs.next;
							while (defs2 != null) {
								DefUse def2 = (DefUse) defs2.value;
								if (!isDefCompatible(def1.label, def2.label)) {
									remove = true;
									break outerloop;
								}
								defs2 = defs2.next;
							}
							defs = defs.next;
						}

						if (remove) {
							inflow[j] = null;
						}
					}

					if (b.structured && b.conditions != null) {
						for (int l = 0; l < b.conditions.size(); l++) {
							FlowBlock cond_block = (FlowBlock) b.conditions.elementAt(l);

							// a block of the region after a test of it takes what its predecessors
							// in the region leave, such as a local stored in the test
							ListNode[] condflow = inflow;
							// Predecessors inside the region replace the outer inflow completely,
							// in a new array so the shared inflow stays intact for the other
							// condition blocks; this array is not type-filtered.
							for (ListNode p = cond_block.preds; p != null; p = p.next)
								if (p.value != cond_block && b.conditions.contains(p.value)) {
									if (condflow == inflow)
										condflow = new ListNode[max_locals];
									mergeReachingDefs((FlowBlock) p.value, eb, arg_count, max_locals, condflow, false);
								}

							int j;

							// Finds the first slot whose list changed; slots before it are equal,
							// so copying from j on is enough. With no change j ends at max_locals
							// and nothing is copied, so equal lists keep their old objects.
							for (j = arg_count; j < max_locals; j++) {
								if (listsDiffer(cond_block.slotVars[j], condflow[j])) {
									changed = true;
									break;
								}
							}

							for (; j < max_locals; j++) {
								cond_block.slotVars[j] = condflow[j];
							}
						}
					} else {
						int j;

						// Same first-difference update as for condition blocks.
						for (j = arg_count; j < max_locals; j++) {
							if (listsDiffer(b.slotVars[j], inflow[j])) {
								changed = true;
								break;
							}
						}

						for (; j < max_locals; j++) {
							b.slotVars[j] = inflow[j];
						}
					}
				}
				b = b.rpoNext;
			}
			if (Decompiler.debug)
				System.out.println("end compute_reached_defs");
		}
	}

	/**
	 * Links the use held in b.catchTypes[l] to each definition reaching b by adding it to that
	 * definition's block holder for slot l. Every reaching definition is linked unless b is
	 * virtual; at a virtual block one is skipped only when both types are known, neither is obj,
	 * and the definition's type t neither equals nor isTypeCompatible with the use's.
	 */
	static void recordDefUse(FlowBlock b, int arg_count, int max_locals, CodeAttribute code) {

		for (int l = arg_count; l < max_locals; l++) {
			if ((b.catchTypes[l] != null)) {
				String type = code.classReader.toTypeName((b.catchTypes[l]).label);
				ListNode defs = b.slotVars[l];
				while (defs != null) {
					DefUse def = (DefUse) defs.value;
					String use_type = def.label;
					String t;
					if (use_type == null || type == null || use_type.equals("obj") || type.equals("obj")
							|| (t = code.classReader.toTypeName(use_type)).equals(type) || isTypeCompatible(t, type)
							|| !b.isVirtual) {
						(def.block.locals[l]).add(b.catchTypes[l]);
					}

					defs = defs.next;
				}
			}
		}
	}

	/**
	 * Runs recordDefUse on every block in rpoNext order, on each condition block for structured
	 * ones.
	 */
	static void computeDuChains(CodeAttribute code, FlowBlock eb, int max_locals, int arg_count) {
		FlowBlock b = eb;

		while (b != null) {
			if (b.structured && b.conditions != null) {
				for (int l = 0; l < b.conditions.size(); l++) {
					FlowBlock cond_block = (FlowBlock) b.conditions.elementAt(l);
					recordDefUse(cond_block, arg_count, max_locals, code);
				}
			} else {
				recordDefUse(b, arg_count, max_locals, code);
			}
			b = b.rpoNext;
		}
	}

	/**
	 * Folds the localNames types of the blocks whose definitions reach def's block at def's slot,
	 * starting from type, and reports a clash. int and boolean fold to boolean; obj gives way to a
	 * concrete type and is ignored when it arrives later. Type int with reaching boolean, obj,
	 * float becomes boolean, skips obj, then float against boolean returns true. A null start
	 * takes the first reaching type, which may also be null.
	 */
	static boolean hasConflictingType(DefUse def, String type) {
		ListNode reaching = (def.block.slotVars[def.index]);
		while (reaching != null) {
			DefUse d = (DefUse) reaching.value;
			String reaching_type = d.block.localNames[def.index];
			if (type == null) {
				type = reaching_type;
			} else {
				if (reaching_type != null && !type.equals(reaching_type)) {
					if ((type.equals("int") && reaching_type.equals("boolean"))
							|| (type.equals("boolean") && reaching_type.equals("int"))) {
						type = "boolean";
					} else if (type.equals("obj")) {
						type = reaching_type;
					} else if (!reaching_type.equals("obj")) {
						return true;
					}
				}
			}
			reaching = reaching.next;
		}

		return false;
	}

	/**
	 * Grows the web of slot l that starts at b's definition until it is closed. The worklist is
	 * reaching, the list in b's holder. A use not yet claimed by reg is claimed and pulls in the
	 * definitions reaching its block, those of any register it had, and its block's own definition
	 * when labels match. Each newcomer's reaching list is queued and appended after the scan, and
	 * scanning restarts until a pass queues nothing.
	 */
	static void propagateWeb(FlowBlock b, int l, LocalRegister reg) {
		// defs.contains is called with no null check, so reg.defs must already be a list.
		ListNode defs = reg.defs;
		ListNode reaching = b.locals[l].reaching;

		b.locals[l].def.marked = true;
		b.locals[l].def.source = reg;
		String type = (b).localNames[l];

		// repeat until no further definitions join the web
		while (true) {
			ListNode node = reaching;
			ListNode tmp_list = null;
			while (node != null) {
				DefUse def = (DefUse) node.value;
				// Entries already claimed by reg are skipped on rescans, which lets the outer loop
				// end.
				if (!def.marked || def.source != reg) {
					if (def.source != null) {
						// The use's old register is switched off and its definitions move into
						// this web, so two webs that share a use become one.
						def.source.active = false;
					}
					// the definitions of that register join this web too
					for (ListNode o = def.source == null || def.source == reg ? null : def.source.defs; o != null; o = o.next) {
						DefUse other = (DefUse) o.value;
						if (!defs.contains(other) && other.block.locals[l] != null) {
							other.marked = true;
							other.source = reg;
							defs.add(other);
							if (tmp_list == null) {
								tmp_list = new ListNode(other.block.locals[l].reaching);
							} else {
								tmp_list.add(other.block.locals[l].reaching);
							}
						}
					}
					def.marked = true;

					// A use in a tail block whose reaching definitions clash with b's slot type
					// stays marked but unclaimed and adds nothing to the web.
					if (def.block.isTail && hasConflictingType(def, type)) {
						node = node.next;
						continue;
					}

					def.source = reg;
					// Every definition reaching the use's block joins the web, since any of them
					// can supply the value read there.
					ListNode temp_defs = def.block.slotVars[l];

					while (temp_defs != null) {
						if (!defs.contains(temp_defs.value)) {
							DefUse temp_def = (DefUse) temp_defs.value;
							temp_def.marked = true;
							temp_def.source = reg;
							defs.add(temp_def);
							if (tmp_list == null) {
								tmp_list = new ListNode(temp_def.block.locals[l].reaching);
							} else {
								tmp_list.add(temp_def.block.locals[l].reaching);
							}
						}
						temp_defs = temp_defs.next;
					}

					// The use block's own definition also joins when its label equals the use's
					// label.
					if ((def.block.locals[l] != null) && (def.label != null)
							&& (def.block.locals[l].def != null) && (def.block.locals[l].def.label != null)) {

						if (def.label.equals(def.block.locals[l].def.label)) {
							DefUse temp_def = def.block.locals[l].def;

							temp_def.marked = true;
							temp_def.source = reg;
							defs.add(temp_def);
							if (tmp_list == null) {
								tmp_list = new ListNode(temp_def.block.locals[l].reaching);
							} else {
								tmp_list.add(temp_def.block.locals[l].reaching);
							}
						}
					}
				}
				node = node.next;
			}

			// Nothing new joined: reg keeps the collected definitions and, as its uses, the grown
			// reaching list.
			if (tmp_list == null) {
				reg.defs = defs;
				reg.uses = reaching;
				return;
			}

			// reaching is the object held by b's holder, so adding here changes that holder's list
			// too.
			ListNode tmp_list_l = tmp_list;

			while (tmp_list_l != null) {
				ListNode list_l = (ListNode) tmp_list_l.value;
				while (list_l != null) {
					reaching.add(list_l.value);
					list_l = list_l.next;
				}

				tmp_list_l = tmp_list_l.next;
			}
		}
	}

	/**
	 * Scans blocks in rpoNext order; any definition still without a source starts a new
	 * LocalRegister typed by its label, and propagateWeb claims everything connected to it, so
	 * later definitions of that web are skipped. The static register list is reset first and its
	 * head is stored on eb.
	 */
	static void setRegisters(FlowBlock eb, int max_locals, int arg_count) {
		LocalRegister.last = LocalRegister.first = null;
		// Debug output: each definition followed by the list in its holder.
		if (Decompiler.debug) {
			FlowBlock b = eb;

			while (b != null) {
				for (int l = arg_count; l < max_locals; l++) {
					if (b.locals[l] != null) {
						System.out.println(b.locals[l].def + " REACHES");
						ListNode list = b.locals[l].reaching;
						while (list != null) {
							System.out.println("\t" + list.value);
							list = list.next;
						}
					}
				}

				b = b.rpoNext;
			}
		}
		FlowBlock b = eb;
		while (b != null) {
			if (b.structured && b.conditions != null) {
				for (int l = 0; l < b.conditions.size(); l++) {
					FlowBlock cond_block = (FlowBlock) b.conditions.elementAt(l);
					for (int i = arg_count; i < max_locals; i++) {
						if ((cond_block.locals[i] != null) && cond_block.locals[i].def.source == null) {
							LocalRegister reg = new LocalRegister(cond_block.locals[i].def);
							reg.type = cond_block.locals[i].def.label;
							propagateWeb(cond_block, i, reg);
						}
					}
				}
			} else {
				for (int l = arg_count; l < max_locals; l++) {
					if ((b.locals[l] != null) && b.locals[l].def.source == null) {
						LocalRegister reg = new LocalRegister(b.locals[l].def);
						reg.type = b.locals[l].def.label;
						propagateWeb(b, l, reg);
					}
				}
			}
			b = b.rpoNext;
		}

		eb.localVar = LocalRegister.first;
	}

	/**
	 * Gives b a definition holder for every non-argument slot, built with the flag true where
	 * createUseSlots passes false; collectLocalRefs keeps arrays made here. With maxLocals 0
	 * nothing is allocated.
	 */
	static void createLocalDefs(FlowBlock b, CodeAttribute code) {
		if (code.maxLocals > 0) {
			b.locals = new DefHolder[code.maxLocals];

			for (int i = code.getArgCount(); i < code.maxLocals; i++) {
				b.locals[i] = new DefHolder(new DefUse(i, b, true));
			}
		}
	}

	/**
	 * Counterpart of createLocalDefs for uses: argument slots stay null, and nothing is made when
	 * maxLocals is 0.
	 */
	static void createUseSlots(FlowBlock b, CodeAttribute code) {
		if (code.maxLocals > 0) {
			b.catchTypes = new DefUse[code.maxLocals];

			for (int i = code.getArgCount(); i < code.maxLocals; i++) {
				b.catchTypes[i] = new DefUse(i, b, false);
			}
		}
	}

	/**
	 * Joins registers across try regions, walking the next chain rather than rpoNext. At a virtual
	 * block, for each slot, the use merges with the definitions at the target and handler heads.
	 * The definition merges with uses after the region when a use it reaches lies outside head and
	 * tail blocks. Use and definition merge when either is not virtual only, and a handler's head
	 * value merges with the try's definitions. A block starting with iinc has its use and
	 * definition of each slot merged.
	 */
	static void unifyWebs(FlowBlock eb, CodeAttribute code) {
		FlowBlock b = eb;

		while (b != null) {
			if (b.isVirtual) {
				for (int l = code.getArgCount(); l < code.maxLocals; l++) {

					// The use at a virtual block is merged with the definitions at its target and
					// handler heads even when it is virtual only here: it passes on the value of an
					// enclosing region to a try nested in a handler or body.
					if ((b.catchTypes[l] != null) && (b.catchTypes[l].source != null)) {
						LocalRegister reg = b.catchTypes[l].source;
						if ((b.target != null) && (b.target.locals[l] != null)) {
							reg.mergeWith((b.target.locals[l].def).source);
						}

						ListNode targets = b.catches;
						while (targets != null) {
							FlowBlock target = (FlowBlock) targets.value;
							if ((target.target != null) && (target.target.locals[l] != null)) {
								reg.mergeWith((target.target.locals[l].def).source);
							}
							targets = targets.next;
						}
					}

					if (b.locals[l] != null) {
						LocalRegister reg = b.locals[l].def.source;

						visited = new ListNode(b.target);

						// visited is reset before allPathsReach walks virtual blocks, so each walk
						// stops on cycles; it holds no virtual block, so a definition that comes
						// round a loop to this block's own use is followed into its region too.
						if (reg != null && !allPathsReach(b.locals[l].reaching, l)) {
							// Some reaching use lies outside head and tail blocks, so the value
							// leaves the region: it joins the use after the region, and after each
							// handler whose next block lacks a visited definition of the slot.
							if (b.unmatchedSucc != null) {
								reg.mergeWith(b.unmatchedSucc.catchTypes[l].source);
							}

							ListNode successors = b.catches;

							while (successors != null) {
								FlowBlock succ_node = (FlowBlock) successors.value;
								if ((succ_node.unmatchedSucc != null)
										&& ((succ_node.target.next.locals[l] == null)
												|| (succ_node.target.next.locals[l].def.visited == false))) {
									reg.mergeWith(succ_node.unmatchedSucc.catchTypes[l].source);
								}
								successors = successors.next;
							}
						}
					}

					if (b.catchTypes[l] != null && b.locals[l] != null) {
						LocalRegister reg1 = b.catchTypes[l].source;
						LocalRegister reg2 = (b.locals[l].def).source;

						// One side must be a register that is not virtual only; the merge starts
						// from reg1, so a use without a register merges nothing.
						if ((reg1 != null && !reg1.isVirtualOnly()) || (reg2 != null && !reg2.isVirtualOnly())) {
							if (reg1 != null) {
								reg1.mergeWith(reg2);
							}
						}
					}

					// A handler may be entered from any point of the try, so where what it takes at
					// its head is read, in it or after it, that is every definition in the try too.
					for (ListNode c = b.catches; c != null; c = c.next) {
						DefHolder h = ((FlowBlock) c.value).target.locals[l];
						visited = new ListNode(null);
						// b is the innermost region of the search, so a tail inside the try hands
						// the value on to b's own definition.
						if (h != null && h.def.source != null && !h.def.source.isVirtualOnly()
								&& reachesUse(h.reaching, l, new ListNode(b)))
							mergeDefs(h.def.source, b.target, l);
					}
				}
			} else if (b.instructions.size() > 0) {
				// 132 is the iinc opcode
				if (b.peekFirstInstruction().opcode == 132) {
					// iinc reads and writes the same slot, so its use and its definition must be
					// one variable.
					for (int l = code.getArgCount(); l < code.maxLocals; l++) {
						if ((b.locals != null) && (b.locals[l] != null) && (b.catchTypes != null)
								&& (b.catchTypes[l] != null) && (b).catchTypes[l].source != null && b.locals[l].def != null) {
							(b).catchTypes[l].source.mergeWith((b).locals[l].def.source);
						}
					}
				}
			}
			b = b.next;
		}
	}

	/**
	 * Merges into reg the registers of the definitions of slot l in the blocks from t on, also in
	 * the tries and handlers among them.
	 */
	static void mergeDefs(LocalRegister reg, FlowBlock t, int l) {
		// Runs to the end of the next chain from t; head definitions are skipped, and a virtual
		// block's handlers and target are entered recursively so nested tries are covered.
		for (; t != null; t = t.next) {
			Vector blocks = t.structured && t.conditions != null ? t.conditions : null;
			for (int i = 0; i < (blocks == null ? 1 : blocks.size()); i++) {
				FlowBlock d = blocks == null ? t : (FlowBlock) blocks.elementAt(i);
				if (!d.isHead && d.locals != null && d.locals[l] != null)
					reg.mergeWith(d.locals[l].def.source);
			}
			for (ListNode c = t.isVirtual ? t.catches : null; c != null; c = c.next)
				mergeDefs(reg, ((FlowBlock) c.value).target, l);
			if (t.isVirtual)
				mergeDefs(reg, t.target, l);
		}
	}

	/**
	 * True when one of the uses is in a block that is not virtual, head or tail, or a use that a
	 * region's head or end hands the value on to is. regions holds the virtual blocks whose regions
	 * enclose the uses, innermost first; the end of a region not among them may lead to any use.
	 */
	static boolean reachesUse(ListNode uses, int l, ListNode regions) {
		// A use in an ordinary block settles the answer at once; other blocks are entered at most
		// once per walk through visited.
		for (; uses != null; uses = uses.next) {
			FlowBlock u = ((DefUse) uses.value).block;
			if (!u.isVirtual && !u.isTail)
				return true;
			if (visited.contains(u))
				continue;
			visited.add(u);
			// At a tail the region ends: the innermost enclosing region's definition carries the
			// value on with that region popped, and with no region left any use may follow, so the
			// answer is true.
			if (u.isTail) {
				FlowBlock vb = regions == null ? null : (FlowBlock) regions.value;
				if (vb == null || vb.locals[l] != null && reachesUse(vb.locals[l].reaching, l, regions.next))
					return true;
				continue;
			}
			// A virtual block opens a region, pushed innermost, and both its target head and each
			// handler head are searched.
			ListNode inner = new ListNode(u);
			inner.next = regions;
			if (u.target.locals[l] != null && reachesUse(u.target.locals[l].reaching, l, inner))
				return true;
			for (ListNode c = u.catches; c != null; c = c.next) {
				DefHolder h = ((FlowBlock) c.value).target.locals[l];
				if (h != null && reachesUse(h.reaching, l, inner))
					return true;
			}
		}
		return false;
	}

	/**
	 * True when every entry of reaching lies in a head or tail block, following each virtual block
	 * once per walk into the list of its target's definition. The first entry in an ordinary block
	 * gives false; an empty list gives true. Each virtual block met must have a definition of slot
	 * l at its target.
	 */
	static boolean allPathsReach(ListNode reaching, int l) {
		ListNode node = reaching;

		while (node != null) {
			DefUse def1 = (DefUse) node.value;
			if (def1.block.isVirtual) {
				if (!visited.contains(def1.block)) {
					visited.add(def1.block);
					if (!allPathsReach((def1.block.target.locals[l]).reaching, l)) {
						return false;
					}
				}
			} else {
				if (!def1.block.isHead && !def1.block.isTail) {
					return false;
				}
			}
			node = node.next;
		}
		return true;
	}
}
