// Stand-in for the app's HTTP API server (the real one can't be had here): a small working replacement
// that answers what the app sends and reads, from a JSON data file, on port 80 of this machine
// (stubs/hosts points the app's host names here).
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import fi.iki.elonen.NanoHTTPD;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class ApiServer extends NanoHTTPD {
	public static final int PORT = 80;
	private static final ObjectMapper JSON = new ObjectMapper();

	private final JsonNode data;
	/** uuid of each token issued */
	public final Map<String, String> tokens = Collections.synchronizedMap(new HashMap<String, String>());
	/** every uuid handed out or logged in with */
	public final List<String> uuids = Collections.synchronizedList(new ArrayList<String>());
	/** each user's stored profile, by uuid */
	public final Map<String, Map<String, String>> profiles = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());
	/** every request seen, as "METHOD host path?query" */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public ApiServer(JsonNode data) {
		super("127.0.0.1", PORT);
		this.data = data;
	}

	public static ApiServer start(File dataFile) throws IOException {
		ApiServer s = new ApiServer(JSON.readTree(dataFile));
		s.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		return s;
	}

	@Override
	public Response serve(IHTTPSession ex) {
		try {
			String path = ex.getUri();
			Map<String, String> q = form(ex.getQueryParameterString());
			if (ex.getMethod() == Method.POST) {
				byte[] body = new byte[Integer.parseInt(ex.getHeaders().getOrDefault("content-length", "0"))];
				new DataInputStream(ex.getInputStream()).readFully(body);
				q.putAll(form(new String(body, StandardCharsets.UTF_8)));
			}
			String host = String.valueOf(ex.getHeaders().get("host")).replaceAll(":\\d+$", "");
			requests.add(ex.getMethod() + " " + host + path + (q.isEmpty() ? "" : "?" + q));
			if (path.equals("/client/api/uuid")) {
				String uuid = UUID.randomUUID().toString();
				uuids.add(uuid);
				return json(JSON.createObjectNode().put("uuid", uuid));
			} else if (path.equals("/client/api/login")) {
				String uuid = q.getOrDefault("uuid", "");
				if (uuid.isEmpty()) {
					return send(Response.Status.BAD_REQUEST, "text/plain", new byte[0]);
				}
				if (!uuids.contains(uuid)) uuids.add(uuid);
				String token = UUID.randomUUID().toString().replace("-", "");
				tokens.put(token, uuid);
				ObjectNode r = JSON.createObjectNode().put("token", token);
				r.set("language", data.get("language"));
				r.set("extra_language", data.get("extra_language"));
				return json(r);
			} else if (path.startsWith("/client/api/")) {
				String uuid = tokens.get(q.get("token"));
				if (uuid == null) {
					return send(Response.Status.FORBIDDEN, "text/plain", new byte[0]);
				}
				return api(path.substring("/client/api/".length()), q, uuid);
			} else if (path.startsWith("/client/image/")) {
				return send(Response.Status.OK, "image/png", image(path.substring("/client/image/".length()), 120, 90));
			}
			return page(ex, host, path, q);
		} catch (Exception e) {
			e.printStackTrace();
			return send(Response.Status.INTERNAL_ERROR, "text/plain", new byte[0]);
		}
	}

	private Response api(String name, Map<String, String> q, String uuid) throws IOException {
		ObjectNode r = JSON.createObjectNode();
		if (name.equals("profile")) {
			Map<String, String> p = profiles.computeIfAbsent(uuid, k -> new LinkedHashMap<String, String>());
			for (String key : new String[] { "nickname", "mail", "password", "push_token", "push_ok", "birthday", "language", "sex", "development", "platform" }) {
				if (q.containsKey(key)) p.put(key, q.get(key));
			}
			r.set("profile", JSON.valueToTree(p));
		} else if (name.equals("content")) {
			r.set("content", data.get("content"));
			r.set("manga", data.get("manga"));
		} else if (name.equals("area")) {
			r.set("area", data.get("area"));
		} else if (name.equals("prefecture")) {
			r.set("category", data.get("category"));
			JsonNode list = data.get("prefecture").get(q.getOrDefault("area_id", ""));
			r.set("prefecture", list != null ? list : JSON.createArrayNode());
		} else if (name.equals("manga")) {
			JsonNode manga = data.get("manga").get(q.getOrDefault("id", ""));
			int page = Integer.parseInt(q.getOrDefault("page", "0"));
			if (manga == null || page < 1 || page > manga.get("numpages").asInt()) {
				return send(Response.Status.NOT_FOUND, "text/plain", new byte[0]);
			}
			String lang = q.getOrDefault("language", "default");
			return send(Response.Status.OK, "image/png", image("manga " + q.get("id") + " page " + page + " " + lang, 320, 480));
		} else {
			return send(Response.Status.NOT_FOUND, "text/plain", new byte[0]);
		}
		return json(r);
	}

	/** banners, the landing page and content pages: small HTML; app-service.example's pages list the extra languages */
	private Response page(IHTTPSession ex, String host, String path, Map<String, String> q) {
		String lang = ex.getHeaders().get("x-msgreen-accept-language");
		String html = "<html><body><p>" + host + path + " " + q + (lang != null ? " language " + lang : "") + "</p></body></html>";
		Response r = send(Response.Status.OK, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		if (host.equals("app-service.example") && path.startsWith("/client/page/")) {
			ArrayList<String> names = new ArrayList<String>();
			for (JsonNode l : (ArrayNode) data.get("language")) names.add(l.get("name").asText());
			for (JsonNode l : (ArrayNode) data.get("extra_language")) names.add(l.get("name").asText());
			r.addHeader("X-Msgreen-Extra-Languages", String.join(",", names));
		}
		return r;
	}

	/** a PNG of one solid colour, made from the text, with the text on it */
	static byte[] image(String text, int w, int h) throws IOException {
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setColor(Color.getHSBColor((text.hashCode() & 0xff) / 255f, 0.3f, 0.95f));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.BLACK);
		g.drawString(text, 4, h / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> form(String s) {
		Map<String, String> ret = new LinkedHashMap<String, String>();
		if (s == null || s.isEmpty()) return ret;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			ret.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return ret;
	}

	private static Response json(JsonNode body) throws IOException {
		return send(Response.Status.OK, "application/json; charset=utf-8", JSON.writeValueAsBytes(body));
	}

	private static Response send(Response.Status status, String type, byte[] body) {
		return newFixedLengthResponse(status, type, new ByteArrayInputStream(body), body.length);
	}
}
