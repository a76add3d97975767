// Stand-in for the SearchableSpinner library's SuperArrayAdapter: a plain ArrayAdapter, as SourceDialogFragment builds it.
package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class SuperArrayAdapter<T> extends ArrayAdapter<T> {

    public SuperArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }
}
