// Stands in for the NREL alt-fuel station search http://developer.nrel.gov/api/alt-fuel-stations/v1/nearest.json
// (SearchNREL): the stations of data.json ("nrel") near a point.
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
import java.util.Map;

/**
 * nearest.json?latitude=&longitude=[&radius=miles, default 5][&limit=, default 20][&fuel_type=][&status=]:
 * the stations within radius, nearest first, at most limit, each with its distance in miles.
 */
class NrelServer implements HttpHandler {
	static final String PATH = "/api/alt-fuel-stations/v1/nearest.json";

	@Override
	public void handle(HttpExchange x) throws IOException {
		StandIns.guard(x, this::answer);
	}

	private void answer(HttpExchange x) throws IOException {
		if (!PATH.equals(x.getRequestURI().getPath())) {
			StandIns.reply(x, 404, null);
			return;
		}
		// No api_key parameter is required or checked here. The real NREL developer API refuses
		// requests that lack one.
		Map<String, String> q = StandIns.query(x);
		if (q.get("latitude") == null || q.get("longitude") == null)
			throw new IllegalStateException("latitude and longitude are required");
		// SearchNREL formats with the default locale, which may put a decimal comma
		double lat = number(q.get("latitude")), lng = number(q.get("longitude"));
		double radius = q.containsKey("radius") ? number(q.get("radius")) : 5;
		int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 20;
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : StandIns.data.getAsJsonArray("nrel")) {
			JsonObject st = e.getAsJsonObject().deepCopy();
			double miles = StandIns.km(lat, lng, st.get("latitude").getAsDouble(), st.get("longitude").getAsDouble()) / 1.609344;
			if (miles > radius || !matches(q.get("fuel_type"), st, "fuel_type_code") || !matches(q.get("status"), st, "status_code"))
				continue;
			st.addProperty("distance", Math.round(miles * 1000) / 1000.0);
			found.add(st);
		}
		found.sort(Comparator.comparingDouble(o -> o.get("distance").getAsDouble()));
		JsonArray list = new JsonArray();
		found.stream().limit(limit).forEach(list::add);
		JsonObject o = new JsonObject();
		o.addProperty("latitude", lat);
		o.addProperty("longitude", lng);
		o.addProperty("total_results", found.size());
		o.add("fuel_stations", list);
		StandIns.reply(x, 200, o);
	}

	private static double number(String s) {
		return Double.parseDouble(s.replace(',', '.'));
	}

	/** A filter like fuel_type=ELEC,CNG or status=E; "all" or none lets everything through. */
	private static boolean matches(String filter, JsonObject st, String field) {
		return filter == null || filter.equalsIgnoreCase("all") || ("," + filter + ",").contains("," + StandIns.str(st, field) + ",");
	}
}
