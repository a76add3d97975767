/*
 * Horizontal row that lays out a megablock's blocks side by side as XRFullViewSegment columns,
 * each bound with the shared menu day, result id, time and colour settings. populate rebuilds the
 * columns from scratch on a second call, and updateSizes forwards a new time to every column.
 */
package com.elvitra.skolschema;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

class XRFullViewMegablock extends LinearLayout {

    private boolean built = false;

    public XRFullViewMegablock(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public XRFullViewMegablock(Context context, MegablockXR megablockXR, RestaurantMenuManager.RestaurantMenuDayDTO dayMenu, ResultIdXR resultId, int year, int week, int weekday, int minute, boolean darkMode, boolean invertColours) {
        this(context);
        populate(megablockXR, dayMenu, resultId, year, week, weekday, minute, darkMode, invertColours);
    }

    void updateSizes(int year, int week, int weekday, int minute) {
        for (int i = 0; i < getChildCount(); i++) {
            View segmentView = getChildAt(i);
            if (segmentView instanceof XRFullViewSegment) {
                ((XRFullViewSegment) segmentView).updateSizes(year, week, weekday, minute);
            }
        }
    }

    public void populate(MegablockXR megablockXR, RestaurantMenuManager.RestaurantMenuDayDTO dayMenu, ResultIdXR resultId, int year, int week, int weekday, int minute, boolean darkMode, boolean invertColours) {
        if (built) {
            removeAllViews();
        }

        for (SegmentXR segmentXR : megablockXR.blocks) {
            XRFullViewSegment segment = new XRFullViewSegment(getContext(), segmentXR, dayMenu, resultId, year, week, weekday, minute, darkMode, invertColours);
            // Equal weights of 1/n split the width evenly, so three segments get one third each.
            LinearLayout.LayoutParams segmentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f / megablockXR.blocks.size());
            int margin = Helpers.dpToPx(getContext(), 4);
            // Each column has a 4 dp margin on every side, plus extra top margin of one third of
            // the dp-converted offset between its startPos and the megablock's, so a column that
            // starts later sits lower: an offset of 30 adds dpToPx(30) / 3 px. An empty block list
            // adds no columns, so the weight division is never reached.
            segmentLayoutParams.setMargins(margin, margin + (Helpers.dpToPx(getContext(), segmentXR.blockId.startPos - megablockXR.blockId.startPos) / 3), margin, margin);
            segment.setLayoutParams(segmentLayoutParams);
            addView(segment);
        }

        built = true;
    }
}
