package com.draronex.appcore.localpack;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.draronex.appcore.ApplicationContext;
import com.draronex.diagnostic.dpack.PackageCacheFactory;
import com.draronex.diagnostic.dpack.cache.sqlite.SqlitePackageCache;
import com.draronex.diagnostic.dpack.v1.DiagnosticPackageParserV1;
import com.draronex.diagnostic.fs.DiagnosticPackageFileManager;
import com.draronex.diagnostic.fwcom.servicedriver.dpack.DiagnosticPackageInfo;
import com.draronex.settings.ApplicationSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cache of the installed diagnostic packages of the user's culture, as objects and as the
 * JSON the page reads (LOCAL_PACKAGE_LIST), built from the package cache of dpack. It is built on
 * first use and after invalidate(); each build tells the listeners.
 */
public class LocalPackageCache {
    /** The keyword of the tyre-pressure (TPMS) packages. */
    static final String TPMS_KEYWORD = "TPMS";

    /** Told when the cache has been rebuilt. */
    public interface ILocalPackageCacheEventListener {

        void onLocalPackageCacheUpdated();
    }

    /** The listeners told after each rebuild. */
    private final List<ILocalPackageCacheEventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile List<DiagnosticPackageInfo> packages;
    private volatile String cacheJson;
    private volatile String culture;

    public void addEventListener(ILocalPackageCacheEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The packages of the user's culture, built when not yet built. */
    public List<DiagnosticPackageInfo> getCacheObject() {
        List<DiagnosticPackageInfo> current = packages;
        return current != null ? current : rebuild();
    }

    /** The packages of the user's culture as a JSON array. */
    public String getCacheJson() {
        getCacheObject();
        return cacheJson;
    }

    /** The TPMS packages (keyword TPMS) as a JSON array, or "" when none is installed. */
    public String getTpmsPackageInfoJson() {
        List<DiagnosticPackageInfo> tpms = new ArrayList<>();
        for (DiagnosticPackageInfo info : getCacheObject()) {
            for (String keyword : info.getKeywords() == null ? new String[0] : info.getKeywords()) {
                if (TPMS_KEYWORD.equalsIgnoreCase(keyword)) {
                    tpms.add(info);
                    break;
                }
            }
        }
        return tpms.isEmpty() ? "" : JSON.toJSONString(tpms);
    }

    /** The next use rebuilds the cache. */
    public void invalidate() {
        packages = null;
    }

    /** Rebuilds the cache now (telling the listeners). */
    public void refresh() {
        rebuild();
    }

    /** Rebuilds the cache, which pushes the package list to the listeners again. */
    public void rePushPackages() {
        rebuild();
    }

    /**
     * Marks the package installed: the newest version of it found under the package root (with
     * its manifest) goes into the package cache for the user's culture; then the cache is rebuilt.
     */
    public void packageInstalled(String packageId) {
        Context context = ApplicationContext.getApplicationContext().getContext();
        File versionDir = DiagnosticPackageParserV1.findVersionDir(
                new File(DiagnosticPackageFileManager.getInstalledPackageRoot(context)), packageId);
        DiagnosticPackageInfo info = versionDir == null ? null
                : DiagnosticPackageParserV1.parse(versionDir, culture(), settings().getModelProfile().getProdMacro());
        if (info != null) {
            PackageCacheFactory.buildFilePackageCacheEx(culture(), context).put(info);
        }
        rebuild();
    }

    /** Marks the package uninstalled: it leaves the package cache; then the cache is rebuilt. */
    public void packageUninstalled(String packageId) {
        PackageCacheFactory.buildFilePackageCacheEx(culture(), ApplicationContext.getApplicationContext().getContext()).remove(packageId);
        rebuild();
    }

    /** The cache follows this culture from now on; the next use rebuilds it. */
    public void cultureChanged(String culture) {
        this.culture = culture;
        invalidate();
    }

    private synchronized List<DiagnosticPackageInfo> rebuild() {
        String culture = culture();
        List<DiagnosticPackageInfo> list = new ArrayList<>();
        for (DiagnosticPackageInfo info : PackageCacheFactory.buildFilePackageCacheEx(culture,
                ApplicationContext.getApplicationContext().getContext()).getDatabase()) {
            if (SqlitePackageCache.isOfCulture(info, culture)) {
                list.add(info);
            }
        }
        List<DiagnosticPackageInfo> built = Collections.unmodifiableList(list);
        cacheJson = JSON.toJSONString(built);
        packages = built;
        for (ILocalPackageCacheEventListener listener : listeners) {
            listener.onLocalPackageCacheUpdated();
        }
        return built;
    }

    private String culture() {
        String current = culture;
        return !TextUtils.isEmpty(current) ? current : settings().getUserProfile().getCulture();
    }

    private static ApplicationSettings settings() {
        return ApplicationContext.getApplicationContext().getEnvironmentBuilder().getEnvironment().getSettings();
    }
}
