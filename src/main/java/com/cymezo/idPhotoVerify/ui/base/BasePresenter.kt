package com.cymezo.idPhotoVerify.ui.base

abstract class BasePresenter<V : MvpView> {

    protected var view: V? = null
    private var mDisposable: io.reactivex.disposables.a? = null

    protected val disposables: io.reactivex.disposables.a
        get() {
            if (mDisposable == null || mDisposable!!.isDisposed) {
                mDisposable = io.reactivex.disposables.a()
            }
            return mDisposable!!
        }

    private fun clearDisposables() {
        mDisposable?.apply {
            dispose()
        }
    }

    open fun attachView(view: V) {
        this.view = view
    }

    open fun detachView() {
        clearDisposables()
        view = null
    }
}
