/*
 * STAND-IN for Spanish Wikipedia, which no machine here reaches: a small HTTP server that answers
 * 200 for /wiki/<Title> when <Title> is a line of the titles file, and 404 otherwise, to GET and
 * HEAD. It takes requests as an HTTP proxy does (the absolute URL in the request line), so Java's
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port> point CheckWikiURL's requests at it.
 * Arguments: port, titles file (one title a line, spaces as underscores).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

public class WikipediaStandIn {

    public static HttpServer start(int port, File titlesFile) throws IOException {
        final Set<String> titles = new HashSet<String>();
        for (String line : Files.readAllLines(titlesFile.toPath(), StandardCharsets.UTF_8)) {
            titles.add(line.trim());
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                boolean found = path.startsWith("/wiki/") && titles.contains(path.substring("/wiki/".length()));
                byte[] body = (found ? "found" : "not found").getBytes(StandardCharsets.UTF_8);
                if (exchange.getRequestMethod().equals("HEAD")) {
                    exchange.sendResponseHeaders(found ? 200 : 404, -1);
                } else {
                    exchange.sendResponseHeaders(found ? 200 : 404, body.length);
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Wikipedia stand-in on port " + server.getAddress().getPort());
    }
}
