package com.elvitra.skolschema;

class SourceDialogFragment$6$3 implements Runnable
{
  final SelectionLoadRunnable this$0;
  
  SourceDialogFragment$6$3(final SelectionLoadRunnable this$0)
  {
    this.this$0 = this$0;
  }
  
  /**
   * Same refetch as $6$2, except the last flag is true.
   */
  @Override
  public void run()
  {
    this.this$0.owner.fetchSignaturesWithFlags(this.this$0.typeSpinner, this.this$0.signatureSpinner, this.this$0.context, null, this.this$0.fmm, true, true);
  }
}
