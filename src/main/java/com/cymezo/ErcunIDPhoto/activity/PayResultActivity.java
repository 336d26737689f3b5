/*
 * Shows the outcome of a payment for a print order. initData reads the order id, serial number and
 * price from the launching intent, and onStart then picks the success or failure image, texts and
 * button label: it is a success whenever an order id was passed. requestOrderDetail asks the
 * server for the order by that id and, on a reply with code "200", swaps in the server's serial
 * number. onCreate finds the views before initData and the request because both write into them.
 */
package com.cymezo.ErcunIDPhoto.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.activity.base.BaseActivity;
import com.cymezo.ErcunIDPhoto.api.ApiClient;
import com.cymezo.ErcunIDPhoto.api.ApiService;
import com.cymezo.ErcunIDPhoto.domain.OrderDetail;
import com.cymezo.ErcunIDPhoto.main.MainActivity;
import com.cymezo.ErcunIDPhoto.util.LogUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The success-or-failure choice rests only on orderId; a null or empty id means failure.
 */
public class PayResultActivity extends BaseActivity {

    private String orderId;
    private String serialNumber;
    private String composingPrice;
    private int payResult;
    private ImageView resultImage;
    private Button seeDetailButton;
    private TextView tipText;
    private TextView orderIdText;
    private TextView detailText;
    private TextView priceText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        initViews();
        initData();
        requestOrderDetail();
    }


    /**
     * Fetches the order again by its print id so the shown serial number comes from the server;
     * Retrofit on Android runs the callback on the main thread, so it may touch views directly.
     */
    private void requestOrderDetail() {
        String orderIdPrint=getIntent().getStringExtra("order_id_print");
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<OrderDetail> result = service.getOrderDetail(orderIdPrint);
        result.enqueue(new Callback<OrderDetail>() {
            @Override
            public void onResponse(Call<OrderDetail> call, Response<OrderDetail> response) {
                // A missing body and a non-"200" code are only logged; the intent's serial number
                // then stays on screen.
                if (response.body() == null){
                    LogUtil.error("支付失败");
                }else {
                    if (response.body().getCode().equals("200")){
                        serialNumber = response.body().getSerial_number();
                        orderIdText.setText(serialNumber);
                    }else {
                        LogUtil.error(response.body().getResult());
                    }
                }
            }

            @Override
            public void onFailure(Call<OrderDetail> call, Throwable t) {
                LogUtil.error("连接服务器失败");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen but the item is still passed to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        orderIdText = (TextView) findViewById(R.id.pay_result_order_id);
        resultImage = (ImageView) findViewById(R.id.pay_result_img_show);
        tipText = (TextView) findViewById(R.id.pay_result_text_tip);
        seeDetailButton = (Button) findViewById(R.id.pay_result_see_detail);
        detailText = (TextView) findViewById(R.id.pay_result_text_detail);
        priceText = (TextView) findViewById(R.id.payment_result_root_word);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (!TextUtils.isEmpty(orderId)) {
            resultImage.setImageResource(R.mipmap.pay_result_success);
            tipText.setText("支付成功");
            seeDetailButton.setText("查看订单冲印详情");
            detailText.setText("可在「首页」-「我的证件照」中查看订单详情");
        } else {
            resultImage.setImageResource(R.mipmap.pay_result_icon_fail);
            tipText.setTextColor(Color.parseColor("#F85355"));
            tipText.setText("支付失败");
            seeDetailButton.setText("重新支付");
            detailText.setText("支付遇到问题，请尝试重新支付。");
        }
        // onStart runs again each time the screen returns to view; serialNumber holds the intent's
        // value until the server reply replaces it.
        orderIdText.setText(serialNumber);
    }

    public void returnMain(View view) {
        startActivity(new Intent(this, MainActivity.class));
        finish();

    }

    /**
     * On failure the button reads "retry payment" and simply closes this screen; on success it
     * opens the order detail screen under the same "order_id_print" key.
     */
    public void seeDetail(View view) {
        if (TextUtils.isEmpty(orderId)) {
            finish();
        } else {
            Intent intent = new Intent(this, ComposingInfoActivity.class);
            intent.putExtra("order_id_print",orderId);
            startActivity(intent);
        }

    }

    /**
     * Must run after initViews, since it writes priceText.
     */
    private void initData() {
        payResult = getIntent().getIntExtra("pay_result", 0);
        orderId = getIntent().getStringExtra("order_id_print");
        serialNumber = getIntent().getStringExtra("serial_number");
        composingPrice = getIntent().getStringExtra("composing_price");
        priceText.setText(composingPrice);
    }

    /**
     * outOrderId is stored as "serial_number". For example start(ctx, 1, "A1", "S9", "12.00")
     * shows success, price "12.00" and serial "S9" until the server replies.
     */
    public static void start(Context context, int from, String orderId, String outOrderId, String price) {
        Intent intent = new Intent();
        intent.setClass(context, PayResultActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("order_id_print", orderId);
        intent.putExtra("serial_number", outOrderId);
        intent.putExtra("composing_price", price);
        context.startActivity(intent);
    }
}
