/*
 * Limits image downloads to at most MAX_TASK_NUM AsyncTasks running at once on the shared thread
 * pool, and queues extra URLs in arrival order. Each task fetches and decodes the image off the
 * main thread and hands it to AsyncImageLoader.saveTask. It then frees its slot through
 * finishDownload, which starts the oldest queued URL. Last, AsyncImageLoader.solveTask runs the
 * waiting callbacks on the main thread. Both URL lists are shared across threads and only changed
 * under the class lock.
 */
package com.bravalio.platform.android.gmchatnew.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;

public class AsyncImageDownloader {
    private static final int MAX_TASK_NUM = 50;

    /**
     * URLs being fetched now; a URL stays here from doDownload until its task calls
     * finishDownload, so repeat requests in that window do nothing.
     */
    private static CopyOnWriteArrayList<String> downUrls = new CopyOnWriteArrayList<String>();
    /**
     * URLs waiting for a free slot; they are started from index 0, so the earliest request runs
     * first.
     */
    private static CopyOnWriteArrayList<String> waitUrls = new CopyOnWriteArrayList<String>();

    public static synchronized void addDownload(String url){
        // A URL already in flight is dropped, because the loader has already attached its callback
        // to that URL's task and one fetch serves every caller.
        if (downUrls.contains(url)){
            return;
        }

        if (downUrls.size() < MAX_TASK_NUM){
            doDownload(url);
        } else {
            if (!waitUrls.contains(url)){
                waitUrls.add(url);
            }
        }
    }

    private static void doDownload(String url){
        downUrls.add(url);
        DownloadAsyncTask asyncTask = new DownloadAsyncTask();
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    private static synchronized void finishDownload(String url){
        downUrls.remove(url);
        // Example: with 50 running, one finishing leaves 49, so the head of waitUrls starts and
        // the count is back at 50. One finish releases at most one waiting URL.
        if (downUrls.size() < MAX_TASK_NUM && waitUrls.size() > 0){
            doDownload(waitUrls.get(0));
            waitUrls.remove(0);
        }
    }

    //下载图片转化bitmap
    private static Bitmap getBitmapFromUrl(String urlString) {
        // Stays null when the connection or read throws an IOException, or when BitmapFactory
        // cannot decode the bytes; that null is passed on to saveTask.
        Bitmap bitmap = null;
        BufferedInputStream in = null;
        HttpURLConnection connection = null;
        try {
            final URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(connection.getInputStream(), 8 * 1024);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }

    private static class DownloadAsyncTask extends AsyncTask<String, Void, String>{

        @Override
        protected String doInBackground(String... params) {
            // With no URL, null is returned so onPostExecute skips solveTask.
            if (params.length == 0){
                return null;
            }

            String url = params[0];
            // An empty URL frees its slot without a request. A null URL returns null, so no
            // callbacks run, while "" still reaches solveTask with no bitmap stored.
            if (TextUtils.isEmpty(url)){
                finishDownload(url);
                return url;
            }

            Bitmap bitmap = getBitmapFromUrl(params[0]);

            // Stores the bitmap on the pending task and writes the disk cache before the slot is
            // freed, so the image is cached by the time callbacks run.
            AsyncImageLoader.getInstance().saveTask(params[0], bitmap);

            // Runs on the worker thread, so the next queued URL may begin before this task's
            // callbacks run.
            finishDownload(params[0]);

            return params[0];
        }

        @Override
        protected void onPostExecute(String src) {
            super.onPostExecute(src);

            if (src != null){
                // onPostExecute runs on the main thread, so the callbacks that touch views run
                // there.
                AsyncImageLoader.getInstance().solveTask(src);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
