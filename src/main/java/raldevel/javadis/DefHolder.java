package raldevel.javadis;

/**
 * This is a utility class to hold the referencing of variables in use in an
 * accumulating store of variables used by a method.
 */
class DefHolder {
    DefUse def;
    ListNode reaching;

    public DefHolder(DefUse t, ListNode r) {
        def = t;
        reaching = r;
    }

    public DefHolder(DefUse t) {
        this(t,null);
    }
    
    // return true if a was added successfully
    public boolean add(DefUse a) {
        // Checked by identity. New referrers are put in front, so the list runs newest first.
        ListNode temp = reaching;
        while (temp != null) {
            if (temp.value == a)
                return false;
            temp = temp.next;
        }
        ListNode node = new ListNode(a);
        node.next = reaching;
        reaching = node;
        return true;
    }

}
