/*
 * Sets the fragment's signature spinner to the index SignatureAliasFinderA found in signatureList;
 * it runs on the UI thread.
 */
package com.elvitra.skolschema;

class SignatureAliasSelectorA implements Runnable {
    final SignatureAliasFinderA outer;
    final int index;

    SignatureAliasSelectorA(SignatureAliasFinderA outer, int index) {
        this.outer = outer;
        this.index = index;
    }

    @Override
    public void run() {
        this.outer.outer.outer.fragment.signatureSpinner.setSelection(this.index);
    }
}
