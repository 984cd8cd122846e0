/*
 * Holds an attribute as its name index, length and, optionally, its unparsed body bytes, and
 * writes them back in the same layout.
 */
package raldevel.javadis;

import java.io.DataOutputStream;
import java.io.IOException;

public class RawAttribute implements Opcodes {

    int nameIndex;
    int length;
    byte[] data;
    ClassReader classReader;

    /**
     * Reads nothing; subclasses that parse their own body use this and leave data null.
     */
    RawAttribute(ClassReader cr, int nameIndex, int length) {
        this.classReader = cr;
        this.nameIndex = nameIndex;
        this.length = length;
        data = null;
    }

    /**
     * Reads exactly length body bytes from the reader's stream, throwing EOFException if fewer
     * remain.
     */
    RawAttribute(int nameIndex, int length,
                 ClassReader cr) throws IOException {
        this(cr, nameIndex, length);
        data = new byte[length];
        cr.input.readFully(data);
    }

    void write(DataOutputStream out) throws IOException {
        out.writeShort(nameIndex);
        out.writeInt(length);
        if (data != null) {
            out.write(data, 0, data.length);
        }
    }

    void emit() throws IOException {
        classReader.write("");
    }

    public String toString() {
        return "";
    }
}
