/*
 * Shows an HTML string in a WebView and keeps followed links inside that WebView. onCreateView
 * sets up the header and settings button, then hands the HTML text to loadHtml.
 */
package com.bradabex.codebase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class InlineWebFragmentController extends BaseScreenFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.inlinewebview_view, container, false);

        setupHeader(view);
        addSettingsButton();

        String html = "";

        loadHtml(html);

        return view;
    }

    protected void loadHtml(String html) {
        WebView webView = (WebView) view.findViewById(R.id.webView);
        WebViewClient webClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false makes clicked links load in this WebView.
                return false;
            }
        };

        // With a null base URL, relative links and resources in the HTML have no base to resolve
        // against.
        webView.setWebViewClient(webClient);
        // The page is given as UTF-8 text; JavaScript stays disabled here, unlike the embedded page.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

}
