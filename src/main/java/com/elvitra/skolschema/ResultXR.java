package com.elvitra.skolschema;

import java.util.List;

/**
 * One day of the schedule as blocks and megablocks, with that day's lunch menu (may be null) and
 * the footer lines of the render.
 */
class ResultXR {
    final ResultIdXR resultId;
    final BlocksXR blocks;
    final List<MegablockXR> megablocks;
    final RestaurantMenuManager.RestaurantMenuDayDTO menuDay;
    final List<String> footerLines;

    ResultXR(ResultIdXR resultId, BlocksXR blocks, List<MegablockXR> megablocks,
             RestaurantMenuManager.RestaurantMenuDayDTO menuDay, List<String> footerLines) {
        this.resultId = resultId;
        this.blocks = blocks;
        this.megablocks = megablocks;
        this.menuDay = menuDay;
        this.footerLines = footerLines;
    }
}
