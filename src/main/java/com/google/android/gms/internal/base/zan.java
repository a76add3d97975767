/*
 * Wraps PendingIntent.getActivity. Field a holds FLAG_MUTABLE on API 31 and higher, where
 * mutability must be stated, and 0 on earlier versions.
 */
package com.google.android.gms.internal.base;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public abstract class zan {
    public static final int a;

    public static PendingIntent a(Context context, int code, Intent intent, int flags) {
        return PendingIntent.getActivity(context, code, intent, flags);
    }

    static {
        a = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
    }
}
