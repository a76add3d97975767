/*
 * Reacts to a county choice by resetting the school selection, resolving the county code,
 * refilling the school spinner with that county's schools and recomputing the OK button. It reads
 * and writes state on the fragment reached through the outer chain. The fragment's countyCode must
 * be set before fillSchoolSpinner runs, because the school list is fetched with it.
 */
package com.elvitra.skolschema;

import android.view.View;
import android.widget.AdapterView;

class CountySelectionListener implements AdapterView.OnItemSelectedListener {
    final CountyListenerRunnable outer;

    CountySelectionListener(CountyListenerRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The school spinner, pending text and list data are cleared first, so a school chosen
        // under the previous county does not survive the change.
        this.outer.outer.schoolSpinner.clearItems();
        this.outer.outer.fragment.pendingText = "";
        this.outer.outer.fragment.selectedListData = null;
        this.outer.outer.fragment.countyName = this.outer.outer.countySpinner.getSelectedItem().toString();
        // countyCode is the code CountyManager.getCountyCode returns for the selected name. The
        // school list is then filtered by that code.
        this.outer.outer.fragment.countyCode = CountyManager.getCountyCode(this.outer.outer.fragment.getContext(), this.outer.outer.fragment.countyName);
        this.outer.outer.fragment.fillSchoolSpinner(this.outer.outer.schoolSpinner, this.outer.outer.parentView.getContext(), SchoolManager.getSchoolsByType(this.outer.outer.fragment.getContext(), this.outer.outer.fragment.countyCode));

        // The null guid and domain mean no school identifier is given to loadSchoolData here.
        this.outer.outer.fragment.loadSchoolData(this.outer.outer.countySpinner, this.outer.outer.schoolSpinner, this.outer.outer.modeSpinner, this.outer.outer.optionSpinner, this.outer.outer.parentView.getContext(), null, null);

        // The school spinner is only enabled when an entry other than the
        // first one is selected.
        this.outer.outer.schoolSpinner.setEnabled(position  > 0);
        // The OK button is re-evaluated last, after every spinner has its new state.
        this.outer.outer.fragment.updateOkButton(this.outer.outer.alertDialog, this.outer.outer.countySpinner, this.outer.outer.schoolSpinner, this.outer.outer.modeSpinner, this.outer.outer.optionSpinner, this.outer.outer.typeEditText);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // With no county selected, only the OK button state is refreshed and the school spinner is
        // left as it was.
        this.outer.outer.fragment.updateOkButton(this.outer.outer.alertDialog, this.outer.outer.countySpinner, this.outer.outer.schoolSpinner, this.outer.outer.modeSpinner, this.outer.outer.optionSpinner, this.outer.outer.typeEditText);
    }
}
