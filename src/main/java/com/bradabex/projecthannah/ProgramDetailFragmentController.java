/*
 * Builds the detail screen for one program item: it reads the item's map from extraConfig "data"
 * and, through configured field paths, fills the header title, a scripture label with an icon, and
 * an HTML description that collapses behind a "read more" link once it is ellipsized. loadData
 * then fills the actionView layout through createActionButtonView in a fixed order: listen, audio
 * download, watch, video download, transcript, share and feedback, each added only under its own
 * condition. The media, transcript and feedback buttons push new screen fragments with
 * addFragmentToStack, while the download buttons start or remove files through the DownloadManager
 * singleton and its queue. The mediaUrl field links the audio and video setup to the share button.
 * descriptionLabel, maxLines and readMore link loadData to the ellipsize listener and the expand
 * toggle, so those two only work after loadData has assigned them.
 */
package com.bradabex.projecthannah;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradabex.codebase.ActionButtonView;
import com.bradabex.codebase.AppConfig;
import com.bradabex.codebase.BaseProgramDetailFragmentController;
import com.bradabex.codebase.BaseScreenFragment;
import com.bradabex.codebase.DownloadManager;
import com.bradabex.codebase.DownloadOperation;
import com.bradabex.codebase.EllipsizingTextView;
import com.bradabex.codebase.FontMap;
import com.bradabex.codebase.ResourceMap;
import com.bradabex.codebase.util.AsyncFileDownloader;
import com.bradabex.codebase.util.CustomTypefaceSpan;
import com.bradabex.codebase.util.MapUtil;
import com.google.analytics.tracking.android.GoogleAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ProgramDetailFragmentController extends BaseProgramDetailFragmentController {

	/**
	 * Description view, kept as a field so the ellipsize listener and the expand toggle can change
	 * its line limit.
	 */
	protected EllipsizingTextView descriptionLabel;
	/**
	 * Line limit taken from the layout before any toggling; it serves as the collapsed height for
	 * the expand toggle.
	 */
	protected int maxLines;
	/**
	 * Link under the description, hidden until the description is reported as ellipsized.
	 */
	protected TextView readMore;
	/**
	 * Audio is handled before video in loadData, so when both fields are present the video URL is
	 * the one left here.
	 */
	protected String mediaUrl;
	
	/**
	 * Reads the item map and extraConfig field paths, fills the labels, then appends action
	 * buttons in call order, so reordering the blocks below reorders the buttons on screen.
	 */
	public void loadData() {
		final Context context = getActivity().getBaseContext();
		final Map<String, Object> data = (Map<String, Object>) extraConfig.get("data");

		if (extraConfig.get("titleField") != null) {
			String title = MapUtil.getStringByPath(data, (String) extraConfig.get("titleField"));
			if (title != null) {
				// Html.fromHtml decodes entities and drops tags so the header shows plain text.
				title = Html.fromHtml(title).toString();
			}
			this.setHeaderTitle(title);
		}
		
		setLabel(R.id.labelScripture, "scriptureField", "app.scriptureIcon");
		descriptionLabel = (EllipsizingTextView) view.findViewById(R.id.labelDescription);
		String descriptionText = MapUtil.getStringByPath(data, (String) extraConfig.get("descriptionField"));
		// The description is rendered from HTML; a missing description field passes null to
		// Html.fromHtml.
		descriptionLabel.setText(Html.fromHtml(descriptionText));
		// Captured before any listener can change it, so the collapse target stays the layout's
		// original limit.
		maxLines = descriptionLabel.getMaxLines();
		// The listener reveals the read-more link only when the text really overflows.
		descriptionLabel.addEllipsizeListener(new TextEllipsizeListener());

		// Setup Read More Link
        readMore = (TextView) view.findViewById(R.id.readMore);
        readMore.setVisibility(View.GONE);
        // Color.parseColor throws IllegalArgumentException if app.linkColor is not a parsable
        // color string.
        readMore.setTextColor(Color.parseColor(AppConfig.getInstance().getString("app.linkColor")));

		LinearLayout actionButtonLayout = (LinearLayout) view.findViewById(R.id.actionView);
		
		// Downloads stay enabled unless the item's nodownloads field is present and true; a
		// missing field or false keeps them on.
		boolean allowDownloads = true;
		if (MapUtil.getByPath(data, (String) extraConfig.get("nodownloadsField")) != null) {
			if ((Boolean) MapUtil.getByPath(data, (String) extraConfig.get("nodownloadsField"))) {
				allowDownloads = false;
			} else {
				allowDownloads = true;
			}
		}

		// Audio buttons appear only when the audio field holds a string that starts with "http"; a
		// relative audio path adds no listen or download buttons.
		if (extraConfig.get("audioField") != null && MapUtil.getByPath(data, (String) extraConfig.get("audioField")) != null && 
				((String) MapUtil.getByPath(data, (String) extraConfig.get("audioField"))).startsWith("http")) {
			ActionButtonView actionButton = createActionButtonView(
					actionButtonLayout,
					AppConfig.getInstance().getString("app.actionDetailButton.listenIcon"),
					AppConfig.getInstance().getString("app.actionDetailButton.listenText"));
			mediaUrl = (String) MapUtil.getByPath(data, (String) extraConfig.get("audioField"));
			if (! mediaUrl.startsWith("http")) {
				// Relative paths are joined to app.baseUrl directly, with no separator added, so
				// baseUrl must end where the path begins.
				mediaUrl = AppConfig.getInstance().getString("app.baseUrl") + mediaUrl;
			}
			
			final Map<String,Object> mediaConfig = new HashMap<String,Object>();
			// A local file is preferred when the download already exists, but this is decided once
			// when the screen is built, not at click time.
			if (DownloadManager.getInstance(context).downloadExists(mediaUrl)) {
				mediaConfig.put("url", DownloadManager.getInstance().getFullPath(mediaUrl));
			} else {
				mediaConfig.put("url", mediaUrl);
			}
			mediaConfig.put("type","audio");
			if (extraConfig.get("titleField") != null) {
				// The playing title is taken raw here, without the HTML decoding applied to the
				// header title.
				mediaConfig.put("playingTitle", MapUtil.getStringByPath(data, (String) extraConfig.get("titleField")));
			}
			mediaConfig.put("playingText", "");
			
			// Captured now so the player screen gets the header title in effect when the buttons
			// were built.
			final String currentHeaderTitle = headerTitle;
			final BaseProgramDetailFragmentController controller = this;
			actionButton.setButtonClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseScreenFragment fragment = BaseScreenFragment.instantiate(getActivity().getBaseContext(), 
							null, getResources().getString(R.string.mediaplayer_screen), 
							mediaConfig, null);
					fragment.setHeaderTitle(currentHeaderTitle);
					controller.addFragmentToStack(fragment);
				}
			});
			
			// The download button sits right after the listen button, and only when downloads are
			// allowed.
			if (allowDownloads) {
				ActionButtonView downloadButton = createActionButtonView(
						actionButtonLayout,
						AppConfig.getInstance().getString("app.actionDetailButton.downloadIcon"),
						AppConfig.getInstance().getString("app.actionDetailButton.downloadAudioText"));
				String url = (String) MapUtil.getByPath(data, (String) extraConfig.get("audioField"));
				if (! url.startsWith("http")) {
					url = AppConfig.getInstance().getString("app.baseUrl") + url;
				}
				final String finalUrl = url;
				// The initial label reflects whether the file is already on disk, so the same
				// button can later remove it.
				if (DownloadManager.getInstance(context).downloadExists(finalUrl)) {
					downloadButton.setLabel(AppConfig.getInstance().getTranslatedText("Remove Download"));
				} else {
					downloadButton.setLabel(AppConfig.getInstance().getTranslatedText(AppConfig.getInstance().getString("app.actionDetailButton.downloadAudioText")));
				}
				final ActionButtonView button = downloadButton;
				downloadButton.setButtonClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clicking toggles the state: an existing download is deleted and the
						// label reset; otherwise a new download is started.
						if (DownloadManager.getInstance(context).downloadExists(finalUrl)) {
							DownloadManager.getInstance(context).removeDownload(finalUrl);
							button.setLabel(AppConfig.getInstance().getTranslatedText(AppConfig.getInstance().getString("app.actionDetailButton.downloadAudioText")));
						} else {
							String filename = DownloadManager.prepFilename(finalUrl);
							AsyncFileDownloader downloader = new AsyncFileDownloader(button, 
									new AsyncFileDownloader.DownloadButtonListener(button, finalUrl, data),
									getActivity().getWindow());
							// The downloader gets the URL, the manager's download directory and a
							// filename derived from the URL, and the operation is queued so later
							// screens can find it while it runs.
							downloader.execute(finalUrl, DownloadManager.getInstance(context).getDownloadPath(), filename);
							DownloadOperation operation = new DownloadOperation(finalUrl, data, downloader, button);
							DownloadManager.getInstance(context).addToQueue(operation);
						}
						
						// A "download" view is sent on every click, for both removal and start,
						// whenever an analytics id is configured.
						if (AppConfig.getInstance().getString("app.googleAnalyticsId") != null) {
							GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
							ga.getTracker(AppConfig.getInstance().getString("app.googleAnalyticsId")).sendView("download");
						}
					}
				});
				
				// If this URL is still downloading from an earlier screen, the running downloader
				// is pointed at this newly inflated button and given a fresh listener, so its
				// updates reach the visible view.
				if (DownloadManager.getInstance(context).isDownloading(finalUrl)) {
					DownloadOperation operation = DownloadManager.getInstance().getFromQueue(finalUrl);
					if (operation != null) {
						operation.getDownloader().setActionButton(downloadButton);
						operation.getDownloader().setListener(new AsyncFileDownloader.DownloadButtonListener(downloadButton, finalUrl, data));
					}
				}
			}
		}

		// Unlike audio, video needs only a non-null field; relative paths are prefixed with
		// app.baseUrl.
		if (extraConfig.get("videoField") != null && MapUtil.getByPath(data, (String) extraConfig.get("videoField")) != null) {
			ActionButtonView actionButton = createActionButtonView(
					actionButtonLayout,
					AppConfig.getInstance().getString("app.actionDetailButton.watchIcon"),
					AppConfig.getInstance().getString("app.actionDetailButton.watchText"));
			mediaUrl = (String) MapUtil.getByPath(data, (String) extraConfig.get("videoField"));
			if (! mediaUrl.startsWith("http")) {
				mediaUrl = AppConfig.getInstance().getString("app.baseUrl") + mediaUrl;
			}
			// The video player always receives the remote URL, even when a downloaded copy exists.
			final Map<String,Object> mediaConfig = new HashMap<String, Object>();
			mediaConfig.put("url", mediaUrl);
			mediaConfig.put("type","video");
			
			final String currentHeaderTitle = headerTitle;
			final BaseProgramDetailFragmentController controller = this;
			actionButton.setButtonClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseScreenFragment fragment = BaseScreenFragment.instantiate(getActivity().getBaseContext(), null, 
							getResources().getString(R.string.mediaplayer_screen), mediaConfig, null);
					fragment.setHeaderTitle(currentHeaderTitle);
					controller.addFragmentToStack(fragment);
				}
			});

			// Same download toggle as for audio, using the video download text for its label.
			if (allowDownloads) {
				ActionButtonView downloadButton = createActionButtonView(
						actionButtonLayout,
						AppConfig.getInstance().getString("app.actionDetailButton.downloadIcon"),
						AppConfig.getInstance().getString("app.actionDetailButton.downloadVideoText"));
				String url = (String) MapUtil.getByPath(data, (String) extraConfig.get("videoField"));
				if (! url.startsWith("http")) {
					url = AppConfig.getInstance().getString("app.baseUrl") + url;
				}
				final String finalUrl = url;
				if (DownloadManager.getInstance(context).downloadExists(finalUrl)) {
					downloadButton.setLabel(AppConfig.getInstance().getTranslatedText("Remove Download"));
				} else {
					downloadButton.setLabel(AppConfig.getInstance().getTranslatedText(AppConfig.getInstance().getString("app.actionDetailButton.downloadVideoText")));
				}
				final ActionButtonView button = downloadButton;
				downloadButton.setButtonClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (DownloadManager.getInstance(context).downloadExists(finalUrl)) {
							DownloadManager.getInstance(context).removeDownload(finalUrl);
							button.setLabel(AppConfig.getInstance().getTranslatedText(AppConfig.getInstance().getString("app.actionDetailButton.downloadVideoText")));
						} else {
							String filename = DownloadManager.prepFilename(finalUrl);
							AsyncFileDownloader downloader = new AsyncFileDownloader(button, 
									new AsyncFileDownloader.DownloadButtonListener(button, finalUrl, data),
									getActivity().getWindow());
							downloader.execute(finalUrl, DownloadManager.getInstance(context).getDownloadPath(), filename);
							DownloadManager.getInstance(context).addToQueue(new DownloadOperation(finalUrl, data, downloader, button));
						}
						if (AppConfig.getInstance().getString("app.googleAnalyticsId") != null) {
							GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
							ga.getTracker(AppConfig.getInstance().getString("app.googleAnalyticsId")).sendView("download");
						}
					}
				});
				
				// Reattaches a download still running for this URL to the new button, as in the
				// audio branch.
				if (DownloadManager.getInstance(context).isDownloading(finalUrl)) {
					DownloadOperation operation = DownloadManager.getInstance().getFromQueue(finalUrl);
					if (operation != null) {
						operation.getDownloader().setActionButton(downloadButton);
						operation.getDownloader().setListener(new AsyncFileDownloader.DownloadButtonListener(downloadButton, finalUrl, data));
					}
				}
			}
		}
		
		// The transcript button needs the materials field to be present; its URL is finished only
		// when the button is clicked.
		if (extraConfig.get("materialsField") != null && MapUtil.getByPath(data, (String) extraConfig.get("materialsField")) != null) {
			final String materialsUrl = (String) MapUtil.getByPath(data, (String) extraConfig.get("materialsField"));
	    	ActionButtonView actionButton = createActionButtonView(
        			actionButtonLayout,
        			AppConfig.getInstance().getString("app.actionDetailButton.materialsIcon"), null);
	    	// Created with null text so createActionButtonView sets no label, then labelled with
	    	// the translated "Full Transcript".
	    	actionButton.setLabel(AppConfig.getInstance().getTranslatedText("Full Transcript"));
	    	
			final BaseProgramDetailFragmentController controller = this;
	    	actionButton.setButtonClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = materialsUrl;
					if (! url.startsWith("http")) {
						url = AppConfig.getInstance().getString("app.baseUrl") + url;
					}
					// This local map shadows the controller's extraConfig inside the listener; it
					// is the transcript screen's configuration from AppConfig.
					final Map<String, Object> extraConfig = (Map<String, Object>) AppConfig.getInstance().getObject("screens.transcript.config");
					// Appends the language id with the right separator; with languageParameter
					// "lang" and language id 3, a URL without "?" gains "?lang=3" and one that
					// already has a query gains "&lang=3".
					if (extraConfig.containsKey("languageParameter")) {
						if (! url.contains("?")) {
							url += "?"+extraConfig.get("languageParameter")+"=" + AppConfig.getInstance().getCurrentLanguageId();
						} else {
							url += "&"+extraConfig.get("languageParameter")+"=" + AppConfig.getInstance().getCurrentLanguageId();
						}
					}
					// The finished URL is written under "url" in that same map, which then becomes
					// the transcript fragment's configuration.
					extraConfig.put("url", url);

					BaseScreenFragment fragment = BaseScreenFragment.instantiate(getActivity().getBaseContext(), null, "transcript", extraConfig, null);
					// The transcript fragment is given this controller as its parent, and its
					// settings button is turned off.
					fragment.setParentFragment(controller);
					fragment.setAllowSettingsButton(false);
					addFragmentToStack(fragment);
				}
			});
		}
		
		// The share button is added only when share text is configured, whether or not any media
		// URL exists.
		if (AppConfig.getInstance().getString("app.actionDetailButton.shareText") != null)  {
			ActionButtonView actionButton = createActionButtonView(
        			actionButtonLayout,
        			AppConfig.getInstance().getString("app.actionDetailButton.shareIcon"),
        			AppConfig.getInstance().getString("app.actionDetailButton.shareText"));
	    	actionButton.setButtonClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    Intent intent=new Intent(android.content.Intent.ACTION_SEND);
				    intent.setType("text/plain");
					// mediaUrl holds whichever audio or video URL was set last in loadData, null with neither.
					if (mediaUrl != null && ! mediaUrl.startsWith("http")) {
						mediaUrl = AppConfig.getInstance().getString("app.baseUrl") + mediaUrl;
					}
				    // With neither audio nor video, the shared text extra is null.
				    intent.putExtra(android.content.Intent.EXTRA_TEXT, mediaUrl);
				    startActivity(Intent.createChooser(intent, "Share"));					
				}
			});
		}
		// The feedback button is added only when feedback text is configured; the item id is read
		// when the button is clicked.
		if (AppConfig.getInstance().getString("app.actionDetailButton.feedbackText") != null)  {
			ActionButtonView actionButton = createActionButtonView(
        			actionButtonLayout,
        			AppConfig.getInstance().getString("app.actionDetailButton.feedbackIcon"),
        			AppConfig.getInstance().getString("app.actionDetailButton.feedbackText"));
	    	
			final BaseProgramDetailFragmentController controller = this;
	    	actionButton.setButtonClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Map<String, Object> feedbackExtraConfig = (Map<String, Object>) AppConfig.getInstance().getObject("screens.feedback.config");
					final String feedbackUrl = (String) feedbackExtraConfig.get("url");
					// The program id is appended as a query string; for a configured url U and an
					// id of 42 the screen receives U?id=42.
					final String itemFeedbackUrl = feedbackUrl + "?id=" + MapUtil.getByPath(data, (String) extraConfig.get("programId"));

			
					// Collections.singletonMap gives the feedback screen an immutable one-entry
					// config holding only the url.
					BaseScreenFragment fragment = BaseScreenFragment.instantiate(getActivity().getBaseContext(), null, getResources().getString(R.string.feedback_screen), Collections.<String, Object>singletonMap("url", itemFeedbackUrl), null);
					fragment.setAllowSettingsButton(false);
					// The header title is set, translated, only when the feedback config provides
					// one.
					if (feedbackExtraConfig.containsKey("headerTitle")) {
						fragment.setHeaderTitle(AppConfig.getInstance().getTranslatedText((String) feedbackExtraConfig.get("headerTitle")));
					}
					controller.addFragmentToStack(fragment);
				}
			});
		}
    	
		// Bookmarks are set up last, and only when the base class has a bookmark group.
		if (bookmarkGroup != null) {
			setupBookmarks();
		}
	}
	
	/**
	 * Fills a label from an item field and prefixes or suffixes a configured icon drawn in the
	 * FontAwesome typeface, or hides the view when there is no text.
	 */
	protected void setLabel(int viewId, String labelFieldName, String iconFieldName) {
		Map<String, Object> data = (Map<String, Object>) extraConfig.get("data");

		Typeface fontawesomefont = FontMap.getInstance().getTypeface(this.getActivity().getBaseContext(), "FontAwesome.otf");
		
    	TextView textLabel = (TextView) view.findViewById(viewId);
    	String text;
    	// A list value is joined with ", ", so ["John 3", "Romans 8"] becomes "John 3, Romans 8";
    	// any other value is read as a string.
    	if (MapUtil.getByPath(data, (String) extraConfig.get(labelFieldName)) instanceof ArrayList) {
    		ArrayList<String> texts = (ArrayList<String>) MapUtil.getByPath(data, (String) extraConfig.get(labelFieldName));
    		text = "";
    		for(int i=0; i<texts.size(); i++) {
    			if (i > 0) {
    				text += ", ";
    			}
    			text += texts.get(i);
    		}
    	} else {
    		text = MapUtil.getStringByPath(data, (String) extraConfig.get(labelFieldName));
    	}
		// Null or empty text hides the view instead of showing a lone icon.
		if (text != null && ! text.isEmpty()) {
			String icon = AppConfig.getInstance().getString(iconFieldName);
			// The configured icon is an HTML entity, decoded to its character before it is
			// measured for the span.
			icon = Html.fromHtml(icon).toString();
			// With left text direction the icon follows the text: "Gen 1" plus a one-character
			// icon gives "Gen 1 X" of length 7, and the typeface span covers 6 to 7; otherwise the
			// icon leads and the span covers 0 to the icon's length.
			if (AppConfig.getInstance().isTextDirectionLeft()) {
		        Spannable outputString = new SpannableString(text + " " + icon);
		        outputString.setSpan(new CustomTypefaceSpan(fontawesomefont), outputString.length() - icon.length(), outputString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		        textLabel.setText(outputString);
			} else {
		        Spannable outputString = new SpannableString(icon + " " + text);
		        outputString.setSpan(new CustomTypefaceSpan(fontawesomefont), 0, icon.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		        textLabel.setText(outputString);
			}
        } else {
        	if (textLabel != null) {
        		textLabel.setVisibility(View.GONE);
        	}
        }
	}

	/**
	 * Same icon layout and hiding rule as setLabel, but the caller supplies the text directly
	 * instead of a field path.
	 */
	protected void setLabelText(int viewId, String iconFieldName, String text) {
		Typeface fontawesomefont = FontMap.getInstance().getTypeface(this.getActivity().getBaseContext(), "FontAwesome.otf");
		
    	TextView textLabel = (TextView) view.findViewById(viewId);
		if (text != null && ! text.isEmpty()) {
			String icon = AppConfig.getInstance().getString(iconFieldName);
			icon = Html.fromHtml(icon).toString();
			if (AppConfig.getInstance().isTextDirectionLeft()) {
		        Spannable outputString = new SpannableString(text + " " + icon);
		        outputString.setSpan(new CustomTypefaceSpan(fontawesomefont), outputString.length() - icon.length(), outputString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		        textLabel.setText(outputString);
			} else {
		        Spannable outputString = new SpannableString(icon + " " + text);
		        outputString.setSpan(new CustomTypefaceSpan(fontawesomefont), 0, icon.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		        textLabel.setText(outputString);
			}
        } else {
        	if (textLabel != null) {
        		textLabel.setVisibility(View.GONE);
        	}
        }
	}
	
	/**
	 * Inflates one action button, gives it a bottom margin, sets its icon and optional label, and
	 * appends it to the given layout.
	 */
	protected ActionButtonView createActionButtonView(ViewGroup actionButtonLayout, String icon, String text) {
		// The layout name carries the text-direction suffix, so each direction can use its own
		// button layout.
		Integer layoutId = ResourceMap.getInstance().getLayoutId(getActivity().getBaseContext(), "action_button_view" + AppConfig.getInstance().getTextDirection());
		// Inflating with attachToRoot false returns the button itself, with layout params
		// generated by the parent, which are then cast as LinearLayout params.
		ActionButtonView actionButton = (ActionButtonView) getActivity().getLayoutInflater().inflate(layoutId, actionButtonLayout, false);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) (actionButton.getLayoutParams());
		layoutParams.setMargins(0, 0, 0, (int)getResources().getDimension(R.dimen.action_button_margin));
		actionButton.setLayoutParams(layoutParams);
		
		// Progress is reset so a freshly inflated button starts without a progress display.
		actionButton.resetProgress();

		actionButton.setIcon(icon);
		// A null text leaves the label unset, for callers that set a label themselves afterwards.
		if (text != null) {
			String actionButtonText = AppConfig.getInstance().getTranslatedText(text);
			actionButton.setLabel(actionButtonText);
		}
		
		// Buttons stack in the order this method is called.
		actionButtonLayout.addView(actionButton);

		return actionButton;
	}
	
	/**
	 * Fires once the description first reports that it is ellipsized, then removes itself.
	 */
	private class TextEllipsizeListener implements EllipsizingTextView.EllipsizeListener {

        public TextEllipsizeListener() {
        }

        @Override
        public void ellipsizeStateChanged(boolean ellipsized) {
            if (ellipsized) {
        		Typeface fontawesomefont = FontMap.getInstance().getTypeface(getActivity().getBaseContext(), "FontAwesome.otf");
        		String text = AppConfig.getInstance().getTranslatedText("read more");
        		// The entity is decoded to a single glyph that the span then draws in the
        		// FontAwesome typeface.
        		String icon = Html.fromHtml("&#xf0d7;").toString();
        		
    	        Spannable outputString = new SpannableString(text + " " + icon);
    	        outputString.setSpan(new CustomTypefaceSpan(fontawesomefont), outputString.length() - icon.length(), outputString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    	        readMore.setText(outputString);
                readMore.setVisibility(View.VISIBLE);
                
                // All listeners are removed so later layout passes, including those after
                // expanding, cannot run this setup again.
                descriptionLabel.removeAllEllipsizeListeners();
                
                // The toggle is installed only after an actual overflow, so descriptions that fit
                // do not react to taps.
                makeDescriptionExpandable();
            }
        }
    }
	
	/**
	 * Tapping the description switches between the collapsed height and full length and swaps the
	 * link text between "read more" and "read less".
	 */
	protected void makeDescriptionExpandable() {
		descriptionLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A line count above the captured limit is treated as the expanded state, so the
                // tap collapses the text back to maxLines.
                if (descriptionLabel.getLineCount() > maxLines) {
                    descriptionLabel.setMaxLines(maxLines);

                    Typeface fontawesomefont = FontMap.getInstance().getTypeface(getActivity().getBaseContext(), "FontAwesome.otf");
            		String text = AppConfig.getInstance().getTranslatedText("read more");
            		String icon = Html.fromHtml("&#xf0d7;").toString();
            		
        	        Spannable outputString = new SpannableString(text + " " + icon);
        	        outputString.setSpan(new CustomTypefaceSpan(fontawesomefont), outputString.length() - icon.length(), outputString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        	        readMore.setText(outputString);
                    
                } else {
                    // A limit of 999 lines lets the whole description show for any text up to that
                    // length.
                    descriptionLabel.setMaxLines(999);

                    Typeface fontawesomefont = FontMap.getInstance().getTypeface(getActivity().getBaseContext(), "FontAwesome.otf");
            		String text = AppConfig.getInstance().getTranslatedText("read less");
            		String icon = Html.fromHtml("&#xf0d8;").toString();
            		
        	        Spannable outputString = new SpannableString(text + " " + icon);
        	        outputString.setSpan(new CustomTypefaceSpan(fontawesomefont), outputString.length() - icon.length(), outputString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        	        readMore.setText(outputString);
                }

            }
        });
	}
}
