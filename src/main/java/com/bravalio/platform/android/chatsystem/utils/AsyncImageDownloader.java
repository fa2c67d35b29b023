/*
 * Downloads images over HTTP with at most 50 running at once and queues further URLs in arrival
 * order. addDownload either starts a DownloadAsyncTask on the thread pool or queues the URL. Each
 * task fetches and decodes the bitmap, hands it to AsyncImageLoader.saveTask, then calls
 * finishDownload, which frees its slot and starts the oldest queued URL. onPostExecute, on the UI
 * thread, then calls AsyncImageLoader.solveTask for that URL.
 */
package com.bravalio.platform.android.chatsystem.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;

public class AsyncImageDownloader {

    private static final int MAX_TASK_NUM = 50;
    private static CopyOnWriteArrayList<String> downUrls = new CopyOnWriteArrayList<>();
    private static CopyOnWriteArrayList<String> waitUrls = new CopyOnWriteArrayList<>();

    /**
     * A URL that is already running is ignored, and a queued URL is not queued twice. The
     * class-level lock, shared with finishDownload, keeps the size check and the add inside
     * doDownload together.
     */
    public static synchronized void addDownload(String url){
        if(!downUrls.contains(url)){
            if(downUrls.size()<MAX_TASK_NUM){
                doDownload(url);
            }else{
                if(!waitUrls.contains(url)){
                    waitUrls.add(url);
                }
            }
        }
    }

    private static void doDownload(String url){
        downUrls.add(url);
        DownloadAsyncTask downloadAsyncTask = new DownloadAsyncTask();
        downloadAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
    }

    private static synchronized void finishDownload(String url){
        downUrls.remove(url);
        // The head of the queue is started before it is removed. Both steps run under the class
        // lock, so addDownload never sees them half done.
        if(downUrls.size()<MAX_TASK_NUM&&waitUrls.size()>0){
            doDownload(waitUrls.get(0));
            waitUrls.remove(0);
        }
    }

    private static class DownloadAsyncTask extends AsyncTask<String,Void,String>{
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params){
            // An empty URL still releases its slot so it does not hold one of the 50. Its null
            // result then skips solveTask.
            if(params.length==0||TextUtils.isEmpty(params[0])){
                if(params.length!=0){
                    finishDownload(params[0]);
                }
                return null;
            }

            /*下载图片*/
            Bitmap bitmap = getBitmapFromUrl(params[0]);

            // saveTask runs even when bitmap is null after a failed download. The slot is released
            // before onPostExecute, so a queued URL can start while this result is still being
            // delivered.
            AsyncImageLoader.getInstance().saveTask(params[0],bitmap);

            finishDownload(params[0]);

            return params[0];
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            if(result!=null){
                AsyncImageLoader.getInstance().solveTask(result);
            }
        }
    }

    /*下载Bitmap*/
    private static Bitmap getBitmapFromUrl(String url){
        // Returns null on any IOException or when decodeStream cannot decode the data. The finally
        // block closes the stream and disconnects even after a successful return, so disconnect
        // runs twice on success.
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        try{
            httpURLConnection = (HttpURLConnection)(new URL(url)).openConnection();
            inputStream = new BufferedInputStream(httpURLConnection.getInputStream(),8192);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            httpURLConnection.disconnect();
            return bitmap;
        }catch(IOException e){
            e.printStackTrace();
        }finally{
            if(inputStream!=null){
                try {
                    inputStream.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
            if(httpURLConnection!=null){
                httpURLConnection.disconnect();
            }
        }
        return null;
    }
}
