/*
 * Stand-in for the TalkieNet licence server that DevicePreAuth asks whether the administrator has activated
 * this device (GET http://auth.server.example:8080/api/check). The real one can't be had; this one refuses
 * every device. The tests start it on this machine, where stubs/hosts points auth.server.example.
 */
package com.talkienet.auth;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AuthServer {
	private static final String REFUSAL =
			"{\"allowed\":false,\"auth_status\":\"BELUM TERDAFTAR\",\"message\":\"Perangkat belum diaktifkan.\"}";

	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 0);
		server.createContext("/api/check", exchange -> {
			byte[] body = REFUSAL.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(403, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}
}
