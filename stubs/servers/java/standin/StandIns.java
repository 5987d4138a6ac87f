// Stands in for the app's three outside servers (authorization server, vehicle API, NREL station search):
// starts them on 127.0.0.1 and holds their state, loaded from stubs/servers/data.json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Entry point: start() serves auth https on 8080, the vehicle API http on 8081 and NREL http on 80
 * (once per JVM), reset() reloads the data. Paths are relative to the repository root.
 */
public class StandIns {
	static final String DATA = "stubs/servers/data.json";
	static final Object LOCK = new Object();
	private static boolean started;

	/** Live state, rebuilt by reset(). */
	static JsonObject data;
	static Map<String, JsonObject> users = new HashMap<>(), vehicles = new LinkedHashMap<>();
	/** Access token (and refresh token) to session. */
	static Map<String, Session> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();
	/** PIN token to the vin it was issued for. */
	static Map<String, String> pinTokens = new HashMap<>();
	static Map<String, VehicleApi.Service> services = new LinkedHashMap<>();

	static class Session {
		String login, userId, access, refresh;
		long expires;
	}

	public static synchronized void start() throws Exception {
		if (started)
			return;
		reset();
		AuthServer.create(8080).start();
		serve(8081, new VehicleApi());
		serve(80, new NrelServer());
		started = true;
	}

	/** Reloads data.json and forgets tokens, services and sent POIs. */
	public static void reset() throws IOException {
		synchronized (LOCK) {
			data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)).getAsJsonObject();
			users.clear();
			vehicles.clear();
			accessTokens.clear();
			refreshTokens.clear();
			pinTokens.clear();
			services.clear();
			for (JsonElement u : data.getAsJsonArray("users"))
				users.put(str(u.getAsJsonObject(), "loginName"), u.getAsJsonObject());
			long now = System.currentTimeMillis();
			for (JsonElement e : data.getAsJsonArray("vehicles")) {
				JsonObject v = e.getAsJsonObject();
				v.addProperty("statusTime", now);
				v.addProperty("wakeupAt", now + v.get("sleepMinutes").getAsLong() * 60000);
				v.add("pois", new JsonArray());
				for (String k : new String[] { "chargingProfile", "serviceconfig" })
					if (!v.has(k))
						v.add(k, data.get(k).deepCopy());
				vehicles.put(str(v, "vin"), v);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Stand-ins up: auth https://auth.example:8080, vehicle API http://api.example:8081, NREL http://developer.nrel.gov:80");
		Thread.currentThread().join();
	}

	// Accessors for tests

	/** The live state of a vehicle: locked, status (charging, preconditioning...), chargingProfile, serviceconfig, pois sent. */
	public static JsonObject vehicle(String vin) {
		synchronized (LOCK) {
			return vehicles.get(vin);
		}
	}

	public static boolean locked(String vin) {
		return vehicle(vin).get("locked").getAsBoolean();
	}

	public static boolean charging(String vin) {
		return vehicle(vin).getAsJsonObject("status").get("charging").getAsBoolean();
	}

	public static boolean preconditioning(String vin) {
		return vehicle(vin).getAsJsonObject("status").get("preconditioning").getAsBoolean();
	}

	// Shared helpers

	static void serve(int port, HttpHandler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", handler);
		server.start();
	}

	/** Issues a fresh token set for a user, 1 hour long. */
	static Session issue(JsonObject user) {
		Session s = new Session();
		s.login = str(user, "loginName");
		s.userId = str(user, "userId");
		s.access = UUID.randomUUID().toString();
		s.refresh = UUID.randomUUID().toString();
		s.expires = System.currentTimeMillis() + 3600 * 1000L;
		accessTokens.put(s.access, s);
		refreshTokens.put(s.refresh, s);
		return s;
	}

	/** The session of a live access token from an "Authorization: Bearer" header, or null. */
	static Session session(HttpExchange x) {
		String h = x.getRequestHeaders().getFirst("Authorization");
		Session s = h == null || !h.startsWith("Bearer ") ? null : accessTokens.get(h.substring(7));
		return s != null && s.expires > System.currentTimeMillis() ? s : null;
	}

	/** The JSON request body; an empty body is {}; throws on malformed JSON. */
	static JsonObject body(HttpExchange x) throws IOException {
		String s = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		return s.isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
	}

	static Map<String, String> query(HttpExchange x) {
		Map<String, String> q = new HashMap<>();
		String raw = x.getRequestURI().getRawQuery();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	/** Sends the answer (no body when json is null) and closes the exchange. */
	static void reply(HttpExchange x, int code, JsonElement json, String... headers) throws IOException {
		for (int i = 0; i < headers.length; i += 2)
			x.getResponseHeaders().add(headers[i], headers[i + 1]);
		byte[] b = json == null ? new byte[0] : json.toString().getBytes(StandardCharsets.UTF_8);
		if (json != null)
			x.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(b);
		}
	}

	/** Runs a handler under the state lock; an exception answers 400 (bad input) or 500. */
	static void guard(HttpExchange x, HttpHandler h) throws IOException {
		try {
			synchronized (LOCK) {
				h.handle(x);
			}
		} catch (RuntimeException e) {
			boolean bad = e instanceof IllegalStateException || e instanceof NumberFormatException
					|| e instanceof com.google.gson.JsonParseException || e instanceof NullPointerException;
			if (bad)
				System.err.println("stand-in: 400 for " + x.getRequestURI() + ": " + e);
			else
				e.printStackTrace();
			reply(x, bad ? 400 : 500, null);
		} finally {
			x.close();
		}
	}

	static JsonObject error(String name) {
		JsonObject o = new JsonObject();
		o.addProperty("error", name);
		return o;
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** The app's date format (Utils.formatDate), in UTC. */
	static String date(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(millis));
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371.0088 * Math.asin(Math.sqrt(a));
	}
}
