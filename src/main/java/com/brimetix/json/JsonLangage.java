/*
 * Holds one language entry; TravelJsonLib stores the entry's text field in lang.
 */
package com.brimetix.json;

public class JsonLangage {
	public String lang = "";
	public String name = "";
}
