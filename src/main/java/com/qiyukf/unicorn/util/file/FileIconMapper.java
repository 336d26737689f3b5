/*
 * Maps a file name's extension to a message-file icon drawable. A static table, filled once when
 * the class loads, lets related formats share one drawable: xls, xlsx and csv share one, and the
 * image, audio and video formats each share another. getFileIconRes lowercases the extension
 * returned by FileUtil.getExtension, looks it up in the table and falls back to the unknown icon.
 */
package com.qiyukf.unicorn.util.file;

import com.qiyukf.unicorn.R;

import java.util.HashMap;
import java.util.Map;

public class FileIconMapper {

    /**
     * Keys are lowercase and have no dot, because lookups lowercase the extension first.
     */
    private static final Map<String, Integer> iconMap = new HashMap<>();

    static {
        iconMap.put("xls", R.drawable.ysf_message_file_new_icon_xls);
        iconMap.put("xlsx", R.drawable.ysf_message_file_new_icon_xls);
        iconMap.put("csv", R.drawable.ysf_message_file_new_icon_xls);
        iconMap.put("ppt", R.drawable.ysf_message_file_new_icon_ppt);
        iconMap.put("pptx", R.drawable.ysf_message_file_new_icon_ppt);
        iconMap.put("doc", R.drawable.ysf_message_file_new_icon_word);
        iconMap.put("docx", R.drawable.ysf_message_file_new_icon_word);
        iconMap.put("pdf", R.drawable.ysf_message_file_new_icon_pdf);
        iconMap.put("bmp", R.drawable.ysf_message_file_new_icon_jpg);
        iconMap.put("jpg", R.drawable.ysf_message_file_new_icon_jpg);
        iconMap.put("jpeg", R.drawable.ysf_message_file_new_icon_jpg);
        iconMap.put("png", R.drawable.ysf_message_file_new_icon_jpg);
        iconMap.put("gif", R.drawable.ysf_message_file_new_icon_jpg);
        iconMap.put("exif", R.drawable.ysf_message_file_new_icon_jpg);
        iconMap.put("mp3", R.drawable.ysf_message_file_new_icon_mp3);
        iconMap.put("wma", R.drawable.ysf_message_file_new_icon_mp3);
        iconMap.put("ape", R.drawable.ysf_message_file_new_icon_mp3);
        iconMap.put("flac", R.drawable.ysf_message_file_new_icon_mp3);
        iconMap.put("wav", R.drawable.ysf_message_file_new_icon_mp3);
        iconMap.put("aac", R.drawable.ysf_message_file_new_icon_mp3);
        iconMap.put("ogg", R.drawable.ysf_message_file_new_icon_mp3);
        iconMap.put("avi", R.drawable.ysf_message_file_new_icon_mp4);
        iconMap.put("mov", R.drawable.ysf_message_file_new_icon_mp4);
        iconMap.put("mkv", R.drawable.ysf_message_file_new_icon_mp4);
        iconMap.put("rmvb", R.drawable.ysf_message_file_new_icon_mp4);
        iconMap.put("wmv", R.drawable.ysf_message_file_new_icon_mp4);
        iconMap.put("3gp", R.drawable.ysf_message_file_new_icon_mp4);
        iconMap.put("flv", R.drawable.ysf_message_file_new_icon_mp4);
        iconMap.put("mp4", R.drawable.ysf_message_file_new_icon_mp4);
        iconMap.put("mpg", R.drawable.ysf_message_file_new_icon_mp4);
    }

    /**
     * Example: "Report.XLSX" gives the extension "XLSX", which is lowercased to "xlsx" and maps to
     * the xls drawable. A name without an extension yields "", which has no entry and gets the
     * unknown icon.
     */
    public static int getFileIconRes(String displayName, boolean full) {
        int resId;
        // getExtension returns "" rather than null for a null or extensionless name, so
        // toLowerCase never receives null here.
        String extension = FileUtil.getExtension(displayName).toLowerCase();
        Integer iconRes = iconMap.get(extension);
        if (iconRes == null) {
            // Both values of full select the same unknown drawable, so full does not change the
            // result.
            resId = full ? R.drawable.ysf_message_file_new_icon_unknown : R.drawable.ysf_message_file_new_icon_unknown;
        } else {
            resId = iconRes;
        }
        return resId;
    }
}
