/*
 * Worker-thread reload for the main screen: fetches school and restaurant data, then, if schools
 * loaded, passes the selected timetable and each favourite to resolveSchool and rewrites the
 * signature of each resolved entry into ID mode. Settings are saved only when at least one entry
 * was resolved. Favourite groups are refreshed and LoadingUiRunnable is posted to the UI thread in
 * every case, even after an exception, so the screen either leaves its loading state or shows a
 * retry.
 */
package com.elvitra.skolschema;

import android.content.Context;

class LoadingRunnable implements Runnable {
    final MainActivity activity;
    final Context context;
    final boolean refresh;
    
    LoadingRunnable(final MainActivity activity, final Context context, final boolean refresh) {
        this.activity = activity;
        this.context = context;
        this.refresh = refresh;
    }
    
    @Override
    public void run() {
        SchoolManager.reload(this.context, this.refresh);
        RestaurantMenuManager.loadRestaurants(this.context, this.refresh);
        // Stays false when schools failed to load, so nothing is saved then.
        boolean selectionChanged = false;
        try {
            boolean favouritesChanged;
            if (SchoolManager.isLoaded()) {
                boolean selectionResolved;
                try {
                    // When resolveSchool reports true the selection is rewritten below; when
                    // false, signature and mode stay as they were.
                    selectionResolved = this.activity.resolveSchool(this.context, MainActivity.county, MainActivity.selectedSchool, MainActivity.selectedItem);
                    if (selectionResolved) {
                        // Without an item or its guid the signature falls back to the alias;
                        // otherwise the old mode picks the field: id for class, group, course and
                        // subject, signature for teacher, name for room and resource. If that
                        // field is null the signature is left unchanged.
                        if (MainActivity.selectedItem != null && MainActivity.selectedItem.guid != null) {
                            if (MainActivity.selectedItem.id != null && (MainActivity.signatureMode == SignatureMode.CLASS.getValue() || MainActivity.signatureMode == SignatureMode.GROUP.getValue() || MainActivity.signatureMode == SignatureMode.COURSE.getValue() || MainActivity.signatureMode == SignatureMode.SUBJECT.getValue())) {
                                MainActivity.signature = MainActivity.selectedItem.id;
                            }
                            else if (MainActivity.selectedItem.signature != null && MainActivity.signatureMode == SignatureMode.TEACHER.getValue()) {
                                MainActivity.signature = MainActivity.selectedItem.signature;
                            }
                            else if (MainActivity.selectedItem.name != null && (MainActivity.signatureMode == SignatureMode.ROOM.getValue() || MainActivity.signatureMode == SignatureMode.RESOURCE.getValue())) {
                                MainActivity.signature = MainActivity.selectedItem.name;
                            }
                            else if (MainActivity.selectedItem.timetableViewerId != null && MainActivity.signatureMode == SignatureMode.STUDENT.getValue()) {
                                MainActivity.signature = MainActivity.selectedItem.name;
                            }
                        }
                        else {
                            MainActivity.signature = MainActivity.signatureAlias;
                        }
                        // Every resolved selection ends in ID mode, even when no branch above
                        // changed the signature.
                        MainActivity.signatureMode = SignatureMode.ID.getValue();
                    }
                }
                catch (Exception e) {
                    Common.logException(e);
                    selectionResolved = false;
                }
                boolean favouriteResolved = false;
                if (MainActivity.favourites != null) {
                    // Each favourite is resolved on its own; one that throws is logged and
                    // skipped, and the rest still run.
                    for (final Favourite favourite : MainActivity.favourites) {
                        try {
                            final boolean resolved = this.activity.resolveSchool(this.context, favourite.county, favourite.school, favourite.listDataItemDTO);
                            if (resolved) {
                                // Same mapping as for the selected item, with the null check
                                // first; e.g. a TEACHER favourite whose item has a signature takes
                                // that signature, then switches to ID mode.
                                if (favourite.listDataItemDTO == null || favourite.listDataItemDTO.guid == null) {
                                    favourite.signature = favourite.signatureAlias;
                                }
                                else if (favourite.listDataItemDTO.id != null && (favourite.signatureMode == SignatureMode.CLASS.getValue() || favourite.signatureMode == SignatureMode.GROUP.getValue() || favourite.signatureMode == SignatureMode.COURSE.getValue() || favourite.signatureMode == SignatureMode.SUBJECT.getValue())) {
                                    favourite.signature = favourite.listDataItemDTO.id;
                                }
                                else if (favourite.listDataItemDTO.signature != null && favourite.signatureMode == SignatureMode.TEACHER.getValue()) {
                                    favourite.signature = favourite.listDataItemDTO.signature;
                                }
                                else if (favourite.listDataItemDTO.name != null && (favourite.signatureMode == SignatureMode.ROOM.getValue() || favourite.signatureMode == SignatureMode.RESOURCE.getValue())) {
                                    favourite.signature = favourite.listDataItemDTO.name;
                                }
                                else if (favourite.listDataItemDTO.timetableViewerId != null && favourite.signatureMode == SignatureMode.STUDENT.getValue()) {
                                    favourite.signature = favourite.listDataItemDTO.name;
                                }
                                favourite.signatureMode = SignatureMode.ID.getValue();
                                // One resolved favourite is enough to require a save.
                                favouriteResolved = true;
                            }
                        }
                        catch (Exception ex) {
                            Common.logException(ex);
                        }
                    }
                }
                selectionChanged = selectionResolved;
                favouritesChanged = favouriteResolved;
            }
            else {
                favouritesChanged = false;
            }
            if (selectionChanged || favouritesChanged) {
                // Skipped when nothing was resolved, so no settings write happens then.
                this.activity.saveSettings();
            }
        }
        catch (Exception e) {
            Common.logException(e);
        }
        this.activity.refreshFavouriteGroups();
        // The UI step checks the managers again to choose between setting up the pagers and
        // showing a retry snackbar.
        this.activity.runOnUiThread(new LoadingUiRunnable(this));
    }
}
