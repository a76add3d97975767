package com.elvitra.skolschema;

class SourceDialogFragment$6$6 implements Runnable
{
  final SourceDialogFragment$6 this$0;
  
  SourceDialogFragment$6$6(final SourceDialogFragment$6 this$0)
  {
    this.this$0 = this$0;
  }
  
  /**
   * Fetches signatures again with no error id, using the stored cache flag.
   */
  @Override
  public void run()
  {
    this.this$0.fragment.fetchSignatures(this.this$0.entrySpinner, this.this$0.nameSpinner, this.this$0.context, null, this.this$0.useCache);
  }
}
