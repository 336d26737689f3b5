/*
 * Shows the preview of a processed ID photo for a chosen spec, using the upload result and spec
 * passed in the intent. When the result is marked for printing the preview fragment is
 * PrintPreviewFragment, otherwise PreviewFragment. Either one fills the container and reports
 * which background is selected. When the result's check value is 0 a composing link is shown, and
 * tapping it opens ComposingActivity with the print image for that background. A one-time cover
 * overlay is driven by a flag in SpecCountStore. onFragmentResumed shows it, and the back key or
 * its exit button clears the flag and hides it.
 */
package com.cymezo.ErcunIDPhoto.activity;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.activity.base.BaseActivity;
import com.cymezo.ErcunIDPhoto.domain.Spec;
import com.cymezo.ErcunIDPhoto.domain.bean.UploadResultBean;
import com.cymezo.ErcunIDPhoto.fragment.PreviewFragment;
import com.cymezo.ErcunIDPhoto.fragment.PrintPreviewFragment;
import com.cymezo.ErcunIDPhoto.util.LogUtil;
import com.cymezo.ErcunIDPhoto.util.SpecCountStore;

public class PreviewActivity extends BaseActivity {


    private UploadResultBean.Result result;
    private Spec spec;
    /**
     * Holds the cover flag; it is read again before each use rather than trusting the field.
     */
    private SpecCountStore coverHelper;
    boolean coverShowing;
    private RelativeLayout coverLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        coverHelper=new SpecCountStore(this);
        coverShowing=coverHelper.isCoverShowing();
        coverLayout=(RelativeLayout)findViewById(R.id.fl_cover);
            LogUtil.debug( "coverBoolean: "+coverShowing);
        initViews();
        initFragment();
    }

    /**
     * While the cover is up, back only hides it and clears the flag; the next back leaves the
     * screen.
     */
    @Override
    public void onBackPressed() {
        coverShowing=coverHelper.isCoverShowing();
        LogUtil.debug("boolean: "+coverShowing);
        if (coverShowing){
            coverHelper.setCoverShowing(false);
            coverLayout.setVisibility(View.GONE);
        }else {
            super.onBackPressed();
        }

    }

    private void initViews() {

        // Both extras are required: spec.getName and result.getCheck are called with no null
        // check.
        result = (UploadResultBean.Result) getIntent().getSerializableExtra("result");
        spec = (Spec) getIntent().getSerializableExtra("spec");
        TextView title = (TextView) findViewById(R.id.spec_info_title);
        title.setText(spec.getName());
        TextView tipTitle = (TextView) findViewById(R.id.composing_title);
        if (result.getCheck() == 0) {
            tipTitle.setVisibility(View.VISIBLE);
        } else {
            tipTitle.setVisibility(View.GONE);
        }

        tipTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A result with no print images cannot be composed, so the tap is only logged.
                if (result.getUrl_print()==null||result.getUrl_print().size()<=0){
                    LogUtil.error("您选的规格不支持冲印");
                    return;
                }
                // Stays 0 when the container holds neither preview fragment, so the first print
                // image is used.
                int backPosition=0;
                Fragment fragment=getSupportFragmentManager().findFragmentById(R.id.fragment_container_preview);
                if (fragment instanceof PrintPreviewFragment){
                 backPosition=((PrintPreviewFragment) fragment).getBackNumber();
                }else if (fragment instanceof PreviewFragment){
                    backPosition=((PreviewFragment) fragment).getBackNumber();
                }

                Intent intent = new Intent(PreviewActivity.this, ComposingActivity.class);
                intent.putExtra("order_id_print",result.getOrder_id_print());
                intent.putExtra("serial_number",result.getSerial_number());
                // The fragment's background index selects the print image; for example index 2
                // sends url_print.get(2) and back_number 2. The index must be below the list size.
                intent.putExtra("composingUrl", result.getUrl_print().get(backPosition));
                intent.putExtra("order_id", result.getOrder_id());
                intent.putExtra("back_number",backPosition);
                intent.putExtra("spec", spec);
                startActivity(intent);
            }
        });
    }

    private void initFragment() {
        FragmentManager manager = getSupportFragmentManager();
        if (result != null) {
            Fragment fragment;
            // is_print equal to 1 picks the print-layout preview; any other value gets the plain
            // preview.
            if (result.getIs_print() == 1) {
                fragment = new PrintPreviewFragment().withData(result, spec);
            } else {
                fragment = new PreviewFragment().withData(result, spec);
            }
            FragmentTransaction ft = manager.beginTransaction();
            // replace rather than add keeps a single preview in the container.
            ft.replace(R.id.fragment_container_preview, fragment);
            ft.commit();
        }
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

    /**
     * Shows the cover whenever the stored flag is set; otherwise it hides the overlay.
     */
    public void onFragmentResumed() {
        coverShowing=coverHelper.isCoverShowing();
        if (coverShowing) {
            LogUtil.debug("bbb");
            coverLayout.setVisibility(View.VISIBLE);
            coverLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Hide the cover only when its exit button is pressed; swallow all other touches
                    TextView textView = (TextView) v.findViewById(R.id.tv_cover_exit);
                    // getRawX and getRawY are screen coordinates, matching the on-screen rectangle
                    // from getViewRect. Only ACTION_DOWN dismisses, and returning true for every
                    // event keeps touches from reaching the preview underneath.
                    if (getViewRect(textView).contains(event.getRawX(), event.getRawY())) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            coverHelper.setCoverShowing(false);
                            coverLayout.setVisibility(View.GONE);
                        }
                    }
                    return true;
                }
            });
        } else {
            LogUtil.debug("aaa");
            findViewById(R.id.fl_cover).setVisibility(View.GONE);
        }
    }

    /**
     * @return 返回view所占的矩形区域
     */
    public RectF getViewRect(View view) {
        // For a view at screen position (100, 200) sized 50 by 30, the rectangle is (100, 200,
        // 150, 230).
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
