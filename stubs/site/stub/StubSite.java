/*
 * Stand-in for the sites the app reads (www.mangahere.com, www.leafninja.com and the wallpaper
 * host wallpaper.stub): an HTTP proxy on 127.0.0.1 that answers each http:// URL with the file of
 * that path in the host's folder under stubs/ (a path ending in / gives its index.html), or 404.
 * start() points the JVM's http.proxyHost/http.proxyPort at it, so the app's own
 * HttpURLConnection calls reach it unchanged.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class StubSite {
	static HttpServer server;

	public static void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", StubSite::serve);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public static void stop() {
		server.stop(0);
	}

	static void serve(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = uri.getPath().endsWith("/") ? uri.getPath() + "index.html" : uri.getPath();
		File file = new File("stubs/" + uri.getHost() + path);
		if (file.isFile()) {
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		} else {
			exchange.sendResponseHeaders(404, -1);
		}
		exchange.close();
	}
}
