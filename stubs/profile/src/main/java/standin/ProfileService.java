package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the name-to-UUID profile web service, a sign-in service that is not rebuilt.
 * GET {@value #PATH}NAME answers {"id":"32 hex digits","name":"NAME"}: a new version-4 UUID per
 * name, the same one on every later request for that name.
 * Run: java -cp profile-1.0.jar standin.ProfileService PORT
 */
public final class ProfileService {
    public static final String PATH = "/users/profiles/minecraft/";
    private static final Map<String, String> IDS = new ConcurrentHashMap<>();

    /** Starts the service on this machine's loopback address; port 0 picks a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(PATH, exchange -> {
            String name = exchange.getRequestURI().getPath().substring(PATH.length());
            String id = IDS.computeIfAbsent(name, key -> UUID.randomUUID().toString().replace("-", ""));
            byte[] body = ("{\"id\":\"" + id + "\",\"name\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Profile service stand-in: http://localhost:" + server.getAddress().getPort() + PATH);
    }
}
