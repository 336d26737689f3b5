/*
 * Collects the consignee's phone, name and address for a print order, shows a preview of the
 * layout image, and submits the shipping details before moving on to payment. onCreate reads the
 * order identifiers and the spec from the Intent, binds the views, then loads the preview and
 * title. onStart refills the contact fields from SpecCountStore and onStop writes them back, so
 * typed details survive leaving the screen. A BottomLinkageView popup supplies the region text
 * through its callbacks. confirmOrder checks the fields, posts them as JSON, and on code "200"
 * opens ComposingPaymentActivity with the ids and the price chosen by the normal/urgent toggle.
 */
package com.cymezo.ErcunIDPhoto.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.activity.base.BaseActivity;
import com.cymezo.ErcunIDPhoto.api.ApiClient;
import com.cymezo.ErcunIDPhoto.api.ApiService;
import com.cymezo.ErcunIDPhoto.domain.Spec;
import com.cymezo.ErcunIDPhoto.domain.bean.ComposingBean;
import com.cymezo.ErcunIDPhoto.util.LogUtil;
import com.cymezo.ErcunIDPhoto.util.SpecCountStore;
import com.cymezo.ErcunIDPhoto.view.bottomLinkage.BottomLinkageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 输入订单信息及收货地址
 */
public class ComposingActivity extends BaseActivity implements View.OnClickListener ,BottomLinkageView.OnConfirmClickListener {
    /**
     * Taken from the Spec sent under "spec" and shown only as the screen title.
     */
    private String specName;
    /**
     * Not sent to the server here; it is only forwarded to the payment screen.
     */
    private String orderId;
    /**
     * The id actually sent as "order_id" in the submit body, and also forwarded to payment.
     */
    private String orderIdPrint;
    private String serialNumber;
    /**
     * Relative path appended to a fixed host to build the preview image address.
     */
    private String composingUrl;
    private ImageView composingImage;
    private EditText contactPhoneEdit;
    private EditText contactNameEdit;
    private EditText addressDetailEdit;
    private TextView normalTextView;
    private TextView urgentTextView;
    /**
     * Defaults to 0 when the extra is absent and is passed on unchanged to payment.
     */
    private int backNumber;
    /**
     * Its text becomes the "composing_price" extra, so it holds whatever the last normal/urgent
     * tap set, or the layout's initial text if neither was tapped.
     */
    private TextView paymentBottomText;
    private TextView paymentText;
    private TextView titleText;
    /**
     * Created in code, not found in the layout; it is shown anchored to rootLayout at the bottom.
     */
    private BottomLinkageView bottomLinkageView;
    private RelativeLayout rootLayout;
    /**
     * Holds the region chosen in the popup, kept apart from the free-text detail in
     * addressDetailEdit.
     */
    private EditText addressEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_composing);
        // Extras must be read and views bound before the next lines, which use composingUrl,
        // specName and the found views.
        readIntentExtras();
        initViews();


        // 加载排版预览图
        ImageLoader.getInstance().displayImage("http://two.shop.example/" + composingUrl, composingImage);

        titleText.setText(specName);
    }

    private void initViews() {

        // This activity is the popup's listener, so its picks arrive in onAddressSelected and
        // onClickComplete.
        bottomLinkageView = new BottomLinkageView(this);
        bottomLinkageView.setOnConfirmClickListener(this);
        titleText = (TextView) findViewById(R.id.composing_title);
        rootLayout = (RelativeLayout) findViewById(R.id.composing_root);
        addressEdit = (EditText) findViewById(R.id.composing_address_edit_text);

        contactPhoneEdit = (EditText) findViewById(R.id.composing_contact_photo);
        contactPhoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The "next" action on the phone field opens the region picker instead of moving
                // focus; returning true consumes every editor action, not only NEXT.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    bottomLinkageView.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
                    hideKeyboard(contactPhoneEdit);
                }
                return true;
            }
        });
        contactNameEdit = (EditText) findViewById(R.id.composing_contact_name);
        addressDetailEdit = (EditText) findViewById(R.id.composing_address_detail);
        composingImage = (ImageView) findViewById(R.id.composing_image);

        normalTextView = (TextView) findViewById(R.id.composing_tv_normal);
        urgentTextView = (TextView) findViewById(R.id.composing_tv_urgent);

        paymentBottomText = (TextView) findViewById(R.id.payment_root_word_bottom);
        paymentText = (TextView) findViewById(R.id.payment_root_word);

        urgentTextView.setOnClickListener(this);
        normalTextView.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 读取上次保存的联系人信息
        Map<String, String> dataMap = new SpecCountStore(this).load();
        String name = dataMap.get("name");
        String phone = dataMap.get("phone");
        String address = dataMap.get("address");
        if (!TextUtils.isEmpty(name)) {
            contactNameEdit.setText(name);
        }
        if (!TextUtils.isEmpty(phone)) {
            contactPhoneEdit.setText(phone);
        }
        if (!TextUtils.isEmpty(address)) {
            addressDetailEdit.setText(address);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 保存联系人信息
        String name = contactNameEdit.getText().toString();
        String phone = contactPhoneEdit.getText().toString();
        String address = addressDetailEdit.getText().toString();
        new SpecCountStore(this).save(name, phone, address);
    }

    private void readIntentExtras() {
        // The callers send the Spec itself under "spec".
        specName = ((Spec) getIntent().getSerializableExtra("spec")).getName();
        orderIdPrint = getIntent().getStringExtra("order_id_print");
        orderId = getIntent().getStringExtra("order_id");
        serialNumber = getIntent().getStringExtra("serial_number");
        composingUrl = getIntent().getStringExtra("composingUrl");
        backNumber = getIntent().getIntExtra("back_number", 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 对返回键的监听
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Same effect as "next" on the phone field: opens the picker and hides the keyboard using the
     * passed view's window.
     */
    public void selectArea(View view) {
        bottomLinkageView.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
        hideKeyboard(view);
    }


    /**
     * 快递详情按钮
     *
     * @param v view
     */
    public void expressDetail(View v) {
        // Opens PayRuleActivity with a fixed page address under the "url" extra.
        Intent i = new Intent(ComposingActivity.this, PayRuleActivity.class);
        String url = "http://shop.example/delivery_instructions";
        i.putExtra("url", url);
        startActivity(i);
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view attached to this window works, since only its window token is used.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 点击省、市、区、县按钮
     */
    @Override
    public void onAddressSelected(String address) {
        // Called as each level is picked, so the field follows the picker's progress before
        // completion.
        addressEdit.setText(address);
    }

    /**
     * 点击完成按钮
     */
    @Override
    public void onClickComplete(String address) {
        addressEdit.setText(address);
        bottomLinkageView.dismiss();
        // Moves focus to the detail field so the user continues typing the street address.
        addressDetailEdit.requestFocus();
    }

    /**
     * 确认订单，提交收货信息
     */
    public void confirmOrder(View v) {
        // Fields are checked in order phone, name, region, detail; the first empty one shows its
        // own message and nothing is sent. Only exact empty strings fail, so a field holding just
        // spaces passes.
        if (contactPhoneEdit.getText().toString().equals("")) {
            LogUtil.showMessage(getString(R.string.composing_input_link));
        } else if (contactNameEdit.getText().toString().equals("")) {
            LogUtil.showMessage(getString(R.string.composing_input_link_name));
        } else if (addressEdit.getText().toString().equals("")) {
            LogUtil.showMessage(getString(R.string.composing_choose_province));
        } else if (addressDetailEdit.getText().toString().equals("")) {
            LogUtil.showMessage(getString(R.string.composing_input_detail_link));
        } else {
            ApiService service = ApiClient.getInstance().create(ApiService.class);
            Map<String, Object> map = new HashMap<>();
            // The server's "order_id" key receives orderIdPrint, not orderId.
            map.put("order_id", orderIdPrint);
            map.put("consignee_name", contactNameEdit.getText().toString());
            map.put("consignee_phone", contactPhoneEdit.getText().toString());
            // Region and detail are joined with a newline, e.g. region "A B C" and detail "No. 5"
            // give "A B C\nNo. 5".
            map.put("consignee_addr", addressEdit.getText().toString() + "\n" + addressDetailEdit.getText().toString());

            String json = JSON.toJSONString(map);

            // 创建 RequestBody，用于封装构建RequestBody
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            Call<ComposingBean> call = service.submitComposing(body);
            call.enqueue(new Callback<ComposingBean>() {
                @Override
                public void onResponse(@NonNull Call<ComposingBean> call,
                                       @NonNull Response<ComposingBean> response) {
                    // Retrofit gives a null body for non-2xx responses, which lands in the generic
                    // failure branch.
                    ComposingBean composingBean = response.body();
                    if (composingBean == null || "".equals(composingBean.toString())) {
                        LogUtil.showMessage(getString(R.string.composing_inter_failed));
                    } else {
                        // A server code other than "200" shows the server's own result text and
                        // stays on this screen.
                        if (!composingBean.getCode().equals("200")) {
                            LogUtil.showMessage(composingBean.getResult());
                        } else {
                            Intent i = new Intent(ComposingActivity.this, ComposingPaymentActivity.class);
                            i.putExtra("order_id_print", orderIdPrint);
                            i.putExtra("order_id", orderId);
                            i.putExtra("back_number", backNumber);
                            i.putExtra("serial_number", serialNumber);
                            // The price is the displayed text, not a number.
                            i.putExtra("composing_price", paymentBottomText.getText().toString());
                            startActivity(i);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ComposingBean> call, Throwable t) {
                    // Network or conversion errors show the same message as an empty response.
                    LogUtil.showMessage(getString(R.string.composing_inter_failed));
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping one option gives it the pressed background and colour and resets the other; both
        // price labels get the same string, e.g. urgent sets each to composing_pay_thirty.
        if (v.getId() == R.id.composing_tv_normal) {
            normalTextView.setBackgroundResource(R.drawable.distribution_item_bg_pressed);
            urgentTextView.setBackgroundResource(R.drawable.distribution_item_bg_normal);
            normalTextView.setTextColor(ContextCompat.getColor(this,R.color.composing_item_text_pressed));
            urgentTextView.setTextColor(ContextCompat.getColor(this,R.color.text_black_grey));
            paymentBottomText.setText(getResources().getString(R.string.composing_pay_fifteen));
            paymentText.setText(getResources().getString(R.string.composing_pay_fifteen));
        } else if (v.getId() == R.id.composing_tv_urgent) {
            normalTextView.setBackgroundResource(R.drawable.distribution_item_bg_normal);
            urgentTextView.setBackgroundResource(R.drawable.distribution_item_bg_pressed);
            normalTextView.setTextColor(ContextCompat.getColor(this,R.color.text_black_grey));
            urgentTextView.setTextColor(ContextCompat.getColor(this,R.color.composing_item_text_pressed));
            paymentBottomText.setText(getResources().getString(R.string.composing_pay_thirty));
            paymentText.setText(getResources().getString(R.string.composing_pay_thirty));

        }
    }
}
