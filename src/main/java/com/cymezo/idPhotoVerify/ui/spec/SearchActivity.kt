/*
 * Drives a search screen for photo specs. initEvent creates a SearchPresenter, attaches this
 * activity as its view and asks it to load hot and cached searches. The presenter answers through
 * the SpecView callbacks, and each callback switches the visibility of the history, hot-search,
 * error, result-list and custom panels. showFigureSpecs and showSizeOptions read the current
 * visibility of specList and errorRoot to decide whether history appears, so the order of
 * callbacks matters. Tag taps and the keyboard search action go to presenter.searchSpec, and a
 * picked spec opens a detail screen chosen by GlobalConfig.
 */
package com.cymezo.idPhotoVerify.ui.spec

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.view.CustomSpecView
import com.cymezo.idPhotoVerify.view.dialog.TipDialog
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog
import com.cymezo.idPhotoVerify.view.tag.FlowTagLayout
import com.cymezo.idPhotoVerify.view.tag.OnTagClickListener
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity(), SpecView, OnTagClickListener {


    override fun initEvent() {
        hotSearchTagLayout.setOnTagClickListener(this)
        historyTagLayout.setOnTagClickListener(this)
        cancel.setOnClickListener { onBackPressed() }
        errorButton?.setOnClickListener {
            customSpecView?.resetRed()
            customSpecView?.show()
        }
        customclose.setOnClickListener {
            LInCustom.visibility = View.GONE
        }
        custom.setOnClickListener {

            customSpecView?.resetRed()
            customSpecView?.show()
        }
        searchTip.setOnClickListener {
            showNetworkError()
        }
        // Defaults to 1 when the launching intent has no extra; showSpec forwards it unchanged to
        // the detail screens.
        activitySwitch = intent.getIntExtra("activity_switch", 1)
        // The view is attached before the two loads so their callbacks have somewhere to land; the
        // presenter must exist before resolveTint below, which reads presenter!!.specList.
        presenter = SearchPresenter().also {
            it.attachView(this)
            it.loadHotSearch()
            it.loadCacheSearch()
        }

        resolveTint()
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear button only shows while the field holds text; setting the text to ""
                // in the delete handler hides it again through this watcher.
                delete.visibility = if (s?.toString()?.isNotEmpty() == true) View.VISIBLE else View.GONE

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        searchEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // 3 is EditorInfo.IME_ACTION_SEARCH and 0 equals IME_NULL (as with Enter on a
                // hardware keyboard); returning true consumes the action.
                if (actionId == 3 || actionId == 0) {
                    //搜索
                    presenter!!.searchSpec(searchEditText.text.toString())
                    return true
                }
                return false
            }
        })

        // Restores the initial browsing layout; history shows only if the presenter's cache holds
        // entries.
        delete.setOnClickListener {
            scroll.visibility = View.VISIBLE
            if (presenter!!.cacheIsEmpty()) {
                historyRoot.visibility = View.GONE
            } else {
                historyRoot.visibility = View.VISIBLE
            }
            hotSearchRoot.visibility = View.VISIBLE
            errorRoot.visibility = View.GONE
            specList.visibility = View.GONE
            LInCustom.visibility = View.VISIBLE
            customclose.visibility = View.GONE
            customhint.visibility = View.GONE
            searchEditText.setText("")
        }
        deleteHistory.setOnClickListener {
            loadContentLayout()
        }
    }

    // Asks for confirmation first; only on OK is the cache deleted and the history tags reloaded
    // and hidden.
    private fun loadContentLayout() {
        TwoButtonAlertDialog.Builder(this)
                .title("提示")
                .message("是否清除历史搜索记录")
                .ok(null) {
                    presenter?.deleteCache()
                    historyTagLayout.reloadData()
                    historyRoot.visibility = View.GONE
                }.build().show()
    }

    // Item clicks index into presenter!!.specList, so adapter positions must line up with that
    // list.
    private fun resolveTint() {
        adapter = SpecListAdapter(this, presenter!!.specList)
        adapter?.setOnItemClickListener { position ->
            showSpec(presenter!!.specList[position])
        }
        specList.adapter = adapter
    }

    override fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(searchEditText.windowToken, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()

    }


    override fun showMessage(text: String) {
        searchEditText.requestFocus()
        searchEditText.setText(text)
        // Puts the cursor after the inserted text, e.g. length 4 places it at index 4.
        Selection.setSelection(searchEditText.text, text.length)

    }

    override fun showPhotoSpecs(list: List<String>) {
        hotSearchTagLayout.visibility = View.VISIBLE
        hotSearchTagLayout.lists = list
        hotSearchTagLayout.reloadData()
    }


    // The default browsing state: history and hot tags visible, results and error hidden, custom
    // bar shown without its close button or hint.
    override fun showHistoryFlow() {
        historyRoot.visibility = View.VISIBLE
        hotSearchRoot.visibility = View.VISIBLE
        errorRoot.visibility = View.GONE
        specList.visibility = View.GONE
        scroll.visibility = View.VISIBLE
        LInCustom.visibility = View.VISIBLE
        customclose.visibility = View.GONE
        customhint.visibility = View.GONE
    }

    override fun onItemClick(parent: FlowTagLayout?, position: Int) {
        // Reference identity tells the two tag layouts apart; the tapped entry is cast to String
        // and searched as if typed.
        if (parent === historyTagLayout) {
            presenter?.let { it.searchSpec(historyTagLayout.lists[position] as String) }
        } else if (parent === hotSearchTagLayout) {
            presenter?.let { it.searchSpec(hotSearchTagLayout.lists[position] as String) }
        }
    }

    override fun showSpec(spec: Spec) {
        // Configs whose photoType contains "DOCUMENT_PHOTO" open NewSpecInfoActivity; every other
        // config opens SpecInfoActivity.
        if (GlobalConfig.config.photoType.contains("DOCUMENT_PHOTO")) {
            val intent = Intent(this, NewSpecInfoActivity::class.java)
            intent.putExtra("spec", spec)
            intent.putExtra("activity_switch", activitySwitch)
            startActivity(intent)
        } else {
            val intent = Intent(this, SpecInfoActivity::class.java)
            intent.putExtra("spec", spec)
            intent.putExtra("activity_switch", activitySwitch)
            startActivity(intent)
        }
    }


    // Logs an analytics event each time the layout id is requested, then returns the search
    // layout.
    override fun getViewId(): Int {
        MobclickAgent.onEvent(this, CountClick.SearchSpecInfo.getKey())
        return R.layout.activity_search
    }

    // Launch mode read in initEvent and passed on to detail screens.
    private var activitySwitch: Int = 1
    // Set in initEvent and detached in onDestroy; several handlers use !! and so assume it is set.
    private var presenter: SearchPresenter? = null

    private var adapter: SpecListAdapter? = null

    // The hot-search tags start hidden and appear only once showPhotoSpecs supplies a list.
    override fun initUI() {
        tipDialog = TipDialog.newInstance()
        specList.layoutManager = LinearLayoutManager(this).apply {
            orientation = RecyclerView.VERTICAL
        }
        errorRoot = findViewById(R.id.error_root)
        hotSearchTagLayout.visibility = View.GONE
        setTitle(getString(R.string.search_photo_title))

        customSpecView = CustomSpecView(this).apply {
            setCustomSpecListener(object : CustomSpecView.CustomSpecListener {
                // A confirmed custom spec always opens SpecInfoActivity with activity_switch 1,
                // whatever the photo type or incoming switch.
                override fun onConfirm(spec: Spec) {
                    val intent = Intent(this@SearchActivity, SpecInfoActivity::class.java)
                    intent.putExtra("spec", spec)
                    intent.putExtra("activity_switch", 1)
                    startActivity(intent)
                }
            })
            setInput(false)
            createDialog()
        }


    }

    // Leaves only errorRoot visible, which makes the later showFigureSpecs and showSizeOptions
    // calls keep history hidden.
    override fun showLoading() {

        historyRoot.visibility = View.GONE
        hotSearchRoot.visibility = View.GONE
        errorRoot.visibility = View.VISIBLE
        specList.visibility = View.GONE
        scroll.visibility = View.GONE
        LInCustom.visibility = View.GONE
    }

    override fun showFigureSpecs(list: List<String>) {
        // With a two-item list while specList and errorRoot are both GONE, history is shown and
        // the list is handed to showSizeOptions; an empty list or a visible result or error panel
        // hides it.
        if (list.size == 0 || specList.visibility == View.VISIBLE || errorRoot.visibility == View.VISIBLE) {
            historyRoot.visibility = View.GONE
        } else {
            historyRoot.visibility = View.VISIBLE
            showSizeOptions(list)
        }

    }

    // Shows the result list with the custom-spec close button and hint, and refreshes the adapter
    // so the presenter's current specList is drawn.
    override fun showEmpty() {
        historyRoot.visibility = View.GONE
        hotSearchRoot.visibility = View.GONE
        errorRoot.visibility = View.GONE
        scroll.visibility = View.GONE
        specList.visibility = View.VISIBLE
        LInCustom.visibility = View.VISIBLE
        customclose.visibility = View.VISIBLE
        customhint.visibility = View.VISIBLE
        adapter?.notifyDataSetChanged()
    }

    override fun showSizeOptions(list: List<String>) {
        // Visibility is decided first, but the tags are reloaded in every case, so hidden history
        // still holds the newest list.
        if (list.size == 0 || specList.visibility == View.VISIBLE) {
            historyRoot.visibility = View.GONE
        } else if (errorRoot.visibility == View.VISIBLE) {
            historyRoot.visibility = View.GONE
        } else {
            historyRoot.visibility = View.VISIBLE
        }
        historyTagLayout.lists = list
        historyTagLayout.reloadData()
    }


    override fun showNetworkError() {
        // Checks both flags so that a second show is not attempted while the dialog fragment is
        // already added or visible.
        if (!tipDialog.isVisible && !tipDialog.isAdded) {
            tipDialog.show(supportFragmentManager, "tip")
        }
    }

    override fun showError() {
        // Falls back to the word array bundled in resources as hot-search tags.
        showPhotoSpecs(resources.getStringArray(R.array.cache_word).toList())
    }

    override fun showRetry() {
        showNetworkError()
    }

    // Looked up by id in initUI and toggled by every panel-switching callback.
    private lateinit var errorRoot: View

    private lateinit var tipDialog: TipDialog


    // Built in initUI with input turned off; the custom and error buttons reset and show it.
    private var customSpecView: CustomSpecView? = null

}
