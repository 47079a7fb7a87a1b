package com.alriRo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the news and microblog service (mobile.newsapp.example, ports 80 and 8080) that the URLs of
 * StaticValues and BlogStaticValues name. Every answer is computed from stubs/data/service.txt and the request;
 * microblog posts live in memory. XML is ASCII (other characters as &#n;), JSON likewise.
 */
public class NewsServer {
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final String HOST = "http://mobile.newsapp.example";
	/** A system property, so that every Robolectric sandbox's copy of this class sees the same version. */
	private static final String VERSION = "newsserver.version";
	private static final Path DIR = Paths.get("stubs", "data");

	private static HttpServer[] servers;
	private static List<String[]> data = new ArrayList<>();
	private static Map<String, List<String[]>> news = new LinkedHashMap<>(); // cid -> {id, title, desc, pic, url, date, cid}
	private static List<String[]> posts = new ArrayList<>(); // newest first: {contentId, userId, text, time, msgImage}
	private static Map<String, byte[]> postPictures = new HashMap<>();

	/** Starts the service once; in another sandbox's copy of this class the ports are already served. */
	public static synchronized void start() {
		if (servers != null) {
			return;
		}
		try {
			load();
			servers = new HttpServer[] { bind(80), bind(8080) };
		} catch (BindException e) {
			// already served by this class as loaded in another sandbox
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Announces another version code (rmw_version.php), e.g. a newer one than the manifest's. */
	public static void setVersion(int versionCode) {
		System.setProperty(VERSION, String.valueOf(versionCode));
	}

	private static HttpServer bind(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", NewsServer::handle);
		server.start();
		return server;
	}

	private static void load() throws IOException {
		data.clear();
		for (String line : Files.readAllLines(DIR.resolve("service.txt"), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				data.add(line.split("\\|", -1));
			}
		}
		String[] words = rows("words").get(0);
		LocalDateTime base = LocalDateTime.parse(rows("time").get(0)[1], TIME);
		List<String[]> channels = rows("channel");
		for (int c = 0; c < channels.size(); c++) {
			String[] ch = channels.get(c);
			int n = Integer.parseInt(ch[3]);
			List<String[]> list = new ArrayList<>();
			for (int k = 0; k < n; k++) {
				int w = words.length - 1;
				String a = words[1 + k % w], b = words[1 + (k + 1 + (k + c) % (w - 1)) % w];
				list.add(new String[] { String.valueOf((c + 1) * 1000 + n - k), ch[2] + "：" + a + "与" + b + "（" + (n - k) + "）",
						"聚焦" + a + "，关注" + b, k % 3 == 0 ? HOST + "/pic/" + (1 + (k / 3 + c) % 5) + ".png" : "", "",
						base.minusMinutes(c * 7 + k * 40).format(TIME), ch[1] });
			}
			news.put(ch[1], list);
		}
		for (String[] link : rows("link")) {
			news.get(link[1]).get(Integer.parseInt(link[2]))[4] = link[3];
		}
		posts.clear();
		for (String[] p : rows("post")) {
			posts.add(0, new String[] { String.valueOf(7001 + posts.size()), p[1], p[4], p[2], picture(p[3]) });
		}
	}

	private static List<String[]> rows(String kind) {
		List<String[]> rows = new ArrayList<>();
		for (String[] row : data) {
			if (row[0].equals(kind)) {
				rows.add(row);
			}
		}
		return rows;
	}

	private static String picture(String n) {
		return n.isEmpty() ? "" : HOST + "/pic/" + n + ".png";
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)));
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/pic/")) {
				send(ex, Files.readAllBytes(DIR.resolve(path.substring(5).replace("/", ""))), "image/png");
			} else {
				synchronized (NewsServer.class) {
					answer(ex, path, q);
				}
			}
		} catch (Exception e) {
			send(ex, 404, ("no answer: " + e).getBytes(StandardCharsets.UTF_8), "text/plain");
		}
	}

	private static void answer(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		StringBuilder out = new StringBuilder();
		switch (path) {
		case "/lh2012/channel_android_201110.xml":
			for (String[] ch : rows("channel")) {
				item(out, "channel_id", ch[1], "channel_name", ch[2], "channel_en", ch[4]);
			}
			break;
		case "/lh2012/list_android_201110_gzip.php": {
			List<String[]> list = news.getOrDefault(q.get("cid"), List.of());
			int from = 0;
			if (q.containsKey("getid")) {
				from = list.size();
				for (int i = 0; i < list.size(); i++) {
					from = list.get(i)[0].equals(q.get("getid")) ? i + 1 : from;
				}
			}
			for (String[] it : list.subList(from, Math.min(from + 20, list.size()))) {
				newsItem(out, it);
			}
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
				z.write(xml(out));
			}
			send(ex, zipped.toByteArray(), "application/octet-stream");
			return;
		}
		case "/lh2012/list_top_android_20111025.php": {
			int top = 0;
			for (String[] it : news.getOrDefault(q.get("cid"), List.of())) {
				if (!it[3].isEmpty() && top++ < 3) {
					newsItem(out, it);
				}
			}
			break;
		}
		case "/xianshi_people_wapnews/content_android_201106.php":
			for (List<String[]> list : news.values()) {
				for (String[] it : list) {
					if (it[0].equals(q.get("nid"))) {
						item(out, "news_id", it[0], "news_title", it[1], "news_date", it[5], "news_source", channelName(it[6]) + "频道",
								"news_content", it[1] + "。" + it[2] + "。", "news_pic", it[3]);
					}
				}
			}
			break;
		case "/lh2012/publish_time.php": {
			List<String[]> list = news.get(q.get("cid"));
			if (list != null && !list.isEmpty()) {
				tags(out, "time", list.get(0)[5]);
			}
			break;
		}
		case "/lh2012/rmw_version.php":
			send(ex, version().getBytes(StandardCharsets.UTF_8), "text/plain");
			return;
		case "/soft/2012lh.apk":
			send(ex, ("stand-in package of version " + version()).getBytes(StandardCharsets.UTF_8), "application/vnd.android.package-archive");
			return;
		case "/Service/pic_2011/daily/pic_list_mobile_lh_updatetime.xml": {
			String latest = "";
			for (String[] album : rows("album")) {
				latest = album[3].compareTo(latest) > 0 ? album[3] : latest;
			}
			tags(out, "time", latest);
			break;
		}
		case "/Service/lhmobile.do":
		case "/Service/360picmobile.do": {
			List<String> objects = new ArrayList<>();
			for (String[] album : rows("album")) {
				if (q.get("newsId") == null) {
					objects.add(json("id", album[1], "txt", album[2], "picurl", picture(album[4])));
				} else if (album[1].equals(q.get("newsId"))) {
					for (int i = 4; i < album.length; i++) {
						objects.add(json("pic", picture(album[i]), "picurl", picture(album[i])));
					}
				}
			}
			send(ex, ("{\"data\":[" + String.join(",", objects) + "]}").getBytes(StandardCharsets.UTF_8), "application/json");
			return;
		}
		case "/lh2012/rmw_peopledaily_pagelist.php": {
			List<String[]> pages = rows("page");
			String day = pages.get(pages.size() - 1)[1];
			for (String[] page : pages) {
				if (page[1].equals(day)) {
					int count = 0;
					for (String[] a : rows("article")) {
						count += a[1].equals(day) && a[2].equals(page[2]) ? 1 : 0;
					}
					item(out, "PUBDATA", day, "PAGENUM", page[2], "PAGENAME", page[3], "NEWSCOUNT", String.valueOf(count), "PICURL", picture(page[4]));
				}
			}
			break;
		}
		case "/lh2012/rmrb_newslist.php":
			for (String[] a : rows("article")) {
				if (a[1].equals(q.get("day")) && a[2].equals(q.get("pid"))) {
					item(out, "NSID", a[3], "TITLE", a[4], "PUBDATA", a[1], "SOURCE", "第" + a[2] + "版", "AUTHOR", a[5],
							"CONTENT", a[4] + "。" + a[5] + "报道。", "PICURL", picture(a[6]));
				}
			}
			break;
		case "/blog/login.php": {
			String[] user = user(q.get("name"), q.get("password"));
			tags(out, "result", user == null ? "fail" : "success", "userId", user == null ? null : user[1]);
			break;
		}
		case "/blog/post.php": {
			String[] user = user(q.get("name"), q.get("password"));
			String message = q.getOrDefault("message", "").trim();
			if (user == null || message.isEmpty()) {
				tags(out, "result", "fail");
				break;
			}
			String id = String.valueOf(7001 + posts.size());
			if (q.get("image") != null) {
				postPictures.put(id, Base64.getDecoder().decode(q.get("image")));
			}
			posts.add(0, new String[] { id, user[1], message, LocalDateTime.now().format(TIME),
					q.get("image") == null ? "" : HOST + "/blog/pic.php?contentId=" + id });
			tags(out, "result", "success", "contentId", id);
			break;
		}
		case "/blog/pic.php":
			send(ex, postPictures.get(q.get("contentId")), "image/png");
			return;
		case "/blog/index.php": {
			List<String[]> mine = new ArrayList<>();
			for (String[] p : posts) {
				if (p[1].equals(q.get("userId"))) {
					mine.add(p);
				}
			}
			int start = Math.min(Integer.parseInt(q.get("start")), mine.size());
			for (String[] p : mine.subList(start, Math.min(start + Integer.parseInt(q.get("count")), mine.size()))) {
				postItem(out, p);
			}
			break;
		}
		case "/blog/search.php":
		case "/blog/detail.php":
			String keyword = q.getOrDefault("keyword", "");
			for (String[] p : posts) {
				if (path.contains("search") ? !keyword.isEmpty() && p[2].contains(keyword) : p[0].equals(q.get("contentId"))) {
					postItem(out, p);
				}
			}
			break;
		case "/blog/live.php":
			for (String[] live : rows("interview")) {
				item(out, "contentId", live[1], "nickName", live[2], "contentText", live[3], "showTime", live[4]);
			}
			break;
		default:
			send(ex, 404, ("unknown " + path).getBytes(StandardCharsets.UTF_8), "text/plain");
			return;
		}
		send(ex, xml(out), "text/xml");
	}

	private static String version() {
		return System.getProperty(VERSION, rows("version").get(0)[1]);
	}

	private static String channelName(String cid) {
		for (String[] ch : rows("channel")) {
			if (ch[1].equals(cid)) {
				return ch[2];
			}
		}
		return "";
	}

	private static String[] user(String name, String password) {
		for (String[] user : rows("user")) {
			if (user[2].equals(name) && user[3].equals(password)) {
				return user;
			}
		}
		return null;
	}

	private static String nickName(String userId) {
		for (String[] user : rows("user")) {
			if (user[1].equals(userId)) {
				return user[4];
			}
		}
		return "";
	}

	private static void newsItem(StringBuilder out, String[] it) {
		item(out, "news_id", it[0], "news_title", it[1], "description", it[2], "news_pic", it[3], "news_url", it[4], "pubDate", it[5]);
	}

	private static void postItem(StringBuilder out, String[] p) {
		item(out, "contentId", p[0], "userId", p[1], "nickName", nickName(p[1]), "contentText", p[2], "showTime", p[3], "msgImage", p[4]);
	}

	private static void item(StringBuilder out, String... pairs) {
		out.append("<item>");
		tags(out, pairs);
		out.append("</item>");
	}

	/** No white space between tags. */
	private static void tags(StringBuilder out, String... pairs) {
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] != null) {
				out.append('<').append(pairs[i]).append('>');
				pairs[i + 1].codePoints().forEach(c -> out.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;"
						: c > 126 ? "&#" + c + ";" : String.valueOf((char) c)));
				out.append("</").append(pairs[i]).append('>');
			}
		}
	}

	private static byte[] xml(StringBuilder out) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + out + "</root>").getBytes(StandardCharsets.UTF_8);
	}

	private static String json(String... pairs) {
		StringBuilder out = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2) {
			out.append(i == 0 ? "\"" : ",\"").append(pairs[i]).append("\":\"");
			for (char c : pairs[i + 1].toCharArray()) {
				out.append(c == '"' || c == '\\' ? "\\" + c : c > 126 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			}
			out.append('"');
		}
		return out.append('}').toString();
	}

	/** Query or form values, URL-encoded in GBK as BlogStaticValues.formatURL does. */
	private static Map<String, String> form(String raw) throws IOException {
		Map<String, String> values = new HashMap<>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				values.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "GBK"));
			}
		}
		return values;
	}

	private static void send(HttpExchange ex, byte[] body, String type) throws IOException {
		send(ex, body == null ? 404 : 200, body == null ? "none".getBytes() : body, type);
	}

	private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
