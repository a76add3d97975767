/*
 * Main-thread step that hands the three one-week menus split from a combined three-week menu to
 * the activity along with the selected tab. WeekMenuFetchRunnable posts it for EGERUP and CUSTOM
 * restaurants when the combined request succeeds.
 */
package com.elvitra.skolschema;

import com.elvitra.skolschema.RestaurantMenuManager.RestaurantMenuDTO;

class WeekMenuSplitApplyRunnable implements Runnable {
    final WeekMenuFetchRunnable task;
    final RestaurantMenuDTO currentMenu;
    final RestaurantMenuDTO nextMenu;
    final RestaurantMenuDTO prevMenu;
    
    WeekMenuSplitApplyRunnable(final WeekMenuFetchRunnable task, final RestaurantMenuDTO currentMenu, final RestaurantMenuDTO prevMenu, final RestaurantMenuDTO nextMenu) {
        this.task = task;
        this.currentMenu = currentMenu;
        this.prevMenu = prevMenu;
        this.nextMenu = nextMenu;
    }
    
    public void run() {
        // Any of the three menus may hold a null week when the combined menu had fewer than three
        // weeks.
        this.task.task.task.activity.applyRestaurantMenus(this.currentMenu, this.prevMenu, this.nextMenu, this.task.task.selectedTab);
    }
}
