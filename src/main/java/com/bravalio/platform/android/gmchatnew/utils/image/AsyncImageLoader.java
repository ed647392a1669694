/*
 * Turns image URLs into Bitmaps for chat views through a singleton with two cache levels. The
 * first is an in-memory map of soft references keyed by URL; the second is a 20 MB DiskLruCache in
 * a "chat" folder, keyed by the MD5 hex of the URL. The view-setting methods go through
 * loadImageAsync, which returns a cached bitmap for immediate display, or else records a callback
 * on a per-URL Task and queues the URL with AsyncImageDownloader. The downloader later calls
 * saveTask to store the bitmap and write it to disk, then solveTask to run and discard the
 * callbacks. Several methods tag the view with its URL so a late callback for a reused view is
 * ignored.
 */
package com.bravalio.platform.android.gmchatnew.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.MessageContentParser;
import com.jakewharton.disklrucache.DiskLruCache;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

public class AsyncImageLoader {
    private static AsyncImageLoader imageLoader;
    /**
     * Null when opening failed in the constructor; both disk-cache methods then return null.
     */
    private DiskLruCache mDiskCache;
    /**
     * Soft references let the VM reclaim bitmaps under memory pressure; a cleared entry is removed
     * on the next lookup in getBitmapFromDiskCache. Guarded by synchronizing on the map itself.
     */
    private HashMap<String, SoftReference<Bitmap>> mCache;

    /**
     * Collects every callback waiting on one URL, so concurrent requests for it share a single
     * download; bitmap is set by saveTask and delivered by solveCallbacks.
     */
    class Task {
        String path;
        ArrayList<ImageCallback> callbacks = new ArrayList<ImageCallback>();
        Bitmap bitmap;

        public void addCallback(ImageCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public boolean equals(Object o) {
            // Two tasks are equal when their paths match.
            Task temp = (Task) o;
            return temp.path.equals(this.path);
        }

        /**
         * Runs callbacks in the order they were added and passes each the same bitmap, which may
         * be null after a failed download.
         */
        public void solveCallbacks() {
            for (ImageCallback callback : callbacks) {
                callback.loadImage(path, bitmap);
            }
        }
    }

    /**
     * Pending tasks by URL; an entry exists from the first loadImageAsync miss until solveTask
     * removes it. Guarded by synchronizing on the map.
     */
    private HashMap<String, Task> taskMap;

    private AsyncImageLoader() {
        File mDir = getCacheFolder();
        try {
            // App version 1 and one value per entry, so each key maps to a single file, read and
            // written at index 0; an exception leaves mDiskCache null.
            mDiskCache = DiskLruCache.open(mDir, 1, 1, 20 * 1024 * 1024);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCache = new HashMap<String, SoftReference<Bitmap>>();
        taskMap = new HashMap<String, Task>();
    }

    /**
     * Builds a NinePatchDrawable for a chat bubble: user bubbles are mirrored, the bitmap is
     * scaled through ChatSystemUtils.ui2px, and the nine-patch chunk is adapted by NinePatchChunk.
     * Returns null when the source has no nine-patch chunk.
     */
    public static NinePatchDrawable bitmapToNinePatchDrawable(boolean isFromUser, Bitmap bitmap){
        Bitmap flipped = bitmap;
        if (isFromUser) {
            // 反转图片
            Matrix matrix = new Matrix();
            // A -1 x scale mirrors left to right.
            matrix.setScale(-1, 1);
            flipped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        // 拉伸图片
        Matrix scaleMatrix = new Matrix();
        int calWidth = ChatSystemUtils.ui2px(flipped.getWidth());
        int calHeight = ChatSystemUtils.ui2px(flipped.getHeight());
        // Each factor is converted size over original size, so every axis ends up exactly ui2px of
        // its original length.
        scaleMatrix.postScale((float) calWidth / flipped.getWidth(), (float) calHeight / flipped.getHeight());
        Bitmap scaled = Bitmap.createBitmap(flipped, 0, 0, flipped.getWidth(), flipped.getHeight(), scaleMatrix, true);

        // 生成NinePatchDrawable
        Rect paddingRect = null;
        // The chunk is read from the original bitmap and passed to NinePatchChunk with the flip
        // flag and the scaled width, which yield the chunk and padding for the drawn bitmap.
        byte[] chunk = bitmap.getNinePatchChunk();
        if (NinePatch.isNinePatchChunk(chunk)) {
            byte[] usedChunk = NinePatchChunk.getFlipNinePatchChunk(isFromUser, scaled.getWidth(), chunk);
            paddingRect = NinePatchChunk.getPaddingRect(isFromUser, scaled.getWidth(), chunk);
            NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(Constant.activity.getResources(), scaled, usedChunk, paddingRect, null);
            return ninePatchDrawable;
        } else {
            // Callers passing this null to setBackground clear the view's background.
            return null;
        }
    }

    /**
     * Two lowercase hex digits per byte: masking with 0xFF makes signed bytes positive, and single
     * digits get a leading zero. Example: {0x0A, -1} gives "0a" then "ff", so "0aff"; a 16-byte
     * MD5 digest gives 32 characters.
     */
    private String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Copies the raw response body into outputStream and returns true only if the copy reached end
     * of stream; any IOException gives false.
     */
    private boolean downloadUrlToStream(String urlString, OutputStream outputStream) {
        HttpURLConnection connection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        try {
            final URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(connection.getInputStream(), 8 * 1024);
            out = new BufferedOutputStream(outputStream, 8 * 1024);
            int b;
            // Byte-at-a-time reads and writes go through the 8 KB buffers on both sides.
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            return true;
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Closing out flushes it and closes the editor stream it wraps, so the caller commits
            // or aborts with the file already written.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static File getCacheFolder() {
        // The external cache dir is null when shared storage is unavailable, so internal files
        // storage is used instead.
        File rootDir = Constant.activity.getExternalCacheDir();
        if (rootDir == null) {
            rootDir = Constant.activity.getFilesDir();
        }
        // The cache lives in a "chat" subfolder, created on first use.
        File albumDir = new File(rootDir, "/chat");
        if (!albumDir.exists()) {
            albumDir.mkdirs();
        }
        return albumDir;
    }

    public static AsyncImageLoader getInstance() {
        // Double-checked: the lock is taken only while the instance is still null, and the inner
        // check stops two racing threads from each building one.
        if (imageLoader == null) {
            synchronized (AsyncImageLoader.class) {
                if (imageLoader == null) {
                    imageLoader = new AsyncImageLoader();
                }
            }
        }
        return imageLoader;
    }

    /**
     * Hashing maps any URL to a fixed-length lowercase hex key for the disk cache, 32 characters
     * for MD5.
     */
    private String hashKeyFormUrl(String url) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(url.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 it falls back to the decimal String.hashCode, which may carry a minus
            // sign.
            cacheKey = String.valueOf(url.hashCode());
        }
        return cacheKey;
    }

    /**
     * Returns a cached bitmap without registering the callback, or null after attaching the
     * callback to the URL's task and queuing a download. Callers show a placeholder for null and
     * expect the callback later.
     */
    private Bitmap loadImageAsync(String path, ImageCallback callback) {
        Bitmap bitmap = null;
        try {
            // getBitmapFromDiskCache checks the memory map before the disk cache.
            bitmap = getBitmapFromDiskCache(path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bitmap == null) {
            synchronized (taskMap) {
                // A URL already pending reuses its task, so a second caller's callback joins the
                // first, and addDownload does not start a second fetch.
                Task task = taskMap.get(path);
                if (task == null) {
                    task = new Task();
                }

                task.path = path;
                task.addCallback(callback);
                taskMap.put(path, task);
            }

            AsyncImageDownloader.addDownload(path);
        }

        return bitmap;
    }

    /**
     * Writes the image for url to the disk cache, then reads it back through
     * getBitmapFromDiskCache, which also puts it in the memory map. Returns null when there is no
     * disk cache.
     */
    public Bitmap addBitmapToDiskCache(String url, Bitmap bitmap) throws IOException {
        if (mDiskCache == null) {
            return null;
        }

        String key = hashKeyFormUrl(url);
        // edit returns null while another edit for the same key is open; then nothing is written
        // and only the read-back runs.
        DiskLruCache.Editor editor = mDiskCache.edit(key);
        if (editor != null) {
            OutputStream outputStream = editor.newOutputStream(0);
            // Nine-patch URLs are downloaded again and stored byte for byte rather than
            // re-encoding the decoded bitmap, so the file keeps its original contents.
            if (url.contains(".9.png")) {
                // 从服务端下载图片
                if (downloadUrlToStream(url, outputStream)) {
                    editor.commit();
                } else {
                    editor.abort();
                }
            } else if (bitmap != null) {
                // 缓存图片
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                // Closing before commit finishes the entry's file.
                outputStream.close();
                // 提交editor，缓存落地
                editor.commit();
            } else {
                // 缓存失败，删除
                outputStream.close();
                // A null bitmap from a failed download leaves no entry on disk.
                editor.abort();
            }
            // flush writes the journal so the entry is recorded on disk.
            mDiskCache.flush();
        }

        // 读取缓存落地的文件够造Bitmap
        return getBitmapFromDiskCache(url);
    }

    public Drawable bitmapToDrawable(Bitmap bitmap) {
        BitmapDrawable drawable = new BitmapDrawable(Constant.activity.getResources(), bitmap);
        return drawable;
    }

    /**
     * Looks in the memory map first, keyed by the raw URL, and only then in the disk cache, keyed
     * by its hash. A disk hit is decoded and added to the memory map. Returns null on a miss or
     * with no disk cache.
     */
    public Bitmap getBitmapFromDiskCache(String url) throws IOException {
        synchronized (mCache) {
            if (mCache.containsKey(url)) {
                SoftReference<Bitmap> softReference = mCache.get(url);
                Bitmap bitmap = null;
                // get() is null once the VM has cleared the reference, or when a null decode
                // result was stored.
                bitmap = softReference.get();
                if (bitmap != null) {
                    return bitmap;
                } else {
                    // 由于内存吃紧，软引用已经被回收了
                    mCache.remove(url);
                }
            }
        }
        if (mDiskCache == null) {
            return null;
        }

        Bitmap bitmap = null;
        String key = hashKeyFormUrl(url);
        DiskLruCache.Snapshot snapShot = mDiskCache.get(key);
        if (snapShot != null) {
            InputStream in = snapShot.getInputStream(0);
            // decodeStream yields null for bytes it cannot decode; that null is still wrapped and
            // stored, then dropped on the next lookup.
            bitmap = BitmapFactory.decodeStream(in);
            snapShot.close();
            synchronized (mCache) {
                mCache.put(url, new SoftReference<Bitmap>(bitmap));
            }
        }
        return bitmap;
    }

    /**
     * Reads a picture by file name src from the app's external Pictures folder, with the memory
     * map in front keyed by the same name. Returns null when storage is unavailable, the file is
     * missing or unreadable, or decoding fails.
     */
    public Bitmap getChatImage(String src, int width, int height) {
        SoftReference<Bitmap> softReference;
        synchronized (mCache) {
            softReference = mCache.get(src);
        }
        Bitmap bitmap = null;
        if (softReference != null){
            bitmap = softReference.get();
        }

        if (bitmap != null){
            return bitmap;
        } else {
            File picturesDir = Constant.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (picturesDir == null) {
                return null;
            }
            // src is appended as a relative path, so it may include subfolders.
            String path = picturesDir.getAbsolutePath() + "/" + src;
            try {
                if (new File(path).exists()) {
                    InputStream inputStream = new FileInputStream(path);
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    if (bitmap != null) {
                        synchronized (mCache) {
                            // Only successful decodes are cached, so a missing file is checked
                            // again on each call.
                            mCache.put(src, new SoftReference<Bitmap>(bitmap));
                        }

                        return bitmap;
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Called on the download worker thread: records the bitmap for solveTask to deliver and writes
     * the disk cache. With no pending task for path it returns before caching.
     */
    public void saveTask(String path, Bitmap bitmap) {
        synchronized (taskMap) {
            Task task = taskMap.get(path);
            if (task == null) {
                return;
            }

            task.bitmap = bitmap;
        }

        try {
            // Runs outside the taskMap lock, so disk writes, and the second download for
            // nine-patch URLs, do not block loadImageAsync callers.
            addBitmapToDiskCache(path, bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tags the view with url before loading so the callback can tell whether the view has since
     * been given another URL.
     */
    public void setBackgroundAsync(final View view, String url) {
        view.setTag(url);
        Bitmap bitmap = loadImageAsync(url, new ImageCallback() {

            @Override
            public void loadImage(String path, Bitmap bitmap) {
                // Skips null bitmaps and views whose tag no longer equals this path.
                if (bitmap != null && path.equals(view.getTag())) {
                    Drawable drawable = bitmapToDrawable(bitmap);
                    view.setBackground(drawable);
                }
            }
        });

        if (bitmap == null) {
            // A transparent background stands in until the download completes.
            view.setBackground(new ColorDrawable(Color.TRANSPARENT));
        } else {
            Drawable drawable = bitmapToDrawable(bitmap);
            view.setBackground(drawable);
        }
    }

    /**
     * Loads an image shown inside a TextView's content into wrapper. A "#[image]" prefix marks a
     * picture: the prefix is stripped and the drawable is sized to the bitmap, or to a 50 by 50
     * ui2px placeholder. Other sources go the emoji way and are set without a size.
     */
    public void setDrawableAsync(final MessageContentParser.ContentImageWrapper wrapper, final TextView textView, final MessageContentParser.ContentImageGetter imageGetter, String src) {
        XinydUtils.logE("setDrawableAsync ==> " + src);
        boolean checkEmoji = true;
        if (src.startsWith("#[image]")){
            checkEmoji = false;
            src = src.replace("#[image]", "");
        }
        final String pathUrl = src;
        final boolean finalCheckEmoji = checkEmoji;
        Bitmap bitmap = loadImageAsync(pathUrl, new ImageCallback() {
            @Override
            public void loadImage(String path, Bitmap bitmap) {
                if (path.equals(pathUrl) && bitmap != null) {
                    if (finalCheckEmoji){
                        wrapper.setDrawable(bitmapToDrawable(bitmap));
                    } else {
                        wrapper.setDrawable(bitmapToDrawable(bitmap), bitmap.getWidth(), bitmap.getHeight());
                    }
                    // Setting the same text again makes the TextView lay out and draw anew,
                    // picking up the new drawable.
                    textView.setText(textView.getText());
                } else {
                    // On failure only the placeholder is set, without refreshing the text.
                    if (finalCheckEmoji){
                        wrapper.setDrawable(new ColorDrawable(Color.TRANSPARENT));
                    } else {
                        wrapper.setDrawable(new ColorDrawable(Color.TRANSPARENT), ChatSystemUtils.ui2px(50), ChatSystemUtils.ui2px(50));
                    }
                }
            }
        });

        // Same choice as the callback, for the cache-hit and pending cases.
        if (bitmap == null) {
            if (checkEmoji){
                wrapper.setDrawable(new ColorDrawable(Color.TRANSPARENT));
            } else {
                wrapper.setDrawable(new ColorDrawable(Color.TRANSPARENT), ChatSystemUtils.ui2px(50), ChatSystemUtils.ui2px(50));
            }
        } else {
            if (checkEmoji){
                wrapper.setDrawable(bitmapToDrawable(bitmap));
            } else {
                wrapper.setDrawable(bitmapToDrawable(bitmap), bitmap.getWidth(), bitmap.getHeight());
            }
        }
    }

    /**
     * Checks the path against the captured url rather than a view tag, and leaves the current
     * image in place while loading.
     */
    public void setImageBitmapAsync(final ImageView imageView, final String url) {
        XinydUtils.logE("url --> " + url);
        Bitmap bitmap = loadImageAsync(url, new ImageCallback() {

            @Override
            public void loadImage(String path, Bitmap bitmap) {
                XinydUtils.logE("path --> " + path + ", bitmap --> " + bitmap);
                if (bitmap != null && path.equals(url)) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    //显示图片，图片下载失败时设置透明
    public void setImageBitmapAsyncError(ImageView imageView, String url){
        // An empty URL shows transparent at once and starts no request.
        if (TextUtils.isEmpty(url)){
            imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            return;
        }
        imageView.setTag(url);
        final ImageView img = imageView;
        Bitmap bitmap = loadImageAsync(url, new ImageCallback() {
            @Override
            public void loadImage(String path, Bitmap bmp) {
                Object tag = img.getTag();
                // Any other outcome, a failed download or a tag now pointing at another URL, shows
                // transparent.
                if (bmp != null && path.equals(tag)){
                    img.setImageBitmap(bmp);
                } else {
                    img.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }
        });

        if (bitmap == null){
            imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Same tagging as setBackgroundAsync, but the background is a mirrored or plain nine-patch
     * from bitmapToNinePatchDrawable.
     */
    public void setNinePathImageAsync(final View view, String url, final boolean isFromUser) {
        view.setTag(url);
        Bitmap bitmap = loadImageAsync(url, new ImageCallback() {
            @Override
            public void loadImage(String path, Bitmap bitmap) {
                // The callback applies only to ".9.png" paths, while the cache-hit branch below
                // applies any bitmap.
                if (path.equals(view.getTag()) && bitmap != null && path.contains(".9.png")) {
                    view.setBackground(bitmapToNinePatchDrawable(isFromUser, bitmap));
                }
            }
        });

        if (bitmap != null) {
            // When the bitmap has no nine-patch chunk, bitmapToNinePatchDrawable returns null and
            // the background is cleared.
            view.setBackground(bitmapToNinePatchDrawable(isFromUser, bitmap));
        }
    }

    /**
     * Called from onPostExecute on the main thread: hands the stored bitmap to every waiting
     * callback, then drops the task so a later request for the URL starts afresh.
     */
    public void solveTask(String path) {
        synchronized (taskMap) {
            Task task = taskMap.get(path);
            if (task != null) {
                task.solveCallbacks();
            }

            taskMap.remove(path);
        }
    }

    /**
     * path is the requested URL; bitmap is null when the download or decode failed.
     */
    public interface ImageCallback {
        void loadImage(String path, Bitmap bitmap);
    }
}
