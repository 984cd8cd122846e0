/*
 * Keeps a class constant as the index of its name entry, reading and writing that index as two
 * bytes, and prints the name with dots in place of slashes.
 */
package raldevel.javadis;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ClassConstant extends PoolEntry {
	int nameIndex;
	
	public ClassConstant(ClassReader cr, byte tag, DataInputStream in)
			throws IOException {
		super(cr, tag);
		nameIndex = in.readUnsignedShort();
	}
	
	@Override
	void write(DataOutputStream out) throws IOException {
		super.write(out);
		out.writeShort(nameIndex);
	}
	
	public String getClassName() {
		try {
			return classReader.getUtf8(nameIndex).toString().replace('/', '.');
		} catch (NullPointerException e) {
			return null;
		}
	}
	
	@Override
	public String toString() {
		String s = getClassName();
		// java.lang.String prints as String, while java.lang.ref.Reference stays whole.
		return s != null && s.startsWith("java.lang.") && s.indexOf(".", 10) < 0 ? s.substring(10) : s;
	}
}
