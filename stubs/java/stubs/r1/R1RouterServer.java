package stubs.r1;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the R1 router's HTTP API, for runs without the router: it keeps its SSID,
 * password, channel and the MACs of the devices connected to it, answers POST /api/queryWifiInfo
 * {"mac":...} from that state and moves to its next channel on POST /api/changeChannel.
 * Point the app at it with the system property nolo.r1.host=127.0.0.1:PORT.
 */
public class R1RouterServer {
    private static final String[] CHANNELS = {"1", "6", "11", "36", "149"};

    private final String ssid;
    private final String password;
    private final Set<String> connectedMacs = new HashSet<>();
    private String channel;
    private HttpServer server;

    public R1RouterServer(String ssid, String password, String channel) {
        this.ssid = ssid;
        this.password = password;
        this.channel = channel;
    }

    /**
     * Listens on 127.0.0.1 at port (0 picks a free one) and returns the port.
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/queryWifiInfo", this::queryWifiInfo);
        server.createContext("/api/changeChannel", this::changeChannel);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void connect(String mac) {
        connectedMacs.add(mac.toLowerCase());
    }

    public synchronized String getChannel() {
        return channel;
    }

    private synchronized void queryWifiInfo(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        String mac = request.has("mac") && !request.get("mac").isJsonNull() ? request.get("mac").getAsString().toLowerCase() : "";
        JsonObject info = new JsonObject();
        info.addProperty("result", connectedMacs.contains(mac) ? "yes" : "no");
        info.addProperty("currentSSID", ssid);
        info.addProperty("currentSSIDPwd", password);
        info.addProperty("currentChannel", channel);
        JsonObject answer = new JsonObject();
        answer.add("connectedInfo", info);
        reply(exchange, answer);
    }

    private synchronized void changeChannel(HttpExchange exchange) throws IOException {
        int next = 0;
        for (int i = 0; i < CHANNELS.length; i++) {
            if (CHANNELS[i].equals(channel)) {
                next = (i + 1) % CHANNELS.length;
            }
        }
        channel = CHANNELS[next];
        JsonObject result = new JsonObject();
        result.addProperty("result", "success");
        JsonObject answer = new JsonObject();
        answer.add("changeChannel", result);
        reply(exchange, answer);
    }

    private static void reply(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
