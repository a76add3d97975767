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
        SignatureLoadTask pp = parent.parent.parent.parent;
        pp.owner.fetchSignatures(pp.signatureSpinner, pp.groupSpinner, pp.context, null, false);
    }
}
