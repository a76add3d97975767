/*
 * Records cookie consent when the user agrees. The "agreed" flag is saved in the given preferences
 * without blocking, because apply writes in the background, and the application object is also
 * told at once.
 */
package com.elvitra.skolschema;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class CookieAgreeListener
  implements DialogInterface.OnClickListener
{
  final SourceDialogShowListener host;
  final SharedPreferences prefs;

  CookieAgreeListener(SourceDialogShowListener host, SharedPreferences prefs)
  {
    this.host = host;
    this.prefs = prefs;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which)
  {
    prefs.edit().putBoolean("agreed", true).apply();
    ((Skolschema) host.fragment.getActivity().getApplication()).setCookieAccepted(true);
  }
}
