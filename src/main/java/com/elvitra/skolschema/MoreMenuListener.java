/*
 * Handles the overflow menu and acts only on the code import item, by showing a dialog with a code
 * field, OK and cancel handlers, and a show listener that sets up input checking. Returning false
 * for other items leaves them unconsumed.
 */
package com.elvitra.skolschema;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

class MoreMenuListener
  implements PopupMenu.OnMenuItemClickListener
{
  final MoreButtonListener outer;

  MoreMenuListener(MoreButtonListener outer)
  {
    this.outer = outer;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item)
  {
    if (item.getItemId() == R.id.action_code_import)
    {
      View view = LayoutInflater.from(outer.host.fragment.getActivity()).inflate(R.layout.dialog_codeimport, null);
      AlertDialog dialog = new MaterialAlertDialogBuilder(outer.host.fragment.getActivity()).setTitle(R.string.code_import).setView(view).setPositiveButton(R.string.ok, new CodeImportOkListener(this)).setNegativeButton(R.string.cancel, new CodeImportCancelListener(this)).create();
      // The listener is set before show() so that it runs when this dialog appears.
      dialog.setOnShowListener(new CodeImportShowListener(this, dialog, view));
      dialog.show();
      return true;
    }
    return false;
  }
}
