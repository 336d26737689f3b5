/*
 * Helpers for the app's system settings page, package checks, the store page and WeChat sharing.
 * Both share methods build a WXMediaMessage and go through send, which adds a transaction id and
 * the target scene.
 */
package com.cymezo.idPhotoVerify.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.Settings
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.R
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.openapi.IWXAPI

object PackageUtils {

    fun openSettings(context: Context) {
        // Opens this app's own details page in system settings.
        context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)))
    }

    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return try {
            // Flags 0 fetches only basic info, which is enough to test that the package exists;
            // NameNotFoundException means it is not installed.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun openAppStore(activity: Activity) {
        try {
            // With no app handling the market scheme, ActivityNotFoundException is caught and its
            // message shown as a toast.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}")))
        } catch (e: ActivityNotFoundException) {
            ToastUtil.show(e.message)
        }
    }

    fun updateApp(activity: Activity) = openAppStore(activity)

    fun shareToWeChat(context: Context, scene: Int) {
        val text = context.getString(R.string.app_name)
        // Shares the app name as plain text, also set as the description.
        send(App.wxApi, WXMediaMessage(WXTextObject(text)).apply { description = text }, scene)
    }

    fun shipping(activity: Activity, scene: Int) = shareToWeChat(activity, scene)

    fun shareImage(api: IWXAPI, bitmap: Bitmap, content: String, thumb: ByteArray, scene: Int) {
        send(api, WXMediaMessage(WXImageObject(bitmap)).apply {
            description = content
            // The thumbnail is passed as ready-made bytes; callers must compress it beforehand.
            thumbData = thumb
        }, scene)
    }

    private fun send(api: IWXAPI, message: WXMediaMessage, scene: Int) {
        api.sendReq(SendMessageToWX.Req().apply {
            // Millisecond time as transaction id, so two sends in the same millisecond share one
            // id.
            transaction = System.currentTimeMillis().toString()
            this.message = message
            // scene picks the WeChat target, such as a chat or the timeline constant from
            // SendMessageToWX.Req.
            this.scene = scene
        })
    }
}
