/*
 * Holds one field_info record of a class file, read in class-file order (access flags, name index,
 * descriptor index, then attributes) and written back in the same order. The shared ClassReader
 * supplies the input stream, constant lookups, name simplification and the output sink. Every
 * printing and lookup method therefore depends on the reader set by the reading constructor.
 * dumpField prints a source-like declaration, taking its value either from the first attribute
 * that prints as non-empty text or from values stored through setInitialValues.
 */
package raldevel.javadis;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class FieldInfo implements Opcodes
{
    public int accessFlags;
    public int nameIndex;
    public int descriptorIndex;

    public RawAttribute[] attributes;
    public ClassReader reader;
    public boolean declaredByInitializer = false;
    public boolean synthetic = false;

    // only used to hold the initial values
    public Vector initialValues;

    public FieldInfo(){}

    public FieldInfo(ClassReader reader) throws IOException
    {
        this.reader = reader;

        accessFlags = reader.input.readUnsignedShort();
        nameIndex = reader.input.readUnsignedShort();
        descriptorIndex = reader.input.readUnsignedShort();
        int attributesCount = reader.input.readUnsignedShort();
        // A field marks itself synthetic when any attribute's toString is exactly "Synthetic";
        // other attributes are kept but not examined here.
        attributes = reader.readAttributes(attributesCount, null);
        if (attributes != null) {
            for (int i = 0; i < attributes.length; ++i)
                if (attributes[i].toString().equals("Synthetic")){
                    synthetic = true;
                }
        }
    }

    void write(DataOutputStream out) throws IOException
    {
        out.writeShort(accessFlags);
        out.writeShort(nameIndex);
        out.writeShort(descriptorIndex);
        Chars.writeAttributes(out, attributes);
    }

    /* true for public or protected fields */
    public boolean isPublic()
    {
        // In class-file access flags, 0x0001 is ACC_PUBLIC and 0x0004 is ACC_PROTECTED.
        if ((accessFlags & 0x0001) != 0 || (accessFlags & 0x0004) != 0)
            return true;
        return false;
    }

    /**
     * Writes the field declaration prefixed with the indent, plus a constant value or initial
     * values when known.
     */
    public void dumpField() throws IOException
    {
        String access = Chars.accessString(accessFlags);
        FieldSignature sig =
            Chars.parseDescriptor(reader.getUtf8(descriptorIndex));

        String typeName = reader.simplifyName(sig.name);

        // Nested type names are cut to the part after the last '$', so "Outer$Inner" becomes
        // "Inner"; a name that starts with '$' is left alone because indexOf must be above 0.
        if (typeName.indexOf("$") > 0){
            typeName = typeName.substring(typeName.lastIndexOf("$")+1);
        }
        // The line starts with the reader's own indent, then StructBlock.indent, then the access
        // modifiers and the type.
        reader.write(new StringBuffer(String.valueOf(reader.indent)).append(StructBlock.indent).append(access).append(typeName).append(" ").toString());

        reader.write(Descriptors.translate(reader.getUtf8(nameIndex), false));
        String value = null;
        if (attributes != null){
            for (int i = 0; i < attributes.length; ++i){
                // The attributes are tried in order, and the first one whose text is non-empty is
                // taken as the value; attributes that print as empty text are passed over.
                value = attributes[i].toString();
                // Boolean constants are stored as ints, so "0" prints as false and any other
                // non-empty value prints as true.
                if (sig.name.equals("boolean") && !value.equals("")){
                    if (value.equals("0"))
                        value = "false";
                    else
                        value = "true";
                }
                // Char constants are ints too; letters are written as char literals, as bipush does.
                if (sig.name.equals("char") && value.length() > 0 && value.length() < 4) {
                    // Only values of one to three characters are parsed. For example, "65" becomes
                    // 'A' and "97" becomes 'a', while "48" stays 48.
                    int c = Integer.parseInt(value);
                    if (c >= 65 && c <= 90 || c >= 97 && c <= 122)
                        value = "'" + (char) c + "'";
                }
                if (!value.equals("")){
                    reader.write(new StringBuffer("= ").append(value).toString());
                    break;
                }
            }
        }
        // Stored initial values are printed after "= " through reader.toString and end the line;
        // without them, the declaration closes with ';'.
        if (initialValues != null){
            reader.write("= ");
            reader.write(new StringBuffer(String.valueOf(reader.toString(initialValues))).append(Chars.NEWLINE).toString());
        }else{
            reader.write(new StringBuffer(";").append(Chars.NEWLINE).toString());
        }
    }

    /* answer the return java name from the parsed signature */
    String getTypeName(){
        FieldSignature sig =
            Chars.parseDescriptor(reader.getUtf8(descriptorIndex));

        return reader.simplifyName(sig.name);
    }

    /* answer the complete java declaration; i.e., "public int" */
    String getDeclaration(){
        String access = Chars.accessString(accessFlags);
        String typeName = getTypeName();
        if (typeName.indexOf("$") > 0){
            typeName = typeName.substring(typeName.lastIndexOf("$")+1);
        }
        // No separator is added between access and type here, so any spacing comes from
        // accessString's output.
        return new StringBuffer(String.valueOf(access)).append(typeName).toString();
    }

    /* answer the readable field name; i.e., "foo" */
    public String getDescriptor(){
        return Descriptors.translate(reader.getUtf8(nameIndex), false);
    }

    boolean isFinal(){
        // ACC_FINAL comes from the Opcodes interface this class implements.
        if ((accessFlags & ACC_FINAL) != 0){
            return true;
        }
        return false;
    }

    public String toString(){
        return new StringBuffer(String.valueOf(getDeclaration())).append(" ").append(getDescriptor()).toString();
    }

    /* used to store the initial values of the field */
    public void setInitialValues(Vector values){
        // The vector is kept by reference, so later changes to it show up in dumpField.
        initialValues = values;
    }
}
