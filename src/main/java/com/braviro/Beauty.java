/*
 * Hands a bitmap, its YUV bytes and one FairLevel to the native Beauty library, loaded when the
 * class initializes, which fills a new same-sized ARGB_8888 bitmap that beauty returns.
 */
package com.braviro;

import android.graphics.Bitmap;

public class Beauty {

    public native static  int BeautyVersion();

    private native int FaceBeauty(FairLevel data[], byte[] data1, Bitmap img, Bitmap img_out);

    public Bitmap beauty(FairLevel fl, byte[] yuv_data, Bitmap bmp){
        Bitmap bmptmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);

        // The native method takes an array, so the single settings object is wrapped in one.
        FairLevel fls[] = new FairLevel[1];

        fls[0] = fl;
        FaceBeauty(fls, yuv_data,bmp, bmptmp);

        return bmptmp;
    }

    static {
        System.loadLibrary("Beauty");
    }
}
