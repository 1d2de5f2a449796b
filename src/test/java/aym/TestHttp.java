package aym;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** A loopback server for the library tests: answers each path with the bytes given, and keeps what was posted. */
public class TestHttp {
	public final HttpServer server;
	public final List<String> bodies = new ArrayList<>();

	public TestHttp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Serves body at path (a path under /slow answers after 0.7 s); a posted request body is kept in bodies. */
	public TestHttp serve(String path, int status, byte[] body) {
		server.createContext(path, exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream posted = new ByteArrayOutputStream();
			in.transferTo(posted);
			synchronized (bodies) {
				bodies.add(exchange.getRequestURI() + "\n" + posted.toString("UTF-8"));
			}
			if (path.startsWith("/slow")) {
				try {
					Thread.sleep(700);
				} catch (InterruptedException e) {
					throw new java.io.IOException(e);
				}
			}
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** Runs the main looper until the condition holds (worker threads post their results there). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
