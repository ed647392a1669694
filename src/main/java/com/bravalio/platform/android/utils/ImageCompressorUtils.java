/*
 * Copies an image picked through a content Uri into a new file under the app's external Pictures
 * directory and tries to keep it at or below mCompressorSize bytes, reporting the result through
 * the listener. compressImage reads the byte size and mime type and decodes only the bounds. It
 * then copies the bytes unchanged, reports that the file is too large, or downscales through
 * compressBySize. If the re-encoded bitmap is still over the limit, compressByQuality writes it as
 * a JPEG at falling quality. The two static limits are shared by every call; left at their default
 * of 0, every non-empty file is reported as exceeding the maximum.
 */
package com.bravalio.platform.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageCompressorUtils {

    // 压缩大小
    public static long mCompressorSize;

    // 选择最大大小
    public static long mSelectedMaxSize;

    /**
     * Runs on the caller's thread, with decoding and file writes included, so each outcome arrives
     * on that thread through onSuccess, onFailed or onExceedsMaxValue.
     */
    public static void compressImage(Context context, Uri uri, XinydInterface.onCompressorImageFromAlbumListener listener) {
        // A size of 0 also results when the provider query fails or returns no row. The log uses
        // integer division, so any file under 1 MiB logs as 0.
        long fileSize = getFileSize(context, uri);
        XinydUtils.logE("fileSize --> " + fileSize / 1024 / 1024);
        if (fileSize == 0) {
            listener.onFailed("file size is 0");
            return;
        }
        String mimeType = context.getContentResolver().getType(uri);
        XinydUtils.logE("mimeType -> " + mimeType);
        String targetPath = generateTargetPath(mimeType);
        // An empty path means getExternalFilesDir returned null, so there is nowhere to write.
        if (targetPath.isEmpty()) {
            listener.onFailed("Environment.DIRECTORY_PICTURES is empty");
            return;
        }

        try {
            // 只读取图片的原始尺寸
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream allocates no pixels and only fills
            // outWidth and outHeight. The stream is then reopened later for the real decode.
            options.inJustDecodeBounds = true;
            try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(inputStream, null, options);
            }
            int originalWidth = options.outWidth;
            int originalHeight = options.outHeight;

            // 如果文件大小已经小于压缩目标大小，则直接复制源文件
            if (fileSize <= mCompressorSize) {
                copyUriToFile(context, uri, targetPath, originalWidth, originalHeight, listener);
                return;
            }

            // 超过设置的最大值时直接返回错误，由调用方去根据业务逻辑处理
            if (fileSize >= mSelectedMaxSize) {
                listener.onExceedsMaxValue();
                return;
            }

            // if 文件大小比设定的压缩值大，先进行尺寸压缩
            Bitmap originalBitmap = compressBySize(context, uri, mimeType, mCompressorSize, originalWidth, originalHeight);
            if (originalBitmap == null) {
                listener.onFailed("Failed to compress image by size");
                return;
            }

            // 检查尺寸压缩后的大小
            int targetWidth = originalBitmap.getWidth();
            int targetHeight = originalBitmap.getHeight();

            // 如果尺寸压缩后仍然超过目标大小，进行质量压缩并输出JPG
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Quality 90 matches the value estimateBitmapSize used inside compressBySize, so this
            // size agrees with the estimate that chose the scale. For PNG the quality value has no
            // effect.
            originalBitmap.compress(getCompressFormat(mimeType), 90, outputStream);

            if (outputStream.size() > mCompressorSize) {
                XinydUtils.logE("Size compression not enough, switching to quality compression and JPG format");
                // 将目标路径改为jpg格式
                String jpgPath = targetPath.replaceAll("\\.(png|webp|jpeg|jpg)$", ".jpg");
                if (compressByQuality(originalBitmap, jpgPath, mCompressorSize)) {
                    listener.onSuccess(targetWidth, targetHeight, jpgPath);
                } else {
                    listener.onFailed("Quality compression failed");
                }
            } else {
                // 保存最终结果到目标文件
                try (OutputStream outputStreamFile = new FileOutputStream(targetPath)) {
                    outputStreamFile.write(outputStream.toByteArray());
                    outputStreamFile.flush();
                    listener.onSuccess(targetWidth, targetHeight, targetPath);
                }
            }

            // Frees the scaled bitmap's pixel memory once its bytes have been written on either
            // branch.
            if (!originalBitmap.isRecycled()) {
                originalBitmap.recycle();
            }
        } catch (Exception e) {
            listener.onFailed(e.getLocalizedMessage());
        }
    }

    /**
     * Reads OpenableColumns.SIZE from the first row of the provider's answer. It returns 0 when
     * the cursor is null, the cursor is empty or any exception occurs, and the caller treats 0 as
     * failure.
     */
    private static long getFileSize(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Decodes with a power-of-two sample size, then tests a 50% scale. If that encodes larger than
     * targetSize, it returns 25% without checking it again. Otherwise it tries 75% and keeps it if
     * it fits, else 50%. The source bitmap and the unused candidate are recycled before returning.
     * For example, 4000x3000 samples to 2000x1500, giving candidates of 1000x750, 1500x1125 and
     * 500x375. It returns null if decoding fails or any step throws.
     */
    private static Bitmap compressBySize(Context context, Uri uri, String mimeType, long targetSize, int originalWidth, int originalHeight) {
        try {
            // 先计算合适的采样率，优化大图处理
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The sample size keeps the decoded bitmap near 2048 pixels per side, which bounds
            // memory before the scaled copies are made.
            options.inSampleSize = calculateInSampleSize(originalWidth, originalHeight);
            
            // 加载图片为Bitmap（使用采样率）
            try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                Bitmap originalBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                if (originalBitmap == null) {
                    return null;
                }

                // 获取采样后的实际尺寸
                int sampledWidth = originalBitmap.getWidth();
                int sampledHeight = originalBitmap.getHeight();

                XinydUtils.logE("Original size: " + originalWidth + "x" + originalHeight);
                XinydUtils.logE("After initial sampling: " + sampledWidth + "x" + sampledHeight);

                // 计算50%尺寸
                int targetWidth = (int) (sampledWidth * 0.5f);
                int targetHeight = (int) (sampledHeight * 0.5f);

                Bitmap halfScaleBitmap = Bitmap.createScaledBitmap(
                    originalBitmap, 
                    targetWidth, 
                    targetHeight, 
                    true
                );

                // 检查50%尺寸的大小
                long halfSize = estimateBitmapSize(halfScaleBitmap, mimeType, 90);
                XinydUtils.logE("50% scale - Size: " + halfSize + ", Dimensions: " + targetWidth + "x" + targetHeight);

                // 如果50%的尺寸仍然大于目标尺寸，直接使用25%
                if (halfSize > targetSize) {
                    XinydUtils.logE("50% scale is still too large, trying 25%");
                    targetWidth = (int) (sampledWidth * 0.25f);
                    targetHeight = (int) (sampledHeight * 0.25f);
                    
                    Bitmap quarterScaleBitmap = Bitmap.createScaledBitmap(
                        originalBitmap, 
                        targetWidth, 
                        targetHeight, 
                        true
                    );

                    // 检查25%尺寸的大小
                    long quarterSize = estimateBitmapSize(quarterScaleBitmap, mimeType, 90);
                    XinydUtils.logE("25% scale - Size: " + quarterSize + ", Dimensions: " + targetWidth + "x" + targetHeight);

                    // 回收不需要的bitmap
                    if (!halfScaleBitmap.isRecycled()) {
                        halfScaleBitmap.recycle();
                    }
                    if (!originalBitmap.isRecycled()) {
                        originalBitmap.recycle();
                    }

                    // The 25% result goes back unchecked; any excess is handled by the caller's
                    // quality step.
                    return quarterScaleBitmap;
                }

                // 如果50%尺寸可以接受，继续测试75%
                XinydUtils.logE("50% scale is acceptable, trying 75%");
                targetWidth = (int) (sampledWidth * 0.75f);
                targetHeight = (int) (sampledHeight * 0.75f);

                Bitmap threeQuarterBitmap = Bitmap.createScaledBitmap(
                    originalBitmap, 
                    targetWidth, 
                    targetHeight, 
                    true
                );

                // 检查75%尺寸的大小
                long threeQuarterSize = estimateBitmapSize(threeQuarterBitmap, mimeType, 90);
                XinydUtils.logE("75% scale - Size: " + threeQuarterSize + ", Dimensions: " + targetWidth + "x" + targetHeight);

                // 如果75%尺寸可以接受，使用75%尺寸
                if (threeQuarterSize <= targetSize) {
                    XinydUtils.logE("75% scale is acceptable and better than 50%");
                    
                    // 回收不需要的bitmap
                    if (!halfScaleBitmap.isRecycled()) {
                        halfScaleBitmap.recycle();
                    }
                    if (!originalBitmap.isRecycled()) {
                        originalBitmap.recycle();
                    }

                    return threeQuarterBitmap;
                }

                // 如果75%尺寸太大，使用50%尺寸
                XinydUtils.logE("75% scale is too large, using 50%");
                
                // 回收不需要的bitmap
                if (!threeQuarterBitmap.isRecycled()) {
                    threeQuarterBitmap.recycle();
                }
                if (!originalBitmap.isRecycled()) {
                    originalBitmap.recycle();
                }

                return halfScaleBitmap;
            }
        } catch (Exception e) {
            XinydUtils.logE("Error in compressBySize: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * The parameters are the image's original dimensions. The loop doubles the sample size until
     * half of each side, divided by it, is under 2048. For 5000x3000 the halves are 2500x1500;
     * 2500 >= 2048 gives 2, then 1250 stops it, so the decode is about 2500x1500. A 2048x2048
     * image is not over the limit and keeps 1.
     */
    private static int calculateInSampleSize(int reqWidth, int reqHeight) {
        final int MAX_DIMENSION = 2048; // 最大允许的尺寸
        
        int inSampleSize = 1;
        
        if (reqWidth > MAX_DIMENSION || reqHeight > MAX_DIMENSION) {
            final int halfWidth = reqWidth / 2;
            final int halfHeight = reqHeight / 2;
            
            while ((halfWidth / inSampleSize) >= MAX_DIMENSION || 
                   (halfHeight / inSampleSize) >= MAX_DIMENSION) {
                inSampleSize *= 2;
            }
        }
        
        return inSampleSize;
    }

    /**
     * Encodes as JPEG at quality 70, then 50, 30 and 10, and stops as soon as the output is at or
     * under targetSize. It writes the last attempt even if it is still too large and returns true
     * whenever the write succeeds. For example, if 70 and 50 are too big and 30 fits, the file is
     * written at 30.
     */
    private static boolean compressByQuality(Bitmap bitmap, String targetPath, long targetSize) {
        try {
            int minQuality = 10;
            int maxQuality = 70;

            // 首先尝试较高的质量
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, maxQuality, outputStream);

            // 大小仍然超过目标时，逐步降低质量
            while (outputStream.size() > targetSize && maxQuality > minQuality) {
                XinydUtils.logE("Quality compression: quality=" + maxQuality + ", size=" + outputStream.size());
                // 更大幅度的质量降低
                maxQuality -= 20;
                outputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, maxQuality, outputStream);
            }

            // 保存最终结果
            try (OutputStream outputStreamFile = new FileOutputStream(targetPath)) {
                outputStreamFile.write(outputStream.toByteArray());
                outputStreamFile.flush();
                XinydUtils.logE("Final quality: " + maxQuality + ", final size: " + outputStream.size());
            }
            return true;
        } catch (Exception e) {
            XinydUtils.logE("Error in compressByQuality: " + e.getMessage());
            return false;
        }
    }

    /**
     * Streams the source bytes to the target in 1 KB chunks with no decoding, and reports the
     * bounds-decoded width and height. Any failure while opening, reading or writing goes to
     * onFailed. The streams are closed in finally.
     */
    private static void copyUriToFile(Context context, Uri sourceUri, String targetPath, int originalWidth, int originalHeight, XinydInterface.onCompressorImageFromAlbumListener listener) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(sourceUri);
            out = new FileOutputStream(targetPath);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            listener.onSuccess(originalWidth, originalHeight, targetPath);
        } catch (Exception e) {
            listener.onFailed(e.getLocalizedMessage());
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The file name carries the current time in milliseconds to tell uploads apart. The directory
     * comes from Constant.activity, not from the caller's context.
     */
    private static String generateTargetPath(String mimeType) {
        String suffixName = ".jpg";
        if (mimeType != null && !mimeType.isEmpty()) {
            // Lower-casing lets mixed-case types match. Every other type, including image/jpeg,
            // gets .jpg.
            switch (mimeType.toLowerCase()) {
                case "image/webp":
                    suffixName = ".webp";
                    break;
                case "image/png":
                    suffixName = ".png";
                    break;
                default:
                    suffixName = ".jpg";
            }
        }
        XinydUtils.logE("suffixName -> " + suffixName);
        File externalDir = Constant.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (externalDir != null) {
            return externalDir.getAbsolutePath() + "/upload_" + System.currentTimeMillis() + suffixName;
        } else {
            return "";
        }
    }

    /**
     * Uses the same mapping as generateTargetPath, so the encoded bytes match the file extension.
     */
    private static Bitmap.CompressFormat getCompressFormat(String mimeType) {
        if (mimeType == null) return Bitmap.CompressFormat.JPEG;
        switch (mimeType.toLowerCase()) {
            case "image/webp":
                return Bitmap.CompressFormat.WEBP;
            case "image/png":
                return Bitmap.CompressFormat.PNG;
            default:
                return Bitmap.CompressFormat.JPEG;
        }
    }

    /**
     * Encodes the whole bitmap into memory just to measure it, so each estimate costs as much as a
     * real encode. Closing a ByteArrayOutputStream has no effect.
     */
    private static long estimateBitmapSize(Bitmap bitmap, String mimeType, int quality) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(getCompressFormat(mimeType), quality, outputStream);
        long size = outputStream.size();
        try {
            outputStream.close();
        } catch (Exception e) {
        }
        return size;
    }
}
