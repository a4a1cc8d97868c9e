// Stand-in for the maker's server at https://otplog.example, which is not here. A small HTTPS
// server on 127.0.0.1:443 (JDK only) with the self-signed key in stubs/otplog.p12; the test JVM
// maps otplog.example to 127.0.0.1 (stubs/hosts) and trusts that key (surefire's argLine).
//   GET  /api/privacy/version  -> {"version": ..., "date": ...} as given at start
//   POST /api/file/uploadUrl   -> {"url": "https://otplog.example/upload/<fileName>"}
//   PUT  /upload/<fileName>    -> stores the body as <folder>/<fileName>, answers 200
// Standalone: java com.teltebex.otpauth.stub.OtpLogServer VERSION DATE FOLDER
package com.teltebex.otpauth.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class OtpLogServer {
    private final HttpsServer server;

    public OtpLogServer(final String version, final String date, final File folder) throws Exception {
        String keyFile = System.getProperty("javax.net.ssl.trustStore", "stubs/otplog.p12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "stubpass").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyFile)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/privacy/version", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject answer = new JsonObject();
                answer.addProperty("version", version);
                answer.addProperty("date", date);
                send(exchange, 200, answer.toString());
            }
        });
        server.createContext("/api/file/uploadUrl", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject request = JsonParser.parseString(new String(read(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
                String name = new File(request.get("fileName").getAsString()).getName();
                JsonObject answer = new JsonObject();
                answer.addProperty("url", "https://otplog.example/upload/" + name);
                send(exchange, 200, answer.toString());
            }
        });
        server.createContext("/upload/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!"PUT".equals(exchange.getRequestMethod())) {
                    send(exchange, 405, "");
                    return;
                }
                String name = new File(exchange.getRequestURI().getPath()).getName();
                Files.write(new File(folder, name).toPath(), read(exchange));
                send(exchange, 200, "{}");
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static byte[] read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                data.write(buffer, 0, len);
            }
        }
        return data.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        new OtpLogServer(args[0], args[1], new File(args[2])).start();
    }
}
