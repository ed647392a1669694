/*
 * Stores small text values in files under app-specific storage, used for a deeplink value, the
 * player ID and cached articles. It also reads, writes and deletes files relative to a second
 * storage root, and uploads a file as a signed multipart POST. getLocalFile builds paths under the
 * Downloads folder of the app's external files directory, falling back to the internal files
 * directory. readContentFromFile and writeContentToFile do the actual text I/O. Player details are
 * mirrored between Constant, the player ID file and shared preferences, and many methods print and
 * swallow exceptions, so callers see "", null or false.
 */
package com.bravalio.platform.android.utils;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.config.XinydEncrypt;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.config.XinydPermission;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;

@SuppressWarnings("deprecation")
public class XinydFileUtils {
	
	/**
	 * Returns "" when the file is missing or unreadable, because readContentFromFile catches the
	 * missing-file error itself.
	 */
	public static String getAppsFlyerDeeplinkValue() {
		String value = "";
		try {
			File deeplinkValueFile = getLocalFile(Environment.DIRECTORY_DOWNLOADS, "appsflyer", "deeplink_value.txt");
			value = readContentFromFile(deeplinkValueFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Overwrites the whole file rather than appending.
	 */
	public static void saveOrUpdateAppsFlyerDeeplinkValue(String deeplink_value) {
		try {
			File deeplinkValueFile = getLocalFile(Environment.DIRECTORY_DOWNLOADS, "appsflyer", "deeplink_value.txt");
			writeContentToFile(deeplinkValueFile, deeplink_value, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getPlayerIDFromFile() {
		XinydUtils.logD("getPlayerIDFromFile");
		return getLocalValue("player", "player_id");
	}
	
	public static void savePlayerIDToFile(String player_id) {
		XinydUtils.logD("savePlayerIDToFile");
		saveValueToFile("player", "player_id", player_id);
	}

	/**
	 * Loads the player ID from its file, and the display ID and name from shared preferences, into
	 * Constant, turning null or empty values into "".
	 */
	public static void initPlayerInfo() {
		String playerID = getPlayerIDFromFile();
		if (!TextUtils.isEmpty(playerID)) {
			Constant.currentPlayerID = playerID;
		} else {
			Constant.currentPlayerID = "";
		}

		String displayPlayerID = XinydSharedPreferencesUtils.getStringValue("display_player_id");
		if (!TextUtils.isEmpty(displayPlayerID)) {
			Constant.displayPlayerID = displayPlayerID;
		} else {
			Constant.displayPlayerID = "";
		}

		String playerName = XinydSharedPreferencesUtils.getStringValue("player_name");
		if (!TextUtils.isEmpty(playerName)) {
			Constant.playerName = playerName;
		} else {
			Constant.playerName = "";
		}
	}

	/**
	 * Constant gets the values as passed, and the player ID file is always rewritten. Name and
	 * display ID are saved to preferences only when non-empty, so an empty value leaves the
	 * previously stored one for initPlayerInfo to restore.
	 */
	public static void setPlayerInfo(String currentPlayerID, String playerName, String displayPlayerID) {
		Constant.currentPlayerID = currentPlayerID;
		Constant.playerName = playerName;
		Constant.displayPlayerID = displayPlayerID;

		savePlayerIDToFile(currentPlayerID);

		if (!TextUtils.isEmpty(playerName)) {
			XinydSharedPreferencesUtils.saveStringValue("player_name", playerName);
		}
		if (!TextUtils.isEmpty(displayPlayerID)) {
			XinydSharedPreferencesUtils.saveStringValue("display_player_id", displayPlayerID);
		}
	}

	/**
	 * Returns "" when the file does not exist; a null file from getLocalFile throws inside the try
	 * and also ends as "".
	 */
	public static String getLocalValue(String dirName, String fileName) {
		String value = "";
		try {
			File localFile = getLocalFile(Environment.DIRECTORY_DOWNLOADS, dirName, fileName);
			if (localFile.exists()) {
				value = readContentFromFile(localFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static void saveValueToFile(String dirName, String fileName, String value) {
		try {
			File localFile = getLocalFile(Environment.DIRECTORY_DOWNLOADS, dirName, fileName);
			if (!localFile.exists()) {
				localFile.createNewFile();
			}
			writeContentToFile(localFile, value, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static File getLocalFile(String type, String dirName, String fileName) {
		return getLocalFile(Constant.activity, type, dirName, fileName);
	}

	/**
	 * Example: type Downloads, dirName "player" and fileName "player_id" give <external
	 * files>/<Downloads>/player/player_id. When external storage is unavailable the fallback is
	 * the internal files directory and the type folder is not used, so the path becomes
	 * <files>/player/player_id. The directory is created if needed; the file itself is not.
	 */
	public static File getLocalFile(Context context, String type, String dirName, String fileName) {
		File dirFile = context.getExternalFilesDir(type);
		File filesDir = context.getFilesDir();
		//外部存储不可用时，使用内部存储目录
		if (dirFile == null) {
			XinydUtils.logD("dirFile: " + dirFile);
			dirFile = filesDir;
		}

		String basePath;
		if (dirFile != null) {
			basePath = dirFile.getAbsolutePath();
		} else {
			basePath = "";
		}

		// Null is returned only when neither directory is available.
		if (TextUtils.isEmpty(basePath)) {
			return null;
		}

		String dirPath = basePath + "/" + dirName;
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			return new File(dirPath + "/" + fileName);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same external-then-internal fallback as getLocalFile, returning the path of the Downloads
	 * directory itself.
	 */
	public static String getExternalFilePath(Context context) {
		File dirFile = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dirFile == null) {
			dirFile = context.getFilesDir();
		}
		return dirFile.getAbsolutePath();
	}

	/**
	 * Looks up the file's path in the internal image store and returns a content URI ending in the
	 * row id. If no row matches and the file exists, it inserts a row for it and returns the new
	 * URI; otherwise it returns null.
	 */
	public static Uri getImageContentUriFromInternal(File file) {
		String filePath = file.getAbsolutePath();
		Cursor cursor = Constant.activity.getContentResolver().query(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
				new String[] { "_id" }, "_data=?", new String[] { filePath }, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			cursor.close();
			return Uri.withAppendedPath(Uri.parse("content://media/internal/images/media"), "" + id);
		}
		if (cursor != null) {
			cursor.close();
		}
		//媒体库中没有该图片，则插入
		if (file.exists()) {
			ContentValues values = new ContentValues();
			values.put("_data", filePath);
			return Constant.activity.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
		}
		return null;
	}

	/**
	 * Unlike getLocalValue, this returns null, not "", when the article file is missing or an
	 * error occurs.
	 */
	public static String getContentFromFiles(String article_name) {
		try {
			File articleFile = getLocalFile(Environment.DIRECTORY_DOWNLOADS, "Article", article_name+".txt");
			XinydUtils.logD("write article in local path:"+articleFile.getAbsolutePath());
			if (!articleFile.exists()) {
				return null;
			}
			return readContentFromFile(articleFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void cacheDocumentContent(String article_name, String content) {
		try {
			File articleFile = getLocalFile(Environment.DIRECTORY_DOWNLOADS, "Article", article_name+".txt");
			XinydUtils.logD("write article in local path:"+articleFile.getAbsolutePath());

			//先删除，然后创建后再写入
			if (articleFile.exists()) {
				articleFile.delete();
			}

			// Deleting first and then writing with append off leaves only the new content;
			// writeContentToFile recreates the file.
			writeContentToFile(articleFile, content, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks only that the cached file exists, not that it has content.
	 */
	public static boolean canFindArticleInLocal(String article_name) {
		File articleFile = getLocalFile(Environment.DIRECTORY_DOWNLOADS, "Article", article_name+".txt");
		if (articleFile.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Reads UTF-8 line by line, appending "\n" after each line, then strips one trailing "\n". For
	 * example, "a\r\nb\n" gives lines "a" and "b", builds "a\nb\n" and returns "a\nb". Line
	 * endings are normalised to "\n", and an unreadable or missing file gives "" or whatever was
	 * read before the error.
	 */
	public static String readContentFromFile(File file) {
		StringBuilder builder = new StringBuilder();
        String res="";
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
	        BufferedReader br = new BufferedReader(reader);
	        //分行读取
	        while ((res = br.readLine()) != null) {
	        	builder.append(res + "\n");
	        }
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					// Closing the underlying stream also releases the reader and buffered reader
					// built on it.
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
        String result = builder.toString();
        if (!TextUtils.isEmpty(result) && result.substring(result.length() - 1).equals("\n")) {
        	result = result.substring(0, result.length()-1);
        }
        
        return result;
    }
	
	/**
	 * With isAppend false the file is truncated and replaced. A null file or a directory is logged
	 * and ignored. A missing file is created first, which needs its parent directory to exist.
	 * Write errors are printed, not thrown.
	 */
	public static void writeContentToFile(File file, String content, boolean isAppend) {
		if (file == null) {
			XinydUtils.logE("file is null");
			return;
		} else if (file.isDirectory()) {
			XinydUtils.logE("传入的file是文件夹，而不是文件");
			return;
		}
		if (!file.exists()) {
			XinydUtils.logE("file is not exist");
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		FileWriter fileWriter = null;
		try {
			fileWriter = new FileWriter(file, isAppend);
			fileWriter.write(content);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileWriter != null) {
				try {
					// flush and close run in finally, so the writer is closed even when write
					// fails.
					fileWriter.flush();
					fileWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * With isPrivate true the base is the app's internal files directory; with false it is null.
	 * On API levels below 29 with mounted external storage, the shared external storage root
	 * replaces that value. The exception is API 23 or higher without WRITE_EXTERNAL_STORAGE
	 * granted, where the earlier value stays. For example, isPrivate false on API 30 returns null,
	 * and isPrivate true on API 28 with the permission granted returns the external root.
	 */
	public static String getExternalStoragePath(boolean isPrivate) {
		String path = null;

		if (isPrivate) {
			//适用于目标版本android10+
			File file = Constant.activity.getFilesDir();
			path = file.getAbsolutePath();
		}

		//适用于目标版本android9
		if (Build.VERSION.SDK_INT < 29 && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (Build.VERSION.SDK_INT>=23 && !XinydPermission.selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				return path;
			}

			path = Environment.getExternalStorageDirectory().getPath();
		}

		return path;
	}

	public static String readSdcardFile(String path) {
		String content = "";
		
		String basePath = getExternalStoragePath(true);
		if (basePath == null) {
			return content;
		}

		// A relative path gets a leading slash, so "logs/a.txt" becomes basePath + "/logs/a.txt".
		if (!path.startsWith("/")) {
			path = "/"+path;
		}
		
		String debugFilePath = basePath+path;
    	XinydUtils.logD("readFile:"+debugFilePath);

        File sFile = new File(basePath+path);
        // Anything that is not a regular file, including a missing path, returns "".
        if (sFile.isFile()) {
        	content = XinydFileUtils.readContentFromFile(sFile);
        }
		
		return content;
	}

	public static boolean writeSdcardFile(String content, String path) {
		String basePath = getExternalStoragePath(true);
		if (basePath == null) {
			return false;
		}
		
		if (!path.startsWith("/")) {
			path = "/"+path;
		}

		String debugFilePath = basePath+path;
    	XinydUtils.logD("writeFile:"+debugFilePath);

		File sFile = new File(basePath+path);

		File parentFile = sFile.getParentFile();
		// Parent directories are created so that writeContentToFile can create the file itself.
		parentFile.mkdirs();

		XinydFileUtils.writeContentToFile(sFile, content, false);
		
		// True means a write was attempted; failures inside writeContentToFile are swallowed and
		// do not change this result.
		return true;
	}

	public static boolean deleteSdcardFile(String path) {
		String basePath = getExternalStoragePath(true);
		if (basePath == null) {
			return false;
		}

		if (!path.startsWith("/")) {
			path = "/"+path;
		}

		String debugFilePath = basePath+path;
		XinydUtils.logD("deleteFile:"+debugFilePath);

		File sFile = new File(basePath+path);
		// Returns File.delete's result, which is false for a missing file or a non-empty
		// directory.
		return sFile.delete();
	}


	/**
	 * Sends the file as text/plain with initSend true, so the file-name field is signed but not
	 * sent as a separate text field.
	 */
	public static String uploadFile(String url, File file, Map<String, String> params, String fileFlag) throws Exception {

		return uploadFile(url, file, params, fileFlag, "text/plain", true);
	}

	/**
	 * Sends with initSend false, so the file-name field is both signed and sent.
	 */
	public static String uploadFile(String url, File file, Map<String, String> params, String fileFlag, String mediaType) throws Exception {

		return uploadFile(url, file, params, fileFlag, mediaType, false);
	}

	/**
	 * Returns "param is empty" instead of throwing when url, file or params is missing. The
	 * caller's params map is modified in place and ends up holding the added fields and the sign.
	 */
	public static String uploadFile(String url, File file, Map<String, String> params, String fileFlag, String mediaType, boolean initSend) throws Exception {

		String result = "";
		if (TextUtils.isEmpty(url) || file == null || params == null) {
			return "param is empty";
		}
		
		String tag_device_id = "device_id";
		String tag_game_id = "game_id";
		String tag_player_id = "player_id";
		String tag_sdk_version = "sdk_version";
		String tag_package_name = "package_name";
		// Device and game IDs are filled in only when the caller did not supply them. SDK version,
		// package name and player ID always overwrite caller values.
		if (!params.containsKey(tag_device_id)) {
			params.put(tag_device_id, Constant.deviceID);
		}
		if (!params.containsKey(tag_game_id)) {
			params.put(tag_game_id, String.valueOf(Constant.gameID));
		}
		params.put(tag_sdk_version, "2.251210.1");
		params.put(tag_package_name, Constant.packageName);
		params.put(tag_player_id, Constant.currentPlayerID);
		
		params.put(fileFlag, file.getName());
		
		//add the rtime & rkey
		String micTime = XinydNetwork.getmicTime();
		String rkey = XinydEncrypt.getHttpRKey(micTime);
		params.put("rtime", micTime);
		params.put("rkey", rkey);
		
		//add the sign
		ArrayList<NameValuePair> urlPairs = new ArrayList<NameValuePair>();
		// Signing sorts the keys as strings, URL-encodes them as key=value pairs joined by "&",
		// decodes the result again, then MD5-hashes it. For params {b=2, a=1} the signed text is
		// "a=1&b=2".
		Object [] objo = params.keySet().toArray();
		Arrays.sort(objo);
		for (Object key:objo){
			urlPairs.add(new org.apache.http.message.BasicNameValuePair((String) key ,params.get(key)));
		}
		String sourceUrlPairs = org.apache.http.client.utils.URLEncodedUtils.format(urlPairs, "utf-8");
		String sign = XinydUtils.md5(URLDecoder.decode(sourceUrlPairs));
		params.put("sign", sign);
		
		// Removal happens after signing, so the signature still covers the fileFlag entry even
		// though it is not sent as a text field. The file part below keeps fileFlag as its name
		// either way.
		if (initSend) {
			params.remove(fileFlag);
		}
		
        String ENCODING = "UTF-8";          // 设置编码
        // A random UUID is the multipart boundary between parts.
        String BOUNDARY = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        try {
            StringBuffer sb = new StringBuffer();

            // Each remaining field becomes its own form-data part, followed by the file part
            // header. The file bytes are then streamed between startdata and enddata.
            for (String tmpKey : params.keySet()) {
                sb.append("--").append(BOUNDARY).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"").append(tmpKey).append("\"").append("\r\n");
                sb.append("\r\n");
                sb.append(params.get(tmpKey)).append("\r\n");
            }

            sb.append("--").append(BOUNDARY).append("\r\n");
            sb.append("Content-Disposition: form-data; name=\"").append(fileFlag).append("\"; filename=\"")
                    .append(file.getName()).append("\"").append("\r\n");
            sb.append("Content-Type: ").append(mediaType).append("\r\n");
            sb.append("\r\n");

            byte[] startdata = sb.toString().getBytes(ENCODING);
            // The leading CRLF ends the file content, and the closing boundary ends the body.
            byte[] enddata = ("\r\n--" + BOUNDARY + "--\r\n").getBytes(ENCODING);

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // Content-Length is computed up front from the header bytes, file length and trailer,
            // so the file must not change size during the upload.
            conn.setRequestProperty("Content-Length",
                    String.valueOf(startdata.length + file.length() + enddata.length));
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            InputStream is = null;
            try {
                is = new FileInputStream(file);

                os.write(startdata);
                byte[] buf = new byte[1024];
                int len;
                // Copies the file in 1024-byte chunks so it is never held in memory whole.
                while ((len = is.read(buf)) != -1) {
                    os.write(buf, 0, len);
                }
                os.write(enddata);
            } finally {
                if (is != null) {
                    is.close();
                }
                os.close();
            }

            result = XinydNetwork.readInputStream(conn.getInputStream());
            XinydUtils.logD("uploadFile path: "+url+", response:"+result);

        } catch (Exception e) {
            // Any failure during the request is logged and "" is returned instead of the exception
            // being rethrown.
            if (conn != null) {
                conn.disconnect();
            }
        	XinydUtils.logE(e);
        }
        
        return result;
    }
	
}
