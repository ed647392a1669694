package com.bravalio.platform.android.chatsystemlite.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.bravalio.platform.android.chatsystemlite.ChatImageHelper;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads chat images, at most 50 at once; further URLs wait and start oldest first, and a URL
 * already running or waiting is not added again (as gmchatnew's downloader). Each image is saved
 * under its hashed URL, then handed to AsyncImageLoader and announced by ChatImageHelper.
 */
public class AsyncImageDownloader {
    private static final int MAX_TASK_NUM = 50;

    private static ArrayList<String> downUrls = new ArrayList<>();
    private static ArrayList<String> waitUrls = new ArrayList<>();

    public static synchronized void addDownload(String url) {
        if (url == null || downUrls.contains(url) || waitUrls.contains(url)) {
            return;
        }
        if (downUrls.size() < MAX_TASK_NUM) {
            doDownload(url);
        } else {
            waitUrls.add(url);
        }
    }

    private static void doDownload(String url) {
        downUrls.add(url);
        new DownloadAsyncTask(url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static synchronized void finishDownload(String url) {
        downUrls.remove(url);
        if (waitUrls.size() > 0) {
            doDownload(waitUrls.remove(0));
        }
    }

    /**
     * Null on any failure: bad URL, HTTP error, IO error or data that is no image.
     */
    private static Bitmap getBitmapFromUrl(String urlString) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urlString).openConnection();
            InputStream in = new BufferedInputStream(connection.getInputStream(), 8 * 1024);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            ChatSystemUtils.log("Image download failed: " + urlString + " " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static class DownloadAsyncTask extends AsyncTask<Void, Void, Bitmap> {
        private String url;

        DownloadAsyncTask(String url) {
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = getBitmapFromUrl(url);
            if (bitmap != null) {
                ChatImageHelper.saveWebImage(url, bitmap);
            }
            finishDownload(url);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            AsyncImageLoader.getInstance().solveTask(url, bitmap);
            ChatImageHelper.onImageDownloaded(url, bitmap);
        }
    }
}
