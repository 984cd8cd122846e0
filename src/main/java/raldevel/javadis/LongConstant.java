/*
 * Holds an eight-byte long pool entry, which takes two pool slots that ConstantPool accounts for
 * by skipping an index.
 */
package raldevel.javadis;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class LongConstant extends PoolEntry {

    long value;
    LongConstant(ClassReader cr, byte tag,
                 DataInputStream input) throws IOException {
        super(cr, tag);
        value = input.readLong();
    }

    void write(DataOutputStream out) throws IOException {
        super.write(out);
        out.writeLong(value);
    }

    /**
     * Appends an uppercase L, e.g. 7 gives "7L".
     */
    public String toString() {
        return value + "L";
    }
}
