package com.elvitra.skolschema;

import android.content.DialogInterface;

/**
 * This only closes the error message. Nothing is retried.
 */
class SourceDialogFragment$5$9$1$2$1
  implements DialogInterface.OnClickListener
{
  final SourceDialogFragment$5$9$1$2 outer;

  SourceDialogFragment$5$9$1$2$1(SourceDialogFragment$5$9$1$2 outer)
  {
    this.outer = outer;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {}
}
