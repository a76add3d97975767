/*
 * Rechecks the source dialog's OK button after each edit of the signature text field, whether the
 * user typed it or the option spinner set it. The two other callbacks are empty.
 */
package com.elvitra.skolschema;

import android.text.Editable;
import android.text.TextWatcher;

class SignatureTextWatcher
  implements TextWatcher
{
  final SourceDialogShowListener host;

  SignatureTextWatcher(SourceDialogShowListener host)
  {
    this.host = host;
  }

  @Override
  public void afterTextChanged(Editable editable)
  {
    host.fragment.updateOkButton(host.alertDialog, host.countySpinner, host.schoolSpinner, host.modeSpinner, host.optionSpinner, host.typeEditText);
  }

  @Override
  public void beforeTextChanged(CharSequence text, int start, int count, int after) {}

  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count) {}
}
