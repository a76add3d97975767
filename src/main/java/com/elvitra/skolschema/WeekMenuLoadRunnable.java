package com.elvitra.skolschema;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

class WeekMenuLoadRunnable implements Runnable {
    final MainActivity activity;
    final Context val$context;
    final boolean val$redrawTabs;
    final boolean val$redrawWeeks;
    final boolean val$reloadWeeks;
    
    WeekMenuLoadRunnable(final MainActivity this$0, final boolean val$reloadWeeks, final boolean val$redrawTabs, final boolean val$redrawWeeks, final Context val$context) {
        this.activity = this$0;
        this.val$reloadWeeks = val$reloadWeeks;
        this.val$redrawTabs = val$redrawTabs;
        this.val$redrawWeeks = val$redrawWeeks;
        this.val$context = val$context;
    }
    
    public void run() {
        // Priority 1 is the lowest Java thread priority.
        Thread.currentThread().setPriority(1);
        final int selectedTabPosition = MainActivity.tabLayout.getSelectedTabPosition();
        final int positionToWeek = MainActivity.positionToWeek(selectedTabPosition);
        final int currentWeek = MainActivity.getCurrentWeek();
        // The offset wraps by weekCount when the selected and current weeks lie on different sides
        // of week 27. Example: selected week 2, current week 50, weekCount 52 gives 2 - 50 + 52 =
        // 4.
        final int offset = positionToWeek - currentWeek;
        int adjustedOffset = offset;
        // Adjust the offset when the selected and current weeks lie on different sides of week 27
        if (positionToWeek >= 27) {
            if (currentWeek < 27) {
                adjustedOffset = offset - MainActivity.weekCount;
            }
        }
        else if (positionToWeek < 27) {
            if (currentWeek >= 27) {
                adjustedOffset = offset + MainActivity.weekCount;
            }
        }
        if (!MainActivity.newFavsDesign) {
            MainActivity.favouritesSheet.setConsumeOnScroll(MainActivity.restaurantMode);
        }
        this.activity.weekPager.setRestaurantMode(MainActivity.restaurantMode);
        // The handler is passed down so the worker thread can post its results back to the main
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new WeekFragmentsUpdateRunnable(this, selectedTabPosition, adjustedOffset, positionToWeek, handler));
    }
}
