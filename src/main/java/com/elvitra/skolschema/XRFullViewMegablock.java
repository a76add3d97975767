package com.elvitra.skolschema;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Horizontal row of segments that share one megablock's width.
 */
class XRFullViewMegablock extends LinearLayout {

    private boolean built = false;

    public XRFullViewMegablock(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public XRFullViewMegablock(Context context, MegablockXR megablockXR, RestaurantMenuManager.RestaurantMenuDayDTO dayMenu, ResultIdXR resultId, int containerWidth, int textStyle, int fontSizePx, int dimColor, boolean hidePadding, boolean showWeekDay) {
        this(context);
        populate(megablockXR, dayMenu, resultId, containerWidth, textStyle, fontSizePx, dimColor, hidePadding, showWeekDay);
    }

    void updateSizes(int containerWidth, int textStyle, int fontSizePx, int dimColor) {
        for (int i = 0; i < getChildCount(); i++) {
            View segmentView = getChildAt(i);
            if (segmentView instanceof XRFullViewSegment) {
                ((XRFullViewSegment) segmentView).updateSizes(containerWidth, textStyle, fontSizePx, dimColor);
            }
        }
    }

    public void populate(MegablockXR megablockXR, RestaurantMenuManager.RestaurantMenuDayDTO dayMenu, ResultIdXR resultId, int containerWidth, int textStyle, int fontSizePx, int dimColor, boolean hidePadding, boolean showWeekDay) {
        // Repopulating replaces all children instead of appending to them.
        if (built) {
            removeAllViews();
        }

        for (SegmentXR segmentXR : megablockXR.blocks) {
            XRFullViewSegment segment = new XRFullViewSegment(getContext(), segmentXR, dayMenu, resultId, containerWidth, textStyle, fontSizePx, dimColor, hidePadding, showWeekDay);
            // -1 is MATCH_PARENT. Equal weights of 1/n split the width evenly, so three segments
            // get one third each.
            LinearLayout.LayoutParams segmentLayoutParams = new LinearLayout.LayoutParams(-1, -1, 1.0f / megablockXR.blocks.size());
            int margin = Helpers.dpToPx(getContext(), 4);
            // Later-starting segments are pushed down. The top margin is 4 dp plus a third of
            // dpToPx of the segment's start offset from the megablock.
            segmentLayoutParams.setMargins(margin, margin + (Helpers.dpToPx(getContext(), segmentXR.blockId.startPos - megablockXR.blockId.startPos) / 3), margin, margin);
            segment.setLayoutParams(segmentLayoutParams);
            addView(segment);
        }

        built = true;
    }
}
