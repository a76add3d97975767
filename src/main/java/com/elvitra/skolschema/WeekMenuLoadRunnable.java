/*
 * First step of a week refresh. It reads the selected tab, turns it into a week and an offset from
 * the current week, and sets restaurant mode on the week pager and, in the old design, on the
 * favourites sheet. It then posts WeekFragmentsUpdateRunnable to the main looper with a handler
 * that the later steps reuse for posting.
 */
package com.elvitra.skolschema;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

class WeekMenuLoadRunnable implements Runnable {
    final MainActivity activity;
    final Context context;
    final boolean redrawTabs;
    final boolean redrawWeeks;
    final boolean reloadWeeks;
    
    WeekMenuLoadRunnable(final MainActivity activity, final boolean reloadWeeks, final boolean redrawTabs, final boolean redrawWeeks, final Context context) {
        this.activity = activity;
        this.reloadWeeks = reloadWeeks;
        this.redrawTabs = redrawTabs;
        this.redrawWeeks = redrawWeeks;
        this.context = context;
    }
    
    public void run() {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        final int selectedTabPosition = MainActivity.tabLayout.getSelectedTabPosition();
        final int selectedWeek = MainActivity.positionToWeek(selectedTabPosition);
        final int currentWeek = MainActivity.getCurrentWeek();
        // A week is measured as before or after week 27. When the selected and current weeks fall
        // on different sides of it, the offset is corrected by weekCount. Example with weekCount
        // 52: selected 2 and current 40 give -38, corrected to 14; selected 40 and current 2 give
        // 38, corrected to -14.
        final int offset = selectedWeek - currentWeek;
        int adjustedOffset = offset;
        // Adjust the offset when the selected and current weeks lie on different sides of week 27
        if (selectedWeek >= 27) {
            if (currentWeek < 27) {
                adjustedOffset = offset - MainActivity.weekCount;
            }
        }
        else if (selectedWeek < 27) {
            if (currentWeek >= 27) {
                adjustedOffset = offset + MainActivity.weekCount;
            }
        }
        // The favourites sheet is only changed when the new favourites design is off.
        if (!MainActivity.newFavsDesign) {
            MainActivity.favouritesSheet.setConsumeOnScroll(MainActivity.restaurantMode);
        }
        this.activity.weekPager.setRestaurantMode(MainActivity.restaurantMode);
        // The handler is bound to the main looper, whichever thread runs this step.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new WeekFragmentsUpdateRunnable(this, selectedTabPosition, adjustedOffset, selectedWeek, handler));
    }
}
