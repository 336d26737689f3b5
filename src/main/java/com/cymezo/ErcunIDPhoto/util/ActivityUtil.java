package com.cymezo.ErcunIDPhoto.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/** Other apps the older screens hand over to: WeChat, and the app store to comment on this app. */
public class ActivityUtil {
    public interface MarketCallback {
        void onMarketOpened();

        void onMarketChooserOpened();

        void onMarketNotFound();
    }

    public static boolean isWechatInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens this app's page in the app store: straight away when one store answers, else through the chooser. */
    public static void openMarket(Activity activity, MarketCallback callback) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        int stores = activity.getPackageManager().queryIntentActivities(intent, 0).size();
        try {
            if (stores == 1) {
                activity.startActivity(intent);
                callback.onMarketOpened();
            } else if (stores > 1) {
                activity.startActivity(Intent.createChooser(intent, "选择应用市场"));
                callback.onMarketChooserOpened();
            } else {
                callback.onMarketNotFound();
            }
        } catch (ActivityNotFoundException e) {
            callback.onMarketNotFound();
        }
    }

    /** Opens WeChat when it is installed; else tells the user to install it. */
    public static void openWechat(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (intent == null) {
            LogUtil.showToast("请先安装微信！");
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
