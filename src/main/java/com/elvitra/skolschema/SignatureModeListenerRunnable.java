/*
 * When run, it attaches the signature mode selection handler to the host dialog's mode spinner.
 */
package com.elvitra.skolschema;

class SignatureModeListenerRunnable
  implements Runnable
{
  final SourceDialogShowListener host;

  SignatureModeListenerRunnable(SourceDialogShowListener host)
  {
    this.host = host;
  }

  @Override
  public void run()
  {
    host.modeSpinner.setOnItemSelectedListener(new SignatureModeSelectionListener(this));
  }
}
