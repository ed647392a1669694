/*
 * Wraps runtime permission checks and requests around Constant.activity and reports outcomes
 * through listener callbacks. requestPermission records each permission it was asked for in
 * requestMap, asks the system only for those not yet granted under request code 1003, and keeps
 * the listener; the host must forward the system result to xinydOnRequestPermissionResult, which
 * calls that listener. checkPermission combines grant state, the rationale flag and requestMap to
 * tell apart never-requested permissions from ones refused once or refused without further
 * prompts. On API 33 and above WRITE_EXTERNAL_STORAGE is skipped in the grant loops and when
 * building a request.
 */
package com.bravalio.platform.android.config;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XinydPermission {

    /**
     * Set to 2 when a rationale could be shown before the request and 1 otherwise; read when the
     * result arrives.
     */
    private static int mRefusedCode;

    /**
     * Only the latest request's listener is kept, so an overlapping request replaces the earlier
     * one.
     */
    private static XinydInterface.onRequestPermissionListener mListener;

    /**
     * In memory only and never cleared, so it starts empty in each process and values are only
     * ever set to true.
     */
    private static HashMap<String, Boolean> requestMap = new HashMap<String, Boolean>();

    /**
     * 检查是否请求过某一个权限
     */
    public static void checkPermission(String[] permission, XinydInterface.onCheckPermissionListener listener) {
        // 首先检查检查是不是每个权限都被获的
        boolean hasPermission = true;
        // An empty array leaves hasPermission true and reports onHasPermission.
        for (int i = 0; i < permission.length; i++) {
            String p = permission[i];
            //存储权限在高版本有过变化
            if (Build.VERSION.SDK_INT >= 33 && p.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                continue;
            }
            if (!selfPermissionGranted(p)) {
                hasPermission = false;
                break;
            }
        }

        if (null != listener) {
            if (hasPermission) {
                listener.onHasPermission();
            } else {
                // Outcome order: all granted gives onHasPermission; a rationale for any permission
                // gives onRefusedOnce; otherwise any permission not recorded in requestMap gives
                // onNotRequest, and if all were requested earlier in this process the result is
                // onNoTips.
                if (shouldShowRequest(permission)) {
                    // 提示请求失败
                    listener.onRefusedOnce();
                } else {
                    //有可能用户不允许了
                    boolean hasRequet = true;
                    for (int i = 0; i < permission.length; i++) {
                        if (Build.VERSION.SDK_INT >= 33 && permission[i].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                            continue;
                        }
                        Boolean value = requestMap.get(permission[i]);
                        // A missing entry counts as not requested, the same as false.
                        if (null == value ? true : !value.booleanValue()) {
                            hasRequet = false;
                            break;
                        }
                    }

                    if (!hasRequet) {
                        listener.onNotRequest();
                    } else {
                        listener.onNoTips();
                    }
                }
            }
        }
    }

    /**
     * A null listener returns before anything is recorded in requestMap.
     */
    public static void requestPermission(String[] permission, XinydInterface.onRequestPermissionListener listener) {
        if (listener == null) {
            return;
        }
        mListener = listener;

        List<String> requestList = new ArrayList<>();
        for (String per : permission) {
            //存储权限在高版本有过变化
            if (Build.VERSION.SDK_INT >= 33 && per.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                continue;
            }
            // Recorded before the grant check, so permissions that are already granted are marked
            // as requested too.
            requestMap.put(per, true);
            if (!selfPermissionGranted(per)) {
                requestList.add(per);
            }
        }
        String[] requestPermissions = requestList.toArray(new String[requestList.size()]);
        // When nothing is left to ask for, onSuccessed fires at once and no system dialog appears.
        if (requestList.size() > 0) {
            if (shouldShowRequest(requestPermissions)) {
                //再试一次
                mRefusedCode = 2;
                ActivityCompat.requestPermissions(Constant.activity, requestPermissions, 1003);
            } else {
                //去设置界面
                mRefusedCode = 1;
                ActivityCompat.requestPermissions(Constant.activity, requestPermissions, 1003);
            }
        } else {
            if (null != listener) {
                listener.onSuccessed();
            }
        }
    }

    public static boolean selfPermissionGranted(String permission) {
        return ActivityCompat.checkSelfPermission(Constant.activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean shouldShowRequest(String[] permission) {
        boolean result = false;
        for (int i = 0; i < permission.length; i++) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(Constant.activity, permission[i])) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Other request codes are ignored, and an empty grantResults array produces no callback at
     * all.
     */
    public static void xinydOnRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1003) {
            if (grantResults.length > 0) {
                // Check if all permissions are granted
                boolean allPermissionsGranted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allPermissionsGranted = false;
                        break;
                    }
                }

                if (null != mListener) {
                    if (allPermissionsGranted) {
                        mListener.onSuccessed();
                    } else {
                        // 如果用户勾选了不再提示或者拒绝了权限，至少会有一次走这里（首次运行、第一次授权被拒绝）
                        if (shouldShowRequest(permissions) && mRefusedCode == 1) {
                            mListener.onFailed(1);
                        } else {
                            mListener.onFailed(-1);
                        }
                    }
                }
            }
        }

    }

}
