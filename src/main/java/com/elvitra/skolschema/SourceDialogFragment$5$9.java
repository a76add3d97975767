package com.elvitra.skolschema;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The neutral button opens the popup menu anchored on itself. codeRef carries the typed import
 * code to the OK handler.
 */
class SourceDialogFragment$5$9
  implements View.OnClickListener
{
  final SourceDialogFragment$5 host;
  final AtomicReference codeRef;

  SourceDialogFragment$5$9(SourceDialogFragment$5 host, AtomicReference codeRef)
  {
    this.host = host;
    this.codeRef = codeRef;
  }

  @Override
  public void onClick(View view)
  {
    PopupMenu popupMenu = new PopupMenu(host.fragment.getContext(), host.alertDialog.getButton(-3));
    popupMenu.setOnMenuItemClickListener(new SourceDialogFragment$5$9$1(this));
    popupMenu.getMenuInflater().inflate(R.menu.menu_source_more, popupMenu.getMenu());
    popupMenu.show();
  }
}
