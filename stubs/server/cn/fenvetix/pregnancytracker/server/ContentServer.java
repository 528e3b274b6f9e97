package cn.fenvetix.pregnancytracker.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Replacement for the app's content server, which can't be had here. It runs in-process on a free
 * port of 127.0.0.1 as the HTTP proxy of this JVM (the standard http(s).proxyHost/Port settings),
 * so the app reaches it with no change to its code. For https it answers CONNECT and serves TLS
 * with the certificate the build made for the server's host (target/server.p12). Every other host
 * is refused. The replies are made by {@link ContentService}.
 */
public class ContentServer {
	public static final String KEYSTORE = "target/server.p12";
	public static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

	private final String host;
	private final ContentService service;
	private final ServerSocket serverSocket;
	private final SSLContext sslContext;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private volatile boolean contentServerUp = true;

	public ContentServer(String host, ContentService service) throws Exception {
		this.host = host;
		this.service = service;
		serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			ks.load(in, KEYSTORE_PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEYSTORE_PASSWORD);
		sslContext = SSLContext.getInstance("TLS");
		sslContext.init(kmf.getKeyManagers(), null, null);
	}

	/** Starts serving and points this JVM's proxy settings at the server. */
	public ContentServer start() {
		String port = String.valueOf(serverSocket.getLocalPort());
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", port);
		}
		System.setProperty("http.nonProxyHosts", "");
		pool.execute(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Socket socket = serverSocket.accept();
					pool.execute(() -> serve(socket));
				} catch (IOException e) {
					return;
				}
			}
		});
		return this;
	}

	/**
	 * While the content server is down, the proxy stays up and answers every request with 502 Bad
	 * Gateway, as a proxy does for a host it can't reach.
	 */
	public void setContentServerUp(boolean up) {
		contentServerUp = up;
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			String[] requestLine = readLine(in).split(" ");
			Map<String, String> headers = readHeaders(in);
			if (!contentServerUp) {
				write(s.getOutputStream(), 502, "text/plain", "content server down");
				return;
			}
			if ("CONNECT".equals(requestLine[0])) {
				// The port after the colon is dropped and only the host is compared, so a CONNECT
				// to any port of the server's host is tunneled to the same TLS service.
				String target = requestLine[1].split(":")[0];
				if (!host.equalsIgnoreCase(target)) {
					write(s.getOutputStream(), 403, "text/plain", "host refused");
					return;
				}
				s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				s.getOutputStream().flush();
				SSLSocket tls = (SSLSocket) sslContext.getSocketFactory().createSocket(s, null, s.getPort(), false);
				tls.setUseClientMode(false);
				try (SSLSocket t = tls) {
					InputStream tin = new BufferedInputStream(t.getInputStream());
					String[] inner = readLine(tin).split(" ");
					handle(inner[0], "https://" + host + inner[1], readHeaders(tin), tin, t.getOutputStream());
				}
			} else {
				handle(requestLine[0], requestLine[1], headers, in, s.getOutputStream());
			}
		} catch (Exception e) {
			// A broken connection ends only that exchange.
		}
	}

	private void handle(String method, String url, Map<String, String> headers, InputStream in, OutputStream out)
			throws IOException {
		URI uri = URI.create(url);
		if (!host.equalsIgnoreCase(uri.getHost())) {
			write(out, 403, "text/plain", "host refused");
			return;
		}
		Map<String, String> params = parseQuery(uri.getRawQuery());
		// A request body is read only by Content-Length and parsed as a form query; a chunked
		// body, which HTTP/1.1 allows, is not read, and its pairs never reach the params.
		int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
		if (length > 0) {
			params.putAll(parseQuery(new String(in.readNBytes(length), StandardCharsets.UTF_8)));
		}
		String session = null;
		String cookie = headers.get("cookie");
		if (cookie != null) {
			for (String part : cookie.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && "JSESSIONID".equals(kv[0])) {
					session = kv[1];
				}
			}
		}
		ContentService.Reply reply = service.handle(method, uri.getPath(), params, session);
		write(out, reply.status, reply.contentType, reply.body, reply.session);
	}

	private static void write(OutputStream out, int status, String contentType, String body) throws IOException {
		write(out, status, contentType, body, null);
	}

	/** Writes the reply; a session is set as the JSESSIONID cookie for the whole host. */
	private static void write(OutputStream out, int status, String contentType, String body, String session)
			throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// The reason phrase is only OK below 400 and Error from 400 up, and Connection: close ends
		// every exchange after one reply, where an HTTP/1.1 server gives a phrase per status and
		// may keep the connection open.
		String head = "HTTP/1.1 " + status + " " + (status < 400 ? "OK" : "Error") + "\r\nContent-Type: " + contentType
				+ "; charset=utf-8\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n"
				+ (session == null ? "" : "Set-Cookie: JSESSIONID=" + session + "; Path=/\r\n") + "\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(bytes);
		out.flush();
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	private static Map<String, String> readHeaders(InputStream in) throws IOException {
		Map<String, String> headers = new LinkedHashMap<String, String>();
		for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
			int colon = line.indexOf(':');
			headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
		}
		return headers;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}
}
