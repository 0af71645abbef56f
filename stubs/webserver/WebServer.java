// Stand-in for the app's web server, which can't be had here: a small HTTP server that answers
// the addresses the app asks (ping, settings, user data, files) from a data folder.
// Start: java stubs/webserver/WebServer.java [PORT] [DATA_DIR]   (8080 and stubs/webserver/data)
package webserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

public class WebServer {
    private final Path data;
    private final HttpServer server;

    public WebServer(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/mpmob/ping.asp", ex -> send(ex, 200, "ok".getBytes(StandardCharsets.UTF_8)));
        server.createContext("/mpmob/auyouset.asp", ex -> send(ex, 200, settings(ex)));
        server.createContext("/mpmob/userad.asp", ex -> send(ex, 200, userad(query(ex))));
        server.createContext("/files/", ex -> {
            Path file = data.resolve("files").resolve(ex.getRequestURI().getPath().substring(7)).normalize();
            if (file.startsWith(data.resolve("files")) && Files.isRegularFile(file)) {
                send(ex, 200, Files.readAllBytes(file));
            } else {
                send(ex, 404, new byte[0]);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // settings.properties as <auyouset><key>value</key>...</auyouset>; {server} in a value is this server's address
    private byte[] settings(HttpExchange ex) throws IOException {
        Properties props = new Properties();
        try (Reader in = Files.newBufferedReader(data.resolve("settings.properties"))) {
            props.load(in);
        }
        String server = "http://" + ex.getRequestHeaders().getFirst("Host");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><auyouset>");
        for (String key : new TreeSet<>(props.stringPropertyNames())) {
            xml.append('<').append(key).append('>')
               .append(escape(props.getProperty(key).replace("{server}", server)))
               .append("</").append(key).append('>');
        }
        return xml.append("</auyouset>").toString().getBytes(StandardCharsets.UTF_8);
    }

    // ads.csv rows are "user,sort,title"; users.csv rows are "user,zx,jf"
    private byte[] userad(Map<String, String> q) throws IOException {
        String user = q.getOrDefault("user", "");
        String sort = q.getOrDefault("sort", "");
        long count = rows("ads.csv").stream()
                .filter(r -> r.length > 1 && r[0].equalsIgnoreCase(user) && r[1].equals(sort)).count();
        String zx = "0", jf = "0";
        for (String[] r : rows("users.csv")) {
            if (r.length > 2 && r[0].equalsIgnoreCase(user)) {
                zx = r[1];
                jf = r[2];
            }
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><userad><count>" + count + "</count><zx>"
                + escape(zx) + "</zx><jf>" + escape(jf) + "</jf></userad>";
        return xml.getBytes(StandardCharsets.UTF_8);
    }

    private List<String[]> rows(String name) throws IOException {
        Path file = data.resolve(name);
        if (!Files.exists(file)) {
            return List.of();
        }
        return Files.readAllLines(file).stream().filter(l -> !l.isBlank()).map(l -> l.trim().split("\\s*,\\s*")).toList();
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/webserver/data");
        WebServer server = new WebServer(port, data);
        System.out.println("web server stand-in on http://127.0.0.1:" + server.port() + " serving " + data.toAbsolutePath());
    }
}
