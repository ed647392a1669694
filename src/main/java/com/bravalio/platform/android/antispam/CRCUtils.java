/*
 * Computes CRC32 checksums of the native AntiSpam library and reports them as JSON. init stores
 * the activity. getAntiSpamCRC then opens the installed APK and checksums each
 * lib/<abi>/libAntiSpam.so entry for the device's supported ABIs. If no APK entry matches, it
 * checksums the file the class loader resolves for the library instead. init must run before
 * getAntiSpamCRC, while getLibraryPath reads Constant.activity rather than the stored activity.
 */
package com.bravalio.platform.android.antispam;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class CRCUtils {
    /**
     * Single shared instance, created lazily on the first getInstance call.
     */
    private static CRCUtils crcUtils;
    private Activity mActivity;

    public static CRCUtils getInstance() {
        if (crcUtils == null) {
            crcUtils = new CRCUtils();
        }
        return crcUtils;
    }

    /**
     * Reads to end of stream in 16 KB chunks and returns every byte in one array, so the whole
     * library entry is held in memory at once; closing the stream is left to the caller.
     */
    private byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] data = new byte[1024 * 16];
        int nRead;
        while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
            buffer.write(data, 0, nRead);
        }
        return buffer.toByteArray();
    }

    /**
     * Feeds the file into the CRC in 8 KB blocks; an IOException from opening or reading
     * propagates to the caller.
     */
    public long calculateCRC(String filePath) throws IOException {
        FileInputStream inputStream = new FileInputStream(filePath);
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[8192];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            crc.update(buffer, 0, bytesRead);
        }

        inputStream.close();
        return crc.getValue();
    }

    /**
     * Checksums the whole array in one update; an empty array gives 0.
     */
    public long calculateCRC(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    /**
     * Returns a JSON object mapping each checksummed path, such as lib/arm64-v8a/libAntiSpam.so,
     * to its CRC as a number; an exception inside the try keeps the entries added so far, and with
     * none the result is {}.
     */
    public String getAntiSpamCRC() {
        JSONObject obj = new JSONObject();
        // mActivity is read before the try, so calling this before init throws
        // NullPointerException to the caller.
        String apkPath = mActivity.getApplicationInfo().sourceDir;
        try (ZipFile zipFile = new ZipFile(apkPath)) {
            String[] abis = Build.SUPPORTED_ABIS;
            for (int i = 0; i < abis.length; i++) {
                String abi = abis[i];
                String crcPath = "lib/" + abi + "/libAntiSpam.so";
                ZipEntry entry = zipFile.getEntry(crcPath);
                if (entry != null) {
                    try (InputStream inputStream = zipFile.getInputStream(entry);
                         BufferedInputStream bis = new BufferedInputStream(inputStream)) {
                        byte[] soBytes = readStream(bis);
                        long crcCode = calculateCRC(soBytes);
                        obj.put(crcPath, crcCode);
                    }
                }
            }

            // Only when no APK entry matched is the path the class loader resolves for AntiSpam
            // checksummed from disk, keyed by that absolute path.
            if (obj.length() == 0) {
                String libraryPath = getLibraryPath();
                if (!TextUtils.isEmpty(libraryPath)) {
                    obj.put(libraryPath, calculateCRC(libraryPath));
                }
            }
        } catch (Exception e) {
        }
        return obj.toString();
    }

    public String getLibraryPath() {
        try {
            ClassLoader classLoader = Constant.activity.getClassLoader();
            // findLibrary is a protected ClassLoader method, so it is looked up reflectively and
            // made accessible; the argument is the bare name without lib prefix or .so suffix, as
            // with System.loadLibrary. Any failure, including a null Constant.activity, prints the
            // trace and returns null.
            Method findLibraryMethod = ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
            findLibraryMethod.setAccessible(true);
            String libPath = (String) findLibraryMethod.invoke(classLoader, "AntiSpam");
            return libPath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Must run before getAntiSpamCRC, which reads mActivity.
     */
    public void init(Activity activity) {
        mActivity = activity;
    }
}
