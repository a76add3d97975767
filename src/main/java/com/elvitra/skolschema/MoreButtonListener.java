/*
 * Opens the source dialog's overflow menu, anchored to its neutral button, when that button is
 * clicked. Each click builds a new popup whose item handler gets this listener, which gives the
 * import flow access to the host dialog and to the shared code reference.
 */
package com.elvitra.skolschema;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import java.util.concurrent.atomic.AtomicReference;

class MoreButtonListener
  implements View.OnClickListener
{
  final SourceDialogShowListener host;
  final AtomicReference codeRef;

  MoreButtonListener(SourceDialogShowListener host, AtomicReference codeRef)
  {
    this.host = host;
    this.codeRef = codeRef;
  }

  @Override
  public void onClick(View view)
  {
    PopupMenu popupMenu = new PopupMenu(host.fragment.getContext(), host.alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL));
    popupMenu.setOnMenuItemClickListener(new MoreMenuListener(this));
    popupMenu.getMenuInflater().inflate(R.menu.menu_source_more, popupMenu.getMenu());
    popupMenu.show();
  }
}
