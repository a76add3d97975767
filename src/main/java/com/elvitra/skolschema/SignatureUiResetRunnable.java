/*
 * Re-enables the county, school, mode and option spinners and the signature text field once a
 * fetch attempt ends, and restores the text field's hint.
 */
package com.elvitra.skolschema;

class SignatureUiResetRunnable implements Runnable {
    final SignatureFetchRunnable parent;

    SignatureUiResetRunnable(SignatureFetchRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Nothing is touched once the owner has no activity.
        if (parent.parent.parent.parent.owner.getActivity() != null) {
            parent.parent.parent.parent.countySpinner.setEnabled(true);
            parent.parent.parent.parent.schoolSpinner.setEnabled(true);
            parent.parent.parent.parent.modeSpinner.setEnabled(true);
            parent.parent.parent.parent.optionSpinner.setEnabled(true);
            parent.parent.parent.parent.owner.setViewEnabled(parent.parent.parent.parent.owner.signatureEditText, true);
            parent.parent.parent.parent.owner.signatureEditText.setHint(parent.parent.parent.parent.owner.getString(R.string.type));
        }
    }
}
