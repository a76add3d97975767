package com.elvitra.skolschema;

class SourceDialogFragment$6$3 implements Runnable
{
  final SourceDialogFragment$6 this$0;
  
  SourceDialogFragment$6$3(final SourceDialogFragment$6 this$0)
  {
    this.this$0 = this$0;
  }
  
  /**
   * Same refetch as $6$2, except the last flag is true.
   */
  @Override
  public void run()
  {
    this.this$0.fragment.fetchSignaturesWithFlags(this.this$0.entrySpinner, this.this$0.nameSpinner, this.this$0.context, null, this.this$0.useCache, true, true);
  }
}
