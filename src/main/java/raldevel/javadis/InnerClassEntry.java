/*
 * Holds the four u2 values of one InnerClasses table entry and resolves them through a
 * ClassReader's constant pool on demand.
 */
package raldevel.javadis;

class InnerClassEntry
{
   int innerClassIndex;
   int outerClassIndex;
   int nameIndex;
   int flags;

   InnerClassEntry(int inner, int outer, int nameInd, int flags)
   {
      innerClassIndex = inner;
      outerClassIndex = outer;
      nameIndex = nameInd;
      this.flags = flags;
   }

   String getInnerName(ClassReader reader)
   {
      // An index of 0 means there is no such constant, which is reported as null; toString then
      // prints "null" for that part.
      if (innerClassIndex == 0)
         return null;
      return reader.getConstant(innerClassIndex).toString();
   }

   String getOuterName(ClassReader reader)
   {
      if (outerClassIndex == 0)
         return null;
      return reader.getConstant(outerClassIndex).toString();
   }

   String getName(ClassReader reader)
   {
      if (nameIndex == 0)
         return null;
      return reader.getConstant(nameIndex).toString();
   }

   int getFlags()
   {
      return flags;
   }

   String toString(ClassReader reader)
   {
      return new StringBuffer(String.valueOf(getInnerName(reader))).append(" : ").append(getOuterName(reader)).append(" : ").append(getName(reader)).toString();
   }
}
