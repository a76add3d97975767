package com.elvitra.skolschema;

class SourceDialogFragment$6$8 implements Runnable
{
  final SelectionLoadRunnable this$0;
  
  SourceDialogFragment$6$8(final SelectionLoadRunnable this$0)
  {
    this.this$0 = this$0;
  }
  
  /**
   * Re-enables the selectors and the free-text field and sets its hint. Skipped when the fragment
   * has no activity.
   */
  @Override
  public void run()
  {
    if(this.this$0.owner.getActivity() != null)
    {
      this.this$0.schoolSpinner.setEnabled(true);
      this.this$0.unitSpinner.setEnabled(true);
      this.this$0.typeSpinner.setEnabled(true);
      this.this$0.signatureSpinner.setEnabled(true);
      this.this$0.owner.setViewEnabled(this.this$0.owner.signatureEditText, true);
      this.this$0.owner.signatureEditText.setHint(this.this$0.owner.getString(R.string.type));
    }
  }
}
