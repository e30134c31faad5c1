/*
 * Holds one content entry as strings, filled either from a line split with a LibNet pattern or
 * from an org.json object. getContent joins the seven fields with tabs, in the same order the
 * String constructor reads them, and print sends them to the debug log.
 */
package com.brimetix.json;

import com.brimetix.lib.LibNet;
import com.brimetix.travelcomic.lib.DBUG;

import org.json.JSONObject;

public class JsonContent {

	public String _id = "";
	public String _open = "";
	public String _close = "";
	public String _title = "";
	public String _description = "";
	public String _url = "";
	public String _image = "";

	public JSONObject data;

	public JsonContent() {
		super();
	}

	public JsonContent(String data) {
		super();
		String[] buf = LibNet.split(LibNet.pattern[1], data);
		_id = buf[0];
		_open = buf[1];
		_close = buf[2];
		_title = buf[3];
		_description = buf[4];
		_url = buf[5];
		// A missing seventh piece leaves the image empty, so lines with six pieces are accepted.
		try {
			_image = buf[6];
		} catch (Exception e) {

		}
	}

	public JsonContent(JSONObject data) {
		super();
		this.data = data;
		// Keys are read in order, so a missing or mistyped key stops reading there and leaves the
		// later fields empty. Description is never read from the object.
		try {
			_id = String.valueOf(data.getInt("id"));
			_open = String.valueOf(data.getInt("open"));
			_close = String.valueOf(data.getInt("close"));
			_title = data.getString("title");
			_url = data.getString("url");
			_image = data.getString("image");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void print() {
		DBUG.LOG("jsoncontent : " + "id:" + _id + " open:" + _open + " close:"
				+ _close + " title:" + _title + " description:" + _description
				+ " url" + _url + " image" + _image);
	}

	public String getContent() {
		return _id + "\t" + _open + "\t" + _close + "\t" + _title + "\t"
				+ _description + "\t" + _url + "\t" + _image;
	}
}
