package com.elvitra.skolschema;

/**
 * The school listener is attached only when this runs. Selections made earlier are not seen.
 */
class SourceDialogFragment$5$4
  implements Runnable
{
  final SourceDialogFragment$5 outer;

  SourceDialogFragment$5$4(SourceDialogFragment$5 outer)
  {
    this.outer = outer;
  }

  @Override
  public void run()
  {
    outer.schoolSpinner.setOnItemSelectedListener(new SourceDialogFragment$5$4$1(this));
  }
}
