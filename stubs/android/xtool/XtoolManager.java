/*
 * Plain stand-in for the vendor ROM's system service "draronex_service" (a device API that only
 * the maker's tablets have). A generic phone has no such service, so getSystemService gives null
 * and the caller reports failure; the methods here only let the app's code compile
 * and do nothing.
 */
package android.xtool;

public class XtoolManager {

    public void setIPaddress(String ip, String gateway, String netMask, String dns1, String dns2) {
    }

    public void setDoIPaddress(String ip, String gateway, String ipStart, String ipEnd) {
    }
}
