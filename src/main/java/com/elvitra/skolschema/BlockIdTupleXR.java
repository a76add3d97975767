/*
 * Pairs a BlockIdXR with a list of BlockXR. Both references are fixed at construction.
 */
package com.elvitra.skolschema;

import java.util.List;

/* package */ class BlockIdTupleXR {
    final BlockIdXR blockId;
    final List<BlockXR> blocks;

    public BlockIdTupleXR(BlockIdXR blockId, List<BlockXR> blocks) {
        this.blockId = blockId;
        this.blocks = blocks;
    }
}
