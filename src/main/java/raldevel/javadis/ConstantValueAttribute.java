/*
 * Holds a ConstantValue attribute, whose body is a single constant pool index, and renders the
 * constant it points to as Java literal text for output.
 */
package raldevel.javadis;

import java.io.DataOutputStream;
import java.io.IOException;

class ConstantValueAttribute extends RawAttribute {

    int valueIndex;

    public ConstantValueAttribute(ClassReader cr, int nameIndex,
                                  int length) throws IOException {
        // Uses the constructor that reads no body, leaving data null, so the two-byte index can be
        // read here instead.
        super(cr, nameIndex, length);
        valueIndex = cr.input.readUnsignedShort();
    }

    void write(DataOutputStream out) throws IOException {
        // The superclass writes the name index and length but no body bytes, since data is null,
        // and the index follows.
        super.write(out);
        out.writeShort(valueIndex);
    }

    public void emit() throws IOException {
        classReader.write(toString());
    }

    public String toString() {
        if (raldevel.Decompiler.verbose) {
            classReader.debug("const");
        }

        // Chooses the literal form by the referenced entry's tag; a string is followed through its
        // index to the Utf8 entry, whose toString escapes quotes and control characters.
        switch (classReader.getConstant(valueIndex).tag) {
            case CONSTANT_Integer:
                return String.valueOf(((IntConstant)classReader.getConstant(valueIndex)).value);
            case CONSTANT_Float:
                return Descriptors.floatLiteral(((FloatConstant)classReader.getConstant(valueIndex)).value, "f");
            case CONSTANT_Long:
                LongConstant lc = ((LongConstant)classReader.getConstant(valueIndex));
                // Builds a lowercase suffix, e.g. 5 becomes "5l".
                return lc.value + "l";
            case CONSTANT_Double:
                DoubleConstant dc = ((DoubleConstant)classReader.getConstant(valueIndex));
                return Descriptors.floatLiteral(dc.value, "d");
            case CONSTANT_String:
                StringConstant sc = ((StringConstant)classReader.getConstant(valueIndex));
                Utf8Constant uc = ((Utf8Constant)classReader.getConstant(sc.stringIndex));
                return "\"" + uc.toString() + "\"";
        }

        // Reached for any other tag, such as a class or a member reference.
        return "<Illegal constant>";
    }
}
