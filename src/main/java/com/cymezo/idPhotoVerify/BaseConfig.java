/*
 * Holds the app's configuration in three groups. Subclasses assign fixed values to the protected
 * fields, the app sets other values while it runs, and applyConfigurations copies a third group
 * from a backend Configurations object. The getters only read fields, except getSavePath and
 * getWebInfo, which derive a storage path and URL templates from albumName and serverUrl on every
 * call. The configured flag is set by applyConfigurations and can also be changed through
 * setConfigured, while refreshRequired is only stored and read here.
 */
package com.cymezo.idPhotoVerify;

import android.os.Environment;

import com.cymezo.idPhotoVerify.model.http.Configurations;

import java.io.File;

public class BaseConfig {
    // values of the app
    protected String photoType = "";
    protected String wechatSecret = "";
    protected String umengAppKey = "";
    protected String wechatAppId = "";
    protected String qqAppId = "";
    protected String feedbackText = "";
    protected String wechatAppIdText = "";
    protected String versionName = "";
    protected int appVersionCode;
    protected boolean debug;
    protected String albumName = "";
    protected String consultTitle = "";
    protected long faqGroupId;
    protected int contactStyle;
    protected boolean loginRequired;
    protected int loginMode;
    protected boolean skipLoad;
    protected String serverUrl = "";
    protected String photoApiUrl = "";
    protected String questionUrl = "";
    protected String shippingUrl = "";
    protected String defaultFaqUrl = "";
    protected String userUrl = "";
    protected String rechargeAgreementUrl = "";
    private String privacyUrl = "";

    // set while the app runs
    private String shareUrl = "";
    private String accessToken = "";
    private String printMessageText = "";
    private String userKey = "";
    /**
     * Stays false until applyConfigurations or setConfigured(true) runs.
     */
    private boolean configured;
    private boolean refreshRequired;

    // from the configurations of the backend
    private String token;
    private String tokenSecret = "";
    private int basePrice;
    private int backgroundPrice;
    private int clothPrice;
    private int bothPrice;
    private long singlePrice;
    private long multiPrice;
    private int beautyVersion;

    /**
     * Copies each backend value field by field and then marks the config as configured; a later
     * call simply overwrites the earlier values.
     */
    public void applyConfigurations(Configurations configurations) {
        token = configurations.getToken();
        tokenSecret = configurations.getTokenSecret();
        basePrice = configurations.getBasePrice();
        backgroundPrice = configurations.getBackgroundPrice();
        clothPrice = configurations.getClothPrice();
        bothPrice = configurations.getBothPrice();
        singlePrice = configurations.getSinglePrice();
        multiPrice = configurations.getMultiPrice();
        beautyVersion = configurations.getBeautyVersion();
        configured = true;
    }

    public String getPhotoType() {
        return photoType;
    }

    public String getWechatSecret() {
        return wechatSecret;
    }

    public String getUmengAppKey() {
        return umengAppKey;
    }

    public String getWechatAppId() {
        return wechatAppId;
    }

    public String getQqAppId() {
        return qqAppId;
    }

    public String getFeedbackText() {
        return feedbackText;
    }

    public String getWechatAppIdText() {
        return wechatAppIdText;
    }

    public String getVersionName() {
        return versionName;
    }

    public int appVersionCode() {
        return appVersionCode;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getAlbumName() {
        return albumName;
    }

    /**
     * Joins the external storage root and albumName with the platform separator, so with albumName
     * "Photos" the result ends in "/Photos".
     */
    public String getSavePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + albumName;
    }

    public String getConsultTitle() {
        return consultTitle;
    }

    public long getFaqGroupId() {
        return faqGroupId;
    }

    public int getContactStyle() {
        return contactStyle;
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public boolean shouldSkipLoad() {
        return skipLoad;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getPhotoApiUrl() {
        return photoApiUrl;
    }

    public String getQuestionUrl() {
        return questionUrl;
    }

    public String getShippingUrl() {
        return shippingUrl;
    }

    public String getDefaultFaqUrl() {
        return defaultFaqUrl;
    }

    public String getUserUrl() {
        return userUrl;
    }

    public String getRechargeAgreementUrl() {
        return rechargeAgreementUrl;
    }

    /**
     * Builds a new WebInfo from serverUrl on each call; nothing is cached.
     */
    public WebInfo getWebInfo() {
        return new WebInfo(serverUrl);
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getPrintMessageText() {
        return printMessageText;
    }

    public void setPrintMessageText(String printMessageText) {
        this.printMessageText = printMessageText;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public boolean isConfigured() {
        return configured;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    public boolean getRefreshRequired() {
        return refreshRequired;
    }

    public void setRefreshRequired(boolean refreshRequired) {
        this.refreshRequired = refreshRequired;
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public int basePrice() {
        return basePrice;
    }

    public int backgroundPrice() {
        return backgroundPrice;
    }

    public int clothPrice() {
        return clothPrice;
    }

    public int bothPrice() {
        return bothPrice;
    }

    public long getSinglePrice() {
        return singlePrice;
    }

    public long getMultiPrice() {
        return multiPrice;
    }

    public int getBeautyVersion() {
        return beautyVersion;
    }

    /**
     * Query-string templates appended to serverUrl and meant for String.format. The %s values are
     * inserted exactly as given, so any URL encoding is up to the caller.
     */
    public static class WebInfo {
        public final String printList;
        public final String printInfo;
        public final String marriagePrintInfo;

        WebInfo(String serverUrl) {
            // Takes two placeholders, token then payment. For serverUrl S the template is
            // S?route_to=order&token=%s&payment=%s.
            printList = serverUrl + "?route_to=order&token=%s&payment=%s";
            // Takes four placeholders in the order token, payment, data, image_url.
            printInfo = serverUrl + "?token=%s&payment=%s&data=%s&image_url=%s";
            // Takes the same four placeholders as printInfo, preceded by a fixed isMarriage
            // parameter.
            marriagePrintInfo = serverUrl + "?isMarriage=isMarriage&token=%s&payment=%s&data=%s&image_url=%s";
        }
    }
}
