// Stand-in for the manager server, which can't be had here: it takes what ManagerServerInteractions
// sends, keeps it in memory and shows it at GET /api/tests. Run: java stubs/ManagerServer.java [port]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ManagerServer {

    static class Test {
        int id;
        String json;
        List<String> updates = new ArrayList<>(), files = new ArrayList<>(), headers = new ArrayList<>();
        Map<String, byte[]> contents = new HashMap<>();

        public String toString() {
            return "{\"id\":" + id + ",\"json\":" + json + ",\"updates\":" + updates + ",\"files\":" + files
                    + ",\"headers\":" + headers + "}";
        }
    }

    static final List<Test> tests = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9011;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/tests", ManagerServer::handle);
        server.start();
        System.out.println("Stand-in manager server on localhost:" + port);
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        System.out.println(request);
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (request.equals("GET /api/tests")) {
            send(exchange, 200, tests.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (request.equals("POST /api/tests/json")) {
            Test test = new Test();
            test.id = tests.size() + 1;
            test.json = new String(body, StandardCharsets.UTF_8);
            tests.add(test);
            request += "/" + test.id;
        }
        String[] path = request.split("/"); // method, "api", "tests", "json" or "file", id, type
        int id = path.length > 4 && path[4].matches("\\d+") ? Integer.parseInt(path[4]) : 0;
        String type = path[path.length - 1];
        Test test = id > 0 && id <= tests.size() ? tests.get(id - 1) : null;
        if (test == null || path[0].startsWith("GET") && !test.contents.containsKey(type)) {
            send(exchange, 404, new byte[0]);
            return;
        }
        if (path[0].startsWith("GET")) {
            send(exchange, 200, test.contents.get(type));
            return;
        }
        for (String header : new String[] {"Authorization", "ReporterProject"}) {
            if (exchange.getRequestHeaders().containsKey(header)) {
                test.headers.add(quote(header + ": " + exchange.getRequestHeaders().getFirst(header)));
            }
        }
        if (request.startsWith("PUT /api/tests/json/")) {
            test.updates.add(new String(body, StandardCharsets.UTF_8));
        } else if (request.startsWith("PUT /api/tests/file/")) {
            // The part named "file" of the multipart body; ISO-8859-1 keeps one char per byte.
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = exchange.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=", "");
            int part = text.indexOf("name=\"file\"");
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(text);
            int start = text.indexOf("\r\n\r\n", part) + 4;
            byte[] content = Arrays.copyOfRange(body, start, text.indexOf("\r\n--" + boundary, start));
            test.files.add("{\"type\":" + quote(type) + ",\"name\":" + quote(name.find(part) ? name.group(1) : "")
                    + ",\"size\":" + content.length + "}");
            test.contents.put(type, content);
        }
        send(exchange, 200, ("\"" + id + "\"").getBytes(StandardCharsets.UTF_8));
    }

    static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
