/*
 * On the UI thread, switches the selection controls to typing a name by hand: it enables the
 * county, school, type and name spinners and the name field, restores the field's hint, selects
 * the last type, hides the name spinner and shows the name field with its info view. The task is
 * reached through parent. Nothing changes once the fragment has lost its activity.
 */
package com.elvitra.skolschema;

import android.view.View;

class ManualEntryRunnable implements Runnable
{
  final SelectionApplyRunnable parent;
  
  ManualEntryRunnable(final SelectionApplyRunnable parent)
  {
    this.parent = parent;
  }
  
  @Override
  public void run()
  {
    if(this.parent.task.owner.getActivity() != null)
    {
      this.parent.task.countySpinner.setEnabled(true);
      this.parent.task.schoolSpinner.setEnabled(true);
      this.parent.task.typeSpinner.setEnabled(true);
      this.parent.task.signatureSpinner.setEnabled(true);
      this.parent.task.owner.setViewEnabled(this.parent.task.owner.signatureEditText, true);
      this.parent.task.owner.signatureEditText.setHint(this.parent.task.owner.getString(R.string.type));
      // The last position of the type spinner is selected to match the free-text field that
      // replaces the name spinner below.
      this.parent.task.typeSpinner.setSelection(this.parent.task.typeSpinner.getCount() - 1);
      this.parent.task.owner.signatureSpinner.setVisibility(View.GONE);
      this.parent.task.owner.signatureEditText.setVisibility(View.VISIBLE);
      this.parent.task.owner.signatureInfoView.setVisibility(View.VISIBLE);
    }
  }
}
