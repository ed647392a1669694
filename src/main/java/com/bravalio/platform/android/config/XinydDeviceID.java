/*
 * Persists a device ID to a file named sys.bin and reads it back. setDeviceID puts the ID in
 * Constant.deviceID and writes it into the app's files folder, plus a per-package folder under
 * external storage when that path is available. Each file holds one leading byte and then a
 * writeUTF string: the ID joined by ';' to an MD5 of the ID plus a fixed suffix, passed through a
 * character remapping and then Base64. getDeviceIDFromFile reverses these steps and returns the ID
 * only when the stored hash matches, deleting the file otherwise.
 */
package com.bravalio.platform.android.config;

import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class XinydDeviceID {

    /**
     * Appended to the ID before hashing; changing it makes every existing file fail the hash check
     * and be deleted on read.
     */
    private static String addInfo = "xyddevicelog";

    /**
     * Shared by the reader and both writers, so every location uses the same file name.
     */
    private static String fileName = "sys.bin";

    /**
     * deviceID的位置，放在所有包都有访问权限的地方
     */
    public static String getDeviceIDFromFile(String root) {
        // Stays empty when the file is missing, unreadable, not exactly two ';' fields, or fails
        // the hash check.
        String deviceID = "";
        try {
            String path = root + "/" + fileName;
            File deviceFile = new File(path);
            if (deviceFile.exists() && !deviceFile.isDirectory()) {
                try {
                    String result = readBinFile(deviceFile.getAbsolutePath());
                    if (!TextUtils.isEmpty(result)) {
                        String[] res = result.split(";");
                        // An ID that itself contains ';' splits into more than two fields and is
                        // silently not returned.
                        if (res.length == 2) {
                            String storedDeviceID = res[0];
                            String storedMd5 = res[1];

                            String expectedMd5 = storedDeviceID + addInfo;
                            expectedMd5 = XinydUtils.md5(expectedMd5);

                            if (expectedMd5.equals(storedMd5)) {
                                deviceID = storedDeviceID;
                            } else {
                                // A mismatching file is removed so that the next setDeviceID call
                                // finds no file and writes a fresh one.
                                deviceFile.delete();
                            }
                        }
                    }
                } catch (Exception r) {
                    XinydUtils.logE("check data failed:" + r.getMessage());
                }
            } else {
                XinydUtils.logE("no device id file exists, file path:" + deviceFile.getAbsolutePath());
            }
        } catch (Exception e) {

        }
        return deviceID;
    }

    /**
     * Returns true only when the byte, the encoded string and the flush all succeed; writeUTF
     * throws for text over 65535 encoded bytes, which ends in false here.
     */
    private static boolean printBinFile(String filePath, String content) {
        boolean json = false;

        File file = new File(filePath);

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!file.exists()) {
            return false;
        }

        // 输出文件
        DataOutputStream output = null;
        try {
            output = new DataOutputStream(new FileOutputStream(file));

            // 先输出一个byte
            output.writeByte(1);

            // Characters inside the listed ranges move by fixed offsets and all others are kept;
            // readBinFile holds the paired table, so the two must be changed together.
            char[] contents = content.toCharArray();
            for (int i = 0; i < contents.length; i++) {
                int tmp = (int) contents[i];
                if (tmp >= 48 && tmp <= 54) {
                    tmp += 3;
                } else if (tmp >= 55 && tmp <= 57) {
                    tmp -= 7;
                } else if (tmp >= 65 && tmp <= 84) {
                    tmp += 6;
                } else if (tmp >= 85 && tmp <= 90) {
                    tmp -= 20;
                } else if (tmp >= 97 && tmp <= 113) {
                    tmp += 9;
                } else if (tmp >= 114 && tmp <= 122) {
                    tmp -= 17;
                }
                contents[i] = (char) tmp;
            }

            output.writeUTF(Base64.encodeToString(String.copyValueOf(contents).getBytes(), Base64.DEFAULT));
            output.flush();
            json = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return json;
    }

    /**
     * Returns an empty string when the file is missing or any read or Base64 decode step fails;
     * IllegalArgumentException is what Base64.decode throws for bad input.
     */
    public static String readBinFile(String filePath) {
        String content = "";
        File file = new File(filePath);

        if (!file.exists()) {
            return content;
        }

        DataInputStream input = null;
        try {
            input = new DataInputStream(new FileInputStream(file));
            // 先读取一个byte
            input.readByte();
            String base = input.readUTF();
            byte[] bytes = Base64.decode(base, Base64.DEFAULT);
            base = new String(bytes);
            char[] contents = base.toCharArray();
            // Paired table to the one in printBinFile, applied after Base64 decoding.
            for (int i = 0; i < contents.length; i++) {
                int tmp = (int) contents[i];
                if (tmp >= 51 && tmp <= 57) {
                    tmp -= 3;
                } else if (tmp >= 48 && tmp <= 50) {
                    tmp += 7;
                } else if (tmp >= 71 && tmp <= 90) {
                    tmp -= 6;
                } else if (tmp >= 65 && tmp <= 70) {
                    tmp += 20;
                } else if (tmp >= 106 && tmp <= 122) {
                    tmp -= 9;
                } else if (tmp >= 97 && tmp <= 105) {
                    tmp += 17;
                }
                contents[i] = (char) tmp;
            }
            content = String.copyValueOf(contents);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        XinydUtils.logD("read bin file:" + filePath + " ,result: " + content);
        return content;
    }

    /**
     * A null or empty ID falls back to the system ANDROID_ID; Constant.activity and
     * Constant.packageName must already be set.
     */
    public static void setDeviceID(String deviceID) {
        if (TextUtils.isEmpty(deviceID)) {
            deviceID = Settings.Secure.getString(Constant.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        Constant.deviceID = deviceID;
        String sdPath = XinydFileUtils.getExternalStoragePath(false);
        // A null external path skips the external copy; the internal copy below is written either
        // way.
        if (sdPath != null) {

            //存储卡
            String path = sdPath + "/downloads/" + Constant.packageName + "/device";
            XinydUtils.logD("has storage permission, setDeviceID in folderPath: " + path);
            setDeviceID(path, deviceID);
        }

        //内部存储
        String path2 = Constant.activity.getFilesDir().getAbsolutePath();
        XinydUtils.logD("no storage permission,setDeviceID in folderPath:" + path2);
        setDeviceID(path2, deviceID);
    }

    /**
     * Writes a new file when none exists; when one exists it is kept only if its stored ID equals
     * deviceID, otherwise it is deleted and rewritten.
     */
    private static void setDeviceID(String folderPath, String deviceID) {
        if (TextUtils.isEmpty(folderPath)) {
            return;
        }

        //创建存放地址
        File files = new File(folderPath);

        // A failed mkdirs is tolerated when the folder exists as a directory by then; a plain file
        // at that path stops the write.
        if (!files.exists()) {
            if (!files.mkdirs()) {
                if (!files.isDirectory()) {
                    return;
                }
            }
        } else if (!files.isDirectory()) {
            return;
        }

        String path = folderPath + "/" + fileName;
        File deviceFile = new File(path);

        if (!deviceFile.exists()) {
            try {
                if (deviceFile.createNewFile()) {
                    //写入文件
                    String md5 = deviceID + addInfo;
                    md5 = XinydUtils.md5(md5);

                    String res = deviceID + ";" + md5;
                    //写入bin文件
                    printBinFile(deviceFile.getAbsolutePath(), res);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            // Only the stored ID is compared here, not the hash; for example a stored "abc" with a
            // new "xyz" leads to deletion and a rewrite with "xyz".
            String result = readBinFile(deviceFile.getAbsolutePath());

            if (!TextUtils.isEmpty(result)) {
                String[] res = result.split(";");
                if (res.length == 2) {
                    String deviceIDs = res[0];
                    XinydUtils.logD("set deviceID: " + deviceID);
                    XinydUtils.logD("local deviceID: " + deviceIDs);

                    //校验旧文件
                    if (!deviceIDs.equals(deviceID)) {
                        deviceFile.delete();
                        // After deletion the recursive call takes the create branch above.
                        setDeviceID(folderPath, deviceID);
                    }
                } else {
                    //自动修复
                    deviceFile.delete();
                    setDeviceID(folderPath, deviceID);
                }
            } else {
                //自动修复
                if (deviceFile.delete()) {
                    setDeviceID(folderPath, deviceID);
                }
            }
        }
    }

}
