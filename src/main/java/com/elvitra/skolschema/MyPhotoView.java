/*
 * PhotoView that replaces its attacher with MyPhotoViewAttacher during init and hands it a
 * bottom-sheet behavior, keeping that behavior in a field when it arrives before the attacher
 * exists. It also remembers the last bitmap given to setImageBitmap so recycleBitmap and
 * clearBitmap can recycle it.
 */
package com.elvitra.skolschema;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.github.chrisbanes.photoview.PhotoView;

public class MyPhotoView extends PhotoView {

    public MyPhotoView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public MyPhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    private Bitmap bitmap;
    private BottomSheetBehaviorF bottomSheetBehavior;

    @Override
    protected void init() {
        super.init();
       // Replaces the attacher set by super.init, so a stored behavior has to be handed to this
       // new instance.
       attacher = new MyPhotoViewAttacher(this);

        if (bottomSheetBehavior != null) {
            ((MyPhotoViewAttacher) attacher).setBottomSheetBehavior(bottomSheetBehavior);
        }
    }

    private boolean dirty = false;

    /**
     * Recycles and forgets the bitmap but, unlike clearBitmap, leaves it set on the view.
     */
    public void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    public void clearBitmap() {
        // Taken before setImageBitmap(null), whose override overwrites the field; the bitmap is
        // recycled only once the view no longer shows it.
        Bitmap b = bitmap;
        setImageBitmap(null);
        if (b != null && !b.isRecycled())
            b.recycle();
    }

    public void setBottomSheetBehavior(BottomSheetBehaviorF behavior) {
        try {
            if (attacher != null) {
                ((MyPhotoViewAttacher) attacher).setBottomSheetBehavior(behavior);
            }
            else {
                bottomSheetBehavior = behavior;
            }
        }
        catch (Exception ex) { Common.logException(ex); }
    }

    @Override
    public void setImageBitmap(Bitmap b) {
        bitmap = b;
        super.setImageBitmap(b);
    }

    ViewTreeObserver.OnPreDrawListener strListener;
    View strTarget;

    public void setSTRListener(ViewTreeObserver.OnPreDrawListener listener) {
        strListener = listener;
    }

    public void setSTRTarget(View view) {
        strTarget = view;
    }
}
