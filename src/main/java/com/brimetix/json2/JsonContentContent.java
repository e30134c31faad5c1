/*
 * Typed holder for one content element, filled by parse from a Jackson node with six required
 * keys. A missing key throws, and a non-numeric id, open or close becomes 0.
 */
package com.brimetix.json2;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

public class JsonContentContent implements Serializable {
	public int id = 0;
	public int open = 0;
	public int close = 0;
	public String title = "";
	public String url = "";
	public String image = "";

	public void parse(JsonNode node) {
		id = node.get("id").intValue();
		open = node.get("open").intValue();
		close = node.get("close").intValue();
		title = node.get("title").textValue();
		url = node.get("url").textValue();
		image = node.get("image").textValue();
	}
}
