/*
 * Fills the about page with the translated full_about_copy text, wrapped in a styled HTML page
 * under an Awareness heading; the content argument is not used.
 */
package com.bradabex.projecthannah;

import com.bradabex.codebase.AppConfig;

public class AboutFragmentController extends com.bradabex.codebase.InlineWebFragmentController {

    @Override
    protected void loadHtml(String content) {
        String copy = AppConfig.getInstance().getTranslatedText("full_about_copy");
        super.loadHtml("<html> <head><style type='text/css'>BODY {font-family:'Helvetica'; font-size:14px } .container {padding: 10px 20px} #mainimg img {width: 100%%} H1 {margin: 0; color: #744e94; font-size:18px} H3{font-size:14px; text-transform:uppercase;weight:bold; color: #999999}  </style></head><body><div class='container'><h1>Awareness</h1>" +
            copy + "</div></body></html>");
    }
}
