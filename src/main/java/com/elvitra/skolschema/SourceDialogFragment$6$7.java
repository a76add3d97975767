package com.elvitra.skolschema;

class SourceDialogFragment$6$7 implements Runnable
{
  final SourceDialogFragment$6 this$0;

  SourceDialogFragment$6$7(final SourceDialogFragment$6 this$0, final Exception error)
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
    this.this$0.fragment.showFetchError(
    		this.this$0.entrySpinner,
		this.this$0.nameSpinner,
		this.this$0.context, 
		null, 
		this.this$0.useCache, 
		false, 
		false, 
		this.error);
  }
}
