/*
 * Pairs a BlockIdXR with the entries grouped under it; both references are final and set once in
 * the constructor.
 */
package com.elvitra.skolschema;

import java.util.List;

class SegmentXR {
    final BlockIdXR blockId;
    final List<? extends BlockIdContainerXR> entries;

    //Constructor
    public SegmentXR(BlockIdXR blockId, List<? extends BlockIdContainerXR> entries) {
        this.blockId = blockId;
        this.entries = entries;
    }
}
