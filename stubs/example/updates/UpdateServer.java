/*
 * Stand-in for the update server http://updates.example/download/... (JDK's HTTP server). It serves
 * the files of one folder under /download/: "version", the version file (JSON with version, text and
 * url, whose url names the APK in the folder and is written as this server's address), and the APK.
 * Start: java -cp target/classes example.updates.UpdateServer <folder> <port>
 */

package example.updates;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer implements HttpHandler {
	// the version file's url field and its value, the APK's name in the folder
	static final Pattern URL_FIELD = Pattern.compile("(\"url\"\\s*:\\s*\")([^\"]*)");
	final File folder;

	UpdateServer(File folder) {
		this.folder = folder;
	}

	public static HttpServer start(File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/download/", new UpdateServer(folder));
		server.start();
		return server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String name = new File(exchange.getRequestURI().getPath()).getName();
		File file = new File(folder, name);
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		if (name.equals("version")) {
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/download/";
			Matcher url = URL_FIELD.matcher(new String(body, StandardCharsets.UTF_8));
			body = url.replaceAll(m -> Matcher.quoteReplacement(m.group(1) + base + m.group(2)))
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
		} else
			exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Update server stand-in: http://localhost:" + server.getAddress().getPort()
				+ "/download/ serves " + args[0]);
	}
}
