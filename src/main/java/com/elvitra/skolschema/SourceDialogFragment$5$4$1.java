package com.elvitra.skolschema;

import android.view.View;
import android.widget.AdapterView;

/**
 * Handles school picks in the school spinner. Entry 0 means no school, so it clears the school and
 * locks the controls that depend on it.
 */
class SourceDialogFragment$5$4$1
  implements AdapterView.OnItemSelectedListener
{
  final SourceDialogFragment$5$4 outer;

  SourceDialogFragment$5$4$1(SourceDialogFragment$5$4 outer)
  {
    this.outer = outer;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    // The dataReady flag skips exactly one selection event and is then cleared. That event comes
    // from data being filled in, not from the user.
    if (outer.host.fragment.dataReady)
    {
      outer.host.fragment.dataReady = false;
      return;
    }
    // Any earlier text or list data belongs to the previous school, so it is dropped before the
    // new school applies.
    outer.host.fragment.pendingText = "";
    outer.host.fragment.selectedListData = null;
    if (position > 0)
    {
      SourceDialogFragment fragment = outer.host.fragment;
      fragment.school = ((School)SchoolManager.getSchoolsByType(fragment.getContext(), outer.host.fragment.countyCode).get(outer.host.schoolSpinner.getSelectedItem().toString()));
      outer.host.fragment.updateOkButton(outer.host.dialog, outer.host.countySpinner, outer.host.schoolSpinner, outer.host.yearSpinner, outer.host.resultSpinner, outer.host.signatureInput);
    }
    else
    {
      // The "-" school with id -1 stands for no school. The year, result and signature controls
      // stay disabled until a real school is picked.
      outer.host.fragment.school = new School("-", -1);
      outer.host.yearSpinner.setEnabled(false);
      outer.host.resultSpinner.setEnabled(false);
      outer.host.fragment.setViewEnabled(outer.host.signatureInput, false);
      outer.host.signatureInput.setHint("");
    }
    Runnable runnable = new SourceDialogFragment$5$4$1$1(this);
    // Schools on this domain are first handled on a background thread, which then continues with the runnable
    if ((!outer.host.fragment.busy.get()) && (outer.host.fragment.school.domain != null) && (outer.host.fragment.school.domain.equals("fns.stockholm.se")))
    {
      // Spinners stay locked while the background thread runs. If the thread fails to start, they
      // are unlocked again.
      outer.host.fragment.setSpinnersEnabled(false, false, outer.host.countySpinner, outer.host.schoolSpinner, outer.host.yearSpinner, outer.host.resultSpinner);
      try
      {
        new Thread(new SourceDialogFragment$5$4$1$2(this, runnable)).start();
        // Return here so the runnable is not run twice. The thread is left to call it.
        return;
      }
      catch (Exception e)
      {
        Common.logException(e);
        outer.host.fragment.setSpinnersEnabled(true, false, outer.host.countySpinner, outer.host.schoolSpinner, outer.host.yearSpinner, outer.host.resultSpinner);
        return;
      }
    }
    runnable.run();
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent)
  {
    outer.host.fragment.updateOkButton(outer.host.dialog, outer.host.countySpinner, outer.host.schoolSpinner, outer.host.yearSpinner, outer.host.resultSpinner, outer.host.signatureInput);
  }
}
