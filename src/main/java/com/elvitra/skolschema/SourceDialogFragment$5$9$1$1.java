package com.elvitra.skolschema;

import android.content.DialogInterface;

/**
 * Cancel has no work to do. The dialog closes itself on click.
 */
class SourceDialogFragment$5$9$1$1
  implements DialogInterface.OnClickListener
{
  final SourceDialogFragment$5$9$1 outer;

  SourceDialogFragment$5$9$1$1(SourceDialogFragment$5$9$1 outer)
  {
    this.outer = outer;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {}
}
