/*
 * Runs a fresh signature fetch after the fetch runnable hits an exception, calling fetchSignatures
 * with the load task's spinners and context.
 */
package com.elvitra.skolschema;

class SignatureFetchFallbackRunnable implements Runnable {
    final SignatureFetchRunnable parent;

    SignatureFetchFallbackRunnable(SignatureFetchRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        SignatureLoadTask task = parent.parent.parent.parent;
        task.owner.fetchSignatures(task.modeSpinner, task.optionSpinner, task.context, null, false);
    }
}
