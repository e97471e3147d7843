package com.draronex.appcore.localpack;

import com.draronex.diagnostic.fwcom.servicedriver.dpack.DiagnosticPackageInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The cache of the installed diagnostic packages, as objects and as the JSON the page reads. */
public class LocalPackageCache {

    /** Told when the cache has been rebuilt. */
    public interface ILocalPackageCacheEventListener {

        void onLocalPackageCacheUpdated();
    }

    /** The listeners told after each rebuild. */
    private final List<ILocalPackageCacheEventListener> listeners = new CopyOnWriteArrayList<>();

    public void addEventListener(ILocalPackageCacheEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public List<DiagnosticPackageInfo> getCacheObject() {
        throw new UnsupportedOperationException();
    }

    public String getCacheJson() {
        throw new UnsupportedOperationException();
    }

    public String getTpmsPackageInfoJson() {
        throw new UnsupportedOperationException();
    }

    public void invalidate() {
        throw new UnsupportedOperationException();
    }

    public void refresh() {
        throw new UnsupportedOperationException();
    }

    public void rePushPackages() {
        throw new UnsupportedOperationException();
    }

    public void packageInstalled(String packageId) {
        throw new UnsupportedOperationException();
    }

    public void packageUninstalled(String packageId) {
        throw new UnsupportedOperationException();
    }

    public void cultureChanged(String culture) {
        throw new UnsupportedOperationException();
    }
}
