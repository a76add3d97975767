package com.elvitra.skolschema;

class SourceDialogFragment$6$4 implements Runnable
{
  final SelectionLoadRunnable this$0;
  
  SourceDialogFragment$6$4(final SelectionLoadRunnable this$0)
  {
    this.this$0 = this$0;
  }
  
  /**
   * Same call and flags as $6$2.
   */
  @Override
  public void run()
  {
    this.this$0.owner.fetchSignaturesWithFlags(this.this$0.typeSpinner, this.this$0.signatureSpinner, this.this$0.context, null, this.this$0.fmm, true, false);
  }
}
