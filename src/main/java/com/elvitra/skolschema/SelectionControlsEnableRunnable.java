/*
 * On the UI thread, re-enables the loading task's county, school, type and name spinners and the
 * name field and restores the field's hint. Nothing changes once the fragment has lost its
 * activity.
 */
package com.elvitra.skolschema;

class SelectionControlsEnableRunnable implements Runnable
{
  final SelectionLoadRunnable task;
  
  SelectionControlsEnableRunnable(final SelectionLoadRunnable task)
  {
    this.task = task;
  }
  
  @Override
  public void run()
  {
    if(this.task.owner.getActivity() != null)
    {
      this.task.countySpinner.setEnabled(true);
      this.task.schoolSpinner.setEnabled(true);
      this.task.typeSpinner.setEnabled(true);
      this.task.signatureSpinner.setEnabled(true);
      this.task.owner.setViewEnabled(this.task.owner.signatureEditText, true);
      this.task.owner.signatureEditText.setHint(this.task.owner.getString(R.string.type));
    }
  }
}
