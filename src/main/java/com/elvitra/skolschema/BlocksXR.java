/*
 * Turns an insertion-ordered map of block ids to parts into an indexed list of BlockXR. Every
 * getter builds that list lazily on first use.
 */
package com.elvitra.skolschema;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class BlocksXR {
    public LinkedHashMap<BlockIdXR, List<PartXR>> blockMap = new LinkedHashMap<>();
    private List<BlockXR> blockList = null;
    /**
     * Builds the list only once, so entries added to blockMap afterwards are not reflected. Each
     * BlockXR shares the map's part list rather than a copy of it.
     */
    public void buildBlockList() {
        if (blockList == null) {
            blockList = new ArrayList<>();
            Set<Map.Entry<BlockIdXR, List<PartXR>>> entrySet = blockMap.entrySet();
            for (Map.Entry<BlockIdXR, List<PartXR>> entry : entrySet) {
                blockList.add(new BlockXR(entry.getKey(), entry.getValue()));
            }
        }
    }
    public BlockXR getBlock(int blockIndex) {
        buildBlockList();
        return blockList.get(blockIndex);
    }
    public List<BlockXR> getBlockList() {
        buildBlockList();
        return blockList;
    }
    public int getBlockCount() {
        buildBlockList();
        return blockList.size();
    }
}
