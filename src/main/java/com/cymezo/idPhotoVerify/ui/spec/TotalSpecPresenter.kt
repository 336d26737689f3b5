/*
 * Loads the spec catalogue and single spec details for TotalSpecView. It keeps the last loaded
 * groups, figure results and marriage response, which the view reads back through getters.
 * loadData stores all three parts and then calls showResultList, or calls showFail. selectSpec
 * passes one spec to showSpec, or shows a toast and calls showErrorFlow. Both show a loading
 * dialog for the request's duration and add their subscription to disposables.
 */
package com.cymezo.idPhotoVerify.ui.spec

import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.FigureResult
import com.cymezo.idPhotoVerify.model.http.GroupResult
import com.cymezo.idPhotoVerify.model.http.MarryResponse
import com.cymezo.idPhotoVerify.ui.base.Presenter
import com.cymezo.idPhotoVerify.util.ToastUtil

class TotalSpecPresenter : Presenter<TotalSpecView>() {

    private val groupResults: MutableList<GroupResult> = mutableListOf()

    private var figureResults: List<FigureResult>? = null

    private var marryResponse: MarryResponse? = null

    fun start() {
    }

    fun loadData() {
        // With no view attached, no request is made.
        view?.apply {
            // doOnTerminate hides the loading dialog on success or error, but not when the
            // subscription is disposed first.
            disposables.add(
                    dataSource.getSpecGroups()
                            .map(ResponseMapper())
                            .compose(RxSchedulers.ioToMain())
                            .doOnSubscribe { view?.showLoadingDialog() }
                            .doOnTerminate { view?.hideLoading() }
                            .subscribe({ groups ->
                                setGroupResults(groups.result ?: emptyList())
                                // Groups were stored just above with a null result replaced by an
                                // empty list; figure and marriage results stay null when absent,
                                // so readers of their getters must handle null.
                                setFigureResults(groups.figureResults)
                                setMarryResponse(groups.marryResponse)
                                // Called after all three setters, so the view reads complete data.
                                view?.showResultList()
                            }, {
                                // On failure the previously stored results are kept unchanged.
                                view?.showFail()
                            }))
        }
    }

    fun selectSpec(specId: Int) {
        view?.apply {
            // Each call starts a new request; earlier ones are not cancelled.
            disposables.add(
                    dataSource.getSpec(specId)
                            .map(ResponseMapper())
                            .compose(RxSchedulers.ioToMain())
                            .doOnSubscribe { view?.showLoadingDialog() }
                            .doOnTerminate { view?.hideLoading() }
                            .subscribe({ spec ->
                                view?.showSpec(spec.result!!)
                            }, {
                                // A null result makes the !! in the success handler throw, and
                                // RxJava routes that error here too.
                                ToastUtil.showError(it)
                                view?.showErrorFlow()
                            }))
        }
    }

    /**
     * Refills the same list in place, so a list obtained earlier from getGroupResults sees the new
     * contents.
     */
    fun setGroupResults(list: List<GroupResult>) {
        groupResults.clear()
        groupResults.addAll(list)
    }

    /**
     * Returns the live mutable list, not a copy.
     */
    fun getGroupResults(): List<GroupResult> = groupResults

    fun setFigureResults(list: List<FigureResult>?) {
        figureResults = list
    }

    fun getFigureResults(): List<FigureResult>? = figureResults

    fun setMarryResponse(response: MarryResponse?) {
        marryResponse = response
    }

    fun getMarryResponse(): MarryResponse? = marryResponse
}
