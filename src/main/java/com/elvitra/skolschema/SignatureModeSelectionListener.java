/*
 * Switches the source dialog between picking a signature from a list and typing it, following the
 * mode spinner. For a list mode it may start a load: school data by guid and domain when the
 * school id is not positive, or signatures by id and code when the code is positive. Each load
 * gets a finder that reselects the current text afterwards. The option spinner is shown and the
 * text field hidden, and the last mode does the reverse. Every change ends by rechecking the OK
 * button.
 */
package com.elvitra.skolschema;

import android.view.View;
import android.widget.AdapterView;

class SignatureModeSelectionListener
  implements AdapterView.OnItemSelectedListener
{
  final SignatureModeListenerRunnable outer;

  SignatureModeSelectionListener(SignatureModeListenerRunnable outer)
  {
    this.outer = outer;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    // The last entry lets the user type the signature instead of picking it
    if (outer.host.modeSpinner.getSelectedItemPosition() != outer.host.modeSpinner.getAdapter().getCount() - 1)
    {
      // The text is captured before the field is hidden, so the finder can reselect it once the
      // list is reloaded.
      String str = outer.host.typeEditText.getText().toString();
      // No load starts while spinnerUpdating is set, and a school with a positive id but a code of
      // zero or less starts none either.
      if ((outer.host.fragment.school.id <= 0) && (!outer.host.fragment.spinnerUpdating))
      {
        outer.host.fragment.loadSchoolDataAsync(outer.host.countySpinner, outer.host.schoolSpinner, outer.host.modeSpinner, outer.host.optionSpinner, outer.host.parentView.getContext(), outer.host.fragment.school.guid, outer.host.fragment.school.domain, new SignatureTextFinderA(this, str), false);
      }
      else if ((outer.host.fragment.school.getCode() > 0) && (!outer.host.fragment.spinnerUpdating))
      {
        outer.host.fragment.loadSignatures(outer.host.countySpinner, outer.host.schoolSpinner, outer.host.modeSpinner, outer.host.optionSpinner, outer.host.parentView.getContext(), outer.host.fragment.school.id, outer.host.fragment.school.getCode(), outer.host.fragment.school.l, new SignatureTextFinderB(this, str));
      }
      outer.host.typeEditText.setVisibility(View.GONE);
      outer.host.hintView.setVisibility(View.GONE);
      outer.host.optionSpinner.setVisibility(View.VISIBLE);
      // The type hint stays visible only on first launch with a busyCount of at most 1, and
      // otherwise it is hidden.
      if ((outer.host.fragment.busyCount <= 1L) && (outer.host.fragment.firstLaunch))
      {
        try
        {
          String selectedItem = (String)outer.host.modeSpinner.getSelectedItem();
          // The label's last character is dropped, so a six-character label yields its first five
          // characters.
          String type = selectedItem.substring(0, selectedItem.length() - 1);
          outer.host.fragment.typeInfoView.setText(outer.host.fragment.getString(R.string.type_info, type));
        }
        catch (Exception e)
        {
          // A null or empty label throws on the line above, and the error is only logged, leaving
          // the hint text unchanged.
          Common.logException(e);
        }
      }
      else
      {
        outer.host.fragment.typeInfoView.setVisibility(View.GONE);
      }
    }
    else
    {
      outer.host.optionSpinner.setVisibility(View.GONE);
      outer.host.typeEditText.setVisibility(View.VISIBLE);
      outer.host.hintView.setVisibility(View.VISIBLE);
      outer.host.fragment.typeInfoView.setVisibility(View.GONE);
    }
    outer.host.fragment.updateOkButton(outer.host.alertDialog, outer.host.countySpinner, outer.host.schoolSpinner, outer.host.modeSpinner, outer.host.optionSpinner, outer.host.typeEditText);
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent)
  {
    outer.host.fragment.updateOkButton(outer.host.alertDialog, outer.host.countySpinner, outer.host.schoolSpinner, outer.host.modeSpinner, outer.host.optionSpinner, outer.host.typeEditText);
  }
}
