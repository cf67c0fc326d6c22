/*
 * Stand-in for the "more apps" web server that http://moreapps.example/api/apps.php names, which
 * cannot be had here. It serves, on a loopback port, /api/apps.php as the JSON array of a data
 * file (apps.json beside this file unless another is given) and /icons/<name> from the icons
 * folder beside that file. The app keeps its address: the JVM's http.proxyHost and
 * http.proxyPort point at this server, so a request for moreapps.example reaches it.
 *
 * Run from the project root: java stubs/server/moreapps/MoreAppsServer.java [port] [data file]
 */
package moreapps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class MoreAppsServer implements HttpHandler {
    public final HttpServer server;
    public final Path dataFile;

    public MoreAppsServer(int port, Path dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Path file = null;
        String type = "image/png";
        if (path.equals("/api/apps.php")) {
            file = dataFile;
            type = "application/json";
        } else if (path.startsWith("/icons/")) {
            file = dataFile.resolveSibling("icons").resolve(Paths.get(path).getFileName().toString());
        }
        if (file == null || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/moreapps/apps.json");
        MoreAppsServer stand = new MoreAppsServer(port, data.toAbsolutePath());
        System.out.println("more-apps stand-in on 127.0.0.1:" + stand.port() + "; start the app's JVM with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + stand.port());
    }
}
