package com.elvitra.skolschema;

class SourceDialogFragment$6$7 implements Runnable
{
  final SelectionLoadRunnable this$0;

  SourceDialogFragment$6$7(final SelectionLoadRunnable this$0, final Exception error)
  {
    this.this$0 = this$0;
    this.error = error;
  }

  final Exception error;

  /**
   * Shows the fetch error, passing a null id, the cache flag and both remaining flags false.
   */
  @Override
  public void run()
  {
    this.this$0.owner.showFetchError(
    		this.this$0.typeSpinner,
		this.this$0.signatureSpinner,
		this.this$0.context, 
		null, 
		this.this$0.fmm, 
		false, 
		false, 
		this.error);
  }
}
