package raldevel.javadis;

/**
 * An exit edge kept on a block: the block the edge leaves and the head it jumps to.
 */
class BlockRef {
    FlowBlock block;
    FlowBlock head;

    BlockRef(FlowBlock block, FlowBlock head) {
        this.block = block;
        this.head = head;
    }
}
