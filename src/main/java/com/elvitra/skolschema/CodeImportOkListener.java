/*
 * Turns a pasted import code into a school selection when the import dialog's OK button is
 * pressed. The code is read from the shared reference that the text watcher fills, decoded,
 * inflated, parsed by Moshi into a CodeImportDTO, and passed to the fragment's source listener,
 * and then the outer source dialog is dismissed. A failure at any step is logged and shown as an
 * error dialog, and the source dialog stays open.
 */
package com.elvitra.skolschema;

import android.content.DialogInterface;
import android.util.Base64;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.squareup.moshi.Moshi;

import java.util.zip.Inflater;

class CodeImportOkListener
  implements DialogInterface.OnClickListener
{
  final MoreMenuListener outer;

  CodeImportOkListener(MoreMenuListener outer)
  {
    this.outer = outer;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which)
  {
    try
    {
      // The import code is Base64 encoded, deflate compressed JSON
      String str = ((String)outer.outer.codeRef.get()).replaceAll("\\s", "").trim();
      Inflater inflater = new Inflater();
      byte[] buffer;
      int length;
      try
      {
        inflater.setInput(Base64.decode(str, Base64.NO_WRAP));
        // The output size is estimated as ten times the code length with a floor of 4096 bytes, so
        // a 100-character code gets 4096 bytes and a 1000-character code gets 10000.
        buffer = new byte[Math.max(str.length() * 10, 4096)];
        length = inflater.inflate(buffer);
      }
      finally
      {
        // Also when an invalid code fails to decode or inflate.
        inflater.end();
      }
      // Only the first length bytes of the buffer hold inflated data, so only those bytes are
      // decoded as UTF-8.
      CodeImportDTO dto = new Moshi.Builder().build().adapter(CodeImportDTO.class).fromJson(new String(buffer, 0, length, "UTF-8"));
      outer.outer.host.fragment.listener.onSourceSelected(dto.county, dto.school, dto.signatureMode, dto.signature, dto.alias, dto.listDataItem, dto.signatureMode);
      outer.outer.host.alertDialog.dismiss();
      return;
    }
    catch (Exception e)
    {
      Common.logException(e);
      new MaterialAlertDialogBuilder(outer.outer.host.fragment.getActivity()).setTitle(outer.outer.host.fragment.getString(R.string.error_title)).setMessage(outer.outer.host.fragment.getString(R.string.invalid_codeimport)).setPositiveButton(outer.outer.host.fragment.getString(R.string.ok), new CodeImportErrorListener(this)).show();
    }
  }
}
