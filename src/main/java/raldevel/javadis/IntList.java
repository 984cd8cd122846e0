/*
 * Singly linked set of ints: add walks the chain and appends at the tail only when no node already
 * holds the value, and contains walks the same chain.
 */
package raldevel.javadis;

class IntList
{
   int value;
   IntList next;

   IntList(int value)
   {
      this.value = value; next = null;
   }

   void add(int newVal)
   {
      if (newVal == value)
         return;
      if (next == null)
      {
         next = new IntList(newVal);
         return;
      }
      else
         next.add(newVal);
   }

   boolean contains(int testVal)
   {
      if (testVal == value)
         return true;
      if (next == null)
         return false;
      return next.contains(testVal);
   }
}
