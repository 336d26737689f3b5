/*
 * Loads a native library when the class initializes. A handle from LQ_Init is passed to the other
 * calls and then released by LQ_Uninit.
 */
package com.braviro;

import android.content.Context;
import android.graphics.Bitmap;

public class FaceModule {
	static {
		System.loadLibrary("Id_photo");
	}

	public native long LQ_Init(Context context);

	public native void LQ_Uninit(long lHandle);

	public native int LQ_GetFaceNumber(long lHandle, Bitmap dibImage);

	public native int[] LQ_GetEnvironment(long lHandle);
}
