/*
 * Base for constant pool entries: keeps the tag and owning ClassReader, and writes the tag byte
 * that precedes each subclass body.
 */
package raldevel.javadis;

import java.io.DataOutputStream;
import java.io.IOException;

public class PoolEntry {

    byte tag;
    ClassReader classReader;

    PoolEntry(ClassReader cr, byte tag) {
        this.classReader = cr;
        this.tag = tag;
    }

    void write(DataOutputStream out) throws IOException {
        out.writeByte(tag);
    }
}
