package raldevel.javadis;

import java.io.DataOutputStream;
import java.io.IOException;

class SourceFileAttribute extends RawAttribute {
	
    /**
     * Construct a source file attribute
     * @param cr The ClassReader for this class
     * @param nameIdx The attribute's name index
     * @param payloadLen The attribute's payload length
     * @exception IOException Thrown if error occurs while reading attribute
     */
	SourceFileAttribute(ClassReader cr, int nameIdx, 
            int payloadLen) throws IOException {
        super(cr, nameIdx, payloadLen);
        
        // The payload is a single two-byte constant-pool index naming the source file.
        sourceFileIndex = cr.input.readUnsignedShort();
    }
    
    /**
     * Write this attribute
     * @param out data output for byte code stream
     * @exception IOException Thrown if there is an error writing the
     *            bytes
     */
    void write(DataOutputStream out) throws IOException {
        // The common attribute header is written before the index, the same order it was read in.
        super.write(out);
        out.writeShort(sourceFileIndex);
    }
    
    /**
     * Emit this attribute
     * @exception IOException Thrown if there is an error writing the
     *            bytes
     */
    public void emit() throws IOException {
        classReader.writeLine(toString());
    }
        
    /**
     * Tag 1 is the constant-pool tag for a UTF-8 entry; any other tag is reported instead of being
     * cast.
     */
    public String toString() {

        // Make sure the constant pool entry is a UTF-8 string
        if (classReader.getConstant(sourceFileIndex).tag != CONSTANT_Utf8) 
            return ("// <illegal source file name>");
        else {
            Utf8Constant utfConst = (Utf8Constant)classReader.getConstant(
                    sourceFileIndex);
            
            return ("// Source file: " + utfConst.value);
        }
    }
    
    
    int sourceFileIndex;
}
