package com.elvitra.skolschema;

/**
 * Starts the postback for the chosen type on its own thread.
 */
class SignatureFetchStartRunnable implements Runnable {
    final SignaturePage parent;

    SignatureFetchStartRunnable(SignaturePage parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        new Thread(new SignatureFetchRunnable(this)).start();
    }
}
