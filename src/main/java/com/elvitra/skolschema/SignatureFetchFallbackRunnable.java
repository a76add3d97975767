package com.elvitra.skolschema;

/**
 * Posted after any exception during the signature fetch. It retries through fetchSignatures.
 */
class SignatureFetchFallbackRunnable implements Runnable {
    final SignatureFetchRunnable parent;

    SignatureFetchFallbackRunnable(SignatureFetchRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        SourceDialogFragment$7 pp = parent.parent.parent.parent;
        pp.owner.fetchSignatures(pp.typeSpinner, pp.signatureSpinner, pp.context, null, false);
    }
}
