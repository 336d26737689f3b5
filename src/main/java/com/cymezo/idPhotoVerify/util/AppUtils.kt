/*
 * App-wide helpers for directories, version lookup, media scanning, bitmap encoding, camera file
 * naming and reading the install channel. Bitmap helpers compress into an in-memory stream and
 * hand back bytes or Base64 text. The channel lookup reads the APK's own zip entries once and then
 * serves the result from SharedPreferenceHelper, so the cache must be cleared to rescan.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.util.Base64
import android.util.Log
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.zip.ZipFile

object AppUtils {
    /**
     * 创建保存文件的目录
     */
    fun ensureCacheDir() = File(GlobalConfig.config.getSavePath()).run { if (!exists()) this.mkdirs() }


    /**
     * Falls back to a string resource when the package manager cannot find this app's own package.
     */
    fun getVersionName(context: Context): String {
        return try {
            val pm = context.packageManager
            val info = pm.getPackageInfo(context.packageName, 0)
            Log.i("123",info.versionName)
            info.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            context.getString(R.string.cannot_get_version)
        }
    }

    //使系统媒体库更新

    fun notifyMediaScanner(file: File, context: Context) {
        // The scan broadcast lets the system media library index the newly saved file.
        val uri = Uri.fromFile(file)
        val scanFileIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
        context.sendBroadcast(scanFileIntent)
    }


    /**
     * Compresses at quality 100; Base64.DEFAULT inserts line breaks into long output.
     */
    fun toBase64(bitmap: Bitmap, format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG): String {
        return Base64.encodeToString(compressToBytes(bitmap, format), Base64.DEFAULT)
    }


    fun compressToBytes(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int = 100): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(format, quality, byteArrayOutputStream)
        return byteArrayOutputStream.toByteArray()
    }

    //裁成正方形
    fun cropSquareJpeg(bmp: Bitmap, recycle: Boolean): ByteArray? {

        // The square side is the shorter edge, so a 300x400 bitmap yields a 300x300 image copied
        // from its top-left corner; RGB_565 drops any alpha.
        var wid = if (bmp.height > bmp.width) bmp.width else bmp.height
        var hi = if (bmp.height > bmp.width) bmp.width else bmp.height
        val bitmap = Bitmap.createBitmap(wid, hi, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        val x = 0
        val y = 0
        while (true) {

            val source = Rect(x, y, wid, hi)
            val destination = Rect(x, y, wid, hi)
            canvas.drawBitmap(bmp, source, destination, null)
            // Recycling only after drawBitmap matters because the copy still needs the source
            // pixels.
            if (recycle) {
                bmp.recycle()
            }
            val baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            bitmap.recycle()
            val bytes = baos.toByteArray()
            try {
                baos.close()
                return bytes
            } catch (ex: Exception) {
                wid = bmp.height
                hi = bmp.height
            }

        }
    }


    /**
     * Names are "camera_" plus a yyyyMMdd_HHmmss timestamp with one-second resolution; if creating
     * the directory or formatting throws, a random long is used instead. The returned path is
     * built either way.
     */
    @JvmStatic
    fun newCameraFilePath(path: String): String {
        val fileName = try {
            val dir = File(path)
            ensureDirectory(dir)
            val time = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            "camera_$time.jpg"
        } catch (ex: Exception) {
            "camera_${Random().nextLong()}.jpg"
        }

        return "$path${File.separator}$fileName"
    }


    /**
     * Logs only when the directory was missing and mkdirs succeeded; an existing directory or a
     * failed mkdirs does nothing and reports no error.
     */
    fun ensureDirectory(directory: File) =
        if (!directory.exists() && directory.mkdirs()) {
            LogUtil.log("${directory.absolutePath} is created")
        } else {
        }



    /**
     * Any non-empty cached value is returned without touching the APK.
     */
    fun getChannel(context: Context): String {
        val channelJar = "META-INF/channel"
        var result = "unknown"
        val cacheChannel = SharedPreferenceHelper.channel
        LogUtil.log(cacheChannel)
        if (cacheChannel.isNotEmpty()) {
            return cacheChannel
        } else {

            // If the APK cannot be opened, apkZipFile stays null, the scan is skipped and result
            // remains "unknown".
            val appFilePath = context.applicationInfo.sourceDir
            var apkZipFile: ZipFile? = null
            try {
                apkZipFile = ZipFile(appFilePath)
            } catch (ex: IOException) {
                LogUtil.log(ex)
            }

            try {
                if (apkZipFile != null) {
                    val entries = apkZipFile.entries()
                    while (entries.hasMoreElements()) {
                        val entry = entries.nextElement()
                        val name = entry.name
                        if (name.contains(channelJar)) {
                            result = name
                            break
                        }
                    }
                }
            } catch (ex: IOException) {
                LogUtil.log(ex)
            } finally {
                apkZipFile.closeQuietly()
            }

            // The channel is the text after the last "-" of the first matching entry name, so an
            // entry "META-INF/channel-abc" gives "abc"; a name with no "-" is kept whole.
            val dividedString = result.split("-".toRegex()).dropLastWhile { it.isEmpty() }


            if (dividedString.size >= 2) {
                result = dividedString[dividedString.size - 1]
            }
            LogUtil.log(result)
            // Even "unknown" is cached, so a failed lookup is not retried on later calls.
            SharedPreferenceHelper.channel = result
            return result
        }
    }
}
