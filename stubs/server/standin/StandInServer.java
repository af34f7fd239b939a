/*
 * Stand-in for the app's data server and its device-registration server, which can't be reached
 * from here. It listens on a loopback port of its own and serves only what the app calls:
 *   GET  /xml/xml.zip            a zip of the folder, made on request (entries such as hs/hs_001.xml)
 *   GET  /xml/PATH               the folder's file at PATH
 *   GET  /ImportantNotices.json  the folder's file of that name
 *   POST (any other path)        a device registration: form fields token and option; answers 0
 *                                when a token was given, 1 when it is empty
 * Anything the folder lacks is 404. Set the app's "kaigaianzen.server.origin" property to origin().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StandInServer implements AutoCloseable {
    private final HttpServer server;
    private final Path folder;
    /** Every request received, as "METHOD /path". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The form of every registration received. */
    public final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<>());
    /** The reply to each registration, in the same order. */
    public final List<String> replies = Collections.synchronizedList(new ArrayList<>());

    public StandInServer(Path folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String origin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String reply = form.getOrDefault("token", "").isEmpty() ? "1" : "0";
            replies.add(reply);
            registrations.add(form);
            send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/xml/xml.zip")) {
            send(exchange, 200, zipFolder());
        } else if (path.startsWith("/xml/") || path.equals("/ImportantNotices.json")) {
            Path file = folder.resolve(path.substring(path.startsWith("/xml/") ? 5 : 1));
            if (Files.isRegularFile(file)) {
                send(exchange, 200, Files.readAllBytes(file));
            } else {
                send(exchange, 404, new byte[0]);
            }
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private byte[] zipFolder() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(folder)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                zip.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
