/*
 * Holds a string pool entry, whose body is the index of the Utf8 entry holding its text.
 */
package raldevel.javadis;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class StringConstant extends PoolEntry {

    int stringIndex;
    public StringConstant(ClassReader cr, byte tag,
                          DataInputStream input) throws IOException {
        super(cr, tag);
        stringIndex = input.readUnsignedShort();
    }

    void write(DataOutputStream out) throws IOException {
        super.write(out);
        out.writeShort(stringIndex);
    }

    /**
     * Wraps the referenced entry's text in double quotes. For a Utf8Constant that text is already
     * escaped, so a"b prints as "a\"b".
     */
    public String toString() {
        return "\"" + classReader.getConstant(stringIndex).toString() + "\"";
    }
}
