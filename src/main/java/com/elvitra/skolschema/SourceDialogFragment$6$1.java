package com.elvitra.skolschema;

class SourceDialogFragment$6$1 implements Runnable
{
  final SourceDialogFragment$6 this$0;
  
  SourceDialogFragment$6$1(final SourceDialogFragment$6 this$0)
  {
    this.this$0 = this$0;
  }
  
  /**
   * Returns the school selection to the first entry and disables and clears the signature inputs.
   * Any failure is only logged.
   */
  @Override
  public void run()
  {
    try
    {
      this.this$0.fragment.schoolSpinner.setSelection(0);
      this.this$0.fragment.signatureModeSpinner.setEnabled(false);
      this.this$0.fragment.signatureSpinner.setEnabled(false);
      this.this$0.fragment.setViewEnabled(this.this$0.fragment.signatureEditText, false);
      this.this$0.fragment.signatureEditText.setHint("");
      this.this$0.fragment.signatureEditText.setText("");
    }
    catch(Exception e)
    {
      Common.logException(e);
    }
  }
}
