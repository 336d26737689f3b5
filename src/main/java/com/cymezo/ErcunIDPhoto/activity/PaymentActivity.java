/*
 * Runs the payment screen for one order. It reads the order and its price from the launching
 * intent, and lets the user lower the price by checking a promotion code, sharing to WeChat
 * Moments or leaving a market review. It then pays through Alipay or WeChat, using local or
 * regular endpoints, or asks the server for an extract code straight away when the payable amount
 * reaches zero. A paid order is confirmed with the server after a delay, its image files are
 * downloaded and announced to the media scanner, and the flow ends by opening ExtractPicActivity
 * and finishing. fee is the shared price state: the share, comment and promotion steps lower it or
 * read it, and updatePriceDisplay or checkPromotionCode recompute the payable amount and
 * isFreePaid from it.
 */
package com.cymezo.ErcunIDPhoto.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.activity.base.BaseActivity;
import com.cymezo.ErcunIDPhoto.api.ApiClient;
import com.cymezo.ErcunIDPhoto.api.ApiService;
import com.cymezo.ErcunIDPhoto.domain.bean.CommentBean;
import com.cymezo.ErcunIDPhoto.domain.bean.GenerateExtractCodeBean;
import com.cymezo.ErcunIDPhoto.domain.bean.PayBean;
import com.cymezo.ErcunIDPhoto.domain.bean.PromotionBean;
import com.cymezo.ErcunIDPhoto.domain.bean.WxPayBean;
import com.cymezo.ErcunIDPhoto.domain.bean.base.BaseBean;
import com.cymezo.ErcunIDPhoto.util.ActivityUtil;
import com.cymezo.ErcunIDPhoto.util.DiscountCodeTransformation;
import com.cymezo.ErcunIDPhoto.util.FileSaver;
import com.cymezo.ErcunIDPhoto.util.LogUtil;
import com.cymezo.ErcunIDPhoto.util.SpecCountStore;
import com.cymezo.idPhotoVerify.ui.order.ExtractPicActivity;
import com.cymezo.idPhotoVerify.util.AppUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The pay button is handled through onClick. The other clickable rows use the public methods that
 * take a single View (selectAlipay, shareToFriend and the rest); nothing in this class calls them,
 * and their shape is the one Android needs for methods named in a layout's onClick attribute.
 */
public class PaymentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sent as pay_type by confirmOrder; each payment path passes the value that matches how the
     * money was taken.
     */
    private static final String PAY_TYPE_ALIPAY = "1";
    private static final String PAY_TYPE_WECHAT = "2";
    /**
     * Action the receiver is registered for in onCreate; a broadcast with this action and an int
     * extra "code" reports the WeChat payment outcome.
     */
    public static final String WECHAT_PAYMENT_ACTION = "wechat_payment_action";

    /**
     * Backgrounds swapped between the two pay checkboxes; which method is selected is read from
     * useAlipay, not from the checkboxes' checked state.
     */
    private static final int uncheckedIconRes = R.mipmap.choicenormal_icon;
    private static final int checkedIconRes = R.mipmap.pay_choosing;
    private EditText discountEdit;
    private CheckBox checkboxAlipay;
    private CheckBox checkboxWechat;
    private TextView rootWord;
    private TextView suffix;
    private RelativeLayout discountLayout;
    private RelativeLayout shouldPayLayout;
    private RelativeLayout commentLayout;
    private RelativeLayout shareLayout;
    private TextView shouldPaySuffix;
    private TextView shouldPayRootWord;
    private LinearLayout shareContainer;
    private RelativeLayout discountRootLayout;
    private TextView discountRootWord;
    private TextView discountSuffix;
    private Button payButton;
    private String fromSource;
    private PaymentResultReceiver resultReceiver;
    /**
     * Timestamps in milliseconds used for debouncing: the pay button ignores clicks within 2000 ms
     * of the last accepted one, and sharing ignores taps within 3000 ms.
     */
    private long lastClickTime = 0;
    private long lastShareTime = 0;
    private String orderId;
    /**
     * Comes from the intent with a default of 1; only other values add a "check" parameter to the
     * payment requests.
     */
    private int isChecked;
    /**
     * True while the discount field has text; the pay button then checks the promotion code
     * instead of starting a payment.
     */
    private boolean hasDiscountInput;
    private boolean useAlipay = true;
    /**
     * Price in currency units; cents are taken as (int)(fee * 100), and the share and comment
     * rewards each lower it by 1, clamped at 0.
     */
    private float fee;
    private CompositeDisposable compositeDisposable;
    private String specName;
    /**
     * Set only after the server accepts a code in checkPromotionCode; sent with every payment and
     * extract-code request, and empty otherwise.
     */
    private String promotionCode = "";
    /**
     * True when the computed payable amount is 0, so onClick requests an extract code instead of
     * starting a payment.
     */
    private boolean isFreePaid = false;
    private int backNumber;
    private String extraCode = "";
    private String specId;
    private String serialNumber;
    private int isPrint;
    private String orderIdPrint;
    private ProgressDialog progressDialog;
    private String composingUrl;
    private String url;
    private boolean keyboardVisible;


    // 分享有效的标志
    private int isShared_ = 0;
    // 评论有效的标志
    private int isCommented_ = 0;

    /**
     * Stays 0 until shareToMarket's callback runs; 1 means a market chooser opened and onStop
     * records the comment, 2 means a market app opened directly and onPause records it.
     */
    int marketReturnState;

    /**
     * Persists the control status, the per-order share flags, the comment flag and the used-order
     * marks across launches.
     */
    SpecCountStore specCountStore;

    /**
     * Order matters here. Intent extras come first so that fee and orderId exist, the saved bundle
     * then replaces fee and the comment flag, and the views must exist before updateFeeText, the
     * visibility rules and updatePriceDisplay touch them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Its own layout: activity_payment is the newer payment screen's.
        setContentView(R.layout.activity_photo_payment);
        specCountStore = new SpecCountStore(this);
        compositeDisposable = new CompositeDisposable();

        // If order_id is missing, readIntentExtras calls finish(). That only schedules the close,
        // so the rest of onCreate still runs.
        readIntentExtras();
        if (savedInstanceState != null) {
            LogUtil.debug("savedInstanceState");
            // A restored fee already has any earlier share or comment deduction applied, which is
            // why the share branch below skips its deduction when a bundle exists.
            fee = savedInstanceState.getFloat("fee");
            isCommented_ = savedInstanceState.getInt("isCommented_");
        }
        initViews();

        // The receiver stays registered until onDestroy, so a WeChat result broadcast that arrives
        // while the screen is in the background still reaches confirmOrder.
        resultReceiver = new PaymentResultReceiver();
        registerReceiver(resultReceiver, new IntentFilter(WECHAT_PAYMENT_ACTION));
        updateFeeText();
       
        // The cached status sets the comment row at once; checkControlStatus then asks the server
        // and updates the rows only if the server's value differs.
        int status = specCountStore.getControlStatus();
        if (status == 0) {
            // 不显示评论
            commentLayout.setVisibility(View.GONE);
        } else if (status == 1){
            // 显示评论
            commentLayout.setVisibility(View.VISIBLE);
        }

        checkControlStatus(status);

        // 如果评论过，则直接让评论不可见
        if (specCountStore.isCommented()) {
            commentLayout.setVisibility(View.GONE);
        }

        // 如果分享过
        if (specCountStore.isShared(orderId)) {
            // Example: a fee of 3 from the intent becomes 2 on a fresh start; after recreation the
            // saved 2 is kept as it is.
            if (savedInstanceState == null) fee -= 1f;
            isShared_ = 1;
            if (fee < 0) {
                fee = 0;
            }
            // Reason 0 recomputes the payable amount without showing a reward message.
            updatePriceDisplay(0);
            
        }
    }

    /**
     * Works as a two-step button. While the discount field has text, a click only validates the
     * code; a successful checkPromotionCode clears hasDiscountInput, so the next click pays.
     */
    @Override
    public void onClick(View v) {

        LogUtil.debug("textChange: " + hasDiscountInput);
        if (hasDiscountInput) {
            checkPromotionCode(discountEdit.getText().toString());
        } else {
            // The progress dialog shown here stays up until a failure callback, the WeChat result
            // receiver or openExtractPage hides it.
            if (System.currentTimeMillis() - lastClickTime > 2000) {
                showProgress();
                lastClickTime = System.currentTimeMillis();
                // A zero payable amount skips payment entirely. The "local" source picks the local
                // endpoints; otherwise useAlipay chooses between Alipay and WeChat.
                if (isFreePaid) {
                    generateExtractCode();
                } else if (!TextUtils.isEmpty(fromSource) && "local".equals(fromSource)) {
                    if (useAlipay) {
                        payAlipayLocal();
                    } else {
                        payWechatLocal();
                    }
                } else if (useAlipay) {
                    payAlipay();
                } else {
                    payWechat();
                }
            }
        }
    }

    private void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Dismissing is skipped while finishing; the network callbacks that call this can arrive after
     * the screen has started closing.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    private void initViews() {
        // Not cancelable, so the user cannot dismiss it while a payment or download is running;
        // only hideProgress closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载中...");
        progressDialog.setCancelable(false);
        
        shareContainer = (LinearLayout) findViewById(R.id.ll_share_container);
        discountRootLayout = (RelativeLayout) findViewById(R.id.payment_discount_root_layout);
        checkboxAlipay = (CheckBox) findViewById(R.id.pay_checkbox_alipay);
        checkboxWechat = (CheckBox) findViewById(R.id.pay_checkbox_wechat);
        TextView serialNumberText = (TextView) findViewById(R.id.payment_serial_number);
        discountEdit = (EditText) findViewById(R.id.payment_discount_edit_view);
        shareLayout = (RelativeLayout) findViewById(R.id.layout_pay_share);
        discountEdit.setTransformationMethod(new DiscountCodeTransformation());
        // Alipay starts selected, matching the initial true value of useAlipay.
        checkboxAlipay.setBackgroundResource(checkedIconRes);
        checkboxWechat.setBackgroundResource(uncheckedIconRes);
        commentLayout = (RelativeLayout) findViewById(R.id.layout_pay_comment);
        
        discountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text, even text that has not been validated, switches the pay button into
                // code-check mode; clearing the field switches it back.
                hasDiscountInput = s.length() > 0;
            }
        });
        shouldPayLayout = (RelativeLayout) findViewById(R.id.payment_should_pay_layout);
        discountLayout = (RelativeLayout) findViewById(R.id.payment_discount_layout);
        discountRootWord = (TextView) findViewById(R.id.payment_discount_root_word);
        discountSuffix = (TextView) findViewById(R.id.payment_discount_suffix);
        shouldPayRootWord = (TextView) findViewById(R.id.payment_should_pay_root_word);
        shouldPaySuffix = (TextView) findViewById(R.id.payment_should_pay_suffix);
        rootWord = (TextView) findViewById(R.id.payment_root_word);
        suffix = (TextView) findViewById(R.id.payment_suffix);
        serialNumberText.setText(serialNumber);
        payButton = (Button) findViewById(R.id.btn_payment_pay);
        payButton.setOnClickListener(this);
    }
    
    /**
     * Runs the status call synchronously on an io thread and delivers only changed values to the
     * main thread.
     */
    private void checkControlStatus(final int currentStatus) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                Call<CommentBean> call = ApiClient
                        .getInstance()
                        .create(ApiService.class)
                        .getCommentStatus();
                try {
                    CommentBean bean = call.execute().body();
                    // A null body ends the stream with nothing emitted, so the cached visibility
                    // stays in place.
                    if (bean == null) {
                        emitter.onComplete();
                    } else {
                        int control_status = bean.getControl_status();
                        // Equal values are not emitted again, because onCreate already set the
                        // matching visibility. Example: cached 0 and server 1 stores 1, then shows
                        // the share row and, unless a comment is recorded, the comment row.
                        if (currentStatus != control_status) {
                            specCountStore.setControlStatus(control_status);
                            emitter.onNext(control_status);
                        }
                    }
                } catch (IOException e) {
                    // A network failure is only logged; nothing is emitted, so the UI keeps the
                    // cached status.
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer flag) throws Exception {
                LogUtil.debug("flag: " + flag);
                if (flag != null) {
                    // Values other than 0 and 1 change nothing.
                    if (flag == 1) {
                        shareLayout.setVisibility(View.VISIBLE);
                        // 显示分享之后要判断是否已经有评论了
                        // 如果有评论过
                        if (specCountStore.isCommented()) {
                            commentLayout.setVisibility(View.GONE);
                        } else {
                            commentLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (flag == 0) {
                        shareLayout.setVisibility(View.GONE);
                        commentLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Defaults when extras are missing: fee 3, isChecked 1, back_number 0 and is_print 0; string
     * extras stay null.
     */
    private void readIntentExtras() {
        fromSource = getIntent().getStringExtra("from");
        fee = getIntent().getFloatExtra("fee", 3);
        isChecked = getIntent().getIntExtra("isChecked", 1);
        orderId = getIntent().getStringExtra("order_id");
        serialNumber = getIntent().getStringExtra("serial_number");
        specId = getIntent().getStringExtra("spec_id");
        backNumber = getIntent().getIntExtra("back_number", 0);
        isPrint = getIntent().getIntExtra("is_print", 0);
        specName = getIntent().getStringExtra("spec_name");
        orderIdPrint = getIntent().getStringExtra("order_id_print");
        composingUrl = getIntent().getStringExtra("composingUrl");
        url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(orderId)) {
            LogUtil.showMessage("订单获取失败，请稍后再试");
            finish();
        }
    }

    @SuppressWarnings("unused")
    public void shareToFriend(View view) {
        // Taps within 3000 ms of the last accepted one are ignored, so a double tap cannot launch
        // two shares.
        if (System.currentTimeMillis() - lastShareTime > 3000) {
            lastShareTime = System.currentTimeMillis();
            // Shares go to WeChat Moments, so WeChat must be installed before the share library is
            // invoked.
            if (!ActivityUtil.isWechatInstalled(this)) {
                LogUtil.showToast("请先安装微信！", 1);
            } else {
                UMImage image = new UMImage(this, R.mipmap.logo);//资源文件

                final String url = "http://www.service.example/mobile";
                UMWeb web = new UMWeb(url);
                web.setThumb(image);

                web.setDescription("示例应用App：20秒一键拍摄合格证件照，全球证件照专业检测平台");//描述
                new ShareAction(this)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withText("示例应用")
                        .withMedia(web)
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                                LogUtil.debug("start");
                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                LogUtil.debug("onResult");

                                // 如果本单已经参与分享活动，则提示一下用户
                                if (specCountStore.isShared(orderId)) {
                                    // A stored flag for this orderId means the reduction was
                                    // already granted, so fee is left unchanged.
                                    LogUtil.showMessage("您本单已经参与过分享活动了");
                                } else {
                                    // 否则直接减1块钱，告知用户领取成功
                                    specCountStore.setShared(orderId, true);
                                    // Example: a fee of 1.5 becomes 0.5; a fee of 0.5 would become
                                    // -0.5 and is clamped to 0, which makes the order free.
                                    fee -= 1;
                                    if (fee < 0) {
                                        fee = 0;
                                    }

                                    specCountStore.setShared(orderId, true);
                                    isShared_ = 1;

                                    // Reason 1 recomputes the payable amount and shows the share
                                    // message.
                                    updatePriceDisplay(1);
                                }
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                LogUtil.debug("onError");
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                LogUtil.debug("onCancel");
                                LogUtil.showToast("取消了分享", 1);
                            }
                        })
                .share();
            }
        }
    }

    /**
     * Together with onStart, this catches a return from the market. A stored comment flag with a
     * comment row still visible means the reward is not yet applied, and hiding the row stops the
     * next check from deducting again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.debug("onResume");

        // 判断是否评论过
        if (specCountStore.isCommented() && commentLayout.getVisibility() != View.GONE) {
            commentLayout.setVisibility(View.GONE);
            fee -= 1f;
            if (fee < 0) {
                fee = 0;
            }
            updatePriceDisplay(2);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        LogUtil.debug("onPause");
        
        // State 2 is set when the market app itself opened, so leaving for it counts as having
        // commented.
        if (marketReturnState == 2) {
            isCommented_ = 1;
            specCountStore.setCommented(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.debug("onStart");

        // Local orders get no discount field and no share or comment rows.
        if (!TextUtils.isEmpty(fromSource) && "local".equals(fromSource)) {
            discountRootLayout.setVisibility(View.GONE);
            shareContainer.setVisibility(View.GONE);
        }

        // This is the same check as in onResume; whichever runs first hides the row, so only that
        // one deducts.
        if (specCountStore.isCommented() && commentLayout.getVisibility() != View.GONE) {
            commentLayout.setVisibility(View.GONE);
            fee -= 1f;
            if (fee < 0) {
                fee = 0;
            }
            updatePriceDisplay(2);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.debug("onStop");
        // State 1 comes from the chooser path and is recorded here in onStop rather than in
        // onPause, so the screen must be fully hidden before the comment counts.
        if (marketReturnState == 1) {
            isCommented_ = 1;
            specCountStore.setCommented(true);
        }
    }

    /**
     * The comment is recorded later, in onPause or onStop, through marketReturnState;
     * onMarketNotFound leaves that state unchanged.
     */
    @SuppressWarnings("unused")
    public void shareToMarket(View view) {
        // 如果已经提交过评论
        if (specCountStore.isCommented()) {
            LogUtil.debug("该订单已经评论过，请勿重复评论");
        } else {
            ActivityUtil.openMarket(this, new ActivityUtil.MarketCallback() {
                @Override
                public void onMarketOpened() {
                    marketReturnState = 2;
                }

                @Override
                public void onMarketChooserOpened() {
                    marketReturnState = 1;
                }

                @Override
                public void onMarketNotFound() {
                    LogUtil.showMessage("未找到应用市场");
                }
            });
        }
    }

    /**
     * Only fee and the comment flag survive recreation; isShared_ is rebuilt in onCreate from the
     * stored per-order flag.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putFloat("fee", fee);
        outState.putInt("isCommented_", isCommented_);
    }

    /**
     * reason，0，系统为首次默认计算
     * 1， 表示分享，
     * 2，表示评论
     * @param reason 原因
     */
    private void updatePriceDisplay(int reason) {
        // The payable amount is the fee in cents minus the discount shown in the discount fields.
        // Example: a fee of 3 with discount text "1." and "50" parses to 1.5, so 300 - 150 = 150,
        // shown as "1." and "50".
        shouldPayLayout.setVisibility(View.VISIBLE);
        int sharpFee = (int) (fee * 100);
        String discountRoot = discountRootWord.getText().toString();
        // An empty root becomes "0" so the parsed text starts with a digit when no promotion code
        // has filled these fields.
        if (discountRoot.equals("")) {
            discountRoot = "0";
        }
        String discountSuf = discountSuffix.getText().toString();
        String discountPrice = discountRoot + discountSuf;
        float discount = Float.parseFloat(discountPrice);
        LogUtil.debug("endPrice: " + discount);
        // A negative result is clamped to 0; isFreePaid then sends the next pay click to
        // generateExtractCode.
        float endPrice = (sharpFee - discount * 100) > 0 ? (sharpFee - discount * 100) : 0;
        isFreePaid = endPrice == 0;
        // Integer division and remainder split the cents into the whole part and a two-digit part:
        // 205 cents shows as "2." and "05".
        shouldPayRootWord.setText(String.format(Locale.getDefault(), "%d.", ((int)endPrice) / 100));
        shouldPaySuffix.setText(String.format(Locale.CHINA, "%02d", ((int) endPrice) % 100));

        if (reason == 1) {
            LogUtil.showMessage("分享成功，立减1元");
        } else if (reason == 2) {
            LogUtil.showMessage("评论成功，立减1元");
        }

    }

    /**
     * Shows the original price from fee; example: a fee of 3.5 gives "3" and ".50". Only onCreate
     * calls it, so the share and comment reductions change the payable row and not this one.
     */
    private void updateFeeText() {
        rootWord.setText(String.valueOf((int)fee));
        suffix.setText(String.format(Locale.getDefault(), ".%02d", (int)((fee * 100) % 100)));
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
     * Only the flag and the icons change; the payment request is chosen from useAlipay when the
     * pay button is clicked.
     */
    @SuppressWarnings("unused")
    public void selectWechat(View view) {
        useAlipay = false;
        checkboxAlipay.setBackgroundResource(uncheckedIconRes);
        checkboxWechat.setBackgroundResource(checkedIconRes);
    }

    @SuppressWarnings("unused")
    public void selectAlipay(View view) {
        useAlipay = true;
        checkboxAlipay.setBackgroundResource(checkedIconRes);
        checkboxWechat.setBackgroundResource(uncheckedIconRes);
    }

    /**
     * Used when the payable amount is 0. It posts order_id, promotion_code and back_number as a
     * JSON body instead of opening a payment.
     */
    private void generateExtractCode() {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("order_id", orderId);
        hashMap.put("promotion_code", promotionCode);
        hashMap.put("back_number", "" + backNumber);
        String jsonString = JSON.toJSONString(hashMap);

        final Call<GenerateExtractCodeBean> call = apiService
                .generateExtractCode(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        jsonString));

        call.enqueue(new Callback<GenerateExtractCodeBean>() {
            @Override
            public void onResponse(Call<GenerateExtractCodeBean> call, Response<GenerateExtractCodeBean> response) {
                GenerateExtractCodeBean bean = response.body();
                // Each failure branch hides the progress dialog, so the next accepted pay click
                // can show it again.
                if (bean == null) {
                    LogUtil.showToast("支付状态异常", 1);
                    hideProgress();
                } else if (!bean.getCode().equals("200")) {

                    LogUtil.showToast(bean.getResult(), 1);
                    hideProgress();

                } else {

                    // On success the order is marked used and the extract page opens directly,
                    // without the download step that follows a real payment.
                    specCountStore.markOrderUsed(orderId);

                    openExtractPage();
                }
            }

            @Override
            public void onFailure(Call<GenerateExtractCodeBean> call, Throwable t) {
                LogUtil.showToast("连接服务器失败", 1);
                hideProgress();
            }
        });
    }

    /**
     * Requests a signed order string for this order and passes it to the Alipay SDK; the "check"
     * parameter is added only when isChecked is not 1.
     */
    private void payAlipay() {

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);

        Map<String, String> params = new HashMap<>();
        params.put("promotion_code", promotionCode);
        params.put("back_number", "" + backNumber);


        // The share and comment flags are sent as "0" or "1" along with the promotion code.
        params.put("is_share", "" + isShared_);
        params.put("is_comment", "" + isCommented_);

        if(isChecked != 1) {
            params.put("check", ""+isChecked);
        }
        
        Call<PayBean> call = apiService.payment(orderId, params);

        call.enqueue(new Callback<PayBean>() {
            @Override
            public void onResponse(@NonNull  Call<PayBean> call, @NonNull Response<PayBean> response) {
                PayBean bean = response.body();
                if (bean == null) {
                    hideProgress();
                    Toast.makeText(PaymentActivity.this, "获取支付信息失败", Toast.LENGTH_SHORT).show();
                } else if (!bean.getCode().equals("200")) {
                    hideProgress();
                    Toast.makeText(PaymentActivity.this, "获取支付信息失败", Toast.LENGTH_SHORT).show();
                } else {

                    // The order is marked used as soon as the server issues payment data, before
                    // the user actually pays.
                    specCountStore.markOrderUsed(orderId);

                    final String orderString = bean.getOrder_string();


                    Runnable aliRunnable = new Runnable() {
                        @Override
                        public void run() {
                            //调用支付接口
                            PayTask alipay = new PayTask(PaymentActivity.this);
                            // payV2 blocks until the Alipay flow returns, which is why it runs on
                            // a new Thread rather than in the Retrofit callback on the main
                            // thread.
                            Map<String, String> result = alipay.payV2(orderString,true);
                            //返回支付结果的字段
                            String resultStatus = result.get("resultStatus");
                            //判断请求是否成功
                            if (resultStatus.equals("9000")) {
                                // Only the result status "9000" leads to confirmation; any other
                                // status shows the error and hides the progress dialog.
                                confirmOrder(orderId, PAY_TYPE_ALIPAY);
                            } else {
                                // Toast 只能在主线程创建
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showPayError();
                                        hideProgress();
                                    }
                                });
                            }
                        }
                    };

                    Thread t = new Thread(aliRunnable);
                    t.start();

                }
            }

            @Override
            public void onFailure(Call<PayBean> call, Throwable t) {
                showPayError();
                hideProgress();
            }
        });

    }

    /**
     * Same flow as payAlipay but against the local endpoint; a failed Alipay result shows "支付失败"
     * instead of the generic error text.
     */
    private void payAlipayLocal() {

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);

        Map<String, String> params = new HashMap<>();
        params.put("promotion_code", promotionCode);
        params.put("back_number", "" + backNumber);

        params.put("is_share", "" + isShared_);
        params.put("is_comment", "" + isCommented_);

        if(isChecked != 1) {
            params.put("check", ""+isChecked);
        }
        
        Call<PayBean> call = apiService.localAlipay(orderId, params);

        call.enqueue(new Callback<PayBean>() {
            @Override
            public void onResponse(@NonNull  Call<PayBean> call, @NonNull Response<PayBean> response) {
                PayBean bean = response.body();
                if (bean == null) {
                    hideProgress();
                    Toast.makeText(PaymentActivity.this, "获取支付信息失败", Toast.LENGTH_SHORT).show();
                } else if (!bean.getCode().equals("200")) {
                    hideProgress();
                    Toast.makeText(PaymentActivity.this, "获取支付信息失败", Toast.LENGTH_SHORT).show();
                } else {

                    specCountStore.markOrderUsed(orderId);

                    final String orderString = bean.getOrder_string();


                    Runnable aliRunnable = new Runnable() {
                        @Override
                        public void run() {
                            //调用支付接口
                            PayTask alipay = new PayTask(PaymentActivity.this);
                            Map<String, String> result = alipay.payV2(orderString,true);
                            //返回支付结果的字段
                            String resultStatus = result.get("resultStatus");
                            //判断请求是否成功
                            if (resultStatus.equals("9000")) {
                                confirmOrder(orderId, PAY_TYPE_ALIPAY);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtil.showToast("支付失败", 1);
                                        hideProgress();
                                    }
                                });
                            }
                        }
                    };

                    Thread t = new Thread(aliRunnable);
                    t.start();

                }
            }

            @Override
            public void onFailure(Call<PayBean> call, Throwable t) {
                showPayError();
                hideProgress();
            }
        });

    }


    /**
     * Unlike the Alipay paths, success here only hands a PayReq to the WeChat app. The outcome
     * comes back later through PaymentResultReceiver, so the progress dialog stays up until then.
     */
    private void payWechat() {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);

        Map<String, String> params = new HashMap<>();
        params.put("promotion_code", promotionCode);
        params.put("back_number", "" + backNumber);
        
        params.put("is_share", "" + isShared_);
        params.put("is_comment", "" + isCommented_);


        if(isChecked != 1) {
            params.put("check", ""+isChecked);
        }
        Call<WxPayBean> call = apiService.wechatPay(orderId, params);

        call.enqueue(new Callback<WxPayBean>() {
            @Override
            public void onResponse(Call<WxPayBean> call, Response<WxPayBean> response) {
                WxPayBean bean = response.body();
                if (bean == null) {
                    hideProgress();
                    Toast.makeText(PaymentActivity.this, "获取支付信息失败", Toast.LENGTH_SHORT).show();
                } else if (!bean.getCode().equals("200")) {
                    hideProgress();
                    Toast.makeText(PaymentActivity.this, "获取支付信息失败", Toast.LENGTH_SHORT).show();
                } else {

                    specCountStore.markOrderUsed(orderId);

                    // Each PayReq field is copied from the server's order data, except
                    // packageValue, which is the fixed "Sign=WXPay" string.
                    WxPayBean.PayString pay = bean.getOrder_string();
                    final IWXAPI msgApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");
                    msgApi.registerApp("YOUR_WECHAT_APP_ID");

                    PayReq request = new PayReq();
                    request.appId = "YOUR_WECHAT_APP_ID";
                    request.nonceStr = pay.getNoncestr();
                    request.packageValue = "Sign=WXPay";
                    request.partnerId = pay.getPartnerid();
                    request.prepayId = pay.getPrepayid();
                    request.timeStamp = pay.getTimestamp();
                    request.sign = pay.getSign();
                    msgApi.sendReq(request);
                }
            }

            @Override
            public void onFailure(Call<WxPayBean> call, Throwable t) {
                showPayError();
                hideProgress();
            }
        });

    }

    /**
     * Same as payWechat but against the local endpoint; onClick picks it when fromSource is
     * "local".
     */
    private void payWechatLocal() {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);

        Map<String, String> params = new HashMap<>();
        params.put("promotion_code", promotionCode);
        params.put("back_number", "" + backNumber);
        
        params.put("is_share", "" + isShared_);
        params.put("is_comment", "" + isCommented_);


        if(isChecked != 1) {
            params.put("check", ""+isChecked);
        }
        
        Call<WxPayBean> call = apiService.localWechatPay(orderId, params);

        call.enqueue(new Callback<WxPayBean>() {
            @Override
            public void onResponse(@NonNull  Call<WxPayBean> call, @NonNull Response<WxPayBean> response) {
                WxPayBean bean = response.body();
                if (bean == null) {
                    hideProgress();
                    Toast.makeText(PaymentActivity.this, "获取支付信息失败", Toast.LENGTH_SHORT).show();
                } else if (!bean.getCode().equals("200")) {
                    hideProgress();
                    Toast.makeText(PaymentActivity.this, "获取支付信息失败", Toast.LENGTH_SHORT).show();
                } else {

                    specCountStore.markOrderUsed(orderId);

                    WxPayBean.PayString pay = bean.getOrder_string();
                    final IWXAPI msgApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");
                    msgApi.registerApp("YOUR_WECHAT_APP_ID");

                    PayReq request = new PayReq();
                    request.appId = "YOUR_WECHAT_APP_ID";
                    request.nonceStr = pay.getNoncestr();
                    request.packageValue = "Sign=WXPay";
                    request.partnerId = pay.getPartnerid();
                    request.prepayId = pay.getPrepayid();
                    request.timeStamp = pay.getTimestamp();
                    request.sign = pay.getSign();
                    msgApi.sendReq(request);
                }
            }

            @Override
            public void onFailure(Call<WxPayBean> call, Throwable t) {
                showPayError();
                hideProgress();
            }
        });

    }

    private void showPayError() {
        Toast.makeText(this, "获取支付信息失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Only code 0 confirms the order. Any other code, including the default 100 used when the
     * extra is missing, just hides the progress dialog without a message.
     */
    private class PaymentResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("code", 100) == 0) {
                confirmOrder(orderId, PAY_TYPE_WECHAT);
            } else {
                hideProgress();
            }
        }
    }

    /**
     * Sent as "channel" when a payment is confirmed.
     */
    private String getChannel () {
        return AppUtils.INSTANCE.getChannel(getApplicationContext());
    }

    /**
     * Waits 1500 ms on a Timer thread, asks the server to confirm the payment, and continues to
     * downloadCertificate on "200". It is called from the Alipay worker thread and from the WeChat
     * receiver; Retrofit delivers the callbacks on the main thread, so the toasts and dialog calls
     * below run there.
     */
    private void confirmOrder(final String orderId, final String payType) {
        Log.d("order_id", orderId);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    ApiService apiService = ApiClient.getInstance().create(ApiService.class);
                    Map<String, String> params = new HashMap<>();
                    params.put("channel", getChannel());
                    params.put("pay_type", payType);
                    Call<BaseBean> call = apiService.confirmPayment(orderId, params);
                    Log.d("CALL", "请求地址是" + call.request().url());

                    call.enqueue(new Callback<BaseBean>() {
                        @Override
                        public void onResponse(@NonNull  Call<BaseBean> call, @NonNull Response<BaseBean> response) {
                            BaseBean bean = response.body();
                            if (bean == null) {
                                hideProgress();
                                Toast.makeText(PaymentActivity.this, "未获取有效信息", Toast.LENGTH_SHORT).show();
                            } else if (bean.getCode().equals("200")) {

                                downloadCertificate();
                            } else {
                                hideProgress();
                                Toast.makeText(PaymentActivity.this, "未获取有效信息", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseBean> call, Throwable t) {
                            hideProgress();
                            Toast.makeText(PaymentActivity.this, "未获取有效信息", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }, 1500);

    }

    /**
     * With no url the extract page opens at once. Otherwise the photo and, if present, the
     * composing image are downloaded one after the other on an io thread.
     */
    private void downloadCertificate() {
        if (url == null) {
            openExtractPage();
        } else {
            final String[] urls;
            if (TextUtils.isEmpty(composingUrl)) {
                urls = new String[]{url};
            } else {
                urls = new String[]{url, composingUrl};
            }
            final ApiService apiService = ApiClient.getInstance().create(ApiService.class);
            Observable.fromArray(urls)
                    .map(new Function<String, String>() {
                        @Override
                        public String apply(String url) throws Exception {
                            LogUtil.debug("url: " + url);
                            // The files host, or the backend stand-in on this machine (the setting idphoto.backend.url).
                            Call<ResponseBody> call = apiService.download(System.getProperty("idphoto.backend.url", "http://files.service.example/") + url);
                            ResponseBody body = call.execute().body();
                            // The saved name is the url up to its first dot plus ".jpg":
                            // "photo/123.png" becomes "photo/123.jpg".
                            return FileSaver.save(body, url.split("\\.")[0] + ".jpg");
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onNext(String path) {
                            notifyMediaScanner(path);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            // Tracked in compositeDisposable, and the dialog text changes to show
                            // the saving step.
                            compositeDisposable.add(d);

                            if (progressDialog != null) {
                                progressDialog.setMessage("保存证件照中...");
                            }
                        }

                        public void notifyMediaScanner(String path) {
                            Uri uri = Uri.parse("file://" + path);
                            LogUtil.debug("path: " + path + "\nuriPath: " + uri.toString());
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(uri);
                            sendBroadcast(intent);
                        }

                        // A failed download or save stops the chain; the extract page is not
                        // opened and the user stays on this screen.
                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(PaymentActivity.this, "未获取有效信息", Toast.LENGTH_SHORT).show();
                            hideProgress();
                        }

                        // Runs only after every url has been saved and scanned, so the extract
                        // page opens once per successful download chain.
                        @Override
                        public void onComplete() {
                            LogUtil.debug("onComplete");
                            openExtractPage();
                        }
                    });
        }

    }

    /**
     * Passes the order's identifiers on to ExtractPicActivity and finishes, so back navigation
     * does not return to this paid order's screen.
     */
    private void openExtractPage() {
        LogUtil.debug("spec_id: " + specId);
        hideProgress();
        Intent intent = new Intent(PaymentActivity.this, ExtractPicActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("spec_id", String.valueOf(specId));
        intent.putExtra("page", "payment");
        intent.putExtra("is_print", isPrint);
        intent.putExtra("spec_name", specName);
        intent.putExtra("order_id_print", orderIdPrint);
        intent.putExtra("serial_number", serialNumber);
        intent.putExtra("composingUrl", composingUrl);
        intent.putExtra("back_number", backNumber);
        startActivity(intent);
        finish();
    }

    /**
     * Validates the code with the server. On "200" it fills the discount and payable rows, hides
     * the input and stores the code for the payment requests.
     */
    private void checkPromotionCode(final String promotionCode) {
        ApiClient.getInstance().create(ApiService.class)
                .checkPromotion(promotionCode)
                .enqueue(new Callback<PromotionBean>() {
                    @Override
                    public void onResponse(@NonNull  Call<PromotionBean> call, @NonNull final Response<PromotionBean> response) {
                        LogUtil.debug("onResponse");
                        PromotionBean bean = response.body();
                        if (bean != null && !"".equals(bean.toString()) && "200".equals(bean.getCode())) {
                            hasDiscountInput = false;
                            payButton.setText("继续支付");
                            discountLayout.setVisibility(View.VISIBLE);
                            discountEdit.setVisibility(View.GONE);
                            shouldPayLayout.setVisibility(View.VISIBLE);
                            // getPrice is in cents: 150 shows as "1." and "50", the same text that
                            // updatePriceDisplay later parses back into 1.5.
                            discountRootWord.setText(String.format(Locale.getDefault(), "%d.", bean.getPrice() / 100));
                            discountSuffix.setText(String.format(Locale.getDefault(), "%02d", (bean.getPrice() % 100)));

                            int sharpFee = (int) (fee * 100);
                            // Example: a fee of 3 and a price of 500 give 300 - 500 < 0, clamped
                            // to 0, so isFreePaid becomes true and the next click calls
                            // generateExtractCode.
                            int endPrice = (sharpFee - bean.getPrice()) > 0 ? (sharpFee - bean.getPrice()) : 0;
                            isFreePaid = endPrice == 0;
                            shouldPayRootWord.setText(String.format(Locale.getDefault(), "%d.", endPrice / 100));
                            shouldPaySuffix.setText(String.format(Locale.CHINA, "%02d", (endPrice % 100)));
                            rootWord.setTextColor(Color.BLACK);
                            suffix.setTextColor(Color.BLACK);

                            PaymentActivity.this.promotionCode = promotionCode;

                        } else {
                            // Clearing the field also resets hasDiscountInput through the
                            // TextWatcher, so the next click pays at full price.
                            discountEdit.setText("");
                            Toast.makeText(PaymentActivity.this, "获取优惠码信息失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<PromotionBean> call, @NonNull Throwable t) {
                        discountEdit.setText("");
                        Toast.makeText(PaymentActivity.this, "获取优惠码信息失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate; setting the field to null stops a
        // second call from unregistering again.
        if (resultReceiver != null) {
            unregisterReceiver(resultReceiver);
            resultReceiver = null;
        }
        super.onDestroy();
    }

    /** 默认方法 用于触摸屏幕后 获取触摸事件
     * @param ev 触摸事件
     * @return 默认
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a touch down outside the focused EditText, the keyboard is hidden before normal
        // dispatch. Other actions follow the window-then-onTouchEvent order that the base Activity
        // uses.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                hideKeyboard(v);
            }
            return super.dispatchTouchEvent(ev);
        } else if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);

    }


    /**
     * 隐藏软键盘
     * @param v 当前获得焦点的控件
     */
    private void hideKeyboard(View v) {
        // The window token comes from the focused view, which dispatchTouchEvent has already
        // checked is a non-null EditText.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
    /**
     * Determine if the touch event occurred outside the focused EditText
     * @param v Target view
     * @param event Touch event
     * @return true if the touch is outside the EditText
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // Only a focused EditText counts; any other view, or null, returns false and the keyboard
        // stays.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            // The bounds are in window coordinates and are compared with the event's x and y.
            // Example: an edit at (40, 300) sized 600 by 90 keeps touches with 40 < x < 640 and
            // 300 < y < 390; a touch exactly on an edge counts as outside.
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (((event.getX() > left && event.getX() < right)
                    && (event.getY() > top && event.getY() < bottom))) {
                return false;
            } else {
                v.setFocusable(false);
                v.setFocusableInTouchMode(true);
                //This page needs to be focused away，allow the EditText can regain focus
                return true;
            }
        }
        return false;
    }

    /**
     * 获取窗口可见区域的高度
     * @return 可见区域高度
     */
    private int getWindowHeight(){
        // The visible frame leaves out areas covered by system bars or the soft keyboard, so the
        // height shrinks while the keyboard is up; example: top 72 and bottom 1200 give 1128.
        Rect r = new Rect();
        View view = findViewById(R.id.ll_pay);
        view.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

}
