package id.co.zenlabex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sends requests to the running application as a browser does, keeping the session cookie. */
public class WebClient {

	/**
	 * Can be overridden with -Dapp.url. It must end with '/', because paths are appended directly.
	 */
	public static final String BASE = System.getProperty("app.url", "http://127.0.0.1:8080/");

	static {
		// Set once per JVM, so every HttpURLConnection sends the same session cookie.
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
	}

	/** Signs in as the realm user through the FORM login, in a new session. */
	public static String login() throws IOException {
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
		get("login.do");
		// The cookies were cleared and login.do was fetched first, so the credentials sign in a
		// fresh session.
		return post("j_security_check", "j_username=admin&j_password=admin");
	}

	public static String get(String path) throws IOException {
		return new String(bytes(path, null), "UTF-8");
	}

	public static String post(String path, String form) throws IOException {
		return new String(bytes(path, form), "UTF-8");
	}

	/** The body of a GET (form null) or a form POST; redirects are followed. */
	public static byte[] bytes(String path, String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(BASE + path).openConnection();
		if (form != null) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		// For status 400 and above the error body is read instead of throwing. A null error stream
		// gives an empty body.
		InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Reads until end of stream; the connection is not disconnected here.
		for (int n; in != null && (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		return body.toByteArray();
	}
}
