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
    if(this.this$1.this$0.fragment.getActivity() != null)
    {
      this.this$1.this$0.modeSpinner.setEnabled(true);
      this.this$1.this$0.listSpinner.setEnabled(true);
      this.this$1.this$0.entrySpinner.setEnabled(true);
      this.this$1.this$0.nameSpinner.setEnabled(true);
      this.this$1.this$0.fragment.setViewEnabled(this.this$1.this$0.fragment.signatureEditText, true);
      this.this$1.this$0.fragment.signatureEditText.setHint(this.this$1.this$0.fragment.getString(R.string.type));
      this.this$1.this$0.entrySpinner.setSelection(this.this$1.this$0.entrySpinner.getCount() - 1);
      this.this$1.this$0.fragment.signatureSpinner.setVisibility(View.GONE);
      this.this$1.this$0.fragment.signatureEditText.setVisibility(View.VISIBLE);
      this.this$1.this$0.fragment.signatureInfoView.setVisibility(View.VISIBLE);
    }
  }
}
