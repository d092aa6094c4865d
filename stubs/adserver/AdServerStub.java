/*
 * A plain stand-in for the ad server that com.heyzap.sdk.sup talks to (an ad service, not rebuilt
 * here). JDK only, on loopback: parameters_request.php answers with the parameter string that its
 * caller gives it, any other name is served from the folder of images that it is given, and the
 * stat scripts (show_request.php, show_action.php, click_action.php) answer with an empty 200.
 * It prints and keeps each request that it gets.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServerStub {
	public volatile String parameters = "";
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final File images;
	private final HttpServer server;

	/** Port 0 takes a free one; url() reports it. */
	public AdServerStub(int port, File images) throws IOException {
		this.images = images;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String request = exchange.getRequestMethod() + " " + uri.getPath()
				+ (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
		System.out.println("ad server: " + request);
		requests.add(request);
		String name = uri.getPath().substring(1);
		File image = new File(images, name);
		byte[] body = new byte[0];
		int status = 200;
		if (name.equals("parameters_request.php")) {
			body = parameters.getBytes(StandardCharsets.UTF_8);
		} else if (image.isFile()) {
			body = Files.readAllBytes(image.toPath());
		} else if (!name.endsWith(".php")) {
			status = 404;
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
