// Stands in for the authorization server https://auth.example:8080/cvp-as/v1/ (OAuthTransaction.URL):
// tokens (password and refresh grants), revoke, users/{loginId}/clients (RegisterClient).
//
// TLS material (run from the repository root):
//   keytool -genkeypair -alias auth -keyalg RSA -keysize 2048 -dname CN=auth.example -ext san=dns:auth.example \
//     -validity 36500 -storetype PKCS12 -keystore stubs/servers/auth.p12 -storepass secret -keypass secret
//   keytool -exportcert -rfc -alias auth -keystore stubs/servers/auth.p12 -storepass secret -file /tmp/auth.crt
//   keytool -importcert -noprompt -alias auth -file /tmp/auth.crt -storetype PKCS12 -keystore src/main/res/raw/a -storepass secret
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** The authorization stand-in: JSON bodies in, AuthorizationTokens JSON or a status out. */
class AuthServer implements HttpHandler {
	static final String BASE = "/cvp-as/v1/";

	static HttpsServer create(int port) throws Exception {
		char[] pass = "secret".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/servers/auth.p12")) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", new AuthServer());
		return server;
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		StandIns.guard(x, this::answer);
	}

	private void answer(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		String[] p = path.startsWith(BASE) ? path.substring(BASE.length()).split("/") : new String[0];
		if (p.length == 0) {
			StandIns.reply(x, 404, null);
		} else if (!"POST".equals(x.getRequestMethod())) {
			StandIns.reply(x, 405, null);
		} else if (p.length == 1 && p[0].equals("tokens")) {
			tokens(x, StandIns.body(x));
		} else if (p.length == 1 && p[0].equals("revoke")) {
			StandIns.Session s = StandIns.accessTokens.remove(StandIns.str(StandIns.body(x), "token"));
			if (s != null)
				StandIns.refreshTokens.remove(s.refresh);
			StandIns.reply(x, 200, null);
		} else if (p.length == 3 && p[0].equals("users") && p[2].equals("clients")) {
			JsonObject user = StandIns.users.get(p[1]);
			StandIns.Session s = StandIns.session(x);
			JsonObject body = StandIns.body(x);
			if (user == null)
				StandIns.reply(x, 404, null);
			else if (s == null)
				StandIns.reply(x, 401, null);
			else if (!s.login.equals(p[1]))
				StandIns.reply(x, 403, null);
			else if (StandIns.str(body, "deviceID") == null)
				StandIns.reply(x, 400, null);
			else {
				if (!user.has("clients"))
					user.add("clients", new JsonObject());
				user.getAsJsonObject("clients").add(StandIns.str(body, "deviceID"), body);
				StandIns.reply(x, 204, null);
			}
		} else {
			StandIns.reply(x, 404, null);
		}
	}

	/** Password or refresh grant: 200 with the tokens, 401 for unknown credentials, 400 otherwise. */
	private void tokens(HttpExchange x, JsonObject body) throws IOException {
		String grant = StandIns.str(body, "grant_type");
		JsonObject user = null;
		if ("password".equals(grant)) {
			user = StandIns.users.get(StandIns.str(body, "username"));
			if (user != null && !user.get("password").getAsString().equals(StandIns.str(body, "password")))
				user = null;
		} else if ("refresh_token".equals(grant)) {
			StandIns.Session old = StandIns.refreshTokens.remove(String.valueOf(StandIns.str(body, "refresh_token")));
			if (old != null) {
				StandIns.accessTokens.remove(old.access);
				user = StandIns.users.get(old.login);
			}
		} else {
			StandIns.reply(x, 400, null);
			return;
		}
		if (user == null) {
			StandIns.reply(x, 401, null);
			return;
		}
		StandIns.Session s = StandIns.issue(user);
		JsonObject t = new JsonObject();
		t.addProperty("token_type", "bearer");
		t.addProperty("access_token", s.access);
		t.addProperty("authorization_token", "auth-" + s.access);
		t.addProperty("refresh_token", s.refresh);
		t.addProperty("expires_in", (s.expires - System.currentTimeMillis() + 500) / 1000);
		t.addProperty("accountDN", s.login);
		StandIns.reply(x, 200, t);
	}
}
