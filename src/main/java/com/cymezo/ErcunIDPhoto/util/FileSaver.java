package com.cymezo.ErcunIDPhoto.util;

import android.os.Environment;

import com.cymezo.idPhotoVerify.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/** Saves downloaded photos into the app's pictures folder. */
public class FileSaver {
    /** Writes the body to the named file (its folders made as needed) and gives the file's absolute path. */
    public static String save(ResponseBody body, String fileName) throws IOException {
        File file = new File(App.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
        file.getParentFile().mkdirs();
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file.getAbsolutePath();
    }
}
