/*
 * Shows spec categories in two lists: a list of groups and, below it, the specs of the selected
 * group. Data comes from a TotalSpecPresenter or, when it is already filled, from the results
 * cached in GlobalConfig. Tapping a spec routes it one of three ways: a marriage-photo camera, a
 * figure camera, or the presenter's spec lookup, which leads to showSpec. Both camera paths ask
 * for camera and then storage permission before taking the photo. The isAnthor flag blocks further
 * spec taps until the current one is cleared.
 */
package com.cymezo.idPhotoVerify.ui.spec

import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.http.FigureResult
import com.cymezo.idPhotoVerify.model.http.SpecInfo
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.camera.CameraFigureActivity
import com.cymezo.idPhotoVerify.ui.camera.CameraMarryActivity
import com.cymezo.idPhotoVerify.util.LogUtil
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_totalspec.*

class TotalSpecActivity : BaseActivity(), TotalSpecView {


    override fun getViewId(): Int {
        // Logs the analytics event each time the base class asks for the layout.
        MobclickAgent.onEvent(this, CountClick.SearchSpecInfo.key)
        return R.layout.activity_totalspec
    }

    private var presenter: TotalSpecPresenter? = null

    override fun initUI() {
        switch = intent.getIntExtra("activity_switch", 1)
        val groupLayoutManager = LinearLayoutManager(this)
        // Production-document configs show groups as a horizontal strip and specs as a two-column
        // grid. Every other config stacks both lists vertically.
        if (GlobalConfig.config.photoType.contains("PRODUCTION_DOCUMENT")) {
            groupLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            speclist.layoutManager = GridLayoutManager(this, 2)
            setTitle("证件照全部分类")

        } else {
            groupLayoutManager.orientation = LinearLayoutManager.VERTICAL
            speclist.layoutManager = LinearLayoutManager(this)
            setTitle(getString(R.string.total_photo_title))
        }
        groupList.layoutManager = groupLayoutManager


    }

    override fun initEvent() {
        val totalSpecPresenter = TotalSpecPresenter()
        totalSpecPresenter.attachView(this)
        presenter = totalSpecPresenter
        // Cached results skip the network load. showResultList runs before initRVAdapter, so its
        // adapter calls do nothing, but it fills specs_info with group 0's specs, which
        // initRVAdapter then hands to the spec adapter.
        if (GlobalConfig.groupResults.isNullOrEmpty()) {
            presenter?.loadData()
        } else {
            presenter?.setGroupResults(GlobalConfig.groupResults!!)
            presenter?.setFigureResults(GlobalConfig.figureResults)
            presenter?.setMarryResponse(GlobalConfig.marryResponse)
            showResultList()
        }
        presenter?.start()
        initRVAdapter()
        middle.setOnClickListener {
            simpleStart(SearchActivity::class.java)
        }

    }


    private var adapter: GroupSpecAdapter? = null
    var specs_info: MutableList<SpecInfo> = mutableListOf()
    private var preindex: Int = -1
    private var specAdapter: ProductionPhotoParamsAdapter? = null

    private var figspec: FigureResult? = null

    private var switch = 1
    // Tapping the empty-state text reloads the data through the presenter.
    override fun showFail() {
        this.empty.visibility = View.VISIBLE
        this.empty_txt.text = "网络连接失败，请刷新重试~"
        this.speclist.visibility = View.GONE
        this.emptyImg.setImageResource(R.drawable.no_net)

        this.empty_txt.setOnClickListener {
            presenter?.loadData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
    }

    override fun onResume() {
        super.onResume()
        // Clears the tap guard when the user returns, so a spec can be tapped again after a
        // launched screen closes.
        isAnthor = false
    }

    override fun showErrorFlow() {
        isAnthor = false
    }

    override fun showSpec(spec: Spec) {
        // Both target screens get the same extras. Only the photoType config decides which one
        // opens.
        if (GlobalConfig.config.photoType.contains("DOCUMENT_PHOTO")) {
            val intent = Intent(this, NewSpecInfoActivity::class.java)
            intent.putExtra("spec", spec)
            intent.putExtra("activity_switch", 1)
            startActivity(intent)
        } else {
            val intent = Intent(this, SpecInfoActivity::class.java)
            intent.putExtra("spec", spec)
            intent.putExtra("activity_switch", 1)
            startActivity(intent)
        }

    }

    override fun showResultList() {
        LogUtil.logger.log("show")
        // Non-empty results are cached in GlobalConfig, so the next launch of this screen skips
        // loading. The first group's specs are shown by default.
        if (presenter!!.getGroupResults().isNotEmpty()) {
            GlobalConfig.groupResults = presenter?.getGroupResults()!!
            GlobalConfig.figureResults = presenter?.getFigureResults()!!
            GlobalConfig.marryResponse = presenter?.getMarryResponse()!!
            this.empty.visibility = View.GONE
            this.speclist.visibility = View.VISIBLE
            this.groupList.visibility = View.VISIBLE
            specs_info = presenter!!.getGroupResults()[0].specs_info!!
            specAdapter?.setData(specs_info)
            specAdapter?.notifyDataSetChanged()
            adapter?.notifyDataSetChanged()

        } else {
            this.empty.visibility = View.VISIBLE
            this.empty_txt.text = "分类列表为空"
            this.speclist.visibility = View.GONE
            this.groupList.visibility = View.GONE
            this.emptyImg.setImageResource(R.drawable.no_data)
        }

    }

    private var isAnthor = false
    private var adPosition = 0
    private fun initRVAdapter() {
        val groupResults = presenter!!.getGroupResults()
        adapter = GroupSpecAdapter(this, groupResults)
        // Switches the spec list to the tapped group. It redraws the previously highlighted row
        // and the new one, so only one group stays marked.
        adapter?.setOnItemClickListener { pos ->
            specs_info = presenter!!.getGroupResults()[pos].specs_info!!
            specAdapter?.setData(specs_info)
            specAdapter?.notifyDataSetChanged()
            preindex = adapter?.index!!
            if (preindex != -1)
                adapter?.notifyItemChanged(preindex)
            adapter?.index = pos
            adapter?.notifyItemChanged(pos)
        }
        groupList.adapter = adapter

        val mDataList = specs_info
        specAdapter = ProductionPhotoParamsAdapter(this, mDataList)
        // The spec type is read from specId. 9999 with a name containing 结婚照 opens the marriage
        // camera. Any id above 10000 (for example 10005) uses the FigureResult at the same list
        // position. Every other id, including exactly 10000, goes to presenter.selectSpec.
        specAdapter?.setOnItemClickListener { pos ->
            // 上一次点击还在处理中时忽略
            if (isAnthor == true) {

            } else {
                isAnthor = true
                // figspec is cleared first, so a stale figure from an earlier tap cannot send a
                // marriage-photo tap to the figure camera in takePic.
                figspec = null
                if (specs_info[pos].specId == 9999 && specs_info[pos].specName.contains("结婚照")) {
                    try {
                        permissionHelper.requestPermission(1001, CAMERA, {
                            checkPermissionWrite()
                        }, IgnoreDenial, ::showToSettingDialog, "需要使用相机权限用来制作证件照的照片")
                    } catch (e: Exception) {
                        // A failed permission request clears the guard. Otherwise every later tap
                        // would be ignored.
                        isAnthor = false
                    }

                } else if (specs_info[pos].specId > 10000) {
                    try {
                        // A missing figure list or index throws here and is caught below, which
                        // clears the guard.
                        figspec = presenter?.getFigureResults()?.get(pos)!!
                        permissionHelper.requestPermission(1001, CAMERA, {
                            checkPermissionWrite()
                        }, IgnoreDenial, ::showToSettingDialog, "需要使用相机权限用来制作证件照的照片")
                    } catch (e: Exception) {
                        isAnthor = false
                    }
                } else {
                    presenter?.selectSpec(specs_info[pos].specId)
                }
            }

        }
        speclist.adapter = specAdapter

    }


    /**
     * 请求文件写入权限，获得后去拍照
     */
    private fun checkPermissionWrite() {
        // This is the second step of the chain, run only after CAMERA (request 1001) is granted.
        // The photo is taken only once this request (1002) is also granted.
        permissionHelper.requestPermission(1002, WRITE_EXTERNAL_STORAGE, {
            takePic()
        }, IgnoreDenial, ::showToSettingDialog, "需要使用文件权限用来制作证件照的照片")
    }


    private fun takePic() {
        // A figure spec takes priority. Otherwise the marriage camera opens only when a marriage
        // response exists, and with neither, nothing starts.
        if (figspec != null) {
            MobclickAgent.onEvent(this, CountClick.GoTakePhoto.key)
            val intent = Intent(this@TotalSpecActivity, CameraFigureActivity::class.java)
            intent.putExtra("spec", figspec)
            startActivity(intent)
        } else {
            if (presenter?.getMarryResponse() != null) {
                MobclickAgent.onEvent(this, CountClick.GoTakePhoto.key)
                val intent = Intent(this@TotalSpecActivity, CameraMarryActivity::class.java)
                intent.putExtra("spec", presenter?.getMarryResponse()!!.data?.spec)
                startActivity(intent)
            }
        }
    }
}
