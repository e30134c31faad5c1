/*
 * Checks how the server's JSON is parsed into the app's model objects, and the tab and comma
 * splitting that their stored forms depend on. TravelJsonLib.jsonTest gets small server replies
 * and its returned map is read by key. getRootData and catDoubleQuotation cover bad input and
 * quote stripping, and DataContent, JsonParseLib and json3.JsonContent turn the same shapes into
 * lists and maps. TopContents and JsonManga cover reading single items and choosing a language,
 * and the last test pins LibNet.split and the tab-joined round trip of JsonContent. Each test
 * builds its own input, so the tests share no state and can run in any order.
 */
package com.brimetix.json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brimetix.json3.JsonParseLib;
import com.brimetix.lib.LibNet;
import com.brimetix.msgreen2.models.top.TopContents;

import org.json.JSONArray;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Parsing the server's JSON for its callers, and the splitting the stored forms rest on. */
public class ParseTest {

	@Test
	public void jsonTestCollectsUuidTokenProfileLanguagesContentAndManga() {
		// A reply that holds only a uuid comes back as a map entry under the same key.
		assertEquals("u-1", TravelJsonLib.jsonTest("{\"uuid\":\"u-1\"}").get("uuid"));
		HashMap<String, Object> login = TravelJsonLib.jsonTest(
				"{\"token\":\"t-1\",\"language\":[{\"name\":\"ja_jp\",\"text\":\"日本語\"},{\"name\":\"en_us\",\"text\":\"English\"}]}");
		assertEquals("t-1", login.get("token"));
		// The login reply's language array is read back under the key langage, as a list of
		// JsonLangage whose text field lands in lang.
		@SuppressWarnings("unchecked")
		ArrayList<JsonLangage> langs = (ArrayList<JsonLangage>) login.get("langage");
		assertEquals(2, langs.size());
		assertEquals("ja_jp", langs.get(0).name);
		assertEquals("日本語", langs.get(0).lang);

		// The profile object is stored whole under profile, and numeric ids come back as strings:
		// id 7 is read as "7".
		JsonProfile p = (JsonProfile) TravelJsonLib.jsonTest(
				"{\"profile\":{\"id\":7,\"nickname\":\"Hana\",\"mail\":\"h@x.example\",\"push_ok\":\"1\",\"language\":\"ja_JP\"}}").get("profile");
		assertEquals("7", p._id);
		assertEquals("Hana", p._nickname);
		assertEquals("ja_JP", p._language);

		// Content is a JSON array and manga is an object keyed by id, yet both come back as lists.
		HashMap<String, Object> top = TravelJsonLib.jsonTest("{\"content\":[{\"id\":1,\"open\":2,\"close\":3,\"title\":\"T\",\"url\":\"u\",\"image\":\"i\"}],"
				+ "\"manga\":{\"101\":{\"id\":101,\"title\":\"M\",\"numpages\":3,\"url\":\"mu\",\"tag\":[\"a\",\"b\"]}}}");
		JsonContent c = ((List<JsonContent>) top.get("content")).get(0);
		// getContent joins the fields with tabs: id 1, open 2, close 3, title T, an empty fifth
		// field, url u, then image i.
		assertEquals("1\t2\t3\tT\t\tu\ti", c.getContent());
		JsonManga m = ((List<JsonManga>) top.get("manga")).get(0);
		assertEquals("101", m._id);
		// numpages 3 comes back as the string "3", and the tag array becomes a list in its input
		// order.
		assertEquals("3", m._numpages);
		assertEquals(List.of("a", "b"), m._tag);
		// With two manga entries the list follows the keys 101 then 102, and an entry holding only
		// an id still becomes an item.
		List<JsonManga> two = (List<JsonManga>) TravelJsonLib.jsonTest("{\"manga\":{\"101\":{\"id\":101,"
				+ "\"languages\":[{\"mname\":\"en_us\",\"mtags\":[\"x\"]}],\"title\":\"M\"},\"102\":{\"id\":102}}}").get("manga");
		assertEquals(2, two.size());
		assertEquals("M", two.get(0)._title);
		assertEquals("102", two.get(1)._id);
		// Input that is not JSON yields an empty map rather than an exception.
		assertTrue(TravelJsonLib.jsonTest("not json").isEmpty());
	}

	@Test
	public void rootDataThrowsOnBadInputAndQuotesAreRemoved() throws Exception {
		// getRootData reaches nested numbers through maps: a, then b, gives 3.
		assertEquals(3, TravelJsonLib.getRootData("{\"a\":{\"b\":3}}").get("a").get("b").intValue());
		// A truncated object must throw; fail is reached only if the call returned.
		try {
			TravelJsonLib.getRootData("{\"a\":");
			fail();
		} catch (Exception expected) {
		}
		// Every double quote is dropped wherever it sits, so a string made only of quotes becomes
		// empty.
		assertEquals("abc", TravelJsonLib.catDoubleQuotation("a\"b\"c"));
		assertEquals("", TravelJsonLib.catDoubleQuotation("\"\""));
		assertEquals("plain", TravelJsonLib.catDoubleQuotation("plain"));
	}

	@Test
	public void dataContentKeepsTheContentListAndTheMangaByKey() {
		// The manga map is keyed by the id string; numpages is read as an int, and each language's
		// mtitle is read into text.
		DataContent d = new DataContent("{\"content\":[{\"id\":1,\"open\":1,\"close\":0,\"title\":\"T\",\"url\":\"u\",\"image\":\"i\"}],"
				+ "\"manga\":{\"101\":{\"id\":101,\"title\":\"M\",\"numpages\":3,\"url\":\"mu\",\"tag\":[\"x\"],"
				+ "\"languages\":[{\"mname\":\"ja_jp\",\"mtitle\":\"J\"}]}}}");
		assertEquals(1, d.content.size());
		assertEquals("T", d.content.get(0).title);
		assertEquals(3, d.manga.get("101").numpages);
		assertEquals("J", d.manga.get("101").languages.get(0).text);
		assertEquals(List.of("x"), d.manga.get("101").tag);
		// A content item that lacks most fields leaves the content list empty rather than holding
		// a partial item.
		DataContent broken = new DataContent("{\"content\":[{\"id\":1}]}");
		assertTrue(broken.content.isEmpty());
	}

	@Test
	public void jsonParseLibReadsNestedObjectsAndArraysAndWritesThemBack() {
		// Every scalar comes back as a string, including 5 as "5" and JSON null as "null"; objects
		// become HashMaps and arrays become ArrayLists.
		JsonParseLib p = new JsonParseLib("{\"a\":\"x\",\"n\":5,\"z\":null,\"o\":{\"b\":[1,{\"c\":\"d\"}]}}");
		assertEquals("x", p.getString("a"));
		assertEquals("5", p.getString("n"));
		assertEquals("null", p.getString("z"));
		ArrayList<?> b = (ArrayList<?>) ((HashMap<?, ?>) p.data.get("o")).get("b");
		assertEquals("1", b.get(0));
		assertEquals("d", ((HashMap<?, ?>) b.get(1)).get("c"));
		// Writing data back to JSON and parsing it again must give an equal map, so the two
		// methods stay inverse for these shapes.
		assertEquals(p.data, JsonParseLib.getJsonMap(JsonParseLib.getJsonString(p.data)));
		JsonParseLib nested = new JsonParseLib("{\"a\":[[1,2],3],\"b\":\"x\"}");
		// Arrays nested in arrays become nested lists, and the key that follows them is still
		// read.
		assertEquals(List.of(List.of("1", "2"), "3"), nested.data.get("a"));
		assertEquals("x", nested.getString("b"));
		assertNull(JsonParseLib.getJsonMap(null));

		// This JsonContent is the json3 class, not the json package's; it holds content as a list
		// and manga as a map that getObject looks up by key.
		com.brimetix.json3.JsonContent jc = new com.brimetix.json3.JsonContent(
				JsonParseLib.getJsonMap("{\"content\":[{\"id\":\"1\"}],\"manga\":{\"101\":{\"id\":\"101\"}}}"));
		assertEquals("1", jc.getKey(jc.content.get(0), "id"));
		assertEquals("101", jc.getKey(jc.getObject(jc.manga, "101"), "id"));
		// Without a content key the content field stays null.
		assertNull(new com.brimetix.json3.JsonContent(new HashMap<String, Object>()).content);
	}

	@Test
	public void topContentsAndJsonMangaForTheirCallers() throws Exception {
		// The third element, the number 3, is not an object and gives no item, so three elements
		// yield two; the second element, which has only an id, still counts.
		List<TopContents> list = TopContents.getTopContents(new JSONArray("[{\"id\":1,\"open\":1,\"close\":0,\"title\":\"T\",\"url\":\"u\",\"image\":\"i\"},{\"id\":2},3]"));
		assertEquals(2, list.size());
		assertEquals("T", list.get(0).data.getString("title"));

		HashMap<String, Object> data = JsonParseLib.getJsonMap("{\"id\":\"101\",\"title\":\"M\",\"numpages\":\"3\",\"url\":\"u\",\"languages\":["
				+ "{\"mname\":\"en_us\",\"mtags\":[\"e1\"]},{\"mname\":\"ja_jp\",\"mtags\":[\"j1\",\"j2\"]}]}");
		// Tags come from the languages entry whose mname matches the language: ja_JP selects the
		// ja_jp entry and its two tags.
		JsonManga ja = new JsonManga(data, "ja_JP");
		assertEquals("101", ja._id);
		assertEquals(List.of("j1", "j2"), ja._tag);
		// A language with no entry, fr_FR here, gets the en_us tags, which in this input are also
		// the first entry's.
		assertEquals(List.of("e1"), new JsonManga(data, "fr_FR")._tag);
	}

	@Test
	public void splitKeepsEmptyFieldsButNoTrailingOne() {
		// A trailing comma adds no empty field, while a doubled comma keeps an empty field between
		// its neighbours.
		assertArrayEquals(new String[] { "a", "b" }, LibNet.split(LibNet.pattern[3], "a,b,"));
		assertArrayEquals(new String[] { "a", "", "b" }, LibNet.split(LibNet.pattern[3], "a,,b"));
		assertArrayEquals(new String[0], LibNet.split(LibNet.pattern[3], ""));
		// A leading separator yields an empty first field.
		assertArrayEquals(new String[] { "", "x" }, LibNet.split(LibNet.pattern[3], ",x"));
		assertArrayEquals(new String[] { "1", "2", "3" }, LibNet.split(new String[] { "." }, "1.2.3"));
		// The \r\n pair is taken as one separator, so a keeps no trailing \r, and both kinds of
		// line end split alike.
		assertArrayEquals(new String[] { "a", "b", "c" }, LibNet.split(LibNet.pattern[0], "a\r\nb\nc"));

		JsonContent c = new JsonContent();
		c._id = "7";
		c._title = "Terms";
		c._url = "http://x.example/7";
		// Building a JsonContent from getContent's output restores the fields that were set and
		// leaves the unset ones as empty strings.
		JsonContent back = new JsonContent(c.getContent());
		assertEquals("7", back._id);
		assertEquals("", back._open);
		assertEquals("http://x.example/7", back._url);
		assertEquals("", back._image);
		// The url sits in the sixth slot, after five empty fields, and is still read back even
		// though the trailing tab adds no field.
		assertEquals("http://x.example/ad", new JsonContent("\t\t\t\t\thttp://x.example/ad\t")._url);
		// Image is the seventh field.
		assertFalse(new JsonContent("1\t2\t3\tT\tD\tU\tI")._image.isEmpty());
	}
}
