/*
 * Shows a web page in a data-bound WebView, by default the payment rules page. The address comes
 * from the "url" intent extra, or a fixed address when that extra is null or empty. The chrome
 * client drives a progress bar from load progress. The view client keeps followed links inside the
 * same WebView and copies each finished page's title into the binding.
 */
package com.cymezo.ErcunIDPhoto.activity;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.activity.base.BaseActivity;
import com.cymezo.ErcunIDPhoto.databinding.PayRuleBinding;
import com.cymezo.ErcunIDPhoto.util.LogUtil;

public class PayRuleActivity extends BaseActivity {

    private PayRuleBinding binding;
    /**
     * Hiding the bar at 100 and showing it for any lower value lets one view follow every page
     * load, including links opened later.
     */
    private WebChromeClient chromeClient = new WebChromeClient(){
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            LogUtil.debug("progress: "+newProgress);
            // At 100 the bar is hidden; a later load in the same view shows it again.
            if (newProgress==100){
              binding.progressBar.setVisibility(View.GONE);
            }else {
                binding.progressBar.setVisibility(View.VISIBLE);
                binding.progressBar.setProgress(newProgress);
            }

        }
    };
    private WebViewClient webViewClient = new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here and returning true keeps navigation inside this WebView
            // instead of handing the link to another app.
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The title is set once the page finishes, since the document title is not known
            // before that.
            binding.setTitle(view.getTitle());
        }
    };
    private String url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       binding= DataBindingUtil.setContentView(this,R.layout.activity_payrule);
    }

    /**
     * Runs each time the screen comes into view, so the address is read again and the page reloads
     * when the user returns.
     */
    @Override
    protected void onStart() {
        super.onStart();

       String tempUrl=getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(tempUrl)){
            url=tempUrl;
        }else {
            url="http://www.service.example/payrule";
        }

        initWebView();

    }

    private void initWebView() {
       WebSettings webSettings= binding.webView.getSettings();
        // JavaScript is on for the page's scripts; wide viewport with overview mode fits a
        // desktop-width page to the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        binding.webView.loadUrl(url);
        binding.webView.setWebViewClient(webViewClient);
        binding.webView.setWebChromeClient(chromeClient);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
