package com.draronex.appcore.ui;

import com.draronex.appcore.ApplicationContext;
import com.draronex.appcore.IApplicationContextCallback;
import com.draronex.dcloud.UICloudService;
import com.draronex.dcloud.models.StateResult;
import com.draronex.dcloud.models.UIVersionModel;
import com.draronex.dcloud.models.VersionParameter;

/** Asks the cloud for a newer UI package; reports through checkUICompleted. */
public class UIPackageUpdater {

    /**
     * Asks the UI cloud for the newest UI package of this device and hands the answer (null when
     * the cloud cannot be reached) to the listeners, which decide on download and install.
     */
    public void checkNewVersion() {
        ApplicationContext context = ApplicationContext.getApplicationContext();
        String uri = context.getEnvironmentBuilder().getEnvironment().getSettings().getModelProfile().getCloudCheckUIUri();
        StateResult<UIVersionModel> result = new UICloudService(uri).checkUI(new VersionParameter().Builder(context.getContext()));
        for (IApplicationContextCallback listener : context.getApplicationContextListeners()) {
            listener.checkUICompleted(result);
        }
    }
}
