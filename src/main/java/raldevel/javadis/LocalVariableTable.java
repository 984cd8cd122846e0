/*
 * Parses a local variable table attribute from the reader's input and answers slot lookups:
 * declared type, name with or without its type, and declaration lines. When a lookup is given an
 * instruction, it first looks for an entry whose range contains the instruction's offset, which
 * counts only if the instruction has no storeInfo. Failing that, it takes the entry with the
 * smallest startPc after the offset. Without an instruction, a lookup takes the slot's entry that
 * starts at pc 0. If any entry has a zero name or descriptor index, the whole table is dropped,
 * and every lookup then falls back to its default.
 */
package raldevel.javadis;

import java.io.DataOutputStream;
import java.io.IOException;

class LocalVariableTable extends RawAttribute {
	/**
	 * Null when the attribute lists no entries or any entry is incomplete; every lookup checks
	 * this first.
	 */
	public LocalVariableEntry localVariables[];

	public void emit() throws IOException {
		classReader.writeLine(toString());
	}

	public LocalVariableTable(ClassReader reader, int attributeName,
			int attributeLength) throws IOException {
		super(reader, attributeName, attributeLength);

		boolean complete = true;
		int length = reader.input.readUnsignedShort();
		if (length == 0) {
			localVariables = null;
		} else {
			localVariables = new LocalVariableEntry[length];
			for (int i = 0; i < length; i++) {
				// Each entry is five unsigned shorts: startPc, length, nameIndex, descriptorIndex,
				// slot. Java evaluates arguments left to right, so the reads land in the
				// constructor parameters in that order.
				localVariables[i] = new LocalVariableEntry(reader, reader.input
						.readUnsignedShort(), reader.input.readUnsignedShort(),
						reader.input.readUnsignedShort(), reader.input
								.readUnsignedShort(), reader.input
								.readUnsignedShort());
				if (localVariables[i].nameIndex == 0
						|| localVariables[i].descriptorIndex == 0) {
					complete = false;
				}
			}
			// do not allow local variable tables with incomplete information
			if (!complete) {
				localVariables = null;
			}
		}
	}

	void write(DataOutputStream output) throws IOException {
		super.write(output);
		if (localVariables != null) {
			output.writeShort(localVariables.length);
			for (int i = 0; i < localVariables.length; i++) {
				localVariables[i].write(output);
			}
		} else {
			// A dropped or empty table is written with a count of zero, so no entries follow.
			output.writeShort(0);
		}
	}

	public String findDeclaredType(int slot, boolean inStaticMethod,
			Instruction instruction, String type) {
		// Array suffixes are stripped, so "int[][]" filters as "int" and is matched against
		// element type names.
		if (type != null) {
			while (type.endsWith("[]")) {
				type = type.substring(0, type.length() - 2);
			}
		}
		try {
			if (localVariables != null) {
				if (instruction != null) {
					int nearest = -1;
					for (int i = 0; i < localVariables.length; i++) {
						String candType = localVariables[i].getTypeName();
						// A candidate passes if there is no filter, if its type contains the
						// filter text, if the filter "obj" meets any non-primitive type, or if the
						// filter "int" meets boolean or char, which the JVM handles as int values.
						if (localVariables[i] != null
								&& localVariables[i].slot == slot
								&& (type == null || candType.indexOf(type) >= 0
								 || type.equals("obj") && isReferenceType(candType)
								 || type.equals("int") && (candType.equals("boolean") || candType.equals("char"))
								))
						{
							// match variable that exactly matches instruction
							// range!
							if (instruction.storeInfo == null &&
									(instruction.offset
											- localVariables[i].startPc < localVariables[i].length)
									&& instruction.offset >= localVariables[i].startPc) {
								// Containment test: with startPc 4 and length 6, offsets 4 through
								// 9 match.
								return localVariables[i].getTypeName();
							} else if (localVariables[i].startPc > instruction.offset) {
								// give some leniency, use nearest store that
								// follows, in case one does not exactly match
								if (nearest < 0) {
									// Example: offset 10 with slot entries starting at 14 and 30,
									// neither covering 10, leaves nearest on the one at 14.
									nearest = i;
								} else if (localVariables[i].startPc < localVariables[nearest].startPc) {
									nearest = i;
								}
							}
						}
					}
					if (nearest >= 0) {
						return localVariables[nearest].getTypeName();
					}
				} else {
					for (int i = 0; i < localVariables.length; i++) {
						if (localVariables[i] != null
								&& localVariables[i].slot == slot
								&& localVariables[i].startPc == 0) {
							return localVariables[i].getTypeName();
						}
					}
				}
			}
		} catch (NullPointerException npe) {
			// A null from getTypeName or from an unresolved constant surfaces here as
			// NullPointerException. The note is printed and the caller's type is returned.
			System.out.println("// local variables information is invalid");
		}
		// Falls back to the caller's type, with array suffixes already removed.
		return type;
	}

	/**
	 * Like findDeclaredType but with no type filter, and returns null instead of a fallback when
	 * nothing matches.
	 */
	public String findTypeName(int slot, boolean inStaticMethod,
			Instruction instruction) {
		if (localVariables != null) {
			if (instruction != null) {
				int nearest = -1;
				for (int i = 0; i < localVariables.length; i++) {
					if (localVariables[i] != null
							&& localVariables[i].slot == slot) {
						// match variable that exactly matches instruction
						// range!
						if (instruction.storeInfo == null &&
								(instruction.offset
										- localVariables[i].startPc < localVariables[i].length)
								&& instruction.offset >= localVariables[i].startPc) {
							return localVariables[i].getTypeName();
						} else if (localVariables[i].startPc > instruction.offset) {
							// give some leniency, use nearest store that
							// follows, in case one does not exactly match
							if (nearest < 0) {
								nearest = i;
							} else if (localVariables[i].startPc < localVariables[nearest].startPc) {
								nearest = i;
							}
						}
					}
				}
				if (nearest >= 0) {
					return localVariables[nearest].getTypeName();
				} else {
					return null;
				}
			} else {
				for (int i = 0; i < localVariables.length; i++) {
					if (localVariables[i] != null
							&& localVariables[i].slot == slot
							&& localVariables[i].startPc == 0) {
						return localVariables[i].getTypeName();
					}
				}
			}
		}
		return null;
	}

	public String getVarName(int slot, boolean inStaticMethod,
			Instruction instruction, boolean stripped) {
		return getVarNameOfType(slot, inStaticMethod, instruction, stripped,
				null);
	}

	/**
	 * Only the eight primitive names count as non-reference; anything else, including "obj",
	 * "void" or a class name, is treated as a reference.
	 */
	static boolean isReferenceType( String type){
		if( type.equals("int") 
				|| type.equals("long") 
				|| type.equals("double") 
				|| type.equals("char") 
				|| type.equals("short") 
				|| type.equals("byte") 
				|| type.equals("float") 
				|| type.equals("boolean") ) return false;
		return true;
	}
	
	public String getVarNameOfType(int slot, boolean inStaticMethod,
			Instruction instruction, boolean stripped, String type) {
		if (type != null) {
			while (type.endsWith("[]")) {
				type = type.substring(0, type.length() - 2);
			}
		}
		if (localVariables != null) {
			if (instruction != null) {
				int nearest = -1;
				for (int i = 0; i < localVariables.length; i++) {
					String candType = localVariables[i].getTypeName();
					// This filter is broader than findDeclaredType's. Reference-to-reference
					// matching also applies whenever the instruction has no storeInfo, and "int"
					// also accepts byte and short.
					if (localVariables[i] != null
							&& localVariables[i].slot == slot
							&& (type == null || candType.indexOf(type) >= 0
							 || (type.equals("obj") || instruction.storeInfo == null) && isReferenceType(type) && isReferenceType(candType)
							 || type.equals("int") && (candType.equals("boolean") || candType.equals("char") || candType.equals("byte") || candType.equals("short"))
							) ) {
						// match variable that exactly matches instruction
						// range!
						if (instruction.storeInfo == null &&
								(instruction.offset - localVariables[i].startPc < localVariables[i].length)
								&& instruction.offset >= localVariables[i].startPc) {
							return localVariables[i].getName();
						} else if (localVariables[i].startPc > instruction.offset) {
							// give some leniency, use nearest store that
							// follows, in case one does not exactly match
							if (nearest < 0) {
								nearest = i;
							} else if (localVariables[i].startPc < localVariables[nearest].startPc) {
								nearest = i;
							}
						}
					}
				}
				// A nearest match returns "Type name" unless stripped is set, while an exact range
				// match always returns the bare name.
				if (nearest >= 0) {
					if (!stripped) {
						return localVariables[nearest].getTypedName();
					} else {
						return localVariables[nearest].getName();
					}
				}
			} else {
				for (int i = 0; i < localVariables.length; i++) {
					if (localVariables[i] != null
							&& localVariables[i].slot == slot
							&& localVariables[i].startPc == 0) {
						return localVariables[i].getName();
					}
				}
			}
		}
		// Fallback: slot 0 in an instance method is the receiver "this"; otherwise slot 3, say,
		// gives "L3".
		if (inStaticMethod || slot != 0) {
			return "L" + slot;
		} else {
			return "this";
		}
	}

	/**
	 * Ignores instruction ranges and considers only entries starting at pc 0.
	 */
	public String getSlotName(int slot) {
		if (localVariables != null) {
			for (int i = 0; i < localVariables.length; i++) {
				if (localVariables[i] != null
						&& localVariables[i].slot == slot
						&& localVariables[i].startPc == 0) {
					return localVariables[i].getName();
				}
			}
		}
		return "L" + slot;
	}

	public void printDeclarations() throws IOException {
		if (localVariables == null)
			return;
		for (int i = 0; i < localVariables.length; i++) {
			// Entries starting at pc 0 are skipped, so declaration lines, indented two levels,
			// appear only for variables whose range begins later in the method.
			if (localVariables[i] != null && localVariables[i].startPc != 0) {
				String type = Chars
						.parseDescriptor(
								classReader.getConstant(
										localVariables[i].descriptorIndex)
										.toString()).name.replace('/', '.');
				String name = classReader.getConstant(localVariables[i].nameIndex)
						.toString();
				classReader.writeLine(StructBlock.indent + StructBlock.indent
						+ classReader.simplifyName(type) + " " + name + ";");
			}
		}
	}

	public String toString() {
		// Returns only a header line; the entries themselves are not listed.
		return new String("Local variables" + Chars.NEWLINE);
	}
}
