// Stand-in for the offers web service the app calls (http://<host>/webservice/*.php), which cannot be
// reached here. Serves each endpoint from stubs/offers.json (or the file named by the system property
// "offers.data"); every answer is computed from that file. The app reaches it as its HTTP proxy
// (http.proxyHost=127.0.0.1, http.proxyPort=port()), so requests are answered by the last path
// segment and the query, whatever the host.
package offerservice;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class OffersWebService {

	private static final int PAGE_SIZE = 10;

	private final HttpServer server;
	private final List<JSONObject> stores;
	private final List<JSONObject> categories;
	private final List<JSONObject> coupons;

	private OffersWebService(HttpServer server, JSONObject data) throws JSONException {
		this.server = server;
		stores = list(data.getJSONArray("stores"));
		categories = list(data.getJSONArray("categories"));
		coupons = list(data.getJSONArray("coupons"));
	}

	/** Starts the service on 127.0.0.1; port 0 picks any free port. */
	public static OffersWebService start(int port) throws IOException {
		String file = System.getProperty("offers.data", "stubs/offers.json");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		final OffersWebService service;
		try {
			service = new OffersWebService(server,
					new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IOException("Cannot read " + file + ": " + e.getMessage(), e);
		}
		server.createContext("/", service::handle);
		server.start();
		return service;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		OffersWebService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Offers web service on 127.0.0.1:" + service.port());
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getRawPath();
			String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
			JSONArray data = answer(name, query(exchange.getRequestURI().getRawQuery()));
			if (data == null) {
				send(exchange, 200, "image/png", image(path));
			} else {
				send(exchange, 200, "application/json; charset=UTF-8",
						new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	/** The "data" list for an endpoint, or null when the path is not an endpoint (then an image). */
	private JSONArray answer(String name, Map<String, String> q) throws JSONException {
		int page = pageNumber(q.containsKey("start") ? q.get("start") : q.get("page"));
		List<JSONObject> found = new ArrayList<>();
		if (name.equals("top_store_list.php") || name.equals("all_store_list.php")) {
			for (JSONObject s : stores) {
				found.add(new JSONObject().put("store_name", s.optString("name")).put("store_slug", s.optString("slug"))
						.put("count", String.valueOf(countOf("store", s.optString("slug"))))
						.put("store_image", s.optString("image")));
			}
			if (name.startsWith("top")) { // all stores, in the data's order
				return array(found, -1);
			}
			return array(found, page);
		} else if (name.equals("categorylist.php")) {
			for (JSONObject c : categories) {
				found.add(new JSONObject().put("slug", c.optString("slug")).put("term_icon", c.optString("image"))
						.put("count", String.valueOf(countOf("categories", c.optString("slug")))));
			}
			return array(found, page);
		} else if (name.equals("categorydetail.php") || name.equals("store_detail.php")) {
			boolean byCategory = name.startsWith("category");
			String slug = byCategory ? q.get("category") : q.get("storename");
			for (JSONObject c : coupons) {
				if (has(c, byCategory ? "categories" : "store", slug)) {
					found.add(coupon(c, true));
				}
			}
			return array(found, page);
		} else if (name.equals("top20.php")) { // the twenty coupons that run longest, latest expiry first
			found.addAll(coupons);
			Collections.sort(found, (a, b) -> b.optString("expires").compareTo(a.optString("expires")));
			return coupons(found.subList(0, Math.min(20, found.size())), -1, true);
		} else if (name.equals("newcoupon.php")) { // live coupons, newest first
			for (JSONObject c : coupons) {
				if (!expired(c)) {
					found.add(c);
				}
			}
			Collections.sort(found, (a, b) -> b.optString("date").compareTo(a.optString("date")));
			return coupons(found, page, true);
		} else if (name.equals("search_terms.php")) { // title or content contains the term, any case
			String term = q.containsKey("s") ? q.get("s").trim().toLowerCase(Locale.ROOT) : "";
			for (JSONObject c : coupons) {
				String text = (c.optString("title") + "\n" + c.optString("content")).toLowerCase(Locale.ROOT);
				if (!term.isEmpty() && text.contains(term)) {
					found.add(c);
				}
			}
			return coupons(found, -1, false);
		}
		return null;
	}

	private JSONArray coupons(List<JSONObject> list, int page, boolean metaAsList) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject c : list) {
			out.add(coupon(c, metaAsList));
		}
		return array(out, page);
	}

	/** A coupon as the app reads it (a coupon with no content has no post_content); meta is a list of one object, or the object itself in search answers. */
	private static JSONObject coupon(JSONObject c, boolean metaAsList) throws JSONException {
		JSONObject meta = new JSONObject().put("pexpires", c.optString("expires"))
				.put("code", orNull(c.optString("code"))).put("link", orNull(c.optString("link")))
				.put("url", c.optString("url")).put("image", c.optString("image"));
		return new JSONObject().put("post_ID", c.optString("id")).put("post_title", c.optString("title"))
				.putOpt("post_content", c.opt("content")).put("coupon_status", expired(c) ? "Expired" : "Live")
				.put("meta", metaAsList ? new JSONArray().put(meta) : meta);
	}

	private static boolean expired(JSONObject c) {
		return LocalDate.parse(c.optString("expires")).isBefore(LocalDate.now());
	}

	private static String orNull(String value) {
		return value == null || value.isEmpty() ? "NULL" : value;
	}

	private int countOf(String field, String slug) throws JSONException {
		int n = 0;
		for (JSONObject c : coupons) {
			if (has(c, field, slug)) {
				n++;
			}
		}
		return n;
	}

	/** Whether the coupon's field (a slug, or a list of slugs) holds the slug. */
	private static boolean has(JSONObject c, String field, String slug) throws JSONException {
		JSONArray values = c.optJSONArray(field);
		if (values == null) {
			return c.optString(field).equals(slug);
		}
		for (int i = 0; i < values.length(); i++) {
			if (values.getString(i).equals(slug)) {
				return true;
			}
		}
		return false;
	}

	/** The given page (ten items from page 0 on) as a JSON array; page -1 means all items. */
	private static JSONArray array(List<JSONObject> list, int page) {
		int from = page < 0 ? 0 : Math.min(list.size(), page * PAGE_SIZE);
		int to = page < 0 ? list.size() : Math.min(list.size(), from + PAGE_SIZE);
		JSONArray out = new JSONArray();
		for (JSONObject o : list.subList(from, to)) {
			out.put(o);
		}
		return out;
	}

	private static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			out.add(array.getJSONObject(i));
		}
		return out;
	}

	private static int pageNumber(String value) {
		try {
			return Math.max(0, Integer.parseInt(value.trim()));
		} catch (RuntimeException e) { // absent or not a number: the first page
			return 0;
		}
	}

	private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
		Map<String, String> q = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				if (!key.isEmpty()) {
					q.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	/** A small solid-colour PNG, its colour derived from the path. */
	private static byte[] image(String path) throws IOException {
		BufferedImage img = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[24 * 24];
		Arrays.fill(pixels, String.valueOf(path).hashCode() & 0xFFFFFF);
		img.setRGB(0, 0, 24, 24, pixels, 0, 24);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
