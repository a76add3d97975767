package com.elvitra.skolschema;

/**
 * Runs on a worker thread once the types are known and a type other than the manual entry is
 * chosen: fetches the names of that type from the page SignatureLoadTask found.
 */
class SignatureRetryRunnable implements Runnable {
    final SignatureLoadTask task;

    SignatureRetryRunnable(SignatureLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        new SignatureFetchRunnable(new SignatureFetchStartRunnable(new SignaturePage(task, task.pageId, task.schoolIdStr, task.client))).run();
    }
}
