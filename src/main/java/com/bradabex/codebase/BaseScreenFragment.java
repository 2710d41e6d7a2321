/*
 * Base Android fragment for screens described by configuration maps rather than fixed layouts. The
 * static instantiate overloads turn a screen's "view" name into a fragment class, create it,
 * attach its config and extra data, and log a screen view. Once a subclass has a view, setupHeader
 * builds the header, the left and right buttons and the tab bar from the same config;
 * setupBookmarks then turns the right button into a bookmark toggle. navigateOnClick builds the
 * next screen's config from a clicked item, and addFragmentToStack and popFragmentFromStack move
 * between screens while reporting the current one to TabsMainActivity. The config maps survive
 * recreation as JSON strings in the saved state.
 */
package com.bradabex.codebase;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradabex.codebase.util.FeedFieldUtils;
import com.bradabex.codebase.util.MapUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The header buttons are looked up only in setupHeader, so until it runs with a real view,
 * leftButton and rightButton stay null and every button setter and setupBookmarks do nothing.
 */
public class BaseScreenFragment extends Fragment {

	/**
	 * The screen's whole config entry; keys read here are "view", "config", "headerStyle",
	 * "showTabBar" and "bookmarkGroup".
	 */
	protected Map<String, Object> screenConfig = new HashMap<String, Object>();
	/**
	 * Starts as the screen entry's "config" map with caller keys merged over it; keys read are
	 * "headerTitle", "onclick", "bookmarkGroup", "data" and "prevData".
	 */
	protected Map<String, Object> extraConfig = new HashMap<String, Object>();
	protected String screenName;

	protected String headerTitle = null;
	/**
	 * The map stored as a bookmark, taken from extraConfig "data", else "prevData".
	 */
	protected Map<String, Object> bookmarkData = null;

	/**
	 * Resolves the class from the given screenConfig and hands its fully qualified name to the
	 * name-based overload.
	 */
	public static BaseScreenFragment instantiate(Context context, Bundle args, String className, Map<String, Object> screenConfig,
		Map<String, Object> extraConfig, Map<String, Object> extraData) {

			String fname = (String)screenConfig.get("view");
			// For example "ListViewController" becomes "ListFragmentController", which is then
			// looked up in the two packages below.
			fname = fname.replace("ViewController", "FragmentController");

			Class fragmentClass = null;
			try {
				// The app's own package is tried first, so a class there with the same name takes
				// precedence over the one in com.bradabex.codebase.
				fragmentClass = Class.forName(context.getPackageName() + "." + fname);
			}
			catch (ClassNotFoundException ex) {
				try {
					fragmentClass = Class.forName("com.bradabex.codebase." + fname);
				}
				catch (ClassNotFoundException ex2) {
					Log.e(TAG, "could not find view class");
				}
			}

			fname = fragmentClass.getName();

		return instantiate(context, fname, args, className, screenConfig, extraConfig, extraData);
	}

	/**
	 * Same lookup as the overload above, but the config entry is fetched from AppConfig by
	 * className, so className is both the config key and the screen name used for analytics.
	 */
	public static BaseScreenFragment instantiate(Context context, Bundle args, String className, Map<String, Object> extraConfig,
		Map<String, Object> extraData) {

			Map<String, Object> screenConfig = AppConfig.getInstance().getScreenConfig(className);
			String fname = (String)screenConfig.get("view");
			fname = fname.replace("ViewController", "FragmentController");

			Class fragmentClass = null;
			try {
				fragmentClass = Class.forName(context.getPackageName() + "." + fname);
			}
			catch (ClassNotFoundException ex) {
				try {
					fragmentClass = Class.forName("com.bradabex.codebase." + fname);
				}
				catch (ClassNotFoundException ex2) {
					Log.e(TAG, "could not find view class");
				}
			}

			fname = fragmentClass.getName();

		return instantiate(context, fname, args, className, screenConfig, extraConfig, extraData);
	}

	/**
	 * Fragment.instantiate builds the class through its no-argument constructor and sets args, so
	 * fname must name a BaseScreenFragment subclass or the cast fails. The fields below are plain
	 * assignments, so after the system recreates the fragment only what onSaveInstanceState wrote
	 * comes back.
	 */
	public static BaseScreenFragment instantiate(Context context, String fname, Bundle args, String className, Map<String, Object> screenConfig,
		Map<String, Object> extraConfig, Map<String, Object> extraData) {

		BaseScreenFragment fragment = (BaseScreenFragment)Fragment.instantiate(context, fname, args);
		fragment.bundleArgs = args;
		fragment.screenName = className;

		if (screenConfig != null) {
			fragment.screenConfig = screenConfig;
			if (screenConfig.get("config") != null) {
				// The "config" map is used by reference, so the putAll below writes caller keys
				// into the same map object held under "config" in screenConfig.
				fragment.extraConfig = (Map<String, Object>)screenConfig.get("config");
			}
		}

		// Caller keys win: config {"headerTitle": "news"} merged with {"headerTitle": "sports"}
		// leaves "sports".
		if (extraConfig != null) { fragment.extraConfig.putAll(extraConfig); }
		fragment.extraData = extraData;

		// The view is logged when the fragment is created, not when it is shown.
		fragment.trackScreenView(context);

		return fragment;
	}

	/**
	 * Kept only so getScreenInfo can report the arguments the fragment was built with.
	 */
	protected Bundle bundleArgs;
	/**
	 * Set by addFragmentToStack on the pushed child; when non-null, setupHeader gives the header a
	 * back button instead of the settings button.
	 */
	protected BaseScreenFragment parentFragment;
	/**
	 * The root passed to setupHeader; setHeaderTitle finds the title label through it.
	 */
	protected View view;
	protected Button rightButton;
	protected Button leftButton;
	protected String bookmarkGroup;
	protected String bookmarkId;
	protected boolean isBookmarked=false;
	protected boolean allowSettingsButton = true;
	/**
	 * These two flags make the 2-pixel padding in the image setters apply once per button.
	 */
	protected boolean rightButtonSetup = false;
	protected boolean leftButtonSetup = false;
	protected Map<String, Object> extraData;

	private static final String TAG = "BaseScreenFragment";

	/**
	 * Also locks the activity to portrait on every call.
	 */
	protected void setupHeader(View view) {

		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		if (view != null) {
			
			this.view = view;

			if (screenConfig != null) {
				String headerStyle = (String)screenConfig.get("headerStyle");
				
				if (headerStyle != null) {

					Map<String, Object> headerConfig = (Map<String, Object>)AppConfig.getInstance().getObject("headerStyles." + headerStyle);

					HeaderView headerView = (HeaderView)view.findViewById(R.id.headerView);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)headerView.getLayoutParams();
					// With a header_height of 44 and a header_max_height of 64, dy is -20 and
					// becomes a bottom margin of -20. Math.floor moves fractions away from zero
					// here, so -20.5 becomes -21.
					float dy = getResources().getDimension(R.dimen.header_height) - getResources().getDimension(R.dimen.header_max_height);
					params.bottomMargin = (int)Math.floor(dy);
					headerView.setLayoutParams(params);
					// Draws the header above the views it now overlaps.
					headerView.bringToFront();

					// A style that defines "titleImage" gets the image header whatever its name,
					// so the name checks below apply only to styles without it.
					if (headerConfig.get("titleImage") != null) {
						LayoutInflater layoutInflater = getActivity().getLayoutInflater();

						layoutInflater.inflate(R.layout.header_image, headerView);
					}
					else if (headerStyle.equalsIgnoreCase("notitle")) {
						LayoutInflater layoutInflater = getActivity().getLayoutInflater();
						layoutInflater.inflate(R.layout.header_notitle, headerView);
					}
					else if (headerStyle.equalsIgnoreCase("title")) {
						LayoutInflater layoutInflater = getActivity().getLayoutInflater();
						layoutInflater.inflate(R.layout.header_title, headerView);

						TextView titleView = (TextView)headerView.findViewById(R.id.headerTitle);
						if (titleView != null) {
							// A configured "headerTitle" is translated and replaces any title
							// given earlier through setHeaderTitle; without it the earlier value
							// is shown, which may be null.
							if (extraConfig.containsKey("headerTitle")) {
								headerTitle = AppConfig.getInstance().getTranslatedText((String)extraConfig.get("headerTitle"));
							}
							titleView.setText(headerTitle);
							titleView.setTypeface((AppConfig.getInstance().getCurrentFont(titleView.getTypeface())));
						}
					}
					else if (headerStyle.equalsIgnoreCase("mainnavtitle")) {
						LayoutInflater layoutInflater = getActivity().getLayoutInflater();
						layoutInflater.inflate(R.layout.header_mainnavtitle, headerView);

						TextView titleView = (TextView)headerView.findViewById(R.id.headerTitle);
						if (titleView != null) {
							if (extraConfig.containsKey("headerTitle")) {
								headerTitle = AppConfig.getInstance().getTranslatedText((String)extraConfig.get("headerTitle"));
							}
							titleView.setText(headerTitle);
							titleView.setTypeface((AppConfig.getInstance().getCurrentFont(titleView.getTypeface())));
						}
					}

					// Looked up only after the chosen layout is inflated, then hidden until a
					// setter shows them; a layout without a button leaves the field null.
					rightButton = (Button)headerView.findViewById(R.id.rightButton);
					leftButton = (Button)headerView.findViewById(R.id.leftButton);

					if (rightButton != null) {
						rightButton.setVisibility(View.INVISIBLE);
					}
					if (leftButton != null) {
						leftButton.setVisibility(View.INVISIBLE);
					}

					// Pushed screens get a translated "back" label with the back-arrow background
					// that pops them, while root screens try the settings button.
					if (parentFragment != null) {
						setLeftButton(AppConfig.getInstance().getTranslatedText("back"), true);
						leftButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							popFragmentFromStack();
						}
						});
					}
					else {
						addSettingsButton();
					}
				}
				else {
					view.findViewById(R.id.headerView);
				}

				// The screen's own false wins; otherwise the app-wide flag decides. For example, a
				// screen true with an app false still hides the tab bar, because the screen check
				// only hides on false.
				if (screenConfig.containsKey("showTabBar") && ((Boolean)screenConfig.get("showTabBar")) == false) {
					getActivity().findViewById(R.id.tabscrollcontainer).setVisibility(View.GONE);
				}
				else if (AppConfig.getInstance().getObject("app.showTabBar") != null && ((Boolean)AppConfig.getInstance().getObject("app.showTabBar")) == false) {
					getActivity().findViewById(R.id.tabscrollcontainer).setVisibility(View.GONE);
				}
				else {
					getActivity().findViewById(R.id.tabscrollcontainer).setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Puts the image in the left compound-drawable slot and clears the text, so a button shows
	 * either an icon or a label.
	 */
	protected void setRightButton(Drawable image) {
		if (rightButton != null) {
			rightButton.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);

			if (rightButtonSetup == false) {
				// Without the flag, every icon change, such as each bookmark toggle, would widen
				// the left padding by 2 more pixels.
				rightButton.setPadding(rightButton.getPaddingLeft()+2, rightButton.getPaddingTop(), rightButton.getPaddingRight(), rightButton.getPaddingBottom());
				rightButtonSetup = true;
			}

			rightButton.setText(null);
			rightButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With backImage the button also gets the back-arrow background; without it the current
	 * background is left as is.
	 */
	protected void setLeftButton(String text, boolean backImage) {
		if (leftButton != null) {
			leftButton.setText(text);
			leftButton.setTypeface((AppConfig.getInstance().getCurrentFont(leftButton.getTypeface())));
			leftButton.setVisibility(View.VISIBLE);
			if (backImage) {
				leftButton.setBackgroundResource(R.drawable.navbackbuttonback);
			}
		}
	}

	protected void setRightButton(String text) {
		if (rightButton != null) {
			rightButton.setText(text);
			rightButton.setTypeface((AppConfig.getInstance().getCurrentFont(rightButton.getTypeface())));
			rightButton.setVisibility(View.VISIBLE);
		}
	}

	public void setAllowSettingsButton(boolean allow) {
		allowSettingsButton = allow;
	}

	/**
	 * Offline state hides the button only when "app.noConnectionTab" is configured; with no
	 * network and no such key, connected stays true and the button is shown.
	 */
	protected void addSettingsButton() {

		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

	    boolean connected = true;

	    if (AppConfig.getInstance().getString("app.noConnectionTab") != null && (activeNetworkInfo == null || activeNetworkInfo.isConnected() == false)) {
	    	connected = false;
	    }

		if (allowSettingsButton && leftButton != null && connected) {

			String settingsIcon = AppConfig.getInstance().getString("app.settingsIcon");			
			setLeftButton(ResourceMap.getInstance().getDrawableByName(getActivity().getBaseContext(), settingsIcon));
			// Lets the button grow to the icon's width instead of the layout's fixed width.
			ViewGroup.LayoutParams params = leftButton.getLayoutParams();
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			leftButton.setLayoutParams(params);

			leftButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(BaseScreenFragment.this.getActivity(), SettingsActivity.class);
					BaseScreenFragment.this.getActivity().startActivity(intent);
				}
			});
		}
	}

	/**
	 * The current screen's tag names both the replace transaction and its back-stack entry. The
	 * activity is then told the current screen is this one's info, but with its fragment set to
	 * the child.
	 */
	public void addFragmentToStack(BaseScreenFragment fragment) {
		fragment.setParentFragment(this);

		getActivity().getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.realtabcontent, fragment, getScreenTag())
			.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
			.addToBackStack(getScreenTag())
			.commit();

		ScreenInfo screenInfo = getScreenInfo();
		screenInfo.fragment = fragment;
		((TabsMainActivity)getActivity()).setCurrentFragment(screenInfo);
	}

	/**
	 * Removes this fragment, pops the entry pushed by the parent, and reports this screen's info
	 * with the fragment pointing back at the parent.
	 */
	protected void popFragmentFromStack() {
		getActivity().getSupportFragmentManager()
			.beginTransaction()
			.remove(this)
			.commit();

		getActivity().getSupportFragmentManager().popBackStack();

		ScreenInfo screenInfo = getScreenInfo();
		screenInfo.fragment = parentFragment;
		((TabsMainActivity)getActivity()).setCurrentFragment(screenInfo);
	}

	public void setParentFragment(BaseScreenFragment parentFragment) {
		this.parentFragment = parentFragment;
	}

	/**
	 * Both maps are written as JSON text, so their values must be serializable by Jackson; if the
	 * first write fails, the second is skipped and the error is only printed.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try{
			ObjectMapper objectMapper = new ObjectMapper();

			if (screenConfig != null)
			{
				outState.putString("screenConfig", objectMapper.writeValueAsString(screenConfig));
			}
			if (extraConfig != null)
			{
				outState.putString("extraConfig", objectMapper.writeValueAsString(extraConfig));
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Runs after onCreateView in the fragment lifecycle and reads the same "extraConfig" entry
	 * again.
	 */
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        if (savedInstanceState !=null)
        {
			try{

				if (savedInstanceState.containsKey("extraConfig"))
				{
					ObjectMapper objectMapper = new ObjectMapper();
					// Jackson reads JSON objects into maps and arrays into ArrayList, which keeps
					// the instanceof ArrayList test in navigateOnClick true after a restore.
					extraConfig = objectMapper.readValue(savedInstanceState.getString("extraConfig"), Map.class);
				}
					
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
        }
    }
	
	/**
	 * For example "screen" plus a hashCode of 123456 gives "screen123456"; it is recomputed on
	 * each call.
	 */
	public String getScreenTag() {
		return "screen" + this.hashCode();
	}

	/**
	 * Builds a new ScreenInfo on each call, so callers may change its fragment field freely.
	 */
	public ScreenInfo getScreenInfo() {
		return new ScreenInfo(getScreenTag(), this.getClass(), bundleArgs, screenName, screenConfig, extraConfig);
	}

	public void navigateOnClick(Map<String, Object> item, Object feedResponseData) {

		// The deep clone keeps the onclick config held in extraConfig unchanged by the overload it
		// calls.
		Map<String, Object> clickConfig = MapUtil.makeDeepClone((Map<String, Object>)extraConfig.get("onclick"));
		navigateOnClick(item, feedResponseData, clickConfig);
	}

	public void navigateOnClick(Map<String, Object> item, Object feedResponseData, Map<String, Object> clickConfig) {

		// Does nothing once the fragment is detached, and also when extraConfig has no "onclick",
		// even if a clickConfig is passed in.
		if (getActivity() == null || getActivity().getBaseContext() == null) { return; }

		if (extraConfig.containsKey("onclick") == false) { return; }

		String clickScreen = (String)clickConfig.get("screen");
		Map<String, Object> _extraConfig = new HashMap<String, Object>();
		// The clicked item is always passed on as "prevData", which setupBookmarks falls back to
		// when there is no "data".
		_extraConfig.put("prevData", item);

		// With feedField "link", the item's value under "link" becomes the next screen's "url".
		if (clickConfig.get("feedField") != null) {
			String newFeedUrl = (String)item.get(clickConfig.get("feedField"));
			_extraConfig.put("url", newFeedUrl);

			if (clickConfig.containsKey("itemsField")) {
				String itemsField = (String)clickConfig.get("itemsField");
				_extraConfig.put("itemsField", itemsField);
			}
		}
		else if (clickConfig.get("feedData") != null) {

			// List form: "item", in any case, maps to the clicked item; other keys are looked up
			// in feedResponseData with getByPath and stored under the key unchanged. For example
			// ["item", "meta.count"] gives {"item": item, "meta.count": value}.
			if (clickConfig.get("feedData") instanceof ArrayList) {

				Map<String, Object> feedData = new HashMap<String, Object>();
				ArrayList<String> dataItems = (ArrayList<String>)clickConfig.get("feedData");

				for (int i=0;i<dataItems.size();i++) {
					String key = dataItems.get(i);
					if (key.equalsIgnoreCase("item")) {
						feedData.put(key, item);
					}
					else {
						Object dataItem = MapUtil.getByPath((Map<String, Object>)feedResponseData, key);
						feedData.put(key, dataItem);
					}
				}

				_extraConfig.put("data", feedData);
			}
			else {
				// String form: only "item" adds data; any other string adds nothing.
				String data = (String)clickConfig.get("feedData");
				if (data.equalsIgnoreCase("item")) {
					_extraConfig.put("data", item);
				}
			}
		}

		Map<String, Object> screenExtraData = null;
		// Each listed key is taken from the clicked item first, then from this screen's extraData,
		// and skipped if neither has it, so values can travel down a chain of screens.
		if (clickConfig.containsKey("extraDataFields")) {
			screenExtraData = new HashMap<String, Object>();
			List<String> extraDataFields = (List<String>)MapUtil.getByPath(clickConfig, "extraDataFields");
			for (String key : extraDataFields) {

				if (MapUtil.getByPath(item, key) != null) {
					screenExtraData.put(key, MapUtil.getByPath(item, key));
				}
				else if (extraData != null && MapUtil.getByPath(extraData, key) != null) {
					screenExtraData.put(key, MapUtil.getByPath(extraData, key));
				}
			}
		}

		// clickScreen is the config key of the next screen; _extraConfig is merged over that
		// screen's own "config".
		BaseScreenFragment fragment = BaseScreenFragment.instantiate(getActivity().getBaseContext(), null, clickScreen, _extraConfig, screenExtraData);

		if (clickConfig.containsKey("headerTitleField")) {
			String title = FeedFieldUtils.getLabelForItem(item, clickConfig, "headerTitleField");
			if (title != null) {
				// The child has no view yet, so only the field is stored; setupHeader shows it
				// later unless the child's config has its own "headerTitle".
				fragment.setHeaderTitle(title);
			}
		}

		addFragmentToStack(fragment);
	}

	public String getHeaderTitle() {
		return headerTitle;
	}

	/**
	 * Stores the title and, if the header was already built, updates the label at once.
	 */
	public void setHeaderTitle(String headerTitle) {
		this.headerTitle = headerTitle;

		if (view != null) {

			HeaderView headerView = (HeaderView)view.findViewById(R.id.headerView);
			if (headerView != null) {
				TextView titleView = (TextView)headerView.findViewById(R.id.headerTitle);
				if (titleView != null) {
					titleView.setText(headerTitle);
				}
			}
		}
	}

	public void displayFile(String path) {
		File file = new File(path);
	    Uri uri = Uri.fromFile(file);

	    Intent target = new Intent(Intent.ACTION_VIEW);
	    PackageManager pm = getActivity().getPackageManager();
	    target.setType("application/pdf");

	    // Looks for handlers of the PDF type alone, before the file URI is attached.
	    List<ResolveInfo> list = pm.queryIntentActivities(target,
	                PackageManager.MATCH_DEFAULT_ONLY);

	    if (list.size() > 0) {
	        target.setDataAndType(uri, "application/pdf");
	        startActivity(target);
	    } else {
	        // Shown when no installed activity matches the PDF type.
	        Toast.makeText(getActivity().getBaseContext(), "no PDF application installed", Toast.LENGTH_SHORT).show();
	    }
	}

	/**
	 * screenConfig's group takes precedence over extraConfig's.
	 */
	public void setupBookmarks() {
		if (screenConfig.containsKey("bookmarkGroup")) {
			bookmarkGroup = (String)screenConfig.get("bookmarkGroup");
		}
		else if (extraConfig != null && extraConfig.containsKey("bookmarkGroup")){
			bookmarkGroup = (String)extraConfig.get("bookmarkGroup");
		}

		// The star is the header's right button, so a header without one shows no bookmark.
		if (bookmarkGroup != null && rightButton != null) {

			if (extraConfig != null && extraConfig.containsKey("data")) {
				bookmarkData = (Map<String, Object>)extraConfig.get("data");
			}
			else if (extraConfig != null && extraConfig.containsKey("prevData")) {
				bookmarkData = (Map<String, Object>)extraConfig.get("prevData");
			}

			// The group's "idField" in the "bookmarks" config picks the id out of bookmarkData.
			String idField = (String)((Map<String, Object>)AppConfig.getInstance().getObject("bookmarks." + bookmarkGroup)).get("idField");
			bookmarkId = MapUtil.getStringByPath(bookmarkData, idField);

			// Reset here, then set from the store by updateBookmarkButton below.
			isBookmarked = false;

			String bookmarkIcon = AppConfig.getInstance().getString("app.bookmarkIcon");			
			setRightButton(ResourceMap.getInstance().getDrawableByName(getActivity().getBaseContext(), bookmarkIcon));
			ViewGroup.LayoutParams params = rightButton.getLayoutParams();
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			rightButton.setLayoutParams(params);

			// Each tap adds or removes the entry, then reads the store again, so isBookmarked
			// follows what was really saved.
			rightButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					// Without data to store, a tap does nothing.
					if (bookmarkData != null) {

						if (isBookmarked) {
							BookmarkManager.getInstance(getActivity().getBaseContext()).removeEntry(bookmarkId, bookmarkGroup);
						}
						else {
							BookmarkManager.getInstance(getActivity().getBaseContext()).addEntry(bookmarkId, bookmarkGroup, bookmarkData);
						}

						isBookmarked = BookmarkManager.getInstance().getEntry(bookmarkId, bookmarkGroup) != null;
						updateBookmarkButton();
					}
				}
			});

			updateBookmarkButton();
		}
	}

	/**
	 * Picks the bookmarked or plain icon from the store's current state; skipped when the fragment
	 * is detached or has no right button.
	 */
	public void updateBookmarkButton() {

		if (getActivity() != null && getActivity().getBaseContext() != null && rightButton != null) {
			BookmarkManager manager = BookmarkManager.getInstance(getActivity().getBaseContext());

			isBookmarked = manager.getEntry(bookmarkId, bookmarkGroup) != null;
			if (isBookmarked) {
				String bookmarkIcon = AppConfig.getInstance().getString("app.bookmarkedIcon");			
				setRightButton(ResourceMap.getInstance().getDrawableByName(getActivity().getBaseContext(), bookmarkIcon));
			}
			else {
				String bookmarkIcon = AppConfig.getInstance().getString("app.bookmarkIcon");			
				setRightButton(ResourceMap.getInstance().getDrawableByName(getActivity().getBaseContext(), bookmarkIcon));
			}

			ViewGroup.LayoutParams params = rightButton.getLayoutParams();
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			rightButton.setLayoutParams(params);
		}
	}

	public String getBookmarkGroup() {
		return bookmarkGroup;
	}

	public Button getLeftButton() {
		return leftButton;
	}

	/**
	 * Mirror of setRightButton(Drawable) for the left button, with its own one-time padding flag.
	 */
	protected void setLeftButton(Drawable image) {
		if (leftButton != null) {
			leftButton.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);

			if (leftButtonSetup == false) {
				leftButton.setPadding(leftButton.getPaddingLeft()+2, leftButton.getPaddingTop(), leftButton.getPaddingRight(), leftButton.getPaddingBottom());
				leftButtonSetup = true;
			}

			leftButton.setText(null);
			leftButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Restores both maps and returns null, so this base class shows no view of its own.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (savedInstanceState !=null)
		{
			try{

				ObjectMapper objectMapper = new ObjectMapper();

				if (savedInstanceState.containsKey("screenConfig"))
				{
					screenConfig = objectMapper.readValue(savedInstanceState.getString("screenConfig"), Map.class);
				}

				if (savedInstanceState.containsKey("extraConfig"))
				{
					extraConfig = objectMapper.readValue(savedInstanceState.getString("extraConfig"), Map.class);
				}
					
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Logs nothing unless "app.googleAnalyticsId" is set; the view is logged under screenName, the
	 * config key the screen was built from.
	 */
	protected void trackScreenView(Context context) {
		
		if (AppConfig.getInstance().getString("app.googleAnalyticsId") != null) {
			GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context);
			Tracker tracker = googleAnalytics.getTracker(AppConfig.getInstance().getString("app.googleAnalyticsId"));
			tracker.sendView(screenName);
		}
	}
}
