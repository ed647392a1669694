package com.bravalio.platform.android.chatsystemlite.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystemlite.ChatFileHelper;
import com.bravalio.platform.android.chatsystemlite.model.ChatResources;
import com.bravalio.platform.android.chatsystemlite.model.resource.ChatAvatarBox;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage.CSMessageAvatarView;

import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads chat images by URL, like gmchatnew's loader: soft references in memory, then the copy
 * AsyncImageDownloader saved under hashKeyFormUrl (ChatImageHelper.saveWebImage), then a
 * download. Views waiting on one URL share a single download. Runs on the main thread.
 */
public class AsyncImageLoader {
    private static AsyncImageLoader imageLoader;
    private HashMap<String, SoftReference<Bitmap>> mCache = new HashMap<>();
    private HashMap<String, ArrayList<ImageCallback>> taskMap = new HashMap<>();

    public interface ImageCallback {
        void loadImage(String path, Bitmap bitmap);
    }

    /**
     * Stands in an ImageSpan until its image arrives, then draws it.
     */
    private static class PendingDrawable extends Drawable {
        private Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.setBounds(getBounds());
                drawable.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    public static AsyncImageLoader getInstance() {
        if (imageLoader == null) {
            imageLoader = new AsyncImageLoader();
        }
        return imageLoader;
    }

    /**
     * Null when the bitmap is null or has no nine-patch chunk (a plain PNG).
     */
    public static NinePatchDrawable bitmapToNinePatchDrawable(boolean isFromUser, Bitmap bitmap) {
        if (bitmap == null || !NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
            return null;
        }
        Matrix matrix = new Matrix();
        // mirrored for the user's own side, and stretched from design units to the screen
        matrix.setScale(isFromUser ? -1 : 1, 1);
        matrix.postScale((float) ChatSystemUtils.ui2px(bitmap.getWidth()) / bitmap.getWidth(),
                (float) ChatSystemUtils.ui2px(bitmap.getHeight()) / bitmap.getHeight());
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        byte[] chunk = bitmap.getNinePatchChunk();
        return new NinePatchDrawable(Constant.activity.getResources(), scaled,
                NinePatchChunk.getFlipNinePatchChunk(isFromUser, scaled.getWidth(), chunk),
                NinePatchChunk.getPaddingRect(isFromUser, scaled.getWidth(), chunk), null);
    }

    private Drawable bitmapToDrawable(Bitmap bitmap) {
        return new BitmapDrawable(Constant.activity.getResources(), bitmap);
    }

    private Bitmap getCachedBitmap(String url) {
        SoftReference<Bitmap> ref = mCache.get(url);
        Bitmap bitmap = ref == null ? null : ref.get();
        // A re-encoded nine-patch has lost its chunk, so those always come from the network.
        if (bitmap == null && !url.contains(".9.png")) {
            String path = ChatFileHelper.getImagePath(hashKeyFormUrl(url));
            if (path != null) {
                bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    mCache.put(url, new SoftReference<>(bitmap));
                }
            }
        }
        return bitmap;
    }

    /**
     * The MD5 of the URL in hex: the file name of its downloaded copy.
     */
    public String hashKeyFormUrl(String url) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest(url.getBytes())) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(url.hashCode());
        }
    }

    /**
     * A cached bitmap is returned at once and the callback dropped; otherwise null is returned and
     * the callback runs on the main thread once the download ends (with null if it failed).
     */
    private Bitmap loadImageAsync(String url, ImageCallback callback) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        Bitmap bitmap = getCachedBitmap(url);
        if (bitmap == null) {
            ArrayList<ImageCallback> callbacks = taskMap.get(url);
            if (callbacks == null) {
                callbacks = new ArrayList<>();
                taskMap.put(url, callbacks);
            }
            callbacks.add(callback);
            AsyncImageDownloader.addDownload(url);
        }
        return bitmap;
    }

    /**
     * Called by AsyncImageDownloader on the main thread once the download of url ended; bitmap is
     * null when it failed.
     */
    public void solveTask(String url, Bitmap bitmap) {
        if (bitmap != null) {
            mCache.put(url, new SoftReference<>(bitmap));
        }
        ArrayList<ImageCallback> callbacks = taskMap.remove(url);
        if (callbacks != null) {
            for (ImageCallback callback : callbacks) {
                callback.loadImage(url, bitmap);
            }
        }
    }

    public void setAvatarBoxDrawable(final ImageView imageView, final String url, CSMessageAvatarView avatarView, final int boxId) {
        imageView.setTag(url);
        ImageCallback callback = new ImageCallback() {
            @Override
            public void loadImage(String path, Bitmap bitmap) {
                if (bitmap != null && path.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                    ChatAvatarBox box = ChatResources.getChatAvatarBox(boxId);
                    float scale = box == null ? 1f : box.getScale().floatValue();
                    imageView.setScaleX(scale);
                    imageView.setScaleY(scale);
                }
            }
        };
        Bitmap bitmap = loadImageAsync(url, callback);
        if (bitmap != null) {
            callback.loadImage(url, bitmap);
        }
    }

    public void setBackgroundAsync(final View view, final String url) {
        view.setTag(url);
        Bitmap bitmap = loadImageAsync(url, new ImageCallback() {
            @Override
            public void loadImage(String path, Bitmap bitmap) {
                if (bitmap != null && path.equals(view.getTag())) {
                    view.setBackground(bitmapToDrawable(bitmap));
                }
            }
        });
        view.setBackground(bitmap == null ? new ColorDrawable(Color.TRANSPARENT) : bitmapToDrawable(bitmap));
    }

    /**
     * Sets the wrapper's drawable at once: the image when it is cached, else a stand-in that draws
     * the image as soon as it arrives.
     */
    public void setDrawableAsync(MessageContentParser.ContentImageWrapper wrapper, String url) {
        final PendingDrawable pending = new PendingDrawable();
        Bitmap bitmap = loadImageAsync(url, new ImageCallback() {
            @Override
            public void loadImage(String path, Bitmap bitmap) {
                if (bitmap != null) {
                    pending.drawable = bitmapToDrawable(bitmap);
                    pending.invalidateSelf();
                }
            }
        });
        wrapper.setDrawable(bitmap == null ? pending : bitmapToDrawable(bitmap));
    }

    public void setImageBitmapAsync(final ImageView imageView, final String url) {
        imageView.setTag(url);
        Bitmap bitmap = loadImageAsync(url, new ImageCallback() {
            @Override
            public void loadImage(String path, Bitmap bitmap) {
                if (bitmap != null && path.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * The bubble's padding (design units, given for the user's side) is set again after the
     * nine-patch background, which would otherwise replace it with its own.
     */
    public void setNinePathImageAsyncPadding(final View view, final String url, final boolean isFromUser, final Rect padding) {
        view.setTag(url);
        ImageCallback callback = new ImageCallback() {
            @Override
            public void loadImage(String path, Bitmap bitmap) {
                if (bitmap != null && path.equals(view.getTag())) {
                    view.setBackground(bitmapToNinePatchDrawable(isFromUser, bitmap));
                    view.setPadding(ChatSystemUtils.ui2px(isFromUser ? padding.left : padding.right),
                            ChatSystemUtils.ui2px(padding.top),
                            ChatSystemUtils.ui2px(isFromUser ? padding.right : padding.left),
                            ChatSystemUtils.ui2px(padding.bottom));
                }
            }
        };
        Bitmap bitmap = loadImageAsync(url, callback);
        if (bitmap != null) {
            callback.loadImage(url, bitmap);
        }
    }

    /**
     * The icon is drawn size by size pixels left of the text.
     */
    public void setTextViewLeftDrawable(final TextView textView, final String url, final int size) {
        textView.setTag(url);
        ImageCallback callback = new ImageCallback() {
            @Override
            public void loadImage(String path, Bitmap bitmap) {
                if (bitmap != null && path.equals(textView.getTag())) {
                    Drawable drawable = bitmapToDrawable(bitmap);
                    drawable.setBounds(0, 0, size, size);
                    textView.setCompoundDrawables(drawable, null, null, null);
                }
            }
        };
        Bitmap bitmap = loadImageAsync(url, callback);
        if (bitmap != null) {
            callback.loadImage(url, bitmap);
        }
    }
}
