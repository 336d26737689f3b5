/*
 * Runs the payment step for a layout order: the user picks Alipay or WeChat, the app fetches
 * payment parameters from the server, hands them to that payment SDK, then confirms the payment
 * with the server and opens PayResultActivity. payment() picks one of four request methods from
 * the "from" extra and useAlipay. Alipay reports back on a worker thread that calls confirmOrder
 * directly, while WeChat reports back through a WECHAT_PAYMENT_ACTION broadcast to
 * PaymentResultReceiver. The progress dialog shown by payment() stays up until a failure branch or
 * the confirmation callback dismisses it, and settingsStore records each order as paying and then
 * paid.
 */
package com.cymezo.ErcunIDPhoto.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.activity.base.BaseActivity;
import com.cymezo.ErcunIDPhoto.api.ApiClient;
import com.cymezo.ErcunIDPhoto.api.ApiService;
import com.cymezo.ErcunIDPhoto.domain.bean.PayBean;
import com.cymezo.ErcunIDPhoto.main.MainActivity;
import com.cymezo.ErcunIDPhoto.domain.bean.WxPayBean;
import com.cymezo.ErcunIDPhoto.domain.bean.base.BaseBean;
import com.cymezo.ErcunIDPhoto.util.LogUtil;
import com.cymezo.ErcunIDPhoto.util.SpecCountStore;
import com.cymezo.idPhotoVerify.util.AppUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.ResponseBody;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 排版订单的支付界面
 */
public class ComposingPaymentActivity extends BaseActivity {

    /**
     * Broadcast action that PaymentResultReceiver listens for; whatever delivers the WeChat result
     * must send an Intent with this action and an int "code" extra.
     */
    public static final String WECHAT_PAYMENT_ACTION = "wechat_payment_action";
    private static final int normalIconRes = R.mipmap.choicenormal_icon;
    private static final int choosingIconRes = R.mipmap.pay_choosing;
    /**
     * Sent to confirmOrder as pay_type, so the server can tell which SDK took the money.
     */
    private static final String PAY_TYPE_WECHAT = "2";
    private static final String PAY_TYPE_ALIPAY = "1";
    /**
     * Order id used for every payment endpoint, for the paying/paid marks in settingsStore and for
     * the detail screen; distinct from orderId below.
     */
    private String orderIdPrint;
    private CheckBox alipayCheckBox;
    private CheckBox wechatCheckBox;
    private PaymentResultReceiver resultReceiver;
    private TextView selectTitleView;
    private TextView serialNumberView;
    private LinearLayout selectLayout;
    private Button seeDetailButton;
    private Button payButton;
    private LinearLayout successLayout;
    private SpecCountStore settingsStore;
    private ProgressDialog progressDialog;
    private String serialNumber;
    /**
     * Used only by loadPayResult to fetch the result after confirmation.
     */
    private String orderId;
    private String composingPrice;
    private String from;
    /**
     * Sent as back_number with every order request; 0 when the extra is absent.
     */
    private int backNumber;

    /**
     * 默认选择支付宝支付
     */
    private boolean useAlipay = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_composing_payment);
        // Must run before initViews, which writes composingPrice and serialNumber into their
        // views.
        readIntentExtras();
        initViews();
        settingsStore = new SpecCountStore(this);
        resultReceiver = new PaymentResultReceiver();
        // Registered for the whole life of the screen and unregistered in onDestroy, so a WeChat
        // result arriving after the SDK returns is still caught.
        registerReceiver(resultReceiver, new IntentFilter(WECHAT_PAYMENT_ACTION));
    }

    private void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        // The isFinishing check avoids dismissing while the activity is going away, since network
        // callbacks can arrive after the user leaves.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    private void initViews() {
        //初始化加载动画
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载中...");
        // Not cancelable, so the user cannot start a second payment while one is in flight.
        progressDialog.setCancelable(false);
        //初始化控件
        alipayCheckBox = (CheckBox) findViewById(R.id.pay_checkbox_alipay);
        selectTitleView = (TextView) findViewById(R.id.payment_select_title);
        wechatCheckBox = (CheckBox) findViewById(R.id.pay_checkbox_wechat);
        serialNumberView = (TextView) findViewById(R.id.payment_serial_number);
        selectLayout = (LinearLayout) findViewById(R.id.payment_select_layout);
        seeDetailButton = (Button) findViewById(R.id.payment_see_detail_btn);
        payButton = (Button) findViewById(R.id.payment_pay_btn);
        successLayout = (LinearLayout) findViewById(R.id.payment_on_success_layout);

        TextView rootWordView = (TextView) findViewById(R.id.payment_root_word);
        rootWordView.setText(composingPrice);
        serialNumberView.setText(serialNumber);

        // Alipay starts highlighted to match useAlipay's default of true.
        alipayCheckBox.setBackgroundResource(choosingIconRes);
        wechatCheckBox.setBackgroundResource(normalIconRes);
    }

    public void readIntentExtras() {
        //支付需要的订单号
        orderIdPrint = getIntent().getStringExtra("order_id_print");
        serialNumber = getIntent().getStringExtra("serial_number");
        orderId = getIntent().getStringExtra("order_id");
        String composingPrice = getIntent().getStringExtra("composing_price");
        // The composing_price extra must be present, since contains is called on it directly. The
        // price is cut to its integer part, so "12.50" becomes "12"; split takes a regex, hence
        // the escaped dot.
        if (composingPrice.contains(".")) {
            this.composingPrice = composingPrice.split("\\.")[0];
        } else {
            this.composingPrice = composingPrice;
        }
        from = getIntent().getStringExtra("from");
        backNumber = getIntent().getIntExtra("back_number", 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The detail button is shown only once payment has succeeded, so leaving from that
                // state returns to MainActivity rather than to the previous screen.
                if (seeDetailButton.getVisibility() == View.GONE) {
                    finish();
                } else {
                    startActivity(new Intent(ComposingPaymentActivity.this, MainActivity.class));
                    finish();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (seeDetailButton.getVisibility() == View.GONE) {
            finish();
        } else {
            startActivity(new Intent(ComposingPaymentActivity.this, MainActivity.class));
            finish();
        }
        super.onBackPressed();
    }

    /**
     * 跳转到支付界面
     */
    public void payment(View v) {
        showProgress();
        // Any "from" value other than exactly "local", including null or empty, goes to the
        // regular endpoints; only "local" uses the local ones.
        if (TextUtils.isEmpty(from) || !"local".equals(from)) {
            if (useAlipay) {
                requestAlipayOrder();
            } else {
                requestWechatOrder();
            }
        } else {
            if (useAlipay) {
                requestLocalAlipayOrder();
            } else {
                requestLocalWechatOrder();
            }
        }
    }

    /**
     * 选择微信支付
     */
    public void selectWechat(View v) {
        useAlipay = false;
        alipayCheckBox.setBackgroundResource(normalIconRes);
        wechatCheckBox.setBackgroundResource(choosingIconRes);
    }

    /**
     * 选择支付宝支付
     */
    public void selectAlipay(View v) {
        useAlipay = true;
        alipayCheckBox.setBackgroundResource(choosingIconRes);
        wechatCheckBox.setBackgroundResource(normalIconRes);
    }

    /**
     * Created on the main thread, so messages sent from the Alipay worker thread are handled
     * there, where the dialog and toast may be touched. Only what == 0 is handled: it closes the
     * dialog and shows a failure message.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    dismissProgress();
                    LogUtil.showMessage("支付失败", 1);
                    break;
            }
        }
    };


    /**
     * 请求支付宝支付信息
     */
    private void requestAlipayOrder() {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("back_number", backNumber + "");
        // print_type is "1" when the truncated price text equals the composing_pay_fifteen string,
        // otherwise "2", so a price such as "15.00" is compared as "15".
        params.put("print_type", composingPrice.equals(getResources().getString(R.string.composing_pay_fifteen)) ? "1" : "2");
        Call<PayBean> call = service.getAlipayOrder(orderIdPrint, params);
        call.enqueue(new Callback<PayBean>() {

            @Override
            public void onResponse(Call<PayBean> call, Response<PayBean> response) {
                PayBean payBean = response.body();
                if (payBean == null || !payBean.getCode().equals("200")) {
                    dismissProgress();
                    LogUtil.showMessage("获取支付信息失败", 1);
                } else {
                    // The order is marked as paying before control leaves the app, so the store
                    // reflects the attempt even if the user never comes back.
                    settingsStore.markPaying(orderIdPrint);
                    final String orderString = payBean.getOrder_string();
                    // payV2 blocks until the user finishes in the Alipay flow, so it runs off the
                    // main thread.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(ComposingPaymentActivity.this);
                            Map<String, String> result = alipay.payV2(orderString, true);
                            // resultStatus "9000" is the only value treated as success; any other
                            // status counts as failure.
                            if (result.get("resultStatus").equals("9000")) {//支付成功
                                confirmOrder(orderIdPrint, "1");
                            } else {
                                // Unlike the local variant, a failed remote Alipay payment also
                                // opens the result screen with status 0 before the failure message
                                // is posted.
                                PayResultActivity.start(ComposingPaymentActivity.this, 0, "", serialNumber, composingPrice);
                                messageHandler.sendEmptyMessage(0x0);
                            }
                        }
                    };
                    thread.start();
                }
            }

            @Override
            public void onFailure(Call<PayBean> call, Throwable t) {
                showFetchOrderError();
                dismissProgress();
            }
        });
    }

    /**
     * 请求本地支付宝支付信息
     */
    private void requestLocalAlipayOrder() {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("back_number", backNumber + "");
        // Same print_type rule as requestAlipayOrder.
        params.put("print_type", composingPrice.equals(getResources().getString(R.string.composing_pay_fifteen)) ? "1" : "2");
        Call<PayBean> call = service.getLocalAlipayOrder(orderIdPrint, params);
        call.enqueue(new Callback<PayBean>() {

            @Override
            public void onResponse(@NonNull Call<PayBean> call, @NonNull Response<PayBean> response) {
                PayBean payBean = response.body();
                if (payBean == null || !payBean.getCode().equals("200")) {
                    dismissProgress();
                    LogUtil.showMessage("获取支付信息失败", 1);
                } else {
                    settingsStore.markPaying(orderIdPrint);
                    final String orderString = payBean.getOrder_string();
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(ComposingPaymentActivity.this);
                            Map<String, String> result = alipay.payV2(orderString, true);
                            if (result.get("resultStatus").equals("9000")) {//支付成功
                                confirmOrder(orderIdPrint, "1");
                            } else {
                                // On failure this path only posts the failure message and does not
                                // open the result screen.
                                messageHandler.sendEmptyMessage(0x0);
                            }
                        }
                    };
                    thread.start();
                }
            }

            @Override
            public void onFailure(Call<PayBean> call, Throwable t) {
                showFetchOrderError();
                dismissProgress();
            }
        });
    }

    /**
     * 请求微信支付信息
     */
    private void requestWechatOrder() {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("back_number", backNumber + "");
        params.put("print_type", composingPrice.equals(getResources().getString(R.string.composing_pay_fifteen)) ? "1" : "2");
        Call<WxPayBean> call = service.getWechatOrder(orderIdPrint, params);
        call.enqueue(new Callback<WxPayBean>() {

            @Override
            public void onResponse(Call<WxPayBean> call, Response<WxPayBean> response) {
                WxPayBean payBean = response.body();
                // A missing body and a non-"200" code both show the same message.
                if (payBean == null) {
                    LogUtil.showMessage("获取支付信息失败", 1);
                    dismissProgress();
                } else if (!payBean.getCode().equals("200")) {
                    dismissProgress();
                    LogUtil.showMessage("获取支付信息失败", 1);
                } else {
                    settingsStore.markPaying(orderIdPrint);
                    // The server supplies every signed field of the PayReq; the request only works
                    // if these values match the order the server created.
                    WxPayBean.PayString orderString = payBean.getOrder_string();
                    IWXAPI wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");
                    wxApi.registerApp("YOUR_WECHAT_APP_ID");

                    PayReq request = new PayReq();
                    request.appId = "YOUR_WECHAT_APP_ID";
                    request.nonceStr = orderString.getNoncestr();
                    // "Sign=WXPay" is the fixed package value the WeChat SDK expects for app
                    // payments.
                    request.packageValue = "Sign=WXPay";
                    request.partnerId = orderString.getPartnerid();
                    request.prepayId = orderString.getPrepayid();
                    request.timeStamp = orderString.getTimestamp();
                    request.sign = orderString.getSign();
                    // sendReq returns at once; the outcome arrives later as a
                    // WECHAT_PAYMENT_ACTION broadcast, so the progress dialog stays up until then.
                    wxApi.sendReq(request);
                }
            }

            @Override
            public void onFailure(@NonNull Call<WxPayBean> call, @NonNull Throwable t) {
                showFetchOrderError();
                dismissProgress();
            }
        });
    }

    /**
     * 请求本地微信支付信息
     */
    private void requestLocalWechatOrder() {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("back_number", backNumber + "");
        params.put("print_type", composingPrice.equals(getResources().getString(R.string.composing_pay_fifteen)) ? "1" : "2");
        Call<WxPayBean> call = service.getLocalWechatOrder(orderIdPrint, params);
        call.enqueue(new Callback<WxPayBean>() {

            @Override
            public void onResponse(@NonNull Call<WxPayBean> call, @NonNull Response<WxPayBean> response) {
                WxPayBean payBean = response.body();
                if (payBean == null) {
                    LogUtil.showMessage("获取支付信息失败", 1);
                    dismissProgress();
                } else if (!payBean.getCode().equals("200")) {
                    dismissProgress();
                    LogUtil.showMessage("获取支付信息失败", 1);
                } else {
                    // Identical to requestWechatOrder except for the local order endpoint.
                    settingsStore.markPaying(orderIdPrint);
                    WxPayBean.PayString orderString = payBean.getOrder_string();
                    IWXAPI wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");
                    wxApi.registerApp("YOUR_WECHAT_APP_ID");

                    PayReq request = new PayReq();
                    request.appId = "YOUR_WECHAT_APP_ID";
                    request.nonceStr = orderString.getNoncestr();
                    request.packageValue = "Sign=WXPay";
                    request.partnerId = orderString.getPartnerid();
                    request.prepayId = orderString.getPrepayid();
                    request.timeStamp = orderString.getTimestamp();
                    request.sign = orderString.getSign();
                    wxApi.sendReq(request);
                }
            }

            @Override
            public void onFailure(@NonNull Call<WxPayBean> call, @NonNull Throwable t) {
                showFetchOrderError();
                dismissProgress();
            }
        });
    }


    private void showFetchOrderError() {
        LogUtil.showMessage("获取支付信息失败", 1);
    }

    private String getChannel() {//获取渠道信息
        String channel = AppUtils.INSTANCE.getChannel(getApplicationContext());
        // Logs the channel before returning it for the confirmation request.
        Log.e("leqi", channel);
        return channel;
    }

    /**
     * type is "1" for Alipay and "2" for WeChat, as passed by the callers. The orderId parameter
     * is orderIdPrint from the callers and shadows the field of the same name.
     */
    private void confirmOrder(final String orderId, final String type) {
        Log.d("order_id", orderId);
        // The confirmation request is sent 1500 ms after the SDK reports success, on the Timer's
        // own thread rather than the caller's.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                ApiService service = ApiClient.getInstance().create(ApiService.class);
                Map<String, String> params = new HashMap<>();
                params.put("channel", getChannel());
                params.put("pay_type", type);
                Call<BaseBean> call = service.confirmPayment(orderId,params);
                Log.d("URL","网址是：  "+ call.request().url());
                call.enqueue(new Callback<BaseBean>() {
                    @Override
                    public void onResponse(Call<BaseBean> call, Response<BaseBean> response) {
                        BaseBean baseBean = response.body();
                        if (baseBean == null){
                            LogUtil.showError("未获取有效信息");
                            dismissProgress();
                        }else{
                            if (baseBean.getCode().equals("200")){
                                dismissProgress();
                                // Marks the print order id as paid, then loads the result using
                                // the field orderId, the id from the "order_id" extra, not this
                                // method's parameter.
                                settingsStore.markPaid(orderId);
                                Log.d("PAY","支付完成");
                                // The progress dialog is closed before the result lookup, so no
                                // dialog is shown while loadPayResult runs.
                                loadPayResult(ComposingPaymentActivity.this.orderId);
                            }else{
                                LogUtil.showError("未获取有效信息");
                                dismissProgress();
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<BaseBean> call, Throwable t) {
                        LogUtil.showError("未获取有效信息");
                        dismissProgress();
                    }
                });
            }
        }, 1500);
    }

    private void showPaySuccessLayout() {
        payButton.setVisibility(View.GONE);
        seeDetailButton.setVisibility(View.VISIBLE);
        selectLayout.setVisibility(View.GONE);
        selectTitleView.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // The null check and reset keep a second onDestroy pass from unregistering a receiver that
        // is no longer registered.
        if (resultReceiver != null) {
            unregisterReceiver(resultReceiver);
            resultReceiver = null;
        }
        super.onDestroy();
    }

    public void seeOrderDetail(View v) {
        Intent intent = new Intent(ComposingPaymentActivity.this, ComposingInfoActivity.class);
        // The detail screen is keyed by the print order id, the same id used to pay.
        intent.putExtra("order_id_print", orderIdPrint);
        startActivity(intent);
    }

    private class PaymentResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "code" extra defaults to 100, so only an explicit 0 confirms the order as
            // a WeChat payment; anything else just closes the dialog.
            int errorCode = intent.getIntExtra("code", 100);
            if (errorCode == 0) {
                confirmOrder(orderIdPrint, "2");
            } else {
                dismissProgress();
            }
        }
    }

    private void loadPayResult(final String orderId) {
        Call<ResponseBody> call = ApiClient.getInstance().create(ApiService.class).getPayResult(orderId);
        LogUtil.log("网址是" + call.request().url().toString());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // The response body is not read: any HTTP response marks the order paid and opens
                // the result screen with status 1, and only a failed request opens it with status
                // 0 and no order id.
                settingsStore.markPaid(orderId);
                PayResultActivity.start(ComposingPaymentActivity.this, 1, orderIdPrint, serialNumber, composingPrice);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                PayResultActivity.start(ComposingPaymentActivity.this, 0, "", serialNumber, composingPrice);
                LogUtil.log("请求失败：" + call.request().url() + t.toString());
            }
        });
    }
}
