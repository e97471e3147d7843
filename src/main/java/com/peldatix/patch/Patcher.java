/*
 * Keeps one shared registry of patches grouped by the moment they should run, and runs a group on
 * demand. The constructor registers both patch classes, so the first getInstance call builds the
 * map. Callers then invoke patch with a moment, and every patch registered for that moment runs in
 * registration order.
 */
package com.peldatix.patch;

import android.content.Context;
import android.util.Log;

import com.draronex.appcore.ApplicationContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Patcher {
    private static final String TAG = "Patcher";
    private static Patcher instance;
    private Map<IPatch.PatchOpportunities, List<IPatch>> patches;

    public static synchronized Patcher getInstance() {
        if (instance != null) {
            return instance;
        }

        instance = new Patcher();
        return instance;
    }

    Patcher(){
        patches = new HashMap();
        registerPatch(new PatchDeviceStorageVolumeTo64G());
        registerPatch(new PatchShowActionBar());
    }

    public void patch(IPatch.PatchOpportunities opportunity, Context context, ApplicationContext applicationContext) {
        if (patches == null || patches.size() == 0) {
            // 没有任何补丁
            return;
        }

        List<IPatch> opportunityPatches = patches.get(opportunity);
        if (opportunityPatches == null || opportunityPatches.size() == 0) {
            // 没有制定时机的
            return;
        }

        // Each patch is isolated: an Exception from one is printed and logged, and the remaining
        // patches for this moment still run.
        for (IPatch patch : opportunityPatches) {
            try {
                patch.doPatch(context, applicationContext);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "do patch(" + patch.getClass().getSimpleName() + ") failed," + e.getMessage());
            }
        }
    }

    /**
     * Groups each patch by its own opportunity, creating that moment's list the first time the
     * moment is seen.
     */
    private void registerPatch(IPatch patch) {
        if (patches.get(patch.getOpportunity()) == null) {
            List<IPatch> opportunityPatches = new ArrayList<IPatch>();
            opportunityPatches.add(patch);
            patches.put(patch.getOpportunity(), opportunityPatches);
        } else {
            patches.get(patch.getOpportunity()).add(patch);
        }
    }
}
