package com.elvitra.skolschema;

class SelectionServiceDownRunnable implements Runnable
{
  final SelectionLoadRunnable task;
  
  SelectionServiceDownRunnable(final SelectionLoadRunnable task)
  {
    this.task = task;
  }
  
  /**
   * Same refetch as SelectionHttpErrorRunnable, except the last flag is true.
   */
  @Override
  public void run()
  {
    this.task.owner.fetchSignaturesWithFlags(this.task.typeSpinner, this.task.signatureSpinner, this.task.context, null, this.task.isFns, true, true);
  }
}
