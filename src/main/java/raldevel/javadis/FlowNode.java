/*
 * A control-flow graph node whose incoming and outgoing edges are ListNode chains of FlowNode
 * values, with null meaning no edges. Each method changes only this node's own lists, so the
 * caller records an edge with linkSucc on the source and linkPred on the target. Appends skip a
 * node already present by identity, and the replace methods rebuild their list so no neighbour
 * appears twice.
 */
package raldevel.javadis;

// A node of the control flow graph together with its incoming and outgoing edges.
class FlowNode {
    ListNode preds = null;
    ListNode succs = null;
    
    /**
     * True only for exactly one predecessor; no predecessors gives false.
     */
    boolean hasOnePred() {
        if (preds == null)
            return false;
        else if (preds.next == null)
            return true;
        else
            return false;
    }

    /**
     * True only for exactly two successors; one, or three or more, gives false.
     */
    boolean hasTwoSuccs() {
        if (succs == null)
            return false;
        else if (succs.next == null)
            return false;
        else if (succs.next.next == null)
            return true;
        else
            return false;
    }

    /**
     * ListNode.add ignores a node already listed, so linking the same node twice keeps one edge.
     */
    void linkSucc(FlowNode node) {
        if (succs == null)
            succs = new ListNode(node);
        else
            succs.add(node);
    }

    void linkPred(FlowNode node) {
        if (preds == null)
            preds = new ListNode(node);
        else
            preds.add(node);
    }

    boolean hasTwoPreds() {
        if (preds == null)
            return false;
        else if (preds.next == null)
            return false;
        else if (preds.next.next != null)
            return false;
        else 
            return true;
    }

    boolean hasOneSucc() {
        if (succs == null)
            return false;
        else if (succs.next == null)
            return true;
        else
            return false;
    }

    void removePred(FlowNode node) {
        if (preds == null)
            return;
        else
            preds = preds.remove(node);
    }

    /**
     * ListNode.remove returns the new head (null once the last entry goes), so the result is
     * stored back.
     */
    void removeSucc(FlowNode node) {
        if (succs == null)
            return;
        else
            succs = succs.remove(node);
    }

    void replacePred(FlowNode a, FlowNode b) {
        if (preds == null)
            return;
        else {
            // Only the first entry equal to a changes, so [a, b] with b replacing a becomes [b,
            // b], which the rebuild collapses to [b].
            preds.replace(a,b);
            dedupeIncoming();
        }
    }
    
    /**
     * Rebuilds in the original order, keeping the first occurrence of each node by identity.
     */
    void dedupeOutgoing() {
        ListNode temp = succs;
        succs = null;
        while (temp != null) {
            if (succs == null)
                succs = new ListNode(temp.value);
            else
                succs.add(temp.value);
            temp = temp.next;
        }
    }
    
    void dedupeIncoming() {
        ListNode temp = preds;
        preds = null;
        while (temp != null) {
            if (preds == null)
                preds = new ListNode(temp.value);
            else
                preds.add(temp.value);
            temp = temp.next;
        }
    }

    void replaceSucc(FlowNode a, FlowNode b) {
        if (succs == null)
            return;
        else {
            succs.replace(a,b);
            dedupeOutgoing();
        }
    }

    /**
     * Tests the edge from node to this, so it searches node's successors rather than this node's.
     */
    boolean isLinkedTo(FlowNode node) {
        if (node.succs == null)
            return false;
        else {
            ListNode cur = node.succs;
            while (cur != null) {
                if (cur.value == this)
                    return true;
                cur = cur.next;
            }
            return false;
        }
    }

    /**
     * Ignores this and checks whether the given node lists itself as a predecessor.
     */
    boolean hasSelfLoop(FlowNode node) {
        ListNode list = node.preds;
        while (list != null) {
            if (list.value == node)
                return true;
            list = list.next;
        }
        return false;
    }

    boolean hasParents() {
        return preds != null;
    }

    /**
     * Updates only this node's predecessors; their successor lists are left unchanged.
     */
    void addAllPreds(FlowNode node) {
        for (ListNode p = node.preds; p != null; p = p.next)
            linkPred((FlowNode) p.value);
    }

    boolean isLeaf() {
        return succs == null;
    }

}
