/*
 * Plain string holder for the profile object read by TravelJsonLib.
 */
package com.brimetix.json;

public class JsonProfile {
	public String _id = "";
	public String _nickname = "";
	public String _mail = "";
	public String _push_ok = "";
	public String _language = "";
}
