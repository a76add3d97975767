/*
 * Selects a school in the spinner and starts loading its signatures. A school with a guid loads
 * asynchronously with SignatureAliasFinderA as its callback. A school with only a positive code
 * loads through loadSignatures with SignatureAliasFinderB. A negative position, or a school with
 * neither, re-enables the spinners instead.
 */
package com.elvitra.skolschema;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runnable executed to select school spinner item and load school data.
 */
class SchoolSelectRunnable implements Runnable {

    final SourceDialogShowListener outer;
    final int position;
    final boolean reloadData;
    /**
     * done is set only when a load was started, so the caller can tell the two outcomes apart.
     */
    final AtomicBoolean done;

    SchoolSelectRunnable(SourceDialogShowListener outer, int pos, boolean reload,
                         AtomicBoolean doneFlag) {
        this.outer = outer;
        this.position = pos;
        this.reloadData = reload;
        this.done = doneFlag;
    }

    @Override
    public void run() {
        // Positions are offset by one: position 0 selects row 1 and position 2 selects row 3,
        // while any negative position selects row 0.
        if (position >= 0) {
        this.outer.fragment.dataReady = true;
        this.outer.schoolSpinner.setSelection(position + 1);
        } else {
            this.outer.schoolSpinner.setSelection(0);
            this.outer.typeEditText.setSelection(0);
        }
        // Load school data.
        if (position > -1 && (
                this.outer.fragment.school.guid != null && !this.outer.fragment.school.guid.isEmpty() ||
                this.outer.fragment.school.getCode() > 0
        )) {

            // guid is checked first, so a school with both a guid and a positive code takes the
            // async path.
            if (this.outer.fragment.school.guid != null && !this.outer.fragment.school.guid.isEmpty()) {
                this.outer.fragment.loadSchoolDataAsync(this.outer.countySpinner,
                        this.outer.schoolSpinner, this.outer.modeSpinner, this.outer.optionSpinner,
                        this.outer.parentView.getContext(),
                        this.outer.fragment.school != null ? this.outer.fragment.school.guid : null,
                        this.outer.fragment.school != null ? this.outer.fragment.school.domain : null,
                        new SignatureAliasFinderA(this), reloadData);
            } else {
                this.outer.fragment.loadSignatures(this.outer.countySpinner,
                    this.outer.schoolSpinner, this.outer.modeSpinner, this.outer.optionSpinner,
                    this.outer.parentView.getContext(), this.outer.fragment.school.id,
                    this.outer.fragment.school.getCode(), this.outer.fragment.school.l,
                    new SignatureAliasFinderB(this)
                );
            }
            done.set(true);
        } else {
            // done is left unchanged on this path.
            this.outer.fragment.setSpinnersEnabled(true, false, this.outer.countySpinner,
                    this.outer.schoolSpinner, this.outer.modeSpinner, this.outer.optionSpinner);
        }
    }
}
