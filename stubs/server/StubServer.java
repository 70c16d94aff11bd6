// Replacement for the app's two servers, which can't be had here: the quotes server
// (quotes.example/quotes/index.php) and the house-ads page (ads.example/pr/index2.php) with its images.
// It listens on 127.0.0.1 port 80 and answers from the data files beside it; stubs/hosts points both
// host names at this machine. Start it from the project's root with: java stubs/server/StubServer.java
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class StubServer {

	static final Path DIR = Paths.get("stubs", "server");

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Serving quotes.example and ads.example on 127.0.0.1:80");
	}

	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/quotes/index.php", StubServer::quotes);
		server.createContext("/pr/index2.php", StubServer::ads);
		server.createContext("/pr/images/", StubServer::image);
		server.start();
		return server;
	}

	// POST id=N: the quotes whose id is greater than N as {"quotes":[...]}, or "\t\t0" when none is
	static void quotes(HttpExchange exchange) throws IOException {
		int id = 0;
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : form.split("&")) {
			if (pair.startsWith("id=")) {
				id = Integer.parseInt(URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8));
			}
		}
		StringBuilder json = new StringBuilder();
		for (String line : lines("quotes.tsv")) {
			String[] field = line.split("\t");
			if (Integer.parseInt(field[0]) > id) {
				json.append(json.length() == 0 ? "" : ",").append("{\"id\":\"").append(field[0])
						.append("\",\"quote\":\"").append(escape(field[1]))
						.append("\",\"author\":\"").append(escape(field[2])).append("\"}");
			}
		}
		send(exchange, "text/html", json.length() == 0 ? "\t\t0" : "{\"quotes\":[" + json + "]}");
	}

	// the house ads, each an <img src> and its <url> link, in the order of ads.tsv; a line with no image
	// gives a link alone
	static void ads(HttpExchange exchange) throws IOException {
		StringBuilder html = new StringBuilder("<html><body>\n");
		for (String line : lines("ads.tsv")) {
			String[] field = line.split("\t");
			if (!field[0].isEmpty()) {
				html.append("<img src=\"http://ads.example/pr/images/").append(field[0]).append("\">");
			}
			html.append("<url>").append(field[1]).append("</url>\n");
		}
		send(exchange, "text/html", html.append("</body></html>").toString());
	}

	static void image(HttpExchange exchange) throws IOException {
		Path file = DIR.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
		if (!Files.isRegularFile(file)) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, Files.size(file));
		try (OutputStream out = exchange.getResponseBody()) {
			Files.copy(file, out);
		}
	}

	static List<String> lines(String name) throws IOException {
		List<String> lines = Files.readAllLines(DIR.resolve(name), StandardCharsets.UTF_8);
		lines.removeIf(String::isBlank);
		return lines;
	}

	static String escape(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	static void send(HttpExchange exchange, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
