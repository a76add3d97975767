// Stand-in for the SearchableSpinner library's spinner: a tap opens a dialog listing the adapter's items with a search field.
package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Spinner whose picker is a dialog: the items of the adapter, narrowed to those containing the
 * search text (any case), and a tap on one selects it. Title, text above the search field, query
 * hint and the two buttons are set by the caller.
 */
public class SearchableSpinner extends AppCompatSpinner {

    private String title;
    private CharSequence text;
    private String queryHint;
    private String negativeButton;
    private String positiveButton;
    private DialogInterface.OnClickListener positiveListener;

    private AlertDialog dialog;
    private EditText searchField;
    private ArrayAdapter<Object> listAdapter;

    public SearchableSpinner(Context context, AttributeSet attrs) {
        // Dialog mode, so no drop-down list is ever opened by touch.
        super(context, attrs, androidx.appcompat.R.attr.spinnerStyle, android.widget.Spinner.MODE_DIALOG);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public void setQueryHint(String queryHint) {
        this.queryHint = queryHint;
    }

    public void setNegativeButton(String label) {
        negativeButton = label;
    }

    public void setPositiveButton(String label, DialogInterface.OnClickListener listener) {
        positiveButton = label;
        positiveListener = listener;
    }

    /**
     * Empties the list and the search text.
     */
    public void clearItems() {
        SpinnerAdapter adapter = getAdapter();
        if (adapter instanceof ArrayAdapter) {
            ((ArrayAdapter<?>) adapter).clear();
        }
        if (searchField != null) {
            searchField.setText("");
        }
        refreshItems();
    }

    /**
     * Lists the adapter's current items in the open dialog again, narrowed by the search text.
     */
    public void refreshItems() {
        if (listAdapter == null) {
            return;
        }
        String query = searchField.getText().toString().toLowerCase(Locale.getDefault());
        List<Object> matches = new ArrayList<>();
        SpinnerAdapter adapter = getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // An item matches when the search text appears anywhere in it, in any case. The
            // library's dialog narrows its list through ArrayAdapter's filter instead, which
            // matches only at the start of an item or of one of its words.
            if (String.valueOf(item).toLowerCase(Locale.getDefault()).contains(query)) {
                matches.add(item);
            }
        }
        listAdapter.setNotifyOnChange(false);
        listAdapter.clear();
        listAdapter.addAll(matches);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean performClick() {
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        Context context = getContext();
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding / 2, padding, 0);
        if (text != null) {
            TextView textView = new TextView(context);
            textView.setText(text);
            content.addView(textView);
        }
        searchField = new EditText(context);
        searchField.setSingleLine(true);
        searchField.setHint(queryHint);
        content.addView(searchField);
        ListView listView = new ListView(context);
        listAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(listAdapter);
        content.addView(listView);
        refreshItems();

        searchField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                refreshItems();
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Object item = listAdapter.getItem(position);
            SpinnerAdapter adapter = getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i).equals(item)) {
                    setSelection(i);
                    break;
                }
            }
            dialog.dismiss();
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(content);
        if (negativeButton != null) {
            builder.setNegativeButton(negativeButton, null);
        }
        if (positiveButton != null) {
            builder.setPositiveButton(positiveButton, positiveListener);
        }
        dialog = builder.create();
        dialog.setOnDismissListener(d -> listAdapter = null);
        dialog.show();
        return true;
    }
}
