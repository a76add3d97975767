/*
 * Reruns the owner's signature fetch with the same spinners, context and flag as the load it
 * belongs to, passing null as the fourth argument.
 */
package com.elvitra.skolschema;

class SelectionParseErrorRunnable implements Runnable
{
  final SelectionLoadRunnable task;
  
  SelectionParseErrorRunnable(final SelectionLoadRunnable task)
  {
    this.task = task;
  }
  
  @Override
  public void run()
  {
    this.task.owner.fetchSignatures(this.task.typeSpinner, this.task.signatureSpinner, this.task.context, null, this.task.isFns);
  }
}
