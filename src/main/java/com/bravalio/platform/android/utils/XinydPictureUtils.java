/*
 * Loads bitmaps and drawables from resources, assets, bytes and the app icon, turns EXIF
 * orientation into a rotation, and finds the file path behind a Uri. Lookups by name go through
 * getDrawableId, so they resolve in Constant.resPackageName rather than in the context's own
 * package. The Uri helpers form a chain: getRealPathFromUriAboveApi19 falls back to
 * getRealFilePath for other Uris, and both end in getDataColumn, which reads the MediaStore DATA
 * column and yields null on any failure. readPictureDegree and rotaingImageView work as a pair:
 * the degree read from a file is what the rotation takes.
 */
package com.bravalio.platform.android.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;

import java.io.InputStream;

/**
 * Pictures by name (drawables of Constant.resPackageName, assets), decoding, EXIF rotation and
 * the file path behind a content Uri.
 */
public class XinydPictureUtils {

    private static int getDrawableId(Context context, String name) {
        // getIdentifier returns 0 when no drawable of that name exists in the resource package.
        return context.getResources().getIdentifier(name, "drawable", Constant.resPackageName);
    }

    /**
     * Null when no drawable has that name.
     */
    public static Drawable getDrawableFromResource(Context context, String name) {
        int id = getDrawableId(context, name);
        return id == 0 ? null : context.getResources().getDrawable(id, null);
    }

    public static Bitmap getBitmapFromResource(Context context, String name) {
        return BitmapFactory.decodeResource(context.getResources(), getDrawableId(context, name));
    }

    /**
     * Null when the asset is missing or cannot be decoded.
     */
    public static Bitmap getBitmapFromAssets(String fileName) {
        // try-with-resources closes the asset stream on both the return and the exception path,
        // and decodeStream itself returns null for data it cannot decode.
        try (InputStream in = Constant.activity.getAssets().open(fileName)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            XinydUtils.logE("getBitmapFromAssets " + fileName + ": " + e.getMessage());
            return null;
        }
    }

    public static Bitmap getBitmapFromByte(byte[] data, BitmapFactory.Options options) {
        if (data == null) {
            return null;
        }
        // The options are handed through as they are, so null decodes with the defaults.
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static Bitmap getAppIcon(Context context) {
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(context.getPackageName());
            // Icons without an intrinsic size report -1, and createBitmap rejects sides below 1,
            // so each side is clamped to at least one pixel.
            int w = Math.max(icon.getIntrinsicWidth(), 1);
            int h = Math.max(icon.getIntrinsicHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // setBounds fixes the area the icon draws into, and drawing onto a Canvas over the new
            // bitmap copies the icon into it at w by h.
            icon.setBounds(0, 0, w, h);
            icon.draw(new Canvas(bitmap));
            return bitmap;
        } catch (Exception e) {
            XinydUtils.logE(e);
            return null;
        }
    }

    /**
     * The clockwise rotation (0, 90, 180 or 270) the EXIF data of the file asks for; 0 when the
     * path is empty or unreadable.
     */
    public static int readPictureDegree(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Only the three pure rotations are mapped, so NORMAL, a missing tag and the
                // mirrored or transposed orientations all come out as 0 and no flip is applied.
                default:
                    return 0;
            }
        } catch (Exception e) {
            XinydUtils.logE("readPictureDegree: " + e.getMessage());
            return 0;
        }
    }

    public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
        // For degree 0 or a null bitmap the input object itself comes back, not a copy.
        if (degree == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The filter flag smooths the rotated pixels, and for 90 or 270 the sides swap, so a
        // 400x300 bitmap comes back as 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The file path of a file or content Uri, or null when the provider keeps no file path.
     */
    public static String getRealFilePath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Content Uris are queried through Constant.activity rather than through a context
            // from the caller.
            return getDataColumn(Constant.activity, uri, null, null);
        }
        return null;
    }

    /**
     * Like getRealFilePath, and also resolves the document Uris that pickers return.
     */
    public static String getRealPathFromUriAboveApi19(Context context, Uri uri) {
        // A null Uri and any Uri that is not a document take the plain getRealFilePath route.
        if (uri == null || !DocumentsContract.isDocumentUri(context, uri)) {
            return getRealFilePath(uri);
        }
        if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
            // "image:42" is row 42 of the images table.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            // Taking the last part also covers an id with no colon, where split yields the whole
            // id.
            return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media._ID + "=?", new String[]{split[split.length - 1]});
        }
        // Document Uris from any other authority resolve to null.
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            // moveToFirst is false for an empty result, which falls through to null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // getColumnIndex gives -1 when the provider has no DATA column.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // Query failures, a missing read permission among them, are logged and also end in
            // null.
            XinydUtils.logE("getDataColumn: " + e.getMessage());
        }
        return null;
    }
}
