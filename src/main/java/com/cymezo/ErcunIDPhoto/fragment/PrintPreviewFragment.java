package com.cymezo.ErcunIDPhoto.fragment;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import c.a.ad;
import c.a.x;

import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.activity.CameraActivity;
import com.cymezo.ErcunIDPhoto.activity.ComposingActivity;
import com.cymezo.ErcunIDPhoto.activity.DetectionInfoActivity;
import com.cymezo.ErcunIDPhoto.activity.PayRuleActivity;
import com.cymezo.ErcunIDPhoto.activity.PaymentActivity;
import com.cymezo.ErcunIDPhoto.activity.PreviewActivity;
import com.cymezo.ErcunIDPhoto.activity.PreviewPictureActivity;
import com.cymezo.ErcunIDPhoto.databinding.PrintPreviewFragmentBinding;
import com.cymezo.ErcunIDPhoto.domain.Spec;
import com.cymezo.ErcunIDPhoto.domain.bean.UploadResultBean;
import com.cymezo.ErcunIDPhoto.util.ScreenUtil;
import com.cymezo.ErcunIDPhoto.util.LogUtil;
import com.cymezo.ErcunIDPhoto.util.SpecCountStore;
import com.cymezo.ErcunIDPhoto.recyclerview.PhotoAdapter;
import com.cymezo.ErcunIDPhoto.recyclerview.PositionScrollListener;
import com.cymezo.ErcunIDPhoto.recyclerview.ScrollZoomLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PrintPreviewFragment extends Fragment {

    private PrintPreviewFragmentBinding binding;
    private UploadResultBean.Result result;
    private Spec spec;
    private List<String> urls = new ArrayList<>();
    private List<String> printUrls = new ArrayList<>();
    private PhotoAdapter adapter;
    private int position;
    private c.a.c.b_2 disposables;
    private SpecCountStore specCountStore;
    private DisplayMetrics metrics;

    private boolean pendingOpen;

    public PrintPreviewFragment newInstance(UploadResultBean.Result result,Spec spec) {
        PrintPreviewFragment fragment = new PrintPreviewFragment();
        Bundle args = new Bundle();
        args.putSerializable("result", result);
        args.putSerializable("spec",spec);
        fragment.g(args);
        return fragment;
    }

    public int getPosition(){
        return position;
    }

    @Override
    public void b(@Nullable Bundle savedInstanceState) {
        super.b(savedInstanceState);
        loadArguments();
        specCountStore = new SpecCountStore(q());
        disposables=new c.a.c.b_2();
        metrics=new DisplayMetrics();
        r().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    public class PrintPreviewActionHandler {
        public void openCamera(){
            Intent intent=new Intent(r(),CameraActivity.class);
            intent.putExtra("spec",spec);
            startActivity(intent);
        }
        public void openPayment(){
            Intent intent=new Intent(r(),PaymentActivity.class);
            intent.putExtra("fee",result.getFee());
            intent.putExtra("order_id",result.getOrder_id());
            intent.putExtra("serial_number",result.getSerial_number());
            intent.putExtra("back_number",position);
            intent.putExtra("spec_id",spec.getSpec_id());
            intent.putExtra("url",urls.get(position));
            intent.putExtra("is_print",result.getIs_print());
            intent.putExtra("spec_name",spec.getName());
            intent.putExtra("order_id_print",result.getOrder_id_print());
            intent.putExtra("composingUrl",result.getUrl_print().get(position));
            startActivity(intent);
        }

        public void openComposing(){
            Intent intent=new Intent(r(),ComposingActivity.class);
            intent.putExtra("order_id_print",result.getOrder_id_print());
            intent.putExtra("serial_number",result.getSerial_number());
            intent.putExtra("composingUrl",result.getUrl_print().get(position));
            intent.putExtra("order_id",result.getOrder_id());
            intent.putExtra("back_number",position);
            intent.putExtra("spec",spec);
            startActivity(intent);
        }

        public void openPayRule(){
            Intent intent = new Intent(r(), PayRuleActivity.class);
            startActivity(intent);
        }

        public void loadMore(){
            Intent intent = new Intent(r(), DetectionInfoActivity.class);
            intent.putExtra("result", result.getCheck_result());
            intent.putExtra("spec", spec);
            intent.putExtra("uri", Uri.parse("http://images.example/" + result.getUrl().get(position)));
            startActivity(intent);
        }

        public void openPaymentWithCheck(){
            Intent intent = new Intent(r(), PaymentActivity.class);
            intent.putExtra("fee",result.getFee());
            intent.putExtra("order_id",result.getOrder_id());
            intent.putExtra("serial_number",result.getSerial_number());
            intent.putExtra("spec_id",spec.getSpec_id());
            intent.putExtra("isChecked",result.getCheck());
            intent.putExtra("back_number",position);
            intent.putExtra("url",urls.get(position));
            intent.putExtra("is_print",result.getIs_print());
            intent.putExtra("spec_name",spec.getName());
            intent.putExtra("order_id_print",result.getOrder_id_print());
            intent.putExtra("composingUrl",result.getUrl_print().get(position));
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = (PrintPreviewFragmentBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_print_preview, container, false);
        updateCheckState();
        initRecyclerView();
        binding.setHandler(new PrintPreviewActionHandler());
        return binding.i();
    }

    @Override
    public void M() {
        super.M();
        if(disposables!=null&&!disposables.i_()){
            disposables.r_();
        }
    }

    @Override
    public void L() {
        super.L();
        ((PreviewActivity) r()).onFragmentResumed();
        String specId=spec.getSpec_id();
        specCountStore.addCount(specId);
        LogUtil.debug("specId: " + specId);
        Integer number=specCountStore.getCount(specId);
        LogUtil.debug("number: " + number);
        if (number >= 3) {
            specCountStore.resetCount(specId);
            x.b(PreviewTipDialog.newInstance()).e(100L, TimeUnit.MILLISECONDS).c(c.a.a.b.a_2.a()).a(c.a.a.b.a_2.a()).d(new ad() {
                @Override
                public void a_(Object value) {
                    showTipDialog((PreviewTipDialog) value);
                }

                @Override
                public void a(c.a.c.c_2 d) {
                    disposables.a(d);
                }

                public void showTipDialog(PreviewTipDialog value) {
                    LogUtil.debug("onNext");
                    if (value != null && !value.y()) {
                        FragmentManager fm = v();
                        if (fm != null) {
                            FragmentTransaction ft = fm.a();
                            ft.add(value, "tip");
                            ft.k();
                            ft.c(value);
                        }
                    }
                }

                @Override
                public void e_() {

                }

                @Override
                public void a(Throwable e) {
                    LogUtil.error(e.getMessage());
                }
            });
        }
    }

    private void initRecyclerView(){
        urls = result.getUrl();
        List<Integer> size = result.getSize();
        printUrls = result.getUrl_print();
        ScreenUtil screenUtil = new ScreenUtil(r());
        adapter = new PhotoAdapter(r(), urls, size);
        binding.photoList.setAdapter(adapter);
        final ScrollZoomLayoutManager layoutManager = new ScrollZoomLayoutManager(r(), screenUtil.dpToPx(46.0F), true);
        binding.photoList.setLayoutManager(layoutManager);

        binding.photoList.addOnScrollListener(new PositionScrollListener(new PositionScrollListener.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int newPosition) {
                int position = newPosition % urls.size();
                LogUtil.debug("scrollPosition: " + newPosition + "\n" + position);
                PrintPreviewFragment.this.position = position;
                loadComposingImage("http://images.example/" + printUrls.get(position));

                if (pendingOpen) {
                    openPicture(position);
                }
            }
        }));
        adapter.setOnItemClickListener(new PhotoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String url, int id, int inPosition) {
                Log.d("onclick", "---" + id + "---" + layoutManager.getCurrentPosition());
                binding.photoList.c(id);
                if (id == layoutManager.getCurrentPosition()) {
                    openPicture(inPosition);
                } else {
                    pendingOpen = true;
                }
            }
        });
        int position = layoutManager.getCurrentPosition() % urls.size();
        LogUtil.debug("position: " + position);
        loadComposingImage("http://images.example/" + printUrls.get(position));
    }

    private void openPicture(int position) {
        PreviewPictureActivity.start(r(),urls.get(position), (ArrayList<Integer>) result.getSize());
        pendingOpen =false;
        r().overridePendingTransition(0,0);
    }

    private void loadComposingImage(String url) {
        com.a.a.b.d_2.a().a(url, binding.composingImage);
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, t().getDisplayMetrics());
    }

    private void loadArguments(){
        if(n()!=null){
            result = (UploadResultBean.Result) n().getSerializable("result");
            spec = (Spec) n().getSerializable("spec");
        }
    }

    private void updateCheckState(){
        Log.d("URL",  "未划线" + "http://images.example/" + result.getUrl_print());
        result.setCheck(1);
        if(result.getCheck()==0){
            binding.failureTip.setVisibility(View.VISIBLE);
            binding.composingImage.setVisibility(View.GONE);
            binding.printPanel.setVisibility(View.GONE);
            binding.failureAction.setVisibility(View.VISIBLE);
        }else{
            binding.composingImage.setVisibility(View.VISIBLE);
            binding.printPanel.setVisibility(View.VISIBLE);
            binding.passAction.setVisibility(View.VISIBLE);
        }
    }
}
