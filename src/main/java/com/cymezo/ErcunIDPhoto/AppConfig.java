/*
 * Fills the shared BaseConfig fields with this app's values when it is constructed: identifiers,
 * display texts, build values and the addresses of its web pages.
 */
package com.cymezo.ErcunIDPhoto;

import com.cymezo.idPhotoVerify.BaseConfig;

public class AppConfig extends BaseConfig {
    /**
     * Computed once when the class loads, so setting idphoto.backend.url afterwards has no effect
     * here. The base URL must end in a slash because pages/ is appended directly, e.g. a base of
     * …/api/ gives …/api/pages/print.
     */
    private static final String PAGES = System.getProperty("idphoto.backend.url", BuildConfig.API_BASE_URL) + "pages/";

    public AppConfig() {
        photoType = "ERCUN_ID_PHOTO";
        // The secret field is given the build flavor's name.
        wechatSecret = BuildConfig.FLAVOR;
        umengAppKey = "YOUR_UMENG_APP_KEY";
        wechatAppId = "YOUR_WECHAT_APP_ID";
        qqAppId = "YOUR_QQ_APP_ID";
        feedbackText = "客服微信：";
        wechatAppIdText = "example_wechat_id";
        versionName = BuildConfig.VERSION_NAME;
        appVersionCode = BuildConfig.VERSION_CODE;
        debug = BuildConfig.DEBUG;
        albumName = "二寸证件照制作";
        consultTitle = "二寸证件照制作";
        serverUrl = PAGES + "print";
        photoApiUrl = PAGES + "photo-api.html";
        questionUrl = PAGES + "question.html";
        shippingUrl = PAGES + "shipping.html";
        defaultFaqUrl = PAGES + "faq.html";
        // The only address not built from PAGES. It ends at product_name=, so whatever later code
        // appends becomes that parameter's value.
        userUrl = "https://legal-docs.example/treaty/agree.html?product_name=";
        rechargeAgreementUrl = PAGES + "recharge-agreement.html";
    }
}
