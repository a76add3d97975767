package com.elvitra.skolschema;

class SourceDialogFragment$6$2 implements Runnable
{
  final SourceDialogFragment$6 this$0;
  
  SourceDialogFragment$6$2(final SourceDialogFragment$6 this$0)
  {
    this.this$0 = this$0;
  }
  
  /**
   * Refetches signatures with no error id. The last flag is false here, unlike $6$3.
   */
  @Override
  public void run()
  {
    this.this$0.fragment.fetchSignaturesWithFlags(this.this$0.entrySpinner, this.this$0.nameSpinner, this.this$0.context, null, this.this$0.useCache, true, false);
  }
}
