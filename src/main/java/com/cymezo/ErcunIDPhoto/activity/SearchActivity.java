/*
 * Lets the user search photo specifications by keyword and shows the matches, a history of past
 * keywords and a list of hot keywords, switching which of four areas (history, error, hot words,
 * results) is visible. A search starts from the search box's search action or from a tap on a
 * history or hot tag; search() fills the box, sends the request and, on reply, records the keyword
 * through addHistory() and shows either the result list, the empty-result error area, or the
 * history and hot areas again. The history list cacheWords is loaded from and saved back to
 * SpecCountStore, and each change is reloaded into the history tags. Tapping a result opens
 * SpecInfoActivity with the chosen Spec and the activity_switch value this screen was started
 * with.
 */
package com.cymezo.ErcunIDPhoto.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.activity.base.BaseActivity;
import com.cymezo.ErcunIDPhoto.adapter.SpecListAdapter;
import com.cymezo.ErcunIDPhoto.api.ApiClient;
import com.cymezo.ErcunIDPhoto.api.ApiService;
import com.cymezo.ErcunIDPhoto.domain.Spec;
import com.cymezo.ErcunIDPhoto.domain.bean.SpecBean;
import com.cymezo.ErcunIDPhoto.fragment.TipDialog;
import com.cymezo.ErcunIDPhoto.util.ListViewHelper;
import com.cymezo.ErcunIDPhoto.util.LogUtil;
import com.cymezo.ErcunIDPhoto.util.SpecCountStore;
import com.cymezo.ErcunIDPhoto.view.SearchEditText;
import com.cymezo.ErcunIDPhoto.view.Tag.FlowTagLayout;
import com.cymezo.ErcunIDPhoto.view.Tag.OnTagClickListener;
import com.umeng.onlineconfig.OnlineConfigAgent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends BaseActivity
        implements View.OnTouchListener, AdapterView.OnItemClickListener,
        SearchEditText.OnForkClickListener, SearchEditText.OnSearchClickListener,
        SearchEditText.OnTextChangeListener, OnTagClickListener {
    /**
     * Key passed to the online config service in onStart; the value it returns is parsed as a JSON
     * array of hot keywords.
     */
    private static final String hotSearchKey = "hot_search";

    private LinearLayout searchRootLayout;
    private SearchEditText searchEditText;
    private TextView searchTipText; //搜索框提示文本

    private LinearLayout cacheRoot; //搜索缓存区域的根，包括标题和底下红线
    private FlowTagLayout cacheTagLayout; //缓存区域的标签
    private LinearLayout hotWordRoot; //搜索下部热门搜索的根
    private FlowTagLayout hotWordTagLayout; //热搜标签
    private RelativeLayout errorRoot; //查询结果失败的根
    private LinearLayout resultLayout;
    private ListView specListView;

    private View hotWordRootLine; //缓存清除按钮和热门搜索区域顶部的那条线

    private List<Spec> specList;
    private SpecListAdapter specAdapter;
    private SpecCountStore cacheStore;
    private ProgressDialog progressDialog;
    /**
     * History keywords, newest first, capped at 10 by addHistory; read from cacheStore in onStart
     * and written back on each change.
     */
    private List<String> cacheWords;
    /**
     * Hot keywords from online config, or from the cache_word string array when the config value
     * is empty; indexed by tag position in onItemClick.
     */
    private List<String> hotWords;
    private TipDialog tipDialog; //提醒如何上传证件照
    /**
     * Read from the starting intent (default 0) and only forwarded to SpecInfoActivity, which uses
     * 0 to mean picking a photo to check and any other value to mean taking a new one.
     */
    private int activitySwitch = 0;
    /**
     * Subscription of the delayed tip check started in onResume; disposed in onPause so a pending
     * check does not run after the screen has paused.
     */
    private Disposable disposable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spec_search);

        progressDialog = new ProgressDialog(SearchActivity.this);
        progressDialog.setMessage("正在努力加载中...");
        tipDialog = TipDialog.newInstance();
        activitySwitch = getIntent().getIntExtra("activity_switch", 0);
        cacheStore = new SpecCountStore(this);
        specList = new ArrayList<>();
        specAdapter = new SpecListAdapter(this, specList);

        // Views must be looked up before bindListeners attaches the adapter and listeners to them.
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        searchRootLayout.setOnTouchListener(this);
        specListView.setAdapter(specAdapter);
        searchEditText.setOnForkClickListener(this);
        searchEditText.setOnSearchClickListener(this);
        searchEditText.setOnTextChangeListener(this);

        specListView.setOnItemClickListener(this);
        hotWordTagLayout.setOnTagClickListener(this);
        cacheTagLayout.setOnTagClickListener(this);

        searchTipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isAdded check keeps a second tap from adding the same dialog fragment again
                // while it is showing.
                if (tipDialog != null && !tipDialog.isAdded()) {
                    tipDialog.show(getSupportFragmentManager(), "tip");
                }
            }
        });
    }

    private void initViews() {
        searchRootLayout = (LinearLayout) findViewById(R.id.search_activity_root);
        resultLayout = (LinearLayout) findViewById(R.id.result_layout);

        searchTipText = (TextView) findViewById(R.id.tv_search_tip);

        cacheRoot = (LinearLayout) findViewById(R.id.cache_root);
        errorRoot = (RelativeLayout) findViewById(R.id.error_root);
        hotWordRoot = (LinearLayout) findViewById(R.id.hot_word_root);

        specListView = (ListView) findViewById(R.id.spec_list_view);
        hotWordRootLine = findViewById(R.id.hot_word_root_line);

        searchEditText = (SearchEditText) findViewById(R.id.search_edit_text);
        hotWordTagLayout = (FlowTagLayout) findViewById(R.id.hotword_tag_layout);
        cacheTagLayout = (FlowTagLayout) findViewById(R.id.cache_tag_layout);
    }

    @Override
    protected void onStart() {
        super.onStart();

        //在后台线程读取热搜配置，回到主线程显示
        Observable.just(hotSearchKey).map(new Function<String, String>() {
            @Override
            public String apply(String s) throws Exception {
                return OnlineConfigAgent.getInstance().getConfigParams(SearchActivity.this, s);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // A null or empty config value falls back to the bundled array; otherwise the
                // string must be a JSON array of strings, e.g. ["a","b"] gives two tags.
                if (s == null || s.length() == 0) {
                    hotWords = Arrays.asList(getResources().getStringArray(R.array.cache_word));
                } else {
                    hotWords = JSON.parseArray(s, String.class);
                }
                hotWordTagLayout.setLists(hotWords);
                hotWordTagLayout.reloadData();
            }
        });

        //加载缓存区域
        cacheWords = cacheStore.getCacheWords();
        // onStart runs again on each return to this screen, so history is re-read from cacheStore
        // and the visibility rules below are applied against whatever result or error area is
        // currently showing.
        cacheTagLayout.setLists(cacheWords);
        //根据是否有缓存来决定是否显示缓存
        if (cacheWords == null || cacheWords.size() == 0) {
            cacheRoot.setVisibility(View.GONE);
        } else { //有缓存记录的时候
            //如果当前有结果或者显示错误信息，则不显示缓存
            if (resultLayout.getVisibility() == View.VISIBLE
                    || errorRoot.getVisibility() == View.VISIBLE) {
                cacheRoot.setVisibility(View.GONE);
            } else { //没有结果也没有错误信息，则显示缓存
                cacheRoot.setVisibility(View.VISIBLE);
                cacheTagLayout.reloadData();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // onResume subscribes anew each time, so only the latest delayed check is held here and
        // cancelled.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //延迟100毫秒后在主线程决定是否弹出提示
        Observable.just(tipDialog)
                .delay(100L, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TipDialog>() {
                    @Override
                    public void onError(Throwable e) {
                        LogUtil.showError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(TipDialog o) {
                        showTip(o);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    // Shows the tip only when cacheStore.getCount() is exactly 1 and the dialog is
                    // not already attached; commitAllowingStateLoss does not throw if the activity
                    // state has already been saved.
                    public void showTip(TipDialog d) {
                        if (d != null && cacheStore.getCount() == 1 && !d.isAdded()) {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            if (fragmentManager != null) {
                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                transaction.add(d, "tip");
                                transaction.commitAllowingStateLoss();
                                transaction.show(d);
                            }
                        }
                    }
                });
    }

    //只要触屏并且不是edit text控件的时候，就把软键盘收起来
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Called for touches no view consumed; hides the keyboard using the search box's window
        // token.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Moving focus to the root layout takes it off the search box; returning false leaves the
        // event unconsumed so normal touch handling goes on.
        searchRootLayout.requestFocus();
        return false;
    }

    @Override
    public void onItemClick(FlowTagLayout parent, int position) {
        // Tag positions index the same lists given to each layout: history tags into cacheWords,
        // hot tags into hotWords.
        if (parent == cacheTagLayout) {
            search(cacheWords.get(position));
        } else if (parent == hotWordTagLayout) {
            search(hotWords.get(position));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Steps run in a fixed order: network check, progress dialog and keyboard, filling the search
     * box, blank check, then the async request. The box is filled even for blank input, so a tag
     * tap always shows its keyword. Both callbacks add the keyword to history, so a search is
     * recorded whether or not the server answered.
     */
    private void search(final String keyword) {
        // Without a network nothing else happens: no progress dialog is shown and the search box
        // keeps its text.
        if (!ListViewHelper.isNetworkAvailable(this)) {
            LogUtil.showError("未检测到网络");
            return;
        }

        progressDialog.show();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS
        );
        searchEditText.requestFocus(); //edittext获取焦点
        searchEditText.setText(keyword); //把要搜索的字符串放进搜索框中
        Editable etext = searchEditText.getText();
        Selection.setSelection(etext, etext.length()); //把光标定位到字符串的最后
        //如果输入为空则不查询，只做提示
        if ("".equals(keyword.trim())) {
            // The progress dialog was already shown above, so it has to be dismissed before
            // returning here.
            progressDialog.dismiss();
            LogUtil.showToast("请输入有效内容", Toast.LENGTH_LONG);
            return;
        }

        // Retrofit delivers callbacks on the Android main thread, so the views below are changed
        // directly.
        Call<SpecBean> call = ApiClient.getInstance().create(ApiService.class).searchSpec(keyword);
        call.enqueue(new Callback<SpecBean>() { //得到异步请求返回的结果
            @Override
            public void onResponse(Call<SpecBean> call, Response<SpecBean> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Log.d("API", "请求的网址" + call.request().url());
                // History is added for any HTTP reply, even one with no body.
                addHistory(keyword);
                // Three outcomes: a non-empty list shows the results; an empty list shows the
                // error and hot areas; a missing body or list is treated like a connection failure
                // and shows history and hot areas with an error message.
                if (response.body() != null && response.body().getSpecs() != null) {
                    // Cleared before adding so results from an earlier search do not remain mixed
                    // in.
                    specList.clear();

                    specList.addAll(response.body().getSpecs());
                    if (specList.size() == 0) {
                        cacheRoot.setVisibility(View.GONE);
                        errorRoot.setVisibility(View.VISIBLE);
                        hotWordRoot.setVisibility(View.VISIBLE);
                        resultLayout.setVisibility(View.GONE);
                    } else {
                        cacheRoot.setVisibility(View.GONE);
                        errorRoot.setVisibility(View.GONE);
                        hotWordRoot.setVisibility(View.GONE);
                        resultLayout.setVisibility(View.VISIBLE);
                        specAdapter.notifyDataSetChanged();
                    }
                } else {
                    cacheRoot.setVisibility(View.VISIBLE);
                    errorRoot.setVisibility(View.GONE);
                    hotWordRoot.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.GONE);
                    LogUtil.showError("无法连接到服务器，请重试");
                }
            }

            @Override
            public void onFailure(Call<SpecBean> call, Throwable t) {
                //如果失败说明出现网络和连接错误
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                cacheRoot.setVisibility(View.VISIBLE);
                errorRoot.setVisibility(View.GONE);
                hotWordRoot.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
                LogUtil.showError("无法连接到服务器，请重试");
                // The keyword is kept in history even though the request failed.
                addHistory(keyword);
            }
        });

    }

    //把搜索的关键字加入tag中
    private void addHistory(String s) {
        // Null only if the store gave no list; the new list is handed to the tag layout so later
        // reloadData calls have a list to show.
        if (cacheWords == null) {
            cacheWords = new ArrayList<>();
            cacheTagLayout.setLists(cacheWords);
        }
        //去重
        for (int i = 0; i < cacheWords.size(); i++) {
            if (cacheWords.get(i).equals(s)) {
                cacheWords.remove(i);
            }
        }
        // Newest keyword goes first. Example: history [b, a] and a new search for a removes a,
        // leaving [b], then inserts it to give [a, b].
        cacheWords.add(0, s);
        //最多保留10个
        if (cacheWords.size() > 10) {
            // A single insert adds at most one entry, so removing the last (oldest) one restores
            // the cap; e.g. 10 entries plus a new keyword gives 11, then back to 10.
            cacheWords.remove(cacheWords.size() - 1);
        }
        // Saved before reloading so the store and the tags hold the same list.
        cacheStore.saveCacheWords(cacheWords);
        cacheTagLayout.reloadData();
    }

    @Override
    public void onSearchClick(View v) {
        // A blank box never reaches search()'s blank check from here: it is replaced by the fixed
        // keyword "413" first.
        String keyword = searchEditText.getText().toString();
        if (keyword.trim().equals("")) {
            keyword = "413";
        }

        search(keyword);
    }

    @Override
    public void onForkClick() {
        if (cacheWords == null || cacheWords.size() == 0) {
            cacheRoot.setVisibility(View.GONE);
        } else {
            cacheRoot.setVisibility(View.VISIBLE);
        }
        hotWordRoot.setVisibility(View.VISIBLE);
        errorRoot.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
    }

    //清除缓存
    public void deleteCache(View view) {
        // Asks for confirmation first; only the positive button changes anything.
        new AlertDialog.Builder(SearchActivity.this)
                .setTitle("提示")
                .setMessage("是否清除历史搜索记录")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //保存空的历史记录
                        cacheStore.saveCacheWords(new ArrayList<String>());
                        // Cleared in place rather than replaced, so addHistory and the tag
                        // callbacks keep working on the same list afterwards.
                        cacheWords.clear();
                        cacheTagLayout.reloadData();
                        cacheRoot.setVisibility(View.GONE);
                        // Also hides the divider line above the hot keyword area along with the
                        // history area.
                        hotWordRootLine.setVisibility(View.GONE);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes specList, the list the adapter was built from; the Spec is sent as an
        // extra and activity_switch is forwarded unchanged.
        Intent specIntent = new Intent(SearchActivity.this, SpecInfoActivity.class);
        specIntent.putExtra("spec", specList.get(position));
        specIntent.putExtra("activity_switch", activitySwitch);
        startActivity(specIntent);
    }

    @Override
    public void onTextChange(Editable s) {
        // The hint text is visible only while the search box is empty.
        if (TextUtils.isEmpty(s.toString())) {
            searchTipText.setVisibility(View.VISIBLE);
        } else {
            searchTipText.setVisibility(View.GONE);
        }
    }
}
