package com.pribelix.android.library;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The OtherLevels servers for tests and examples: one HttpServer on 127.0.0.1 (port 0) that the server
 * setting points at; it answers a path prefix as the run says (else 404), keeping "METHOD path?query body".
 */
public final class OLServer {
	private static HttpServer sServer;
	/**
	 * Keyed by path prefix. When several prefixes match a path, the one met last in iteration
	 * wins.
	 */
	private static final Map<String, Object[]> sAnswers = new ConcurrentHashMap<>();
	/**
	 * The server thread adds while the test thread reads, hence a copy-on-write list.
	 */
	public static final List<String> received = new CopyOnWriteArrayList<>();

	// Starts the server once (URLs built from the setting keep its port), forgetting earlier runs.
	public static synchronized void start() throws IOException {
		sAnswers.clear();
		received.clear();
		if (null == sServer) {
			// Port 0 takes any free port; a backlog of 0 takes the system default.
			sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			sServer.createContext("/", OLServer::handle);
			sServer.start();
			// Set only once, since the server and its port last for the whole JVM.
			System.setProperty(OLSettings.SERVER_PROPERTY, "http://127.0.0.1:" + sServer.getAddress().getPort());
		}
	}

	public static void answer(String pathPrefix, int status, String body) {
		sAnswers.put(pathPrefix, new Object[] {status, body});
	}

	public static List<String> received(String pathPrefix) {
		// Field 1 is the path with its query.
		return received.stream().filter(request -> request.split(" ")[1].startsWith(pathPrefix)).toList();
	}

	// Runs the main looper (loopj answers there) until done (10 s at most), then lets late requests in.
	public static void await(BooleanSupplier done) throws InterruptedException {
		await(Duration.ZERO, done);
	}

	// The same, moving the clock on by step each time, for the code's own delays (the geodata wait).
	public static void await(Duration step, BooleanSupplier done) throws InterruptedException {
		// 500 rounds of 20 ms give about 10 s. A timeout just falls through, leaving the caller's
		// assertions to fail.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(step);
			Thread.sleep(20);
		}
		// The last sleep and idle let callbacks of late answers run before the test checks.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		received.add(exchange.getRequestMethod() + " " + path + (null == query ? "" : "?" + query) + " " + body);
		Object[] answer = new Object[] {404, ""};
		for (Map.Entry<String, Object[]> entry : sAnswers.entrySet()) {
			if (path.startsWith(entry.getKey())) {
				answer = entry.getValue();
			}
		}
		byte[] bytes = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
		// With HttpServer, -1 means no body; 0 would mean a chunked body.
		exchange.sendResponseHeaders((Integer) answer[0], bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
