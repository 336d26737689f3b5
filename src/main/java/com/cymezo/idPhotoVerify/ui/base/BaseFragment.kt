/*
 * Base fragment that inflates its layout, fills an optional title view and implements MvpView
 * mostly by delegating to its host BaseActivity. Injection runs in onCreate, the host is captured
 * in onActivityCreated, and disposables are cleared in onDestroy. The delegating members read
 * baseActivity, so they work only after onActivityCreated has run.
 */
package com.cymezo.idPhotoVerify.ui.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ApiService
import com.cymezo.idPhotoVerify.http.HttpService
import io.reactivex.disposables.CompositeDisposable

abstract class BaseFragment : Fragment(), MvpView {

    protected lateinit var baseActivity: BaseActivity

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A host that is not a BaseActivity throws here; until this line runs, the lateinit field
        // is unset and reading it throws.
        baseActivity = getActivity() as? BaseActivity ?: throw RuntimeException("fragment created in wrong activity")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.getComponent().injectFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(getLayoutId(), container, false)
        // title falls back to pageTitle, which falls back to an empty string; subclasses may
        // override either.
        setTitle(view, title)
        return view
    }

    open fun getLayoutId(): Int = 0
    open val title: String get() = pageTitle
    open val pageTitle: String get() = ""

    override fun onDestroy() {
        super.onDestroy()
        // Does nothing when disposables was never read, since the set is created only on demand.
        mDisposables?.dispose()
    }

    override fun showMessage(messageId: Int) {
        baseActivity.showMessage(messageId)
    }

    override val context2: Context get() = baseActivity

    override fun showLoadingDialog() {
        baseActivity.showLoadingDialog()
    }

    override fun hideLoading() {
        baseActivity.hideLoading()
    }

    override fun showError(e: Throwable) {
        baseActivity.showError(e)
    }

    private var mDisposables: CompositeDisposable? = null

    override val disposables: CompositeDisposable get() {
        // Recreated once disposed, so work added after onDestroy goes into a fresh, undisposed
        // set.
        if (mDisposables == null || mDisposables!!.isDisposed) {
            mDisposables = CompositeDisposable()
        }
        return mDisposables!!
    }

    override val apiService: ApiService get() {
        return baseActivity.apiService
    }

    override val dataSource: HttpService get() {
        return baseActivity.dataSource
    }

    override fun showToast(text: String) {
        baseActivity.showToast(text)
    }

    protected fun setTitle(view: View, title: String) {
        // Layouts without a titleView are left untouched.
        view.findViewById<TextView>(R.id.titleView)?.let {
            it.text = title
        }
    }


    override val gson: Gson get() {
        return baseActivity.gson
    }
}
