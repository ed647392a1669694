/*
 * Gathers device-integrity signals, reports them to a server, and may show an alert the server
 * asks for. Loading the class loads the native AntiSpam library that backs the native check
 * methods. init stores the activity, prepares CRCUtils and calls the native PassAntiSpamInstance.
 * uploadAntiSpamParams runs the Java and native checks on the UI thread and builds a JSON payload
 * with build fields and the library CRC. It encrypts a timestamp and the signing-certificate
 * hashes with RSAUtils and sends everything on a new thread. A response whose recommend_operation
 * has type alert opens an ErrorSignatureWindow with the server's title, content and button text.
 */
package com.bravalio.platform.android.antispam;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.antispam.widget.ErrorSignatureWindow;
import com.bravalio.platform.android.config.CommonResult;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONObject;

public class XinydAntiSpam {
    static {
        // Runs once when the class is first used; if the library cannot be loaded this throws
        // UnsatisfiedLinkError and none of the native methods below can be called.
        System.loadLibrary("AntiSpam");
    }

    private static XinydAntiSpam antiSpam;
    private Activity mActivity;
    /**
     * Sent as anticheat_version; the sdk_version field in the payload is a separate literal.
     */
    private static final String ANTI_CHEAT_VERSION = "1.250821.1";

    /**
     * Must be called before uploadAntiSpamParams or getSignatures, both of which read mActivity.
     */
    public void init(Activity activity) {
        mActivity = activity;

        CRCUtils.getInstance().init(mActivity);

        PassAntiSpamInstance();
    }

    public void antiSpamLog(String msg) {
        Log.d("antiSpamSDK", msg);
    }

    public native boolean CheckArmVirtualization();
    public native boolean DetectFromMaps();
    public native boolean CheckADBConnect();
    public native boolean CheckTracerPid();
    public native boolean CheckMagiskPaths();
    public native boolean CheckZygiskInMaps();
    public native boolean CheckDebugThread();
    public native void PassAntiSpamInstance();
    public native void AntiSpamTest();
    public native boolean CheckSELinuxContext();
    public native boolean CheckSELinux();
    public native String GetCpuModelName();

    /**
     * Maps the native CPU model to a coarse label: null or empty becomes vm, a name containing
     * Intel becomes x86, one containing ARM becomes arm, and anything else is returned unchanged;
     * Intel wins if both words appear.
     */
    private String checkCPUInfo() {
        String cpuName = GetCpuModelName();
        antiSpamLog("cpuName -> " + cpuName);
        if (TextUtils.isEmpty(cpuName)) return "vm";

        if (cpuName.contains("Intel")) return "x86";

        if (cpuName.contains("ARM")) return "arm";

        return cpuName;
    }

    /**
     * Short-circuit OR: the first check that reports true stops the rest, so the later native
     * checks run only when the earlier ones find nothing.
     */
    private boolean isVap() {
        boolean isVap = VapUtils.isVirtualEnvironment()
                || VapUtils.checkVirtualFiles()
                || VapUtils.checkRunningProcesses()
                || DetectFromMaps()
                || CheckSELinux()
                || CheckArmVirtualization();

        return isVap;
    }

    /**
     * True as soon as any listed su or Superuser path exists, false if none does.
     */
    private boolean checkRootMethod1() {
        String[] pathArray = new String[]{"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su"};
        boolean result = false;
        for (String path : pathArray) {
            if (new File(path).exists()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Runs which su and treats any output line as su being found; a missing which binary or any
     * other failure counts as false, and the process is destroyed in every case.
     */
    private boolean checkRootMethod2() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) process.destroy();
        }
    }

    /**
     * Tries to create and write a file under /system; success returns true after deleting the file
     * again, while any exception, such as a denied write, returns false.
     */
    private boolean checkRootMethod3() {
        File f = new File("/system/test-root");
        if (f.exists()) {
            f.delete();
        }
        try {
            FileWriter fileWriter = new FileWriter(f);
            BufferedWriter writer = new BufferedWriter(fileWriter);
            writer.write("Test Root");
            writer.close();
            fileWriter.close();
            f.delete();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Joins the supported ABIs with |, so arm64-v8a and armeabi-v7a give arm64-v8a|armeabi-v7a;
     * the trailing separator is trimmed, and an empty ABI list gives an empty string.
     */
    private String getAbiInfo() {
        String abiInfo = "";
        String[] abis = Build.SUPPORTED_ABIS;
        for (String abi : abis) {
            abiInfo += abi + "|";
        }
        if (abiInfo.endsWith("|")) {
            abiInfo = abiInfo.substring(0, abiInfo.length() - 1);
        }
        return abiInfo;
    }

    public static XinydAntiSpam getInstance() {
        if (antiSpam == null) {
            antiSpam = new XinydAntiSpam();
        }
        return antiSpam;
    }

    public void test() {
        AntiSpamTest();
    }

    /**
     * Digests the certificate's encoded bytes with the named algorithm and returns lowercase hex;
     * an unknown algorithm is logged and yields an empty string.
     */
    private String getSignatureHash(Signature signature, String mode) {
        try {
            MessageDigest md = MessageDigest.getInstance(mode);
            md.update(signature.toByteArray());
            return bytesToHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            antiSpamLog(mode + " Algorithm not found." + e);
        }
        return "";
    }

    /**
     * 字节转换为Hex字符串
     */
    private String bytesToHex(byte[] hash) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : hash) {
            // Masking with 0xff turns the signed byte into 0 to 255, so -1 becomes ff rather than
            // ffffffff, and values below 16 get a leading zero, so 10 becomes 0a; each byte
            // therefore yields exactly two characters.
            String hex = Integer.toHexString(0xff & b);
            if (hex.length() == 1) hexString.append('0');
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * Returns a JSON object holding the md5 and sha1 hex of the signing certificates, or an empty
     * string on failure. Every certificate writes the same two keys, so only the last one in the
     * array remains.
     */
    public String getSignatures() {
        String result = "";
        try {
            String packageName = mActivity.getPackageName();
            if (TextUtils.isEmpty(packageName)) return "";

            PackageManager packageManager = mActivity.getPackageManager();
            Signature[] signs = null;
            // From Android P the signingInfo field replaces the deprecated signatures field; with
            // a single signer, the signing certificate history is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                // 新版本使用方法
                if (packageInfo.signingInfo != null) {
                    if (packageInfo.signingInfo.hasMultipleSigners()) {
                        // 存在多个签名
                        signs = packageInfo.signingInfo.getApkContentsSigners();
                    } else {
                        // 只有一个签名
                        signs = packageInfo.signingInfo.getSigningCertificateHistory();
                    }
                }

            } else {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                // 老版本使用方法
                signs = packageInfo.signatures;
            }
            // If signingInfo was null, signs is still null here and the loop throws, so the catch
            // leaves result empty.
            JSONObject infoObj = new JSONObject();
            for (Signature sign : signs) {
                infoObj.put("md5", getSignatureHash(sign, "MD5"));
                infoObj.put("sha1", getSignatureHash(sign, "SHA1"));
            }
            result = infoObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        XinydUtils.logD("reuslt -> " + result);
        return result;
    }

    /**
     * Returns at once: the checks run on the UI thread of Constant.activity and the network call
     * on a separate thread. Any exception while building the payload drops the whole upload
     * without notice.
     */
    public void uploadAntiSpamParams() {
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String cpuModelName = GetCpuModelName();
                    JSONObject anticheatExtra = new JSONObject();
                    // These two native results are collected separately and nested as a JSON
                    // string under debug_thread_extra, not as an object.
                    anticheatExtra.put("is_adb_connect", String.valueOf(CheckADBConnect()));
                    anticheatExtra.put("is_tracer", String.valueOf(CheckTracerPid()));
                    JSONObject androidObj = new JSONObject();
                    androidObj.put("sdk_version", "2.250821.1");
                    androidObj.put("anticheat_version", ANTI_CHEAT_VERSION);
                    androidObj.put("os_type", "android");
                    androidObj.put("os_version", Build.VERSION.RELEASE);
                    androidObj.put("app_v", Constant.appVersion);
                    androidObj.put("package_name", mActivity.getPackageName());
                    androidObj.put("cpu_info", cpuModelName);
                    androidObj.put("abi_info", getAbiInfo());
                    // Boolean results are sent as the strings true or false, not as JSON booleans.
                    androidObj.put("is_vap", String.valueOf(isVap()));
                    androidObj.put("is_find_root_file", String.valueOf(checkRootMethod1()));
                    androidObj.put("is_execute_root_su", String.valueOf(checkRootMethod2()));
                    androidObj.put("is_write_system", String.valueOf(checkRootMethod3()));
                    androidObj.put("is_exist_magisk", String.valueOf(CheckMagiskPaths()));
                    androidObj.put("is_exist_zygisk", String.valueOf(CheckZygiskInMaps()));
                    androidObj.put("is_linux_context_abnormal", String.valueOf(CheckSELinuxContext()));
                    androidObj.put("is_exist_debug_thread", String.valueOf(CheckDebugThread()));
                    androidObj.put("debug_thread_extra", anticheatExtra.toString());
                    // This field is itself a JSON string, {} when nothing could be checksummed.
                    androidObj.put("crc_code", CRCUtils.getInstance().getAntiSpamCRC());

                    // 设备信息
                    androidObj.put("product", Build.PRODUCT);
                    androidObj.put("manufacturer", Build.MANUFACTURER);
                    androidObj.put("brand", Build.BRAND);
                    androidObj.put("build_device", Build.DEVICE);
                    androidObj.put("build_board", Build.BOARD);
                    androidObj.put("fingerprint", Build.FINGERPRINT);
                    androidObj.put("build_id", Build.ID);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("v", "1");
                    // Both the millisecond timestamp and the signature JSON pass through RSA; if
                    // encryption fails, that field is sent as an empty string.
                    params.put("ts", RSAUtils.getInstance().encipherContent(String.valueOf(System.currentTimeMillis())));
                    params.put("sig", RSAUtils.getInstance().encipherContent(getSignatures()));
                    params.put("android", androidObj.toString());
                    // The request runs off the UI thread; params is captured by the inner class
                    // and is not modified after this point.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CommonResult result = XinydNetwork.makeNewApiRequestLoadBalance(params, "anticheat/data_push");
                            XinydUtils.logD(result.toString());
                            // Only a successful result that carries data is inspected for a
                            // recommended operation.
                            if (result.isSuccess()) {
                                JSONObject data = result.getData();
                                if (data != null) {
                                    try {
                                        JSONObject recommend = data.optJSONObject("recommend_operation");
                                        if (recommend != null) {
                                            String operationType = recommend.optString("operation_type", "");
                                            // The operation payload is looked up under a key equal
                                            // to its type, so operation_type alert reads the alert
                                            // object; any other type is ignored.
                                            JSONObject operationData = recommend.optJSONObject(operationType);
                                            switch (operationType) {
                                                case "alert":
                                                    if (operationData != null) {
                                                        String title = operationData.optString("title", "");
                                                        String content = operationData.optString("content", "");
                                                        String btnText = operationData.optString("btn_text", "");
                                                        // Missing title, content or btn_text default to
                                                        // empty strings; the window is constructed and shown
                                                        // from this background thread.
                                                        ErrorSignatureWindow errorSignatureWindow = new ErrorSignatureWindow(title, content, btnText);
                                                        errorSignatureWindow.showWindow();
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    } catch (Exception e) {}
                                }
                            }
                        }
                    }).start();
                } catch (Exception e) {

                }
            }
        });
    }
}
