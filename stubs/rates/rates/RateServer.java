/*
 * Stand-in for the rate server that the widget fetches from: serves GET
 * /api/v1/habboub-tools/rate on 127.0.0.1 as the JSON of a file, read again on each request so a
 * run can change it; any other path is 404. Start: java stubs/rates/rates/RateServer.java PORT FILE
 */
package rates;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public final class RateServer {
  public static final String PATH = "/api/v1/habboub-tools/rate";

  /** Starts serving file on port (0 picks a free one); the server's address tells which. */
  public static HttpServer start(int port, Path file) throws IOException {
    HttpServer server =
        HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", exchange -> {
      boolean found = "GET".equals(exchange.getRequestMethod())
          && PATH.equals(exchange.getRequestURI().getPath());
      byte[] body = found ? Files.readAllBytes(file) : "{}".getBytes();
      exchange.getResponseHeaders().set("Content-Type", "application/json");
      exchange.sendResponseHeaders(found ? 200 : 404, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException {
    HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
    System.out.println("Rate server on http://127.0.0.1:" + server.getAddress().getPort());
  }
}
