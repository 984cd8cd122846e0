/*
 * Node of a list kept sorted by startPc that maps code offsets to source lines.
 */
package raldevel.javadis;

class LineNumberEntry
{
   public int startPc;
   public int lineNumber;

   LineNumberEntry next;

   public LineNumberEntry(int start, int line){
      startPc = start;
      lineNumber = line;
   }

   public LineNumberEntry add(int newPc, int newLine)
   {
      // Equal pcs go after existing ones; for example, adding 3 to 0,5 passes 0, then lands before
      // 5, giving 0,3,5.
      if (newPc >= startPc)
      {
         if (next == null)
            next = new LineNumberEntry(newPc, newLine);
         else
            next = next.add(newPc, newLine);
         return this;
      }
      else
      {
         LineNumberEntry entry = new LineNumberEntry(newPc, newLine);
         entry.next = this;
         return entry;
      }
   }

   public int getLine(int pc)
   {
      // Only an exact pc match yields a line; because the list is sorted, reaching a larger
      // startPc ends the search with -1.
      if (pc == startPc)
         return lineNumber;
      else if (pc < startPc)
         return -1;
      if (next != null)
         return next.getLine(pc);
      return -1; 
   }

   public void apply(CodeAttribute code)
   {
      // Each entry copies its line onto the instruction at its start pc, walking the whole list.
      code.getInstructionAt(startPc).lineNumber = lineNumber;
      if (next != null)
         next.apply(code);
   }

}
