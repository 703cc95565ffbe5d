// Stand-in for the servers the app reaches, which can't be reached from here: the app's own database
// server (http://busmap.example/dcnew/) and WMATA's prediction API (http://api.wmata.com/).
// The app reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so requests
// come with absolute URIs.
//   java stubs/server/stubserver/StubServer.java PORT FOLDER PREDICTIONS
// serves FOLDER's files (version.txt, busmap.sqlite) under /dcnew/, and the arrivals of the text file
// PREDICTIONS, one a line: stop id or station code,route or line,direction or destination,minutes
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class StubServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("Serving on port " + server.getAddress().getPort());
	}

	// Port 0 takes a free port
	public static HttpServer start(int port, String folder, String predictions) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/dcnew/", exchange -> {
			File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
			if (file.isFile()) {
				reply(exchange, 200, Files.readAllBytes(file.toPath()));
			} else {
				reply(exchange, 404, new byte[0]);
			}
		});
		server.createContext("/NextBusService.svc/json/jPredictions", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			if (query == null || !query.startsWith("StopID=")) {
				reply(exchange, 400, new byte[0]);
				return;
			}
			List<String> list = new ArrayList<>();
			for (String[] a : arrivals(predictions, query.substring(7))) {
				list.add("{\"RouteID\":" + quote(a[1]) + ",\"DirectionText\":" + quote(a[2]) + ",\"Minutes\":" + a[3] + "}");
			}
			reply(exchange, 200, ("{\"Predictions\":[" + String.join(",", list) + "]}").getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/StationPrediction.svc/json/GetPrediction/", exchange -> {
			List<String> list = new ArrayList<>();
			for (String[] a : arrivals(predictions, new File(exchange.getRequestURI().getPath()).getName())) {
				list.add("{\"Line\":" + quote(a[1]) + ",\"DestinationName\":" + quote(a[2]) + ",\"Min\":" + quote(a[3]) + "}");
			}
			reply(exchange, 200, ("{\"Trains\":[" + String.join(",", list) + "]}").getBytes(StandardCharsets.UTF_8));
		});
		server.start();
		return server;
	}

	private static List<String[]> arrivals(String predictions, String stop) throws IOException {
		List<String[]> found = new ArrayList<>();
		for (String line : Files.readAllLines(new File(predictions).toPath())) {
			String[] a = line.split(",", 4);
			if (a.length == 4 && a[0].equals(stop)) {
				found.add(a);
			}
		}
		return found;
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
