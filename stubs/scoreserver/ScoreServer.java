/*
 * Stand-in for the game's score server, which is not to be had: a plain HTTP server of the game's
 * own two URLs, on the JDK's com.sun.net.httpserver. The game keeps its URLs; its JVM reaches this
 * server as its HTTP proxy (-Dhttp.proxyHost, -Dhttp.proxyPort).
 *   /backend/submitscore1.asp?game=&name=&email=&country=&score=  records a score
 *   /backend/globalhighscore1.asp?game=  answers the best ten of that game, best first, each
 *   "rank name score", separated by "~~"
 * Usage: java -cp target/classes scoreserver.ScoreServer PORT
 */
package scoreserver;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class ScoreServer {

	/** One submitted score. */
	public static final class Entry {
		public final String game;
		public final String name;
		public final String email;
		public final String country;
		public final int score;

		Entry(String game, String name, String email, String country, int score) {
			this.game = game;
			this.name = name;
			this.email = email;
			this.country = country;
			this.score = score;
		}
	}

	private final HttpServer server;
	/** Every score submitted, best first. */
	private final List<Entry> entries = new ArrayList<Entry>();

	public ScoreServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/backend/submitscore1.asp", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> q = query(exchange);
				int score;
				try {
					score = Integer.parseInt(q.get("score"));
				} catch (NumberFormatException e) {
					answer(exchange, 400, "bad score");
					return;
				}
				add(new Entry(q.get("game"), q.get("name"), q.get("email"), q.get("country"), score));
				answer(exchange, 200, "ok");
			}
		});
		server.createContext("/backend/globalhighscore1.asp", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, 200, best(query(exchange).get("game"), 10));
			}
		});
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public synchronized List<Entry> entries() {
		return new ArrayList<Entry>(entries);
	}

	synchronized void add(Entry entry) {
		int i = 0;
		while (i < entries.size() && entries.get(i).score >= entry.score) {
			i++;
		}
		entries.add(i, entry);
	}

	/** The best count scores of game as "rank name score" joined by "~~". */
	synchronized String best(String game, int count) {
		StringBuilder body = new StringBuilder();
		int rank = 0;
		for (Entry e : entries) {
			if (rank == count) {
				break;
			}
			if (game != null && !game.equals(e.game)) {
				continue;
			}
			rank++;
			if (body.length() > 0) {
				body.append("~~");
			}
			body.append(rank).append(' ').append(e.name).append(' ').append(e.score);
		}
		return body.toString();
	}

	private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
		Map<String, String> values = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return values;
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		ScoreServer s = new ScoreServer(Integer.parseInt(args[0]));
		s.start();
		System.out.println("score server on 127.0.0.1:" + s.port());
	}
}
