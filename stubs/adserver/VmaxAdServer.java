/*
 * Stand-in for the ad view SDK's ad server (com.dorvero.android.ads): answers the ad request
 * GET /vmax/ad?adspot=ID with the data file ID (body) and ID.headers (its X-VSERV-* headers), and
 * any other path with the file of that name (second-step native ads, VAST media, images, trackers).
 * "@SERVER@" in a data file stands for this server's address. Every request is recorded.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class VmaxAdServer extends StubAdServer {
	public VmaxAdServer(File dataDir) throws IOException {
		this(dataDir, Files.createTempDirectory("vmax-ads").toFile());
	}

	private VmaxAdServer(File dataDir, File root) throws IOException {
		super(root);
		File[] files = dataDir.listFiles();
		for (File file : files == null ? new File[0] : files) {
			byte[] data = Files.readAllBytes(file.toPath());
			String text = new String(data, StandardCharsets.ISO_8859_1);
			if (text.contains("@SERVER@")) {
				data = text.replace("@SERVER@", url("")).getBytes(StandardCharsets.ISO_8859_1);
			}
			Files.write(new File(root, file.getName()).toPath(), data);
		}
	}

	/** The ad request's URL, to be set as the SDK's ad server address. */
	public String adUrl() {
		return url("/vmax/ad");
	}

	@Override
	protected String resolve(HttpExchange exchange) {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		if ("/vmax/ad".equals(path) && query != null) {
			for (String param : query.split("&")) {
				if (param.startsWith("adspot=")) {
					return "/" + param.substring("adspot=".length());
				}
			}
		}
		return path;
	}
}
