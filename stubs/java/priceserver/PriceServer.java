// Stand-in for the metal price web service, which can't be reached from here. It serves, on
// 127.0.0.1, the JSON object held in a data file (by default stubs/prices.json): one object per
// currency, each with "gold" and "silver" prices per gram. The file is read on every request.
package priceserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class PriceServer {

    private final HttpServer mServer;

    public PriceServer(final File dataFile, int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", exchange -> {
            byte[] body = Files.readAllBytes(dataFile.toPath());
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    /** The URL to store under the app's "price_url" setting. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/precious-metals.php";
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PriceServer server = new PriceServer(new File(args.length > 0 ? args[0] : "stubs/prices.json"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Serving prices at " + server.url());
    }
}
