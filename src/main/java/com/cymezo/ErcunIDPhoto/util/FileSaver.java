package com.cymezo.ErcunIDPhoto.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.cymezo.ErcunIDPhoto.config.AppPaths;

import com.cymezo.idPhotoVerify.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/** Saves downloaded photos into the app's pictures folder; reads, saves and encodes the camera's photos. */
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

    /** The file behind a gallery pick: a file Uri's own path, else the media store's record of it (null if none). */
    public static String getPath(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
            }
        }
        return null;
    }

    /** The whole file, or null when it can't be read. */
    public static byte[] readBytes(String path) {
        try (InputStream in = new FileInputStream(path); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            LogUtil.error(e.toString());
            return null;
        }
    }

    /** Saves the photo as a JPEG in AppPaths.basePath and gives its file name there (null when it can't be written). */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        File dir = new File(AppPaths.basePath);
        dir.mkdirs();
        String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
        try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            return fileName;
        } catch (IOException e) {
            LogUtil.error(e.toString());
            return null;
        }
    }

    /** The file's bytes in Base64, as the backend takes uploads. */
    public static String encodeBase64(String path) {
        return Base64.encodeToString(readBytes(path), Base64.DEFAULT);
    }
}
