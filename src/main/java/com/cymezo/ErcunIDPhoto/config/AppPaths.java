package com.cymezo.ErcunIDPhoto.config;

import android.os.Environment;

/** Where the older screens keep their photos (and Fresco its disk cache): one folder on the shared storage. */
public class AppPaths {
    public static String basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ErcunIDPhoto";
    /** The photos the camera saves: the same folder, so the environment screen finds the file the camera names. */
    public static String PHOTO_DIR = basePath;
}
