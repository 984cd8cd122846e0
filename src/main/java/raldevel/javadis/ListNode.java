/*
 * The head node is itself the list, so a list always has at least one value, and callers keep the
 * head returned by remove.
 */
package raldevel.javadis;

/**
 * A singly linked list. add and contains walk it in a loop; the other operations recurse, so their
 * stack depth grows with length. Most tests use identity, but addIfAbsent and indexOf compare by
 * toString().
 */
public class ListNode {
    Object value;
    int index;
    ListNode next;

    public ListNode(Object o) {
        this(o,-1);
    }

    public ListNode(Object o, int ndx) {
        value = o;
        index = ndx;
        next = null;
    }

    public void add(Object o) {
        // The loop ends at a node already holding o, changing nothing, or at the tail, where o is
        // appended.
        ListNode n = this;
        // skip already-listed elements
        while (n.value != o) {
            if (n.next == null) {
                n.next = new ListNode(o);
                return;
            }
            n = n.next;
        }
    }

    public void addAt(Object o, int ndx) {
        if (value == o)
            index = ndx;      // keep the latest index
        else if (next == null)
            next = new ListNode(o,ndx);
        else
            next.addAt(o,ndx);
    }

    /**
     * Returns true only when a node is appended; a match by identity or equal text just updates
     * the index. Both value and o must be non-null.
     */
    public boolean addIfAbsent(Object o, int ndx) {
        if (value == o) {
            index = ndx;    // keep the latest index
            return false;
        } else if (value.toString().equals(o.toString())) {
            index = ndx;
            return false;
        } else if (next == null) {
            next = new ListNode(o,ndx);
            return true;
        } else 
            return next.addIfAbsent(o,ndx);
    }

    public String format(String pre, String post) {
        String s = pre + value.toString() + post;
        if (next != null)
            s = s + next.format(pre,post);
        return s;
    }

    public void replace(Object a, Object b) {
        if (value == a)
            value = b;
        else if (next == null)
            return;
        else
            next.replace(a,b);
    }

    /**
     * A node made without an index also holds -1, so -1 does not prove the value is absent.
     */
    public int indexOf(Object o) {
        if (o.toString().equals(value.toString()))
            return index;
        else if (next == null)
            return -1;
        else
            return next.indexOf(o);
    }

    /**
     * Removes only the first identity match: for [a, b], remove(a) returns the b node, and
     * remove(b) sets a.next to null and returns a.
     */
    public ListNode remove(Object o) {
        if (o == value)
            return next;
        if (next != null)
            next = next.remove(o);
        return this;
    }

    public boolean contains(Object o) {
        for (ListNode n = this; n != null; n = n.next)
            if (o == n.value)
                return true;
        return false;
    }

    public Object getValue() {
        return value;
    }

    public ListNode getNext() {
        return next;
    }
}
