/*
 * Launches the system image picker and camera from the host activity in Constant.activity, and
 * turns their results into bitmaps for head-icon cropping, chat images, size compression or saving
 * to the photo album. Each starter method stores its listener (and, for head icons, the requested
 * sizes) in static fields, then calls startActivityForResult with a fixed request code.
 * onActivityResult later matches that code, decodes the returned image, rotates it upright and
 * then calls the stored listener or opens a window. Because this state is static, only the latest
 * listener of each kind is kept. The remaining helpers write bitmaps as JPEG to app storage or the
 * shared Pictures album.
 */
package com.bravalio.platform.android.headicon;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydPermission;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.uploadImgToGM.GameChatImageWindow;
import com.bravalio.platform.android.utils.ImageCompressorUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LocalPictureHelper {

    /**
     * Requested crop output sizes, stored by pickupGalleryToClip and takePhotoToClip and read only
     * later in handleBitmapByUri, after the picker or camera has returned.
     */
    private static int[] headIconSizes = null;

    /**
     * Callback targets live in static fields because results come back through onActivityResult in
     * a separate call; each starter overwrites its field, so a second request of the same kind
     * made before the first returns sends both results to the newer listener.
     */
    private static XinydInterface.onGetHeadIconListener mOnGetHeadIconListener = null;
    private static XinydInterface.onSelectChatImageListener mOnSelectChatImageListener = null;
    private static XinydInterface.onCompressorImageFromAlbumListener mOnCompressorImageFromAlbumListener = null;
    private static XinydInterface.onSaveImageToAlbumListener mOnSaveImageToAlbumListener = null;
    private static XinydInterface.OnGetBitmapFromAlbumListener onGetBitmapFromAlbumListener = null;

    /**
     * Sets the compression limits used by ImageCompressorUtils, then opens the gallery with
     * request code 1021; the picked image is compressed later on a worker thread in
     * onActivityResult. Both sizes are given in megabytes.
     */
    public static void compressorImageFromAlbum(final int CompressMinSize,final int SelectMaxSize,XinydInterface.onCompressorImageFromAlbumListener listener) {
        mOnCompressorImageFromAlbumListener = listener;

        // A select limit of 1 or below falls back to 10, so 1 itself also becomes 10; a compress
        // size of 0 or below becomes 1.
        int mSelectMaxSize = SelectMaxSize;
        if(mSelectMaxSize <= 1){
            mSelectMaxSize = 10;
        }

        int mCompressMinSize = CompressMinSize;
        if(mCompressMinSize <= 0){
            mCompressMinSize = 1;
        }
        // The long literals keep the product in long arithmetic, so large megabyte counts do not
        // overflow int: 3 becomes 3 * 1024 * 1024 = 3145728 bytes.
        ImageCompressorUtils.mCompressorSize = mCompressMinSize * 1024L * 1024;
        ImageCompressorUtils.mSelectedMaxSize = mSelectMaxSize * 1024L * 1024;

        // The limits are stored even with no listener, but the picker is opened only when there is
        // someone to report to.
        if(listener == null){
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        // If no app handles ACTION_PICK, the failure is reported at once with the exception
        // message instead of waiting for a result that never comes.
        try {
            Constant.activity.startActivityForResult(intent, 1021);
        } catch (ActivityNotFoundException e) {
            listener.onFailed(e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Opens the gallery with request code 1017; onActivityResult decodes and rotates the chosen
     * image with getBitmapFromUri and passes the bitmap to this listener, or calls onFailed when
     * the user cancels or decoding fails.
     */
    public static void getBitmapFromAlbum(XinydInterface.OnGetBitmapFromAlbumListener listener) {
        onGetBitmapFromAlbumListener = listener;

        if(listener == null){
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        try {
            Constant.activity.startActivityForResult(intent, 1017);
        } catch (ActivityNotFoundException e) {
            listener.onFailed();
            e.printStackTrace();
        }
    }

    //通过uri返回Bitmap对象
    public static Bitmap getBitmapFromUri(ContentResolver resolver, Uri uri){
        // Reads the whole stream into bytes, decodes them, looks up the file path behind the URI
        // to read its stored rotation, and returns the bitmap turned upright. Any exception along
        // the way, such as an unreadable URI or a path that cannot be resolved, is logged and
        // yields null, so callers must check for null.
        Bitmap bitmap = null;
        String path = "";
        try {
            bitmap = XinydPictureUtils.getBitmapFromByte(XinydUtils.readStream(resolver.openInputStream(uri)),null);
            path = XinydPictureUtils.getRealPathFromUriAboveApi19(Constant.activity, uri);
            int degree = XinydPictureUtils.readPictureDegree(path);
            bitmap = XinydPictureUtils.rotaingImageView(degree, bitmap);
        } catch (Exception e) {
            SDKLog.writeTOFileLog(e, "SDK_EXCEPTION_LOG");
            return null;
        }

        return bitmap;
    }

    /**
     * Forwards to the chat image listener when one is set; with no listener these calls do
     * nothing.
     */
    public static void onFailed(){
        if(mOnSelectChatImageListener != null ){
            mOnSelectChatImageListener.onFailed();
        }
    }

    /**
     * Reports the bitmap's pixel width and height together with the saved file path.
     */
    public static void onSuccess(Bitmap imgBitamp,String filePath){
        if(mOnSelectChatImageListener != null ){
            mOnSelectChatImageListener.onSuccess(imgBitamp.getWidth(), imgBitamp.getHeight(), filePath);
        }
    }

    /**
     * Starts head-icon selection from the gallery with request code 1005; the chosen image is
     * rotated and shown in a crop window by handleBitmapByUri. Sizes and listener are stored
     * before the null check, so a null listener clears any earlier one and nothing is opened.
     */
    public static void pickupGalleryToClip(final int[] paramIntArray,XinydInterface.onGetHeadIconListener listener) {
        headIconSizes = paramIntArray;
        mOnGetHeadIconListener = listener;
        if(listener == null){
            return;
        }
        Intent localIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        localIntent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        Constant.activity.startActivityForResult(localIntent, 1005);
    }

    /**
     * 拍照头像裁剪
     */
    public static void takePhotoToClip(final int[] paramIntArray ,  XinydInterface.onGetHeadIconListener listener){
        // Head-icon capture with request code 1004. The camera app writes the full image to
        // temp.png under the app's external Pictures/temp folder, and onActivityResult rebuilds
        // that same path to read it, so the two paths must stay identical.
        try {
            headIconSizes = paramIntArray;
            mOnGetHeadIconListener = listener;
            if(listener == null) return;
            // Unmounted external storage and a failed permission check both end in onNoSDCard; the
            // listener cannot tell the two causes apart.
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED) || !requestCameraPermissions()){
                listener.onNoSDCard();
                return;
            }
            File dir = new File(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),"/temp/");
            // The temp folder must exist before the camera app tries to write into it.
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(dir,"temp.png");
            XinydUtils.logE("take photo path: " + file.getAbsolutePath());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(Constant.activity,Constant.packageName + ".fileprovider", file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            }else{
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            }
            Constant.activity.startActivityForResult(intent, 1004);
        }catch (Exception e){
            SDKLog.writeExceptionLog(e);
            if(listener != null){
                listener.onFailed();
            }
        }
    }


    /**
     * 拍照获取聊天图片
     */
    public static void getImageFromCamera(XinydInterface.onSelectChatImageListener listener){
        // Chat image capture with request code 1002. It writes to the same temp.png as
        // takePhotoToClip, so each capture overwrites the previous temp image; the request code
        // alone decides how the result is used.
        try {
            mOnSelectChatImageListener = listener;
            // Unlike the head-icon flow, a storage or permission problem here is reported as a
            // plain onFailed.
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED) || !requestCameraPermissions()) {
                listener.onFailed();
                return;
            }

            File dir = new File(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),"/temp/");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(dir,"temp.png");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(Constant.activity,Constant.packageName + ".fileprovider", file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            }else{
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            }
            Constant.activity.startActivityForResult(intent, 1002);
        }catch (Exception e){
            SDKLog.writeExceptionLog(e);
            if(listener != null){
                listener.onFailed();
            }
        }
    }

    /**
     * 相册获取聊天图片
     */
    public static void getImageFromAlbum(XinydInterface.onSelectChatImageListener listener){
        // Opens the gallery for a chat image with request code 1006; in onActivityResult the image
        // is decoded, rotated, and then either saved locally or shown in GameChatImageWindow along
        // with its byte count.
        mOnSelectChatImageListener = listener;
        if(listener == null ) return;
        Intent localIntent = new Intent(Intent.ACTION_PICK,  MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        localIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            Constant.activity.startActivityForResult(localIntent, 1006);
        }catch (ActivityNotFoundException e){
            listener.onFailed();
            e.printStackTrace();
        }
    }

    /**
     * 调用处理 uri 头像
     */
    private static void handleBitmapByUri(ContentResolver paramContentResolver, Uri paramUri) {
        // Decodes the image behind the URI, finds its file path to read the stored rotation,
        // rotates it upright and opens a crop window with the stored sizes and head-icon listener.
        // The window class depends on Constant.gameID: 136 or 142 get CirclePhotoClipWindow, 172
        // gets PhotoClipWindowNew, and every other value gets PhotoClipWindow. Any exception is
        // reported through onFailed of the head-icon listener.
        Bitmap bitmap = null;
        try {
            byte[] data = XinydUtils.readStream(paramContentResolver.openInputStream(paramUri));
            Bitmap source = XinydPictureUtils.getBitmapFromByte(data,null);
            // This path lookup uses getRealFilePath, while the chat and album flows use
            // getRealPathFromUriAboveApi19.
            String path = XinydPictureUtils.getRealFilePath(paramUri);
            int degree = XinydPictureUtils.readPictureDegree(path);
            bitmap = XinydPictureUtils.rotaingImageView(degree, source);

            XinydUtils.logE("handleBitmapByUri --> " + source);

            //游戏自定义头像裁剪窗口
            if (Constant.gameID == 136 || Constant.gameID == 142) {
                new CirclePhotoClipWindow(bitmap, headIconSizes, mOnGetHeadIconListener);
            } else if (Constant.gameID == 172) {
                new PhotoClipWindowNew(bitmap, headIconSizes, mOnGetHeadIconListener);
            } else {
                new PhotoClipWindow(bitmap, headIconSizes, mOnGetHeadIconListener);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if(mOnGetHeadIconListener != null){
                mOnGetHeadIconListener.onFailed();
            }
        }
    }

    //保存图片数据流到本地指定的文件路径
    public static boolean saveBitmapToJpeg(Bitmap bitmap, String filePath, int quality){
        // Writes the bitmap as JPEG at the given quality, which Bitmap.compress takes in the range
        // 0 to 100, and returns false after logging if any step throws. An existing file is
        // deleted first; FileOutputStream creates it again when it opens.
        try {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            } else {
                file.createNewFile();
            }
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            bos.flush();
            bos.close();
        }catch (Exception e){
            SDKLog.writeTOFileLog(e, "SDK_EXCEPTION_LOG");
            return false;
        }
        return true;
    }

    //按质量压缩图片，返回文件大小
    public static long compressBitmap(Bitmap bitmap, String filePath,int quantity) {
        // Returns the size in bytes of the written JPEG, or -1 if writing failed, so callers can
        // compare it against a limit; -1 is never a real length.
        long fileSize = -1;
        try {
            File file = new File(filePath);
            // An existing file is replaced by an empty new one before writing; when none exists,
            // FileOutputStream creates it.
            if (file.exists()) {
                file.delete();
                file.createNewFile();
            }
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, quantity, bos);
            bos.flush();
            bos.close();
            fileSize = file.length();
        }catch (Exception e){
            SDKLog.writeExceptionLog(e);
            return -1;
        }
        return fileSize;
    }

    public static Bitmap compressBitmapToFixedWidth(Bitmap pic, int fixedW) {
        // Scales the bitmap uniformly so its width becomes fixedW while keeping the aspect ratio.
        // Since w equals tmpW and h equals tmpH, both matrix factors reduce to scale: a 2000 x
        // 1000 bitmap with fixedW 500 gives scale 0.25 and a 500 x 250 result. The last argument
        // asks for filtered scaling.
        int w = pic.getWidth();
        int h = pic.getHeight();
        float scale = 0f;
        scale = fixedW/(float)w;
        int tmpW = pic.getWidth();
        int tmpH = pic.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(w*scale/tmpW, h*scale/tmpH);

        return Bitmap.createBitmap(pic, 0, 0, tmpW, tmpH, matrix, true);
    }

    public static boolean compressToTargetSize(Bitmap bitmap, String filePath, long maxSize) {
        // Re-encodes the bitmap with falling JPEG quality until the file is smaller than maxSize.
        // The loop runs at most six times (count 0 to 5), so quality only drops from 100 to 95,
        // and the file on disk holds the last attempt.
        int quality = 100; // 初始质量
        // Starting at Long.MAX_VALUE makes the first pass run for any maxSize.
        long fileSize = Long.MAX_VALUE;
        int count = 0;

        while ((fileSize >= maxSize) && count <= 5) {
            fileSize = compressBitmap(bitmap,filePath, quality);
            if (fileSize == -1) {
                return false;
            }
            quality -= 1;
            count +=1;
        }
        // true only means no write failed; the file may still be at or above maxSize. With maxSize
        // 500000 and sizes 900000, 850000 and so on, all six passes run and true is returned.
        return true;
    }

    public static void downloadImageToAlbum(String paramUrl, XinydInterface.onSaveImageToAlbumListener listener)
    {
        // An empty URL returns without storing the listener and without any callback.
        XinydUtils.logE("downloadImageToAlbum: " + paramUrl);
        if (TextUtils.isEmpty(paramUrl)) {
            return;
        }

        mOnSaveImageToAlbumListener = listener;

        // The download runs on a new thread, since Android refuses network access on the main
        // thread; the album save and its listener callbacks therefore also run on this background
        // thread.
        new Thread(new Runnable()
        {
            public void run()
            {
                InputStream inputStream = null;
                try {
                    URL url = new URL(paramUrl);
                    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                    inputStream = new BufferedInputStream(conn.getInputStream(), 8192);
                    // If decoding yields null, saveImageToAlbum returns at once and neither
                    // listener callback is made.
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    conn.disconnect();
                    XinydUtils.logE("downloadImageToAlbum: " + bitmap);
                    saveImageToAlbum(bitmap);
                } catch (IOException localIOException) {
                    localIOException.printStackTrace();
                    if (listener != null) {
                        listener.onFailed();
                    }
                }finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    public static void copyImageToAlbum(String paramImageFile, XinydInterface.onSaveImageToAlbumListener listener)
    {
        // paramImageFile is relative to the app's external files root: "shots/a.png" becomes that
        // root followed by /shots/a.png.
        mOnSaveImageToAlbumListener = listener;
        File dir = Constant.activity.getExternalFilesDir(null);
        String absolutePath = dir.getAbsolutePath() + '/' + paramImageFile;

        File file = new File(absolutePath);
        if (!file.exists()) {
            XinydUtils.logD("no file in " + absolutePath);
            listener.onFailed();
            return;
        }

        // Decoding and saving run on the calling thread, and saveImageToAlbum reports the outcome
        // through the stored listener.
        saveImageToAlbum(BitmapFactory.decodeFile(absolutePath));
    }

    //保存图片到相册
    public static void saveImageToAlbum(Bitmap bitmap){
        // Writes the bitmap as a full-quality JPEG into the shared Pictures album and reports to
        // whichever listener was last stored in mOnSaveImageToAlbumListener; a null bitmap returns
        // without a callback.
        if(bitmap == null){
            return;
        }
        // 文件名
        String fileName = "dImg_" + System.currentTimeMillis() + ".jpg";

        try {
            OutputStream outputStream;
            // From Android Q on, images are added to shared storage by inserting a MediaStore row
            // with a relative path and writing through the returned URI; older versions write
            // straight into the public Pictures directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // 使用MediaStore保存图片
                ContentResolver resolver = Constant.activity.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                outputStream = resolver.openOutputStream(imageUri);
            } else {
                // 兼容低版本
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File file = new File(dir, fileName);
                outputStream = new FileOutputStream(file);
            }

            // The inner finally closes the stream even when compress throws, and the outer catch
            // still reports the failure.
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            } finally {
                outputStream.close();
            }
            XinydUtils.logE("SaveImageToAlbum: " + fileName);
            if (mOnSaveImageToAlbumListener != null){
                mOnSaveImageToAlbumListener.onSuccess();
            }
        } catch (Exception e) {
            XinydUtils.logE("SaveImageToAlbum Error!");
            e.printStackTrace();
            if (mOnSaveImageToAlbumListener != null){
                mOnSaveImageToAlbumListener.onFailed();
            }
        }
    }

    /**
     * Stores the listener before saving so that this call's outcome reaches it.
     */
    public static void saveImageToAlbum(Bitmap bitmap,XinydInterface.onSaveImageToAlbumListener listener){
        mOnSaveImageToAlbumListener = listener;
        saveImageToAlbum(bitmap);
    }

    public static void saveBitmapToLocal(Bitmap bitmap){
        // Saves a chat image as JPEG in app storage and reports width, height and path to the chat
        // image listener. The external Pictures folder is used when available; when
        // getExternalFilesDir returns null the internal files directory is used instead.
        File dirFile = Constant.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File dataDirFile = Constant.activity.getFilesDir(); // Android 私有存储路径
        if(dirFile == null){
            XinydUtils.logE("dirFile: " + dirFile); // 当无sd卡时返回null，改用私有存储路径
            dirFile = dataDirFile;
        }
        String pathName = dirFile != null ? dirFile.getAbsolutePath() : "";

        // Comparing paths tells the fallback case apart: only the internal directory gets the
        // extra Pictures subfolder, created on demand.
        if(dataDirFile != null && pathName.equals(dataDirFile.getAbsolutePath())){
            String folderPath = pathName + "/Pictures";
            File dataSubFile = new File(folderPath);
            if (!dataSubFile.exists()) {
                dataSubFile.mkdirs();
            }

            Log.i("TAG", "dir path:" + folderPath);
            try {
                // Names are upload_ plus the current milliseconds; if such a file already exists
                // it is deleted before writing.
                File file = new File(folderPath + "/upload_" + System.currentTimeMillis() + ".jpg");
                XinydUtils.logE("icon --> %@" + file.getAbsolutePath());
                if (file.exists()) {
                    file.delete();
                }
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                long startTime = System.currentTimeMillis();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                long endTime = System.currentTimeMillis();
                XinydUtils.logE("compress bitmap, cost time:" + (endTime - startTime));

                bos.flush();
                bos.close();
                XinydUtils.logE("file path: " + file.getAbsolutePath());
                if(mOnSelectChatImageListener != null){
                    mOnSelectChatImageListener.onSuccess(bitmap.getWidth(), bitmap.getHeight(), file.getAbsolutePath());
                }
            } catch (Exception e) {
                e.printStackTrace();
                if(mOnSelectChatImageListener != null){
                    mOnSelectChatImageListener.onFailed();
                }
            }

        }else{
            Log.i("TAG", "dir path:" + pathName);
            // An empty path means neither directory was available, which is reported as onFailed.
            if(!TextUtils.isEmpty(pathName)){
                try {
                    File file = new File(pathName + "/upload_" + System.currentTimeMillis() + ".jpg");
                    if (file.exists()) {
                        file.delete();
                    }
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    long startTime = System.currentTimeMillis();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    long endTime = System.currentTimeMillis();
                    XinydUtils.logE("compress bitmap, cost time:" + (endTime - startTime));

                    bos.flush();
                    bos.close();
                    XinydUtils.logE("file path: "+file.getAbsolutePath());
                    if(mOnSelectChatImageListener != null){
                        mOnSelectChatImageListener.onSuccess(bitmap.getWidth(), bitmap.getHeight(), file.getAbsolutePath().toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(mOnSelectChatImageListener != null){
                        mOnSelectChatImageListener.onFailed();
                    }
                }
            }else{
                if(mOnSelectChatImageListener != null){
                    mOnSelectChatImageListener.onFailed();
                }
            }
        }

    }

    /**
     * 相机权限
     */
    public static boolean requestCameraPermissions(){
        // Returns whether the needed permissions are granted: from Q on only CAMERA is checked,
        // while older versions also need WRITE_EXTERNAL_STORAGE and both checks must pass.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            return XinydPermission.selfPermissionGranted(Manifest.permission.CAMERA);
        }else{
            return (XinydPermission.selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) && XinydPermission.selfPermissionGranted(Manifest.permission.CAMERA));
        }
    }

    /**
     * Every picker and camera call here only starts an activity; the result arrives here, so the
     * host activity must forward its results to this method. Each request code below must match
     * the one passed to startActivityForResult.
     */
    public static void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Each if block below handles one request code and is checked independently; apart from
        // 1017, a result other than RESULT_OK is ignored with no callback.
        final ContentResolver cr = Constant.activity.getContentResolver();
        if (requestCode == 1021 && resultCode == Activity.RESULT_OK) {
            //action pick图片的压缩
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ImageCompressorUtils.compressImage(Constant.activity, data.getData(), mOnCompressorImageFromAlbumListener);
                }
            }).start();
        }

        // This branch also reports a cancelled pick as onFailed, which the other branches do not.
        if (requestCode == 1017) {
            if (resultCode == Activity.RESULT_OK) {
                Bitmap bitmap = LocalPictureHelper.getBitmapFromUri(cr, data.getData());
                if (bitmap != null) {
                    onGetBitmapFromAlbumListener.onSuccess(bitmap);
                }else{
                    onGetBitmapFromAlbumListener.onFailed();
                }
            }else{
                onGetBitmapFromAlbumListener.onFailed();
            }
        }

        //拍照头像裁剪
        if (requestCode == 1004 && resultCode == Activity.RESULT_OK) {
            // A camera capture returns no image in data; the file written to the fixed temp path
            // is read instead, and if it is missing nothing is reported.
            File dir = new File(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)+"/temp/temp.png");
            if (dir.exists()) {
                LocalPictureHelper.handleBitmapByUri(cr, Uri.fromFile(dir));
            }
        }

        //拍照获取聊天图片
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            File file = new File(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)+"/temp/temp.png");
            if (file.exists()) {
                // The chat image window receives 0 as its size argument here, while the gallery
                // branch passes the byte count.
                Bitmap bitmap = LocalPictureHelper.getBitmapFromUri(cr, Uri.fromFile(file));
                if (bitmap != null) {
                    new GameChatImageWindow(Constant.activity,bitmap, 0).showWindow();
                }else{
                    mOnSelectChatImageListener.onFailed();
                }
            }
        }

        //裁剪图片
        if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            // A null data intent from the gallery is reported as onFailed instead of being
            // decoded.
            if (data == null) {
                if(mOnGetHeadIconListener != null){
                    mOnGetHeadIconListener.onFailed();
                }
            }else{
                LocalPictureHelper.handleBitmapByUri(cr, data.getData());
            }
        }

        if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                if(mOnSelectChatImageListener != null){
                    mOnSelectChatImageListener.onFailed();
                }
            }else{
                Uri dataUri = data.getData();
                Bitmap bitmap = null;
                try {
                    // The raw bytes are kept so their length can be passed to GameChatImageWindow.
                    byte[] bytes = XinydUtils.readStream(cr.openInputStream(dataUri));

                    bitmap = XinydPictureUtils.getBitmapFromByte(bytes,null);

                    String realPath = XinydPictureUtils.getRealPathFromUriAboveApi19(Constant.activity, dataUri);
                    int degree = XinydPictureUtils.readPictureDegree(realPath);

                    bitmap = XinydPictureUtils.rotaingImageView(degree , bitmap);

                    // For Constant.gameID 115 the image is saved as a file by saveBitmapToLocal,
                    // which reports to the listener itself; every other value opens the chat image
                    // window with the original byte count.
                    if(Constant.gameID == 115){
                        saveBitmapToLocal(bitmap);
                    }else{
                        new GameChatImageWindow(Constant.activity,bitmap, bytes.length).showWindow();
                    }

                } catch (Exception e) {
                    // A failure in reading, decoding, path lookup or rotation reports onFailed.
                    e.printStackTrace();
                    if(mOnSelectChatImageListener != null){
                        mOnSelectChatImageListener.onFailed();
                    }
                }
            }

        }

    }
}
