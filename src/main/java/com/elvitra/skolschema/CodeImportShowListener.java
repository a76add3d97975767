/*
 * Runs when the code import dialog appears: it starts the OK button disabled and adds a watcher on
 * the code field that enables it. The button is fetched here because an AlertDialog's buttons
 * exist only once the dialog is shown.
 */
package com.elvitra.skolschema;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

class CodeImportShowListener
  implements DialogInterface.OnShowListener
{
  final MoreMenuListener outer;
  final AlertDialog dialog;
  final View view;

  CodeImportShowListener(MoreMenuListener outer, AlertDialog dialog, View view)
  {
    this.outer = outer;
    this.dialog = dialog;
    this.view = view;
  }

  @Override
  public void onShow(DialogInterface dialogInterface)
  {
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    ((EditText)view.findViewById(R.id.code_input)).addTextChangedListener(new CodeImportTextWatcher(this));
  }
}
