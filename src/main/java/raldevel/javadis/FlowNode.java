package raldevel.javadis;

// A node of the control flow graph together with its incoming and outgoing edges.
class FlowNode {
    /**
     * A null list means no edges. Adding goes through ListNode.add, which skips a node already
     * listed by identity.
     */
    ListNode incoming = null;
    ListNode outgoing = null;
    
    boolean hasSingleIncoming() {
        if (incoming == null)
            return false;
        else if (incoming.next == null)
            return true;
        else
            return false;
    }

    /**
     * True only for exactly two outgoing edges.
     */
    boolean hasTwoOutgoing() {
        if (outgoing == null)
            return false;
        else if (outgoing.next == null)
            return false;
        else if (outgoing.next.next == null)
            return true;
        else
            return false;
    }

    void addOutgoing(FlowNode node) {
        if (outgoing == null)
            outgoing = new ListNode(node);
        else
            outgoing.add(node);
    }

    void addIncoming(FlowNode node) {
        if (incoming == null)
            incoming = new ListNode(node);
        else
            incoming.add(node);
    }

    /**
     * True only for exactly two incoming edges.
     */
    boolean hasTwoIncoming() {
        if (incoming == null)
            return false;
        else if (incoming.next == null)
            return false;
        else if (incoming.next.next != null)
            return false;
        else 
            return true;
    }

    boolean hasSingleOutgoing() {
        if (outgoing == null)
            return false;
        else if (outgoing.next == null)
            return true;
        else
            return false;
    }

    /**
     * Only the first identity match is removed. The head may change, so the result is stored back.
     */
    void removeIncoming(FlowNode node) {
        if (incoming == null)
            return;
        else
            incoming = incoming.remove(node);
    }

    void removeOutgoing(FlowNode node) {
        if (outgoing == null)
            return;
        else
            outgoing = outgoing.remove(node);
    }

    /**
     * After the replacement, b may appear twice, so the list is rebuilt without repeats.
     */
    void replaceIncoming(FlowNode a, FlowNode b) {
        if (incoming == null)
            return;
        else {
            incoming.replace(a,b);
            dedupeIncoming();
        }
    }
    
    /**
     * Rebuilds the list through add(), which drops identity duplicates and keeps first-seen order.
     * Stored indices reset to -1.
     */
    void dedupeOutgoing() {
        ListNode temp = outgoing;
        outgoing = null;
        while (temp != null) {
            if (outgoing == null)
                outgoing = new ListNode(temp.value);
            else
                outgoing.add(temp.value);
            temp = temp.next;
        }
    }
    
    void dedupeIncoming() {
        ListNode temp = incoming;
        incoming = null;
        while (temp != null) {
            if (incoming == null)
                incoming = new ListNode(temp.value);
            else
                incoming.add(temp.value);
            temp = temp.next;
        }
    }

    void replaceOutgoing(FlowNode a, FlowNode b) {
        if (outgoing == null)
            return;
        else {
            outgoing.replace(a,b);
            dedupeOutgoing();
        }
    }

    /**
     * True when this node is among the outgoing targets of the given node.
     */
    boolean isSuccessorOf(FlowNode node) {
        if (node.outgoing == null)
            return false;
        else {
            ListNode cur = node.outgoing;
            while (cur != null) {
                if ((FlowNode)cur.value == this)
                    return true;
                cur = cur.next;
            }
            return false;
        }
    }

    /**
     * This checks the argument's incoming edges, not this node's.
     */
    boolean hasSelfLoop(FlowNode node) {
        ListNode list = node.incoming;
        while (list != null) {
            if ((FlowNode)list.value == node)
                return true;
            list = list.next;
        }
        return false;
    }

}
