/*
 * Shows an account preference row with edit and remove buttons. Binding wires the edit button to
 * the LoginManager login dialog and the remove button to a confirmation dialog that clears stored
 * credentials and cookies. A shared editing flag lets only one of these dialogs be open at a time.
 * An optional remove callback is run after removal and is also passed to the login dialog.
 */
package com.elvitra.skolschema;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.TooltipCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class EditableRemoveablePreference extends Preference {
    /**
     * Set when either dialog opens and cleared when it closes, so repeated taps cannot stack
     * dialogs.
     */
    private boolean editing = false;
    /**
     * May be null. It is run after a confirmed removal and handed to LoginManager.showLoginDialog.
     */
    private Runnable removeCallback = null;

    public EditableRemoveablePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public EditableRemoveablePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditableRemoveablePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditableRemoveablePreference(Context context) {
        super(context);
    }

    public void setRemoveCallback(Runnable callback){
        removeCallback = callback;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        holder.itemView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

        // The bound layout must contain both of these views; a missing one leaves a null view and
        // the listener calls below fail.
        View editButton = holder.findViewById(R.id.preference_acc_edit);
        View deleteButton = holder.findViewById(R.id.preference_acc_delete);
        TooltipCompat.setTooltipText(editButton, getContext().getString(R.string.settings_account_update_title));
        editButton.setOnClickListener(view -> {
            if(!editing){
                editing = true;
                // The second argument clears the editing flag when the login dialog ends, which
                // lets the buttons respond again.
                LoginManager.showLoginDialog(getContext(), dialog -> editing = false, removeCallback);
            }
        });

        TooltipCompat.setTooltipText(deleteButton, getContext().getString(R.string.settings_account_remove_title));
        deleteButton.setOnClickListener(view -> {
            if(!editing) {
                editing = true;
                new MaterialAlertDialogBuilder(getContext())
                        .setMessage(getContext().getString(R.string.settings_account_remove_confirm, getContext().getString(R.string.category_accounts_fns)))
                        .setPositiveButton(getContext().getString(R.string.delete), (dialogInterface, i) -> {
                            // Removes the v1 and v2 entries from the a preferences file, then
                            // clears the copies held in LoginManager and the cookies, so no stored
                            // login is left.
                            getContext().getSharedPreferences("a", Context.MODE_PRIVATE).edit().remove("v1").remove("v2").apply();
                            LoginManager.username = null;
                            LoginManager.password = null;
                            Common.clearCookies(getContext());
                            // Cleared before the callback runs, so the callback can open another
                            // dialog from this row.
                            editing = false;
                            if (removeCallback != null)
                                removeCallback.run();
                        })
                        .setNegativeButton(getContext().getString(R.string.cancel), (dialog, which) -> {
                            editing = false;
                        })
                        .setOnDismissListener(dialog -> editing = false).show();
            }
        });

        // The button wiring above is done before the base binding.
        super.onBindViewHolder(holder);
    }
}
