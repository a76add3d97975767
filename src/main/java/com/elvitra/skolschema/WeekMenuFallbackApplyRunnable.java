/*
 * Main-thread step that hands three restaurant menus and the selected tab to the activity.
 * WeekMenuFetchRunnable posts it after the combined three-week request has thrown and each week
 * has been fetched on its own.
 */
package com.elvitra.skolschema;

import com.elvitra.skolschema.RestaurantMenuManager.RestaurantMenuDTO;

class WeekMenuFallbackApplyRunnable implements Runnable {
    final WeekMenuFetchRunnable task;
    final RestaurantMenuDTO currentMenu;
    final RestaurantMenuDTO nextMenu;
    final RestaurantMenuDTO prevMenu;
    
    WeekMenuFallbackApplyRunnable(final WeekMenuFetchRunnable task, final RestaurantMenuDTO currentMenu, final RestaurantMenuDTO prevMenu, final RestaurantMenuDTO nextMenu) {
        this.task = task;
        this.currentMenu = currentMenu;
        this.prevMenu = prevMenu;
        this.nextMenu = nextMenu;
    }
    
    public void run() {
        // The selected tab comes from WeekFragmentsUpdateRunnable, two links back along the chain.
        this.task.task.task.activity.applyRestaurantMenus(this.currentMenu, this.prevMenu, this.nextMenu, this.task.task.selectedTab);
    }
}
