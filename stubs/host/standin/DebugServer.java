/*
 * Stand-in for the app's debug web service, which can't be had: a small HTTP server that takes
 * each message WebService.debug posts and prints it. Start it with
 *     java stubs/host/standin/DebugServer.java [port]
 * The port defaults to 8088, the one that R.string.debug_service_url names.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public class DebugServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        start(port, message -> System.out.println("debug: " + message));
        System.out.println("debug service stand-in listening on http://localhost:" + port + "/debug");
    }

    /**
     * Hands each message posted to /debug to the sink; stop the returned server when done.
     */
    public static HttpServer start(int port, Consumer<String> sink) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/debug", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                sink.accept(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        return server;
    }
}
