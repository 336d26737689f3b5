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

    protected lateinit var activity: BaseActivity

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // activity is assigned only here. The MvpView methods that delegate to it throw if called
        // earlier. The host must be a BaseActivity.
        activity = getActivity() as? BaseActivity ?: throw RuntimeException("fragment created in wrong activity")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.getComponent().inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(getLayoutId(), container, false)
        setTitle(view, getTitleText())
        return view
    }

    /**
     * Subclasses must override this, because the default 0 is not a layout.
     */
    open fun getLayoutId(): Int = 0
    open fun getTitleText(): String = ""

    override fun onDestroy() {
        super.onDestroy()
        // Disposes every subscription added through getDisposables when the fragment is destroyed.
        disposables?.dispose()
    }

    override fun showMessage(messageId: Int) {
        activity.showMessage(messageId)
    }

    override fun getContext2(): Context = activity

    override fun showLoading2() {
        activity.showLoading2()
    }

    override fun hideLoading() {
        activity.hideLoading()
    }

    override fun showError(e: Throwable) {
        activity.showError(e)
    }

    private var disposables: CompositeDisposable? = null

    override fun getDisposables(): CompositeDisposable {
        // A disposed CompositeDisposable immediately disposes anything added to it, so a fresh one
        // is created.
        if (disposables == null || disposables!!.isDisposed) {
            disposables = CompositeDisposable()
        }
        return disposables!!
    }

    override fun getApiService(): ApiService {
        return activity.getApiService()
    }

    override fun getDataSource(): HttpService {
        return activity.getBaseService()
    }

    override fun showToast(text: String) {
        activity.showToast(text)
    }

    protected fun setTitle(view: View, title: String) {
        // The title is set only when the layout contains titleView.
        view.findViewById<TextView>(R.id.titleView)?.let {
            it.text = title
        }
    }


    override fun getGson(): Gson {
        return activity.getGson()
    }
}
