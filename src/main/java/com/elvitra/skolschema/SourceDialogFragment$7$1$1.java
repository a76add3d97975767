package com.elvitra.skolschema;

/**
 * Starts the postback for the chosen type on its own thread.
 */
class SourceDialogFragment$7$1$1 implements Runnable {
    final SourceDialogFragment$7$1 parent;

    SourceDialogFragment$7$1$1(SourceDialogFragment$7$1 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        new Thread(new SignatureFetchRunnable(this)).start();
    }
}
