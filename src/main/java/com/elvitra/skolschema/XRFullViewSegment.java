/*
 * Vertical column holding a segment's entries in order: nested megablocks become
 * XRFullViewMegablock rows and blocks become XRFullViewBlock items, while any other entry type is
 * skipped. A megablock row is itself made of segments, so the structure nests as deep as the data
 * does. populate rebuilds from scratch on a second call. updateSizes forwards a new time to both
 * child kinds and reaches blocks in nested rows through their own updateSizes.
 */
package com.elvitra.skolschema;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

class XRFullViewSegment extends LinearLayout {

    private boolean built = false;

    public XRFullViewSegment(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public XRFullViewSegment(Context context, SegmentXR segmentXR, RestaurantMenuManager.RestaurantMenuDayDTO dayMenu, ResultIdXR resultId, int year, int week, int weekday, int minute, boolean darkMode, boolean invertColours) {
        this(context);
        populate(segmentXR, dayMenu, resultId, year, week, weekday, minute, darkMode, invertColours);
    }

    void updateSizes(int year, int week, int weekday, int minute) {
        for (int i = 0; i < getChildCount(); i++) {
            View itemView = getChildAt(i);
            if (itemView instanceof XRFullViewBlock) {
                ((XRFullViewBlock) itemView).updateLayout(year, week, weekday, minute);
            }
            else if (itemView instanceof XRFullViewMegablock) {
                ((XRFullViewMegablock) itemView).updateSizes(year, week, weekday, minute);
            }
        }
    }

    public void populate(SegmentXR segmentXR, RestaurantMenuManager.RestaurantMenuDayDTO dayMenu, ResultIdXR resultId, int year, int week, int weekday, int minute, boolean darkMode, boolean invertColours) {
        if (built) {
            removeAllViews();
        }

        // The order of entries is kept, so the first entry ends up at the top.
        for (BlockIdContainerXR itemXR : segmentXR.entries) {
            LinearLayout itemView = null;
            if (itemXR instanceof MegablockXR) {
                itemView = new XRFullViewMegablock(getContext(), (MegablockXR) itemXR, dayMenu, resultId, year, week, weekday, minute, darkMode, invertColours);
            } else if (itemXR instanceof BlockXR) {
                itemView = new XRFullViewBlock(getContext(), (BlockXR) itemXR, dayMenu, resultId, year, week, weekday, minute, darkMode, invertColours);
            } else {
                continue;
            }
            addView(itemView);
        }

        built = true;
    }
}
