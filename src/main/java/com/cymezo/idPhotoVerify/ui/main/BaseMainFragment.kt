/*
 * Base home-screen fragment that shows a grid of photo specs and a horizontal ad banner, both
 * filled by a MainPresenter through the MainView callbacks. onCreate builds the adapter and the
 * presenter. onActivityCreated binds the RecyclerViews, attaches the presenter and starts loading
 * when no specs are held. getHomeListsData, onGetAds and getHotFail then update specList, adList
 * and the empty/loading views. GlobalConfig.config.photoType picks the document layout or the
 * standard layout at each of these steps.
 */
package com.cymezo.idPhotoVerify.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.http.Ad
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.EmptyFragment
import com.cymezo.idPhotoVerify.ui.spec.NewSpecInfoActivity
import com.cymezo.idPhotoVerify.ui.spec.SearchActivity
import com.cymezo.idPhotoVerify.ui.spec.SpecInfoActivity
import com.cymezo.idPhotoVerify.ui.spec.TotalSpecActivity
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.util.EventReporter
import com.cymezo.idPhotoVerify.util.LogUtil
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import kotlinx.android.synthetic.main.fragment_main.*
import java.util.concurrent.TimeUnit

abstract class BaseMainFragment : EmptyFragment(), MainView {
    /**
     * True while a hot-spec request started from onActivityCreated is pending. getHotFail and
     * getHomeListsData reset it, and setUserVisibleHint checks it so it does not ask again.
     */
    private var Hotloading: Boolean = false

    private var presenter: MainPresenter? = null

    /**
     * onCreate initialises only one of docuadapter and adapter, chosen by photoType. Reading the
     * other lateinit property throws UninitializedPropertyAccessException.
     */
    protected lateinit var docuadapter: MainDocuSpecAdapter

    protected lateinit var adapter: MainSpecAdapter

    private lateinit var adAdapter: AdAdapter

    protected open val hasFooter: Boolean = false

    /**
     * First visible banner item, kept current by the scroll listener. The timer advances the
     * banner to adPosition + 1.
     */
    private var adPosition: Int = 0

    /**
     * Seconds between automatic banner advances.
     */
    private val interval = 5L

    /**
     * Set in onResume and cleared in onPause, so timer ticks only scroll while the fragment is
     * resumed.
     */
    private var showAds: Boolean = false

    /**
     * Placeholder put into adList in onCreate, so the banner has one item before any ads arrive.
     */
    private val emptyAd: Ad = Ad(null, null)

    private val adList: MutableList<Ad> = mutableListOf()

    /**
     * Passed to whichever spec adapter is built. getHomeListsData refills it in place and then
     * notifies that adapter.
     */
    protected val specList: MutableList<Spec> = mutableListOf()

    protected open val useLocalImage: Boolean = true

    /**
     * Limits how many specs are shown; with 10 results and the default, only the first 6 are kept.
     */
    protected open val takeCount: Int = 6

    private fun initRV() {
        // Document mode uses a two-column grid; every other mode uses three columns.
        if (GlobalConfig.config.photoType.contains("PRODUCTION_DOCUMENT")) {
            val layoutManager = GridLayoutManager(context, 2)
            layoutManager.orientation = RecyclerView.VERTICAL
            specs.layoutManager = layoutManager
            specs.adapter = docuadapter
            docuadapter.setOnSearchClick {
                baseActivity.simpleStart(SearchActivity::class.java)
            }
            docuadapter.setOnItemClick {
                MobclickAgent.onEvent(context, CountClick.HomeTakePhoto.key)
                if (GlobalConfig.config.photoType.contains("DOCUMENT_PHOTO"))
                    startActivity(Intent(context, NewSpecInfoActivity::class.java).apply {
                        // it is the clicked adapter position. The spec at that index goes to the
                        // next screen along with activity_switch = 1.
                        putExtra("spec", specList[it])
                        putExtra("activity_switch",1)
                    })
                else
                    startActivity(Intent(context, SpecInfoActivity::class.java).apply {
                        putExtra("spec", specList[it])
                        putExtra("activity_switch",1)
                    })
            }
        } else {
            val layoutManager = GridLayoutManager(context, 3)
            layoutManager.orientation = RecyclerView.VERTICAL
            specs.layoutManager = layoutManager
            specs.adapter = adapter
            adapter.setOnSearchClick {
                baseActivity.simpleStart(SearchActivity::class.java)
            }
            adapter.setOnItemClick {
                MobclickAgent.onEvent(context, CountClick.HomeTakePhoto.key)
                if (GlobalConfig.config.photoType.contains("DOCUMENT_PHOTO"))
                    startActivity(Intent(context, NewSpecInfoActivity::class.java).apply {
                        putExtra("spec", specList[it])
                        putExtra("activity_switch",1)
                    })
                else
                    startActivity(Intent(context, SpecInfoActivity::class.java).apply {
                        putExtra("spec", specList[it])
                        putExtra("activity_switch",1)
                    })
            }
        }
        (view!!.findViewById<View>(R.id.banner) as? RecyclerView)?.let { ads ->
            ads.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            ads.adapter = adAdapter
            ads.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    adPosition =
                            (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                }
            })
            // Snapping stops the banner on one item per page, so findFirstVisibleItemPosition
            // points at a whole ad.
            PagerSnapHelper().attachToRecyclerView(ads)
            adAdapter.setOnItemClick { url ->
                EventReporter.reportUrl(url)
                // A URL with this marker text opens TotalSpecActivity; any other URL goes to
                // showUrl.
                if (url.contains("全部规格")) {
                    baseActivity.simpleStart(TotalSpecActivity::class.java)
                } else {
                    baseActivity.showUrl(url)
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initRV()
        presenter?.also { p ->
            p.attachView(this)
            // Loading runs only when specList is empty, so recreating the view after data has
            // arrived does not fetch again.
            if (specList.isEmpty()) {
                // In document mode the empty container shows only the spinner until data or a
                // failure comes back.
                if (GlobalConfig.config.photoType.contains("PRODUCTION_DOCUMENT")) {
                    empty.visibility = View.VISIBLE
                    emptyImg.visibility = View.GONE
                    empty_txt.visibility = View.GONE
                    loading.visibility = View.VISIBLE
                }
                p.loadHotSpecs()
                p.loadAds()
                p.getPhoneNumber()
                Hotloading = true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (GlobalConfig.config.photoType.contains("PRODUCTION_DOCUMENT")) {
            docuadapter = MainDocuSpecAdapter(activity!!, specList, useLocalImage, hasFooter)
        } else
            adapter = MainSpecAdapter(activity!!, specList, useLocalImage, hasFooter)
        adList.add(emptyAd)

        adAdapter = AdAdapter(activity!!, adList)

        presenter = MainPresenter()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.detachView()
    }

    override fun onPause() {
        super.onPause()
        showAds = false
    }

    override fun onResume() {
        super.onResume()
        showAds = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // In document mode, if the fragment becomes visible while the empty container shows and
        // nothing is pending, the load is retried, for example after getHotFail. This retry does
        // not set Hotloading.
        if (isVisibleToUser && GlobalConfig.config.photoType.contains("PRODUCTION_DOCUMENT")) {
            // The null check covers calls that arrive before the fragment's view exists.
            if (empty != null && empty.visibility == View.VISIBLE) {
                if (!Hotloading)
                    presenter?.loadHotSpecs()
            }
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * Swaps the spinner for the empty image and text, and clears Hotloading so a later visibility
     * change can retry.
     */
    override fun getHotFail() {
        if (GlobalConfig.config.photoType.contains("PRODUCTION_DOCUMENT")) {
            empty.visibility = View.VISIBLE
            emptyImg.visibility = View.VISIBLE
            empty_txt.visibility = View.VISIBLE
            loading.visibility = View.GONE
        }
        Hotloading = false
    }

    override fun onGetAds(result: List<Ad>) {
        (view!!.findViewById<View>(R.id.banner) as? RecyclerView)?.let { ads ->
            adList.clear()
            // Outside DOCUMENT_PHOTO mode, a placeholder Ad stays in front of the fetched ads.
            if (!GlobalConfig.config.photoType.contains("DOCUMENT_PHOTO"))
                adList.add(Ad(null, null))
            LogUtil.d(gson.toJson(result))
            adList.addAll(result)
            adAdapter.notifyDataSetChanged()
            // With more than one item, the banner jumps to adList.size * 10000; for 3 items that
            // is position 30000.
            if (adList.size != 1) {
                ads.scrollToPosition(adList.size * 10000)
            }
            // periodically advance the banner while the fragment is resumed
            disposables.add(Observable.interval(interval, TimeUnit.SECONDS)
                .compose(RxSchedulers.applySchedulers())
                .subscribe({
                    // Each tick moves one item past the last seen position, but only while resumed
                    // and only when the server returned ads.
                    if (showAds && result.isNotEmpty()) {
                        ads.smoothScrollToPosition(adPosition + 1)
                    }
                }, {}))
        }
    }

    override fun getHomeListsData(result: List<Spec>) {
        // A successful load ends the pending state. In document mode the empty container is then
        // hidden, which also stops setUserVisibleHint from retrying.
        Hotloading = false
        specList.clear()
        // Earlier specs are replaced, not appended.
        specList.addAll(result.take(takeCount))
        if (GlobalConfig.config.photoType.contains("PRODUCTION_DOCUMENT")) {
            docuadapter.notifyDataSetChanged()
            empty.visibility = View.GONE
        } else
            adapter.notifyDataSetChanged()
    }
}
