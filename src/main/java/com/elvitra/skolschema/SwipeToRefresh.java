/*
 * Abstract SwipeRefreshLayout subclass that adds nothing beyond a Context-only constructor.
 */
package com.elvitra.skolschema;

import android.content.Context;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public abstract class SwipeToRefresh extends SwipeRefreshLayout {

    public SwipeToRefresh(Context context) {
        super(context);
    }
}
