/*
 * Holds a four-byte float pool entry, read and written after the tag in big-endian IEEE 754 form.
 */
package raldevel.javadis;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class FloatConstant extends PoolEntry {

    float value;

    public FloatConstant(ClassReader cr, byte tag,
                         DataInputStream input) throws IOException {
        super(cr, tag);
        value = input.readFloat();
    }

    void write(DataOutputStream out) throws IOException {
        super.write(out);
        out.writeFloat(value);
    }

    /**
     * Plain Java text with no suffix, e.g. 1.5f prints as "1.5".
     */
    public String toString() {
        return String.valueOf(value);
    }
}
