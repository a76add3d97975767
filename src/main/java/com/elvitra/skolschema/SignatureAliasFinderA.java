/*
 * Callback after the async school load. It finds the first signatureList entry equal to the
 * signatureAlias argument and posts that index to SignatureAliasSelectorA. Nothing is selected
 * when the list is null, no entry matches, or the activity is gone.
 */
package com.elvitra.skolschema;

class SignatureAliasFinderA implements Runnable {
    final SchoolSelectRunnable outer;

    SignatureAliasFinderA(SchoolSelectRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (this.outer.outer.fragment.signatureList != null) {
            for(int i = 0; i < this.outer.outer.fragment.signatureList.size(); i++) {
                if (this.outer.outer.fragment.signatureList.get(i).equals(this.outer.outer.fragment.getArguments().getString("signatureAlias"))) {
                    if (this.outer.outer.fragment.getActivity() != null) {
                        this.outer.outer.fragment.getActivity().runOnUiThread(new SignatureAliasSelectorA(this, i));
                    }
                    // The search stops at the first match even when no activity is present, so
                    // later duplicates are never selected.
                    break;
                }
            }
        }
    }
}
