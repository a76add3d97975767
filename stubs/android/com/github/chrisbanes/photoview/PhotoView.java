// Stand-in for the PhotoView library's view: an ImageView whose picture zooms and pans through a PhotoViewAttacher.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The attacher is made by init(), which subclasses may override to put their own in place.
 */
public class PhotoView extends AppCompatImageView {

    protected PhotoViewAttacher attacher;

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init();
    }

    protected void init() {
        attacher = new PhotoViewAttacher(this);
    }

    /**
     * The picture's rectangle on the view after zoom and pan, or null without a picture.
     */
    public RectF getDisplayRect() {
        return attacher.getDisplayRect();
    }

    /**
     * 1 when the picture fits the view, larger when zoomed in.
     */
    public float getScale() {
        return attacher.getScale();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's own constructor may set a drawable before there is an attacher.
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed && attacher != null) {
            attacher.update();
        }
        return changed;
    }
}
