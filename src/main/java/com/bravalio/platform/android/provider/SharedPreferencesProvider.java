package com.bravalio.platform.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import java.util.Map;

/**
 * SharedPreferences 数据库存储Provider
 * 提供通过Content URI访问SharedPreferences的功能
 * 支持不同数据类型的存储和读取
 */
public class SharedPreferencesProvider extends ContentProvider {
    private static final String TAG = "xydSDK_SharedPreferencesProvider";
    /**
     * Stays empty until the String constructor or onCreate sets it. onCreate keeps a value that is
     * already set.
     */
    private String AUTHORITY = "";

    // URI匹配器
    private UriMatcher uriMatcher;

    // SharedPreferences实例
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private static final int PREFERENCES = 1;
    private static final int PREFERENCE_WITH_KEY = 2;

    // 数据URI的路径
    private static final String PATH_PREFERENCES = "preferences";
    /**
     * "*" matches exactly one path segment. withAppendedPath does not encode the key, so a key
     * containing "/" yields a URI that matches neither pattern.
     */
    private static final String PATH_PREFERENCE_WITH_KEY = PATH_PREFERENCES + "/*";

    // 基础URI
    public Uri CONTENT_URI = null;

    /**
     * No setup happens here; authority, matcher and preferences are all set in onCreate.
     */
    public SharedPreferencesProvider() {
    
    }

    /**
     * Example: "com.a.game" gives authority "com.a.game.SharedPreferencesProvider". No Context or
     * preferences are attached.
     */
    public SharedPreferencesProvider(String pkgName) {
        AUTHORITY = pkgName + ".SharedPreferencesProvider";
        initUriMathcer();
    }

    // 获取值的类型
    private String getValueType(Object value) {
        if (value instanceof String) {
            return "string";
        } else if (value instanceof Integer) {
            return "int";
        } else if (value instanceof Long) {
            return "long";
        } else if (value instanceof Float) {
            return "float";
        } else if (value instanceof Boolean) {
            return "boolean";
        } else {
            return "unknown";
        }
    }

    private void initUriMathcer() {
        CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_PREFERENCES);
        // 初始化 UriMatcher
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, PATH_PREFERENCES, PREFERENCES);
        uriMatcher.addURI(AUTHORITY, PATH_PREFERENCE_WITH_KEY, PREFERENCE_WITH_KEY);
    }

    /**
     * 构建指定key的URI
     * @param key 要操作的key
     * @return 带有key的URI
     */
    public Uri buildKeyUri(String key) {
        // Example: key "abc" gives .../preferences/abc, which matches PREFERENCE_WITH_KEY.
        return Uri.withAppendedPath(CONTENT_URI, key);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        SharedPreferences.Editor editor = sharedPreferences.edit();

        switch (uriMatcher.match(uri)) {
            case PREFERENCES:
                // 删除所有数据（注意：这会清空整个SharedPreferences！）
                int cleared = sharedPreferences.getAll().size();
                editor.clear();
                if (editor.commit()) {
                    count = cleared;
                    if (getContext() != null) {
                        getContext().getContentResolver().notifyChange(uri, null);
                    }
                    Log.e(TAG, "删除所有数据成功");
                }
                break;

            case PREFERENCE_WITH_KEY:
                // 删除指定key的值
                String key = uri.getLastPathSegment();
                // A missing key returns 0 without committing or notifying observers.
                if (key != null && sharedPreferences.contains(key)) {
                    editor.remove(key);
                    if (editor.commit()) {
                        count = 1;
                        if (getContext() != null) {
                            getContext().getContentResolver().notifyChange(uri, null);
                        }
                        Log.e(TAG, "删除成功: " + key);
                    }
                }
                break;

            default:
                // Any other URI throws; the helper's clear and remove catch this and return false.
                throw new IllegalArgumentException("未知URI: " + uri);
        }

        return count;
    }
    
    /**
     * 获取基础URI
     * @return 基础URI
     */
    public Uri getContentURI() {
        return CONTENT_URI;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case PREFERENCES:
                return "vnd.android.cursor.dir/vnd.com.example.preferences";
            case PREFERENCE_WITH_KEY:
                return "vnd.android.cursor.item/vnd.com.example.preference";
            default:
                throw new IllegalArgumentException("未知URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // 插入操作用于存储新的键值对
        if (uriMatcher.match(uri) != PREFERENCES) {
            throw new IllegalArgumentException("插入操作只支持基础URI");
        }

        if (values == null) {
            throw new IllegalArgumentException("ContentValues不能为null");
        }

        String key = values.getAsString("key");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (key == null || key.trim().isEmpty()) {
            throw new IllegalArgumentException("key不能为空");
        }

        // 根据不同类型的值存储
        if (values.containsKey("string_value")) {
            String value = values.getAsString("string_value");
            editor.putString(key, value);
        } else if (values.containsKey("int_value")) {
            // If ContentValues cannot convert the value, getAsInteger returns null, and unboxing
            // it into int throws. The same holds for the long, float and boolean branches.
            int value = values.getAsInteger("int_value");
            editor.putInt(key, value);
        } else if (values.containsKey("long_value")) {
            long value = values.getAsLong("long_value");
            editor.putLong(key, value);
        } else if (values.containsKey("float_value")) {
            float value = values.getAsFloat("float_value");
            editor.putFloat(key, value);
        } else if (values.containsKey("boolean_value")) {
            boolean value = values.getAsBoolean("boolean_value");
            editor.putBoolean(key, value);
        } else {
            throw new IllegalArgumentException("未提供有效的值类型");
        }

        // 提交更改
        if (!editor.commit()) {
            throw new RuntimeException("插入数据失败");
        }

        // 通知观察者
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        Log.e(TAG, "插入成功, uri: " + uri.toString()  + ", " + key + " : " + values);
        // The returned URI is the per-key URI, usable directly with query, update and delete.
        return Uri.withAppendedPath(CONTENT_URI, key);
    }

    @Override
    public boolean onCreate() {
        // An instance created by the system has an empty AUTHORITY here, so it is derived from the
        // host package to match URIs built by the String constructor.
        if (AUTHORITY.isEmpty()) {
            AUTHORITY = getContext().getPackageName() + ".SharedPreferencesProvider";
        }
        initUriMathcer();

        // 初始化SharedPreferences
        if (getContext() != null) {
            // Every instance in the process reads the same file, "shared_prefs", opened in
            // MODE_PRIVATE, so other apps reach it only through this provider.
            sharedPreferences = getContext().getSharedPreferences(
                    "shared_prefs",
                    Context.MODE_PRIVATE
            );
            editor = sharedPreferences.edit();
            return true;
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = null;

        switch (uriMatcher.match(uri)) {
            case PREFERENCES:
                // 返回所有键值对（忽略selection参数）
                cursor = new MatrixCursor(new String[]{"key", "value", "type"});
                // Values are exposed as text via String.valueOf, for example 1.5f becomes "1.5"
                // and true becomes "true". The type column lets readers parse them back.
                Map<String, ?> allEntries = sharedPreferences.getAll();

                for (String key : allEntries.keySet()) {
                    Object value = allEntries.get(key);
                    String type = getValueType(value);
                    cursor.addRow(new Object[]{key, String.valueOf(value), type});
                }
                break;

            case PREFERENCE_WITH_KEY:
                // 返回指定key的值（忽略selection参数）
                String key = uri.getLastPathSegment();
                // A missing key gives an empty cursor, never null, so callers' moveToFirst simply
                // returns false.
                if (key != null && sharedPreferences.contains(key)) {
                    Object value = sharedPreferences.getAll().get(key);
                    String type = getValueType(value);
                    cursor = new MatrixCursor(new String[]{"key", "value", "type"});
                    cursor.addRow(new Object[]{key, String.valueOf(value), type});
                } else {
                    // 如果key不存在，返回空的Cursor
                    cursor = new MatrixCursor(new String[]{"key", "value", "type"});
                }
                break;

            default:
                throw new IllegalArgumentException("未知URI: " + uri);
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // 更新操作用于修改指定key的值
        if (uriMatcher.match(uri) != PREFERENCE_WITH_KEY) {
            throw new IllegalArgumentException("更新操作只支持指定key的URI");
        }

        String key = uri.getLastPathSegment();
        int count = 0;

        if (key != null && values != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // 根据不同类型的值存储
            if (values.containsKey("string_value")) {
                String value = values.getAsString("string_value");
                editor.putString(key, value);
            } else if (values.containsKey("int_value")) {
                int value = values.getAsInteger("int_value");
                editor.putInt(key, value);
            } else if (values.containsKey("long_value")) {
                long value = values.getAsLong("long_value");
                editor.putLong(key, value);
            } else if (values.containsKey("float_value")) {
                float value = values.getAsFloat("float_value");
                editor.putFloat(key, value);
            } else if (values.containsKey("boolean_value")) {
                boolean value = values.getAsBoolean("boolean_value");
                editor.putBoolean(key, value);
            } else {
                throw new IllegalArgumentException("未提供有效的值类型");
            }

            // 提交更改
            if (editor.commit()) {
                count = 1;

                // 通知观察者
                if (getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }

                Log.e(TAG, "更新成功: " + key);
            }
        }

        return count;
    }
}
