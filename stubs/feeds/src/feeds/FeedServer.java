/*
 * Stand-in for the spreadsheet service that serves the app's data, which can't be had here.
 * It serves, on 127.0.0.1:
 *   /feeds/list/KEY/...  an Atom list feed of the sheet KEY, built from the file KEY.tsv of its
 *                        folder: the first line names the columns (one gsx: element each), every
 *                        further line is a row, cells separated by tabs;
 *   any other path       the file of that path under its folder as it is (thumbnails, banners).
 * A sheet or file that is not there answers 404.
 *
 * Run: java stubs/feeds/src/feeds/FeedServer.java [folder (stubs/feeds/data)] [port (18765)]
 */
package feeds;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Serves a folder over HTTP on the loopback address only, until stop() is called. Paths under
 * /feeds/list/ take the next segment as KEY and render KEY.tsv as an Atom list feed. Any other
 * path returns that file's bytes. Both routes look up the file through file(), which yields null
 * for anything outside the folder, and null becomes a 404.
 */
public class FeedServer {

    public static final int PORT = 18765;
    private static final String FEED_PATH = "/feeds/list/";

    private final File folder;
    private final HttpServer server;

    public FeedServer(File folder, int port) throws IOException {
        this.folder = folder.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            final String path = exchange.getRequestURI().getPath();
            if (path.startsWith(FEED_PATH)) {
                final String key = path.substring(FEED_PATH.length()).split("/")[0];
                final File sheet = file(key + ".tsv");
                if (sheet == null) {
                    send(exchange, 404, "text/plain", "no sheet " + key);
                } else {
                    send(exchange, 200, "application/atom+xml; charset=UTF-8",
                            listFeed(key, Files.readAllLines(sheet.toPath(), StandardCharsets.UTF_8)));
                }
            } else {
                final File file = file(path);
                if (file == null) {
                    send(exchange, 404, "text/plain", "no file " + path);
                } else {
                    send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
                }
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * The file at that path under the folder, or null when there is none (or it lies outside).
     */
    private File file(String path) throws IOException {
        final File file = new File(folder, path).getCanonicalFile();
        return file.isFile() && file.getPath().startsWith(folder.getPath() + File.separator) ? file : null;
    }

    private static String listFeed(String key, List<String> lines) {
        // One stamp, taken when the request arrives, is used for the feed and every entry, not the
        // time the sheet last changed.
        final String updated = now();
        final StringBuilder xml = new StringBuilder();
        xml.append("<?xml version='1.0' encoding='UTF-8'?>\n")
                .append("<feed xmlns='http://www.w3.org/2005/Atom'")
                .append(" xmlns:gsx='http://schemas.google.com/spreadsheets/2006/extended'>\n")
                .append("<id>").append(escape(key)).append("</id>\n")
                .append("<updated>").append(updated).append("</updated>\n")
                .append("<title type='text'>").append(escape(key)).append("</title>\n");
        final String[] columns = lines.isEmpty() ? new String[0] : lines.get(0).split("\t");
        for (int row = 1; row < lines.size(); row++) {
            if (lines.get(row).trim().isEmpty()) {
                continue;
            }
            final String[] cells = lines.get(row).split("\t", -1);
            xml.append("<entry>\n<id>").append(escape(key)).append('/').append(row).append("</id>\n")
                    .append("<updated>").append(updated).append("</updated>\n")
                    .append("<title type='text'>").append(escape(cells[0])).append("</title>\n")
                    .append("<content type='text'></content>\n");
            for (int i = 0; i < columns.length; i++) {
                // Element names are the header cells only trimmed, with case and inner characters
                // kept as written.
                final String name = columns[i].trim();
                xml.append("<gsx:").append(name).append('>')
                        .append(escape(i < cells.length ? cells[i] : ""))
                        .append("</gsx:").append(name).append(">\n");
            }
            xml.append("</entry>\n");
        }
        return xml.append("</feed>\n").toString();
    }

    private static String now() {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&apos;").replace("\"", "&quot;");
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        final File folder = new File(args.length > 0 ? args[0] : "stubs/feeds/data");
        final int port = args.length > 1 ? Integer.parseInt(args[1]) : PORT;
        new FeedServer(folder, port);
        System.out.println("Serving " + folder + " on http://127.0.0.1:" + port + "/");
    }
}
