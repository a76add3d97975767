package com.elvitra.skolschema;

/**
 * The school listener is attached only when this runs. Selections made earlier are not seen.
 */
class SourceDialogFragment$5$4
  implements Runnable
{
  final SourceDialogFragment$5 host;

  SourceDialogFragment$5$4(SourceDialogFragment$5 host)
  {
    this.host = host;
  }

  @Override
  public void run()
  {
    host.schoolSpinner.setOnItemSelectedListener(new SourceDialogFragment$5$4$1(this));
  }
}
