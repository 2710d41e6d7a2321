/*
 * Fetches a JSON list from a configured URL and renders its first entry as a styled HTML page in
 * the fragment's WebView. loadHtml first turns a relative url from extraConfig into an absolute
 * one using app.baseUrl, then appends the current language id when a language parameter name is
 * configured. The GET runs asynchronously. In the success callback, the entry's title, copy,
 * optional image and date string are read through field names that extraConfig supplies, and the
 * page includes an image block only when an image value is present.
 */
package com.bradabex.projecthannah;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradabex.codebase.AppConfig;
import com.bradabex.codebase.util.MapUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class InlineWebFragmentController extends com.bradabex.codebase.InlineWebFragmentController {
    
    @Override
    public void loadHtml(String content) {
        AsyncHttpClient client = new AsyncHttpClient();
        
        String feedUrl = (String) extraConfig.get("url"); 
        // Anything not starting with "http" is treated as relative: with a base of "B/" and a url
        // of "feed", the trailing slash is dropped and a leading one is added, giving "B/feed".
        if (!feedUrl.startsWith("http")) {
            String base = AppConfig.getInstance().getString("app.baseUrl");
            if (base.endsWith("/")) {
                base = base.substring(0, base.length()-1);
            }
            if (!feedUrl.startsWith("/")) {
                feedUrl = "/" + feedUrl;
            }
            feedUrl = base + feedUrl;
        }
        
        if (AppConfig.getInstance().getString("app.languageParameter") != null) {
            // Joins with "&" when a query string already exists and starts one otherwise; for the
            // url "feed?x=1", parameter name "lang" and language id 2, the result is
            // "feed?x=1&lang=2".
            if (feedUrl.contains("?")) {
                feedUrl += "&" + AppConfig.getInstance().getString("app.languageParameter") + "=" + AppConfig.getInstance().getCurrentLanguageId();
            } else {
                feedUrl += "?" + AppConfig.getInstance().getString("app.languageParameter") + "=" + AppConfig.getInstance().getCurrentLanguageId();
            }
        }
        
        client.get(feedUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    // Only the first element of the array is shown, and an empty array leaves the
                    // WebView untouched.
                    List<Map<String,Object>> data = mapper.readValue(response, List.class);
                    
                    if (data.size() > 0) {
                        Map<String,Object> newData = data.get(0);
                        
                        // The keys to read from the entry come from extraConfig, so each feed can
                        // name its own fields. A field that is absent yields null, which string
                        // concatenation writes into the page as the text "null".
                        String titleField = MapUtil.getStringByPath(extraConfig, "titleField");
                        String copyField = MapUtil.getStringByPath(extraConfig, "copyField");
                        String imageField = MapUtil.getStringByPath(extraConfig, "imageField");
                        String dateStrField = MapUtil.getStringByPath(extraConfig, "dateStrField");
                        
                        String title = (String) newData.get(titleField);
                        String copy = (String) newData.get(copyField);
                        String image = (String) newData.get(imageField);
                        String dateStr = (String) newData.get(dateStrField);
                        
                        String html;
                        if (image != null) {
                            // The image value is inserted as raw markup inside the mainimg div,
                            // where the CSS stretches any img to full width.
                            html = "<html> <head><style type='text/css'>BODY {font-family:'Helvetica'; font-size:14px } .container {padding: 10px 20px} #mainimg img {width: 100%%} H1 {margin: 0; color: #744e94; font-size:18px} H3{font-size:14px; text-transform:uppercase;weight:bold; color: #999999}  </style></head><body><div class='container'><div id='mainimg'>"
                                    + image + "</div><h1>" + title + "</h1>"
                                    + "<h3>" + dateStr + "</h3>" + copy + "</div></body>"
                                    + "</html>";
                        } else {
                            html = "<html> <head><style type='text/css'>BODY {font-family:'Helvetica'; font-size:14px } .container {padding: 10px 20px} #mainimg img {width: 100%%} H1 {margin: 0; color: #744e94; font-size:18px} H3{font-size:14px; text-transform:uppercase;weight:bold; color: #999999}  </style></head><body><div class='container'><h1>"
                                    + title + "</h1>"
                                    + "<h3>" + dateStr + "</h3>" + copy + "</div></body>"
                                    + "</html>";
                        }
                        
                        WebView webview = (WebView)view.findViewById(R.id.webView);
                        
                        // Returning false keeps link clicks inside this WebView instead of handing
                        // them to another app.
                        WebViewClient webClient = new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                return false;
                            }
                        };
                        webview.setWebViewClient(webClient);
                        
                        webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
}
