/*
 * Replacement for the app's server (api.guidehub.example and the other hosts that the app names): a small
 * working server on 127.0.0.1, built on the JDK's com.sun.net.httpserver. The app keeps its URLs: the JVM's
 * proxy settings http.proxyHost/http.proxyPort point at this server, which receives the whole URL and routes
 * by its path. State lives in memory, seeded from seed.json beside this file; each call computes its reply
 * from that state and changes it. Replies are {"code","codeDesc","data":{"items":...}}, code 0000 on success
 * and 1001 for a missing or unknown token. SMS codes are drawn at random and written to the log.
 *
 * Start: mvn -q compile exec:java -Dguide.server.port=8089 (the port setting; 8089 when it is not given).
 */
package guideserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class GuideServer {

	/** A call: the path after /pdinf/, its parameters and uploaded files. */
	public static class Request {
		public String path;
		public String rest;
		public final Map<String, String> params = new HashMap<>();
		public final Map<String, byte[]> files = new HashMap<>();
		public final Map<String, String> fileNames = new HashMap<>();

		public String param(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}
	}

	/** Answers a call: a JSONObject is sent as JSON, a String as an HTML page, a byte[] as a file. */
	public interface Route {
		Object handle(Request req);
	}

	/** Answers a call of a signed-in guide (the token's owner). */
	public interface GuideRoute {
		Object handle(Request req, JSONObject guide);
	}

	private final HttpServer http;
	private final Map<String, Route> routes = new HashMap<>();
	private final Random random = new Random();
	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private final AtomicInteger calls = new AtomicInteger();
	/** State seeded from seed.json: guides, orders, and the other collections. */
	public final JSONObject state;
	/** token -> guide id */
	public final Map<String, String> tokens = new HashMap<>();
	/** mobile|type -> SMS code */
	private final Map<String, String> smsCodes = new HashMap<>();
	/** stored uploads and files, by path: the image hosts serve them */
	public final Map<String, byte[]> files = new HashMap<>();

	public GuideServer(int port) throws IOException {
		try (InputStream in = GuideServer.class.getResourceAsStream("seed.json")) {
			state = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
		}
		datesFromToday(state);
		JSONObject seeded = state.getJSONObject("files");
		for (String path : seeded.keySet()) {
			files.put(path, Base64.getDecoder().decode(seeded.getString(path)));
		}
		AccountRoutes.register(this);
		WorktableRoutes.register(this);
		OrderRoutes.register(this);
		EvaluationRoutes.register(this);
		FinanceRoutes.register(this);
		PersonalRoutes.register(this);
		ServiceRoutes.register(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::serve);
	}

	public static void main(String[] args) throws IOException {
		GuideServer server = new GuideServer(Integer.parseInt(System.getProperty("guide.server.port", "8089")));
		server.start();
		System.out.println("guide server on 127.0.0.1:" + server.getPort());
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The lines written to the log so far (SMS codes among them). */
	public List<String> log() {
		synchronized (log) {
			return new ArrayList<>(log);
		}
	}

	public void log(String line) {
		log.add(line);
		System.out.println("[guide server] " + line);
	}

	/* ---------------- routes ---------------- */

	/** A call under /pdinf/; a path ending in "/" also takes every path below it (in req.rest). */
	public void route(String path, Route route) {
		routes.put(path, route);
	}

	/** A call that needs a valid token: 1001 otherwise. */
	public void guideRoute(String path, GuideRoute route) {
		route(path, req -> {
			JSONObject guide = guideOf(req.param("token"));
			return guide == null ? fail("1001", "登录超时，请重新登录") : route.handle(req, guide);
		});
	}

	public static JSONObject ok(Object items) {
		JSONObject data = new JSONObject();
		data.put("items", items == null ? new JSONObject() : items);
		JSONObject reply = fail("0000", "成功");
		reply.put("data", data);
		return reply;
	}

	public static JSONObject fail(String code, String codeDesc) {
		JSONObject reply = new JSONObject(true);
		reply.put("code", code);
		reply.put("codeDesc", codeDesc);
		return reply;
	}

	/** Items of one page: pages of 10, from 1. */
	public static JSONArray page(List<?> list, String pageIndex) {
		int page = Math.max(1, pageIndex.isEmpty() ? 1 : Integer.parseInt(pageIndex));
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * 10; i < list.size() && i < page * 10; i++) {
			items.add(list.get(i));
		}
		return items;
	}

	/** Text made safe for an HTML page. */
	public static String esc(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/* ---------------- state ---------------- */

	public JSONArray list(String name) {
		return state.getJSONArray(name);
	}

	/** The first object of a list whose field equals the value, or null. */
	public JSONObject find(String listName, String field, String value) {
		for (Object o : list(listName)) {
			if (value != null && value.equals(((JSONObject) o).getString(field))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	public JSONObject guideOf(String token) {
		String id = tokens.get(token);
		return id == null ? null : find("guides", "id", id);
	}

	public String issueToken(JSONObject guide) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, guide.getString("id"));
		return token;
	}

	/** Draws a code for this phone and purpose and writes it to the log. */
	public void sendSms(String mobile, String type) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile + "|" + type, code);
		log("SMS to " + mobile + " (" + type + "): " + code);
	}

	/** Whether the code is the one last sent to this phone for this purpose; a right code is used up. */
	public boolean checkSms(String mobile, String type, String code) {
		boolean right = code != null && code.equals(smsCodes.get(mobile + "|" + type));
		if (right) {
			smsCodes.remove(mobile + "|" + type);
		}
		return right;
	}

	/** Seeded dates written as "today", "today+3" or "today-2" become yyyy-MM-dd dates from the day the server starts. */
	private static void datesFromToday(Object node) {
		if (node instanceof JSONObject) {
			for (Map.Entry<String, Object> e : ((JSONObject) node).entrySet()) {
				if (e.getValue() instanceof String && ((String) e.getValue()).matches("today([+-]\\d+)?")) {
					String days = ((String) e.getValue()).substring(5);
					e.setValue(LocalDate.now().plusDays(days.isEmpty() ? 0 : Integer.parseInt(days.replace("+", ""))).toString());
				} else {
					datesFromToday(e.getValue());
				}
			}
		} else if (node instanceof JSONArray) {
			for (Object o : (JSONArray) node) {
				datesFromToday(o);
			}
		}
	}

	/* ---------------- HTTP ---------------- */

	/** Whether a call is being answered now. */
	public boolean busy() {
		return calls.get() > 0;
	}

	private void serve(HttpExchange ex) throws IOException {
		calls.incrementAndGet();
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			Object reply;
			if (path.startsWith("/pdinf/")) {
				Request req = parse(ex, path.substring("/pdinf/".length()));
				Route route = routes.get(req.path);
				for (int i = req.path.lastIndexOf('/'); route == null && i > 0; i = req.path.lastIndexOf('/', i - 1)) {
					route = routes.get(req.path.substring(0, i + 1));
					req.rest = req.path.substring(i + 1);
				}
				if (route == null) {
					reply = null;
				} else {
					synchronized (this) {
						reply = route.handle(req);
					}
				}
			} else {
				synchronized (this) {
					reply = files.get(path.substring(1));
				}
			}
			if (reply == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else if (reply instanceof byte[]) {
				send(ex, 200, "application/octet-stream", (byte[]) reply);
			} else if (reply instanceof String) {
				send(ex, 200, "text/html; charset=UTF-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=UTF-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			calls.decrementAndGet();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Request parse(HttpExchange ex, String path) throws IOException {
		Request req = new Request();
		req.path = path;
		parseForm(ex.getRequestURI().getRawQuery(), req.params);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()), req);
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8), req.params);
		}
		return req;
	}

	private static void parseForm(String form, Map<String, String> params) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Request req) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length + 2;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			int next = indexOf(body, delimiter, headersStart);
			if (headersEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			if (fileName != null) {
				req.files.put(name, content);
				req.fileNames.put(name, fileName);
			} else if (name != null) {
				req.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			start = next;
		}
	}

	private static String attribute(String headers, String name) {
		int i = headers.indexOf(" " + name + "=\"");
		if (i < 0) {
			return null;
		}
		i += name.length() + 3;
		return headers.substring(i, headers.indexOf('"', i));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
