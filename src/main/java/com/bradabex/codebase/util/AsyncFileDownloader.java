package com.bradabex.codebase.util;

import android.os.AsyncTask;
import android.view.Window;
import android.view.WindowManager;

import com.bradabex.codebase.ActionButtonView;
import com.bradabex.codebase.AppConfig;
import com.bradabex.codebase.DownloadManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * Downloads one URL to a file off the UI thread and shows 0-100 progress on an ActionButtonView.
 * The params are the URL, the directory and the file name, and the result is the directory
 * followed by the file name, or null after an error.
 */
public class AsyncFileDownloader extends AsyncTask<String, Integer, String> {
    
    protected ActionButtonView actionButton;
    protected String downloadUrl;
    protected DownloadListener listener;
    protected Window window;
    
    public AsyncFileDownloader(ActionButtonView button, DownloadListener listener, Window window) {
        this.actionButton = button;
        this.listener = listener;
        this.window = window;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            
            // Kept so onPostExecute can remove this download from DownloadManager's queue.
            downloadUrl = params[0];
            URL url = new URL(params[0]);
            String path = params[1];
            File pathDir = new File(path);
            pathDir.mkdirs();
            String filename = params[2];
            URLConnection connection = url.openConnection();
            connection.connect();
            // this will be useful so that you can show a typical 0-100% progress bar
            int fileLength = connection.getContentLength();

            // download the file
            InputStream input = new BufferedInputStream(url.openStream());
            // The directory and file name are joined as plain strings, so the directory must end
            // with a separator.
            OutputStream output = new FileOutputStream(path+filename);

            byte data[] = new byte[1024];
            // The total is a long so total * 100 cannot overflow int on large files. For example,
            // 512 of 2048 bytes read publishes 25.
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress, when the length is known....
                if (fileLength > 0) {
                    publishProgress((int) (total * 100 / fileLength));
                }
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
            // No path is returned after an error, so the listener records no download.
            return null;
        }
        
        return params[1]+params[2];
    }
    
    //Keep The Device On while downloading
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        actionButton.setProgress(0);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        actionButton.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        if (downloadUrl != null) {
            DownloadManager.getInstance().removeFromQueue(downloadUrl);
        }
        
        actionButton.resetProgress();
        if (listener != null) {
            listener.onComplete(result);
        }
        // Other downloads may still be running, so the screen flag is cleared only when none
        // remain active.
        if (DownloadManager.getInstance().hasActiveDownloads()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
    
    public void setActionButton(ActionButtonView button) {
        this.actionButton = button;
    }
    
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }
    
    /**
     * Base listener whose onComplete does nothing; callers override only what they need.
     */
    public static class DownloadListener {
        public void onComplete(String result) {
            
        }
    }
    
    /**
     * On completion, records the download under DownloadManager.DOWNLOADS and relabels the button
     * to the translated "Remove Download".
     */
    public static class DownloadButtonListener extends DownloadListener {
        
        protected ActionButtonView button;
        protected String url;
        protected Map<String,Object> data;
        
        public DownloadButtonListener(ActionButtonView button, String url, Map<String, Object> data) {
            this.button = button;
            this.url = url;
            this.data = data;
        }
        
        @Override
        public void onComplete(String filepath) {
            // A failed download (no file path) leaves the button as it was.
            if (filepath == null) {
                return;
            }
            // An entry is added only when both url and data are present.
            if (url != null && data != null) {
                DownloadManager.getInstance().addEntry(url, DownloadManager.DOWNLOADS, data);
            }
            if (button != null) {
                button.resetProgress();
                button.setLabel(AppConfig.getInstance().getTranslatedText("Remove Download"));
            }
        }
        
    }
}
