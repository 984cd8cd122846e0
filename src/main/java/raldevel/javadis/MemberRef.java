package raldevel.javadis;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class is used to represent field and method entries in the constant pool. It
 * contains the class name (as a two byte index) and a nameAndType index (which also points
 * to the method signature type).
 */
class MemberRef extends PoolEntry
{
    /**
     * The entry is laid out as two u2 values after the tag byte: the class index, then the
     * NameAndType index.
     */
    int classIndex;             // class reference
    int nameAndTypeIndex;

    /**
     * The stream is expected to sit just past the tag byte.
     */
    public MemberRef(ClassReader reader, byte tag, DataInputStream stream) throws IOException
    {
        super(reader,tag);
        classIndex = stream.readUnsignedShort();
        nameAndTypeIndex = stream.readUnsignedShort();
    }
    
    /**
     * Write the entry back out to the class file output stream.
     */
    void write(DataOutputStream stream) throws IOException
    {
        // The tag is written by the superclass first, then the two indices in read order.
        super.write(stream);
        stream.writeShort(classIndex);
        stream.writeShort(nameAndTypeIndex);
    }

    /**
     * Retrieve the fully qualified name of the containing type. The type name is
     * resolved, simplified and translated. The member name is then
     * appended to it and returned.
     */
    public String getQualifiedName() {
    	String type = classReader.simplifyName(classReader.resolveClassName(classIndex));
    	return Descriptors.translate(type,false) + "." + getName();
    }
    
    /**
     * Retrieve the name of the class containing the entry, resolved and simplified.
     */
    public String getClassName() {
    	return classReader.simplifyName(classReader.resolveClassName(classIndex));
    }
    
    /**
     * Unlike getName(), the name is not translated.
     */
    public String getMemberName() {
        // This cast throws ClassCastException if the entry is not a NameAndType. The methods below
        // check with instanceof first.
        return ((NameAndType) classReader.getConstant(nameAndTypeIndex)).getName();
    }
    
    /**
     * Retrieve the unsimplified method signature for the entry.
     */
    public String getRawDescriptor() {
        return ((NameAndType) classReader.getConstant(nameAndTypeIndex)).getDescriptor();
    }

    /**
     * Retrieve the name of the class variable or method. The name is translated
     * before it is returned.
     */
    public String getName() {
	String name =  ((NameAndType) classReader.getConstant(nameAndTypeIndex)).getName();
	
	// constructor names are returned unchanged
	if (name.startsWith("<init>")) { return name; }
	return Descriptors.translate(name,false);
    }

    public String getReturnType() {
	    // If the entry is not a NameAndType, a placeholder string is returned instead of throwing.
	    if (classReader.getConstant(nameAndTypeIndex) instanceof NameAndType) {
		NameAndType nat = (NameAndType) classReader.getConstant(nameAndTypeIndex);
		if (nat != null) {
		    return nat.getType();
		} return "Unknown";
	    } return "Unknown";
    }

    public String getDeclaredType() {
	    if (classReader.getConstant(nameAndTypeIndex) instanceof NameAndType) {
		NameAndType nat = (NameAndType) classReader.getConstant(nameAndTypeIndex);
		if (nat != null) {
		    // For a constructor reference, the declared type is the owning class rather than the
		    // descriptor type.
		    if (nat.getName().startsWith("<init>")) {
			return Descriptors.translate(classReader.simplifyName(classReader.resolveClassName(classIndex)),true);
		    } else return Descriptors.translate(classReader.simplifyName(nat.getType()),true);
		} return ("unknown");
	    } else return "garbage_type";
    }

    public String getSimpleType() {
	    if (classReader.getConstant(nameAndTypeIndex) instanceof NameAndType) {
		NameAndType nat = (NameAndType) classReader.getConstant(nameAndTypeIndex);
		if (nat != null) {
			return Descriptors.translate(classReader.simplifyName(nat.getType()),true);
		} return ("unknown");
	    } else return "garbage_type";
    }

    public int getArgCount() {
        return ((NameAndType) classReader.getConstant(nameAndTypeIndex)).getParameterCount();
    }

    public String[] getParamTypes() {
        return ((NameAndType) classReader.getConstant(nameAndTypeIndex)).getParameterTypes();
    }

    public String toString() {
		String className = classReader.getConstant(classIndex).toString();
		return className+"."+classReader.getConstant(nameAndTypeIndex);
    }

}
