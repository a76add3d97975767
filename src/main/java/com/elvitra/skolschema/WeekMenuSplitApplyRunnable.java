package com.elvitra.skolschema;

import com.elvitra.skolschema.RestaurantMenuManager.RestaurantMenuDTO;

class WeekMenuSplitApplyRunnable implements Runnable {
    final WeekMenuFetchRunnable this$2;
    final RestaurantMenuDTO val$currentMenu;
    final RestaurantMenuDTO val$nextMenu;
    final RestaurantMenuDTO val$prevMenu;
    
    WeekMenuSplitApplyRunnable(final WeekMenuFetchRunnable this$2, final RestaurantMenuDTO val$currentMenu, final RestaurantMenuDTO val$prevMenu, final RestaurantMenuDTO val$nextMenu) {
        this.this$2 = this$2;
        this.val$currentMenu = val$currentMenu;
        this.val$prevMenu = val$prevMenu;
        this.val$nextMenu = val$nextMenu;
    }
    
    /**
     * Applies the menus split from the combined three-week fetch on the main thread, using the tab
     * captured at start.
     */
    public void run() {
        this.this$2.task.task.activity.applyRestaurantMenus(this.val$currentMenu, this.val$prevMenu, this.val$nextMenu, this.this$2.task.val$selectedTab);
    }
}
