package com.elvitra.skolschema;

class SourceDialogFragment$6$1 implements Runnable
{
  final SelectionLoadRunnable this$0;
  
  SourceDialogFragment$6$1(final SelectionLoadRunnable this$0)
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
      this.this$0.owner.schoolSpinner.setSelection(0);
      this.this$0.owner.signatureModeSpinner.setEnabled(false);
      this.this$0.owner.signatureSpinner.setEnabled(false);
      this.this$0.owner.setViewEnabled(this.this$0.owner.signatureEditText, false);
      this.this$0.owner.signatureEditText.setHint("");
      this.this$0.owner.signatureEditText.setText("");
    }
    catch(Exception e)
    {
      Common.logException(e);
    }
  }
}
