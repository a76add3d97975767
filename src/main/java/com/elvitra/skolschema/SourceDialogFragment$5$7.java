package com.elvitra.skolschema;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Checks the OK button again after every edit. Picked signatures also arrive through this field.
 */
class SourceDialogFragment$5$7
  implements TextWatcher
{
  final SourceDialogFragment$5 host;

  SourceDialogFragment$5$7(SourceDialogFragment$5 host)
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
