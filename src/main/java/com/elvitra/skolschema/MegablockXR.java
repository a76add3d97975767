package com.elvitra.skolschema;

import java.util.List;

/**
 * Pairs a block id with its blocks. The raw-typed list is stored as given, without a copy.
 */
class MegablockXR implements BlockIdContainerXR {
    final BlockIdXR blockId;
    final List blocks;
    
    public MegablockXR(final BlockIdXR blockId, final List blocks) {
        this.blockId = blockId;
        this.blocks = blocks;
    }
}
