/*
 * Parses an InnerClasses attribute body into InnerClassEntry objects, writes it back in the same
 * layout, and prints each entry as a comment line. Reading and writing must keep the same field
 * order: inner index, outer index, name index, flags.
 */
package raldevel.javadis;

import java.io.DataOutputStream;
import java.io.IOException;

class InnerClassesAttribute extends RawAttribute {
    InnerClassesAttribute(ClassReader reader, int nameIndex, int length) throws IOException
    {
       super(reader, nameIndex, length);
       int number = reader.input.readUnsignedShort();
       // An empty table is kept as a null array; write then emits a count of 0, and emit prints
       // only the heading line.
       if (number == 0)
       {
          entries = null;
          return;
       }
       entries = new InnerClassEntry[number];

       for (int i=0; i<number; ++i)
       {
          int innerIndex = reader.input.readUnsignedShort();
          int outerIndex = reader.input.readUnsignedShort();
          int innerNameIndex = reader.input.readUnsignedShort();
          int flags = reader.input.readUnsignedShort();
          // Each entry takes exactly four u2 values from the stream, so the loop consumes 8 bytes
          // per entry.
          entries[i] =
             new InnerClassEntry(innerIndex, outerIndex, innerNameIndex, flags);
       }
    }
    void write(DataOutputStream out) throws IOException
    {
       super.write(out);
       if (entries != null)
       {
          out.writeShort(entries.length);
          for (int i=0; i<entries.length; i++)
          {
             out.writeShort(entries[i].innerClassIndex);
             out.writeShort(entries[i].outerClassIndex);
             out.writeShort(entries[i].nameIndex);
             out.writeShort(entries[i].flags);
          }
       }
       else
       {
          out.writeShort(0);
       }
    }



    public void emit()
    {
       // Any IOException from writeLine ends the listing without being reported to the caller.
       try{
          classReader.writeLine("// InnerClasses: ");
          if (entries != null)
             for (int i=0; i<entries.length; ++i)
             {
                classReader.writeLine(new StringBuffer("// ").append(entries[i].toString(classReader)).toString());
             }
       }catch(IOException e)
       {
       }
    }

    public String toString()
    {
       return "InnerClasses";
    }


    InnerClassEntry[] entries;
}
