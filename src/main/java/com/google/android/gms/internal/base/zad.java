/*
 * Declares two client telemetry Feature constants at version 1 and groups both in array c.
 */
package com.google.android.gms.internal.base;

import com.google.android.gms.common.Feature;

public abstract class zad {
    public static final Feature a = new Feature("CLIENT_TELEMETRY", 1L, true);
    public static final Feature b = new Feature("CLIENT_NOTIFICATION_TELEMETRY", 1L, true);
    public static final Feature[] c = new Feature[]{a, b};
}
