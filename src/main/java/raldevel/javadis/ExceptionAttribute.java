/*
 * Reads an attribute body made of a u2 count followed by that many u2 constant pool indexes, after
 * the header that RawAttribute handles. It also writes that body back and prints a one-line marker
 * for it.
 */
package raldevel.javadis;

import java.io.DataOutputStream;
import java.io.IOException;

class ExceptionAttribute extends RawAttribute 
{
    int exceptionCount;
    int[] exceptionIndexes;
    void emit() throws IOException{
        classReader.writeLine(toString());
    }

    ExceptionAttribute(ClassReader reader, int nameIndex, int length) throws IOException{
	   super(reader, nameIndex, length);
	   exceptionCount = reader.input.readUnsignedShort();
	   if (raldevel.Decompiler.debug)
	       reader.debug("in exception attr");
	   // A zero count leaves exceptionIndexes null, and write turns that back into a count of 0,
	   // so the bytes round-trip.
	   if (exceptionCount > 0){
	       exceptionIndexes = new int[exceptionCount];
	       for (int i=0; i<exceptionCount; ++i)
		      exceptionIndexes[i] = reader.input.readUnsignedShort();
	   }
	   else
	      exceptionIndexes = null;
    }

    void write(DataOutputStream out) throws IOException{
       super.write(out);
       if (exceptionIndexes != null){
          out.writeShort(exceptionIndexes.length);
          for (int i=0; i<exceptionIndexes.length; i++)
             out.writeShort(exceptionIndexes[i]);
       }else{
          out.writeShort(0);
       }
    }


    public String toString(){
        return "exception\n";
    }
}
