package com.elvitra.skolschema;

class SourceDialogFragment$6$2 implements Runnable
{
  final SelectionLoadRunnable this$0;
  
  SourceDialogFragment$6$2(final SelectionLoadRunnable this$0)
  {
    this.this$0 = this$0;
  }
  
  /**
   * Refetches signatures with no error id. The last flag is false here, unlike $6$3.
   */
  @Override
  public void run()
  {
    this.this$0.owner.fetchSignaturesWithFlags(this.this$0.typeSpinner, this.this$0.signatureSpinner, this.this$0.context, null, this.this$0.fmm, true, false);
  }
}
