/*
 * Stand-in for the two servers the app calls over HTTP, which can't be had here: the time function
 * (GET getRealTime, answered with this machine's current time) and FCM's legacy send endpoint
 * (POST fcm/send, whose messages are kept, printed and answered as that API does). JDK only, on
 * loopback. start() points RetrofitClient at it through the setting customer.server.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoopbackServer {
    public static final String SETTING = "customer.server";
    /** The bodies of the FCM messages sent, in order. */
    public static final List<String> sentMessages = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server == null) serve();
        System.setProperty(SETTING, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static void serve() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/getRealTime", exchange ->
                answer(exchange, "{\"time\":" + Instant.now().toEpochMilli() + "}"));
        server.createContext("/fcm/send", exchange -> {
            String message = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            sentMessages.add(message);
            System.out.println("FCM message sent: " + message);
            answer(exchange, "{\"multicast_id\":" + sentMessages.size() + ",\"success\":1,\"failure\":0,"
                    + "\"canonical_ids\":0,\"results\":[{\"message_id\":\"" + sentMessages.size() + "\"}]}");
        });
        server.start();
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
