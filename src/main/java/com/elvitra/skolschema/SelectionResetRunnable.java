/*
 * Puts the owner's selection form back to its start state: the first school is selected, the
 * signature mode and signature spinners are disabled, and the signature text field is disabled and
 * emptied.
 */
package com.elvitra.skolschema;

class SelectionResetRunnable implements Runnable
{
  final SelectionLoadRunnable task;
  
  SelectionResetRunnable(final SelectionLoadRunnable task)
  {
    this.task = task;
  }
  
  @Override
  public void run()
  {
    try
    {
      this.task.owner.schoolSpinner.setSelection(0);
      this.task.owner.signatureModeSpinner.setEnabled(false);
      this.task.owner.signatureSpinner.setEnabled(false);
      this.task.owner.setViewEnabled(this.task.owner.signatureEditText, false);
      this.task.owner.signatureEditText.setHint("");
      this.task.owner.signatureEditText.setText("");
    }
    catch(Exception e)
    {
      // An exception from any of the views is logged here and not rethrown.
      Common.logException(e);
    }
  }
}
