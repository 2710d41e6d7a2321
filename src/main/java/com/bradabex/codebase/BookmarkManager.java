package com.bradabex.codebase;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each group is its own private SharedPreferences file named after the group. Each entry is stored
 * there as a JSON string under its id.
 */
public class BookmarkManager 
{    
    // Singleton instance
    protected static BookmarkManager instance;
    
    // The context to use for preferences
    protected Context context;
    
    /**
     * Protected constructor to hide it from the public
     * @param context The application context
     */
    protected BookmarkManager(Context context)
    {
        // Only the first context passed to getInstance(Context) is kept; later calls return the
        // existing instance with that context.
        this.context = context;
    }
    
    /**
     * Get the singleton instance, null if never initialized
     */
    public static BookmarkManager getInstance()
    {
        // Return the instance
        return instance;
    }
    
    /**
     * Get the singleton instance
     */
    public static BookmarkManager getInstance(Context context)
    {
        // If the instance is null
        if (instance == null)
            // Initialized the instance
            instance = new BookmarkManager(context);
        
        // Return the instance
        return instance;
    }
    
    /**
     * Get a particular entry that has been bookmarked
     * 
     * @param id The key under which the entry is bookmarked
     * @param group The group it is bookmarked in
     * @return The entry data
     */
    public Map<String, Object> getEntry(String id, String group)
    {
        // Get the preferences
        SharedPreferences pref = context.getSharedPreferences(group, Context.MODE_PRIVATE);
        
        // If this group has the key in it
        if (pref.contains(id))
        {
            // Make a new JSON converter
            ObjectMapper mapper = new ObjectMapper();
            
            // A JSON parse failure gives null, the same result as an id that is not present.
            try {
                
                // Read the JSON
                return mapper.readValue(pref.getString(id, null), Map.class);

            } catch (IOException e) {

                e.printStackTrace();
            
            }
        }
        
        // Failed to get entry
        return null;
    }
    
    /**
     * Add a particular entry that has not been bookmarked
     * 
     * @param id The key under which the entry is bookmarked
     * @param group The group it is bookmarked in
     * @param data The entry data
     * @return True if added successfully, false otherwise
     */
    public boolean addEntry(String id, String group, Map<String, Object> data) 
    { 
        // Stays false only when serialization throws. The result of commit is not checked.
        boolean result = false;
        
        // Make a new JSON converter
        ObjectMapper mapper = new ObjectMapper();
        
        // Writing to an id that already exists replaces the stored entry.
        try {
            
            // Write the JSON
            String json = mapper.writeValueAsString(data);
            
            // Get the preferences
            SharedPreferences pref = context.getSharedPreferences(group, Context.MODE_PRIVATE);
            
            // Get an editor
            SharedPreferences.Editor editor = pref.edit();
            
            // Save the entry associated with id
            editor.putString(id, json);
            
            // Commit the save
            editor.commit();
            
            // Set success result
            result = true;
            
        } catch (IOException e) {

            e.printStackTrace();
        
        }       
                
        // Return result
        return result;
        
    }
    
    /**
     * Removes a particular bookmarked entry
     * 
     * @param id The key under which the entry is bookmarked
     * @param group The group it is bookmarked in
     * @return True if removed successfully, false otherwise
     */
    public boolean removeEntry (String id, String group)
    {
        // False when the id was not present, so the result says whether anything was removed.
        boolean result = false;
        
        // Get the preferences
        SharedPreferences pref = context.getSharedPreferences(group, Context.MODE_PRIVATE);
        
        // If this group has the key in it
        if (pref.contains(id))
        {
            // Get an editor
            SharedPreferences.Editor editor = pref.edit();
            
            // Delete this entry
            editor.remove(id); 
            
            // Commit the changes
            editor.commit();
            
            // Set success
            result = true;

        }
        
        // Return result
        return result;
    }
    
    
    /**
     * Get all bookmarks associated with a particular category
     * 
     * @param group The group of bookmarks
     * @return The list of bookmark data
     */
    public List<Map<String, Object>> getByGroup(String group)
    {   
        // Get the preferences
        SharedPreferences pref = context.getSharedPreferences(group, Context.MODE_PRIVATE);
        
        // Attempt to get the entries
        ArrayList<Map<String, Object>> items = 
                new ArrayList<Map<String, Object>>();
        
        // If the prefs are not null
        if (pref != null)
        {
            // Loop through each bookmark
            for (String id : pref.getAll().keySet()) 
            {
                // Make a new JSON converter
                ObjectMapper mapper = new ObjectMapper();
                
                // Each entry is parsed on its own; one unreadable entry is skipped and the rest
                // are still returned. Order follows getAll() and is not sorted here. The list is a
                // new mutable ArrayList, which lets callers add placeholder rows.
                try {
                    
                    // Read the JSON
                    Map<String, Object> data = mapper.readValue(
                            pref.getString(id, null), Map.class);
                    
                    // Add this data to the list
                    items.add(data);

                } catch (IOException e) {

                    e.printStackTrace();
                
                }
                
            }
        }
        
        // Return the items
        return items;
    }
}
