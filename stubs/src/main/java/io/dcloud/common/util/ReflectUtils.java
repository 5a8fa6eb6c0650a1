/*
 * Stand-in for the uni-app host (not served): reaches the process's Application through the
 * framework's ActivityThread.
 */
package io.dcloud.common.util;

import android.content.Context;

public class ReflectUtils {

    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
