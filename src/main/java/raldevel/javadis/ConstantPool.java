/*
 * Reads a class file's constant pool into an array of typed entries, one entry class per tag, so
 * other code can look entries up by pool index. The constructor expects the stream to sit at the
 * two-byte pool count. It reads every entry in order, so the stream ends just past the pool.
 * tagName maps a tag byte to a short label for display.
 */
package raldevel.javadis;

import java.io.DataInputStream;
import java.io.IOException;

class ConstantPool implements Opcodes {

    /**
     * The count as stored in the file, which is one more than the highest valid index, because
     * slot 0 is never filled.
     */
    int count;
    /**
     * Indexed directly by pool index; slot 0 and the slot after each long or double stay null.
     */
    PoolEntry[] entries;

    /**
     * Returns "unknown" for any tag not listed here.
     */
    String tagName(byte tag) {
        switch (tag) {
            case CONSTANT_Class:
                return "class";
            case CONSTANT_Integer:
                return "integer";
            case CONSTANT_Float:
                return "float";
            case CONSTANT_Long:
                return "long";
            case CONSTANT_Double:
                return "double";
            case CONSTANT_Fieldref:
                return "fieldref";
            case CONSTANT_Methodref:
            case CONSTANT_InterfaceMethodref:
                // Interface method references share the "methodref" label.
                return "methodref";
            case CONSTANT_String:
                return "string";
            case CONSTANT_NameandType:
                return "nametype";
            case CONSTANT_Utf8:
                return "utf8";
        }
        return "unknown";
    }

    public ConstantPool(ClassReader cr,
                        DataInputStream input) throws IOException, DisassemblerException {
        byte tag;

        count = input.readUnsignedShort();
        entries = new PoolEntry[count];
        // Starts at 1 because pool indices are 1-based; a count of 0 or 1 reads no entries.
        for (int i = 1; i < count; i++) {
            tag = input.readByte();

            // long and double entries occupy two slots
            switch (tag) {
                case CONSTANT_Class:
                    entries[i] = new ClassConstant(cr, tag, input);
                    break;
                case CONSTANT_Integer:
                    entries[i] = new IntConstant(cr, tag, input);
                    break;
                case CONSTANT_Double:
                    entries[i] = new DoubleConstant(cr, tag, input);
                    // Skips the second slot, so a double read at index 5 makes the loop go on at 7
                    // and leaves entries[6] null.
                    ++i;
                    break;
                case CONSTANT_Float:
                    entries[i] = new FloatConstant(cr, tag, input);
                    break;
                case CONSTANT_Long:
                    entries[i] = new LongConstant(cr, tag, input);
                    ++i;
                    break;
                case CONSTANT_Methodref:
                case CONSTANT_Fieldref:
                case CONSTANT_InterfaceMethodref:
                    entries[i] = new MemberRef(cr, tag, input);
                    break;
                case CONSTANT_NameandType:
                    entries[i] = new NameAndType(cr, tag, input);
                    break;
                case CONSTANT_String:
                    entries[i] = new StringConstant(cr, tag, input);
                    break;
                case CONSTANT_Utf8:
                    entries[i] = new Utf8Constant(cr, tag, input);
                    break;
                default:
                    // An unknown tag's body cannot be skipped, so the rest of the pool would be
                    // read out of step; entries of Java 7 and later (method handles,
                    // invokedynamic) are not read.
                    input.close();
                    throw new DisassemblerException(cr.fileName + " (constant pool tag " + tag
                            + ", from Java 7 or later, is not read)");
            }
        }
    }

    /**
     * Gives null for index 0 or the second slot of a long or double; an index at or past count
     * throws ArrayIndexOutOfBoundsException.
     */
    PoolEntry getEntry(int index) {
        return entries[index];
    }

    /**
     * Hands out the array itself, so changes to it change this pool.
     */
    public PoolEntry[] getEntries() {
        return entries;
    }
}
