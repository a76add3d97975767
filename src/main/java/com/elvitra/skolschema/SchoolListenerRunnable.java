/*
 * Attaches the school selection handler to the host dialog's school spinner at the point this
 * runnable is run.
 */
package com.elvitra.skolschema;

class SchoolListenerRunnable
  implements Runnable
{
  final SourceDialogShowListener outer;

  SchoolListenerRunnable(SourceDialogShowListener outer)
  {
    this.outer = outer;
  }

  @Override
  public void run()
  {
    outer.schoolSpinner.setOnItemSelectedListener(new SchoolSelectionListener(this));
  }
}
