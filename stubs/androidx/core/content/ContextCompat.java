/*
 * Stand-in for androidx.core's ContextCompat, which no reachable registry serves: the one
 * member the app calls, on top of Context.checkPermission.
 */
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
