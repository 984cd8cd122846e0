package raldevel.javadis;

import java.util.Vector;

import raldevel.Decompiler;

class LocalRegister {
	
	/**
	 * name
	 */
	String name;

	/**
	 * type
	 */
	String type;

	/**
	 * definition block
	 */
	FlowBlock defBlock;
	
	/**
	 * definitions
	 */
	ListNode defs;
	
	/**
	 * uses
	 */
	ListNode uses;
	
	 /**
	  * next
	  */
	 LocalRegister next;
	 
	 /**
	  * index
	  */
	 int index;
	 
	 /**
	  * slot
	  */
	 int slot;
	 
	 /**
	  * first register
	  */
	 static LocalRegister first = null;
	 
	 /**
	  * last register
	  */
	 static LocalRegister last = null;
	 
	 /**
	  * all registers
	  */
	 static ListNode registers = null;
	 
	 /**
	  * is it named
	  */
	 boolean is_named = false;
	 
	 /**
	  * is it active ??
	  */
	 boolean active = true;

	 /**
	  * holds an int that no boolean gives, or is read or written with one
	  */
	 boolean intOnly = false;

	 /**
	  * constructor
	  */
	 public LocalRegister(DefUse def) {

		 // The register owns its definition list from the start; uses stay null until a merge adds
		 // some.
		 defs = new ListNode(def);
		 // The slot is taken from the first definition's index and is what same-slot merging
		 // compares later.
		 slot = def.index;
		 
		 // Registers are chained through the static first/last fields, so this state is shared by
		 // every instance and is never reset here.
		 if (first == null) 
		    first = this;

		 if (last != null) {
		    last.next = this;
		    // Indexes count up from the previous register, so the first one built gets 0, the next
		    // 1, and so on.
		    index = last.index + 1;
		 }
		 else
			 index = 0;
		 
		 last = this;

		 if (registers == null) 
			 registers = new ListNode(this);
		 else 
			 registers.add(this);		 
	}
	
	void mergeWith(LocalRegister reg) {
		
		// Merging into itself would add its own entries to the lists it is walking and then null
		// them out, so it is skipped.
		if (reg == this) return; //merge self ??
		if (reg == null) return;
		// Type compatibility is checked only when both types are known; if either is null the
		// merge goes ahead.
		if (reg.type != null && type != null) {
			
			if (!RegisterAllocator.isDefCompatible(reg.type, type)) {
				return;
			}			
		}
		
		// Every moved definition and use is repointed at this register so later lookups through
		// source find the survivor.
		for (ListNode p = reg.defs; p != null; p = p.next) {
			DefUse du = (DefUse) p.value;
			du.source = this;
			defs.add(du);
		}
	
		for (ListNode p = reg.uses; p != null; p = p.next) {
			DefUse du = (DefUse) p.value;
			du.source = this;
			if (uses == null) 
				uses = new ListNode(du);
			else 
				uses.add(du);
		}
		
		// The name already on this register wins; the merged one's name is taken only when this
		// one has none.
		if (name == null) {
			name = reg.name;
		}
		
		// The absorbed register is emptied but stays in the static list; the caller marks it
		// inactive.
		reg.defs = null;
		reg.uses = null;
		
	}
	
	public static void printAll() {
		System.out.println("/*");
		for (ListNode p = registers; p != null; p = p.next) {
			System.out.println(p.value);
		}
		System.out.println("*/");
	}
	
	/**
	 * Sets type, not name, from the first non-null label, and definitions are searched before
	 * uses.
	 */
	void pickType() {
		//use defs first 
		for (ListNode p = this.defs; p != null; p = p.next) {
			DefUse du = (DefUse) p.value;
			if (du.label != null) {
				type = du.label;
				return;
			}
		}
		
		for (ListNode p = this.uses; p != null; p = p.next) {
			DefUse du = (DefUse) p.value;
			if (du.label != null) {
				type = du.label;
				return;
			}
		}		
	}
	
	static void pickTypes() {
		for (ListNode p = registers; p != null; p = p.next) {
			((LocalRegister) p.value).pickType();
		}	
	}
	
	public static boolean anyUntyped() {
		for (ListNode p = registers; p != null; p = p.next) {
			LocalRegister st = (LocalRegister) p.value;
			// An "obj" type counts as untyped, the same as null.
			if (st.type == null || st.type.equals("obj")) {
				return true;
			}
		}
		return false;
	}
	
	 /**
	  * assign register names
	  * @param code code/frame
	  * @param start start block
	  */
	 public static void assignRegisters(CodeAttribute code, FlowBlock start) {
	 
		 // Parameter names are collected first so locals never reuse them; addIfAbsent drops a
		 // repeated name.
		 StringList names = null;
		 StringList classes = code.classReader.getFieldRefNames();
		 
		 for(int i = 0; i < code.getArgCount(); i++) {
			 if(names == null)
				 names = new StringList(code.getLocalName(i));
			 else
				 names.addIfAbsent(code.getLocalName(i));
		 }
		 
		 typeReceivers(code);
		 //register name
		 for (ListNode p = registers; p != null; p = p.next) {
			 LocalRegister st = (LocalRegister) p.value;
		 	if(!st.active) continue;
		 	st.setTypeAndName(code); 
		 	if (Decompiler.debug) {
		 		System.out.println("pre: reg= "+st);
		 	}
		 } 
		 typeBooleans(code);
		 
		 //merge same type local reg
		 if (Decompiler.debug) {
			 System.out.println("before merge same type local reg");
		 }
		 // Pairwise pass: a later active register in the same slot with an equal type, known and
		 // not the placeholder obj of a still untyped store, is folded into the earlier one and
		 // deactivated, unless one is the catch parameter of a handler that lies in a handler of
		 // the other (a finally copied into a catch nests them), so the two get their own names.
		 for (ListNode p = registers; p != null; p = p.next) {
			 LocalRegister reg = (LocalRegister) p.value;
			 if (!reg.active) continue;
			 for (ListNode p2 = p.next; p2 != null; p2 = p2.next) {
			   LocalRegister reg2 = (LocalRegister) p2.value;
			   if (!reg2.active) continue;
			   if (reg2.slot == reg.slot && reg2.type != null && !reg2.type.equals("obj")
					   && reg2.type.equals(reg.type) && !reg.nestsCatch(reg2)) {
				   if (Decompiler.debug) {
					   System.out.println("reg= "+reg);		   
					   System.out.println("reg2= "+reg2);
				   }
				   reg.mergeWith(reg2);
				   if (Decompiler.debug) {
					   System.out.println("merged= "+reg);	
				   }
				   reg2.active = false;
			   }
			 }
		 }
		 if (Decompiler.debug) {
			 System.out.println("after merge same type local reg");
		 }
		 
		 //reconstruct
		 ListNode head = null, tail = null;
		 // The list is relinked in place, reusing the nodes of the active registers, so inactive
		 // ones drop out without new allocation.
		 for (ListNode p = registers; p != null; p = p.next) {
			 LocalRegister reg = (LocalRegister) p.value;
			 if(reg.active) {
				 if (head == null) {
					 head = tail = p;			 
				 }
				 else {
					 tail.next = p;
					 tail = tail.next;
				 }
			 }
		 }
		 if (tail != null)
			 tail.next = null;	 
		 registers = head;
		 
		 for (ListNode p = registers; p != null; p = p.next)	{
			 LocalRegister reg = (LocalRegister) p.value; 
			 reg.defBlock = null;
	  
			 // common_loop stays non-null only when every definition and every use sits in a block
			 // with the same loop.
			 LoopNode common_loop = null;
			 for (ListNode d = reg.defs; d != null; d = d.next) {
				 DefUse du = (DefUse) d.value;
				 if (du.block.loop == null) {
					 common_loop = null;
				     break;
				 }
				 else if (common_loop == null) {
					 common_loop = du.block.loop;
				 }
				 else if (du.block.loop != common_loop) {
					 common_loop = null;
					 break;
				 }
			 }
			 if (common_loop != null) {
				 for (ListNode d = reg.uses; d != null; d = d.next) {
					 DefUse u = (DefUse) d.value;
					 if (u.block.loop != common_loop) {
						 common_loop = null;
						 break;
					 }
				 }
			 }
	  
			 for (ListNode d = reg.defs; d != null; d = d.next) {
				 try {
					 DefUse du = (DefUse) d.value;

					 // A definition is a declaration-block candidate when it is outside any
					 // loop, or when all references share one loop.
					 if (common_loop != null || du.block.loop == null) {
						 boolean found_defblock = true;
						  
						 // dominance is only checked for blocks without catch info
						 if (du.block.catchInfo == null) {
							 for (ListNode d2 = reg.defs; d2 != null; d2 = d2.next) {
								 DefUse dd = (DefUse) d2.value;
								 // The candidate block must dominate the blocks of every other
								 // definition and use of the register.
								 if (du != dd && !LoopNode.dominatesBlock(du.block, dd.block)) {
									 found_defblock = false;
									 break;
								 }
							 }
		
							 if (found_defblock) {
								 for (ListNode d2 = reg.uses; d2 != null; d2 = d2.next) {
									 DefUse dd = (DefUse) d2.value;
									 if (du != dd && !LoopNode.dominatesBlock(du.block, dd.block)) {
										 found_defblock = false;
										 break;
									 }
								 }
							 }
						 }
	
						 // The candidate also needs exactly one predecessor and a definition that
						 // does not print inside an expression; the first definition passing all
						 // tests wins.
						 if (found_defblock && du.block.preds != null
								 && (du.block.preds.next == null) && !storesInPlace(du, code)) {
							 reg.defBlock = du.block;
							 break;
						 }
					 }
				 }
				 catch(Exception e) {
					 System.out.println("// e1= " + e+", " + d.value);
				 }
			 }
			 
			 try {
				 // Rerun after merging, since the merged register has more definitions and uses to
				 // take type and name from.
				 reg.setTypeAndName(code);
			 }
			 catch(NullPointerException e) {
				 System.out.println("// Exception in set_type_and_name: "+e);
			 }

			 if (reg.defBlock != null) {
				 reg.defBlock.addLocalVariable(reg);
			 }
			 else {			 
				 try {			 
					 if (common_loop != null) {			 
						 reg.defBlock = LoopNode.findUndominatedBlock(reg.defs);
						 if (reg.defBlock != null) {
							 reg.defBlock.addLocalVariable(reg);
						 }
					 }
					 else {
						 // Without a shared loop or dominating definition, the variable is
						 // declared in the start block.
						 reg.defBlock = start;
						 start.addLocalVariable(reg);
					 }
				 }
				 catch(Exception e) {
					 System.out.println("// e2= " + e+", in find_idom");
				 }
			 }
			 
			//assign name
			if(names == null && classes == null) {
				names = new StringList(reg.name);
				reg.is_named = true;
			}
			else if((names != null && names.contains(reg.name)) || (classes != null && classes.contains(reg.name))) {
				// A register that already holds a unique name keeps it.
				if(reg.is_named)
					continue;
				int k = 1;
				String new_name;
				// Numeric suffixes are tried from 1 upward until neither a collected name nor a
				// class name matches, e.g. "i" taken gives "i1".
				for(new_name = reg.name + k; (names != null && names.contains(new_name)) 
						|| (classes != null && classes.contains(new_name)); new_name = reg.name + k)
					k++;
				reg.name = new_name;
				if(names == null)
					names = new StringList(reg.name);
				else
					names.add(reg.name);
				reg.is_named = true;
			} 
			else {
				if(names == null)
					names = new StringList(reg.name);
				else
					names.add(reg.name);
				reg.is_named = true;
			}
			
		}
	}
	
	// true when the definition du is a store that prints inside an expression, where no
	// declaration can stand
	static boolean storesInPlace(DefUse du, CodeAttribute code) {
		 Instruction store = null;
		 for (int i = 0; i < du.block.instructions.size(); i++) {
			 Instruction p = (Instruction) du.block.instructions.elementAt(i);
			 if (CodeAttribute.localOp(p) >= 0x36 && CodeAttribute.localSlot(p) == du.index)
				 store = p;
		 }
		 return store != null && ExprBuilder.inExpression(store, code);
	}

	/**
	 * A local loaded as the receiver of a call takes the class the call names, which is its
	 * static type in the source, rather than the type of the value stored in it: a local of a
	 * superclass that holds an instance of a subclass is called through the superclass, whose
	 * method may declare other exceptions. The receiver is the value below the call's arguments.
	 */
	static void typeReceivers(CodeAttribute code) {
		 // invokevirtual (0xb6) and invokeinterface (0xb9) on a local loaded by aload (0x19)
		 for (Instruction p = code.instructions; p != null; p = p.next) {
			 if (p.opcode != 0xb6 && p.opcode != 0xb9) continue;
			 MemberRef mp = (MemberRef) code.classReader.getConstant(p.readUShort());
			 String cls = mp.getClassName();
			 int at = p.findProducer(p, code, mp.getArgCount(), false);
			 Instruction r = at < 0 ? null : code.getInstructionAt(at);
			 int slot = r == null || CodeAttribute.localOp(r) != 0x19 ? -1 : CodeAttribute.localSlot(r);
			 DefUse du = slot < code.getArgCount() || r.block.catchTypes == null ? null : r.block.catchTypes[slot];
			 if (du != null && du.source != null && !cls.equals("Object") && !cls.startsWith("[")
					 && !cls.equals(code.classReader.simplifyName(du.source.type)))
				 du.source.type = cls;
		 }
	}

	/**
	 * & | ^ of booleans: where an operand or the local that takes the value is boolean, the locals
	 * loaded as operands, also of an & | ^ inside, and that local are boolean too, as are the two
	 * locals of a copy and a local that takes an element of a boolean array; repeated while a
	 * local changes type. The locals of an & | ^ or a copy with an int that no boolean gives, also
	 * a local that holds one, are ints instead. Run again once the arrays' locals are typed.
	 */
	static void typeBooleans(CodeAttribute code) {
		 for (boolean more = true; more; ) {
			 more = false;
			 for (Instruction p = code.instructions; p != null; p = p.next) {
				 // iand, ior or ixor (0x7e, 0x80, 0x82), or an iload (0x15) or baload (0x33) whose value an istore (0x36) takes
				 Instruction s = p.next;
				 int slot = s == null || CodeAttribute.localOp(s) != 0x36 ? -1 : CodeAttribute.localSlot(s);
				 // or a conditional expression whose value it takes
				 Instruction t = slot < 0 ? null : code.getInstructionAt(s.findProducer(s, code, 0, false));
				 Instruction v = t != null && ExprBuilder.isBranchInstruction(t) ? t : p;
				 if (v == p && p.opcode != 0x7e && p.opcode != 0x80 && p.opcode != 0x82 && (slot < 0 || CodeAttribute.localOp(p) != 0x15 && p.opcode != 0x33))
					 continue;
				 ListNode regs = new ListNode(slot < code.getArgCount() || s.block.locals == null
						 || s.block.locals[slot] == null ? null : s.block.locals[slot].def.source);
				 loadRegisters(v, code, regs);
				 boolean bool = "boolean".equals(ExprBuilder.stackTypeOf(v, 0, true, code));
				 for (ListNode r = regs; r != null; r = r.next)
					 bool |= r.value != null && "boolean".equals(((LocalRegister) r.value).type);
				 boolean ints = ExprBuilder.isInt(v, code);
				 for (ListNode r = regs; r != null; r = r.next)
					 ints |= takesInt((LocalRegister) r.value, code);
				 for (ListNode r = regs; ints && r != null; r = r.next) {
					 // the locals of an & | ^ or a copy with an int that no boolean gives are ints
					 LocalRegister reg = (LocalRegister) r.value;
					 if (reg != null && !reg.intOnly) {
						 reg.intOnly = true;
						 more = true;
					 }
					 if (reg != null && "boolean".equals(reg.type)) {
						 for (ListNode d = reg.defs; d != null; d = d.next)
							 intName((DefUse) d.value);
						 for (ListNode u = reg.uses; u != null; u = u.next)
							 intName((DefUse) u.value);
						 reg.type = "int";
						 reg.name = null;
						 reg.setTypeAndName(code);
						 more = true;
					 }
				 }
				 for (ListNode r = regs; bool && !ints && r != null; r = r.next) {
					 LocalRegister reg = (LocalRegister) r.value;
					 if (reg != null && "int".equals(reg.type)) {
						 reg.type = "boolean";
						 reg.name = null;
						 reg.setTypeAndName(code);
						 more = true;
					 }
				 }
			 }
		 }
	}

	// the block's name of the local of du is int
	static void intName(DefUse du) {
		 if (du.block.localNames != null)
			 du.block.localNames[du.index] = "int";
	}

	// the registers whose stores takesInt reads, so that locals stored from each other end the walk
	static Vector reading = new Vector();

	// reg holds only ints: it is known to, or a definition stores an int that no boolean gives
	static boolean takesInt(LocalRegister reg, CodeAttribute code) {
		 if (reg == null || reg.intOnly || reading.contains(reg))
			 return reg != null && reg.intOnly;
		 reading.addElement(reg);
		 for (ListNode d = reg.defs; d != null && !reg.intOnly; d = d.next) {
			 DefUse du = (DefUse) d.value;
			 for (int i = 0; i < du.block.instructions.size(); i++) {
				 Instruction p = (Instruction) du.block.instructions.elementAt(i);
				 reg.intOnly |= CodeAttribute.localOp(p) == 0x36 && CodeAttribute.localSlot(p) == du.index
						 && ExprBuilder.isInt(code.getInstructionAt(p.findProducer(p, code, 0, false)), code);
			 }
		 }
		 reading.removeElement(reg);
		 return reg.intOnly;
	}

	/**
	 * Adds to regs the register of the int local that p loads, or those of the operands of p, an
	 * & | ^, and of an & | ^ inside it.
	 */
	static void loadRegisters(Instruction p, CodeAttribute code, ListNode regs) {
		 // iload (0x15); iand, ior or ixor
		 int slot = p == null || CodeAttribute.localOp(p) != 0x15 ? -1 : CodeAttribute.localSlot(p);
		 if (p != null && (p.opcode == 0x7e || p.opcode == 0x80 || p.opcode == 0x82)) {
			 loadRegisters(code.getInstructionAt(p.findProducer(p, code, 0, false)), code, regs);
			 loadRegisters(code.getInstructionAt(p.findProducer(p, code, 1, false)), code, regs);
		 } else if (p != null && ExprBuilder.isBranchInstruction(p)) {
			 // the values of the two branches of a conditional expression
			 Instruction jump = ExprBuilder.branchEnd(p, code);
			 if (jump != null) {
				 loadRegisters(jump.prev, code, regs);
				 loadRegisters(code.getInstructionAt(jump.offset + jump.readShort()).prev, code, regs);
			 }
		 } else if (slot >= code.getArgCount() && p.block.catchTypes != null && p.block.catchTypes[slot] != null) {
			 regs.add(p.block.catchTypes[slot].source);
		 }
	}

	/**
	 * An empty block is skipped by following target first, then next; null means the chain ran out
	 * of instructions.
	 */
	static Instruction firstInstruction(FlowBlock block) {
		if (block.instructions.size() > 0) 
			return (Instruction) block.instructions.elementAt(0);
    
		if (block.target == null) {
			if (block.next == null) 
				return null;
			else
				return firstInstruction(block.next);
		} 
		else
			return firstInstruction(block.target);    
	}
	 
	void setTypeAndName (CodeAttribute code) {
		 Instruction ins = null;
		 for (ListNode d = defs; d != null; d = d.next) {
			 DefUse du = (DefUse) d.value;
			 // Block localNames are indexed by the definition or use index; the first known type
			 // replaces null or "obj", and "boolean" may replace "int".
			 if (du.block.localNames != null && du.block.localNames[du.index] != null) {
				 if (type == null || type.equals("obj")) {
					 type = du.block.localNames[du.index];
				 }
				 else if (type.equals("int") && du.block.localNames[du.index].equals("boolean")) {
					 type = du.block.localNames[du.index]; 
				 }
			 }
		 }
		 for (ListNode u = uses; u != null; u = u.next) {
			 DefUse du = (DefUse) u.value;
			 if (du.block.localNames != null && du.block.localNames[du.index] != null) {
				 if (type == null || type.equals("obj")) {
					 type = du.block.localNames[du.index];
				 }
				 else if (type.equals("int") && du.block.localNames[du.index].equals("boolean")) {
					 type = du.block.localNames[du.index]; 
				 }
			 }
		 }
	
		 // The name comes from the first definition, then use, whose block leads to an
		 // instruction; later ones are ignored once set.
		 for (ListNode d = defs; d != null; d = d.next) {
			 DefUse du = (DefUse) d.value;
			 if (name == null) {
				 try {
					 ins = firstInstruction(du.block);
				 }
				 catch(NullPointerException e) {
					 System.out.println("// Exception in get_first_ins: "+e);
				 }
				 if (ins != null)
					 name = code.localNameWithType(du.index, ins, 
							 true, type);
			 }
		 }

		 for (ListNode u = uses; u != null; u = u.next) {
			 DefUse du = (DefUse) u.value;
			 if (name == null) {
				 try {
					 ins = firstInstruction(du.block);
				 }
				 catch(NullPointerException e) {
					 System.out.println("// Exception in get_first_ins: "+e);
				 }
				 if (ins != null)
					 name = code.localNameWithType(du.index, ins, 
							 true, type);
			 }
		 }
	}
	 
	/**
	 * Only registers referenced at least once in a block that is not virtual, head or tail are
	 * kept; the list is rebuilt from fresh nodes.
	 */
	public static void retainNonVirtual() {
		 ListNode head = null;
		 for (ListNode p = registers; p != null; p = p.next) {
			 LocalRegister st = (LocalRegister) p.value;
			 boolean real_reg = false;

			 for (ListNode d = st.defs; d != null; d = d.next) {
				  DefUse du = (DefUse) d.value;
				  if (! du.block.isVirtual && ! du.block.isHead &&
						  ! du.block.isTail)
					  real_reg = true;
			 }
			 for (ListNode u = st.uses; u != null; u = u.next) { 
				  DefUse du = (DefUse) u.value;
				  if (! du.block.isVirtual && ! du.block.isHead &&
						  ! du.block.isTail)
					  real_reg = true;
			 }

			 if (real_reg) {
				 if (head == null)
					 head = new ListNode(st);
				 else
					 head.add(st);
			 }
		 }
		 registers = head;
	}
	 
	public String toString() {
		 String str = "reg "+index+": ";
		 str += "\n\tdef_block= "+defBlock;
		 if (defBlock != null)
			 str += "\n\tdef_sblock= "+defBlock.owner;
		 str += "\n\ttype: "+type;
		 str += "\n\tname: "+name;
		 str += "\n\tdefs: ";
		 for (ListNode d = defs; d != null; d = d.next) {
			 DefUse du = (DefUse) d.value;
			 str += " -(B"+du.block.number+"("+du.block.blockId;
			 if (du.block.isHead)
				 str += ", HEAD";
			 if (du.block.isTail)
				 str += ", TAIL";
			 if (du.block.isVirtual)
				 str += ", VIR";
			 str += ", "+(du.block.entry == null ? "-" : ""+du.block.entry.nesting)+"), ";
			 str += du.index+")- ";
		 }
		 if (uses == null)
			 return str+"\n";
		 else {
			 str += "\n\tuses: ";
			 for (ListNode u = uses; u != null; u = u.next) {
				 DefUse du = (DefUse) u.value;
				 str += " -(B"+du.block.number+"("+du.block.blockId;
				 if (du.block.isHead)
					 str += ", HEAD";
				 if (du.block.isTail)
					 str += ", TAIL";
				 if (du.block.isVirtual)
					 str += ", VIR";
				 str += ", "+(du.block.entry == null ? "-" : ""+du.block.entry.nesting)+"), ";
				 str += du.index+")- ";
			 }
			 return str+"\n";
		 }
	}
	 
	/**
	 * True when a handler region where this register is a catch parameter lies in one where reg
	 * is, or the other way round. A region lies in another through the virtual blocks that
	 * enclose its head.
	 */
	boolean nestsCatch(LocalRegister reg) {
		 for (ListNode d = defs; d != null; d = d.next) {
			 FlowBlock b = ((DefUse) d.value).block;
			 for (ListNode d2 = reg.defs; b.catchInfo != null && d2 != null; d2 = d2.next) {
				 FlowBlock b2 = ((DefUse) d2.value).block;
				 if (b2.catchInfo == null || b.entry == b2.entry)
					 continue;
				 for (FlowBlock h = b.entry; h != null; h = h.enclosingBlock == null ? null : h.enclosingBlock.entry)
					 if (h == b2.entry)
						 return true;
				 for (FlowBlock h = b2.entry; h != null; h = h.enclosingBlock == null ? null : h.enclosingBlock.entry)
					 if (h == b.entry)
						 return true;
			 }
		 }
		 return false;
	}

	/**
	 * True also when the register has no definitions or uses at all.
	 */
	boolean isVirtualOnly () {
		 for (ListNode d = defs; d != null; d = d.next) {
			 DefUse du = (DefUse) d.value;
			 if (! du.block.isVirtual && ! du.block.isHead && ! du.block.isTail) {
				 return false;
			 }
		 }

		 for (ListNode u = uses; u != null; u = u.next) { 
			 DefUse du = (DefUse) u.value;
			 if (! du.block.isVirtual && ! du.block.isHead && ! du.block.isTail) {
				 return false;
			 }
		 }
		 return true;	 
	}
}
