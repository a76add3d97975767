package com.elvitra.skolschema;

import java.util.List;

/* package */ class BlockIdTupleXR {
    final BlockIdXR blockId;
    /**
     * Raw List. This class does not fix its element type.
     */
    final List blocks;

    public BlockIdTupleXR(BlockIdXR blockId, List blocks) {
        this.blockId = blockId;
        this.blocks = blocks;
    }
}
