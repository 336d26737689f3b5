/*
 * Full-screen viewer for a single picture, given a relative picture path and a [width, height]
 * size list through the intent. initViews scales the picture to 206dp wide with the height kept in
 * proportion, places it 90dp from the top, and loads it from a fixed host plus the path through
 * Universal Image Loader, animating it in once it arrives. Taps on the exit text or the
 * surrounding container go through onBackPressed, which closes with no transition animation.
 * initSmallViews and adjustTipLayout form a second path for pictures narrower than 206dp. That
 * path keeps their natural size and centres a tip image in the gap below them.
 */
package com.cymezo.ErcunIDPhoto.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.util.DensityUtil;
import com.cymezo.ErcunIDPhoto.util.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class PreviewPictureActivity extends AppCompatActivity {

    private String pictureUrl;
    ImageView pictureView;
    /**
     * Index 0 is read as width and index 1 as height; the list needs at least two entries.
     */
    private ArrayList<Integer> imageSize;
    int pictureHeight;
    int pictureWidth;
    TextView exitText;
    ImageView tipView;
    /**
     * True only after initSmallViews finds the picture narrower than 206dp, which is what
     * adjustTipLayout checks.
     */
    private boolean small;
    /**
     * Makes the global layout listener act once; the listener stays attached but does nothing
     * after its first pass.
     */
    private boolean firstLayout=true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, and initViews needs imageSize, so
        // these calls must stay in this order.
        setupWindow();
        setContentView(R.layout.activity_preview_picture);
        loadIntentExtras();
        initViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super has finished the activity, so the closing animation is dropped.
        overridePendingTransition(0,0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void adjustTipLayout() {

        if (small) {
            // A small picture keeps its natural pixel size and sits 140dp from the top.
            final RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(pictureWidth, pictureHeight);
            int px = DensityUtil.dp2px(this, 140);
            tipParams.topMargin = px;
            tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            pictureView.setLayoutParams(tipParams);

            ViewTreeObserver observer = exitText.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Center the tip between the picture and the exit text once the layout is known
                    if (firstLayout) {
                        LogUtil.debug("textView.getBottom(): " + exitText.getTop() + "  imageView.getBottom(): " + pictureView.getBottom());
                        firstLayout = !firstLayout;
                        // Gap in pixels between the picture's bottom and the exit text's top,
                        // known only after layout. For a gap of 300 and a tip height of 100, (300
                        // - 100) / 2 = 100 is passed to dp2px as the top margin. The integer
                        // division drops any half.
                        int diffBottom = exitText.getTop() - pictureView.getBottom();
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tipView.getLayoutParams();
                        int height = layoutParams.height;
                        LogUtil.debug("height: " + height + " diffBottom: " + diffBottom);
                        // layoutParams.height must be a fixed size for this subtraction to give a
                        // distance.
                        layoutParams.topMargin=DensityUtil.dp2px(PreviewPictureActivity.this,(float)((diffBottom-height)/2));
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        tipView.setLayoutParams(layoutParams);
                        tipView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

   private void initViews() {
       pictureView = (ImageView) findViewById(R.id.iv_preview_picture);
       tipView = (ImageView) findViewById(R.id.iv_preview_small_picture_tip);
       exitText = (TextView) findViewById(R.id.tv_original_picture_exit);
       RelativeLayout rl_container = (RelativeLayout) findViewById(R.id.rl_preview_container);
       // Example: if dp2px returns 618 and the size is [600, 800], the ratio is 1.333 and the view
       // becomes 618 by 824 pixels.
       int dp2pxWidth = DensityUtil.dp2px(this, 206);
       LogUtil.debug("dp2pxWidth: " + dp2pxWidth + " widthSize: " + String.valueOf(imageSize.get(0)));
       int width = imageSize.get(0);
       int height = imageSize.get(1);
       float ratio = (float) height / width;
       pictureWidth = dp2pxWidth;
       pictureHeight = (int) (ratio * pictureWidth);
       tipView.setVisibility(View.GONE);
       small = false;
       final RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(pictureWidth, pictureHeight);
       tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
       tipParams.topMargin= DensityUtil.dp2px(this,90);
       pictureView.setLayoutParams(tipParams);
       // Only onLoadingComplete acts; on failure or cancel the view stays empty and the screen
       // stays open.
       ImageLoader.getInstance().loadImage("http://two.service.example/" + pictureUrl, new ImageLoadingListener() {
           @Override
           public void onLoadingStarted(String imageUri, View view) {

           }

           @Override
           public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

           }

           @Override
           public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
               pictureView.setImageBitmap(loadedImage);
               pictureView.startAnimation(AnimationUtils.loadAnimation(PreviewPictureActivity.this, R.anim.original_preview_anim));
           }

           @Override
           public void onLoadingCancelled(String imageUri, View view) {

           }
       });
       exitText.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               onBackPressed();
           }
       });
       rl_container.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               onBackPressed();
           }
       });
       // Giving the picture its own listener makes it clickable, so a tap on it is taken by the
       // picture and does not close the screen the way a tap on the container does.
       pictureView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               LogUtil.debug("111");
           }
       });
   }

    private void initSmallViews() {
        pictureView = (ImageView) findViewById(R.id.iv_preview_picture);
        tipView = (ImageView) findViewById(R.id.iv_preview_small_picture_tip);
        exitText = (TextView) findViewById(R.id.tv_original_picture_exit);
        int dp2pxWidth = DensityUtil.dp2px(this, 206);
        LogUtil.debug("dp2pxWidth: " + dp2pxWidth + " widthSize: " + String.valueOf(imageSize.get(0)));
        int width = imageSize.get(0);
        int height = imageSize.get(1);
        pictureWidth = width;
        float ratio = (float) height / width;
        // Example: with a width of 300 and dp2px(206) of 618, the picture stays 300 wide and small
        // is set; at 618 or more it is scaled to 618.
        if (width < dp2pxWidth) {
            pictureHeight = (int) (ratio * pictureWidth);
            small = true;
        } else {
            pictureWidth = dp2pxWidth;
            pictureHeight = (int) (ratio * pictureWidth);
            tipView.setVisibility(View.GONE);
            small = false;
        }
        exitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls finish directly, so unlike onBackPressed the default closing animation is
                // kept.
                finish();
            }
        });
    }

    private void loadIntentExtras() {
        pictureUrl = getIntent().getStringExtra("picture_url");
        imageSize = getIntent().getIntegerArrayListExtra("size");
        LogUtil.debug(pictureUrl + "  " + imageSize);
    }

    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * size should be [width, height] of the picture in the same units initViews compares against
     * dp2px.
     */
    public static void start(Context context, String url, ArrayList<Integer> size) {
        Intent intent = new Intent();
        intent.setClass(context, PreviewPictureActivity.class);
        intent.putExtra("picture_url", url);
        intent.putIntegerArrayListExtra("size",size);
        context.startActivity(intent);
    }
}
