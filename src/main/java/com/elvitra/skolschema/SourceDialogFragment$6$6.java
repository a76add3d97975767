package com.elvitra.skolschema;

class SourceDialogFragment$6$6 implements Runnable
{
  final SelectionLoadRunnable this$0;
  
  SourceDialogFragment$6$6(final SelectionLoadRunnable this$0)
  {
    this.this$0 = this$0;
  }
  
  /**
   * Fetches signatures again with no error id, using the stored cache flag.
   */
  @Override
  public void run()
  {
    this.this$0.owner.fetchSignatures(this.this$0.typeSpinner, this.this$0.signatureSpinner, this.this$0.context, null, this.this$0.fmm);
  }
}
