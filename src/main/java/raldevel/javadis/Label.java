/*
 * Names either a break/continue target pair or a loop node with a Label_n string.
 */
package raldevel.javadis;

class Label
{
   FlowBlock breakLabel;
   FlowBlock continueLabel;
   int id;
   LoopNode loopLabel;
   /**
    * The counter is static, so ids keep rising across every Label made in the process; the first
    * two labels are Label_0 and Label_1.
    */
   static int nextId = 0;

   Label(FlowBlock breakLabel, FlowBlock continueLabel)
   {
       this.breakLabel = breakLabel;
       this.continueLabel = continueLabel;
       id = nextId++;
       loopLabel = null;
       // With -trace, the constructor prints a trace line to standard output.
       if (raldevel.Decompiler.trace) System.out.println(new StringBuffer("Break Label: ").append(breakLabel).toString());
       if (raldevel.Decompiler.trace) System.out.println(new StringBuffer("             ").append(continueLabel).toString());
   }

   /**
    * A loop label leaves both flow blocks null.
    */
   Label(LoopNode loop){
       loopLabel = loop;
       breakLabel = null;
       continueLabel = null;
       id = nextId++;
       if (raldevel.Decompiler.trace) System.out.println(new StringBuffer("Loop Label: ").append(loop).toString());
   }


   public String toString()
   {
      return new StringBuffer("Label_").append(id).toString();
   }
}
