package com.elvitra.skolschema;

/**
 * The year listener is attached only when this runs. Selections made earlier are not seen.
 */
class SourceDialogFragment$5$5
  implements Runnable
{
  final SourceDialogFragment$5 host;

  SourceDialogFragment$5$5(SourceDialogFragment$5 host)
  {
    this.host = host;
  }

  @Override
  public void run()
  {
    host.modeSpinner.setOnItemSelectedListener(new SourceDialogFragment$5$5$1(this));
  }
}
