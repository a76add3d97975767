package com.elvitra.skolschema;

import java.util.List;

/**
 * Pairs a block id with its segments. The list is stored as given, without a copy.
 */
class MegablockXR implements BlockIdContainerXR {
    final BlockIdXR blockId;
    final List<SegmentXR> blocks;
    
    public MegablockXR(final BlockIdXR blockId, final List<SegmentXR> blocks) {
        this.blockId = blockId;
        this.blocks = blocks;
    }
}
