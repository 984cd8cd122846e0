package raldevel.javadis;

/**
 * This is a utility class to hold the referencing of variables in use in an
 * accumulating store of variables used by a method.
 */
class DefHolder {
    DefUse type;
    ListNode referrers;

    public DefHolder(DefUse t, ListNode r) {
        type = t;
        referrers = r;
    }

    public DefHolder(DefUse t) {
        this(t,null);
    }
    
    // return true if a was added successfully
    public boolean addReferrer(DefUse a) {
        // Checked by identity. New referrers are put in front, so the list runs newest first.
        ListNode temp = referrers;
        while (temp != null) {
            if ((DefUse)temp.value == a)
                return false;
            temp = temp.next;
        }
        ListNode node = new ListNode(a);
        node.next = referrers;
        referrers = node;
        return true;
    }

}
