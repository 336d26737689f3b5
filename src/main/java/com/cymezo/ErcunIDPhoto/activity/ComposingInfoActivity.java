/*
 * Fetches one order's details by the "order_id_print" extra and shows them through data binding,
 * adding a shipping tip when the order has no delivery number yet. Tapping the code text copies it
 * to the clipboard. fromWhere, read from the Intent with a default of 0, decides whether leaving
 * by the home button or back key first opens MainActivity.
 */
package com.cymezo.ErcunIDPhoto.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.activity.base.BaseActivity;
import com.cymezo.ErcunIDPhoto.databinding.ActivityComposingInfoBinding;
import com.cymezo.ErcunIDPhoto.api.ApiClient;
import com.cymezo.ErcunIDPhoto.api.ApiService;
import com.cymezo.ErcunIDPhoto.domain.OrderDetail;
import com.cymezo.ErcunIDPhoto.main.MainActivity;
import com.cymezo.ErcunIDPhoto.util.LogUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 获取并显示订单详情
 */
public class ComposingInfoActivity extends BaseActivity {

    /**
     * Created by the data-binding setContentView; every view in this screen is reached through it.
     */
    private ActivityComposingInfoBinding binding;

    /**
     * 0 when the extra is absent; then going back opens MainActivity, while any other value only
     * finishes.
     */
    private int fromWhere;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_composing_info);

        readFromWhere();
        loadOrderDetail();

        binding.codeText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies the text shown at tap time under the label "code".
                cmb.setPrimaryClip(ClipData.newPlainText("code", binding.codeText.getText()));

                Toast.makeText(ComposingInfoActivity.this, "复制成功", Toast.LENGTH_LONG).show();

            }
        });
    }

    private void readFromWhere() {
        fromWhere = getIntent().getIntExtra("fromWhere", 0);
    }

    private void loadOrderDetail() {
        // Passed as is to the request, even when the extra is absent.
        String orderIdPrint = getIntent().getStringExtra("order_id_print");
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);

        Call<OrderDetail> call = apiService.getOrderDetail(orderIdPrint);
        call.enqueue(new Callback<OrderDetail>() {
            @Override public void onResponse(Call<OrderDetail> call, Response<OrderDetail> response) {

                OrderDetail orderDetail = response.body();
                // Retrofit gives a null body for non-2xx responses, so those show the connection
                // failure message too.
                if (orderDetail == null) {
                    LogUtil.showMessage("连接服务器失败");
                } else {
                    if (orderDetail.getCode().equals("200")) {

                        // The tip appears only when no delivery number exists; otherwise GONE also
                        // removes its space from the layout.
                        if (orderDetail.isDelivery_numberEmpty()) {
                            binding.deliveryTipText.setVisibility(View.VISIBLE);
                            binding.deliveryTipText.setText("当天15点前的订单当天发货，周日不发货");
                        } else {
                            binding.deliveryTipText.setVisibility(View.GONE);
                        }

                        // The order is bound only on code "200", so a failed lookup leaves the
                        // layout's fields unfilled.
                        binding.setOrderDetail(orderDetail);
                    } else {
                        LogUtil.showMessage(orderDetail.getResult());
                    }
                }
            }

            @Override public void onFailure(Call<OrderDetail> call, Throwable t) {
                Toast.makeText(ComposingInfoActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
            }
        });


    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                goBack();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onBackPressed() {
        // goBack runs first so MainActivity is started before this screen closes.
        goBack();
        super.onBackPressed();
    }

    private void goBack() {
        // E.g. fromWhere 0 starts MainActivity then finishes; fromWhere 1 only finishes.
        if (fromWhere == 0) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
        }
        finish();
    }
}
