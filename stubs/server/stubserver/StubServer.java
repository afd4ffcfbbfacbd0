/*
 * Stand-in for the servers the SDK talks to, on 127.0.0.1: the event log server (the post url
 * that BranelinAnalysisSDK.init / initSDK is given, and its /time url that answers the server's
 * clock). The real-name server is registered here too (RealNameService).
 * Runs alone: java stubserver.StubServer [port] -- prints each received event as one line.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {
    private final HttpServer server;
    private final List<JSONObject> events = new ArrayList<>();
    private final List<Map<String, String>> headers = new ArrayList<>();

    private StubServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts on 127.0.0.1; port 0 takes a free one.
     */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer stub = new StubServer(http);
        http.createContext("/time", stub::time);
        // Every other path is the event log; a longer registered prefix (the real-name
        // service's) takes its own requests.
        http.createContext("/", stub::event);
        registerServices(http);
        http.start();
        return stub;
    }

    /**
     * The one place where the other server stand-ins are registered.
     */
    private static void registerServices(HttpServer http) {
        RealNameService.register(http);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /**
     * The posted events so far, oldest first.
     */
    public List<JSONObject> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /**
     * The request headers of each posted event, in the order of events().
     */
    public List<Map<String, String>> headers() {
        synchronized (events) {
            return new ArrayList<>(headers);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void time(HttpExchange ex) throws IOException {
        answer(ex, 200, String.valueOf(System.currentTimeMillis()));
    }

    private void event(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            answer(ex, 405, "POST only");
            return;
        }
        String body = read(ex.getRequestBody());
        JSONObject event;
        try {
            event = new JSONObject(body);
        } catch (Exception e) {
            answer(ex, 400, "not JSON");
            return;
        }
        Map<String, String> h = new HashMap<>();
        for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
            h.put(e.getKey().toLowerCase(), String.join(",", e.getValue()));
        }
        synchronized (events) {
            events.add(event);
            headers.add(h);
        }
        System.out.println("event " + ex.getRequestURI().getPath() + " " + event);
        answer(ex, 200, "{\"code\":0}");
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static void answer(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in servers at " + stub.url());
    }
}
