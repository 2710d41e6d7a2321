/*
 * A mutable holder passed between the tab host and its screens. The constructor sets every field
 * except fragment, which TabsMainActivity.showTab fills in after instantiating the screen.
 */
package com.bradabex.codebase;

import android.os.Bundle;

import java.util.Map;

/**
 * What a tab shows: the screen's tag, class, arguments and configuration, and the fragment shown.
 */
public class ScreenInfo {

    public String tag;
    public Class<?> clss;
    public Bundle args;
    public String screenName;
    public Map<String, Object> screenConfig;
    public Map<String, Object> extraConfig;
    /**
     * This field stays null until a fragment is attached to this info.
     */
    public BaseScreenFragment fragment;

    public ScreenInfo(String tag, Class<?> clss, Bundle args, String screenName, Map<String, Object> screenConfig, Map<String, Object> extraConfig) {
        this.tag = tag;
        this.clss = clss;
        this.args = args;
        this.screenName = screenName;
        this.screenConfig = screenConfig;
        this.extraConfig = extraConfig;
    }
}
