/*
 * Provides a spinner whose closed view always shows the selected item. setAdapter wraps every
 * non-null adapter in WrapperSpinnerAdapter. The wrapper passes each call through to the wrapped
 * adapter, except that getView always uses the current selection. Dropdown rows still use their
 * real positions.
 */
package com.elvitra.skolschema;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

public class DynamicWidthSpinner extends AppCompatSpinner {

    public DynamicWidthSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicWidthSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // A null adapter is passed on as null and is not wrapped.
        super.setAdapter(adapter == null ? null : new WrapperSpinnerAdapter(adapter));
    }

    /**
     * Keeps a reference to the caller's adapter and forwards to it, so that adapter's data and
     * view types stay the only source of truth.
     */
    public final class WrapperSpinnerAdapter implements SpinnerAdapter {
        private final SpinnerAdapter delegate;

        public WrapperSpinnerAdapter(SpinnerAdapter delegate) {
            this.delegate = delegate;
        }

        @Override public int getCount() {
            return delegate.getCount();
        }

        @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return delegate.getDropDownView(position, convertView, parent);
        }

        @Override public Object getItem(int position) {
            return delegate.getItem(position);
        }

        @Override public long getItemId(int position) {
            return delegate.getItemId(position);
        }

        @Override public int getItemViewType(int position) {
            return delegate.getItemViewType(position);
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            // The requested position is ignored. If the spinner asks for position 3 while item 1
            // is selected, item 1 is drawn. Spinner's wrap_content measuring calls getView, so
            // every measured view is the selected one and the width follows the selection.
            return delegate.getView(getSelectedItemPosition(), convertView, parent);
        }

        @Override public int getViewTypeCount() {
            return delegate.getViewTypeCount();
        }

        @Override public boolean hasStableIds() {
            return delegate.hasStableIds();
        }

        @Override public boolean isEmpty() {
            return delegate.isEmpty();
        }

        /**
         * Observers go straight to the wrapped adapter, so its notifyDataSetChanged reaches the
         * spinner even though the wrapper itself stores no data.
         */
        @Override public void registerDataSetObserver(DataSetObserver observer) {
            delegate.registerDataSetObserver(observer);
        }

        @Override public void unregisterDataSetObserver(DataSetObserver observer) {
            delegate.unregisterDataSetObserver(observer);
        }
    }
}
