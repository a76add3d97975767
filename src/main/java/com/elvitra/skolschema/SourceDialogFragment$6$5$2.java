package com.elvitra.skolschema;

import android.view.View;

class SourceDialogFragment$6$5$2 implements Runnable
{
  final SourceDialogFragment$6$5 this$1;
  
  SourceDialogFragment$6$5$2(final SourceDialogFragment$6$5 this$1)
  {
    this.this$1 = this$1;
  }
  
  /**
   * Switches to manual entry. It enables the selectors, selects the last entry, which is the
   * manual one, and shows the free-text field and its info in place of the signature spinner.
   * Skipped once the fragment has no activity.
   */
  @Override
  public void run()
  {
    if(this.this$1.this$0.owner.getActivity() != null)
    {
      this.this$1.this$0.schoolSpinner.setEnabled(true);
      this.this$1.this$0.unitSpinner.setEnabled(true);
      this.this$1.this$0.typeSpinner.setEnabled(true);
      this.this$1.this$0.signatureSpinner.setEnabled(true);
      this.this$1.this$0.owner.setViewEnabled(this.this$1.this$0.owner.signatureEditText, true);
      this.this$1.this$0.owner.signatureEditText.setHint(this.this$1.this$0.owner.getString(R.string.type));
      this.this$1.this$0.typeSpinner.setSelection(this.this$1.this$0.typeSpinner.getCount() - 1);
      this.this$1.this$0.owner.signatureSpinner.setVisibility(View.GONE);
      this.this$1.this$0.owner.signatureEditText.setVisibility(View.VISIBLE);
      this.this$1.this$0.owner.signatureInfoView.setVisibility(View.VISIBLE);
    }
  }
}
