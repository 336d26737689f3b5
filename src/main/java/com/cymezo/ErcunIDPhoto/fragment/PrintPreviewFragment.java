/*
 * Print-oriented preview of an uploaded ID photo: the same photo carousel, plus a composed print
 * image that follows the centred photo, and handlers for retake, payment, composing, pay rules and
 * detection details. Arguments from withData are read first in onCreate. onCreateView then sets
 * the check-dependent visibility, builds the carousel and attaches the handler. The scroll
 * listener stores the folded index in position and reloads the composing image from url_print at
 * that index, so url_print needs an entry for each photo url. onResume keeps the same per-spec
 * count and delayed tip dialog as PreviewFragment.
 */
package com.cymezo.ErcunIDPhoto.fragment;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PrintPreviewFragment extends Fragment {

    private PrintPreviewFragmentBinding binding;
    private UploadResultBean.Result result;
    private Spec spec;
    private List<String> urls = new ArrayList<>();
    /**
     * Print layout urls, taken from the result in initRecyclerView and read with the same index as
     * urls.
     */
    private List<String> printUrls = new ArrayList<>();
    private PhotoAdapter adapter;
    /**
     * Folded index of the centred photo, kept by the scroll listener and read by every handler
     * method and by getBackNumber.
     */
    private int position;
    private CompositeDisposable disposables;
    private SpecCountStore specCountStore;
    /**
     * Filled with the default display's metrics in onCreate.
     */
    private DisplayMetrics metrics;

    private boolean pendingOpen;

    /**
     * Returns a new fragment whose argument bundle carries result and spec as Serializable values
     * for loadArguments.
     */
    public PrintPreviewFragment withData(UploadResultBean.Result result,Spec spec) {
        PrintPreviewFragment fragment = new PrintPreviewFragment();
        Bundle args = new Bundle();
        args.putSerializable("result", result);
        args.putSerializable("spec",spec);
        fragment.setArguments(args);
        return fragment;
    }

    public int getBackNumber(){
        return position;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read first because onCreateView and onResume use result and spec without
        // null checks.
        loadArguments();
        specCountStore = new SpecCountStore(getContext());
        disposables=new CompositeDisposable();
        metrics=new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    /**
     * Bound to the layout after the list is built; every method reads position at click time.
     */
    public class PrintPreviewActionHandler {
        public void openCamera(){
            Intent intent=new Intent(getActivity(),CameraActivity.class);
            intent.putExtra("spec",spec);
            startActivity(intent);
        }
        public void openPayment(){
            Intent intent=new Intent(getActivity(),PaymentActivity.class);
            intent.putExtra("fee",result.getFee());
            intent.putExtra("order_id",result.getOrder_id());
            intent.putExtra("serial_number",result.getSerial_number());
            intent.putExtra("back_number",position);
            intent.putExtra("spec_id",spec.getSpec_id());
            intent.putExtra("url",urls.get(position));
            intent.putExtra("is_print",result.getIs_print());
            intent.putExtra("spec_name",spec.getName());
            intent.putExtra("order_id_print",result.getOrder_id_print());
            // url_print is indexed directly here, so this path needs a non-null print list with an
            // entry at position.
            intent.putExtra("composingUrl",result.getUrl_print().get(position));
            startActivity(intent);
        }

        /**
         * Sends the print order, the composed image for the centred photo, and position as
         * back_number to the composing screen.
         */
        public void openComposing(){
            Intent intent=new Intent(getActivity(),ComposingActivity.class);
            intent.putExtra("order_id_print",result.getOrder_id_print());
            intent.putExtra("serial_number",result.getSerial_number());
            intent.putExtra("composingUrl",result.getUrl_print().get(position));
            intent.putExtra("order_id",result.getOrder_id());
            intent.putExtra("back_number",position);
            intent.putExtra("spec",spec);
            startActivity(intent);
        }

        public void openPayRule(){
            Intent intent = new Intent(getActivity(), PayRuleActivity.class);
            startActivity(intent);
        }

        public void loadMore(){
            Intent intent = new Intent(getActivity(), DetectionInfoActivity.class);
            intent.putExtra("result", result.getCheck_result());
            intent.putExtra("spec", spec);
            intent.putExtra("uri", Uri.parse("http://images.example/" + result.getUrl().get(position)));
            startActivity(intent);
        }

        /**
         * Same extras as openPayment, plus the raw check value as isChecked.
         */
        public void openPaymentWithCheck(){
            Intent intent = new Intent(getActivity(), PaymentActivity.class);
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
        // updateCheckState only changes view visibility, so it can run before initRecyclerView
        // sets urls.
        updateCheckState();
        initRecyclerView();
        binding.setHandler(new PrintPreviewActionHandler());
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(disposables!=null&&!disposables.isDisposed()){
            disposables.dispose();
        }
    }

    @Override
    public void onResume() {
        // After the base call the host, which must be a PreviewActivity for the cast, is notified;
        // then the count for this spec is updated.
        super.onResume();
        ((PreviewActivity) getActivity()).onFragmentResumed();
        String specId=spec.getSpec_id();
        specCountStore.addCount(specId);
        LogUtil.debug("specId: " + specId);
        Integer number=specCountStore.getCount(specId);
        LogUtil.debug("number: " + number);
        // At three or more the stored count is reset, and the tip dialog is emitted 100 ms later
        // on the main thread, outside this onResume call.
        if (number >= 3) {
            specCountStore.resetCount(specId);
            Observable.just(PreviewTipDialog.newInstance()).delay(100L, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                @Override
                public void onNext(Object value) {
                    showTipDialog((PreviewTipDialog) value);
                }

                @Override
                public void onSubscribe(Disposable d) {
                    // Tracking the subscription lets onDestroy cancel a tip that has not been
                    // emitted yet.
                    disposables.add(d);
                }

                public void showTipDialog(PreviewTipDialog value) {
                    LogUtil.debug("onNext");
                    // Skips an instance that is already added, and shows nothing when the fragment
                    // manager is null because the fragment is detached.
                    if (value != null && !value.isAdded()) {
                        FragmentManager fm = getFragmentManager();
                        if (fm != null) {
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.add(value, "tip");
                            // commitAllowingStateLoss avoids the exception a plain commit throws
                            // after instance state has been saved.
                            ft.commitAllowingStateLoss();
                            ft.show(value);
                        }
                    }
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onError(Throwable e) {
                    LogUtil.error(e.getMessage());
                }
            });
        }
    }

    private void initRecyclerView(){
        urls = result.getUrl();
        List<Integer> size = result.getSize();
        // url and url_print are read below with the same folded index.
        printUrls = result.getUrl_print();
        ScreenUtil screenUtil = new ScreenUtil(getActivity());
        adapter = new PhotoAdapter(getActivity(), urls, size);
        binding.photoList.setAdapter(adapter);
        final ScrollZoomLayoutManager layoutManager = new ScrollZoomLayoutManager(getActivity(), screenUtil.dpToPx(46.0F), true);
        binding.photoList.setLayoutManager(layoutManager);

        binding.photoList.addOnScrollListener(new PositionScrollListener(new PositionScrollListener.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int newPosition) {
                // With 4 urls, a raw position of 9 folds to 9 % 4 = 1, and both the centred photo
                // and the composing image then use index 1.
                int position = newPosition % urls.size();
                LogUtil.debug("scrollPosition: " + newPosition + "\n" + position);
                PrintPreviewFragment.this.position = position;
                // Every position change reloads the composing image for the new centred photo.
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
                // A tap scrolls the item toward the centre; a centred item opens at once,
                // otherwise pendingOpen defers opening to the next position change.
                binding.photoList.smoothScrollToPosition(id);
                if (id == layoutManager.getCurrentPosition()) {
                    openPicture(inPosition);
                } else {
                    pendingOpen = true;
                }
            }
        });
        // Loads the composing image for the starting position, so it is shown before any scroll
        // event arrives.
        int position = layoutManager.getCurrentPosition() % urls.size();
        LogUtil.debug("position: " + position);
        loadComposingImage("http://images.example/" + printUrls.get(position));
    }

    private void openPicture(int position) {
        PreviewPictureActivity.start(getActivity(),urls.get(position), (ArrayList<Integer>) result.getSize());
        pendingOpen =false;
        getActivity().overridePendingTransition(0,0);
    }

    private void loadComposingImage(String url) {
        // Passes the url to the shared ImageLoader instance, which loads it and displays it in
        // composingImage.
        ImageLoader.getInstance().displayImage(url, binding.composingImage);
    }

    private int dpToPx(int dp) {
        // Converts dp to pixels using the screen density; at density 2.0, 46 dp gives 92.0, which
        // the int cast truncates to 92.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void loadArguments(){
        if(getArguments()!=null){
            result = (UploadResultBean.Result) getArguments().getSerializable("result");
            spec = (Spec) getArguments().getSerializable("spec");
        }
    }

    private void updateCheckState(){
        Log.d("URL",  "未划线" + "http://images.example/" + result.getUrl_print());
        // Check 0 hides the composing image and print panel and shows the failure tip and failure
        // action; any other value shows the composing image, print panel and pass action. Views a
        // branch does not set keep their layout visibility.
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
