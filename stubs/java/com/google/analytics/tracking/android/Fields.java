// Stand-in for Google Analytics v3 (an analytics service, not rebuilt here): the field name the app sets.
package com.google.analytics.tracking.android;

public class Fields {
	public static final String SCREEN_NAME = "&cd";
}
