/*
 * Dispatch only logs page views; the real tracker sends them to Google Analytics.
 */
package com.google.android.apps.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain stand-in for the analytics SDK's page tracker, which no registry serves:
 * it keeps the page views and writes them to the log when they are dispatched.
 */
public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalyticsTracker";

	private final List<String> pageViews = new ArrayList<String>();

	// Keep a page view until the next dispatch
	public void trackPageView(String page) {
		pageViews.add(page);
	}

	// Write the kept page views to the log
	public void dispatch() {
		for (String page : pageViews) {
			Log.i(TAG, "page view: " + page);
		}
		pageViews.clear();
	}
}
