package raldevel.javadis;

import java.io.DataOutputStream;
import java.io.IOException;

import raldevel.Decompiler;

/**
 * Code Attribute
 */
class CodeAttribute extends RawAttribute implements Opcodes
{
	 int maxStack, maxLocals, codeLength;
	 Instruction instructions;
	 OrderedNode exceptionTable[];
	 RawAttribute attributes[];
	 IntObjectMap instructionIndex;
	 FlowBlock firstBlock;
	 StructBlock flowGraph;
	
	 boolean flowAnalyzed, hasSwitch;
	 boolean regionUnresolved; // a try body or handler that StructBlock.flowAnalysis left unresolved
	 ListNode localTypes[];
	 MethodInfo method;
	 LocalVariableTable localVariableTable;
	 LineNumberAttribute lineNumberTable;
	 ByteReader codeBytes;
	 static boolean typeAmbiguous;
	
	 CodeAttribute(ClassReader cr, int nameIndex, int length, MethodInfo meth) throws IOException {
		super(cr, nameIndex, length);
		method = meth;
		maxStack = cr.input.readUnsignedShort();
		maxLocals = cr.input.readUnsignedShort();
		codeLength = cr.input.readInt();
		flowAnalyzed = false;
		hasSwitch = false;
		if (maxLocals > 0) {
			localTypes = new ListNode[maxLocals];
			for (int i = 0; i < maxLocals; i++)
				localTypes[i] = null;
		} else
			localTypes = null;
		readInstructions();
		readExceptionTable();
		readAttributes();
	}
	
	 void write(DataOutputStream out) throws IOException {
		super.write(out);
		out.writeShort(maxStack);
		out.writeShort(maxLocals);
		out.writeInt(codeLength);
		if (codeLength > 0)
			codeBytes.write(out);
		writeExceptionTable(out);
		Chars.writeAttributes(out, attributes);
	}
	
	 void emit() throws IOException {
		resolveInstructions();
		if (Chars.analyzeCode == true && instructions != null) {
			if (Decompiler.showWarnings == true && flowAnalyzed == false)
				classReader
						.writeLine("// WingDis cannot analyze control flow of this method fully");
			if (Chars.showLineNumbers == true && lineNumberTable != null)
				lineNumberTable.entries.apply(this);
			if (instructions != null) {
				try {
					printLocals();
				} catch (Exception e) {
					System.out.println("// in print local: " + e);
				}
				if (Decompiler.printBlocks == true || flowAnalyzed == false) {
					//print in block-by-block
					FlowBlock bbp = firstBlock;
					FlowBlock prev = null;
					Descriptors.printMode = 2;
					while (bbp != null) {
						try {
							// A block with two or more predecessors always gets a label at column
							// zero.
							if (bbp.preds != null && bbp.preds.next != null)
								classReader.writeLine("B" + bbp.blockId + ":");
							else if (bbp.preds != null) {
								if ( prev!= null && prev.loop != null && prev.loop.containsBlock(bbp) ){
									if ( ((FlowBlock)bbp.preds.value).isSwitch ){
										classReader.writeLine("B" + bbp.blockId + ":");
									} else if ( Chars.indentLabels)
										classReader.writeLine(StructBlock.indent + "B" + bbp.blockId + ":");
								} else 
										classReader.writeLine("B" + bbp.blockId
									+ ":");
							
							}	else
								classReader.writeLine(StructBlock.indent + "B"
										+ bbp.blockId + ":");
							if ( bbp.instructions.size() >0 ){
								Instruction instr = bbp.peekFirstInstruction();
								classReader.write( ExprBuilder.render(instr,Chars.NEWLINE,this) );
							}
						} catch (Exception e) {
							System.out.println("Exception " + e + " during print " + bbp );
						}
						prev  = bbp;
						// The block-by-block print walks tryStart links, not next.
						bbp = bbp.tryStart;
					}
				} else if (flowGraph != null && flowAnalyzed == true) {
					//print basic blocks as structs
					try {
						flowGraph.print(this);
					} catch (Exception e) {
						System.out.println("// in print code: " + e);
					}
				}
			}
			if (attributes != null) {
				for (int i = 0; i < attributes.length; i++) {
					// Line numbers were already printed explicitly, and locals are handled by
					// printLocals, so both are skipped here.
					if ((attributes[i] instanceof LineNumberAttribute) //already called explicitly
							|| (attributes[i] instanceof LocalVariableTable))
						continue;
					classReader.writeLine(StructBlock.indent + StructBlock.indent
							+ StructBlock.indent + attributes[i]);
				}
			}
		}
	}
	
	/**
	 * Runs four passes over the instruction list in order: jump targets, block splitting,
	 * successor links and type inference. Any instruction whose pass throws is unlinked from the
	 * list and cleared from the index, so later passes skip it.
	 */
	private void resolveInstructions() throws IOException {
		if (instructions == null)
			return;
		Instruction currInstr = instructions;
		Instruction prevInstr = null;
		while (currInstr != null) {
			try {
				currInstr.markJumpTargets(this);
				prevInstr = currInstr;
				currInstr = currInstr.next;

			} catch (Exception e) {
				if (prevInstr != null) {
					prevInstr.next = currInstr.next;
				} else
					instructions = currInstr.next;
				instructionIndex.put(currInstr.offset, null);
				currInstr = currInstr.next;
			}
		}
		//mark first instruction as subroutine target
		instructions.isSubroutineTarget = true;
		FlowBlock currBB = null;
		currInstr = instructions;
		prevInstr = null;

		// These statics are shared by all methods and must be reset here, before blocks are built,
		// so that block numbering and local counts start fresh for this method.
		Instruction.pendingSplit = false;
		FlowBlock.blockCount = 0;
		FlowBlock.localCount = maxLocals;
		while (currInstr != null) {
			try {
				currBB = currInstr.beginBlock(currBB,
						Instruction.pendingSplit, this);
				prevInstr = currInstr;
				currInstr = currInstr.next;
			} catch (Exception e) {
				if (prevInstr != null)
					prevInstr.next = currInstr.next;
				else
					instructions = currInstr.next;
				instructionIndex.put(currInstr.offset, null);
				currInstr = currInstr.next;
			}

		}
		firstBlock = instructions.block;
		currInstr = instructions;
		prevInstr = null;

		while (currInstr != null) {
			try {
				currInstr.linkSuccessors(this);
				prevInstr = currInstr;
				currInstr = currInstr.next;

			} catch (Exception e) {
				if (prevInstr != null)
					prevInstr.next = currInstr.next;
				else
					instructions = currInstr.next;
				instructionIndex.put(currInstr.offset, null);
				currInstr = currInstr.next;
			}

		}
		currInstr = instructions;
		prevInstr = null;
		while (currInstr != null) {
			try {
				currInstr.inferVarTypes(this);
				prevInstr = currInstr;
				currInstr = currInstr.next;
			} catch (Exception e) {
				if (prevInstr != null)
					prevInstr.next = currInstr.next;
				else
					instructions = currInstr.next;
				instructionIndex.put(currInstr.offset, null);
				currInstr = currInstr.next;
			}

		}
		firstBlock.renumber(0);
		if (Decompiler.debugFlow == true) {
			FlowBlock bbp = firstBlock;
			while (bbp != null) {
				System.out.println("bbp= " + bbp);
				bbp = bbp.next;
			}
		}
		FlowBlock.resetAndStructure(firstBlock, this);
		FlowBlock.collapseChains(firstBlock);

		// flow analysis
		try {
			// A synthetic head block is placed before the first real block so that flow analysis
			// and local definition have a single entry with no predecessors.
			FlowBlock flowHeader = new FlowBlock();
			flowHeader.linkSucc(firstBlock);
			firstBlock.linkPred(flowHeader);
			flowHeader.next = firstBlock;
			RegisterAllocator.createLocalDefs(flowHeader, this);
			flowHeader.isHead = true;
			// The register list is cleared before analysis so that registers from the previously
			// analyzed method are not carried over.
			LocalRegister.registers = null;
			flowGraph = StructBlock.flowAnalysis(flowHeader, -1, -1, 0,
					this);
			LocalRegister.retainNonVirtual();
			try { //assignment
				LocalRegister.assignRegisters(this, flowHeader);
				if (LocalRegister.anyUntyped()) {
					currInstr = instructions;
					while (currInstr != null) {
						currInstr.refineStoreType(this);
						currInstr = currInstr.next;
					}
					LocalRegister.typeBooleans(this);
				}
			} catch (Exception e) {
				System.out.println("//in resolving confolicting types= " + e);
			}
			if (Decompiler.debugRegisters)
				LocalRegister.printAll();
			// flowAnalyzed stays false when the structured graph is missing or still has an
			// unresolved region, also a nested one, and emit then falls back to printing block by
			// block.
			if (flowGraph == null || flowGraph.succs != null || flowGraph.preds != null || regionUnresolved)
				return;
			flowAnalyzed = true;
		} catch (Exception e) {
			System.out.println("// in flow analysis: " + e);
			flowGraph = null;
			return;
		}
	}
	
	private void writeCodeBytes(DataOutputStream out) throws IOException {
		if (codeLength > 0)
			codeBytes.write(out);
	}
	
	private void readInstructions() throws IOException {
		if (codeLength <= 0)
			return;
		ByteReader bytes = new ByteReader(classReader.input, codeLength);
		if (Decompiler.keepCodeBytes == true)
			codeBytes = bytes;
		if (Chars.analyzeCode == false)
			return;
		Instruction currInstr = null;
		instructions = null;
		instructionIndex = new IntObjectMap();
		firstBlock = null;
		IntList switchList = null;
		int location, padBytes, low, npairs, numKeys, opcode, wideOpcode;
		int pc;
		int[] targetList;
		int[] keyList;
		byte[] instBytes;
		while ((pc = bytes.getPosition()) < codeLength) {
			opcode = bytes.readByte() & 0xff;
			if (opcode == 171) { //lookupswitch
				// The switch operands start on the next 4-byte boundary measured from the method's
				// code start; for a switch at pc 5 the opcode ends at 6, so 4 - 6 % 4 = 2 pad
				// bytes, and a remainder of 0 gives 4, which is reset to 0.
				padBytes = 4 - (pc + 1) % 4;
				if (padBytes == 4)
					padBytes = 0;
				bytes.skip(padBytes);
				location = bytes.readInt(); //default
				npairs = bytes.readInt();
				// Each lookupswitch pair takes 8 bytes, so a count larger than the bytes left in
				// the code is rejected before the arrays are allocated.
				if (npairs < 0 || npairs > (codeLength - bytes.getPosition()) / 8)
					throw new IOException("invalid lookupswitch at " + pc);
				int[] matchList = new int[npairs];
				targetList = new int[npairs];
				for (int i = 0; i < npairs; i++) {
					matchList[i] = bytes.readInt();
					targetList[i] = bytes.readInt();
				}
				hasSwitch = true;
				if (switchList == null)
					switchList = new IntList(pc);
				else
					switchList.add(pc);
				if (currInstr == null) {
					instructions = new SwitchInstruction(pc,
							opcode, location, matchList, targetList, this);
					currInstr = instructions;
				} else {
					currInstr.appendSwitch(pc, opcode, location,
							matchList, targetList, this);
					currInstr = currInstr.next;
				}
			} else if (opcode == 170) { //tableswitch
				padBytes = 4 - (pc + 1) % 4;
				if (padBytes == 4)
					padBytes = 0;
				bytes.skip(padBytes);
				location = bytes.readInt(); //default
				low = bytes.readInt();
				// Computed as a long so that high - low + 1 cannot overflow int; with low 1 and
				// high 3 there are 3 keys, each with one 4-byte offset, which the bound below
				// checks against the remaining code.
				long keyCount = (long) bytes.readInt() - low + 1; //keys
				if (keyCount < 0 || keyCount > (codeLength - bytes.getPosition()) / 4)
					throw new IOException("invalid tableswitch at " + pc);
				numKeys = (int) keyCount;
				keyList = new int[numKeys];
				targetList = new int[numKeys];
				hasSwitch = true;
				for (int i = 0; i < numKeys; i++) {
					keyList[i] = low + i;
					targetList[i] = bytes.readInt();
				}
				if (switchList == null)
					switchList = new IntList(pc);
				else
					switchList.add(pc);
				if (currInstr == null) {
					instructions = new SwitchInstruction(pc,
							opcode, location, keyList, targetList, this);
					currInstr = instructions;
				} else {
					currInstr.appendSwitch(pc, opcode, location, keyList,
							targetList, this);
					currInstr = currInstr.next;
				}
			} else if (opcode == 196) { //wide modifier
				wideOpcode = bytes.readByte() & 0xff;
				// checking for iinc
				if (wideOpcode == 132)
					instBytes = bytes.readBytes(4);
				else
					instBytes = bytes.readBytes(2); //local var index
				if (currInstr == null) {
					instructions = new Instruction(pc, wideOpcode, instBytes,
							this, true);
					currInstr = instructions;
				} else {
					currInstr.append(pc, wideOpcode, instBytes, this,
							true);
					currInstr = currInstr.next;
				}
			} else {
				// The table gives the full instruction length including the opcode byte, so one
				// byte less is read as operands; length 1 or less leaves the operands null.
				int instLength = instructionLengths[opcode];
				if (instLength > 1)
					instBytes = bytes.readBytes(instLength - 1);
				else
					instBytes = null;
				if (currInstr == null) {
					instructions = new Instruction(pc, opcode, instBytes,
							this, false);
					currInstr = instructions;
				} else {
					currInstr.append(pc, opcode, instBytes, this);
					currInstr = currInstr.next;
				}
			}
			// Every decoded instruction is indexed by its starting pc so that jumps, switches and
			// exception entries can look it up by offset.
			instructionIndex.put(pc, currInstr);
		}
		// Switches are resolved only after the whole method has been read, because their targets
		// can point at instructions that were not yet in the index.
		if (switchList != null) {
			while (switchList != null) {
				((SwitchInstruction) getInstructionAt(switchList.value))
						.resolve(this);
				switchList = switchList.next;
			}
		}
	}
	
	private void writeExceptionTable(DataOutputStream out) throws IOException {
		if (exceptionTable != null) {
			out.writeShort(exceptionTable.length);
			for (int i = 0; i < exceptionTable.length; i++) {
				out.writeShort(exceptionTable[i].kind);
				out.writeShort(exceptionTable[i].priority);
				out.writeShort(exceptionTable[i].low);
				out.writeShort(exceptionTable[i].high);
			}
		} else
			out.writeShort(0);
	}
	
	/**
	 * Reads the exception table. When instructions were decoded, each entry is attached to the
	 * instructions at its offsets, and an entry whose offsets miss an instruction causes a
	 * NullPointerException that drops the whole table.
	 */
	private void readExceptionTable() throws IOException {
		int exceptionTableLength = classReader.input.readUnsignedShort();
		if (Decompiler.debugExceptions == true)
			System.out.println("// exception table length= "
					+ exceptionTableLength);
		if (exceptionTableLength > 0)
			try {
				exceptionTable = new OrderedNode[exceptionTableLength];
				OrderedNode[] tries = new OrderedNode[exceptionTableLength];
				for (int i = 0; i < exceptionTableLength; i++) {
					exceptionTable[i] = new OrderedNode();
					exceptionTable[i].kind = classReader.input.readUnsignedShort();
					exceptionTable[i].priority = classReader.input
							.readUnsignedShort();
					exceptionTable[i].low = classReader.input.readUnsignedShort();
					exceptionTable[i].high = classReader.input.readUnsignedShort();
					if (Decompiler.debugExceptions == true)
						System.out.println(exceptionTable[i]);
				}
				// An entry that goes on an earlier one with the same handler and type is the same
				// try, split by the compiler around a return or jump: both share one node, which
				// spans them (the table keeps the entries as read for writing back). A finally's
				// entry that starts at a handler (a catch body that the finally covers) or an entry
				// that covers its own handler is not joined, but one that starts before its handler
				// (a monitor's range that javac runs on over the handler) joins up to the handler.
				// A finally's entry that starts at an inner try's handler in the body is joined: a
				// catch of the same try covers it too, or it jumps back before its start (a loop).
				for (int i = 0; instructionIndex != null && i < exceptionTableLength; i++) {
					int split = -1;
					for (int j = 0; j < i; j++)
						if (exceptionTable[j].low == exceptionTable[i].low && exceptionTable[j].high == exceptionTable[i].high
								&& exceptionTable[j].priority <= exceptionTable[i].kind)
							split = j;
					boolean inBody = false;
					for (int j = 0; split >= 0 && j < i; j++)
						inBody |= exceptionTable[j].kind == exceptionTable[i].kind
								&& exceptionTable[j].high != 0 && tries[j].kind == tries[split].kind;
					for (Instruction c = getInstructionAt(exceptionTable[i].kind); split >= 0 && c != null && c.offset < exceptionTable[i].priority; c = c.next)
						inBody |= (ExprBuilder.isBranchInstruction(c) || c.opcode == 0xa7) && c.offset + c.readShort() < exceptionTable[i].kind;
					for (int j = 0; split >= 0 && j <= i; j++)
						if (exceptionTable[j].low == exceptionTable[i].kind && exceptionTable[i].high == 0 && !inBody)
							split = -1;
					int end = exceptionTable[i].priority;
					if (split >= 0 && exceptionTable[i].low >= exceptionTable[split].kind
							&& exceptionTable[i].low < exceptionTable[i].priority)
						if (exceptionTable[i].kind < exceptionTable[i].low)
							end = exceptionTable[i].low;
						else
							split = -1;
					if (split >= 0) {
						tries[i] = tries[split];
					} else {
						tries[i] = new OrderedNode();
						tries[i].kind = exceptionTable[i].kind;
						tries[i].low = exceptionTable[i].low;
						tries[i].high = exceptionTable[i].high;
					}
					tries[i].priority = end;
				}
				for (int i = 0; instructionIndex != null && i < exceptionTableLength; i++) {
					if (tries[i].kind == exceptionTable[i].kind) {
						Instruction instr = getInstructionAt(tries[i].kind);
						if (instr.jumpInfo != null) {
							instr.jumpInfo = instr.jumpInfo.insert(tries[i]);
						} else
							instr.jumpInfo = tries[i];
						instr = getInstructionAt(tries[i].low);
						if (instr.storeInfo == null)
							instr.storeInfo = tries[i];
						// Scans back from priority - 1 to the nearest offset that has an
						// instruction and tags that instruction as well.
						for (int p = tries[i].priority - 1; p >= 0; p--) {
							instr = getInstructionAt(p);
							if ( instr != null ){
								instr.tempInfo = tries[i];
								break;
							}
						}
					}
				}
				// javac copies a finally (a handler of any type) at the end of each range it covers.
				// A copy that matches the handler's code up to its aload; athrow (0xbf), past those
				// of a try in it, prints nothing. So does a copy that no range covers right after the
				// goto or return that ends a copy's exit (and a catch's store): the copy of another exit.
				for (int i = 0; instructionIndex != null && i < exceptionTableLength; i++) {
					if (exceptionTable[i].high != 0)
						continue;
					Instruction c = getInstructionAt(exceptionTable[i].priority);
					for (boolean more = true; more; ) {
						Instruction h0 = getInstructionAt(exceptionTable[i].low).next, h = h0, end = c;
						for (; c != null && c != h && h.next != null && (h.next.opcode != 0xbf || caught(h, h0)) && isFinallyCopy(c, h, end, h0); c = c.next)
							h = h.next;
						// a copy that matches the start of a handler's code that branches (a switch, a
						// try in it) but not the rest is not found: the method prints as a listing
						// rather than run that code twice
						if (!rethrows(h, h0)) {
							for (h = c != end ? h0 : null; h != null && !rethrows(h, h0); h = h.next)
								regionUnresolved |= h.opcode >= 0x99 && h.opcode <= 0xab || h.opcode == 0xc6 || h.opcode == 0xc7;
							break;
						}
						// a jump of the copy that javac sends on to where the goto after the copy goes
						// goes to that goto, so that the copy ends in one place
						for (; end != c; end = end.next) {
							end.finallyCopy = true;
							if (c.opcode == 0xa7 && (ExprBuilder.isBranchInstruction(end) || end.opcode == 0xa7)
									&& end.offset + end.readShort() == c.offset + c.readShort())
								end.operands = new byte[] { (byte) (c.offset - end.offset >> 8), (byte) (c.offset - end.offset) };
						}
						// the rest of the exit (an outer finally, a monitorexit) up to its jump: no
						// branch from ifeq (0x99) to return (0xb1), no athrow (0xbf), nor ifnull (0xc6)
						// and later
						while (c != null && c.next != null && !covers(i, c) && (c.opcode < 0x99 || c.opcode > 0xb1)
								&& c.opcode != 0xbf && c.opcode < 0xc6)
							c = c.next;
						// goto (0xa7) or a return (0xac to 0xb1)
						more = c != null && c.next != null && !covers(i, c)
								&& (c.opcode == 0xa7 || c.opcode >= 0xac && c.opcode <= 0xb1);
						// a continue after the copy to a loop that starts with the try would put the loop
						// inside the try: the method prints as a listing
						regionUnresolved |= more && c.opcode == 0xa7 && c.offset + c.readShort() == tries[i].kind;
						c = more && c.next.storeInfo != null ? c.next.next : more ? c.next : c;
						more = more && !covers(i, c);
					}
				}
			} catch (NullPointerException e) {
				classReader.writeLine("// WingDis hits a Null Pointer Exception during reading exception table");
				classReader.writeLine("// " + e.getMessage());
				classReader.writeLine("// exception table length= "
						+ exceptionTableLength);
				exceptionTable = null;
			}
		else
			exceptionTable = null;
	}
	
	private void readAttributes() throws IOException {
		int attributeCount = classReader.input.readUnsignedShort();
		attributes = classReader.readAttributes(attributeCount, null);
		localVariableTable = null;
		lineNumberTable = null;
		if (attributes != null)
			for (int i = 0; i < attributes.length; i++)
				if (attributes[i] instanceof LocalVariableTable) {
					localVariableTable = (LocalVariableTable) attributes[i];
					if (localVariableTable.localVariables == null) {
						localVariableTable = null;
					}
				} else if (attributes[i] instanceof LineNumberAttribute)
					lineNumberTable = (LineNumberAttribute) attributes[i];
	}
	
	/**
	 * Each local slot keeps a stack of types with the newest first. An int is shown as boolean
	 * when the local variable table names it that way.
	 */
	void setLocalType(int localNo, String type, Instruction opAt) {
		if (type == null)
			return;
		String declaredType;
		if (type.equals("int") && localVariableTable != null) {
			declaredType = localVariableTable.findTypeName(localNo, method.isStatic, opAt);
			if (declaredType.equals("boolean"))
				type = declaredType;
		}
		if (localTypes[localNo] == null)
			localTypes[localNo] = new ListNode(new NamedType(type, opAt));
		else {
			ListNode topEl = new ListNode(new NamedType(type, opAt));
			topEl.next = localTypes[localNo];
			localTypes[localNo] = topEl;
		}
	}
	
	 int getArgCount() {
		return method.paramTypes != null ? method.paramTypes.length : 0;
	}
	
	 String getLocalName(int localNo) {
		if (localNo == 0 && method.isStatic == false)
			return "this"; //instance
		else if (localVariableTable != null) {
			String s = localVariableTable.getSlotName(localNo);
			StringList fieldNames = classReader.getFieldRefNames();
			if (fieldNames == null)
				return s;
			if (fieldNames.contains(s))
				return s + localNo;
			else
				return s;
		} else
			return makeLocalName(localNo, method.paramTypes[localNo]);
	}
	
	 String getParamType(int loc) {
		return method.paramTypes[loc];
	}
	
	 String getLocalType(int loc, Instruction atLoc) {
		typeAmbiguous = false;
		if (method.paramTypes == null || loc >= method.paramTypes.length) {
			String s = findLocalType(atLoc, loc);
			if ((s == null || s.equals("int") || s.equals("obj"))
					&& localVariableTable != null) {
				return localVariableTable.findDeclaredType(loc,
						method.isStatic, atLoc, s);
			}
			return s;
		}
		return method.paramTypes[loc];
	}
	
	 /**
	  * Picks the type recorded at or before startAt, moving to a dominating earlier record while
	  * the name stays the same. If only later records exist, the earliest of them is used and the
	  * result is marked ambiguous.
	  */
	 String findLocalType(Instruction startAt, int loc) {
		//return the type possible most recently at all.
		ListNode typeInfo;
		NamedType besttype = null;
		NamedType type;
		if (localTypes != null && localTypes[loc] != null)
			typeInfo = localTypes[loc];
		else
			return null;
		while (typeInfo != null) {
			NamedType nextType = (NamedType) typeInfo.value;
			if (nextType.type.offset <= startAt.offset) //well, before this instr
				if (typeInfo.next == null) {
					if (nextType.type.offset == startAt.offset) {
						typeAmbiguous = true;
					}
					return nextType.name;
				} else {
					type = nextType;
					typeInfo = typeInfo.next;
					while (typeInfo != null) {
						nextType = (NamedType) typeInfo.value;
						if (!nextType.name.equals(type.name)) {
							if (type.type.offset == startAt.offset)
								typeAmbiguous = true;
							return type.name;
						}
						if (LoopNode
								.dominatesBlock(nextType.type.block, type.type.block))
							type = nextType;
						typeInfo = typeInfo.next;
					}
					if (type.type.offset == startAt.offset) {
						typeAmbiguous = true;
					}
					return type.name;
				}
			else
			//nextType.type.offset > startAt.offset
			if (besttype == null)
				besttype = nextType;
			else {
				if (nextType.type.offset < besttype.type.offset)
					besttype = nextType;
			}
			typeInfo = typeInfo.next; //iterate to next records
		} ///while
		if (besttype != null) {
			typeAmbiguous = true;
			return besttype.name;
		}
		return null;
	}
	
	 /**
	  * Prefers the latest reference type recorded before startAt. A store exactly at startAt that
	  * is not obj wins at once, and a later record is used only as an ambiguous fallback.
	  */
	 String findObjectType(Instruction startAt, int loc) {
		ListNode typeInfo = localTypes[loc];
		NamedType nextType = null;
		NamedType besttype = null;
		NamedType type = null;
		NamedType lastType = null;
		while (typeInfo != null) {
			nextType = (NamedType) typeInfo.value;
			if (nextType.type.offset <= startAt.offset) {
				if (nextType.type.offset == startAt.offset) { // is storage
					if (nextType.name.equals("obj"))
						type = nextType;
					else {
						typeAmbiguous = true;
						return nextType.name;
					}
				} else if (nextType.name.equals("obj")
						|| LocalVariableTable.isReferenceType(nextType.name) == false)
					; //skip
				else if (besttype == null)
					besttype = nextType; //initialize first
				else if (nextType.type.offset > besttype.type.offset)
					besttype = nextType;
			} else //nextType.type.offset > startAt.offset
			if (nextType.name.equals("obj")
					|| LocalVariableTable.isReferenceType(nextType.name) == false)
				; //skip
			else if (lastType == null)
				lastType = nextType; //initialize first
			else if (nextType.type.offset < lastType.type.offset)
					lastType = nextType;
			typeInfo = typeInfo.next; //iterate to next records
		}
		if (besttype != null)
			return besttype.name;
		else if (lastType != null) {
			typeAmbiguous = true;
			return lastType.name;
		} else
			return null;
	}
	
	 ListNode[] getLocalTypeTable() {
		return localTypes;
	}
	
	/**
	 * Builds a local name from the type's simple name, with array brackets removed, cut to 6
	 * characters, first letter lowered and the slot number appended: "java.lang.String" at slot 2
	 * gives "string2", a nested class's name is taken after its last $ where a letter follows it,
	 * and a null type gives "L2". Parameters in the method header are named by it too.
	 */
	static String makeLocalName(int loc, String type) {
		String localName;
		if (type != null) {
			int periodPos = type.lastIndexOf(".");
			int dollarPos = type.lastIndexOf("$");
			if (dollarPos > periodPos && dollarPos + 1 < type.length() && Character.isLetter(type.charAt(dollarPos + 1)))
				periodPos = dollarPos;
			if (periodPos < 0)
				localName = type;
			else
				localName = type.substring(periodPos + 1);
			int idx = localName.indexOf("[");
			if (idx >= 0)
				localName = localName.substring(0, idx);
			idx = localName.indexOf("]");
			if (idx > 0)
				localName = localName.substring(0, idx);
			if (localName.length() > 6)
				localName = localName.substring(0, 6);
			char first = Character.toLowerCase(localName.charAt(0));
			if (localName.length() > 1)
				localName = first + localName.substring(1) + loc;
			else
				localName = first + "" + loc;
		} else
			localName = "L" + loc;
		return localName;
	}
	
	 String localName(int loc, Instruction atLoc,
			boolean repeat) {
		String s;
		if (loc == 0 && method.isStatic == false)
			return "this";
		String type = getLocalType(loc, atLoc);
		if (localVariableTable != null) {
			s = localVariableTable.getVarNameOfType(loc, method.isStatic, atLoc,
					repeat, type);
			StringList fieldNames = classReader.getFieldRefNames();
			if (fieldNames == null)
				return s;
			// A name that clashes with a referenced field gets the slot number appended so the
			// output stays unambiguous.
			if (fieldNames.contains(s))
				return s + loc;
			return s;
		}
		if (method.paramTypes == null || loc >= method.paramTypes.length) {
			if (type != null) {
				if (type.equals("obj"))
					type = findObjectType(atLoc, loc);
				s = makeLocalName(loc, type);
				// An ambiguous type is printed in front of the name as a declaration, but only on
				// the first, non-repeat use.
				if (typeAmbiguous && !repeat)
					return type + " " + s;
				else
					return s;
			} else
				return "L" + loc;
		}
		return makeLocalName(loc, method.paramTypes[loc]);
	}
	
	 String localNameWithType(int loc, Instruction atLoc,
			boolean repeat, String qualifiedType) {
		String s;
		if (loc == 0 && method.isStatic == false)
			return "this";
		String type;
		if (qualifiedType != null)
			type = qualifiedType;
		else
			type = getLocalType(loc, atLoc);
		if (localVariableTable != null) {
			s = localVariableTable.getVarNameOfType(loc, method.isStatic, atLoc,
					repeat, type);
			StringList fieldNames = classReader.getFieldRefNames();
			if (fieldNames == null)
				return s;
			if (fieldNames.contains(s))
				return s + loc;
			return s;
		}
		if (method.paramTypes == null || loc >= method.paramTypes.length) {
			if (type != null) {
				if (type.equals("obj"))
					type = findObjectType(atLoc, loc);
				s = makeLocalName(loc, type);
				if (typeAmbiguous && !repeat)
					return type + " " + s;
				else
					return s;
			} else
				return "L" + loc;
		}
		return makeLocalName(loc, method.paramTypes[loc]);
	}
	
	 LocalVariableTable getLocalVariableTable( ) {
		return localVariableTable;
	}
	
	 MethodInfo getMethod() {
		return method;
	}
	
	 void printLocals() throws IOException {
		// The block listing declares what the structured printer declares block by block, the
		// locals of the head block before firstBlock included.
		if (Decompiler.printBlocks == false && flowAnalyzed == true)
			return;
		String indent = classReader.indent + StructBlock.indent + StructBlock.indent;
		for (ListNode l = firstBlock.preds; l != null; l = l.next)
			if (((FlowBlock) l.value).isHead)
				((FlowBlock) l.value).emitDeclarations(indent, Chars.NEWLINE, this);
		for (FlowBlock bbp = firstBlock; bbp != null; bbp = bbp.tryStart)
			bbp.emitDeclarations(indent, Chars.NEWLINE, this);
	}
	
	// a local load or store as the opcode of its long form (iload_2 gives iload), else -1:
	// iload_0 to aload_3 (0x1a to 0x2d) give iload to aload (0x15 to 0x19), istore_0 to astore_3
	// (0x3b to 0x4e) give istore to astore (0x36 to 0x3a)
	static int localOp(Instruction i) {
		return i.opcode >= 0x1a && i.opcode <= 0x2d ? 0x15 + (i.opcode - 0x1a) / 4 : i.opcode >= 0x3b && i.opcode <= 0x4e
				? 0x36 + (i.opcode - 0x3b) / 4 : i.opcode >= 0x15 && i.opcode <= 0x19 || i.opcode >= 0x36 && i.opcode <= 0x3a ? i.opcode : -1;
	}

	// the slot of a local load or store, else -1
	static int localSlot(Instruction i) {
		int op = localOp(i);
		return op < 0 ? -1 : op == i.opcode ? i.localIndex() : (i.opcode - (op < 0x36 ? 0x1a : 0x3b)) % 4;
	}

	// c of a copy that starts at c0 does what h of a finally handler's code that starts at h0 does:
	// a local (and that of an iinc (0x84)) may be in another slot, and a range that starts at its
	// own handler starts no try. An if (ifeq (0x99) to if_acmpne (0xa6), ifnull (0xc6), ifnonnull
	// (0xc7)) or a goto (0xa7) goes to the same place in each, where the rethrow's place is the end
	// of the copy or where the goto there goes. No other branch: jsr (0xa8) to return (0xb1),
	// goto_w (0xc8), jsr_w (0xc9).
	boolean isFinallyCopy(Instruction c, Instruction h, Instruction c0, Instruction h0) {
		if ((c.jumpInfo == null || c.jumpInfo.kind == c.jumpInfo.low)
				!= (h.jumpInfo == null || h.jumpInfo.kind == h.jumpInfo.low) || (c.storeInfo == null) != (h.storeInfo == null)
				|| h.opcode >= 0xa8 && h.opcode <= 0xb1 || h.opcode == 0xc8 || h.opcode == 0xc9)
			return false;
		if (ExprBuilder.isBranchInstruction(h) || h.opcode == 0xa7) {
			Instruction tc = getInstructionAt(c.offset + c.readShort()), th = getInstructionAt(h.offset + h.readShort()), hw = h0;
			for (; hw != th && hw != null && c0 != null; hw = hw.next)
				c0 = c0.next;
			return c.opcode == h.opcode && hw != null && c0 != null && (c0 == tc || rethrows(th, h0) && (c0.opcode == 0xa7
					&& getInstructionAt(c0.offset + c0.readShort()) == tc || c0.next == h0 && th.next.next == tc));
		}
		return c.storeInfo != null || localOp(c) >= 0 && localOp(c) == localOp(h)
				|| c.opcode == 0x84 && h.opcode == 0x84 && c.incAmount() == h.incAmount()
				|| c.opcode == h.opcode && c.wide == h.wide && java.util.Arrays.equals(c.operands, h.operands);
	}

	// true when a range of the handler of exception table entry i covers c, or c lies at or past
	// that handler
	boolean covers(int i, Instruction c) {
		boolean covered = c.offset >= exceptionTable[i].low;
		for (int j = 0; j < exceptionTable.length; j++)
			covered |= exceptionTable[j].low == exceptionTable[i].low && c.offset >= exceptionTable[j].kind
					&& c.offset < exceptionTable[j].priority;
		return covered;
	}

	// i is an aload (0x19) or aload_0 to aload_3 (0x2a to 0x2d) followed by athrow (0xbf) that
	// rethrows what the handler whose code starts at h0 stored, not what a try inside it caught
	static boolean rethrows(Instruction i, Instruction h0) {
		return i != null && i.next != null && i.next.opcode == 0xbf && (i.opcode == 0x19 || i.opcode >= 0x2a && i.opcode <= 0x2d)
				&& localSlot(i) == localSlot(h0.prev);
	}

	// i loads what the handler of a try in the finally handler's code from h0 up to i stored: its
	// rethrow
	static boolean caught(Instruction i, Instruction h0) {
		for (; h0 != i; h0 = h0.next)
			if (h0.storeInfo != null && localSlot(h0) == localSlot(i))
				return true;
		return false;
	}

	 Instruction getInstructionAt(int location) {
		if (instructionIndex != null)
			return (Instruction) instructionIndex.get(location);
		else
			return null;
	}
}
