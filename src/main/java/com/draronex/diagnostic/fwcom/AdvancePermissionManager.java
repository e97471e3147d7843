/*
 * Tracks a set of runtime permissions with their grant state, asks for the missing ones through
 * XXPermissions, and reports the outcome to one listener. Callers call builder(), then add() each
 * permission, which starts as denied. They then set a listener and call request(activity). The
 * permissions map is the shared state: request and the result methods write grants into it, and
 * isGranted reads it. The listener's first argument differs by path. It is 1987 when nothing
 * needed asking and from onRequestPermissionsResult, and 1, 0 or 2 after an XXPermissions request.
 */
package com.draronex.diagnostic.fwcom;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 权限管理，适用于需要请求多个权限的功能模块。
 */
public final class AdvancePermissionManager {
    public interface IAdvancePermissionManagerRequester {
        void doRequestPermissions(final Activity context, final String[] reqPermissions, final int requestCode);
    }

    public interface IAdvancePermissionManagerListener {
        void onRequestPermissionsResultCompleted(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * Maps each permission name to PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. As a
     * HashMap it iterates in hash order, not insertion order, and that order fixes the order of
     * the arrays given to the listener.
     */
    private HashMap<String, Integer> permissions = new HashMap();
    private IAdvancePermissionManagerListener listener;
    private IAdvancePermissionManagerRequester requester;

    /**
     * Package-private, so code outside this package gets instances through builder().
     */
    AdvancePermissionManager() {
    }

    public HashMap<String, Integer> getPermissions() {
        return permissions;
    }

    public IAdvancePermissionManagerRequester getRequester() {
        return requester;
    }

    public AdvancePermissionManager setRequester(IAdvancePermissionManagerRequester requester) {
        this.requester = requester;
        return this;
    }

    public IAdvancePermissionManagerListener getListener() {
        return listener;
    }

    public AdvancePermissionManager setListener(IAdvancePermissionManagerListener listener) {
        this.listener = listener;
        return this;
    }

    public static AdvancePermissionManager builder() {
        return new AdvancePermissionManager();
    }

    public AdvancePermissionManager add(String permission) {
        // Adding a permission that is already present keeps its current state, so one already
        // marked granted is not reset to denied.
        if (!this.permissions.containsKey(permission)) {
            this.permissions.put(permission, PackageManager.PERMISSION_DENIED);
        }
        return this;
    }

    public AdvancePermissionManager remove(String permission) {
        if (this.permissions.containsKey(permission)) {
            this.permissions.remove(permission);
        }
        return this;
    }

    public AdvancePermissionManager clear() {
        this.permissions.clear();
        return this;
    }

    public AdvancePermissionManager request(final Activity context) {
        // An empty set returns without calling the listener at all.
        if (this.permissions == null || this.permissions.size() == 0) {
            return this;
        }

        // From Android M on, permissions already held are marked granted and only the rest are
        // requested. Below M every permission in the set is marked granted, since those versions
        // grant at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final List<String> requestList = new ArrayList<>();
            for (String permission : this.permissions.keySet()) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    requestList.add(permission);
                } else {
                    this.permissions.put(permission, PackageManager.PERMISSION_GRANTED);
                }
            }

            if (requestList.size() > 0) {
                final String[] targetPermissions = new String[requestList.size()];
                for (int i = 0; i < targetPermissions.length; i++) {
                    targetPermissions[i] = requestList.get(i);
                }
                requestList.clear();

                XXPermissions.with(context).permission(targetPermissions).request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> grantedList, boolean claim) {
                        // granted stays true only if every requested permission is in grantedList.
                        // It reaches the listener as code 1 or 0.
                        boolean granted = true;
                        for (String requestedPermission : targetPermissions) {
                            if (!grantedList.contains(requestedPermission)) {
                                granted = false;
                                break;
                            }
                        }
                        onRequestPermissionsResultCompleted(context, granted ? 1 : 0);
                    }

                    @Override
                    public void onDenied(List<String> deniedList, boolean claim) {
                        // When XXPermissions reports claim as true, the listener gets
                        // PERMANENT_DENIED (2). Otherwise it gets 0 and the set is then cleared.
                        // Clearing happens after the listener runs, so the listener still sees the
                        // entries, but a later request() does nothing until permissions are added
                        // again.
                        if (claim) {
                            onRequestPermissionsResultCompleted(context, PERMANENT_DENIED);
                        } else {
                            onRequestPermissionsResultCompleted(context, 0);
                            clear();
                        }
                    }
                });
            } else {
                // Every permission was already granted, so the listener is told with code 1987 and
                // no dialog appears.
                notifyRequestPermissionsResultCompleted();
            }
        } else {
            for (String permission : this.permissions.keySet()) {
                this.permissions.put(permission, PackageManager.PERMISSION_GRANTED);
            }

            notifyRequestPermissionsResultCompleted();
        }
        return this;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1987 is handled. The loop reads grantResults at each index of permissions, so
        // the two arrays must have the same length whenever grantResults is non-empty.
        if (requestCode != 1987) {
            return;
        }

        if (grantResults.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                this.permissions.put(permissions[i], grantResults[i]);
            }
        }

        if (listener != null) {
            try {
                listener.onRequestPermissionsResultCompleted(requestCode, permissions, grantResults);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isGranted(String permission) {
        if (!this.permissions.containsKey(permission)) {
            return false;
        }
        // An unknown permission gives false. Otherwise the stored Integer is unboxed and compared
        // with PERMISSION_GRANTED.
        return this.permissions.get(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void notifyRequestPermissionsResultCompleted() {
        if (listener != null) {
            try {
                // Pairs permissions[i] with grantResults[i]. It relies on keySet and values of the
                // unchanged map iterating in the same order.
                String[] permissions = new String[this.permissions.size()];
                this.permissions.keySet().toArray(permissions);
                Integer[] results = new Integer[this.permissions.size()];
                this.permissions.values().toArray(results);
                int[] grantResults = new int[permissions.length];
                for (int i = 0; i < grantResults.length; i++) {
                    grantResults[i] = results[i];
                }
                listener.onRequestPermissionsResultCompleted(1987, permissions, grantResults);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks each permission live rather than trusting the XXPermissions lists. Granted ones are
     * marked in the map, but none is set back to denied. With two permissions where only the first
     * is granted, the listener gets grantResults [0, -1] in map order, with forceDenied as its
     * request code.
     */
    public void onRequestPermissionsResultCompleted(Context context, int forceDenied) {
        int i = 0;
        int[] grantResults = new int[permissions.size()];
        String[] iPermissions = new String[permissions.size()];
        for (String permission : this.permissions.keySet()) {
            grantResults[i] = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                this.permissions.put(permission, PackageManager.PERMISSION_GRANTED);
            }
            iPermissions[i] = permission;
            i++;
        }

        if (listener != null) {
            try {
                listener.onRequestPermissionsResultCompleted(forceDenied, iPermissions, grantResults);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The code handed to the listener when XXPermissions reports a permanent denial.
     */
    private int PERMANENT_DENIED = 2;

}
