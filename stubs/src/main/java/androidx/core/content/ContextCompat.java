/*
 * Stand-in for androidx.core (served only as an AAR, which Maven puts on no class path): the one
 * called member, a permission check against the current process.
 */
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
