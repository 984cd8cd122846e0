/*
 * Holds a four-byte signed integer pool entry; write emits the tag followed by the same four
 * big-endian bytes.
 */
package raldevel.javadis;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class IntConstant extends PoolEntry {

    int value;

    public IntConstant(ClassReader cr, byte tag,
                       DataInputStream input) throws IOException {
        super(cr, tag);
        value = input.readInt();
    }

    void write(DataOutputStream out) throws IOException {
        super.write(out);
        out.writeInt(value);
    }

    /**
     * Decimal text with no suffix, e.g. -1 gives "-1".
     */
    public String toString() {
        return String.valueOf(value);
    }
}
