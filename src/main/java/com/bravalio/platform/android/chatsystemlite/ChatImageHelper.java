/*
 * Gets images for chat: it picks them from the album or camera, stages one as the pending image
 * message, and loads sampled bitmaps for display through a soft-reference cache. Album and camera
 * results come back through onActivityResult, which re-saves the image as a JPEG under a new temp
 * name, stores it in mImage and shows it in the bound send view; sendImage then hands mImage to
 * the current channel and clears it. getChatImage serves cached, local or already downloaded
 * images and otherwise queues a download, and onImageDownloaded posts an event once a bitmap
 * arrives. All state is static and shared.
 */
package com.bravalio.platform.android.chatsystemlite;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.model.ChatChannel;
import com.bravalio.platform.android.chatsystemlite.model.message.ImageMessage;
import com.bravalio.platform.android.chatsystemlite.utils.AsyncImageDownloader;
import com.bravalio.platform.android.chatsystemlite.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystemlite.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatContent.CSChatSendImageView;
import com.bravalio.platform.android.config.XinydPermission;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatImageHelper {

    private static final String CHAT_IMAGE_FILE_PREFIX = "chat_temp_";
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult, so the
     * activity must forward its results there.
     */
    public static final int REQUEST_CHAT_IMAGE_FROM_ALBUM = 10000;
    public static final int REQUEST_CHAT_IMAGE_FROM_CAMERA = 10001;
    /**
     * Keyed by url plus size tag, so one image decoded at two sizes takes two entries; the GC may
     * clear values, so a hit still needs a null check.
     */
    private static HashMap<String, SoftReference<Bitmap>> mCache = new HashMap<>();

    /**
     * 正在发送的图片消息对象
     */
    private static ImageMessage mImage = null;
    private static CSChatSendImageView mSendImageView;
    /**
     * Display name of the MediaStore row the camera was told to write; set before launch and
     * cleared only after a successful read.
     */
    private static String tempFileName;

    public static void bindSendImageView(CSChatSendImageView sendImageView) {
        mSendImageView = sendImageView;
    }

    /**
     * Returns a power of two. Example: raw 4320x7680, request 1080x1920 gives halves 2160 and
     * 3840; at 1 both halves reach the request, so 2; at 2 (1080, 1920) still so, so 4; at 4 (540,
     * 960) they fall short, leaving 4, which decodes to 1080x1920.
     */
    private static int calculateInSampleSize(int rawWidth, int rawHeight, int reqWidth, int reqHeight) {
        // A zero in either requested side means no size was asked for, so a default scaled by
        // ui2px is used.
        if (reqWidth == 0 || reqHeight == 0) {
            reqWidth = ChatSystemUtils.ui2px(1080);
            reqHeight = ChatSystemUtils.ui2px(1920);
        }
        // 图片大小高于需求时才进行采样
        int sampleSize = 1;
        if (rawWidth > reqWidth || rawHeight > reqHeight) {
            int wSample = rawWidth / 2;
            int hSample = rawHeight / 2;
            // Doubling only while both halves still meet the request keeps the decoded image at
            // least as large as requested in each side.
            while ((hSample / sampleSize) >= reqHeight && (wSample / sampleSize) >= reqWidth) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    public static void clearImage() {
        mImage = null;
        if (mSendImageView != null) {
            mSendImageView.hide();
        }
    }

    /**
     * Decodes twice: first only the bounds to pick a sample size, then the pixels at that size.
     */
    public static Bitmap decodeSampledBitmapFromPath(String imgPath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imgPath, options);
    }

    /**
     * Reads the whole stream into memory because decoding twice needs the bytes twice; the stream
     * is not closed here, and a read failure returns null.
     */
    public static Bitmap decodeSampledBitmapFromStream(InputStream is, int reqWidth, int reqHeight) {
        byte[] data;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            data = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Returns null when the image is neither cached nor decodable yet; for a remote url not yet on
     * disk it also queues a download, so callers try again after the download event.
     */
    public static Bitmap getChatImage(String url, int reqWidth, int reqHeight) {
        String sizeTag = getSizeTag(reqWidth, reqHeight);
        SoftReference<Bitmap> imgRef = mCache.get(url + sizeTag);
        Bitmap img = null;
        if (imgRef != null) {
            img = imgRef.get();
        }
        // 已经加载过就直接返回图片
        if (img != null) {
            return img;
        }
        // 从本地载入大小合适的图
        if (isLocal(url)) {
            img = decodeSampledBitmapFromPath(url, reqWidth, reqHeight);
            if (img != null) {
                saveToCache(img, url + sizeTag);
                return img;
            }
            // 下载图像并根据参数缓存合适的图
        } else {
            // Remote images are looked up on disk under the loader's hash of the url, the same
            // name saveWebImage writes.
            String localPath = ChatFileHelper.getImagePath(AsyncImageLoader.getInstance().hashKeyFormUrl(url));
            if (localPath != null) {
                // A downloaded file that fails to decode returns null without queueing another
                // download.
                img = decodeSampledBitmapFromPath(localPath, reqWidth, reqHeight);
                if (img != null) {
                    saveToCache(img, url + sizeTag);
                    return img;
                }
                // 图片已下载但解码失败
            } else {
                // 图片未下载，请求下载
                AsyncImageDownloader.addDownload(url);
            }
        }
        return null;
    }

    public static void getImageFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");//相片类型
        String[] mimetypes = {"image/jpeg", "image/png"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        // Restricted to JPEG and PNG through EXTRA_MIME_TYPES; the result arrives in
        // onActivityResult under REQUEST_CHAT_IMAGE_FROM_ALBUM.
        Constant.activity.startActivityForResult(intent, REQUEST_CHAT_IMAGE_FROM_ALBUM);
    }

    public static void getImageFromCamera() {
        try {
            // The name is stored before launch because the camera result does not carry it;
            // onActivityResult finds the row again by this name.
            tempFileName = getTempImageFileName();
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Inserts the MediaStore row first and hands its uri to the camera as output; a
            // failure in either step is logged and swallowed.
            i.putExtra(MediaStore.EXTRA_OUTPUT, ChatFileHelper.getTempImageSaveUri(tempFileName));
            Constant.activity.startActivityForResult(i, REQUEST_CHAT_IMAGE_FROM_CAMERA);
        } catch (Exception e) {
            ChatSystemUtils.log("ChatSystem Launch System Camera Failed");
            e.printStackTrace();
        }
    }

    /**
     * Example: 200, 300 gives "#size=200*300"; a zero or negative side gives an empty tag, so the
     * cache key is the bare url.
     */
    public static String getSizeTag(int width, int height) {
        if (width > 0 && height > 0) {
            return "#size=" + width + "*" + height;
        } else {
            return "";
        }
    }

    public static String getTempImageFileName() {
        return CHAT_IMAGE_FILE_PREFIX + System.currentTimeMillis() + ".jpg";
    }

    public static boolean hasMessageImage() {
        return mImage != null;
    }

    public static boolean isLocal(String url) {
        return !TextUtils.isEmpty(url) && !url.matches("^https?://(.*)");
    }

    /**
     * Ignored unless the result is RESULT_OK. Both branches re-encode the image as a JPEG at
     * quality 80 into app storage and stage that file, so the message points at a file in the
     * app's own folder.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        ContentResolver resolver = Constant.activity.getContentResolver();
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CHAT_IMAGE_FROM_ALBUM) { // 从相册选取图片
            if (data == null) {
                ChatSystemUtils.log("ChatImageHelper Get Image Failed!");
                return;
            }
            try {
                Uri uri = data.getData();
                Bitmap originImg = XinydPictureUtils.getBitmapFromByte(XinydUtils.readStream(resolver.openInputStream(uri)), null);
                ChatSystemUtils.log("ChatImageHelper Get Image ::: " + uri + " " + originImg);
                // A null bitmap or failed save leaves no staged image, through setSendImageInfo.
                setSendImageInfo(originImg, ChatFileHelper.saveImage(originImg, getTempImageFileName(), Bitmap.CompressFormat.JPEG, 80));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_CHAT_IMAGE_FROM_CAMERA) {
            try {
                ChatSystemUtils.log("ChatImageHelper::: camera start");
                String tempFileName = ChatImageHelper.tempFileName;
                if (tempFileName == null) {
                    return;
                }
                // The camera result is read back from the MediaStore row named before launch
                // rather than from the returned intent.
                Uri uri = ChatFileHelper.getTempImageReadUri(tempFileName);
                ParcelFileDescriptor pfd = Constant.activity.getContentResolver().openFileDescriptor(uri, "r");
                FileDescriptor fd = pfd.getFileDescriptor();
                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd);
                pfd.close();
                ChatSystemUtils.log("ChatImageHelper::: camera " + bitmap);
                setSendImageInfo(bitmap, ChatFileHelper.saveImage(bitmap, getTempImageFileName(), Bitmap.CompressFormat.JPEG, 80));
                // Cleared only after success; if anything above throws, the name stays set.
                ChatImageHelper.tempFileName = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void onImageDownloaded(String url, Bitmap bitmap) {
        // Only a non-null bitmap raises the event; the payload carries the url so listeners can
        // call getChatImage again.
        if (bitmap != null) {
            try {
                JSONObject data = new JSONObject();
                data.put("url", url);
                EventBus.getDefault().postMessage(EventCode.CHAT_IMAGE_DOWNLOADED, data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The camera opens only after the camera permission is granted; a refusal is just logged.
     */
    public static void requestImagePermissions(){
        XinydPermission.requestPermission(new String[]{
                Manifest.permission.CAMERA
        }, new XinydInterface.onRequestPermissionListener() {
            @Override
            public void onFailed(int errCode) {
                ChatSystemUtils.log("ChatImageHelper Permissions Failed!");
            }

            @Override
            public void onSuccessed() {
                ChatSystemUtils.log("ChatImageHelper Permissions Got!");
                getImageFromCamera();
            }
        });
    }

    private static void saveToCache(Bitmap img, String key) {
        if (img != null && mCache != null) {
            mCache.put(key, new SoftReference<>(img));
        }
    }

    /**
     * Stores a downloaded image as a lossless PNG under the url's hash, which is where
     * getChatImage looks for it.
     */
    public static void saveWebImage(String url, Bitmap img){
        String saveFileName = AsyncImageLoader.getInstance().hashKeyFormUrl(url);
        ChatFileHelper.saveImage(img, saveFileName,  Bitmap.CompressFormat.PNG, 100);
    }

    /**
     * Does nothing without a staged image; with no current channel the image is still dropped,
     * since clearImage runs either way.
     */
    public static void sendImage() {
        if (mImage == null) {
            return;
        }
        ChatChannel channel = ChatChannelUtils.getCurChannel();
        if (channel != null) {
            channel.userSendImage(mImage);
        }
        clearImage();
    }

    private static void setSendImageInfo(Bitmap originImg, String imgPath) {
        // A missing bitmap or path clears the staged image but leaves the send view as it was.
        if (originImg == null || TextUtils.isEmpty(imgPath)) {
            mImage = null;
        } else {
            mImage = new ImageMessage();
            mImage.setWidth(originImg.getWidth());
            mImage.setHeight(originImg.getHeight());
            mImage.setImgUrl(imgPath);
            if (mSendImageView != null) {
                mSendImageView.show(imgPath);
            }
        }
    }
}
