/*
 * Copies the picked signature from the option spinner into the text field, which the OK check
 * reads. Status and placeholder entries clear the field instead, so they can never count as a
 * valid signature. The OK button is rechecked after every change.
 */
package com.elvitra.skolschema;

import android.view.View;
import android.widget.AdapterView;

class SignatureSelectionListener
  implements AdapterView.OnItemSelectedListener
{
  final SignatureListenerRunnable outer;

  SignatureSelectionListener(SignatureListenerRunnable outer)
  {
    this.outer = outer;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    String item = outer.host.optionSpinner.getItemAtPosition(position).toString();
    // Placeholder and status entries do not count as a signature
    if ((item.equals(outer.host.fragment.getString(R.string.loading))) || (item.equals(outer.host.fragment.getString(R.string.choose))) || (item.equals(outer.host.fragment.getString(R.string.data_fetch_error))) || (item.equals(outer.host.fragment.getString(R.string.no_network))) || (item.equals(outer.host.fragment.getString(R.string.skola24_down)))) {
      outer.host.typeEditText.setText("");
    } else {
      outer.host.typeEditText.setText(outer.host.optionSpinner.getItemAtPosition(position).toString());
    }
    outer.host.fragment.updateOkButton(outer.host.alertDialog, outer.host.countySpinner, outer.host.schoolSpinner, outer.host.modeSpinner, outer.host.optionSpinner, outer.host.typeEditText);
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent)
  {
    // With nothing selected the text is left as it is, and only the OK button is rechecked.
    outer.host.fragment.updateOkButton(outer.host.alertDialog, outer.host.countySpinner, outer.host.schoolSpinner, outer.host.modeSpinner, outer.host.optionSpinner, outer.host.typeEditText);
  }
}
