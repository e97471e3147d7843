package com.peldatix.patch;

import android.content.Context;

import com.draronex.appcore.ApplicationContext;

/**
 * A device fix-up that {@link Patcher} runs at its opportunity.
 */
public interface IPatch {
    enum PatchOpportunities {
        WhenCreating,
        WhenResume
    }

    PatchOpportunities getOpportunity();

    void doPatch(Context context, ApplicationContext applicationContext);
}
