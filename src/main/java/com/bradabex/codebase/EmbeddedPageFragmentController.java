/*
 * Shows a configured URL in a WebView with JavaScript enabled, and keeps followed links inside
 * that WebView. If the config names a language parameter, the stored language choice is first
 * appended to the URL as a query parameter.
 */
package com.bradabex.codebase;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class EmbeddedPageFragmentController extends BaseScreenFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.embeddedpage_view, container, false);

        setupHeader(view);
        addSettingsButton();

        String url = (String) extraConfig.get("url");

        if (extraConfig.containsKey("languageParameter") ) {
            if (url.contains("?")) {
                // The parameter name comes from the config, and its value is the "lang" preference
                // from "translations", defaulting to "1". For example, "page?x=1" with parameter
                // "lang" and a stored "2" becomes "page?x=1&lang=2".
                url += "&" + extraConfig.get("languageParameter") + "=" + getActivity().getSharedPreferences("translations", Context.MODE_PRIVATE).getString("lang", "1");
            } else {
                // Without an existing query, "page" becomes "page?lang=2".
                url += "?" + extraConfig.get("languageParameter") + "=" + getActivity().getSharedPreferences("translations", Context.MODE_PRIVATE).getString("lang", "1");
            }
        }

        WebView webView = (WebView) view.findViewById(R.id.webView);
        WebViewClient webClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load clicked links itself instead of passing
                // them to another app.
                return false;
            }
        };
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webClient);
        webView.loadUrl(url);

        return view;
    }

}
