package com.bravalio.platform.android.config;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Keeps the attribute language that the init reply assigns to this device in a small text file,
 * in the same two folders as XinydDeviceID's sys.bin: the app's files directory and, when a storage
 * path is available, downloads/<packageName>/device.
 */
public class XinydAttributeLanguage {

    private static final String fileName = "attribute_lang.txt";

    /**
     * Returns "" when the file is missing or unreadable.
     */
    public static String getAttributeLanguageFromFile(String root) {
        File file = new File(root, fileName);
        if (!file.isFile()) {
            return "";
        }
        try (FileInputStream in = new FileInputStream(file)) {
            return XinydNetwork.readInputStream(in).trim();
        } catch (Exception e) {
            XinydUtils.logE("read attribute language failed: " + e.getMessage());
            return "";
        }
    }

    public static void setAttributeLanguage(String language) {
        Constant.attributeLang = language;
        String sdPath = XinydFileUtils.getExternalStoragePath(false);
        if (sdPath != null) {
            writeFile(sdPath + "/downloads/" + Constant.packageName + "/device", language);
        }
        writeFile(Constant.activity.getFilesDir().getAbsolutePath(), language);
    }

    private static void writeFile(String folderPath, String language) {
        File folder = new File(folderPath);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
            out.write(language.getBytes("UTF-8"));
        } catch (Exception e) {
            XinydUtils.logE("write attribute language failed: " + e.getMessage());
        }
    }
}
