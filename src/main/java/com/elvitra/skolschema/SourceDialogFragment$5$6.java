package com.elvitra.skolschema;

/**
 * The result listener is attached only when this runs. Selections made earlier are not seen.
 */
class SourceDialogFragment$5$6
  implements Runnable
{
  final SourceDialogFragment$5 host;

  SourceDialogFragment$5$6(SourceDialogFragment$5 host)
  {
    this.host = host;
  }

  @Override
  public void run()
  {
    host.optionSpinner.setOnItemSelectedListener(new SourceDialogFragment$5$6$1(this));
  }
}
