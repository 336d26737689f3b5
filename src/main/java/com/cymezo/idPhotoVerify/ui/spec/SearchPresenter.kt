/*
 * Drives a spec search screen: keyword searches and the hot-search list are fetched from
 * dataSource on the IO scheduler, unwrapped by ResponseMapper and delivered to the SpecView on the
 * main thread, with each subscription kept in disposables. A successful keyword search replaces
 * the contents of specList through SpecsResultConsumer. Every finished search also records its
 * keyword in an in-memory history, which is saved to SharedPreferenceHelper and shown through
 * showSizeOptions. loadCacheSearch should run before any search, because otherwise the still-empty
 * list would overwrite the saved history.
 */
package com.cymezo.idPhotoVerify.ui.spec

import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.model.http.HotSpecs
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.model.http.Specs
import com.cymezo.idPhotoVerify.ui.base.Presenter
import com.cymezo.idPhotoVerify.util.SharedPreferenceHelper
import com.cymezo.idPhotoVerify.util.ToastUtil
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.util.Collections

/**
 * 搜索页面表现层
 *
 */
class SearchPresenter : Presenter<SpecView>() {
    /**
     * Holds the latest search results; SpecsResultConsumer clears and refills this same list on
     * each successful search.
     */
    var specList: MutableList<Spec> = mutableListOf()

    /**
     * 历史记录
     */
    private var cachedHistory: MutableList<String> = ArrayList()

    /**
     * Maximum number of history entries; opCacheWord drops anything past this count.
     */
    private val cacheSize = 10

    private fun searchSpecs(keyWords: String) {
        view?.apply {
            showLoadingDialog()
            hideKeyboard()
            showMessage(keyWords)

            // Catches whitespace-only input that passed the length check in searchSpec; for
            // example, "  " trims to empty.
            if (keyWords.trim().isEmpty()) {
                hideLoading()
                ToastUtil.show("请输入有效内容")
                return
            }

            disposables.add(
                    dataSource.searchSpecs(keyWords)
                            .map(ResponseMapper())
                            .compose(RxSchedulers.ioToMain())
                            .doOnTerminate(object : Action {
                                // Runs when the request ends with either success or error, so the
                                // keyword is added to the history even when the search fails.
                                override fun run() {
                                    view?.hideLoading()
                                    opCacheWord(keyWords)
                                }
                            }
                            )
                            .subscribe(SpecsResultConsumer(this@apply, this@SearchPresenter, keyWords),
                                    object : Consumer<Throwable> {
                                        override fun accept(t: Throwable) {
                                            ToastUtil.showError(t)
                                            view?.showRetry()
                                        }
                                    }))
        }
    }

    /**
     * Moves the keyword to the front without duplicates; for example, [a, b, c] plus b gives [b,
     * a, c]. An eleventh entry drops the oldest one.
     */
    private fun opCacheWord(s: String) {
        cachedHistory.removeAll { it == s }
        cachedHistory.add(0, s)
        if (cachedHistory.size > cacheSize) {
            cachedHistory = cachedHistory.take(cacheSize).toMutableList()
        }
        SharedPreferenceHelper.cachedSearchHistory = cachedHistory
        view?.showSizeOptions(cachedHistory)
    }

    fun loadCacheSearch() {
        // Replaces the in-memory history with the saved copy, so later calls to opCacheWord extend
        // it rather than overwrite it.
        cachedHistory = SharedPreferenceHelper.cachedSearchHistory.toMutableList()
        view?.showSizeOptions(cachedHistory)
    }

    fun deleteCache() {
        SharedPreferenceHelper.cachedSearchHistory = Collections.emptyList()
        cachedHistory.clear()
    }

    fun cacheIsEmpty(): Boolean {
        return cachedHistory.isEmpty()
    }

    fun loadHotSearch() {
        view?.apply {
            disposables.add(
                    dataSource.getHotSpecs()
                            .map(ResponseMapper())
                            .compose(RxSchedulers.ioToMain())
                            .subscribe(
                                    Consumer<HotSpecs> { specs ->
                                        // 完成请求，显示热门搜索语
                                        view?. showPhotoSpecs(specs.result!!)
                                    },
                                    Consumer {
                                        // Any failure of the hot-search request shows the view's
                                        // error state.
                                        view?.showError()
                                    }
                            ))
        }
    }

    /**
     * 通过关键词搜索规格
     */
    fun searchSpec(keyWords: String) {
        // Stops only a zero-length string here; whitespace-only input goes on to searchSpecs and
        // is rejected there.
        if (keyWords.length == 0) {
            ToastUtil.show("请先输入关键词")
            return
        }
        searchSpecs(keyWords)
    }

    /**
     * Copies a successful response into the presenter's specList, then switches the view state
     * depending on whether the list is empty.
     */
    class SpecsResultConsumer(private val specView: SpecView,
                              private val presenter: SearchPresenter, private val keyWords: String) : Consumer<Specs> {
        override fun accept(specs: Specs) {
            val result = specs.result!!
            presenter.specList.clear()
            presenter.specList.addAll(result)
            if (presenter.specList.size == 0) {
               specView.showLoading()
            } else {
               specView.showEmpty()
            }
        }
    }
}
