// A stand-in for the KMA weather web API (newsky2.kma.go.kr, SecndSrtpdFrcstInfoService2/ForecastGrib), used by
// the tests and the launch class. A JDK HttpServer on 127.0.0.1 that the JVM's http.proxyHost/http.proxyPort lead
// the app's requests to (the app's URL stays as it is). It answers ForecastGrib in the API's JSON from the table
// in observations.txt beside it, looked up by the request's nx/ny and base_date/base_time. A test can have it spread
// its answers over lines, or answer a bare error status.
package kr.go.kma;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmaWeatherServer {
    private static final Path TABLE = Path.of("stubs/kr/go/kma/observations.txt");
    private static final String[] CATEGORIES = {"PTY", "SKY", "T1H"};

    private final List<String[]> table = new ArrayList<>();
    private final HttpServer server;
    private volatile int status = 200;
    private volatile String newline = "";

    /** Starts the server on a free port of 127.0.0.1 and points the JVM's plain-HTTP proxy at it. */
    public static KmaWeatherServer start() throws IOException {
        KmaWeatherServer kma = new KmaWeatherServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(kma.server.getAddress().getPort()));
        return kma;
    }

    private KmaWeatherServer() throws IOException {
        for (String line : Files.readAllLines(TABLE, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                table.add(line.trim().split("\\s+"));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Stops the server. The proxy settings stay on its closed port: requests are refused, none goes out. */
    public void stop() {
        server.stop(0);
    }

    /** From now on answers every request with this HTTP status and no body, as a busy server or gateway does. */
    public void answerStatus(int status) {
        this.status = status;
    }

    /** From now on spreads its JSON answers over several lines, as a server that formats them does. */
    public void formatAnswers() {
        newline = "\n";
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        if (status != 200) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        if (!uri.getPath().endsWith("/SecndSrtpdFrcstInfoService2/ForecastGrib")) {
            reply(exchange, 404, "Not Found");
            return;
        }
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(uri.getRawQuery()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String date = query.get("base_date"), time = query.get("base_time");
        String nx = query.get("nx"), ny = query.get("ny");
        // Only the presence of ServiceKey is checked, never its value. The real service answers an
        // unregistered key with an error.
        if (date == null || time == null || nx == null || ny == null || query.get("ServiceKey") == null) {
            reply(exchange, 200, error("0011", "NO_MANDATORY_REQUEST_PARAMETERS_ERROR"));
            return;
        }
        String[] row = lookUp(nx, ny, date, time);
        if (row == null) {
            reply(exchange, 200, error("0003", "NODATA_ERROR"));
            return;
        }
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < CATEGORIES.length; i++) {
            items.append(i == 0 ? "" : ",").append(newline).append("{\"baseDate\":\"").append(date)
                    .append("\",\"baseTime\":\"").append(time).append("\",\"category\":\"").append(CATEGORIES[i])
                    .append("\",\"nx\":").append(nx).append(",\"ny\":").append(ny).append(",\"obsrValue\":")
                    .append(row[4 + i]).append("}");
        }
        reply(exchange, 200, "{\"response\":{\"header\":{\"resultCode\":\"0000\",\"resultMsg\":\"OK\"}," + newline
                + "\"body\":{\"items\":{\"item\":[" + items + newline + "]},\"numOfRows\":10,\"pageNo\":1,"
                + "\"totalCount\":" + CATEGORIES.length + "}}}");
    }

    /** The row of the cell at or before the base time, one of the base date first, else one of any day. */
    private String[] lookUp(String nx, String ny, String date, String time) {
        String[] found = null;
        for (String[] row : table) {
            boolean sameDay = row[2].equals(date);
            if (row[0].equals(nx) && row[1].equals(ny) && (sameDay || row[2].equals("*"))
                    && row[3].compareTo(time) <= 0
                    && (found == null || (sameDay && found[2].equals("*"))
                    || (row[2].equals(found[2]) && row[3].compareTo(found[3]) > 0))) {
                found = row;
            }
        }
        return found;
    }

    private static String error(String code, String message) {
        return "{\"response\":{\"header\":{\"resultCode\":\"" + code + "\",\"resultMsg\":\"" + message + "\"}}}";
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = (body + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
