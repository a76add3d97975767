package com.elvitra.skolschema;

class SourceDialogFragment$6$8 implements Runnable
{
  final SourceDialogFragment$6 this$0;
  
  SourceDialogFragment$6$8(final SourceDialogFragment$6 this$0)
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
    if(this.this$0.fragment.getActivity() != null)
    {
      this.this$0.modeSpinner.setEnabled(true);
      this.this$0.listSpinner.setEnabled(true);
      this.this$0.entrySpinner.setEnabled(true);
      this.this$0.nameSpinner.setEnabled(true);
      this.this$0.fragment.setViewEnabled(this.this$0.fragment.signatureEditText, true);
      this.this$0.fragment.signatureEditText.setHint(this.this$0.fragment.getString(R.string.type));
    }
  }
}
