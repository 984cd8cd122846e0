package raldevel.javadis;

/**
 * A retreating edge found by the depth-first walk. from is the loop header (the edge's target) and
 * to the block the edge leaves. kind: 1 back edge, 2 other retreating edge, 3 turned into a loop.
 */
class BlockEdge {
    FlowBlock from;
    FlowBlock to;
    int kind;

    BlockEdge(FlowBlock tail, FlowBlock head) {
        to = tail;
        from = head;
    }
}
