package com.elvitra.skolschema;

class SelectionHttpErrorRunnable implements Runnable
{
  final SelectionLoadRunnable task;
  
  SelectionHttpErrorRunnable(final SelectionLoadRunnable task)
  {
    this.task = task;
  }
  
  /**
   * Refetches signatures with no error id. The last flag is false here, unlike SelectionServiceDownRunnable.
   */
  @Override
  public void run()
  {
    this.task.owner.fetchSignaturesWithFlags(this.task.typeSpinner, this.task.signatureSpinner, this.task.context, null, this.task.isFns, true, false);
  }
}
