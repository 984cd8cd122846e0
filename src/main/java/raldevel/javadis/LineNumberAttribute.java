/*
 * Reads a line number table of (start pc, line) pairs into a LineNumberEntry list sorted by start
 * pc, and writes it back as a count followed by the pairs.
 */
package raldevel.javadis;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * LNT attribute start PC to Java line number
 * this holds a list which is recursively defined
 *
 */
class LineNumberAttribute extends RawAttribute 
{
    public LineNumberEntry entries;
    int entryCount;

    
    public void emit() throws IOException{
        classReader.writeLine(toString());	
    }

    /* load the line number table */
    public LineNumberAttribute(ClassReader reader, int nameIndex, int length) throws IOException
    {
        super(reader, nameIndex, length);
        entryCount = reader.input.readUnsignedShort();
        // Zero entries leave the list null, and write then emits a count of 0.
        if (entryCount == 0)
        {
            entries = null;
            return;
        }
        for (int i=0; i<entryCount; ++i)
        {
            int startPc = reader.input.readUnsignedShort();
            int line = reader.input.readUnsignedShort();
            if (entries == null)
            {
                entries = new LineNumberEntry(startPc & 0xFFFF, line & 0xFFFF);
            }
            else{
                // add returns the head, which changes when the new pc is lower than every stored
                // one.
                entries = entries.add(startPc & 0xFFFF, line & 0xFFFF);
            }
        }
    }

    void write(DataOutputStream out) throws IOException
    {
        super.write(out);
        if (entryCount != 0) {
            out.writeShort(entryCount);
            LineNumberEntry next = entries;
            // Pairs are written in sorted pc order, which may differ from the order they were
            // read; the count still matches because each add creates exactly one node.
            while (next != null) {
                out.writeShort(next.startPc);
                out.writeShort(next.lineNumber);
                next = next.next;
            }
        }
        else {
            out.writeShort(0);
        }
    }

    public String toString(){
        return new StringBuffer("LineTable").append(Chars.NEWLINE).toString();
    }

}
