/*
 * Helpers for reading JSON: a tree-model root reader, a quote stripper, and a streaming reader
 * that walks one response object and gathers its known top-level fields into a map. jsonTest uses
 * these keys: uuid and token as strings, profile as a JsonProfile, langage as a list of
 * JsonLangage taken from the language array, content as JsonContent items and manga as JsonManga
 * items. Unknown fields are ignored, and absent ones get no key.
 */
package com.brimetix.json;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class TravelJsonLib {

	public static JsonNode getRootData(String jsondata)
			throws JsonProcessingException, IOException {
		ObjectMapper mapper = new ObjectMapper();
		JsonNode rootNode = mapper.readTree(jsondata);
		return rootNode;
	}

	/**
	 * Removes every double quote by cutting the text around the first one and repeating until none
	 * is left, one pass per quote. A value quoted on both sides therefore loses both quotes and
	 * any inside ones.
	 */
	public static String catDoubleQuotation(String data) {
		while (true) {
			if (data.indexOf("\"") != -1) {
				int index = data.indexOf("\"");
				String ushiro = "";
				String mae;
				if (index != data.length()) {
					mae = data.substring(0, index);
					ushiro = data.substring(index + 1, data.length());
				} else {
					mae = data.substring(0, index);
				}
				data = mae + ushiro;
			} else {
				break;
			}
		}
		return data;
	}

	public static HashMap<String, Object> jsonTest(String data) {
		HashMap<String, Object> ret = new HashMap<String, Object>();
		try {
			JsonFactory factory = new JsonFactory();
			JsonParser parser = factory
					.createParser(data);
			// The first token is the root's opening brace. The loop then steps through tokens
			// until getText returns null, which happens once the input runs out.
			parser.nextToken();
			while (true) {
				if (parser.getText() != null) {
					// getCurrentName gives the field name both on a field-name token and on the
					// value token after it, so one key can match twice.
					String name = parser.getCurrentName();
					if ("uuid".equals(name)) {
						parser.nextToken();
						ret.put("uuid", parser.getText());
					} else if ("token".equals(name)) {
						parser.nextToken();
						ret.put("token", parser.getText());
					} else if ("profile".equals(name)) {
						// The profile key first matches on its field name, where the token is not
						// an object, so an empty profile is stored. The next pass, on the opening
						// brace, fills a new profile and replaces it.
						JsonProfile jp = new JsonProfile();
						if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
							while (parser.nextToken() != JsonToken.END_OBJECT) {
								String name2 = parser.getCurrentName();
								// Step from the field name to its value. Values are read as text,
								// so numbers arrive as strings.
								parser.nextToken();
								if ("id".equals(name2)) {
									jp._id = parser.getText();
								} else if ("nickname".equals(name2)) {
									jp._nickname = parser.getText();
								} else if ("mail".equals(name2)) {
									jp._mail = parser.getText();
								} else if ("push_ok".equals(name2)) {
									jp._push_ok = parser.getText();
								} else if ("language".equals(name2)) {
									jp._language = parser.getText();
								}
							}
						}
						ret.put("profile", jp);
					} else if ("language".equals(name)) {
						// Matches only on the array's opening token. Each object inside becomes
						// one entry, and the list is stored under the key langage.
						if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
							ArrayList<JsonLangage> langage = new ArrayList<JsonLangage>();
							while (parser.nextToken() != JsonToken.END_ARRAY) {
								if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
									JsonLangage jl = new JsonLangage();
									while (parser.nextToken() != JsonToken.END_OBJECT) {
										String name2 = parser.getCurrentName();
										parser.nextToken();
										if ("name".equals(name2)) {
											jl.name = parser.getText();
										} else if ("text".equals(name2)) {
											jl.lang = parser.getText();
										}
									}
									langage.add(jl);
								}
							}
							ret.put("langage", langage);
						}
					} else if ("content".equals(name)) {
						if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
							ArrayList<JsonContent> content = new ArrayList<JsonContent>();
							while (parser.nextToken() != JsonToken.END_ARRAY) {
								if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
									JsonContent jc = new JsonContent();
									while (parser.nextToken() != JsonToken.END_OBJECT) {
										String name2 = parser.getCurrentName();
										parser.nextToken();
										if ("id".equals(name2)) {
											jc._id = parser.getText();
										} else if ("open".equals(name2)) {
											jc._open = parser.getText();
										} else if ("close".equals(name2)) {
											jc._close = parser.getText();
										} else if ("title".equals(name2)) {
											jc._title = parser.getText();
										} else if ("description"
												.equals(name2)) {
											jc._description = parser.getText();
										} else if ("url".equals(name2)) {
											jc._url = parser.getText();
										} else if ("image".equals(name2)) {
											jc._image = parser.getText();
										}
									}
									content.add(jc);
								}
							}
							ret.put("content", content);
						}
					} else if ("manga".equals(name)) {
						// The manga value is an object of objects. The outer names are dropped,
						// because field-name tokens fail the object test; only the inner objects
						// become entries, in input order.
						ArrayList<JsonManga> manga = new ArrayList<JsonManga>();
						if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
							while (parser.nextToken() != JsonToken.END_OBJECT) {
								if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
									JsonManga jm = new JsonManga();
									while (parser.nextToken() != JsonToken.END_OBJECT) {
										String name2 = parser.getCurrentName();
										parser.nextToken();
										if ("id".equals(name2)) {
											jm._id = parser.getText();
										} else if ("title".equals(name2)) {
											jm._title = parser.getText();
										} else if ("numpages".equals(name2)) {
											jm._numpages = parser.getText();
										} else if ("url".equals(name2)) {
											jm._url = parser.getText();
										} else if ("tag".equals(name2)) {
											if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
												while (parser
														.nextToken() != JsonToken.END_ARRAY) {
													jm._tag.add(parser.getText());
												}
											}
										} else {
											// other arrays and objects, such as languages, are passed over whole
											parser.skipChildren();
										}
									}
									manga.add(jm);
								}
							}
							ret.put("manga", manga);
						}
					}
					// Advance past the token just handled; for an array or object read above, this
					// steps past its closing token.
					parser.nextToken();
				} else {
					break;
				}
			}
		} catch (Exception e) {
			// A parse error ends the walk, and fields gathered before it are still returned.
			e.printStackTrace();
		}
		return ret;
	}

}
