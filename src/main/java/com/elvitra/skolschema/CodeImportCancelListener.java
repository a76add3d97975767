/*
 * Handles the cancel button of the code import dialog, and the click does nothing beyond the
 * dialog's own default dismissal.
 */
package com.elvitra.skolschema;

import android.content.DialogInterface;

class CodeImportCancelListener
  implements DialogInterface.OnClickListener
{
  final MoreMenuListener outer;

  CodeImportCancelListener(MoreMenuListener outer)
  {
    this.outer = outer;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {}
}
