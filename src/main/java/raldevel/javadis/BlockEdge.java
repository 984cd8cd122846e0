package raldevel.javadis;

/**
 * A retreating edge found by the depth-first walk. head is the loop header (the edge's target) and
 * tail the block the edge leaves. kind: 1 back edge, 2 other retreating edge, 3 turned into a loop.
 */
class BlockEdge {
    FlowBlock head;
    FlowBlock tail;
    int kind;

    BlockEdge(FlowBlock tail, FlowBlock head) {
        this.tail = tail;
        this.head = head;
    }
}
