package com.elvitra.skolschema;

/**
 * Loads the current school's data by guid and domain when the guid is non-empty, otherwise by id,
 * code and the L-prefix flag. Unlike SchoolSelectRunnable, it passes no callback and does not check the
 * code.
 */
class SchoolDataLoadRunnable implements Runnable {
    final SourceDialogShowListener outer;

    SchoolDataLoadRunnable(SourceDialogShowListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (this.outer.fragment.school.guid != null && !this.outer.fragment.school.guid.isEmpty()) {
            this.outer.fragment.loadSchoolData(this.outer.countySpinner, this.outer.schoolSpinner,
                    this.outer.modeSpinner, this.outer.optionSpinner, this.outer.parentView.getContext(),
                    this.outer.fragment.school != null ? this.outer.fragment.school.guid : null,
                    this.outer.fragment.school != null ? this.outer.fragment.school.domain : null
            );
        } else {
            this.outer.fragment.updateSpinners(this.outer.countySpinner, this.outer.schoolSpinner,
                    this.outer.modeSpinner, this.outer.optionSpinner,this.outer.parentView.getContext(),
                    this.outer.fragment.school.id, this.outer.fragment.school.getCode(),
                    this.outer.fragment.school.l
            );
        }
    }
}
