package com.elvitra.skolschema;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/**
 * The dialog buttons exist only once it is shown, so this is done in onShow. getButton returns
 * null before then.
 */
class SourceDialogFragment$5$9$1$3
  implements DialogInterface.OnShowListener
{
  final SourceDialogFragment$5$9$1 outer;
  final AlertDialog dialog;
  final View view;

  SourceDialogFragment$5$9$1$3(SourceDialogFragment$5$9$1 outer, AlertDialog dialog, View view)
  {
    this.outer = outer;
    this.dialog = dialog;
    this.view = view;
  }

  @Override
  public void onShow(DialogInterface dialogInterface)
  {
    // OK starts disabled because the input starts empty.
    dialog.getButton(-1).setEnabled(false);
    ((EditText)view.findViewById(R.id.code_input)).addTextChangedListener(new SourceDialogFragment$5$9$1$3$1(this));
  }
}
