/*
 * Worker-thread step that loads restaurant menus for the shown week and its two neighbours, then
 * posts them to the main thread through the handler of WeekFragmentsUpdateRunnable. It does
 * nothing unless MainActivity.restaurantMode is set. For EGERUP and CUSTOM restaurants it asks for
 * one menu covering three weeks and splits it. If that throws, and for every other type, it makes
 * three requests of one week each.
 */
package com.elvitra.skolschema;

import com.elvitra.skolschema.RestaurantMenuManager.RestaurantMenuDTO;
import com.elvitra.skolschema.RestaurantMenuManager.RestaurantMenuWeekDTO;
import com.elvitra.skolschema.RestaurantMenuManager.RestaurantType;

class WeekMenuFetchRunnable implements Runnable {
    final WeekFragmentsUpdateRunnable task;
    
    WeekMenuFetchRunnable(final WeekFragmentsUpdateRunnable task) {
        this.task = task;
    }
    
    @Override
    public void run() {
        // Lowers this thread's priority to 2, just above Thread.MIN_PRIORITY and below
        // Thread.NORM_PRIORITY.
        Thread.currentThread().setPriority(2);
        try {
            // A fixed 150 ms pause comes before any request; an interrupt during it is only
            // logged, and the fetch goes on.
            Thread.sleep(150L);
        }
        catch (InterruptedException e) {
            Common.logException(e);
        }
        if (MainActivity.restaurantMode) {
            // The restaurant type chooses between the single combined request and three
            // single-week requests.
            final RestaurantType restaurantType = RestaurantMenuManager.getRestaurantType(this.task.task.context, MainActivity.selectedSchool);
            if (restaurantType == RestaurantType.EGERUP || restaurantType == RestaurantType.CUSTOM) {
                try {
                    // The three-week request starts at this.task.offset, the offset the
                    // single-week path uses for the previous week. So weeks[0] is treated as the
                    // previous week, weeks[1] as the current and weeks[2] as the next; the cache
                    // check is made for the shown week only.
                    final RestaurantMenuDTO menu = RestaurantMenuManager.getMenu(this.task.task.context, MainActivity.selectedSchool, 3, this.task.offset, this.task.week, MainActivity.hasCachedWeek(this.task.week, MainActivity.selectedSchool, MainActivity.signature, true, false));
                    Thread.yield();
                    // Split the combined menu into the previous, current and next week
                    final RestaurantMenuDTO currentMenu = new RestaurantMenuDTO();
                    (currentMenu.weeks = new RestaurantMenuWeekDTO[1])[0] = ((menu.weeks != null && menu.weeks.length >= 2) ? menu.weeks[1] : null);
                    // Each part is a new DTO with a one-element weeks array, and a short or null
                    // weeks array leaves that element null. Example: if two weeks come back, the
                    // previous and current weeks are filled and the next week's element is null.
                    final RestaurantMenuDTO prevMenu = new RestaurantMenuDTO();
                    (prevMenu.weeks = new RestaurantMenuWeekDTO[1])[0] = ((menu.weeks != null && menu.weeks.length >= 1) ? menu.weeks[0] : null);
                    final RestaurantMenuDTO nextMenu = new RestaurantMenuDTO();
                    (nextMenu.weeks = new RestaurantMenuWeekDTO[1])[0] = ((menu.weeks != null && menu.weeks.length >= 3) ? menu.weeks[2] : null);
                    Thread.yield();
                    // The split menus are applied on the main thread by
                    // WeekMenuSplitApplyRunnable.
                    this.task.handler.post(new WeekMenuSplitApplyRunnable(this, currentMenu, prevMenu, nextMenu));
                }
                catch (Exception e2) {
                    // If menu itself is null, reading menu.weeks throws and also lands here. The
                    // exception is logged and each week is then requested on its own.
                    Common.logException(e2);
                    // The current week is requested at offset+1, the previous at offset and the
                    // next at offset+2. Week numbers come from positionToWeek of the tab and its
                    // neighbours. Exceptions thrown in this block are not caught.
                    final RestaurantMenuDTO currentMenu2 = RestaurantMenuManager.getMenu(this.task.task.context, MainActivity.selectedSchool, 1, this.task.offset + 1, MainActivity.positionToWeek(this.task.selectedTab), MainActivity.hasCachedWeek(MainActivity.positionToWeek(this.task.selectedTab), MainActivity.selectedSchool, MainActivity.signature, true, false));
                    final RestaurantMenuDTO prevMenu2 = RestaurantMenuManager.getMenu(this.task.task.context, MainActivity.selectedSchool, 1, this.task.offset, MainActivity.positionToWeek(this.task.selectedTab - 1), MainActivity.hasCachedWeek(MainActivity.positionToWeek(this.task.selectedTab - 1), MainActivity.selectedSchool, MainActivity.signature, true, false));
                    final RestaurantMenuDTO nextMenu2 = RestaurantMenuManager.getMenu(this.task.task.context, MainActivity.selectedSchool, 1, this.task.offset + 2, MainActivity.positionToWeek(this.task.selectedTab + 1), MainActivity.hasCachedWeek(MainActivity.positionToWeek(this.task.selectedTab + 1), MainActivity.selectedSchool, MainActivity.signature, true, false));
                    this.task.handler.post(new WeekMenuFallbackApplyRunnable(this, currentMenu2, prevMenu2, nextMenu2));
                }
            }
            else {
                // These are the same three single-week requests as the fallback, except that the
                // current week passes the stored week rather than recomputing it from the tab.
                final RestaurantMenuDTO currentMenu3 = RestaurantMenuManager.getMenu(this.task.task.context, MainActivity.selectedSchool, 1, this.task.offset + 1, this.task.week, MainActivity.hasCachedWeek(this.task.week, MainActivity.selectedSchool, MainActivity.signature, true, false));
                final RestaurantMenuDTO prevMenu3 = RestaurantMenuManager.getMenu(this.task.task.context, MainActivity.selectedSchool, 1, this.task.offset, MainActivity.positionToWeek(this.task.selectedTab - 1), MainActivity.hasCachedWeek(MainActivity.positionToWeek(this.task.selectedTab - 1), MainActivity.selectedSchool, MainActivity.signature, true, false));
                final RestaurantMenuDTO nextMenu3 = RestaurantMenuManager.getMenu(this.task.task.context, MainActivity.selectedSchool, 1, this.task.offset + 2, MainActivity.positionToWeek(this.task.selectedTab + 1), MainActivity.hasCachedWeek(MainActivity.positionToWeek(this.task.selectedTab + 1), MainActivity.selectedSchool, MainActivity.signature, true, false));
                this.task.handler.post(new WeekMenuApplyRunnable(this, currentMenu3, prevMenu3, nextMenu3));
            }
        }
    }
}
