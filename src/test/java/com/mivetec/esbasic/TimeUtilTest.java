/*
 * Checks TimeUtil's server-time reading and expiry decision against a local HTTP server that
 * records the SOAP request and returns a canned reply. stop() stops the server and clears the
 * proxy properties, so no later test sends its request to a closed port.
 */
package com.mivetec.esbasic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class TimeUtilTest {

	private static final String TIME = "2026-03-04T05:06:07";

	private HttpServer server;
	private String request;

	// A service on a free loopback port, reached through the JVM's proxy settings
	private void serve(String response) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The recorded request is the SOAPAction header, a space, then the body, which the
			// assertions below match by prefix and substring.
			request = exchange.getRequestHeaders().getFirst("SOAPAction") + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] body = response.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		proxy(server.getAddress().getPort());
	}

	private static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@After
	public void stop() {
		if (server != null) {
			server.stop(0);
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void serverTimeDecidesExpiry() throws Exception {
		serve("<?xml version=\"1.0\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><GetTimeResponse xmlns=\"http://www.vendor.example/\"><GetTimeResult>" + TIME
				+ "</GetTimeResult></GetTimeResponse></soap:Body></soap:Envelope>");
		long time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(TIME).getTime();
		// Both sides parse the same text with the same pattern in the default time zone, so the
		// instants agree.
		assertEquals(new Timestamp(time), TimeUtil.getSystemTime());
		assertTrue(request.startsWith("http://www.vendor.example/GetTime "));
		assertTrue(request.contains("<GetTime xmlns=\"http://www.vendor.example/\""));
		// A deadline one second before the server time counts as over; one second after it does
		// not.
		assertTrue(TimeUtil.isTimeover(new Timestamp(time - 1000)));
		assertFalse(TimeUtil.isTimeover(new Timestamp(time + 1000)));
	}

	@Test
	public void answerWithoutTimeIsNotExpiry() throws Exception {
		serve("<?xml version=\"1.0\"?><Envelope><Body><Fault>no</Fault></Body></Envelope>");
		// A reply with no GetTimeResult gives null, and then even the epoch is not reported as
		// expired.
		assertNull(TimeUtil.getSystemTime());
		assertFalse(TimeUtil.isTimeover(new Timestamp(0)));
	}

	@Test
	public void noServiceIsNotExpiry() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		proxy(port);
		// The socket was closed on leaving the try, so nothing listens on this port and the call
		// cannot connect; isTimeover answers false instead of throwing.
		assertFalse(TimeUtil.isTimeover(new Timestamp(0)));
	}
}
