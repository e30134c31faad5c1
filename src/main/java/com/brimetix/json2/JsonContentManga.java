/*
 * Typed holder for one manga element, filled by parse from a Jackson node. id, title, numpages and
 * url are required, while tag and languages are optional lists. Their items are appended, so
 * parsing twice into one object doubles them.
 */
package com.brimetix.json2;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class JsonContentManga implements Serializable {
	public int id = 0;
	public String title = "";
	public int numpages = 0;
	public String url = "";
	public ArrayList<String> tag = new ArrayList<String>();
	public ArrayList<JsonLanguage> languages = new ArrayList<JsonLanguage>();

	public void parse(JsonNode node) {
		id = node.get("id").intValue();
		title = node.get("title").textValue();
		numpages = node.get("numpages").intValue();
		url = node.get("url").textValue();
		JsonNode tagnode = node.get("tag");

		if (tagnode != null) {
			Iterator<JsonNode> nodetree = tagnode.iterator();
			while (nodetree.hasNext()) {
				String value = nodetree.next().textValue();
				tag.add(value);
			}
		}

		JsonNode languages = node.get("languages");
		if (languages != null) {
			Iterator<JsonNode> nodetree = languages.iterator();
			while (nodetree.hasNext()) {
				JsonLanguage l = new JsonLanguage();
				JsonNode j = nodetree.next();
				// Each language entry needs mname and mtitle, which are kept as name and text;
				// extra is left empty.
				l.name = j.get("mname").textValue();
				l.text = j.get("mtitle").textValue();
				this.languages.add(l);
			}
		}
		
	}

}
