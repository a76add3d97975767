/*
 * Passes the loading task's type and name spinners, context, FNS flag and the caught exception on
 * to owner.showFetchError. The loader builds it when the selection request itself throws.
 */
package com.elvitra.skolschema;

class SelectionFetchErrorRunnable implements Runnable
{
  final SelectionLoadRunnable task;

  SelectionFetchErrorRunnable(final SelectionLoadRunnable task, final Exception error)
  {
    this.task = task;
    this.error = error;
  }

  final Exception error;

  @Override
  public void run()
  {
    this.task.owner.showFetchError(
    		this.task.typeSpinner,
		this.task.signatureSpinner,
		this.task.context, 
		null, 
		this.task.isFns, 
		false, 
		false, 
		this.error);
  }
}
