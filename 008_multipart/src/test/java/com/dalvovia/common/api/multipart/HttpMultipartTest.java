/*
 * Runs a full round trip over local HTTP. HttpMultipartComposer writes request headers and five
 * parts through UrlConnection to an HttpServer. The server's handler parses the request with
 * HttpMultiPartParser over ExchangeConnection, collecting progress callbacks as it goes. The
 * parser and the callback lists are filled on the server's thread. The test thread reads them only
 * after getResponseCode has returned, which means the handler has already finished parsing.
 */
package com.dalvovia.common.api.multipart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HttpMultipartTest {

	// the receiving side: request headers and body in, response headers and body out
	static class ExchangeConnection implements HttpConnection {
		final HttpExchange exchange;
		ExchangeConnection(HttpExchange exchange) { this.exchange = exchange; }
		public void setHeader(String key, String value) { exchange.getResponseHeaders().set(key, value); }
		public String getHeader(String key) { return exchange.getRequestHeaders().getFirst(key); }
		public InputStream getInputStream() { return exchange.getRequestBody(); }
		public OutputStream getOutputStream() { return exchange.getResponseBody(); }
	}

	// the sending side
	static class UrlConnection implements HttpConnection {
		final HttpURLConnection connection;
		UrlConnection(HttpURLConnection connection) { this.connection = connection; }
		public void setHeader(String key, String value) { connection.setRequestProperty(key, value); }
		public String getHeader(String key) { return connection.getHeaderField(key); }
		public InputStream getInputStream() throws IOException { return connection.getInputStream(); }
		public OutputStream getOutputStream() throws IOException { return connection.getOutputStream(); }
	}

	/**
	 * Written on the server's thread and read afterwards on the test thread.
	 */
	private volatile HttpMultiPartParser parser;
	private final List<Integer> totals = new ArrayList<>(), downloaded = new ArrayList<>();

	@Test
	public void composeSendAndParse() throws Exception {
		// Port 0 picks a free port on the loopback address, and a backlog of 0 uses the system
		// default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			int status = 200;
			try {
				// Building the parser reads the whole request body; the handler does nothing else
				// before replying.
				parser = new HttpMultiPartParser(new ExchangeConnection(exchange), new ProgressNotifier() {
					public void setTotalSize(Integer totalSize) { totals.add(totalSize); }
					public void setDownloadedSize(Integer downloadedSize) { downloaded.add(downloadedSize); }
				});
			} catch (Exception e) {
				e.printStackTrace();
				// A parse failure becomes status 500, which fails the assertion on the response
				// code.
				status = 500;
			}
			// A length of -1 sends a response with no body.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
		byte[] file = new byte[10000];
		// A fixed seed gives the same 10000 random bytes on every run, covering arbitrary byte
		// values.
		new Random(1).nextBytes(file);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/").openConnection();
			// This lets the connection carry a request body.
			connection.setDoOutput(true);
			HttpMultipartComposer composer = new HttpMultipartComposer(new UrlConnection(connection));
			Properties headers = new Properties();
			headers.setProperty("X-Request", "r1");
			composer.setHeaders(headers);
			Properties partHeaders = new Properties();
			partHeaders.setProperty("Content-Type", "application/pkcs7-signature");
			partHeaders.setProperty("Content-ID", "<sig1>");
			composer.setParameter("name", "Alice");
			// The value contains "\r\n--", which looks like the start of a delimiter line. The
			// parser must split only on the full boundary.
			composer.setParameter("notes", "notes.txt", "line 1\r\n--line 2".getBytes());
			composer.setParameter("image", "pic.bin", file, "image/png");
			composer.setParameter("raw", new byte[] { 0, 1, 2 }, "application/octet-stream");
			// The Content-Type in the part headers becomes the part's content type on the
			// receiving side.
			composer.setParameter("signature", partHeaders, "sig".getBytes());
			composer.send();
			// Asking for the response code waits for the handler to reply, so parsing has finished
			// by the time the assertions below run.
			assertEquals(200, connection.getResponseCode());
		} finally {
			server.stop(0);
		}

		assertEquals("r1", parser.getHeader("X-Request"));
		assertEquals(5, parser.getAllFormData().size());
		assertEquals("Alice", new String(parser.getData("name")));
		assertNull(parser.getFileName("name"));
		assertEquals("notes.txt", parser.getFileName("notes"));
		// No type was given for this part, so this one comes from the client's guess on the ".txt"
		// extension.
		assertEquals("text/plain", parser.getContentType("notes"));
		assertEquals("line 1\r\n--line 2", new String(parser.getData("notes")));
		assertEquals("pic.bin", parser.getFileName("image"));
		assertEquals("image/png", parser.getContentType("image"));
		assertArrayEquals(file, parser.getData("image"));
		assertNull(parser.getFileName("raw"));
		assertEquals("application/octet-stream", parser.getContentType("raw"));
		assertArrayEquals(new byte[] { 0, 1, 2 }, parser.getData("raw"));
		assertEquals("application/pkcs7-signature", parser.getContentType("signature"));
		// Part headers other than the content type stay in the part's Properties.
		assertEquals("<sig1>", ((FormData) parser.getAllFormData().get("signature")).getProperties().getProperty("Content-ID"));
		assertEquals("sig", new String(parser.getData("signature")));

		// HttpURLConnection buffers a body of unknown length and sends its Content-Length, which
		// is the size the parser reports as the total.
		int total = Integer.parseInt(parser.getHeader("Content-Length"));
		// setTotalSize is called exactly once, with that length.
		assertEquals(List.of(total), totals);
		// Several progress calls show the body was read in chunks, and the last one shows every
		// byte was counted.
		assertTrue(downloaded.size() > 1);
		assertEquals(total, (int) downloaded.get(downloaded.size() - 1));
		// An unknown part name gives null instead of throwing.
		assertNull(parser.getData("missing"));
	}
}
