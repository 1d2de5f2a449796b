/*
 * Working replacement for the courier back end (the real one can't be had): /CommandHandler.ashx
 * and the app's download and image files, on com.sun.net.httpserver, with its state in memory,
 * seeded from courier-data.json beside it. The app reaches it through Java's proxy settings
 * (http.proxyHost/http.proxyPort), with its own host names unchanged.
 *
 * A request is a form POST: Class (optional), Function and Params (one JSON object). A reply is
 * {"ResultFlag":"1","ErrorMessage":"","MessageContent":{"ResponseStatus":{"Code":"1","Message":..},"Result":..}};
 * Code "0" with the reason when the call was refused; ResultFlag "0" for an unknown function or a
 * missing parameter.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

import javax.imageio.ImageIO;

public class CourierServer {
	/** the host of the app's files, as the app names them */
	public static final String FILE_HOST = "http://app.courier.example";
	static final int NOTICE_PAGE = 3;
	static final int ORDER_PAGE = 10;

	private final Gson gson = new GsonBuilder().serializeNulls().create();
	private final HttpServer server;
	private final Map<String, Function<JsonObject, JsonObject>> functions = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	private final Random random = new Random();

	// state
	public final JsonObject version;
	public final JsonArray config;
	public final JsonArray companies;
	public final JsonArray couriers;
	public final JsonArray orders;
	public final JsonArray notices;
	/** the code last sent to each phone */
	public final Map<String, String> codes = new HashMap<>();
	/** open work sessions: ActivityId to CourierId */
	public final Map<String, String> sessions = new HashMap<>();
	public final List<JsonObject> tracking = new ArrayList<>();
	public final List<JsonObject> problems = new ArrayList<>();
	public final List<JsonObject> advice = new ArrayList<>();
	final Map<String, String> recommended = new HashMap<>();
	/** the orders each courier was already told of by GetTimeOrderSimplify */
	final Map<String, List<String>> told = new HashMap<>();
	/** every request answered, as "Function Params" */
	public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
	private int nextId = 1;

	public CourierServer() throws IOException {
		this(new File("stubs/server/courier-data.json"));
	}

	public CourierServer(File data) throws IOException {
		JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		version = seed.getAsJsonObject("version");
		config = seed.getAsJsonArray("config");
		companies = seed.getAsJsonArray("companies");
		couriers = seed.getAsJsonArray("couriers");
		orders = seed.getAsJsonArray("orders");
		notices = seed.getAsJsonArray("notices");
		for (JsonElement order : orders) {
			order.getAsJsonObject().addProperty("OrderStatus", 1);
		}
		files.put("/files/Telrivia.apk", apk());
		files.put("/files/avatar.png", avatar());
		Functions.register(this);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/CommandHandler.ashx", this::command);
		server.createContext("/files/", this::file);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Sets the JVM's proxy settings so that the app's hosts reach this server. */
	public CourierServer useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		System.setProperty("http.nonProxyHosts", "");
		return this;
	}

	public void function(String name, Function<JsonObject, JsonObject> function) {
		functions.put(name, function);
	}

	private void command(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String name = form.get("Function");
		JsonObject reply;
		synchronized (this) {
			Function<JsonObject, JsonObject> function = functions.get(name);
			if (function == null) {
				reply = error("未知的方法：" + name);
			} else {
				try {
					JsonObject params = form.get("Params") == null ? new JsonObject() : JsonParser.parseString(form.get("Params")).getAsJsonObject();
					params.addProperty("_Class", form.get("Class"));
					reply = function.apply(params);
				} catch (MissingParameter e) {
					reply = error("缺少参数：" + e.getMessage());
				}
			}
		}
		send(exchange, 200, gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
		requests.add(name + " " + form.get("Params"));
	}

	private void file(HttpExchange exchange) throws IOException {
		byte[] data = files.get(exchange.getRequestURI().getPath());
		exchange.getRequestBody().readAllBytes();
		if (data == null) {
			send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, data);
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	// ---- replies

	static class MissingParameter extends RuntimeException {
		MissingParameter(String name) {
			super(name);
		}
	}

	static JsonObject error(String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("ResultFlag", "0");
		reply.addProperty("ErrorMessage", message);
		reply.addProperty("MessageContent", "");
		return reply;
	}

	static JsonObject reply(String code, String message, JsonElement result) {
		JsonObject status = new JsonObject();
		status.addProperty("Code", code);
		status.addProperty("Message", message);
		JsonObject content = new JsonObject();
		content.add("ResponseStatus", status);
		content.add("Result", result);
		JsonObject reply = new JsonObject();
		reply.addProperty("ResultFlag", "1");
		reply.addProperty("ErrorMessage", "");
		reply.add("MessageContent", content);
		return reply;
	}

	static JsonObject ok(String message, JsonElement result) {
		return reply("1", message, result);
	}

	static JsonObject refuse(String message) {
		return reply("0", message, new com.google.gson.JsonPrimitive(message));
	}

	/** the reply of GetTimeOrderSimplify when nothing is new */
	static JsonObject nothingNew() {
		JsonObject reply = new JsonObject();
		reply.addProperty("ResultFlag", "1");
		reply.addProperty("ErrorMessage", "");
		reply.addProperty("MessageContent", "0");
		return reply;
	}

	// ---- helpers for the functions

	static String param(JsonObject params, String name) {
		JsonElement value = params.get(name);
		if (value == null || value.isJsonNull()) {
			throw new MissingParameter(name);
		}
		if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
			double d = value.getAsDouble();
			if (d == Math.rint(d)) {
				return String.valueOf((long) d);
			}
		}
		return value.isJsonPrimitive() ? value.getAsString() : value.toString();
	}

	public JsonObject courierById(String id) {
		return find(couriers, "CourierId", id);
	}

	public JsonObject courierByCode(String code) {
		return find(couriers, "CourierCode", code);
	}

	public JsonObject order(String id) {
		return find(orders, "OrderId", id);
	}

	static JsonObject find(JsonArray array, String key, String value) {
		for (JsonElement element : array) {
			JsonObject object = element.getAsJsonObject();
			if (object.has(key) && value.equals(object.get(key).getAsString())) {
				return object;
			}
		}
		return null;
	}

	String companyName(String companyId) {
		JsonObject company = find(companies, "CompanyId", companyId);
		return company == null ? "" : company.get("CompanyName").getAsString();
	}

	synchronized String newId() {
		return String.valueOf(1000 + nextId++);
	}

	String newCode() {
		return String.format("%06d", random.nextInt(1000000));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Adds a waiting order to the state, as a customer would (tests and the start use it). */
	public synchronized void addOrder(JsonObject order) {
		order.addProperty("OrderStatus", 1);
		orders.add(order);
	}

	private static byte[] apk() {
		byte[] data = new byte[64 * 1024];
		new Random(7).nextBytes(data);
		data[0] = 'P';
		data[1] = 'K';
		return data;
	}

	private static byte[] avatar() throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, 0x3F7FBF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
