package com.bradabex.codebase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Flattens the bookmark groups into one list. With more than one section, each section starts with
 * a header row, which getItem returns as null. With one section there are no headers. A group with
 * no bookmarks holds a single empty map, shown as the "no bookmarks" row. Example: groups A (2
 * bookmarks) and B (none) give position 0 header A, 1 and 2 A's bookmarks, 3 header B, 4 B's
 * placeholder.
 */
public class BookmarkAdapter extends ArrayAdapter<Map<String, Object>> {    
    
    // The App Config
    protected Map<String, Object> config;
    
    // The context
    protected Context context;
    
    // The section data
    private Map<String, List<Map<String, Object>>> sectionData 
        = new HashMap<String, List<Map<String, Object>>>();
    
    // The section keys
    private List<String> sectionKeys = new ArrayList<String>();
    
    // The constructor
	public BookmarkAdapter(Context context, BookmarksFragmentController fragment, 
	            Map<String, Object> config, List<Map<String, Object>> dataContainer)
	{
		// getCount and getItem are overridden to read from sectionData, so rows come from there
		// and not from dataContainer. getView is overridden too, so the layout given here is not
		// used for rows.
		super(context, R.layout.list_withouticon_right, dataContainer);
		
		// Save the values
		this.context = context;
		// Base config for every row; section config is laid over it in getView, and it also
		// supplies noBookmarksText.
		this.config = config;
		
		// Get the bookmark config
	    Map<String, Object> bookmarkConfigs 
	        = (Map<String, Object>) AppConfig.getInstance().getObject("bookmarks");
	    
	    // Get the list of sections
        List<String> keys = new ArrayList<String>();
        // Each key names a group and is also the preferences file that getByGroup reads. Sorting
        // by string order keeps the section order stable.
        keys.addAll(bookmarkConfigs.keySet());
        
        // Sort the order
        Collections.sort(keys);

        // Go through the sections and build the data Map
        for (String key : keys)
        {
            // Get the result set
            List<Map<String, Object>> groupItems 
                    = BookmarkManager.getInstance(context).getByGroup(key);

            // If the results are blank
            if (groupItems.size() == 0)
                // Add an empty item so we show a non bookmarked message
                groupItems.add(new HashMap<String, Object>());
            
            // Add the section
            sectionKeys.add(key);

            // Put in the section data
            sectionData.put(key, groupItems);
        }

        // Update
        this.notifyDataSetChanged();
	}
	
	/**
	 * A null item is a section header, an empty map is the no-bookmarks placeholder, and anything
	 * else is a bookmark. A new view is always built; convertView is not reused.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	    // Init view
	    View view = null;
	                
        // Get the row data
        Map<String, Object> item = this.getItem(position);
        
        // Get the corresponding config
        Map<String, Object> bookmarkConfig = this.getConfigByPosition(position);
        
        // If this is a data row
        if (item != null)
        {
            // Make a new config
            Map<String, Object> rowConfig = new HashMap<String, Object>();
            // Copy the shared config first so the section's entries below win on any equal key.
            rowConfig.putAll(config);
            rowConfig.putAll(bookmarkConfig);
            
            // Create a row view
            ListViewRow row = ListViewRowFactory.createRowView(
                    getContext(), rowConfig, item, parent, position);
            
            // Set this as the default item view
            view = row;
              
            // If this row is a no bookmarks row
            if (item.keySet().size() == 0)
            {
                // Set the text of the row
                TextView label = (TextView) row.findViewById(R.id.label);
                
                // If the label is not null
                if (label != null)
                    // Set the text of it
                    label.setText(AppConfig.getInstance().getTranslatedText(
                        (String) config.get("noBookmarksText")));
                                  
                // Remove any right indicator text
                row.setIndicatorText("");
            }
        }
        // We're dealing with a sectional header
        else
        {
            // Inflate the layout
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // The text direction is appended to the layout name, so each direction can use its own
            // header layout, looked up by name at runtime.
            Integer layoutId = ResourceMap.getInstance().getLayoutId(
                context, "list_section"+AppConfig.getInstance().getTextDirection());
            // attachToRoot is false because the list attaches the returned view itself.
            view = inflater.inflate(layoutId, parent, false);
            
            // Grab the text view
            TextView label = (TextView) view.findViewById(R.id.label);
            
            // Get the section title
            String title = AppConfig.getInstance().getTranslatedText(
                    (String) bookmarkConfig.get("title"));
            
            // Add the section title to the view if the label isn't null
            if (label != null)
                label.setText(title);
            
            // Make sure clicking the heading doesn't do anything
            view.setClickable(false);
        }
            		        
        // Return the view
        return view;
	}
	
	/**
	 * Gets how many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
	 */
	@Override
	public int getCount() 
	{
	    // Example: two sections with 2 and 0 bookmarks give (2+1) + (1+1) = 5, because an empty
	    // section still holds its placeholder row. One section gives just its size. No sections
	    // give 0.
	    int count = 0;
	    
	    // If there is more than one section
	    if (sectionData.size() > 1)
	    {
	        // Go through each section
	        for(String key : sectionKeys)
	            // Add the # of items in that section + 1 for the section header
	            count+= sectionData.get(key).size() + 1;
	    } 
	    // Only one section - only use results
	    else 
	    {
	        // Go through each section
	        for(String key : sectionKeys)
	            // Add the # of items in that section
	            count = sectionData.get(key).size();
	    }
	    
	    // Return the count
	    return count;
	}
	
	/**
	 * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want 
	 *      within the adapter's data set.
     * @return The data at the specified position.
	 */
	@Override
	public Map<String, Object> getItem(int position) 
	{
	    // Running position of the current section header
	    int count = 0;

        // If there is more than one section
        if (sectionData.size() > 1)
        {
            // Go through each section
            for(String key : sectionKeys)
            {
                // If the position matches our count
                // That means we are a section header
                if (position == count)
                    return null;
                
                // If our position is within this section
                if ((position - (count + 1)) < sectionData.get(key).size()) 
                    // Return the exact item in that section (moving out section count)
                    return sectionData.get(key).get(position - (count+1));
                    
                // Keep increasing count
                count+= sectionData.get(key).size()+1;
            }
        } 
        // Only one section - only use results
        else 
        {
            // Use the first section
            for(String key : sectionKeys)
                // Return that exact position
                return sectionData.get(key).get(position);
        }
        
        // Unexpected
        return null;
	}
	
    /**
     * Get the config at a certain position
     *
     * @param position Position to get the config for
     * @return The config at the specified position.
     */
	@SuppressWarnings("unchecked")
    protected Map<String, Object> getConfigByPosition(int position) 
    {
        // Running position of the current section header
        int count = 0;

        // If there is more than one section
        if (sectionData.size() > 1)
        {
            // Go through each section
            for(String key : sectionKeys)
            {
                // If the position is within this section (header included)
                // use the config of that section
                if (position <= (count + sectionData.get(key).size()))
                    return (Map<String, Object>) 
                            AppConfig.getInstance().getObject("bookmarks."+key);
                
                // Keep increasing count
                count+= sectionData.get(key).size()+1;
            }
        } 
        // Only one section - only use results
        else 
        {
            // Use the first section
            for(String key : sectionKeys)
                // Return this config
                return (Map<String, Object>) 
                        AppConfig.getInstance().getObject("bookmarks."+key);
        }
        
        // Unexpected
        return null;
    }
	
	/**
     * Returns whether the item at a position is enabled, i.e. it is neither
     * a section header nor a no bookmarks row.
     *
     * @return True if the item is enabled.
	 */
    @Override
    public boolean isEnabled (int position)
    {
        // Headers (null) and placeholders (empty map) cannot be selected; only real bookmarks are
        // enabled.
        Map<String, Object> item = this.getItem(position);
        return item != null && item.keySet().size() != 0;
    }
}
