/*
 * Handles the OK button of the invalid-code error dialog, and the empty handler leaves only the
 * dialog's default dismissal.
 */
package com.elvitra.skolschema;

import android.content.DialogInterface;

class CodeImportErrorListener
  implements DialogInterface.OnClickListener
{
  final CodeImportOkListener outer;

  CodeImportErrorListener(CodeImportOkListener outer)
  {
    this.outer = outer;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {}
}
