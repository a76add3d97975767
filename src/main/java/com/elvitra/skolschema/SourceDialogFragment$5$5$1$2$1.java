package com.elvitra.skolschema;

/**
 * Selects the matching signature. It is posted to the UI thread because it changes a view.
 */
class SourceDialogFragment$5$5$1$2$1
  implements Runnable
{
  final SourceDialogFragment$5$5$1$2 outer;
  final int index;

  SourceDialogFragment$5$5$1$2$1(SourceDialogFragment$5$5$1$2 outer, int index)
  {
    this.outer = outer;
    this.index = index;
  }

  @Override
  public void run()
  {
    outer.outer.outer.host.fragment.signatureSpinner.setSelection(index);
  }
}
