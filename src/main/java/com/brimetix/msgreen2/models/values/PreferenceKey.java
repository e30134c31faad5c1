/*
 * Names storage keys, each carrying the string that toValue returns.
 */
package com.brimetix.msgreen2.models.values;

public enum PreferenceKey {
	MANGA("manga_data");
	
	private final String key;
	
	private PreferenceKey(String key) {
		this.key = key;
	}
	
	public String toValue() {
		return this.key;
	}
}
