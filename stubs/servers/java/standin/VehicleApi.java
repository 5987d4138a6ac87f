// Stands in for the vehicle API http://api.example:8081/if9/v1/ (IF9Transaction.URL): users, vehicles
// (status, position, wake-up time, services, commands with PIN tokens, charging profile, notification
// settings, POIs sent) and the POI / charge-station search, over the state held by StandIns.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The vehicle API stand-in. Every request needs a live access token from AuthServer (else 401). A
 * command is refused (403 SERVICE_ALREADY_STARTED) while the same service of the vehicle has not ended.
 */
class VehicleApi implements HttpHandler {
	static final String BASE = "/if9/v1/";
	static final String URL = "http://api.example:8081" + BASE;
	private static int lastServiceId;

	/** A started service: "Started" until its first status read, which ends it and applies its effect. */
	static class Service {
		String id, vin, code;
		long start;
		String status = "Started", failureReason;
		Runnable effect;

		JsonObject json() {
			JsonObject o = new JsonObject();
			o.addProperty("vehicleId", vin);
			o.addProperty("customerServiceId", id);
			o.addProperty("serviceType", code);
			o.addProperty("status", status);
			o.addProperty("failureReason", failureReason);
			o.addProperty("startTime", StandIns.date(start));
			o.addProperty("statusTimestamp", StandIns.date(System.currentTimeMillis()));
			return o;
		}
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		StandIns.guard(x, this::answer);
	}

	private void answer(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		StandIns.Session s = StandIns.session(x);
		if (!path.startsWith(BASE)) {
			StandIns.reply(x, 404, null);
			return;
		}
		if (s == null) {
			StandIns.reply(x, 401, null);
			return;
		}
		String[] p = path.substring(BASE.length()).split("/");
		boolean get = "GET".equals(x.getRequestMethod());
		if (get && p.length == 1 && p[0].equals("users")) {
			JsonObject u = StandIns.users.get(StandIns.query(x).get("loginName"));
			if (u == null)
				StandIns.reply(x, 404, null);
			else if (!s.userId.equals(StandIns.str(u, "userId")))
				StandIns.reply(x, 403, null);
			else {
				JsonObject o = new JsonObject();
				for (String k : new String[] { "homeMarket", "loginName", "userId", "userType" })
					o.add(k, u.get(k));
				StandIns.reply(x, 200, o);
			}
		} else if (get && p.length == 3 && p[0].equals("users") && p[2].equals("vehicles")) {
			if (!s.userId.equals(p[1])) {
				StandIns.reply(x, StandIns.users.values().stream().anyMatch(u -> p[1].equals(StandIns.str(u, "userId"))) ? 403 : 404, null);
				return;
			}
			JsonArray list = new JsonArray();
			for (JsonObject v : StandIns.vehicles.values())
				if (p[1].equals(StandIns.str(v, "owner"))) {
					JsonObject o = new JsonObject();
					o.addProperty("userId", p[1]);
					o.add("vin", v.get("vin"));
					o.add("role", v.get("role"));
					list.add(o);
				}
			JsonObject o = new JsonObject();
			o.add("vehicles", list);
			StandIns.reply(x, 200, o);
		} else if (p.length >= 3 && p[0].equals("vehicles")) {
			JsonObject v = StandIns.vehicles.get(p[1]);
			if (v == null || !s.userId.equals(StandIns.str(v, "owner")))
				StandIns.reply(x, 404, null);
			else if (get)
				vehicleGet(x, v, p);
			else
				vehiclePost(x, v, p, StandIns.body(x), s);
		} else if (get && p.length == 12 && p[0].equals("poi") && p[2].equals("poiList") && p[3].equals("radial")) {
			search(x, p);
		} else if (get && p.length == 4 && p[0].equals("poi") && p[2].equals("poiAttributes")) {
			JsonObject poi = find(pois(p[1]), p[3]);
			if (poi == null)
				StandIns.reply(x, 404, null);
			else {
				// the phone and the ports (totals and availability)
				JsonArray attrs = new JsonArray();
				for (JsonElement a : attributes(poi))
					if (a.getAsJsonObject().get("name").getAsString().matches("PHONE|.*LEVEL.*"))
						attrs.add(a);
				JsonObject o = new JsonObject();
				o.add("attribute", attrs);
				StandIns.reply(x, 200, o);
			}
		} else {
			StandIns.reply(x, 404, null);
		}
	}

	private void vehicleGet(HttpExchange x, JsonObject v, String[] p) throws IOException {
		String vin = p[1], what = p[2];
		long now = System.currentTimeMillis();
		if (p.length == 3 && what.equals("status")) {
			JsonObject st = v.getAsJsonObject("status").deepCopy();
			String time = StandIns.date(v.get("statusTime").getAsLong());
			st.addProperty("vin", vin);
			st.addProperty("statusTimestamp", time);
			st.getAsJsonObject("tyrepressure").addProperty("timestamp", time);
			JsonObject lock = new JsonObject();
			lock.addProperty("itemKey", "DOOR_LOCK_STATUS");
			lock.addProperty("heading", "Doors");
			lock.addProperty("value", v.get("locked").getAsBoolean() ? "LOCKED" : "UNLOCKED");
			lock.addProperty("state", "OK");
			JsonObject card = new JsonObject();
			card.addProperty("timestamp", time);
			card.add("items", new JsonArray());
			card.getAsJsonArray("items").add(lock);
			st.add("reportCard", card);
			StandIns.reply(x, 200, st);
		} else if (p.length == 3 && what.equals("position")) {
			if (v.get("position").isJsonNull()) {
				StandIns.reply(x, 204, null);
				return;
			}
			JsonObject pos = v.getAsJsonObject("position").deepCopy();
			pos.addProperty("timestamp", StandIns.date(v.get("statusTime").getAsLong()));
			JsonObject o = new JsonObject();
			o.addProperty("vin", vin);
			o.add("position", pos);
			StandIns.reply(x, 200, o);
		} else if (p.length == 3 && what.equals("wakeupTime")) {
			long at = v.get("wakeupAt").getAsLong();
			JsonObject o = new JsonObject();
			o.addProperty("wakeupTime", StandIns.date(at));
			o.addProperty("state", at > now ? "ON" : "OFF");
			StandIns.reply(x, 200, o);
		} else if (p.length == 3 && what.equals("services")) {
			JsonArray ids = new JsonArray();
			for (Service sv : StandIns.services.values())
				if (sv.vin.equals(vin))
					ids.add(sv.id);
			JsonObject o = new JsonObject();
			o.add("services", ids);
			StandIns.reply(x, 200, o);
		} else if (p.length == 4 && what.equals("services")) {
			Service sv = StandIns.services.get(p[3]);
			if (sv == null || !sv.vin.equals(vin)) {
				StandIns.reply(x, 404, null);
				return;
			}
			if (sv.status.equals("Started")) {
				sv.status = sv.failureReason == null ? "Successful" : "Failed";
				if (sv.failureReason == null && sv.effect != null)
					sv.effect.run();
			}
			StandIns.reply(x, 200, sv.json());
		} else if (p.length == 3 && what.equals("chargingProfile")) {
			StandIns.reply(x, 200, v.get("chargingProfile"));
		} else if (p.length == 4 && what.equals("serviceconfig")) {
			JsonObject c = config(v, p[3]);
			StandIns.reply(x, c == null ? 404 : 200, c);
		} else {
			StandIns.reply(x, 404, null);
		}
	}

	private void vehiclePost(HttpExchange x, JsonObject v, String[] p, JsonObject body, StandIns.Session s) throws IOException {
		String vin = p[1], what = p[2];
		JsonObject status = v.getAsJsonObject("status");
		if (p.length == 5 && what.equals("users") && p[4].equals("authenticate")) {
			if (!s.userId.equals(p[3]))
				StandIns.reply(x, 404, null);
			else if (!v.get("pin").getAsString().equals(StandIns.str(body, "pin")) || StandIns.str(body, "serviceName") == null)
				StandIns.reply(x, 401, null);
			else {
				String token = UUID.randomUUID().toString();
				StandIns.pinTokens.put(token, vin);
				JsonObject o = new JsonObject();
				o.addProperty("token", token);
				StandIns.reply(x, 200, o);
			}
			return;
		}
		if (p.length == 4 && what.equals("serviceconfig")) {
			JsonObject c = config(v, p[3]);
			if (c == null) {
				StandIns.reply(x, 404, null);
				return;
			}
			JsonElement state = need(body, "state"), configuration = need(body, "configuration");
			c.add("state", state);
			c.add("configuration", configuration);
			StandIns.reply(x, 204, null);
			return;
		}
		if (p.length == 3 && what.equals("healthstatus")) {
			start(x, vin, "VHS", 200, null, () -> v.addProperty("statusTime", System.currentTimeMillis()));
			return;
		}
		String code;
		Runnable effect;
		String failure = null;
		switch (p.length == 3 ? what : "") {
		case "lock":
		case "unlock":
			code = what.equals("lock") ? "RDL" : "RDU";
			effect = () -> v.addProperty("locked", what.equals("lock"));
			break;
		case "engineOn":
		case "engineOff":
			code = what.equals("engineOn") ? "REON" : "REOFF";
			effect = () -> status.addProperty("preconditioning", what.equals("engineOn"));
			break;
		case "chargeOn":
		case "chargeOff":
			code = what.equals("chargeOn") ? "RCON" : "RCOFF";
			effect = () -> status.addProperty("charging", what.equals("chargeOn"));
			if (what.equals("chargeOn") && !status.get("pluggedIn").getAsBoolean())
				failure = "NegativeAcknowledge";
			break;
		case "honkBlink":
			code = "HBLF";
			effect = null;
			break;
		case "chargingProfile":
			code = "CP";
			JsonObject profile = need(body, "chargingProfile").getAsJsonObject();
			effect = () -> v.add("chargingProfile", profile);
			break;
		case "pois":
			code = "POI";
			JsonArray sent = need(body, "pois").getAsJsonArray();
			effect = () -> v.getAsJsonArray("pois").addAll(sent);
			break;
		default:
			StandIns.reply(x, 404, null);
			return;
		}
		if (!vin.equals(StandIns.pinTokens.get(StandIns.str(body, "token"))))
			StandIns.reply(x, 403, StandIns.error("NOT_AUTHORIZED"));
		else if (StandIns.services.values().stream().anyMatch(sv -> sv.vin.equals(vin) && sv.code.equals(code) && sv.status.equals("Started")))
			StandIns.reply(x, 403, StandIns.error("SERVICE_ALREADY_STARTED"));
		else
			start(x, vin, code, 202, failure, effect);
	}

	/** Starts a service and answers with its status and its URI in Location. */
	private void start(HttpExchange x, String vin, String code, int answer, String failure, Runnable effect) throws IOException {
		Service sv = new Service();
		sv.id = String.valueOf(++lastServiceId);
		sv.vin = vin;
		sv.code = code;
		sv.start = System.currentTimeMillis();
		sv.failureReason = failure;
		sv.effect = effect;
		StandIns.services.put(sv.id, sv);
		StandIns.reply(x, answer, sv.json(), "Location", URL + "vehicles/" + vin + "/services/" + sv.id);
	}

	/** A field of the request body; a missing one is a bad request. */
	private static JsonElement need(JsonObject body, String key) {
		if (!body.has(key) || body.get(key).isJsonNull())
			throw new IllegalStateException("Missing " + key);
		return body.get(key);
	}

	private static JsonObject config(JsonObject v, String code) {
		for (JsonElement c : v.getAsJsonArray("serviceconfig"))
			if (code.equals(StandIns.str(c.getAsJsonObject(), "serviceType")))
				return c.getAsJsonObject();
		return null;
	}

	/** POI for POIs, CHARGE for charge stations; anything else is a bad request. */
	private static JsonArray pois(String service) {
		if (service.equals("POI"))
			return StandIns.data.getAsJsonArray("pois");
		if (service.equals("CHARGE"))
			return StandIns.data.getAsJsonArray("stations");
		throw new IllegalStateException("Unknown POI service " + service);
	}

	private static JsonObject find(JsonArray pois, String id) {
		for (JsonElement e : pois)
			if (id.equals(StandIns.str(e.getAsJsonObject(), "id")))
				return e.getAsJsonObject();
		return null;
	}

	private static JsonArray attributes(JsonObject poi) {
		return poi.getAsJsonObject("poiAttributes").getAsJsonArray("attribute");
	}

	/**
	 * poi/{svc}/poiList/radial/{lat}/{lng}/{range}/{km|mi}/distance/{category|*}/{offset}/{limit}
	 * [?searchTerm="term"]: those within range, nearest first, with their distance (in the range's
	 * unit), matching the term in name, description or category; without the phone (see poiAttributes).
	 */
	private void search(HttpExchange x, String[] p) throws IOException {
		JsonArray all = pois(p[1]);
		double lat = Double.parseDouble(p[4]), lng = Double.parseDouble(p[5]), range = Double.parseDouble(p[6]);
		double unit = p[7].equals("km") ? 1 : p[7].equals("mi") ? 1.609344 : Double.NaN;
		String category = p[9];
		int offset = Integer.parseInt(p[10]), limit = Integer.parseInt(p[11]);
		if (Double.isNaN(unit))
			throw new IllegalStateException("Unknown unit " + p[7]);
		String term = StandIns.query(x).get("searchTerm");
		term = term == null ? null : term.replace("\"", "").toLowerCase(Locale.US);
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : all) {
			JsonObject poi = e.getAsJsonObject().deepCopy();
			JsonObject geo = poi.getAsJsonObject("geoPosition");
			double d = StandIns.km(lat, lng, geo.get("lat").getAsDouble(), geo.get("lng").getAsDouble()) / unit;
			String text = (poi.get("name") + " " + poi.get("description") + " " + poi.get("category")).toLowerCase(Locale.US);
			if (d > range || (!category.equals("*") && !category.equals(StandIns.str(poi, "category")))
					|| (term != null && !text.contains(term)))
				continue;
			poi.addProperty("distance", Math.round(d * 100) / 100.0);
			JsonArray attrs = attributes(poi);
			for (int i = attrs.size() - 1; i >= 0; i--)
				if (attrs.get(i).getAsJsonObject().get("name").getAsString().equals("PHONE"))
					attrs.remove(i);
			found.add(poi);
		}
		found.sort(Comparator.comparingDouble(o -> o.get("distance").getAsDouble()));
		JsonArray list = new JsonArray();
		found.stream().skip(offset).limit(limit).forEach(list::add);
		JsonObject o = new JsonObject();
		o.add("pois", list);
		StandIns.reply(x, 200, o);
	}
}
