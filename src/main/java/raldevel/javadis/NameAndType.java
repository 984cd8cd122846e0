/*
 * Holds a name-and-type pool entry: two pool indices naming a member and its descriptor. Its
 * accessors turn these into readable names, types and parameter lists. Each accessor resolves the
 * indices through the ClassReader when it is called, so the pool must already be fully read.
 * Descriptors are parsed with Chars into method or field signatures.
 */
package raldevel.javadis;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class NameAndType extends PoolEntry {

    int nameIndex;
    int descriptorIndex;

    public NameAndType(ClassReader cr, byte tag,
                       DataInputStream input) throws IOException {
        super(cr, tag);
        nameIndex = input.readUnsignedShort();
        descriptorIndex = input.readUnsignedShort();
    }

    void write(DataOutputStream out) throws IOException {
        super.write(out);
        out.writeShort(nameIndex);
        out.writeShort(descriptorIndex);
    }

    /**
     * Calls toString on the entry directly, so a null entry throws NullPointerException here,
     * while toString below prints "null" for it.
     */
    public String getName() {
        return classReader.getConstant(nameIndex).toString();
    }

    public String getDescriptor() {
        return classReader.getUtf8(descriptorIndex);
    }

    /**
     * Tries the descriptor as a method signature first and returns its return type. Otherwise it
     * parses it as a field descriptor and returns that type name, or null if neither parse
     * succeeds.
     */
    public String getType() {
        String sig = classReader.getUtf8(descriptorIndex);
        MethodSignature msig = Chars.parseMethodSignature(sig);
        if (msig == null) {
            FieldSignature fsig = Chars.parseDescriptor(sig);
            if (fsig == null) {
                return null;
            }
            return fsig.name;
        }

        return msig.returnType;
    }

    /**
     * Expects a method descriptor; counts the nodes of the parsed parameter list, and a list with
     * no parameters is null, giving 0.
     */
    public int getParameterCount() {
        StringList c = Chars.parseMethodSignature(classReader.getUtf8(descriptorIndex)).params;
        if (c == null) {
            return 0;
        } else {
            int n;
            for (n = 0; c != null; n++) {
                c = c.next;
            }
            return n;
        }
    }

    /**
     * Walks the list twice, once to size the array and once to fill it. With no parameters it
     * returns null rather than an empty array.
     */
    public String[] getParameterTypes() {
        MethodSignature ms = Chars.parseMethodSignature(classReader.getUtf8(descriptorIndex));
        StringList c = ms.params;
        if (c == null) {
            return null;
        } else {
            int cnt;

            for (cnt = 0; c != null; cnt++) {
                c = c.next;
            }
            String[] types = new String[cnt];

            cnt = 0;
            for (c = ms.params; c != null; cnt++) {
                types[cnt] = c.value;
                c = c.next;
            }
            return types;
        }
    }

    public String toString() {
        String name = String.valueOf(classReader.getConstant(nameIndex));
        String sig = classReader.getUtf8(descriptorIndex);

        // Only method descriptors, which start with '(', get a parameter list; a field's name is
        // returned alone.
        if (sig.startsWith("(")) {
            MethodSignature ms = Chars.parseMethodSignature(sig);

            StringList c = ms.params;
            if (c == null) {
                name += "()";
            } else {
                // For example, name foo with parameters int and java.lang.String becomes "foo(int,
                // String)".
                String str = name + "(";
                while (c != null) {
                    String type;

                    // Drops the 10-character "java.lang." prefix, so java.lang.String shows as
                    // String, while other packages stay qualified.
                    if (c.value.startsWith("java.lang.")) {
                        type = c.value.substring(10);
                    } else {
                        type = c.value;
                    }
                    if (c.next != null) {
                        str += type + ", ";
                    } else {
                        str += type;
                    }
                    c = c.next;
                }
                name = str + ")";
            }
        }
        return name;
    }

}
