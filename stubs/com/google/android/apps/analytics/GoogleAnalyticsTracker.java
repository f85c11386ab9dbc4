package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the old analytics SDK's tracker, which no registry serves: it keeps the hits it is
 * given for the running session and sends nothing anywhere. Only the members the app calls.
 */
public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	/** 記録したヒット (送信はしない) */
	final List<String> hits = new ArrayList<String>();

	private String account;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, Context context) {
		account = accountId;
	}

	public void trackPageView(String page) {
		if (account != null) hits.add("page|" + page);
	}

	public void trackEvent(String category, String action, String label, int value) {
		if (account != null) hits.add("event|" + category + "|" + action + "|" + label + "|" + value);
	}

	/** 送信先はないので、溜まったヒットを捨てる */
	public void dispatch() {
		hits.clear();
	}

	public void stopSession() {
		account = null;
	}
}
