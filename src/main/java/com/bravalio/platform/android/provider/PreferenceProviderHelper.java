/*
 * Wraps ContentResolver calls against a SharedPreferencesProvider's URIs so callers can read and
 * write typed key/value pairs without handling cursors or ContentValues. Each getter queries the
 * per-key URI and reads the first row's "value" and "type" columns. It returns the parsed value
 * only when the stored type tag matches, and returns the caller's default otherwise or on any
 * exception. Each putter inserts into the base URI with one typed column such as "string_value".
 * The device-link methods turn "gameId:packageName" entries into providers for other packages,
 * then either copy this app's device ID into them or collect theirs and post the collected map on
 * a background thread. The static deviceLinkRead field keeps the last non-empty list so
 * uploadOtherAppDeviceIdWhenBack can retry until a request succeeds.
 */
package com.bravalio.platform.android.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.config.CommonResult;
import com.bravalio.platform.android.config.XinydNetwork;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SharedPreferences Provider 数据库操作辅助类
 * 提供封装的数据库操作方法，简化SharedPreferencesProvider的使用
 */
public class PreferenceProviderHelper {
    private static final String TAG = "xydSDK_PreferenceProviderHelper";
    /**
     * Last non-empty device-link array passed to getOtherAppDeviceId. It is replaced with an empty
     * array only after a successful upload, so a failed upload leaves the same list for
     * uploadOtherAppDeviceIdWhenBack to resend. The calling thread and the upload thread both
     * write it.
     */
    private static JSONArray deviceLinkRead = new JSONArray();

    /**
     * 清空所有数据
     * @return 是否清空成功
     */
    public static boolean clear(Context context, SharedPreferencesProvider provider) {
        try {
            // Deleting the base URI matches the provider's whole-store case, which clears every
            // key in its preference file. Because the check is count >= 0, an empty store still
            // reports true; only an exception reports false.
            int count = context.getContentResolver().delete(provider.CONTENT_URI, null, null);
            return count >= 0;
        } catch (Exception e) {
            Log.e(TAG, "清空数据失败: " + e.getMessage());
            return false;
        }
    }

    /**
     * 检查key是否存在
     * @param context 上下文
     * @param key 要检查的key
     * @return 是否存在
     */
    public static boolean contains(Context context, SharedPreferencesProvider provider, String key) {
        Cursor cursor = null;
        try {
            // The key becomes the last path segment of the URI. When the key is absent the
            // provider returns an empty cursor, so moveToFirst fails and the result is false.
            Uri uri = provider.buildKeyUri(key);
            cursor = context.getContentResolver().query(
                    uri,
                    null,
                    null,
                    null,
                    null
            );
            
            // Only checks that a row exists, whatever its stored type, so a key holding an int
            // still counts as present.
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            Log.e(TAG, "检查key存在失败: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取所有存储的SharedPreferences数据并输出到日志
     */
    public static void getAllPreferences(Context context, SharedPreferencesProvider provider) {
        Cursor cursor = null;
        try {
            // 查询所有数据（传入null表示无选择条件）
            cursor = context.getContentResolver().query(
                    provider.CONTENT_URI,
                    null,
                    null,
                    null,
                    null
            );

            // Each row carries key, the value as text (String.valueOf of the stored object) and a
            // type tag, so the log shows text such as "count = 3 (int)".
            if (cursor != null && cursor.moveToFirst()) {
                Log.d(TAG, "所有SharedPreferences数据:");
                // 遍历所有结果集
                do {
                    String key = cursor.getString(cursor.getColumnIndex("key"));
                    String value = cursor.getString(cursor.getColumnIndex("value"));
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    
                    Log.d(TAG, "  " + key + " = " + value + " (" + type + ")");
                } while (cursor.moveToNext());
            } else {
                Log.d(TAG, "没有存储任何SharedPreferences数据");
            }
        } catch (Exception e) {
            Log.e(TAG, "获取所有数据失败: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取布尔值
     * @param context 上下文
     * @param key 键名
     * @param defaultValue 默认值（如果不存在或类型不匹配）
     * @return 布尔值
     */
    public static boolean getBoolean(Context context, SharedPreferencesProvider provider, String key, boolean defaultValue) {
        Cursor cursor = null;
        try {
            Uri uri = provider.buildKeyUri(key);
            cursor = context.getContentResolver().query(
                    uri,
                    null,
                    null,
                    null,
                    null
            );

            // A missing key yields an empty cursor, not null, so it falls through to defaultValue.
            if (cursor != null && cursor.moveToFirst()) {
                String value = cursor.getString(cursor.getColumnIndex("value"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                
                // The type tag must be exactly "boolean". A key stored as the string "true" is
                // tagged "string", so this returns defaultValue rather than true.
                if ("boolean".equals(type)) {
                    return Boolean.parseBoolean(value);
                }
            }
            return defaultValue;
        } catch (Exception e) {
            Log.e(TAG, "获取布尔值失败: " + e.getMessage());
            return defaultValue;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads the key from this app's own provider (authority built from Constant.packageName) with
     * Constant.activity as context. Returns "" when the key is absent, is not a string, or the
     * query throws.
     */
    public static String getDeviceIdFromContentProvider(String devicesLinkKey) {
        return getString(Constant.activity, new SharedPreferencesProvider(Constant.packageName), devicesLinkKey, "");
    }
    
    /**
     * 获取浮点数
     * @param context 上下文
     * @param key 键名
     * @param defaultValue 默认值（如果不存在或类型不匹配）
     * @return 浮点数
     */
    public static float getFloat(Context context, SharedPreferencesProvider provider, String key, float defaultValue) {
        Cursor cursor = null;
        try {
            Uri uri = provider.buildKeyUri(key);
            cursor = context.getContentResolver().query(
                    uri,
                    null,
                    null,
                    null,
                    null
            );

            if (cursor != null && cursor.moveToFirst()) {
                String value = cursor.getString(cursor.getColumnIndex("value"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                
                // Example: a float 1.5f is served as value "1.5", type "float", and parsed back to
                // 1.5f. The same key stored as an int returns defaultValue.
                if ("float".equals(type)) {
                    return Float.parseFloat(value);
                }
            }
            return defaultValue;
        } catch (Exception e) {
            Log.e(TAG, "获取浮点数失败: " + e.getMessage());
            return defaultValue;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取整数
     * @param context 上下文
     * @param key 键名
     * @param defaultValue 默认值（如果不存在或类型不匹配）
     * @return 整数
     */
    public static int getInt(Context context, SharedPreferencesProvider provider, String key, int defaultValue) {
        Cursor cursor = null;
        try {
            Uri uri = provider.buildKeyUri(key);
            cursor = context.getContentResolver().query(
                    uri,
                    null,
                    null,
                    null,
                    null
            );

            if (cursor != null && cursor.moveToFirst()) {
                String value = cursor.getString(cursor.getColumnIndex("value"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                
                // A long is tagged "long", so getInt on a long key returns defaultValue instead of
                // truncating. A parse failure is caught and also yields defaultValue.
                if ("int".equals(type)) {
                    return Integer.parseInt(value);
                }
            }
            return defaultValue;
        } catch (Exception e) {
            Log.e(TAG, "获取整数失败: " + e.getMessage());
            return defaultValue;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取长整型
     * @param context 上下文
     * @param key 键名
     * @param defaultValue 默认值（如果不存在或类型不匹配）
     * @return 长整型
     */
    public static long getLong(Context context, SharedPreferencesProvider provider, String key, long defaultValue) {
        Cursor cursor = null;
        try {
            Uri uri = provider.buildKeyUri(key);
            cursor = context.getContentResolver().query(
                    uri,
                    null,
                    null,
                    null,
                    null
            );

            if (cursor != null && cursor.moveToFirst()) {
                String value = cursor.getString(cursor.getColumnIndex("value"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                
                // Only keys stored with putLong qualify. An int value is tagged "int" and is not
                // widened here.
                if ("long".equals(type)) {
                    return Long.parseLong(value);
                }
            }
            return defaultValue;
        } catch (Exception e) {
            Log.e(TAG, "获取长整型失败: " + e.getMessage());
            return defaultValue;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * 尝试获取所有devicelink中的其他设备id,并且进行上报
     * 读取的数组会保存起来，上报成功前可再次重试
     */
    public static void getOtherAppDeviceId(JSONArray devicesLink) {
        // A null or empty array returns before deviceLinkRead is touched, so an earlier pending
        // list stays available for retry.
        if (devicesLink == null) {
            return;
        }
        
        try {
            if (devicesLink.length() == 0) {
                return;
            }
            
            // 保存当前读取的数组，用于后续重试
            deviceLinkRead = devicesLink;
            
            final JSONObject json = new JSONObject();
            
            for (int i = 0; i < devicesLink.length(); i++) {
                // Any exception raised inside this loop jumps to the outer catch, which ends the
                // call with nothing uploaded.
                String packageId = devicesLink.getString(i);
                
                // 验证packageId不为空且格式正确
                if (packageId.isEmpty()) {
                    continue;
                }
                
                // An entry must split into exactly two parts. For example, "123:com.a.game" gives
                // package "com.a.game" and key "123:com.a.game_device_id". "a:b:c" or an entry
                // with no colon is skipped, and so is "123:", because split drops the trailing
                // empty string.
                String[] packageIdParts = packageId.split(":");
                if (packageIdParts.length != 2) {
                    continue;
                }
                
                String packageName = packageIdParts[1];
                String devicesLinkKey = packageId + "_device_id";
                
                // 获取其他游戏的设备id
                SharedPreferencesProvider otherSpProvider = new SharedPreferencesProvider(packageName);
                String otherAppDeviceId = getString(Constant.activity, otherSpProvider, devicesLinkKey, "");
                Log.e(TAG, devicesLinkKey + " in otherApp: " + otherAppDeviceId);
                // The fallback reads the same key from this app's own store. That is where
                // saveDeviceIdToOtherApp, running in the package named by the entry, writes that
                // package's ID.
                if (otherAppDeviceId.isEmpty()) {
                    otherAppDeviceId = getDeviceIdFromContentProvider(devicesLinkKey);
                    Log.e(TAG, devicesLinkKey + " in self: " + otherAppDeviceId);
                }
                // 只有当获取到非空结果时才加入到json中
                if (!otherAppDeviceId.isEmpty()) {
                    // The result maps each original entry to its ID, for example
                    // {"123:com.a.game":"abc"}, and omits entries for which neither store had a
                    // value.
                    json.put(packageId, otherAppDeviceId);
                }
            }
            
            // 验证json是否有数据
            if (json.length() == 0) {
                return;
            }
            
            // 上报数据
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("device_link", json.toString());
                    CommonResult result = XinydNetwork.makeNewApiRequestLoadBalance(params, "account/record_device_link");
                    Log.e(TAG, "record_device_link ->  " + result.toString());
                    // On failure deviceLinkRead is left unchanged, so the next
                    // uploadOtherAppDeviceIdWhenBack re-reads and resends the whole list.
                    if (result.isSuccess()) {
                        // 请求成功后清空deviceLinkRead，防止重复读取
                        deviceLinkRead = new JSONArray();
                    }
                }
            }).start();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 获取字符串值
     * @param context 上下文
     * @param key 键名
     * @param defaultValue 默认值（如果不存在或类型不匹配）
     * @return 字符串值
     */
    public static String getString(Context context, SharedPreferencesProvider provider, String key, String defaultValue) {
        Cursor cursor = null;
        try {
            Uri uri = provider.buildKeyUri(key);
            cursor = context.getContentResolver().query(
                    uri,
                    null,
                    null,
                    null,
                    null
            );

            if (cursor != null && cursor.moveToFirst()) {
                String value = cursor.getString(cursor.getColumnIndex("value"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                
                if ("string".equals(type)) {
                    return value;
                }
            }
            return defaultValue;
        } catch (Exception e) {
            Log.e(TAG, "获取字符串失败: " + e.getMessage());
            return defaultValue;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * 存储布尔值
     * @param context 上下文
     * @param uri 基础URI
     * @param key 键名
     * @param value 值
     * @return 是否存储成功
     */
    public static boolean putBoolean(Context context, Uri uri, String key, boolean value) {
        try {
            ContentValues values = new ContentValues();
            // The provider stores this under the "key" column. The typed column name decides which
            // SharedPreferences put method it uses and so the type tag getBoolean later checks.
            values.put("key", key);
            values.put("boolean_value", value);
            
            // uri must be the base URI from getContentURI; the provider's insert throws for
            // per-key URIs. A non-null result means the value was committed, and exceptions from
            // the resolver are logged and reported as false.
            Uri resultUri = context.getContentResolver().insert(uri, values);
            return resultUri != null;
        } catch (Exception e) {
            Log.e(TAG, "存储布尔值失败: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * 存储浮点数
     * @param context 上下文
     * @param uri 基础URI
     * @param key 键名
     * @param value 值
     * @return 是否存储成功
     */
    public static boolean putFloat(Context context, Uri uri, String key, float value) {
        try {
            ContentValues values = new ContentValues();
            values.put("key", key);
            // Stored with putFloat and later tagged "float", so only getFloat reads it back.
            values.put("float_value", value);
            
            Uri resultUri = context.getContentResolver().insert(uri, values);
            return resultUri != null;
        } catch (Exception e) {
            Log.e(TAG, "存储浮点数失败: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * 存储整数
     * @param context 上下文
     * @param uri 基础URI
     * @param key 键名
     * @param value 值
     * @return 是否存储成功
     */
    public static boolean putInt(Context context, Uri uri, String key, int value) {
        try {
            ContentValues values = new ContentValues();
            values.put("key", key);
            // Stored with putInt and tagged "int". getLong on the same key returns its default.
            values.put("int_value", value);
            
            Uri resultUri = context.getContentResolver().insert(uri, values);
            return resultUri != null;
        } catch (Exception e) {
            Log.e(TAG, "存储整数失败: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * 存储长整型
     * @param context 上下文
     * @param uri 基础URI
     * @param key 键名
     * @param value 值
     * @return 是否存储成功
     */
    public static boolean putLong(Context context, Uri uri, String key, long value) {
        try {
            ContentValues values = new ContentValues();
            values.put("key", key);
            // Stored with putLong and tagged "long". getInt on the same key returns its default.
            values.put("long_value", value);
            
            Uri resultUri = context.getContentResolver().insert(uri, values);
            return resultUri != null;
        } catch (Exception e) {
            Log.e(TAG, "存储长整型失败: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * 存储字符串
     * @param context 上下文
     * @param key 键名
     * @param value 值
     * @return 是否存储成功
     */
    public static boolean putString(Context context, Uri uri, String key, String value) {
        try {
            ContentValues values = new ContentValues();
            values.put("key", key);
            // Inserting an existing key overwrites it, even if the old value had a different type.
            values.put("string_value", value);
            
            Uri resultUri = context.getContentResolver().insert(uri, values);
            return resultUri != null;
        } catch (Exception e) {
            Log.e(TAG, "存储字符串失败: " + e.getMessage());
            return false;
        }
    }

    /**
     * 删除指定key
     * @param context 上下文
     * @param key 要删除的key
     * @return 是否删除成功
     */
    public static boolean remove(Context context, SharedPreferencesProvider provider, String key) {
        try {
            Uri uri = provider.buildKeyUri(key);
            int count = context.getContentResolver().delete(uri, null, null);
            // The provider returns 1 only when the key existed and the commit succeeded, so
            // removing a missing key returns false.
            return count > 0;
        } catch (Exception e) {
            Log.e(TAG, "删除key失败: " + e.getMessage());
            return false;
        }
    }

    /**
     * 保存设备ID到SharedPreferences
     * 使用Content Provider方式存储
     * */
    public static void saveDeviceIdToContentProvider(String deviceIdString) {
        // 构建key
        String devicesLinkKey = Constant.gameID + ":" + Constant.packageName + "_device_id";
        
        // 使用 ContentProvider 保存
        SharedPreferencesProvider spProvider = new SharedPreferencesProvider(Constant.packageName);

        // The key has the form "gameID:packageName_device_id", for example
        // "123:com.a.game_device_id". That is the same form getOtherAppDeviceId builds from a link
        // entry, here stored in this app's own provider.
        PreferenceProviderHelper.putString(Constant.activity, spProvider.getContentURI(), devicesLinkKey, deviceIdString);
    }

    /**
     * 在另一个App中保存设备ID到SharedPreferences
     * */
    public static void saveDeviceIdToOtherApp(JSONArray devicesLink, String deviceId) {
        // A null or empty list writes nothing.
        if (devicesLink == null) {
            return;
        }
        
        try {
            if (devicesLink.length() == 0) {
                return;
            }
            
            for (int i = 0; i < devicesLink.length(); i++) {
                String otherAppId = devicesLink.getString(i);
                
                // 验证otherAppId不为空且格式正确
                if (otherAppId.isEmpty()) {
                    continue;
                }
                
                String[] otherAppIdParts = otherAppId.split(":");
                if (otherAppIdParts.length != 2) {
                    continue;
                }
                
                // Only the package part of the entry is used, to pick the target provider. The
                // entry's id part plays no role here.
                String otherPackageName = otherAppIdParts[1];

                // The key is built from this app's constants rather than from the entry, so every
                // target package receives this app's ID under this app's key.
                String devicesLinkKey = Constant.gameID + ":" + Constant.packageName + "_device_id";

                SharedPreferencesProvider otherSpProvider = new SharedPreferencesProvider(otherPackageName);
                Log.e(TAG, "save other app,  " + otherAppId + " : " + deviceId);
                // A failed write to one package returns false, which is ignored, and the loop
                // continues with the next entry.
                PreferenceProviderHelper.putString(Constant.activity, otherSpProvider.getContentURI(),
                        devicesLinkKey, deviceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 在返回时尝试上报之前读取的other app deviceid
     */
    public static void uploadOtherAppDeviceIdWhenBack() {
        // Re-runs the collection with the retained array. After a successful upload, or if no list
        // was ever stored, it is empty and the call returns immediately.
        getOtherAppDeviceId(deviceLinkRead);

    }
}
