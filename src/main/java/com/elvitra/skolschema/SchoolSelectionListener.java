/*
 * Reacts to a new school choice in the source dialog. It clears the earlier signature text and
 * list data, looks up the chosen school by its displayed name within the current county, and
 * refreshes the OK button, or it disables the later fields when the placeholder is chosen. The
 * domain login is skipped while busy is set, and if the thread fails to start, the spinners are
 * re-enabled without running the field update.
 */
package com.elvitra.skolschema;

import android.view.View;
import android.widget.AdapterView;

class SchoolSelectionListener
  implements AdapterView.OnItemSelectedListener
{
  final SchoolListenerRunnable outer;

  SchoolSelectionListener(SchoolListenerRunnable outer)
  {
    this.outer = outer;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    // A set dataReady flag is cleared, and this single event is skipped without resetting any
    // fields.
    if (outer.outer.fragment.dataReady)
    {
      outer.outer.fragment.dataReady = false;
      return;
    }
    outer.outer.fragment.pendingText = "";
    outer.outer.fragment.selectedListData = null;
    // Position 0 is the placeholder entry, so only later positions name a real school.
    if (position > 0)
    {
      SourceDialogFragment fragment = outer.outer.fragment;
      fragment.school = ((School)SchoolManager.getSchoolsByType(fragment.getContext(), outer.outer.fragment.countyCode).get(outer.outer.schoolSpinner.getSelectedItem().toString()));
      outer.outer.fragment.updateOkButton(outer.outer.alertDialog, outer.outer.countySpinner, outer.outer.schoolSpinner, outer.outer.modeSpinner, outer.outer.optionSpinner, outer.outer.typeEditText);
    }
    else
    {
      // A placeholder school with id -1 keeps school non-null for the domain check below.
      outer.outer.fragment.school = new School("-", -1);
      outer.outer.modeSpinner.setEnabled(false);
      outer.outer.optionSpinner.setEnabled(false);
      outer.outer.fragment.setViewEnabled(outer.outer.typeEditText, false);
      outer.outer.typeEditText.setHint("");
    }
    Runnable runnable = new SchoolFieldUpdateRunnable(this);
    // Schools on this domain are first handled on a background thread, which then continues with the runnable
    if ((!outer.outer.fragment.busy.get()) && (outer.outer.fragment.school.domain != null) && (outer.outer.fragment.school.domain.equals("fns.stockholm.se")))
    {
      outer.outer.fragment.setSpinnersEnabled(false, false, outer.outer.countySpinner, outer.outer.schoolSpinner, outer.outer.modeSpinner, outer.outer.optionSpinner);
      try
      {
        new Thread(new FnsLoginRunnable(this, runnable)).start();
        return;
      }
      catch (Exception e)
      {
        Common.logException(e);
        outer.outer.fragment.setSpinnersEnabled(true, false, outer.outer.countySpinner, outer.outer.schoolSpinner, outer.outer.modeSpinner, outer.outer.optionSpinner);
        return;
      }
    }
    runnable.run();
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent)
  {
    outer.outer.fragment.updateOkButton(outer.outer.alertDialog, outer.outer.countySpinner, outer.outer.schoolSpinner, outer.outer.modeSpinner, outer.outer.optionSpinner, outer.outer.typeEditText);
  }
}
