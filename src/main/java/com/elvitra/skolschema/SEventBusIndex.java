/*
 * Lookup table of EventBus subscriber methods for DayFragment, MainActivity and WeekFragment,
 * filled once in a static block when the class loads. Each entry names a subscriber method, the
 * event class it accepts and delivery on ThreadMode.MAIN. EventBus asks getSubscriberInfo for a
 * class and gets null for any class not registered here.
 */
package com.elvitra.skolschema;

import java.util.Map;

import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class SEventBusIndex implements SubscriberInfoIndex {

    private static final Map subscriberInfos ;
    
    static {
        subscriberInfos = new java.util.HashMap();
        
        // The true argument lets EventBus also check superclasses; SimpleSubscriberInfo resolves
        // each method by its name and event type, so renaming a handler or changing its parameter
        // requires the matching change here.
        register(new SimpleSubscriberInfo(DayFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSMiniRefreshEvent", MainActivity.SMiniRefreshEvent.class, org.greenrobot.eventbus.ThreadMode.MAIN ),
            new SubscriberMethodInfo("onSDrawIfBadEvent", MainActivity.SDrawIfBadEvent.class, org.greenrobot.eventbus.ThreadMode.MAIN ),
            new SubscriberMethodInfo("onSDrawEvent", MainActivity.SDrawEvent.class, org.greenrobot.eventbus.ThreadMode.MAIN ),
            new SubscriberMethodInfo("onSSetXRWeekEvent", MainActivity.SSetXRWeekEvent.class, org.greenrobot.eventbus.ThreadMode.MAIN ),
            new SubscriberMethodInfo("onSSetXRTypeEvent", MainActivity.SSetXRTypeEvent.class, org.greenrobot.eventbus.ThreadMode.MAIN ),
        }));

        register(new SimpleSubscriberInfo(MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSSetXRWeekEvent", MainActivity.SSetXRWeekEvent.class, org.greenrobot.eventbus.ThreadMode.MAIN ),
            new SubscriberMethodInfo("onSSetXRTypeEvent", MainActivity.SSetXRTypeEvent.class, org.greenrobot.eventbus.ThreadMode.MAIN ),
        }));

        register(new SimpleSubscriberInfo(WeekFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSShowFood2Event", MainActivity.SShowFood2Event.class, org.greenrobot.eventbus.ThreadMode.MAIN ),
            new SubscriberMethodInfo("onSDrawIfBadEvent", MainActivity.SDrawIfBadEvent.class, org.greenrobot.eventbus.ThreadMode.MAIN ),
            new SubscriberMethodInfo("onSDrawEvent", MainActivity.SDrawEvent.class, org.greenrobot.eventbus.ThreadMode.MAIN ),
        }));

    }

    private static void register(SubscriberInfo info) {
        // Keyed by subscriber class, so a second registration for the same class replaces the
        // first.
        subscriberInfos.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class subscriberClass) {
        // Looked up by exact class, with no walk up the class hierarchy here.
        SubscriberInfo info = (SubscriberInfo) subscriberInfos.get(subscriberClass);
        if (info != null) {
            return info;
        }
        else {
            return null;
        }
    }
}
