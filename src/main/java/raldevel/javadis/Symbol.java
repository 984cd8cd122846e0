/*
 * Named entry with an optional second name that collects int indexes and PoolEntry references in
 * two groups chosen by a truth flag. It also has next and previous links for chaining symbols. The
 * four collections stay null until the first value of their group arrives.
 */
package raldevel.javadis;

class Symbol
{

    String name;
    String secondName;
    private IntList trueIndexes;
    private IntList falseIndexes;
    private ListNode trueReferences;
    private ListNode falseReferences;

    Symbol next;
    Symbol previous;


    Symbol(String name)
    {
           this.name = name;
           this.secondName = null;
           falseReferences = null;
        trueReferences = null;
        falseIndexes = null;
        trueIndexes = null;
           next = null;
           previous = null;
    }
    /**
     * Fields not set here start as null by default, the same as after the one-argument
     * constructor.
     */
    Symbol(String name, String secondName)
    {
           this.name = name;
           this.secondName = secondName;
     }

    void setName(String newName)
    {
     name = newName;
    }

    void addIndex(int index, boolean truth)
    {
     // Indexes go into an IntList, which ignores a value already present in that group.
     if (truth)
     {
        if (trueIndexes == null)
               trueIndexes = new IntList(index);
        else
               trueIndexes.add(index);
     }
     else
     {
        if (falseIndexes == null)
               falseIndexes = new IntList(index);
        else
               falseIndexes.add(index);
     }
    }

    void addReference(PoolEntry ref, boolean truth)
    {
     // References go into ListNode chains, and the first reference of a group creates the chain's
     // head.
     if (truth)
     {
        if (trueReferences == null)
               trueReferences = new ListNode(ref);
        else
               trueReferences.add(ref);
     }
     else
     {
        if (falseReferences == null)
               falseReferences = new ListNode(ref);
        else
               falseReferences.add(ref);
     }
    }

    public String toString()
    {
       return name;
    }
}
