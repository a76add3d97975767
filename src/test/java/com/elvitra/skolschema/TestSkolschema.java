package com.elvitra.skolschema;

import java.lang.reflect.Field;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * The app as Robolectric starts it for each test (robolectric.properties): the real Skolschema,
 * once the default event bus that an earlier test's app installed in this JVM is cleared, and the
 * in-memory lunch weeks, as a new Android process would have them.
 */
public class TestSkolschema extends Skolschema {
    @Override
    public void onCreate() {
        try {
            Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
            defaultInstance.setAccessible(true);
            defaultInstance.set(null, null);
            Field weekCache = RestaurantMenuManager.class.getDeclaredField("weekCache");
            weekCache.setAccessible(true);
            ((Map<?, ?>) weekCache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
