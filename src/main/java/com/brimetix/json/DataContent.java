/*
 * Turns a JSON text into two collections using the Jackson tree model. Each element of the
 * top-level content array becomes a JsonContentContent in a list, and each field of the top-level
 * manga object becomes a JsonContentManga stored under its field name. The constructor runs parse
 * once, and later parse calls add to the same list and map, replacing manga entries whose names
 * repeat.
 */
package com.brimetix.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brimetix.json2.JsonContentContent;
import com.brimetix.json2.JsonContentManga;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DataContent implements DataInterface {
	ArrayList<JsonContentContent> content = new ArrayList<JsonContentContent>();

	HashMap<String, JsonContentManga> manga = new HashMap<String, JsonContentManga>();

	public DataContent(String data) {
		parse(data);
	}

	public void parse(String data) {
		ObjectMapper mapper = new ObjectMapper();
		try {
			JsonNode rootNode = mapper.readTree(data);
			JsonNode content = rootNode.get("content");
			JsonNode manga = rootNode.get("manga");

			if (content != null) {
				Iterator<JsonNode> nodetree = content.iterator();
				while (nodetree.hasNext()) {
					JsonContentContent c = new JsonContentContent();
					JsonNode n = nodetree.next();
					c.parse(n);
					this.content.add(c);
				}
			}
			if (manga != null) {
				Iterator<String> titlenode = manga.fieldNames();
				while (titlenode.hasNext()) {
					JsonContentManga m = new JsonContentManga();

					String title = titlenode.next();
					JsonNode node = manga.get(title);
					m.parse(node);
					this.manga.put(title, m);
				}
			}

		} catch (Exception e) {
			// Any failure is only printed, including a missing key inside one element. Elements
			// read before the failure stay in the collections.
			e.printStackTrace();
		}
	}

}
