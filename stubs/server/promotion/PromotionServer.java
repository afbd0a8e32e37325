// Stand-in for the remote-config server that InAppCampaignPromotionUtil reads (stubs/): serves the
// files of one folder over HTTP on 127.0.0.1 (here promotion.json, the campaign list, and
// promotion.png, its image), as the real server serves them.
package promotion;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class PromotionServer {
    /** The folder of this file, which holds the shipped campaign file and image. */
    public static final Path FOLDER = Path.of("stubs/server/promotion").toAbsolutePath();

    /** Serves the folder's files on 127.0.0.1 at the port (0: any free one) until stopped. */
    public static HttpServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file);
                exchange.getResponseHeaders().set("Content-Type",
                        file.toString().endsWith(".json") ? "application/json" : "image/png");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }
}
