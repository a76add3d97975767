/*
 * Keeps the typed import code in the shared reference that the OK handler reads, and enables OK
 * only for codes of at least eight characters.
 */
package com.elvitra.skolschema;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;

class CodeImportTextWatcher
  implements TextWatcher
{
  final CodeImportShowListener outer;

  CodeImportTextWatcher(CodeImportShowListener outer)
  {
    this.outer = outer;
  }

  @Override
  public void afterTextChanged(Editable editable)
  {
    String code = editable.toString();
    outer.outer.outer.codeRef.set(code);
    // The length is checked before any whitespace is removed, so seven characters plus a space
    // also enable OK.
    outer.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(code.length() >= 8);
  }

  @Override
  public void beforeTextChanged(CharSequence text, int start, int count, int after) {}

  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count) {}
}
