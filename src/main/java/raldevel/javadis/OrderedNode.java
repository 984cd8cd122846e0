/*
 * Node of a linked list that insert keeps in descending priority order; it carries kind, low and
 * high values and a slot that starts at -1.
 */
package raldevel.javadis;

/**
 *
 * OrderedNode is a list node; insert keeps the list ordered by
 * descending priority.
 */
class OrderedNode{
    int kind;
    int priority;
    int low;
    int high;

    int slot = -1;
    OrderedNode next;

    OrderedNode insert(OrderedNode node){
        // insert returns the new head. A node goes in front of the first lower-priority node, so
        // equal priorities keep insertion order; for example, inserting 4 into 5,3 gives 5,4,3.
        if (node.priority > priority){
            node.next = this;
            return node;
        }else if (next == null){
            next = node;
        }else{
            next = next.insert(node);
        }
        return this;
    }
    public String toString(){
        StringBuffer buf = new StringBuffer();
        buf.append("(");
        buf.append(kind);
        buf.append(",");
        buf.append(priority);
        buf.append(",");
        buf.append(low);
        buf.append(",");
        buf.append(high);
        buf.append(")");
        return buf.toString();
    }
}
