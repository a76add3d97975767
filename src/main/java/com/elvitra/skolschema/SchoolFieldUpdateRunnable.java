/*
 * Updates the form after a school is chosen. With a usable name it enables the type field, then
 * takes one of three load paths. Schools with a non-positive id load by guid and domain. Schools
 * with a positive code load by id, code and l. Otherwise a bare load runs, the mode spinner is
 * forced onto its last entry, and mode and option are locked, with the earlier mode index kept in
 * signatureModeIndex.
 */
package com.elvitra.skolschema;

class SchoolFieldUpdateRunnable implements Runnable {
    final SchoolSelectionListener outer;

    SchoolFieldUpdateRunnable(SchoolSelectionListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // A null name or "-" leaves every field untouched.
        if (this.outer.outer.outer.fragment.school.name != null && !this.outer.outer.outer.fragment.school.name.equals("-")) {
            this.outer.outer.outer.fragment.setViewEnabled(this.outer.outer.outer.typeEditText, true);
            this.outer.outer.outer.typeEditText.setHint(this.outer.outer.outer.fragment.getString(R.string.type));
            // An id of zero or below selects the guid-based load.
            if (this.outer.outer.outer.fragment.school.id <= 0) {
                this.outer.outer.outer.modeSpinner.setEnabled(true);
                this.outer.outer.outer.fragment.loadSchoolData(this.outer.outer.outer.countySpinner, this.outer.outer.outer.schoolSpinner, this.outer.outer.outer.modeSpinner, this.outer.outer.outer.optionSpinner, this.outer.outer.outer.parentView.getContext(), this.outer.outer.outer.fragment.school.guid, this.outer.outer.outer.fragment.school.domain);
            } else if (this.outer.outer.outer.fragment.school.getCode() > 0) {
                this.outer.outer.outer.modeSpinner.setEnabled(true);
                this.outer.outer.outer.fragment.updateSpinners(this.outer.outer.outer.countySpinner, this.outer.outer.outer.schoolSpinner, this.outer.outer.outer.modeSpinner, this.outer.outer.outer.optionSpinner, this.outer.outer.outer.parentView.getContext(), this.outer.outer.outer.fragment.school.id, this.outer.outer.outer.fragment.school.getCode(), this.outer.outer.outer.fragment.school.l);
            } else {
                this.outer.outer.outer.fragment.loadSchoolData(this.outer.outer.outer.countySpinner, this.outer.outer.outer.schoolSpinner, this.outer.outer.outer.modeSpinner, this.outer.outer.outer.optionSpinner, this.outer.outer.outer.parentView.getContext(), null, null);
                // Remember the current mode selection, then select the last entry.
                if (this.outer.outer.outer.modeSpinner.getSelectedItemPosition() != this.outer.outer.outer.modeSpinner.getAdapter().getCount() - 1) {
                    // Example: with four modes and row 1 selected, 1 is saved and row 3 is then
                    // selected. If row 3 was already selected, the saved index is left unchanged.
                    this.outer.outer.outer.fragment.signatureModeIndex = this.outer.outer.outer.modeSpinner.getSelectedItemPosition();
                }
                this.outer.outer.outer.modeSpinner.setSelection(this.outer.outer.outer.modeSpinner.getAdapter().getCount() - 1);
                // Mode and option stay disabled until another path enables mode again.
                this.outer.outer.outer.modeSpinner.setEnabled(false);
                this.outer.outer.outer.optionSpinner.setEnabled(false);
            }
        }
    }
}
