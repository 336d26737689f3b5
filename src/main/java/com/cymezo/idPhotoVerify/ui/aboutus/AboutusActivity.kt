/*
 * Shows the about screen, with the app name and version, links to the user agreement and privacy
 * pages, cache clearing, an update check, sharing and store rating. initUI fills in the text and
 * initEvent wires each row's click handler. The clear row runs CacheFolderClearListener, which
 * deletes the CACHE and OK_HTTP folders under filesDir, evicts the OkHttp client cache and clears
 * Fresco's image caches. The update check fetches the server version through baseService and maps
 * it with ResponseMapper, then either offers the app store in a dialog or shows an up-to-date
 * toast. Folder removal walks the tree recursively and deletes files before their directory.
 */
package com.cymezo.idPhotoVerify.ui.aboutus

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.util.AppUtils
import com.cymezo.idPhotoVerify.util.PackageUtils
import com.cymezo.idPhotoVerify.util.ToastUtil
import com.cymezo.idPhotoVerify.view.dialog.ShareWXDialog
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog
import okhttp3.Cache
import java.io.File
import java.io.IOException

class AboutusActivity : BaseActivity(){

    /**
     * Folder names under filesDir; removeCacheFolder and removeOkHttpCache pass them to
     * removeFolderInFile, so changing them changes which directory is wiped.
     */
    var OK_HTTP:String="OK_HTTP"
    var CACHE:String="CACHE"

    /**
     * Clears Fresco's image pipeline caches, in memory and on disk, through the process-wide
     * ImagePipelineFactory instance.
     */
    fun removeFrescoCache() {
        val imagePipelineFactory:ImagePipelineFactory= ImagePipelineFactory.getInstance()
        imagePipelineFactory.imagePipeline.clearCaches()
    }

    /**
     * Deletes a single file if it exists; the result of delete is ignored, so a failed deletion
     * goes unnoticed.
     */
    fun deletecacheFile(filePath:String) {
        val file: File =File(filePath)
        if (file.exists()) {
            file.delete()
        }
    }

    private inner class CacheFolderClearListener : View.OnClickListener{
        /**
         * The steps run in sequence, and the toast is shown whether or not any deletion succeeded.
         */
        override fun onClick(v: View) {
            removeCacheFolder(this@AboutusActivity)
            removeOkHttpCache(this@AboutusActivity)
            removeFrescoCache()
            ToastUtil.show("已清空缓存")
        }
    }

    override fun initUI() {
        super.initUI()
        findViewById<TextView>(R.id.name).setText(getString(R.string.app_name))
        findViewById<TextView>(R.id.version).setText(getString(R.string.version_text,GlobalConfig.getConfig().versionName))
    }

    override fun getViewId(): Int = R.layout.activity_aboutus

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setTitle("关于我们")
    }

    override fun initEvent() {
        super.initEvent()
        findViewById<LinearLayout>(R.id.useurl).setOnClickListener {
            // The channel is lowercased so that "VIVO" or "Vivo" both match "vivo" and get a fixed
            // company name instead of the Co_full_name string resource.
            val channel:String = AppUtils.getChannel(this).toLowerCase()
            if(channel == "vivo") {
                // The URL is built by plain concatenation, so userUrl must already end with the
                // query key that takes the app name.
                this.showUrlWithWebView(GlobalConfig.getConfig().userUrl+getString(R.string.app_name)+"&Co_full_name=样本工作室")
            }else {
                this.showUrlWithWebView(GlobalConfig.getConfig().userUrl+getString(R.string.app_name)+"&Co_full_name="+getString(R.string.Co_full_name))
            }
        }
        findViewById<LinearLayout>(R.id.clear).setOnClickListener(CacheFolderClearListener())
        findViewById<LinearLayout>(R.id.privacy).setOnClickListener{
            val channel:String = AppUtils.getChannel(this).toLowerCase()
            if(channel == "vivo") {
                this.showUrlWithWebView(GlobalConfig.getConfig().privacyUrl+getString(R.string.app_name)+"&Co_full_name=样本工作室")
            }else {
                this.showUrlWithWebView(GlobalConfig.getConfig().privacyUrl+getString(R.string.app_name)+"&Co_full_name="+getString(R.string.Co_full_name))
            }
        }
        findViewById<LinearLayout>(R.id.checkupdate).setOnClickListener {
            checkUpdate()
        }
        findViewById<LinearLayout>(R.id.share).setOnClickListener {
            ShareWXDialog(this).createDialog().show()
        }

        findViewById<LinearLayout>(R.id.rate).setOnClickListener{
            PackageUtils.openAppStore(this)
        }
    }

    private fun checkUpdate(){
        disposables.add(baseService.version
                .map(ResponseMapper())
                .compose(RxSchedulers.IO.transformer())
                .subscribe({
                    val androidVersion = it.androidVersion
                    // A missing server version is treated as no update rather than as an error.
                    if (androidVersion == null) {
                        onNoUpdate()
                        return@subscribe
                    }
                    // An update is offered only when the server code is strictly greater; equal
                    // codes, for example 12 and 12, show the up-to-date toast.
                    if (GlobalConfig.getConfig().appVersionCode() < androidVersion) {
                        onCanUpdate()
                    }else{
                        onNoUpdate()
                    }
                },{
                    // Request or mapping failures go to showError instead of either update
                    // outcome.
                    showError(it) }))
    }

    fun removeCacheFolder(context: Context) {
        removeFolderInFile(context,CACHE)
    }

    fun removeOkHttpCache(context:Context) {
        // evictAll can throw IOException; it is caught so the folder removal below still runs.
        try {
            val cache:Cache? = App.getInstance().getOkHttpClient().cache()
            if (cache != null) {
                cache.evictAll()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        removeFolderInFile(context, OK_HTTP)
    }

    private fun removeFolderInFile(context: Context, folderName:String) {
        val filePath: String = File(context.filesDir, folderName).absolutePath
        deleteDirectory(filePath)
    }

    // Deletes the directory's files and subdirectories, then the directory itself
    private fun deleteDirectory(filePath:String) {
        var filePath:String =filePath
        // Absolute paths from removeFolderInFile and from the recursion already contain the
        // separator, so the trailing separator is added only for bare names.
        if (!filePath.contains(File.separator)) {
            filePath = filePath + File.separator
        }
        val file: File =File(filePath)
        if (file.exists() && file.isDirectory) {
            val files: Array<File> = file.listFiles()
            val count: Int = files.size

            for (index in 0 until count) {
                val f: File = files[index]
                // Files are removed directly and subdirectories recursively, so the directory is
                // empty by the time it is deleted below, because File.delete fails on a non-empty
                // directory.
                if (f.isFile) {
                    deletecacheFile(f.absolutePath)
                } else {
                    deleteDirectory(f.absolutePath)
                }
            }
            file.delete()
        }
    }

    /**
     * Confirming opens the store page rather than downloading anything; the first argument of ok
     * is passed as null.
     */
    private fun onCanUpdate(){
        TwoButtonAlertDialog.Builder(this)
                .title("版本更新")
                .message("确定要更新吗~~")
                .ok(null){
                    PackageUtils.openAppStore(this)
                }.build().show()
    }

    private fun onNoUpdate(){
        ToastUtil.show("当前是最新版本了~~")
    }
}
