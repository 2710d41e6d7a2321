package com.bradabex.codebase;

import com.bradabex.codebase.util.AsyncFileDownloader;

import java.util.Map;

/**
 * Ties a download url to its entry data, its downloader and its action button. DownloadManager
 * finds operations by getUrl, ignoring case.
 */
public class DownloadOperation {
    
    // Handle the action button view
    protected ActionButtonView button;
    
    // Handle the data being downloaded
    protected Map<String, Object> data;
    
    // The url of the download
    protected String url;
    
    // Handle the downloader
    protected AsyncFileDownloader downloader;
    
    /** 
     * The Constructor
     */
    public DownloadOperation(String url, Map<String, Object> data, 
            AsyncFileDownloader downloader, ActionButtonView button)
    {
        // Set these variables
        this.url = url;
        this.data = data;
        this.downloader = downloader;
        this.button = button;
    }
    
    /**
     * Gets the data associated with a download
     */
    public Map<String, Object> getData()
    {
        return this.data;
    }
    
    /**
     * Gets the url associated with a download
     */
    public String getUrl()
    {
        return this.url;
    }
    
    /**
     * Gets the downloader
     */
    public AsyncFileDownloader getDownloader()
    {
        return this.downloader;
    }
    
    /**
     * Gets the handle to the button of the download - if any
     */
    public ActionButtonView getButton()
    {
        return this.button;
    }
}
