package com.lansato.shopserver;

import com.cj.baseframeworks.util.AES256Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the shop's server (its site API and images, URLManager's https host), which cannot
 * be had here. A JDK HttpsServer on 127.0.0.1 at a free port with a self-signed key made at start;
 * its answers are computed from shopserver/shop-data.json, whose paths are made absolute with this
 * server's own host. It keeps what the app sends (devices, tokens, account links, push reads) for
 * tests and the start to read. Device data arrives as AES256Util text in the form field p.
 */
public class ShopServer {

	/** The cookie that names the customer whose cart /gapp/cart reports. */
	public static final String CUSTOMER_COOKIE = "uid";

	public static final String RESULT_OK = "0000";
	public static final String RESULT_BAD_PARAMETER = "1001";
	public static final String RESULT_BAD_ENCRYPTION = "1002";
	public static final String RESULT_UNKNOWN_CUSTOMER = "1003";
	public static final String RESULT_NOT_FOUND = "9404";

	private static final String PASSWORD = "shopserver";
	private static final List<String> URL_KEYS = Arrays.asList("url", "imgUrl", "image", "img");

	private final JsonObject mData;
	private final HttpsServer mServer;
	private final ExecutorService mExecutor;
	private final SSLContext mClientContext;

	private String mAppVersion;
	private String mAppMinVersion;
	private final Map<String, JsonObject> mDevices = new LinkedHashMap<String, JsonObject>();
	private final Map<String, String> mPushAlerts = new HashMap<String, String>();
	private final Map<String, String> mAccountLinks = new LinkedHashMap<String, String>();
	private final Map<String, List<String>> mPushReads = new LinkedHashMap<String, List<String>>();
	private final List<String> mRequests = new ArrayList<String>();

	/**
	 * Starts a server on 127.0.0.1 at a free port.
	 */
	public static ShopServer start() throws IOException, GeneralSecurityException {
		return new ShopServer();
	}

	private ShopServer() throws IOException, GeneralSecurityException {
		try (InputStream in = ShopServer.class.getResourceAsStream("/shopserver/shop-data.json")) {
			mData = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		JsonObject android = mData.getAsJsonObject("appInfo").getAsJsonObject("android");
		mAppVersion = android.get("appVersion").getAsString();
		mAppMinVersion = android.get("appMinVersion").getAsString();

		KeyStore keyStore = makeKeyStore();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, PASSWORD.toCharArray());
		SSLContext serverContext = SSLContext.getInstance("TLS");
		serverContext.init(kmf.getKeyManagers(), null, null);

		KeyStore trustStore = KeyStore.getInstance("PKCS12");
		trustStore.load(null, null);
		trustStore.setCertificateEntry("shopserver", keyStore.getCertificate("shopserver"));
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trustStore);
		mClientContext = SSLContext.getInstance("TLS");
		mClientContext.init(null, tmf.getTrustManagers(), null);

		mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.setHttpsConfigurator(new HttpsConfigurator(serverContext));
		mServer.createContext("/", this::handle);
		mExecutor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "shop-server");
			thread.setDaemon(true);
			return thread;
		});
		mServer.setExecutor(mExecutor);
		mServer.start();
	}

	/**
	 * A self-signed RSA key for 127.0.0.1 and localhost, made by the JDK's keytool.
	 */
	private static KeyStore makeKeyStore() throws IOException, GeneralSecurityException {
		File dir = Files.createTempDirectory("shopserver").toFile();
		File file = new File(dir, "server.p12");
		try {
			Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "shopserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
					"-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
					"-keystore", file.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
					.redirectErrorStream(true).start();
			String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (process.waitFor() != 0) {
				throw new IOException("keytool failed: " + output);
			}
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(file)) {
				keyStore.load(in, PASSWORD.toCharArray());
			}
			return keyStore;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		} finally {
			file.delete();
			dir.delete();
		}
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/** "127.0.0.1:port", the value of the remote config host keys. */
	public String getHost() {
		return "127.0.0.1:" + getPort();
	}

	/** The absolute https url of a path on this server. */
	public String url(String path) {
		return "https://" + getHost() + path;
	}

	/** For HttpsURLConnection.setDefaultSSLSocketFactory: trusts this server's own certificate only. */
	public SSLSocketFactory clientSocketFactory() {
		return mClientContext.getSocketFactory();
	}

	/**
	 * The encrypted info the shop's login page hands the app (JSON uid, cartCount) for a customer of
	 * the data.
	 */
	public String loginInfo(String customerId) throws GeneralSecurityException {
		JsonObject customer = customer(customerId);
		if (customer == null) {
			throw new IllegalArgumentException("no customer " + customerId);
		}
		JsonObject info = new JsonObject();
		info.addProperty("uid", customerId);
		info.addProperty("cartCount", customer.get("cartCount").getAsInt());
		return AES256Util.AES_Encode(info.toString());
	}

	public int cartCount(String customerId) {
		return customer(customerId).get("cartCount").getAsInt();
	}

	/** The versions /appinfo/info.json reports from now on. */
	public synchronized void setAppVersions(String appVersion, String appMinVersion) {
		mAppVersion = appVersion;
		mAppMinVersion = appMinVersion;
	}

	/** The pushalert /mobileapp/devices/view answers for the device ("enabled" unless set otherwise). */
	public synchronized void setPushAlert(String deviceId, boolean enabled) {
		mPushAlerts.put(deviceId, enabled ? "enabled" : "disabled");
	}

	public synchronized String pushAlert(String deviceId) {
		String alert = mPushAlerts.get(deviceId);
		return alert != null ? alert : "enabled";
	}

	/** deviceid -> the decrypted JSON /mobileapp/devices/set received last for it. */
	public synchronized Map<String, JsonObject> devices() {
		return new LinkedHashMap<String, JsonObject>(mDevices);
	}

	public synchronized String deviceToken(String deviceId) {
		JsonObject device = mDevices.get(deviceId);
		return device != null && device.has("devicetoken") ? device.get("devicetoken").getAsString() : null;
	}

	/** deviceid -> customer id, from /mobileapp/devices/user. */
	public synchronized Map<String, String> accountLinks() {
		return new LinkedHashMap<String, String>(mAccountLinks);
	}

	/** deviceid -> the push ids it marked read, in order. */
	public synchronized Map<String, List<String>> pushReads() {
		Map<String, List<String>> reads = new LinkedHashMap<String, List<String>>();
		for (Map.Entry<String, List<String>> entry : mPushReads.entrySet()) {
			reads.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
		}
		return reads;
	}

	/** Every request received, as "METHOD /path", in order. */
	public synchronized List<String> requests() {
		return new ArrayList<String>(mRequests);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			synchronized (this) {
				mRequests.add(method + " " + path);
			}
			if ("GET".equals(method) && path.startsWith("/img/")) {
				image(exchange, path.substring("/img/".length()));
				return;
			}
			JsonObject answer;
			switch (method + " " + path) {
			case "GET /appinfo/info.json":
				answer = appInfo();
				break;
			case "GET /gapp/category":
				answer = result(withHost(mData.get("menu")));
				break;
			case "GET /gapp/search":
				answer = result(withHost(mData.get("search")));
				break;
			case "GET /gapp/cart":
				answer = cart(exchange);
				break;
			case "GET /autocomplete.php":
				answer = autocomplete(parseForm(exchange.getRequestURI().getRawQuery()));
				break;
			case "POST /mobileapp/devices/set":
				answer = deviceSet(decrypt(exchange));
				break;
			case "POST /mobileapp/devices/view":
				answer = deviceView(decrypt(exchange));
				break;
			case "POST /mobileapp/devices/user":
				answer = deviceUser(decrypt(exchange));
				break;
			case "POST /mobileapp/devices/updateRead":
				answer = updateRead(parseForm(readBody(exchange)));
				break;
			default:
				send(exchange, 404, "application/json; charset=utf-8", code(RESULT_NOT_FOUND));
				return;
			}
			send(exchange, 200, "application/json; charset=utf-8", answer);
		} finally {
			exchange.close();
		}
	}

	private synchronized JsonObject appInfo() {
		JsonObject android = new JsonObject();
		android.addProperty("appVersion", mAppVersion);
		android.addProperty("appMinVersion", mAppMinVersion);
		JsonObject data = new JsonObject();
		data.add("android", android);
		return result(data);
	}

	private JsonObject cart(HttpExchange exchange) {
		int count = 0;
		List<String> cookies = exchange.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String header : cookies) {
				for (String cookie : header.split(";")) {
					String[] pair = cookie.trim().split("=", 2);
					if (pair.length == 2 && CUSTOMER_COOKIE.equals(pair[0]) && customer(pair[1]) != null) {
						count = cartCount(pair[1]);
					}
				}
			}
		}
		JsonObject data = new JsonObject();
		data.addProperty("cartCount", count);
		return result(data);
	}

	private JsonObject autocomplete(Map<String, String> query) {
		String q = query.get("q");
		if (!"json".equals(query.get("type")) || q == null || q.trim().isEmpty()) {
			return code(RESULT_BAD_PARAMETER);
		}
		String needle = q.toLowerCase(Locale.ROOT);

		JsonArray products = new JsonArray();
		for (JsonElement element : mData.getAsJsonArray("products")) {
			JsonObject product = element.getAsJsonObject();
			if (matches(product, needle)) {
				JsonObject item = new JsonObject();
				item.add("id", product.get("id"));
				item.add("name", product.get("name"));
				item.add("price", product.get("price"));
				item.addProperty("img", url(product.get("image").getAsString()));
				item.addProperty("url", url(product.get("url").getAsString()));
				products.add(item);
			}
		}
		JsonArray categories = new JsonArray();
		for (JsonElement group : mData.getAsJsonObject("menu").getAsJsonArray("categories")) {
			findCategories(group.getAsJsonObject().getAsJsonArray("items"), needle, categories);
		}
		JsonArray pages = new JsonArray();
		for (JsonElement element : mData.getAsJsonArray("pages")) {
			if (matches(element.getAsJsonObject(), needle)) {
				pages.add(withHost(element));
			}
		}
		JsonObject all = new JsonObject();
		all.addProperty("count", products.size());
		all.addProperty("url", url("/catalogsearch/result?q=" + URLEncoder.encode(q, StandardCharsets.UTF_8)));
		JsonArray allResult = new JsonArray();
		allResult.add(all);

		JsonObject data = new JsonObject();
		data.add("products", products);
		data.add("categories", categories);
		data.add("pages", pages);
		data.add("allResult", allResult);
		return result(data);
	}

	private void findCategories(JsonArray items, String needle, JsonArray found) {
		if (items == null) {
			return;
		}
		for (JsonElement element : items) {
			JsonObject category = element.getAsJsonObject();
			if (matches(category, needle)) {
				JsonObject item = new JsonObject();
				item.add("id", category.get("id"));
				item.add("name", category.get("name"));
				item.addProperty("url", url(category.get("url").getAsString()));
				found.add(item);
			}
			findCategories(category.getAsJsonArray("items"), needle, found);
		}
	}

	private static boolean matches(JsonObject item, String needle) {
		return item.get("name").getAsString().toLowerCase(Locale.ROOT).contains(needle);
	}

	private synchronized JsonObject deviceSet(JsonObject device) {
		if (device == null) {
			return code(RESULT_BAD_ENCRYPTION);
		}
		if (!hasText(device, "deviceid") || !hasText(device, "devicetoken")) {
			return code(RESULT_BAD_PARAMETER);
		}
		mDevices.put(device.get("deviceid").getAsString(), device);
		return result(new JsonObject());
	}

	private JsonObject deviceView(JsonObject request) {
		if (request == null) {
			return code(RESULT_BAD_ENCRYPTION);
		}
		if (!hasText(request, "deviceid")) {
			return code(RESULT_BAD_PARAMETER);
		}
		JsonObject data = new JsonObject();
		data.addProperty("pushalert", pushAlert(request.get("deviceid").getAsString()));
		return result(data);
	}

	private synchronized JsonObject deviceUser(JsonObject request) {
		if (request == null) {
			return code(RESULT_BAD_ENCRYPTION);
		}
		if (!hasText(request, "deviceid") || !hasText(request, "cid")) {
			return code(RESULT_BAD_PARAMETER);
		}
		String cid = request.get("cid").getAsString();
		if (customer(cid) == null) {
			return code(RESULT_UNKNOWN_CUSTOMER);
		}
		mAccountLinks.put(request.get("deviceid").getAsString(), cid);
		return result(new JsonObject());
	}

	private synchronized JsonObject updateRead(Map<String, String> form) {
		String deviceId = form.get("deviceid");
		String id = form.get("id");
		if (deviceId == null || deviceId.isEmpty() || id == null || id.isEmpty()) {
			return code(RESULT_BAD_PARAMETER);
		}
		mPushReads.computeIfAbsent(deviceId, key -> new ArrayList<String>()).add(id);
		return result(new JsonObject());
	}

	private static boolean hasText(JsonObject object, String key) {
		return object.has(key) && object.get(key).isJsonPrimitive() && !object.get(key).getAsString().isEmpty();
	}

	/** The JSON object in the request's form field p, or null when p does not decrypt to one. */
	private static JsonObject decrypt(HttpExchange exchange) throws IOException {
		String p = parseForm(readBody(exchange)).get("p");
		if (p == null) {
			return null;
		}
		try {
			JsonElement element = JsonParser.parseString(AES256Util.AES_Decode(p));
			return element.isJsonObject() ? element.getAsJsonObject() : null;
		} catch (Exception e) {
			return null;
		}
	}

	private JsonObject customer(String customerId) {
		for (JsonElement element : mData.getAsJsonArray("customers")) {
			if (element.getAsJsonObject().get("id").getAsString().equals(customerId)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	/** A small solid-colour PNG whose colour follows the name. */
	private static void image(HttpExchange exchange, String name) throws IOException {
		if (!name.matches("[A-Za-z0-9_-]+\\.png")) {
			send(exchange, 404, "application/json; charset=utf-8", code(RESULT_NOT_FOUND));
			return;
		}
		int size = 64;
		int[] pixels = new int[size * size];
		Arrays.fill(pixels, 0x404040 | (name.hashCode() & 0xFFFFFF));
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, size, size, pixels, 0, size);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		send(exchange, 200, "image/png", bytes.toByteArray());
	}

	/** A copy of the data with every url path made absolute on this server. */
	private JsonElement withHost(JsonElement element) {
		JsonElement copy = element.deepCopy();
		absolutize(copy);
		return copy;
	}

	private void absolutize(JsonElement element) {
		if (element.isJsonArray()) {
			for (JsonElement item : element.getAsJsonArray()) {
				absolutize(item);
			}
		} else if (element.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
				JsonElement value = entry.getValue();
				if (URL_KEYS.contains(entry.getKey()) && value.isJsonPrimitive() && value.getAsString().startsWith("/")) {
					entry.setValue(new JsonPrimitive(url(value.getAsString())));
				} else {
					absolutize(value);
				}
			}
		}
	}

	private static JsonObject result(JsonElement data) {
		JsonObject answer = code(RESULT_OK);
		answer.add("resultData", data);
		return answer;
	}

	private static JsonObject code(String resultCode) {
		JsonObject answer = new JsonObject();
		answer.addProperty("resultCode", resultCode);
		return answer;
	}

	private static String readBody(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> parseForm(String text) {
		Map<String, String> form = new HashMap<String, String>();
		if (text == null || text.isEmpty()) {
			return form;
		}
		for (String pair : text.split("&")) {
			String[] parts = pair.split("=", 2);
			form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
					parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
		}
		return form;
	}

	private static void send(HttpExchange exchange, int status, String type, JsonObject answer) throws IOException {
		send(exchange, status, type, answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
	}
}
