/*
 * Posted to the UI thread by SelectionLoadRunnable when the fallback list fails to parse;
 * refetches signatures through the owner using the task's spinners, context and FNS flag.
 */
package com.elvitra.skolschema;

class SelectionFallbackErrorRunnable implements Runnable
{
  final SelectionLoadRunnable task;
  
  SelectionFallbackErrorRunnable(final SelectionLoadRunnable task)
  {
    this.task = task;
  }
  
  /**
   * Same call and flags as SelectionHttpErrorRunnable.
   */
  @Override
  public void run()
  {
    this.task.owner.fetchSignaturesWithFlags(this.task.typeSpinner, this.task.signatureSpinner, this.task.context, null, this.task.isFns, true, false);
  }
}
