/*
 * Builds one list row from a table's configuration and one data item, and has no state of its own.
 * It picks a cell style (with an optional override for the first row), inflates that style's
 * layout for the current text direction, and reads colours from the style's "tableCellStyles"
 * entry in AppConfig. It then fills the label, sublabel and image views that the style uses. Last,
 * it shows a selection arrow or disables the row depending on the "selectable" flag.
 */
package com.bradabex.codebase;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradabex.codebase.util.AsyncImage;
import com.bradabex.codebase.util.FeedFieldUtils;
import com.bradabex.codebase.util.MapUtil;

import java.util.Map;

/**
 * Returns a view representing a single row within a ListView.
 * 
 */

public class ListViewRowFactory {

	
	/**
	 * Returns a ListViewRow object inflated into the parent element
	 * @param context			Application context
	 * @param tableConfig		Configuration for the entire ListView
	 * @param rowConfig			Data for the individual row
	 * @param parentView		Parent container
	 * @return			The newly created item view
	 */
	
	public static ListViewRow createRowView (Context context, Map<String, Object> tableConfig, Map<String, Object>rowConfig, ViewGroup parentView) {
		// Because this overload passes position 0, its callers always get the
		// "tableCellStyle.first" style whenever the table config defines one.
		return createRowView(context, tableConfig, rowConfig, parentView, 0);
	}
	
	
	/**
	 * Returns a ListViewRow object inflated into the parent element
	 * @param context			Application context
	 * @param tableConfig		Configuration for the entire ListView
	 * @param rowConfig			Data for the individual row
	 * @param parentView		Parent container
	 * @param position			Position of the element in the flow
	 * @return			The newly created item view
	 */
	
	public static ListViewRow createRowView (Context context, Map<String, Object> tableConfig, Map<String, Object>rowConfig, ViewGroup parentView, int position) {

		
		// create view
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// get view for row by type
		
		String cellStyle = (String)tableConfig.get("tableCellStyle");
		
		// the first row may use a different style
		
		if (tableConfig.containsKey("tableCellStyle.first") && position == 0) {
			
			// Only position 0 gets this override, and every other row keeps "tableCellStyle". That
			// base key must be present for those rows, since cellStyle is dereferenced in the
			// branch tests below.
			cellStyle = (String)tableConfig.get("tableCellStyle.first");
			
		}
		
		// The layout name is "list_" plus the style plus AppConfig's text direction, so each style
		// needs one layout per direction. The inflated root is cast to ListViewRow, so each such
		// layout must have a ListViewRow as its root.
		Integer viewTypeId = ResourceMap.getInstance().getLayoutId(context, "list_" + cellStyle + AppConfig.getInstance().getTextDirection());
		
		// Passing attachToRoot false makes the parent supply only the layout params; the caller
		// adds the returned row itself.
		ListViewRow inflatedRowView = (ListViewRow)inflater.inflate(viewTypeId, parentView, false);
		
		// get style
		
		@SuppressWarnings("unchecked")
		Map<String, Object> style = (Map<String, Object>)AppConfig.getInstance().getObject("tableCellStyles." + cellStyle);
		
		
		// decide which values to apply to which fields for this cell type
		
		TextView label;
		// The branches are tried in order and their style names are matched ignoring case. A style
		// that matches none leaves the inflated layout's views as they are, and only the arrow
		// logic at the end runs.
		TextView sublabel;
		ImageView image;
		
		String labelString;
		String sublabelString;
		
		// with icon
		
		if (cellStyle.equalsIgnoreCase("withIcon")) {
			
			// label
			label = (TextView) inflatedRowView.findViewById(R.id.label);
			// The title is resolved through the table config's "cellTitleField" key and then
			// parsed as HTML, so markup in the item shows as styled text.
			labelString = FeedFieldUtils.getLabelForItem(rowConfig, tableConfig, "cellTitleField");
			label.setText(Html.fromHtml(labelString));
			// The configured font is derived from the view's current typeface, so bold or italic
			// set in the layout can be carried into it.
			label.setTypeface(AppConfig.getInstance().getCurrentFont(label.getTypeface()));
			
			if (style.containsKey("titleColor")) {
				// Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
				// IllegalArgumentException on an unparseable value, so the style's colour strings
				// must be valid.
				label.setTextColor(Color.parseColor((String)style.get("titleColor")));
			}
			
			// sublabel
			
			sublabel = (TextView) inflatedRowView.findViewById(R.id.sublabel);
			sublabelString = FeedFieldUtils.getLabelForItem(rowConfig, tableConfig, "cellSubTitleField");
			sublabel.setText(Html.fromHtml(sublabelString));
			sublabel.setTypeface(AppConfig.getInstance().getCurrentFont(sublabel.getTypeface()));
			
			if (style.containsKey("subtitleColor")) {
				sublabel.setTextColor(Color.parseColor((String)style.get("subtitleColor")));
			}
			
			// image url
			
			image = (ImageView) inflatedRowView.findViewById(R.id.imageView);
			// "cellImageField" names a path into the row data. The style map is handed to
			// AsyncImage with the view and the URL it finds there.
			String imageUrl = MapUtil.getStringByPath(rowConfig, (String) tableConfig.get("cellImageField"));
			AsyncImage.drawImageView(style, image, imageUrl, null);
			
		}
		
		// without icon
		
		else if (cellStyle.equalsIgnoreCase("withoutIcon")) {
			
			// This style fills only the title. Any other views the layout may contain keep their
			// layout defaults.
			label = (TextView) inflatedRowView.findViewById(R.id.label);

			// bind values to view
			
			
			labelString = FeedFieldUtils.getLabelForItem(rowConfig, tableConfig, "cellTitleField");
			label.setText(Html.fromHtml(labelString));
			label.setTypeface(AppConfig.getInstance().getCurrentFont(label.getTypeface()));
			
			if (style.containsKey("titleColor")) {
				label.setTextColor(Color.parseColor((String)style.get("titleColor")));
			}
			
			
		
		}
		
		// centered text
		
		else if (cellStyle.equalsIgnoreCase("centeredText")) {
			
			// label
			
			label = (TextView) inflatedRowView.findViewById(R.id.label);
			labelString = FeedFieldUtils.getLabelForItem(rowConfig, tableConfig, "cellTitleField");
			label.setText(Html.fromHtml(labelString));
			label.setTypeface(AppConfig.getInstance().getCurrentFont(label.getTypeface()));
			
			if (style.containsKey("titleColor")) {
				label.setTextColor(Color.parseColor((String)style.get("titleColor")));
			}
			
		}
		
		// without icon, sublabel
		
		else if (cellStyle.equalsIgnoreCase("withoutIconSublabel")) {

			// label
			
			label = (TextView) inflatedRowView.findViewById(R.id.label);
			labelString = FeedFieldUtils.getLabelForItem(rowConfig, tableConfig, "cellTitleField");
			label.setText(Html.fromHtml(labelString));
			label.setTypeface(AppConfig.getInstance().getCurrentFont(label.getTypeface()));
			
			if (style.containsKey("titleColor")) {
				label.setTextColor(Color.parseColor((String)style.get("titleColor")));
			}
			
			// sublabel
			
			sublabel = (TextView) inflatedRowView.findViewById(R.id.sublabel);
			sublabelString = FeedFieldUtils.getLabelForItem(rowConfig, tableConfig, "cellSubTitleField");
			sublabel.setText(Html.fromHtml(sublabelString));
			sublabel.setTypeface(AppConfig.getInstance().getCurrentFont(sublabel.getTypeface()));
			
			if (style.containsKey("subtitleColor")) {
				sublabel.setTextColor(Color.parseColor((String)style.get("subtitleColor")));
			}
			
		}
		
		// two column, sublabel
		
		else if (cellStyle.equalsIgnoreCase("twoColSublabels")) {
			
			// label
			
			label = (TextView) inflatedRowView.findViewById(R.id.label);
			labelString = FeedFieldUtils.getLabelForItem(rowConfig, tableConfig, "cellTitleField");
			label.setText(Html.fromHtml(labelString));
			label.setTypeface(AppConfig.getInstance().getCurrentFont(label.getTypeface()));
			
			if (style.containsKey("titleColor")) {
				label.setTextColor(Color.parseColor((String)style.get("titleColor")));
			}
			
			// sublabel
			
			sublabel = (TextView) inflatedRowView.findViewById(R.id.sublabel);
			sublabelString = FeedFieldUtils.getLabelForItem(rowConfig, tableConfig, "cellSubTitleField");
			sublabel.setText(Html.fromHtml(sublabelString));
			sublabel.setTypeface(AppConfig.getInstance().getCurrentFont(sublabel.getTypeface()));
			
			if (style.containsKey("subtitleColor")) {
				sublabel.setTextColor(Color.parseColor((String)style.get("subtitleColor")));
			}
			
			
		
		}
		
		// prayer row
		
		else if (cellStyle.toLowerCase().contains("prayerrow")) {
			
			// label
			
			label = (TextView) inflatedRowView.findViewById(R.id.label);
			
			// The header title is optional in prayer-row layouts, so it is null-checked. Unlike
			// the other styles, this branch is matched by substring, so any style name containing
			// "prayerrow" in any case lands here.
			TextView headerTitle = (TextView) inflatedRowView.findViewById(R.id.headerTitle);
			if (headerTitle != null)
				headerTitle.setText(AppConfig.getInstance().getTranslatedText("Today"));
			
			labelString = FeedFieldUtils.getLabelForItem(rowConfig, tableConfig, "cellTitleField");
			label.setText(Html.fromHtml(labelString));
			label.setTypeface(AppConfig.getInstance().getCurrentFont(label.getTypeface()));
			
			if (style.containsKey("titleColor")) {
				label.setTextColor(Color.parseColor((String)style.get("titleColor")));
			}
			
			// sublabel
			
			sublabel = (TextView) inflatedRowView.findViewById(R.id.sublabel);
			// Before HTML parsing, tags are replaced with spaces and the result is trimmed. For
			// example, "<b>6:00</b>" becomes " 6:00 " and then "6:00", while entities are still
			// decoded by Html.fromHtml.
			sublabelString = FeedFieldUtils.getLabelForItem(rowConfig, tableConfig, "cellSubTitleField");
			
			// strip html and format
			
			
			sublabel.setText(Html.fromHtml(sublabelString.replaceAll("</*[^>]+>*", " ").trim()));
			sublabel.setTypeface(AppConfig.getInstance().getCurrentFont(sublabel.getTypeface()));
			
			if (style.containsKey("subtitleColor")) {
				sublabel.setTextColor(Color.parseColor((String)style.get("subtitleColor")));
			}
			
		}
		
		
		// add right arrow?
		
		if (tableConfig.containsKey("selectable") && (Boolean)tableConfig.get("selectable") == true) {
		
			// The indicator view is optional in the layouts. The entity is turned into a single
			// character by Html.fromHtml and draws as intended only with the FontAwesome typeface
			// set just before it.
			TextView indicator = (TextView) inflatedRowView.findViewById(R.id.indicator);
			if (indicator != null) {
				
				Typeface fontAwesome = FontMap.getInstance().getTypeface(context, "FontAwesome.otf");
				indicator.setTypeface(fontAwesome);
				String arrow = Html.fromHtml("&#xf054;").toString();
				
				indicator.setText(arrow);
			}
			
		}
		else {
			// For rows that aren't selectable, INVISIBLE hides the arrow but keeps its space, so
			// the text lines up with selectable rows. The row is also disabled so it doesn't
			// respond as selectable.
			TextView indicator = (TextView) inflatedRowView.findViewById(R.id.indicator);
			
			if (indicator != null) {
				indicator.setVisibility(View.INVISIBLE);
			}
			
			// disable view
			
			inflatedRowView.setEnabled(false);
		}
					
		
		return inflatedRowView;
		
		
	}
	
	
}
