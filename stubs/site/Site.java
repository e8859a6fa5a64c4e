/*
 * Stand-in for the site the app talks to (www.anime-portal.example, pn.example): a small working
 * replacement on 127.0.0.1:80 that serves handler.php, chat.php and PNtoAndroid.php from a JSON data
 * file, kept in memory while it runs. stubs/hosts points the site's hosts at it.
 * Run: java -cp <android-all jar, for org.json> stubs/site/Site.java stubs/site.json
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Site {
	public final JSONObject data;
	private final HttpServer server;

	private Site(JSONObject data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/android/handler.php", this::answer);
		server.createContext("/android/chat.php", this::answer);
		server.createContext("/android/PNtoAndroid.php", this::answer);
		server.start();
	}

	public static Site start(String file) throws IOException, JSONException {
		return new Site(new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		start(args[0]);
		System.out.println("site on 127.0.0.1:80 from " + args[0]);
	}

	private void answer(HttpExchange ex) throws IOException {
		String out;
		try {
			JSONObject in = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			synchronized (this) {
				out = ex.getRequestURI().getPath().endsWith("chat.php") ? chat(in) : befehl(in).toString();
			}
		} catch (JSONException e) {
			out = "{}";
		}
		byte[] body = out.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private String chat(JSONObject in) throws JSONException {
		JSONObject user = user(in);
		if (user == null) return "{}";
		JSONArray chat = data.getJSONArray("chat");
		if (!list(chat).contains(user.getString("Benutzername"))) chat.put(user.getString("Benutzername"));
		return new JSONObject().put("url", "http://www.chat-home.example/").toString();
	}

	private JSONObject befehl(JSONObject in) throws JSONException {
		JSONObject out = new JSONObject();
		String befehl = in.optString("befehl");
		if (befehl.equals("login")) return login(in);
		if (befehl.equals("hepisod")) return out.put("newestep", data.getString("newestep"));
		if (befehl.equals("chatuser")) return out.put("chatuser", String.join(":", list(data.getJSONArray("chat"))));
		if (befehl.equals("pngelesen")) {
			JSONObject c = find(data.getJSONArray("conversations"), in.getString("unterhaltungsid"));
			if (c != null) c.put("Gelesen", join(c.getString("Gelesen"), in.getString("userid")));
			return out;
		}
		JSONObject user = user(in);
		if (user == null) return out;
		String id = user.getString("ID");
		if (befehl.equals("newpns")) return newpns(id, Long.parseLong(in.getString("HDU")), Long.parseLong(in.getString("HDN")));
		if (befehl.equals("usernames")) {
			List<JSONObject> users = objects(data.getJSONArray("users"));
			users.sort(Comparator.comparingLong(u -> num(u, "ID")));
			JSONArray list = new JSONArray();
			for (JSONObject u : users) {
				if (num(u, "ID") > Long.parseLong(in.getString("HID")) && list.length() < 1000)
					list.put(new JSONObject().put("ID", u.getString("ID")).put("Benutzername", u.getString("Benutzername")));
			}
			return out.put("Users", list);
		}
		if (befehl.equals("sendpn")) {
			JSONObject c = find(data.getJSONArray("conversations"), in.getString("unterhaltungsid"));
			if (c == null || !ids(c.getString("Beteiligte")).contains(id)) return out.put("sendepn", 0);
			JSONArray messages = data.getJSONArray("messages");
			long next = 1;
			for (JSONObject m : objects(messages)) next = Math.max(next, num(m, "ID") + 1);
			messages.put(new JSONObject().put("ID", String.valueOf(next))
					.put("Zeitpunkt", String.valueOf(System.currentTimeMillis() / 1000)).put("Von", id)
					.put("Nachricht", in.getString("nachricht")).put("Unterhaltung", c.getString("ID")).put("Gelesen", id));
			c.put("Gelesen", id);
			return out.put("sendepn", 1);
		}
		return out;
	}

	private JSONObject login(JSONObject in) throws JSONException {
		JSONObject out = new JSONObject().put("error", "").put("id", "0");
		JSONObject user = byName(in.optString("name"));
		if (user == null) return out.put("error", "error: user does not exist");
		if (user.getString("state").equals("blocked")) return out.put("error", "error: blocked");
		if (user.getString("state").equals("not activated")) return out.put("error", "error: not activated");
		if (!user.getString("password").equals(in.optString("password"))) return out.put("error", "error: wrong password");
		return out.put("id", user.getString("ID"));
	}

	private JSONObject newpns(String id, long hdu, long hdn) throws JSONException {
		Map<String, long[]> newest = newest();
		Function<JSONObject, long[]> of = c -> newest.getOrDefault(c.optString("ID"), new long[2]);
		List<String> mine = new ArrayList<>();
		List<JSONObject> newer = new ArrayList<>();
		for (JSONObject c : objects(data.getJSONArray("conversations"))) {
			if (!ids(c.getString("Beteiligte")).contains(id)) continue;
			mine.add(c.getString("ID"));
			if (of.apply(c)[0] > hdu) newer.add(c);
		}
		newer.sort(Comparator.comparingLong(c -> of.apply(c)[0]));
		JSONArray unterhaltungen = new JSONArray();
		for (JSONObject c : newer.subList(0, Math.min(50, newer.size()))) {
			long[] n = of.apply(c);
			unterhaltungen.put(new JSONObject().put("ID", c.getString("ID")).put("Neustenachricht", String.valueOf(n[0]))
					.put("Beteiligte", c.getString("Beteiligte")).put("Betreff", c.getString("Betreff"))
					.put("Geloescht", c.getString("Geloescht")).put("Gelesen", c.getString("Gelesen"))
					.put("LetzterSender", String.valueOf(n[1])).put("Ordner", c.getString("Ordner")));
		}
		JSONArray nachrichten = new JSONArray();
		for (JSONObject m : objects(data.getJSONArray("messages"))) {
			if (num(m, "Zeitpunkt") > hdn && mine.contains(m.getString("Unterhaltung"))) nachrichten.put(m);
		}
		JSONArray anzahl = new JSONArray()
				.put(new JSONObject().put("anzUnterhaltungen", String.valueOf(unterhaltungen.length())))
				.put(new JSONObject().put("anzNachrichten", String.valueOf(nachrichten.length())))
				.put(new JSONObject().put("neueUnterhaltungen", String.valueOf(newer.size() - unterhaltungen.length())));
		return new JSONObject().put("Unterhaltungen", unterhaltungen).put("Nachrichten", nachrichten).put("Anzahl", anzahl);
	}

	/** Zeitpunkt and sender of each conversation's newest message, by conversation ID. */
	private Map<String, long[]> newest() {
		Map<String, long[]> n = new HashMap<>();
		for (JSONObject m : objects(data.optJSONArray("messages"))) {
			long[] last = n.get(m.optString("Unterhaltung"));
			if (last == null || num(m, "Zeitpunkt") >= last[0])
				n.put(m.optString("Unterhaltung"), new long[] {num(m, "Zeitpunkt"), num(m, "Von")});
		}
		return n;
	}

	private JSONObject user(JSONObject in) throws JSONException {
		JSONObject user = byName(in.optString("name"));
		boolean ok = user != null && user.getString("state").equals("active")
				&& user.getString("password").equals(in.optString("password"));
		return ok ? user : null;
	}

	private JSONObject byName(String name) {
		for (JSONObject u : objects(data.optJSONArray("users"))) {
			if (u.optString("Benutzername").equals(name)) return u;
		}
		return null;
	}

	private static JSONObject find(JSONArray a, String id) {
		for (JSONObject o : objects(a)) {
			if (o.optString("ID").equals(id)) return o;
		}
		return null;
	}

	private static String join(String ids, String id) {
		return ids(ids).contains(id) ? ids : ids.isEmpty() ? id : ids + "," + id;
	}

	private static List<String> ids(String ids) {
		return Arrays.asList(ids.split(","));
	}

	private static long num(JSONObject o, String key) {
		return Long.parseLong(o.optString(key, "0"));
	}

	private static List<String> list(JSONArray a) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) l.add(a.optString(i));
		return l;
	}

	private static List<JSONObject> objects(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
		return l;
	}
}
