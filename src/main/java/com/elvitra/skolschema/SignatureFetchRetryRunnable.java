/*
 * Runs when the server answers 403, 404 or 500–511 and restarts the fetch through
 * fetchSignaturesWithFlags with the same spinners and context.
 */
package com.elvitra.skolschema;

class SignatureFetchRetryRunnable implements Runnable {
    final SignatureFetchRunnable parent;

    SignatureFetchRetryRunnable(SignatureFetchRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        SignatureLoadTask task = parent.parent.parent.parent;
        task.owner.fetchSignaturesWithFlags(task.modeSpinner, task.optionSpinner, task.context, null, false, true, false);
    }
}
