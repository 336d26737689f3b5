/*
 * Presenter base that keeps the attached view and a CompositeDisposable created on first use.
 * detachView disposes it and clears the view, and the next read of disposables builds a fresh one.
 */
package com.cymezo.idPhotoVerify.ui.base

typealias Presenter<V> = BasePresenter<V>

abstract class BasePresenter<V : MvpView> {

    protected var view: V? = null
    private var mDisposable: io.reactivex.disposables.CompositeDisposable? = null

    protected val disposables: io.reactivex.disposables.CompositeDisposable
        get() {
            // A disposed container disposes anything added to it, so it is replaced rather than
            // reused.
            if (mDisposable == null || mDisposable!!.isDisposed) {
                mDisposable = io.reactivex.disposables.CompositeDisposable()
            }
            return mDisposable!!
        }

    fun getAttachedView(): V? = view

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
