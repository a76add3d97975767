/*
 * Shows one schedule block as a single inflated item, bound through the same XRScheduleAdapter
 * helpers the adapter uses. bind inflates and binds the item and keeps its views, the block's slot
 * range, the result id and dark mode, so updateLayout can later restyle it for a new time through
 * styleItem without rebinding. After the first layout, details text taller than 12 lines is
 * replaced by a prompt, and tapping the item then opens a dialog with the block's full text.
 * dialogOpen stops a second tap from stacking another dialog.
 */
package com.elvitra.skolschema;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.concurrent.atomic.AtomicBoolean;

class XRFullViewBlock extends LinearLayout {

    private View container = null;
    private View contentView = null;
    private TextView titleView = null;
    private TextView textView = null;
    private final AtomicBoolean dialogOpen = new AtomicBoolean(false);
    private int slotStart;
    private int slotEnd;
    private boolean darkMode;
    private ResultIdXR resultId;

    public XRFullViewBlock(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * Precondition: bind must have run first, since it stores the views and slot range used here.
     */
    void updateLayout(int year, int week, int weekday, int minute) {
        XRScheduleAdapter.styleItem(container, contentView, titleView, textView, resultId, slotStart, slotEnd, year, week, weekday, minute, darkMode);
    }

    public XRFullViewBlock(Context context, BlockXR blockXR, RestaurantMenuManager.RestaurantMenuDayDTO dayMenu, ResultIdXR resultId, int year, int week, int weekday, int minute, boolean darkMode, boolean invertColours) {
        this(context);
        bind(blockXR, dayMenu, resultId, year, week, weekday, minute, darkMode, invertColours);
    }

    public void bind(BlockXR blockXR, RestaurantMenuManager.RestaurantMenuDayDTO dayMenu, ResultIdXR resultId, int year, int week, int weekday, int minute, boolean darkMode, boolean invertColours) {
        this.resultId = resultId;

        slotStart = blockXR.blockId.startPos;
        slotEnd = blockXR.blockId.endPos;

        this.darkMode = darkMode;

        // Rebinding drops the earlier item so the layout holds only one.
        if (container != null) {
            removeAllViews();
            container = null;
        }

        // Inflated with attachToRoot false, so the item's layout params come from this parent but
        // the view is added only at the end, after the listeners and fields are set.
        View itemLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_xrschedule_intitem, this, false);
        XRScheduleAdapter.ViewHolder vh = new XRScheduleAdapter.ViewHolder(itemLayout);
        XRScheduleAdapter.bindItem(vh, resultId, blockXR, dayMenu, true, year, week, weekday, minute, darkMode, invertColours, null);
        TextView titleTextView = vh.nameText;
        TextView detailsTextView = vh.detailsText;
        ViewTreeObserver observer = detailsTextView.getViewTreeObserver();

        // Both listeners call collapseIfOverflow once and then remove themselves. Whichever fires
        // once the text view has a height does the collapse, and the posted requestLayout asks for
        // one more layout pass after it.
        detailsTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                XRFullViewBlock.this.collapseIfOverflow(blockXR, detailsTextView);
                detailsTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        detailsTextView.requestLayout();
                    }
                });
                detailsTextView.removeOnLayoutChangeListener(this);
            }
        });

        observer.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        XRFullViewBlock.this.collapseIfOverflow(blockXR, detailsTextView);
                        // Removed through a freshly fetched observer: the one captured before
                        // attaching can be merged into the window's observer and stop being alive.
                        detailsTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
        );

        container = itemLayout;
        contentView = vh.itemContent;
        titleView = titleTextView;
        textView = detailsTextView;

        addView(container);
    }

    /**
     * Estimates the line count by integer division of height by line height: 520 px at 40 px per
     * line gives 13, which exceeds 12 and collapses, while 480 px gives 12 and leaves the text. A
     * height of 0 before layout gives 0 lines. Without overflow, no click listener is set here.
     */
    void collapseIfOverflow(BlockXR blockXR, TextView detailsTextView) {
        int lineHeightPx = detailsTextView.getLineHeight();
        int textHeight = detailsTextView.getHeight();
        int lines = textHeight / lineHeightPx;
        if (lines > 12) {
            detailsTextView.setText(getContext().getString(R.string.press_to_show_more));
            container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAndSet returns the previous value, so only the first tap opens a dialog
                    // until OK, dismissal or an exception resets the flag.
                    if (dialogOpen.getAndSet(true)) {
                        return;
                    }
                    try {
                        final Context currentActivityContext = getContext();

                        new MaterialAlertDialogBuilder(currentActivityContext)
                                .setTitle(blockXR.getNameOrDefault(currentActivityContext.getString(R.string.hidden_lesson), currentActivityContext.getString(R.string.multiple_items)))
                                .setMessage(blockXR.getDisplayText(currentActivityContext.getString(R.string.hidden_lesson), Helpers.dpToPx(currentActivityContext, 4)))
                                .setPositiveButton(currentActivityContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialogOpen.set(false);
                                    }
                                })
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        dialogOpen.set(false);
                                    }
                                })
                                .show();
                    } catch (Exception e) {
                        Common.logException(e);
                        dialogOpen.set(false);
                    }
                }
            });
        }
    }
}
