/*
 * Stand-in for androidx.appcompat's AppCompatActivity, which no reachable registry serves.
 * Cordova's CordovaActivity extends it and calls only members that android.app.Activity has.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
