/*
 * Keeps a double constant, read and written back as eight bytes, and prints it through
 * Descriptors.floatLiteral, passing the string "d" along with the value.
 */
package raldevel.javadis;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class DoubleConstant extends PoolEntry {
	double value;
	
	DoubleConstant(ClassReader cr, byte tag, DataInputStream in)
			throws IOException {
		super(cr, tag);
		value = in.readDouble();
	}
	
	@Override
	void write(DataOutputStream out) throws IOException {
		super.write(out);
		out.writeDouble(value);
	}
	
	@Override
	public String toString() {
		return Descriptors.floatLiteral(value, "d");
	}
}
