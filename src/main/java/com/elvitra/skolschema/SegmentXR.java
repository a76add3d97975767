package com.elvitra.skolschema;

import java.util.List;

/**
 * Pairs a block id with its entries; both are fixed at construction.
 */
class SegmentXR {
    final BlockIdXR blockId;
    final List entries;

    //Constructor
    public SegmentXR(BlockIdXR blockId, List entries) {
        this.blockId = blockId;
        this.entries = entries;
    }
}
