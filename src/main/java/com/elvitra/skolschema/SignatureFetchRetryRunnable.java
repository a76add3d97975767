package com.elvitra.skolschema;

/**
 * Posted to the UI thread when the web viewer answers 403, 404 or 5xx. It retries through
 * fetchSignaturesWithFlags.
 */
class SignatureFetchRetryRunnable implements Runnable {
    final SignatureFetchRunnable parent;

    SignatureFetchRetryRunnable(SignatureFetchRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        SignatureLoadTask parent = this.parent.parent.parent.parent;
        parent.owner.fetchSignaturesWithFlags(parent.modeSpinner, parent.optionSpinner, parent.context, null, false, true, false);
    }
}
