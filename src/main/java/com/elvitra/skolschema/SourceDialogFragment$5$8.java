package com.elvitra.skolschema;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Records acceptance under the "agreed" key. apply() writes asynchronously and does not block the
 * click.
 */
class SourceDialogFragment$5$8
  implements DialogInterface.OnClickListener
{
  final SourceDialogFragment$5 host;
  final SharedPreferences prefs;

  SourceDialogFragment$5$8(SourceDialogFragment$5 host, SharedPreferences prefs)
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
