/*
 * When run, it attaches the signature selection handler to the host dialog's option spinner.
 */
package com.elvitra.skolschema;

class SignatureListenerRunnable
  implements Runnable
{
  final SourceDialogShowListener host;

  SignatureListenerRunnable(SourceDialogShowListener host)
  {
    this.host = host;
  }

  @Override
  public void run()
  {
    host.optionSpinner.setOnItemSelectedListener(new SignatureSelectionListener(this));
  }
}
