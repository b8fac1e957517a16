/*
 * Stand-in for the ad networks' servers (ad, media, tracking and config hosts): a small local
 * HTTP server on 127.0.0.1 that answers from data files and records every request it gets.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubAdServer {
	/** Request lines as received: method, path and query, then the body when there is one. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final File root;
	private final HttpServer server;

	/**
	 * Serves root/PATH for a request of PATH. A file root/PATH.headers, when there is one, holds
	 * the response's headers, one "Name: value" a line. A missing file answers 204.
	 */
	public StubAdServer(File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	/** The data file that answers a request; by default the request's path. */
	protected String resolve(HttpExchange exchange) {
		return exchange.getRequestURI().getPath();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI()
				+ (body.isEmpty() ? "" : "\n" + body));
		File file = new File(root, resolve(exchange));
		File headers = new File(file.getPath() + ".headers");
		if (headers.isFile()) {
			for (String line : Files.readAllLines(headers.toPath())) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					exchange.getResponseHeaders().add(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
				}
			}
		}
		if (!file.isFile()) {
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		exchange.sendResponseHeaders(200, data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}
}
