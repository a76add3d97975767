/*
 * Vertical list of XRFullViewMegablock rows, one per megablock of a ResultXR, all sharing that
 * result's menu day and result id. populate builds the rows, and on a second call it first removes
 * the earlier ones. updateSizes passes a new time (year, week, weekday, minute) down to each row
 * so it restyles without being rebuilt.
 */
package com.elvitra.skolschema;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

class XRFullView extends LinearLayout {

    private boolean built = false;

    public XRFullView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRFullView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        setOrientation(VERTICAL);
    }

    /**
     * Children that are not an XRFullViewMegablock are skipped.
     */
    void updateSizes(int year, int week, int weekday, int minute) {
        for (int i = 0; i < getChildCount(); i++) {
            View megaBlockView = getChildAt(i);
            if (megaBlockView instanceof XRFullViewMegablock) {
                ((XRFullViewMegablock) megaBlockView).updateSizes(year, week, weekday, minute);
            }
        }
    }

    public void populate(ResultXR resultXR, int year, int week, int weekday, int minute, boolean darkMode, boolean invertColours) {
        if (built) {
            removeAllViews();
        }

        for (MegablockXR megablockXR : resultXR.megablocks) {
            XRFullViewMegablock megablock = new XRFullViewMegablock(getContext(), megablockXR, resultXR.menuDay, resultXR.resultId, year, week, weekday, minute, darkMode, invertColours);
            addView(megablock);
        }

        built = true;
    }
}
