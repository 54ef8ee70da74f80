/*
 * Shares one background executor and the search page template across the app.
 */
package com.daltalix.tools.wescan;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The cached pool starts a new thread whenever none is idle, so tasks never queue. The template is
 * fixed when ApiUrls loads.
 */
public class Constants {
    /**
     * Runs the background tasks.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * The search page; %s takes the text.
     */
    public static final String urlTemplate = ApiUrls.SERVER + "search?q=%s";
}
