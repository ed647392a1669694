/*
 * Reads and writes chat images on device storage. Bitmaps are compressed into the app's external
 * pictures folder and found again by file name. Camera captures go through MediaStore rows
 * instead: getTempImageSaveUri inserts a row, with a path that depends on the API level, and
 * getTempImageReadUri later finds that row by display name, newest first. Most methods read
 * Constant.activity, which must be set before they run.
 */
package com.bravalio.platform.android.chatsystemlite;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ChatFileHelper {

    private static void clearTempFile(String filePath) {
        File f = new File(filePath);
        if (f.exists()) {
            f.delete();
        }
    }

    private static void createFileDir(String path) {
        File fileDir = new File(path);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
    }

    private static String getAppPicturePath() {
        // Below API 29 this is an absolute path on shared storage, written to the DATA column;
        // from 29 on it is a relative path for RELATIVE_PATH.
        if (android.os.Build.VERSION.SDK_INT < 29) {
            return Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + Environment.DIRECTORY_PICTURES + "/" + Constant.packageName + "/";
        } else {
            return Environment.DIRECTORY_PICTURES + "/" + Constant.packageName + "/";
        }
    }

    public static String getImagePath(String imgName) {
        // Returns null when the file does not exist, so callers can tell an image already saved
        // here from one that is not.
        String fileDir = Constant.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        File f = new File(fileDir + "/" + imgName);
        if (!f.exists()) {
            return null;
        }
        return f.getAbsolutePath();
    }

    public static Uri getTempImageReadUri(String fileName) {
        // Sorted by DATE_ADDED descending, so the newest row wins when several share the wanted
        // name.
        Cursor cursor = Constant.activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                , null, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");

        // Walks every image row; the cursor is closed on both the found and the not-found path.
        while (cursor.moveToNext()) {
            long imageId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            String imageName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
            // Rows with no display name are skipped.
            if (imageName != null && imageName.equals(fileName)) {
                Uri dataUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        imageId);
                cursor.close();
                return dataUri;
            }
        }
        cursor.close();
        return null;
    }

    public static Uri getTempImageSaveUri(String fileName) {
        ContentValues newImage = new ContentValues();
        newImage.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        newImage.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        String appPicturePath = getAppPicturePath();
        // From API 29 the folder comes from RELATIVE_PATH; below it the folder must exist first,
        // because DATA names a real file path.
        if (Build.VERSION.SDK_INT >= 29) {
            newImage.put(MediaStore.Images.Media.RELATIVE_PATH, appPicturePath);
        } else {
            createFileDir(appPicturePath);
            newImage.put(MediaStore.Images.Media.DATA, appPicturePath + fileName);
        }
        ContentResolver resolver = Constant.activity.getContentResolver();
        // The returned content uri is where the camera writes; it can be null if the insert fails.
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newImage);
    }

    /**
     * Returns the absolute path of the written file, or null when the bitmap or activity is
     * missing, the folder can't be made or writing throws.
     */
    public static String saveImage(Bitmap bm, String fileName, Bitmap.CompressFormat format, int quality) {
        ChatSystemUtils.log("ChatFileHelper onSave " + bm + " " + fileName);
        if (bm == null) {
            return null;
        }
        // Checked after the bitmap, so a null bitmap returns before the activity is touched.
        if (Constant.activity == null) {
            return null;
        }
        String fileDir = Constant.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        File f = new File(fileDir);
        if (!f.exists()) {
            if (!f.mkdirs()) {
                ChatSystemUtils.log("ChatFileHelper ::: MkDir Failed");
                return null;
            }
        }
        File mFile = null;
        try {
            mFile = new File(fileDir + "/" + fileName);
            // An existing file of the same name is replaced.
            if (mFile.exists()) {
                mFile.delete();
            }
            OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(mFile));
            try {
                bm.compress(format, quality, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
            return mFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            ChatSystemUtils.log("ChatFileHelper ::: Save Failed");
        }
        return null;
    }
}
