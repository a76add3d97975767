package com.elvitra.skolschema;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Stores the current text where the OK handler reads it.
 */
class SourceDialogFragment$5$9$1$3$1
  implements TextWatcher
{
  final SourceDialogFragment$5$9$1$3 outer;

  SourceDialogFragment$5$9$1$3$1(SourceDialogFragment$5$9$1$3 outer)
  {
    this.outer = outer;
  }

  @Override
  public void afterTextChanged(Editable editable)
  {
    String code = editable.toString();
    outer.outer.outer.codeRef.set(code);
    // OK stays disabled until the code has at least 8 characters.
    outer.dialog.getButton(-1).setEnabled(code.length() >= 8);
  }

  @Override
  public void beforeTextChanged(CharSequence text, int start, int count, int after) {}

  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count) {}
}
