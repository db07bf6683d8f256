// Stand-in for the authorization service (http://www.vendor.example/authorizeservice.asmx), which can't be had here.
// It answers only the SOAP GetTime call, with this machine's current local time; it grants and decides nothing.
// Run: java stubs/AuthorizeService.java PORT, then reach it through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.sun.net.httpserver.HttpServer;

public class AuthorizeService {

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String action = exchange.getRequestHeaders().getFirst("SOAPAction");
			exchange.getRequestBody().readAllBytes();
			if (!"POST".equals(exchange.getRequestMethod()) || action == null
					|| !action.replace("\"", "").equals("http://www.vendor.example/GetTime")) {
				exchange.sendResponseHeaders(400, -1);
				exchange.close();
				return;
			}
			String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
			byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
					+ "<GetTimeResponse xmlns=\"http://www.vendor.example/\"><GetTimeResult>" + now
					+ "</GetTimeResult></GetTimeResponse></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("authorization service stand-in on 127.0.0.1:" + args[0]);
	}
}
