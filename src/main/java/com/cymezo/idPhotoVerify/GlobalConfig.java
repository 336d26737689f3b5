/*
 * Process-wide holder that other code reaches through static fields: the active BaseConfig, the
 * activity classes used for navigation, and result lists kept between screens. withConfig starts a
 * fluent setup that returns the single shared instance. The with... methods chained on that
 * instance write static fields, even though they are instance methods. The per-instance counters
 * live only on that shared instance and start at zero.
 */
package com.cymezo.idPhotoVerify;

import androidx.appcompat.app.AppCompatActivity;

import com.cymezo.idPhotoVerify.model.http.FigureResult;
import com.cymezo.idPhotoVerify.model.http.GroupResult;
import com.cymezo.idPhotoVerify.model.http.MarryResponse;
import com.cymezo.idPhotoVerify.ui.base.BaseActivity;
import com.cymezo.idPhotoVerify.ui.preview.HuaweiFigurePreviewActivity;
import com.cymezo.idPhotoVerify.ui.preview.HuaweiMarryPreviewActivity;
import com.cymezo.idPhotoVerify.ui.preview.HuaweiPreviewActivity;

import java.util.List;

public class GlobalConfig {
    private static final GlobalConfig INSTANCE = new GlobalConfig();

    public static BaseConfig config;
    public static Class<? extends BaseActivity> mainClass;
    public static Class<? extends AppCompatActivity> huaweiOrderActivity;
    /**
     * The preview screens default to the Huawei variants, and this class has no with... setter for
     * them, so only direct assignment changes them.
     */
    public static Class<? extends AppCompatActivity> previewActivity = HuaweiPreviewActivity.class;
    public static Class<? extends AppCompatActivity> huaweiPreviewActivity = HuaweiFigurePreviewActivity.class;
    public static Class<? extends AppCompatActivity> marryPreviewActivity = HuaweiMarryPreviewActivity.class;

    public static List<GroupResult> groupResults;
    public static List<FigureResult> figureResults;
    public static MarryResponse marryResponse;

    public int loginCount;
    public int shareCount;
    public int selectedPageIndex;

    public static BaseConfig getConfig() {
        return config;
    }

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }

    public static GlobalConfig withConfig(BaseConfig baseConfig) {
        config = baseConfig;
        return INSTANCE;
    }

    public GlobalConfig withMainClass(Class<? extends BaseActivity> activityClass) {
        mainClass = activityClass;
        return this;
    }

    public GlobalConfig withOrderListSelectActivity(Class<? extends AppCompatActivity> activityClass) {
        huaweiOrderActivity = activityClass;
        return this;
    }
}
