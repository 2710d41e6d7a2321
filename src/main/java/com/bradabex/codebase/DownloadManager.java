package com.bradabex.codebase;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads are stored as entries in the "downloads" group keyed by url, plus an in-memory queue
 * of running operations. This class has its own static instance, so it is a separate object from
 * the one returned by BookmarkManager.getInstance.
 */
public class DownloadManager extends BookmarkManager {
	
	// The download group
    public static String DOWNLOADS = "downloads";
    
	// Singleton instance
    protected static DownloadManager instance;
  
    // The download queue
    protected List<DownloadOperation> queue;
    
    /**
     * Protected constructor to hide it from the public
     * @param context The application context
     */
    protected DownloadManager(Context context)
    {
        // The queue lives only in memory and starts empty for each new instance.
        super(context);
        
        // Initialize queue
        this.queue = new ArrayList<DownloadOperation>();
    }

    /**
     * Get the singleton instance, null if never initialized
     */
    public static DownloadManager getInstance()
    {
        // Return the instance
        return instance;
    }

    /**
     * Get the singleton instance
     */
    public static DownloadManager getInstance(Context context)
    {
        // If the instance is null
        if (instance == null)
            // Initialized the instance
            instance = new DownloadManager(context);
        
        // Return the instance
        return instance;
    }
    
    /**
     * Gets the path at which to save a file
     */
    public String getDownloadPath()
    {        
        // Ends with a slash so getFullPath can append the file name directly.
        return "/sdcard/" + context.getResources().getString(R.string.app_name) + "/";
    }
    
    /**
     * Turns a url into a file name
     */
    public static String prepFilename(String url)
    {        
        // Example: "docs/my file.pdf" becomes "docs-myfile.pdf". Distinct urls can map to the same
        // name, e.g. "a/b" and "a-b".
        return url.replace("/", "-").replace(" ", "");
    }
    
    /**
     * Gets the full path to download to
     * 
     * @param url The url to download
     * @return The crafted file path to save to
     */
    public String getFullPath(String url)
    {
        return getDownloadPath() + prepFilename(url);
    }
    
    /**
     * Get if a particular entry has been download
     *
     * @param url The key under which the entry is bookmarked
     * @return True if the entry exists, false otherwise
     */
    public boolean downloadExists(String url)
    {
        final File file = new File(getFullPath(url));
        // Needs both the stored entry and the file on disk.
        return (getEntry(url, DOWNLOADS) != null && file.exists());
    }
    
    /**
     * Removes a particular download entry
     * 
     * @param url The key under which the entry is bookmarked
     * @return True if removed successfully, false otherwise
     */
    public boolean removeDownload(String url)
    {       
        // Delete file if it exists
        final File file = new File(getFullPath(url));
        // The file is deleted first; the entry is removed either way, and the return value
        // reflects only the entry.
        if(file.exists())
            file.delete();    
        
        // Remove Download entry
        return removeEntry(url, DOWNLOADS);
    }
    
    /**
     * Get the download queue
     */
    public List<DownloadOperation> getQueue()
    {
        // Returns the live list, so callers see and affect the same queue.
        return this.queue;
    }
    
    /**
     * Add an operation to the queue
     * 
     * @param operation The operation to add to the queue
     */
    public void addToQueue(DownloadOperation operation)
    {
        // There is no duplicate check here; isDownloading can be checked first.
        queue.add(operation);
    }
    
    /**
     * Remove an item from the download queue
     * 
     * @param url The url item to remove from the queue
     */
    public void removeFromQueue(String url)
    {        
        // Loop through the queue and remove the operation
        DownloadOperation operationToRemove = null;
        for (DownloadOperation operation : queue)
        {
            // Urls match ignoring case. If several match, only the last is removed on each call.
            if (url.equalsIgnoreCase(operation.getUrl()))
            {
                operationToRemove = operation;
            }
        }
        
        // If we got one to remove
        if (operationToRemove != null)
        {
            // Remove it
            queue.remove(operationToRemove);
        }
    }
    
    /**
     * Get an operation from the queue
     * 
     * @param url The url item to get from queue
     * @return The download operation object or null if not present in queue
     */
    public DownloadOperation getFromQueue(String url)
    {        
        // Loop through the queue and find the operation
        for (DownloadOperation operation : queue)
        {
            // Returns the first operation whose url matches ignoring case.
            if (url.equalsIgnoreCase(operation.getUrl()))
            {
                return operation;
            }
        }
        
        // Never found
        return null;
    }
    
    /**
     * Tests to find a download in the queue
     * 
     * @param url The url to check for 
     * @return True if already downloading - false otherwise
     */
    public boolean isDownloading(String url)
    {       
        // Loop through the queue and find the operation
        for (DownloadOperation operation : queue)
        {
            if (url.equalsIgnoreCase(operation.getUrl()))
            {
                return true;
            }
        }
        
        // Never found
        return false;
    }
    
    /**
     * Does the queue have any entries?
     * 
     * @return True if there are entries, false otherwise
     */
    public boolean hasActiveDownloads()
    {
        // Test that the size is greater than 0
        return queue.size() > 0;
    }
}
