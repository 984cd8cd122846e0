/*
 * Holds one row of a class file local variable table: the bytecode range from startPc for length
 * bytes, the slot, and constant-pool indexes for the name and descriptor. These indexes are
 * resolved through the owning reader only when text is asked for. write emits the five fields as
 * shorts in class file order.
 */
package raldevel.javadis;

import java.io.DataOutputStream;
import java.io.IOException;

class LocalVariableEntry {
	public int startPc;

	public int length;

	public int nameIndex;

	public int descriptorIndex;

	public int slot;

	ClassReader reader;

	LocalVariableEntry(ClassReader reader, int startPc, int length,
			int nameIndex, int descriptorIndex, int slot) {
		this.startPc = startPc;
		this.length = length;
		this.nameIndex = nameIndex;
		this.descriptorIndex = descriptorIndex;
		this.slot = slot;

		this.reader = reader;
	}

	void write(DataOutputStream output) throws IOException {
		output.writeShort(startPc);
		output.writeShort(length);
		output.writeShort(nameIndex);
		output.writeShort(descriptorIndex);
		output.writeShort(slot);
	}

	public String toString() {
		String name = reader.getConstant(nameIndex).toString();
		String type = Chars.parseDescriptor(
				reader.getConstant(descriptorIndex).toString()).name.replace(
				'/', '.');
		return type + " " + name + "; (" + slot + ", " + startPc + ", "
				+ length + " )";
	}

	public String getTypedName() {
		String name = reader.getConstant(nameIndex).toString();
		String type = Chars.parseDescriptor(
				reader.getConstant(descriptorIndex).toString()).name.replace(
				'/', '.');
		return reader.simplifyName(type) + " " + name;
	}

	public String getTypeName(){
		// Index zero marks an absent constant, so null tells callers the type is unknown instead
		// of resolving entry zero.
		if(nameIndex == 0 || descriptorIndex == 0) return null;
		String name = reader.getConstant(nameIndex).toString();
		String type = Chars.parseDescriptor(
				reader.getConstant(descriptorIndex).toString()).name.replace(
				'/', '.');
		return type;
	}

	
	
	public String getName() {
		if (reader != null && reader.getConstant(nameIndex) != null) {
			return reader.getConstant(nameIndex).toString();
		} else {
			// Falls back on the slot, as unnamed locals are named, when the constant cannot be found.
			return "L" + slot;
		}
	}
}
