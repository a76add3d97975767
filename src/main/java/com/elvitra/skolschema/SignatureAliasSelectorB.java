/*
 * Sets the fragment's signature spinner to the index SignatureAliasFinderB found in signatureList;
 * it runs on the UI thread.
 */
package com.elvitra.skolschema;

class SignatureAliasSelectorB implements Runnable {
    final SignatureAliasFinderB outer;
    final int index;

    SignatureAliasSelectorB(SignatureAliasFinderB outer, int index) {
        this.outer = outer;
        this.index = index;
    }

    @Override
    public void run() {
        this.outer.outer.outer.fragment.signatureSpinner.setSelection(this.index);
    }
}
