package com.elvitra.skolschema;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical column of a segment's entries. Entries can be nested megablocks, so the layout
 * recurses.
 */
class XRFullViewSegment extends LinearLayout {

    private boolean built = false;

    public XRFullViewSegment(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public XRFullViewSegment(Context context, SegmentXR segmentXR, RestaurantMenuManager.RestaurantMenuDayDTO dayMenu, ResultIdXR resultId, int containerWidth, int textStyle, int fontSizePx, int dimColor, boolean hidePadding, boolean showWeekDay) {
        this(context);
        populate(segmentXR, dayMenu, resultId, containerWidth, textStyle, fontSizePx, dimColor, hidePadding, showWeekDay);
    }

    /**
     * Recurses into nested megablocks, so one call restyles the whole subtree.
     */
    void updateSizes(int containerWidth, int textStyle, int fontSizePx, int dimColor) {
        for (int i = 0; i < getChildCount(); i++) {
            View itemView = getChildAt(i);
            if (itemView instanceof XRFullViewBlock) {
                ((XRFullViewBlock) itemView).updateLayout(containerWidth, textStyle, fontSizePx, dimColor);
            }
            else if (itemView instanceof XRFullViewMegablock) {
                ((XRFullViewMegablock) itemView).updateSizes(containerWidth, textStyle, fontSizePx, dimColor);
            }
        }
    }

    public void populate(SegmentXR segmentXR, RestaurantMenuManager.RestaurantMenuDayDTO dayMenu, ResultIdXR resultId, int containerWidth, int textStyle, int fontSizePx, int dimColor, boolean hidePadding, boolean showWeekDay) {
        if (built) {
            removeAllViews();
        }

        for (BlockIdContainerXR itemXR : segmentXR.entries) {
            LinearLayout itemView = null;
            if (itemXR instanceof MegablockXR) {
                itemView = new XRFullViewMegablock(getContext(), (MegablockXR) itemXR, dayMenu, resultId, containerWidth, textStyle, fontSizePx, dimColor, hidePadding, showWeekDay);
            } else if (itemXR instanceof BlockXR) {
                itemView = new XRFullViewBlock(getContext(), (BlockXR) itemXR, dayMenu, resultId, containerWidth, textStyle, fontSizePx, dimColor, hidePadding, showWeekDay);
            } else {
                // Entries that are neither MegablockXR nor BlockXR are skipped without adding a
                // view.
                continue;
            }
            addView(itemView);
        }

        built = true;
    }
}
