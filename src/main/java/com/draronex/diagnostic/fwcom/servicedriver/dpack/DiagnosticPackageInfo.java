/*
 * Mutable holder for one installed diagnostic package's description, filled through its setters
 * and read back through the matching getters. There is no constructor logic and no validation, so
 * every field stays null until its setter is called, and setters accept null or empty values as
 * given.
 */
package com.draronex.diagnostic.fwcom.servicedriver.dpack;

/**
 * An installed diagnostic package: id, display text, version, culture, paths and keywords.
 */
public class DiagnosticPackageInfo {
    /**
     * Every field below is a plain reference with no default, so a reader must expect null for any
     * part that the code building this object did not set.
     */
    private String applicationId;
    private String text;
    private String versionName;
    private String selectedCulture;
    private String iconPath;
    private String entryAssembly;
    private String installPath;
    /**
     * setKeywords stores the caller's array reference and getKeywords hands back that same
     * reference, so changing the array's elements afterwards shows through in this object too.
     */
    private String[] keywords;
    private String schema;
    private String funcPdfPath;

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getSelectedCulture() {
        return selectedCulture;
    }

    public void setSelectedCulture(String selectedCulture) {
        this.selectedCulture = selectedCulture;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getEntryAssembly() {
        return entryAssembly;
    }

    public void setEntryAssembly(String entryAssembly) {
        this.entryAssembly = entryAssembly;
    }

    public String getInstallPath() {
        return installPath;
    }

    public void setInstallPath(String installPath) {
        this.installPath = installPath;
    }

    public String[] getKeywords() {
        return keywords;
    }

    public void setKeywords(String[] keywords) {
        this.keywords = keywords;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getFuncPdfPath() {
        return funcPdfPath;
    }

    public void setFuncPdfPath(String funcPdfPath) {
        this.funcPdfPath = funcPdfPath;
    }
}
