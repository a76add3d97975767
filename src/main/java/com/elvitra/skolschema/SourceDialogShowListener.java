/*
 * Finishes setting up the source dialog once it is shown. It styles the neutral button as an icon.
 * On a fresh show, it looks up the school named in the fragment arguments and queues either a
 * selection of that school or a direct data load. On a restored show, it reinstalls the saved
 * signature list. It then queues listener setup for the county, school, mode and option spinners.
 * It also shows a one-time cookie prompt, wires the neutral button, and finally queues an option
 * reload. The runnables receive this instance and reach the dialog's views and flags through its
 * fields.
 */
package com.elvitra.skolschema;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

class SourceDialogShowListener implements
    DialogInterface.OnShowListener
{
  @Override
  public void onShow(final DialogInterface dialog)
  {
    // Neutral button shows only an icon
    try
    {
      // The icon is tinted with colorAccent (fallback -1). Any exception here is logged so the
      // rest of setup still runs.
      final Drawable icon = ContextCompat.getDrawable(fragment.getContext(), R.drawable.baseline_more_vert_24);

      icon.setTint(MaterialColors.getColor(fragment.getContext(), R.attr.colorAccent, -1));
      alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
      alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setText("");
    }
    catch(Exception e)
    {
      Common.logException(e);
    }

    // A null savedState means the dialog is shown fresh rather than restored.
    if(savedState == null)
    {
      // Shared with SchoolSelectRunnable, which receives it, and read again below to decide
      // whether a direct load is needed.
      final AtomicBoolean existingFound = new AtomicBoolean(false);

      // Look up the school given in the arguments
      if(fragment.countyName != null && !fragment.countyName.equals(""))
      {
        // The index i below refers to this array's order, which follows the map's value iteration.
        final School[] values = (School[]) schoolMap.values().toArray(new School[schoolMap.size()]);
        int i;
        // A match needs guid or id equality, an exactly equal name, and an rExt that is equal or
        // empty on both sides. For example, rExt null against argument "" passes only through the
        // both-empty branch, because TextUtils.equals(null, "") is false.
        for(i = 0; i < schoolMap.size(); i++)
        {
          // Guid or id is matching
          if(
              (values[i].guid != null && !values[i].guid.isEmpty() && values[i].guid.equals(fragment.getArguments().getString("schoolGuid")))
              || (values[i].id > 0 && values[i].id == fragment.getArguments().getInt("schoolId")))
          {
            // Equal schoolname
            if(values[i].name != null && !values[i].name.isEmpty() && values[i].name.equals(fragment.getArguments().getString("schoolName")))
            {
              // Equal render ext, or both empty
              if(
                  (
                      (values[i].rExt == null || values[i].rExt.isEmpty())
                      && TextUtils.isEmpty(fragment.getArguments().getString("schoolRExt"))
                  )
                  || TextUtils.equals(values[i].rExt, fragment.getArguments().getString("schoolRExt"))
              )
              {
                fragment.school = values[i];
                break;
              }
            }
          }
        }
        // When the loop ends without a break, i equals the map size and the index becomes -1.
        final int matchIndex = (i != schoolMap.size()) ? i : -1;
        // fragment.school is read here even without a match, so it keeps whatever it held before
        // the loop.
        boolean fns_stockholm = false;
        if(fragment.school.domain != null && fragment.school.domain.equalsIgnoreCase("fns.stockholm.se"))
          fns_stockholm = true;

        schoolSpinner.post(new SchoolSelectRunnable(this, matchIndex, fns_stockholm, existingFound));
      }

      // Loads school data directly when no selection was flagged and the school has a guid and a
      // positive code.
      if(!existingFound.get() && fragment.school.guid != null && !fragment.school.guid.isEmpty() && fragment.school.getCode() > 0)
      {
        schoolSpinner.post(new SchoolDataLoadRunnable(this));
        existingFound.set(true);
      }
      // With hints on, no school found and a county chosen past position 0, both spinners are
      // enabled for manual choice.
      if(fragment.showHints && !existingFound.get() && countySpinner.getSelectedItemPosition() > 0)
      {
        countySpinner.setEnabled(true);
        fragment.schoolSpinner.setEnabled(true);
      }
    }
    else
    {
      try
      {
        // Rebuilds the option adapter from the list kept on the fragment; a NullPointerException
        // is logged instead of propagated.
        if(fragment.signatureList != null)
        {
          final ArrayAdapter<String> aa = new ArrayAdapter<>(fragment.getContext(), R.layout.spinner_item, fragment.signatureList);
          optionSpinner.setAdapter(aa);
        }
      }
      catch(NullPointerException e)
      {
        Common.logException(e);
      }
    }

    // Each listener is attached through post on its own view, so installation is deferred until
    // that view processes its queue rather than happening inside onShow.
    countySpinner.post(new CountyListenerRunnable(this));

    schoolSpinner.post(new SchoolListenerRunnable(this));

    modeSpinner.post(new SignatureModeListenerRunnable(this));

    optionSpinner.post(new SignatureListenerRunnable(this));

    typeEditText.addTextChangedListener(new SignatureTextWatcher(this));

    // Reset the school selection when restoring without kept county or school
    if(savedState != null && !keepCounty && !keepSchool)
    {
      // A restore that keeps neither county nor school returns the school spinner to position 0.
      schoolSpinner.setSelection(0);
    }

    if(fragment.firstLaunch && fragment.getContext() != null)
    {
      final SharedPreferences prefs = fragment.getContext().getSharedPreferences("prefs_c", Context.MODE_PRIVATE);
      // Check cookie agreement
      final boolean cookieAccepted = prefs.getBoolean("agreed", false);
      // The prompt appears only when neither the application flag nor the stored "agreed"
      // preference is set; CookieAgreeListener receives the preferences to record agreement.
      if(fragment.getActivity() != null && !((Skolschema) fragment.getActivity().getApplication()).getCookieAccepted() && !cookieAccepted)
      {
        try
        {
          new MaterialAlertDialogBuilder(fragment.getActivity())
              .setTitle(fragment.getString(R.string.cookie_title))
              .setMessage(fragment.getString(R.string.cookie_warning))
              .setCancelable(false)
              .setPositiveButton(fragment.getString(R.string.ok_once), new CookieAgreeListener(this, prefs))
              .show();
        }
        catch(WindowManager.BadTokenException e)
        {
          // Thrown when the activity window can no longer host the dialog; it is only logged.
          Common.logException(e);
        }
      }
    }

    try
    {
      // Last typed import code, shared across clicks of the neutral button. It starts empty.
      final AtomicReference<String> importCode = new AtomicReference<>();
      importCode.set("");
      // Setting the listener on the button itself replaces AlertDialog's default handling, so
      // pressing the neutral button does not dismiss the dialog automatically.
      alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new MoreButtonListener(this, importCode));
    }
    catch(Exception e)
    {
      Common.logException(e);
    }

    // Queued last, after all the listener runnables above.
    schoolSpinner.post(new ReloadOptionRunnable(this));

  }

  /**
   * signatureInfoView is stored as hintView.
   */
  SourceDialogShowListener(SourceDialogFragment instance,
                           AlertDialog alertDialog,
                           Bundle savedState,
                           Map schoolMap,
                           SearchableSpinner schoolSpinner,
                           EditText typeEditText,
                           Spinner countySpinner,
                           Spinner modeSpinner,
                           Spinner optionSpinner,
                           View parentView,
                           int themeRes,
                           TextView signatureInfoView,
                           boolean keepCounty,
                           boolean keepSchool)
  {
    // signatureInfoView becomes hintView; every other argument is stored under the same role for
    // the helper runnables and listeners.
    this.fragment = instance;
    this.alertDialog = alertDialog;
    this.savedState = savedState;
    this.schoolMap = schoolMap;
    this.schoolSpinner = schoolSpinner;
    this.typeEditText = typeEditText;
    this.countySpinner = countySpinner;
    this.modeSpinner = modeSpinner;
    this.optionSpinner = optionSpinner;
    this.parentView = parentView;
    this.themeRes = themeRes;
    this.hintView = signatureInfoView;
    this.keepCounty = keepCounty;
    this.keepSchool = keepSchool;
  }

  /**
   * The fields are final and shared read-only with the runnables and listeners built from this
   * instance.
   */
  final SourceDialogFragment fragment;
  final AlertDialog alertDialog;
  final Bundle savedState;
  /**
   * A raw Map whose values are cast to School during the lookup in onShow.
   */
  final Map schoolMap;
  final SearchableSpinner schoolSpinner;
  final EditText typeEditText;
  final Spinner countySpinner;
  final Spinner modeSpinner;
  final Spinner optionSpinner;
  final View parentView;
  final int themeRes;
  final TextView hintView;
  final boolean keepCounty;
  final boolean keepSchool;
}
