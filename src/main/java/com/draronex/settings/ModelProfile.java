/*
 * A mutable bean that holds the product's capability flags, try-out count, product macro and cloud
 * service URIs, with one getter and setter pair per field and no checks in any setter. Flags
 * declared as primitive boolean read false until set, while the boxed Boolean flags stay null, so
 * a missing value can be told apart from false. The static ECU-flash check reads DeviceUtil rather
 * than any field, so no stored profile can change its answer.
 */
package com.draronex.settings;

import com.draronex.diagnostic.fwcom.log.DeviceUtil;

/**
 * The product's fixed capabilities and the URIs of its cloud services. The default is the asset
 * read by {@link ApplicationProfileDefaultValueParser}; the stored profile may override any value.
 */
public class ModelProfile {
    /**
     * Stored and returned exactly as given; null until set.
     */
    private String prodMacro;
    /**
     * Defaults to 0, and the setter accepts any int, including negative values.
     */
    private int tryoutTimes;

    /**
     * The primitive flags from here on read false when no value was ever set.
     */
    private boolean bleVCI;
    /**
     * A boxed flag: null until set, and its getter hands that null back, so unboxing it into a
     * boolean throws NullPointerException.
     */
    private Boolean vciIntegrated;
    private boolean supportArm64;
    private boolean supportAdas;
    private boolean supportOBDPreview;
    private boolean supportUMengSDK;
    private Boolean supportEndoscope;
    private Boolean a30SeriesApp;
    private Boolean supportPDFFile;
    private Boolean supportImmoBox;
    private Boolean supportKC501;
    private Boolean supportNativeStream;
    private Boolean supportNewReport;
    private Boolean supportNewStream;
    private Boolean supportResetAuth;
    private Boolean supportShowPrivacyPolicy;
    private Boolean supportTopology;
    private boolean supportCNDataStreamReport;
    private boolean disableCheckAPPNewVersion;

    /**
     * The service URIs start as null and are kept exactly as given, with no check or normalisation
     * by the setters.
     */
    private String cloudPadServiceUri;
    private String cloudCheckUIUri;
    private String cloudResRequestUri;
    private String emailSendUri;
    private String idmUrlHead;
    private String vciCheckingVerUri;
    private String fcaAutoAuthUri;

    /**
     * ECU-flash products list no virtual packages of their own.
     */
    public static boolean isDiagnosisEcuFlash() {
        // Static and independent of any ModelProfile instance, so it gives the same answer
        // whatever profile is loaded.
        return DeviceUtil.isECUFLASH();
    }

    public String getProdMacro() {
        return prodMacro;
    }

    public void setProdMacro(String prodMacro) {
        this.prodMacro = prodMacro;
    }

    public int getTryoutTimes() {
        return tryoutTimes;
    }

    public void setTryoutTimes(int tryoutTimes) {
        this.tryoutTimes = tryoutTimes;
    }

    /**
     * Named get rather than is, like every boolean getter here, so each getter matches its setter
     * by name.
     */
    public boolean getBleVCI() {
        return bleVCI;
    }

    public void setBleVCI(boolean bleVCI) {
        this.bleVCI = bleVCI;
    }

    /**
     * May return null. Callers must test for null, or compare with Boolean.TRUE, before treating
     * the result as a boolean.
     */
    public Boolean getVciIntegrated() {
        return vciIntegrated;
    }

    public void setVciIntegrated(Boolean vciIntegrated) {
        this.vciIntegrated = vciIntegrated;
    }

    public boolean getSupportArm64() {
        return supportArm64;
    }

    public void setSupportArm64(boolean supportArm64) {
        this.supportArm64 = supportArm64;
    }

    public boolean getSupportAdas() {
        return supportAdas;
    }

    public void setSupportAdas(boolean supportAdas) {
        this.supportAdas = supportAdas;
    }

    public boolean getSupportOBDPreview() {
        return supportOBDPreview;
    }

    public void setSupportOBDPreview(boolean supportOBDPreview) {
        this.supportOBDPreview = supportOBDPreview;
    }

    public boolean getSupportUMengSDK() {
        return supportUMengSDK;
    }

    public void setSupportUMengSDK(boolean supportUMengSDK) {
        this.supportUMengSDK = supportUMengSDK;
    }

    /**
     * Like the other boxed getters, returns null when the value was never set.
     */
    public Boolean getSupportEndoscope() {
        return supportEndoscope;
    }

    public void setSupportEndoscope(Boolean supportEndoscope) {
        this.supportEndoscope = supportEndoscope;
    }

    public Boolean getA30SeriesApp() {
        return a30SeriesApp;
    }

    public void setA30SeriesApp(Boolean a30SeriesApp) {
        this.a30SeriesApp = a30SeriesApp;
    }

    public Boolean getSupportPDFFile() {
        return supportPDFFile;
    }

    public void setSupportPDFFile(Boolean supportPDFFile) {
        this.supportPDFFile = supportPDFFile;
    }

    public Boolean getSupportImmoBox() {
        return supportImmoBox;
    }

    public void setSupportImmoBox(Boolean supportImmoBox) {
        this.supportImmoBox = supportImmoBox;
    }

    public Boolean getSupportKC501() {
        return supportKC501;
    }

    public void setSupportKC501(Boolean supportKC501) {
        this.supportKC501 = supportKC501;
    }

    public Boolean getSupportNativeStream() {
        return supportNativeStream;
    }

    public void setSupportNativeStream(Boolean supportNativeStream) {
        this.supportNativeStream = supportNativeStream;
    }

    public Boolean getSupportNewReport() {
        return supportNewReport;
    }

    public void setSupportNewReport(Boolean supportNewReport) {
        this.supportNewReport = supportNewReport;
    }

    public Boolean getSupportNewStream() {
        return supportNewStream;
    }

    public void setSupportNewStream(Boolean supportNewStream) {
        this.supportNewStream = supportNewStream;
    }

    public Boolean getSupportResetAuth() {
        return supportResetAuth;
    }

    public void setSupportResetAuth(Boolean supportResetAuth) {
        this.supportResetAuth = supportResetAuth;
    }

    public Boolean getSupportShowPrivacyPolicy() {
        return supportShowPrivacyPolicy;
    }

    public void setSupportShowPrivacyPolicy(Boolean supportShowPrivacyPolicy) {
        this.supportShowPrivacyPolicy = supportShowPrivacyPolicy;
    }

    public Boolean getSupportTopology() {
        return supportTopology;
    }

    public void setSupportTopology(Boolean supportTopology) {
        this.supportTopology = supportTopology;
    }

    public boolean getSupportCNDataStreamReport() {
        return supportCNDataStreamReport;
    }

    public void setSupportCNDataStreamReport(boolean supportCNDataStreamReport) {
        this.supportCNDataStreamReport = supportCNDataStreamReport;
    }

    public boolean getDisableCheckAPPNewVersion() {
        return disableCheckAPPNewVersion;
    }

    public void setDisableCheckAPPNewVersion(boolean disableCheckAPPNewVersion) {
        this.disableCheckAPPNewVersion = disableCheckAPPNewVersion;
    }

    /**
     * ClientConfigStorage.syncClientConfig passes this value to NetPadCloudUpgradeService as the
     * address for the decoupling-config request. A failure in that request is caught there as a
     * RuntimeException, and the start continues.
     */
    public String getCloudPadServiceUri() {
        return cloudPadServiceUri;
    }

    public void setCloudPadServiceUri(String cloudPadServiceUri) {
        this.cloudPadServiceUri = cloudPadServiceUri;
    }

    public String getCloudCheckUIUri() {
        return cloudCheckUIUri;
    }

    public void setCloudCheckUIUri(String cloudCheckUIUri) {
        this.cloudCheckUIUri = cloudCheckUIUri;
    }

    public String getCloudResRequestUri() {
        return cloudResRequestUri;
    }

    public void setCloudResRequestUri(String cloudResRequestUri) {
        this.cloudResRequestUri = cloudResRequestUri;
    }

    public String getEmailSendUri() {
        return emailSendUri;
    }

    public void setEmailSendUri(String emailSendUri) {
        this.emailSendUri = emailSendUri;
    }

    public String getIdmUrlHead() {
        return idmUrlHead;
    }

    public void setIdmUrlHead(String idmUrlHead) {
        this.idmUrlHead = idmUrlHead;
    }

    public String getVciCheckingVerUri() {
        return vciCheckingVerUri;
    }

    public void setVciCheckingVerUri(String vciCheckingVerUri) {
        this.vciCheckingVerUri = vciCheckingVerUri;
    }

    /** The FCA AutoAuth service (the OEM's secure-gateway authorization), without a trailing "/". */
    public String getFcaAutoAuthUri() {
        // Returned as stored. The setter does not strip a trailing slash, so the value must be
        // stored already without one.
        return fcaAutoAuthUri;
    }

    public void setFcaAutoAuthUri(String fcaAutoAuthUri) {
        this.fcaAutoAuthUri = fcaAutoAuthUri;
    }
}
