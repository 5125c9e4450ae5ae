// The stand-in for the app's server: it answers the app's API (Api.java, Store.java) from its own H2 rows and serves the files those rows name.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.*;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers the form POSTs the app sends (field {@code api} names the method) with {@code {"code":..,"response":..}}
 * and any GET with the file of that name from {@code files/}. The app reaches it as its HTTP proxy.
 * {@code where}, {@code option[order]} and the {@code ding+1} / {@code cai+1} values are SQL given by the app and are
 * run as given; every other value is a statement parameter.
 */
public class StoreServer {

	private static final String[] POST = {"id", "status", "content", "ding", "cai", "author", "MID", "top", "color", "review", "created", "renzheng"};
	private static final String[] POST_DETAIL = {"id", "status", "content", "ding", "cai", "author", "MID", "top", "color", "review", "created", "renzheng",
			"model", "os", "latlng", "address", "islocale"};
	private static final String[] REVIEW = {"id", "cid", "status", "content", "author", "MID", "created", "renzheng"};
	private static final String[] NOTICE = {"id", "title", "content", "created"};
	private static final String[] APP = {"id", "name", "des", "icon", "apk", "packet", "size", "type", "url", "verCode"};
	private static final String[] FOLLOW = {"id", "MID", "aMID", "username", "renzheng", "updated"};
	private static final String[] USER = {"id", "MID", "username", "renzheng", "islocale"};
	private static final String[] UPGRADE = {"ver", "url", "name", "content"};

	/** Posts with their shown-comment count and the author's verified state, so the app's where/order see those names. */
	private static final String POSTS = "SELECT c.*, (SELECT COUNT(*) FROM review r WHERE r.cid = c.id AND r.status = 1) AS review, "
			+ "COALESCE((SELECT u.renzheng FROM users u WHERE u.MID = c.MID), 0) AS renzheng FROM content c";
	private static final String REVIEWS = "SELECT r.*, COALESCE((SELECT u.renzheng FROM users u WHERE u.MID = r.MID), 0) AS renzheng FROM review r";
	private static final String FOLLOWS = "SELECT a.id, a.MID, a.aMID, COALESCE(u.username, '') AS username, COALESCE(u.renzheng, 0) AS renzheng, "
			+ "COALESCE(u.updated, 0) AS updated FROM attention a LEFT JOIN users u ON u.MID = a.aMID";

	private final String url;
	private final Connection keeper;
	private final HttpServer http;
	private final ExecutorService pool;

	private StoreServer(boolean seed) throws Exception {
		Class.forName("org.h2.Driver");
		url = "jdbc:h2:mem:standin_" + UUID.randomUUID().toString().replace("-", "") + ";DB_CLOSE_DELAY=-1;NON_KEYWORDS=TOP,VALUE";
		keeper = DriverManager.getConnection(url);
		runScript("schema.sql");
		if (seed) {
			runScript("seed.sql");
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.start();
	}

	/** Starts a server on 127.0.0.1 (ephemeral port) over a fresh in-memory database, seeded when asked. */
	public static StoreServer start(boolean seed) throws Exception {
		return new StoreServer(seed);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		try (Statement st = keeper.createStatement()) {
			st.execute("SHUTDOWN");
		} catch (Exception ignored) {
			// already closed
		}
	}

	// ---- for tests ----

	/** Marks the donation order with that trade number paid (only a test does this). */
	public void markPaid(String tradeNo) throws Exception {
		execute("UPDATE donation SET paid = 1 WHERE trade_no = ?", tradeNo);
	}

	public int execute(String sql, Object... params) throws Exception {
		try (Connection c = connect()) {
			return update(c, sql, params);
		}
	}

	/** Rows as maps whose keys are the column labels, looked up case-insensitively. */
	public List<Map<String, Object>> query(String sql, Object... params) throws Exception {
		List<Map<String, Object>> out = new ArrayList<>();
		try (Connection c = connect(); PreparedStatement st = prepare(c, sql, params); ResultSet rs = st.executeQuery()) {
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
				for (int i = 1; i <= md.getColumnCount(); i++) {
					row.put(md.getColumnLabel(i), rs.getObject(i));
				}
				out.add(row);
			}
		}
		return out;
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) {
		try {
			if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
				Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				JSONObject answer;
				try (Connection c = connect()) {
					answer = call(c, p);
				} catch (Exception e) {
					System.err.println("standin: " + p.get("api") + " failed: " + e);
					answer = reply(0, 0);
				}
				send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			} else {
				serveFile(ex);
			}
		} catch (Exception e) {
			System.err.println("standin: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " failed: " + e);
		} finally {
			ex.close();
		}
	}

	private void serveFile(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().replaceFirst("^/+", "");
		boolean ok = "GET".equalsIgnoreCase(ex.getRequestMethod()) && name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*");
		try (InputStream in = ok ? StoreServer.class.getResourceAsStream("files/" + name) : null) {
			if (in == null) {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String type = name.endsWith(".png") ? "image/png"
					: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
			send(ex, 200, type, in.readAllBytes());
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> form(String body) {
		Map<String, String> p = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	// ---- the API ----

	private JSONObject call(Connection c, Map<String, String> p) throws Exception {
		long now = System.currentTimeMillis() / 1000;
		String mid = p.getOrDefault("MID", "");
		switch (p.getOrDefault("api", "")) {
		case "fucking.content.save":
			if (!p.containsKey("id")) {
				String text = p.getOrDefault("content", "");
				return text.trim().isEmpty() ? reply(0, 0) : reply(1, insert(c, "INSERT INTO content (status, content, author, MID, created, updated) "
						+ "VALUES (1, ?, ?, ?, ?, ?)", text, p.getOrDefault("author", ""), mid, now, now));
			}
			for (String col : new String[] {"ding", "cai"}) {
				if (p.containsKey(col)) {
					return done(update(c, "UPDATE content SET " + col + " = " + p.get(col) + " WHERE id = ?", num(p.get("id"))));
				}
			}
			return p.containsKey("status") ? done(update(c, "UPDATE content SET status = ? WHERE id = ?", num(p.get("status")), num(p.get("id")))) : reply(0, 0);
		case "fucking.content.getList":
			return select(c, POSTS, p.get("where"), p, POST);
		case "fucking.content.getAttentionList":
			return select(c, POSTS + " WHERE c.status = 1 AND c.MID IN (SELECT aMID FROM attention WHERE MID = ?)", null, p, POST, mid);
		case "fucking.content.get":
			return one(c, "SELECT t.*, u.model, u.os, u.latlng, u.address, u.islocale FROM (" + POSTS + ") t LEFT JOIN users u ON u.MID = t.MID "
					+ "WHERE t.id = ? AND t.status <= 1", POST_DETAIL, num(p.get("id")));
		case "fucking.review.save":
			if (p.containsKey("id")) {
				return done(update(c, "UPDATE review SET status = ? WHERE id = ?", num(p.getOrDefault("status", "2")), num(p.get("id"))));
			}
			String text = p.getOrDefault("content", "");
			return text.trim().isEmpty() ? reply(0, 0) : reply(1, insert(c, "INSERT INTO review (cid, status, content, author, MID, created) "
					+ "VALUES (?, 1, ?, ?, ?, ?)", num(p.get("cid")), text, p.getOrDefault("author", ""), mid, now));
		case "fucking.review.getList":
			return select(c, REVIEWS, p.get("where"), p, REVIEW);
		case "fucking.user.getUser":
			return getUser(c, p, mid, now);
		case "fucking.user.save":
			String col = p.containsKey("username") ? "username" : p.containsKey("islocale") ? "islocale" : null;
			if (col == null || mid.isEmpty()) {
				return reply(0, 0);
			}
			Object value = col.equals("username") ? p.get(col) : num(p.get(col));
			if (update(c, "UPDATE users SET " + col + " = ? WHERE MID = ?", value, mid) == 0) {
				insert(c, "INSERT INTO users (MID, " + col + ", created, updated) VALUES (?, ?, ?, ?)", mid, value, now, now);
			}
			return reply(1, 1);
		case "fucking.notice.getList":
			return select(c, "SELECT * FROM notice", p.get("where"), p, NOTICE);
		case "fucking.ad.check":
			return reply(scalar(c, "SELECT COUNT(*) FROM donation WHERE MID = ? AND paid = 1", mid) > 0 ? 1 : 0, 0);
		case "alipay.notify.save":
			String tradeNo = p.getOrDefault("trade_no", "");
			return tradeNo.isEmpty() ? reply(0, 0)
					: reply(1, insert(c, "INSERT INTO donation (MID, trade_no, paid, created) VALUES (?, ?, 0, ?)", mid, tradeNo, now));
		case "fucking.app.getList":
			return reply(1, rows(c, "SELECT * FROM app ORDER BY id LIMIT ? OFFSET ?", APP,
					num(p.getOrDefault("limit", "10")), num(p.getOrDefault("offset", "0"))));
		case "fucking.attention.save": {
			String aMid = p.getOrDefault("aMID", "");
			if (mid.isEmpty() || aMid.isEmpty()) {
				return reply(0, 0);
			}
			long id = scalar(c, "SELECT COALESCE(MAX(id), 0) FROM attention WHERE MID = ? AND aMID = ?", mid, aMid);
			return reply(1, id > 0 ? id : insert(c, "INSERT INTO attention (MID, aMID, created) VALUES (?, ?, ?)", mid, aMid, now));
		}
		case "fucking.attention.is":
			return reply(1, scalar(c, "SELECT COALESCE(MAX(id), 0) FROM attention WHERE MID = ? AND aMID = ?", mid, p.getOrDefault("aMID", "")));
		case "fucking.attention.delete":
			return done(update(c, "DELETE FROM attention WHERE id = ?", num(p.get("id"))));
		case "fucking.attention.getList":
			return select(c, FOLLOWS, p.get("where"), p, FOLLOW);
		case "upgrade.check.get":
			return one(c, "SELECT * FROM upgrade WHERE app = ? AND ver > ? ORDER BY ver DESC LIMIT 1", UPGRADE,
					p.getOrDefault("app", ""), num(p.getOrDefault("ver", "0")));
		default:
			return reply(0, 0);
		}
	}

	/** Creates the user when new, else refreshes its device fields; the server's name wins unless it is empty. */
	private JSONObject getUser(Connection c, Map<String, String> p, String mid, long now) throws Exception {
		if (mid.isEmpty()) {
			return reply(0, 0);
		}
		Object[] device = {num(p.getOrDefault("app_ver", "0")), p.getOrDefault("model", ""), p.getOrDefault("os", ""),
				p.getOrDefault("sdk", ""), p.getOrDefault("latlng", ""), p.getOrDefault("address", "")};
		String name = p.getOrDefault("username", "");
		List<Object> args = new ArrayList<>(Arrays.asList(name));
		args.addAll(Arrays.asList(device));
		args.addAll(Arrays.asList(now, mid));
		if (update(c, "UPDATE users SET username = CASE WHEN username = '' THEN ? ELSE username END, app_ver = ?, model = ?, os = ?, sdk = ?, "
				+ "latlng = ?, address = ?, updated = ? WHERE MID = ?", args.toArray()) == 0) {
			args.add(now);
			insert(c, "INSERT INTO users (username, app_ver, model, os, sdk, latlng, address, updated, MID, created) "
					+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", args.toArray());
		}
		return one(c, "SELECT * FROM users WHERE MID = ?", USER, mid);
	}

	// ---- SQL helpers ----

	/** SELECT * FROM (from) t WHERE where ORDER BY option[order] [LIMIT option[limit] OFFSET option[offset]]. */
	private static JSONObject select(Connection c, String from, String where, Map<String, String> p, String[] keys, Object... args) throws Exception {
		List<Object> all = new ArrayList<>(Arrays.asList(args));
		String order = p.getOrDefault("option[order]", "");
		String sql = "SELECT * FROM (" + from + ") t WHERE " + (where == null || where.trim().isEmpty() ? "1=1" : where)
				+ " ORDER BY " + (order.trim().isEmpty() ? "id DESC" : order);
		if (p.containsKey("option[limit]")) {
			sql += " LIMIT ? OFFSET ?";
			all.add(num(p.get("option[limit]")));
			all.add(num(p.getOrDefault("option[offset]", "0")));
		}
		return reply(1, rows(c, sql, keys, all.toArray()));
	}

	/** Each row as a JSON object holding the given keys (read by label; null becomes ""). */
	private static JSONArray rows(Connection c, String sql, String[] keys, Object... args) throws Exception {
		JSONArray out = new JSONArray();
		try (PreparedStatement st = prepare(c, sql, args); ResultSet rs = st.executeQuery()) {
			while (rs.next()) {
				JSONObject o = new JSONObject();
				for (String key : keys) {
					Object v = rs.getObject(key);
					o.put(key, v == null ? "" : v);
				}
				out.put(o);
			}
		}
		return out;
	}

	private static JSONObject one(Connection c, String sql, String[] keys, Object... args) throws Exception {
		JSONArray a = rows(c, sql, keys, args);
		return a.length() == 0 ? reply(0, 0) : reply(1, a.getJSONObject(0));
	}

	private static long scalar(Connection c, String sql, Object... args) throws Exception {
		try (PreparedStatement st = prepare(c, sql, args); ResultSet rs = st.executeQuery()) {
			return rs.next() ? rs.getLong(1) : 0;
		}
	}

	private static int update(Connection c, String sql, Object... args) throws Exception {
		try (PreparedStatement st = prepare(c, sql, args)) {
			return st.executeUpdate();
		}
	}

	private static long insert(Connection c, String sql, Object... args) throws Exception {
		try (PreparedStatement st = bind(c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS), args)) {
			st.executeUpdate();
			try (ResultSet keys = st.getGeneratedKeys()) {
				return keys.next() ? keys.getLong(1) : 0;
			}
		}
	}

	private static PreparedStatement prepare(Connection c, String sql, Object... args) throws Exception {
		return bind(c.prepareStatement(sql), args);
	}

	private static PreparedStatement bind(PreparedStatement st, Object... args) throws Exception {
		for (int i = 0; i < args.length; i++) {
			st.setObject(i + 1, args[i]);
		}
		return st;
	}

	private static long num(String s) {
		return Long.parseLong(s == null ? "" : s.trim());
	}

	private static JSONObject done(int changed) throws Exception {
		return reply(changed > 0 ? 1 : 0, changed);
	}

	private static JSONObject reply(int code, Object response) throws Exception {
		return new JSONObject().put("code", code).put("response", response);
	}

	private Connection connect() throws Exception {
		return DriverManager.getConnection(url);
	}

	/** Runs a script from the classpath (next to this class) on one connection: "--" lines dropped, statements end with ";" at a line end. */
	private void runScript(String name) throws Exception {
		try (InputStream in = StoreServer.class.getResourceAsStream(name); Connection c = connect(); Statement st = c.createStatement()) {
			if (in == null) {
				throw new IOException("missing resource standin/" + name);
			}
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^\\s*--.*$", "");
			for (String sql : text.split(";\\s*(\\r?\\n|$)")) {
				if (!sql.trim().isEmpty()) {
					st.execute(sql);
				}
			}
		}
	}
}
