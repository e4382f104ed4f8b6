package stubs.order;

import com.belvonix.nolohome.core.utils.AesUtil;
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
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's order server, for runs without it. It keeps orders (user, amount,
 * paid): createOrder gives an order as the server sends it to the app, AES-encrypted with the
 * shared key and carrying an RSA key to sign the pay request; POST pay/notify {"requestId":...}
 * is the payment service marking an order paid; POST pay/verify {"userid","orderid","amount"}
 * answers {"responseCode":"0000"} for a paid order of that user and amount, "1002" for an unpaid
 * or different one and "1001" for an unknown one, encrypted likewise. Point the app at it with
 * the system property nolo.base.url=http://127.0.0.1:PORT/.
 */
public class OrderServer {
    private static final class Order {
        final String userId;
        final int amount;
        boolean paid;

        Order(String userId, int amount) {
            this.userId = userId;
            this.amount = amount;
        }
    }

    private final String key;
    private final Map<String, Order> orders = new HashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final String payPrivateKey;
    private HttpServer server;

    public OrderServer(String key) throws Exception {
        this.key = key;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        payPrivateKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/pay/notify", this::notifyPaid);
        server.createContext("/pay/verify", this::verify);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * A new unpaid order for the user, as the encrypted text the app's startPayment takes.
     */
    public synchronized String createOrder(String userId, int amount) throws Exception {
        String orderId = "HW" + nextId.getAndIncrement();
        orders.put(orderId, new Order(userId, amount));
        JsonObject order = new JsonObject();
        order.addProperty("responseCode", "0000");
        order.addProperty("orderid", orderId);
        order.addProperty("amount", amount);
        order.addProperty("pay_priv_key", payPrivateKey);
        return AesUtil.encrypt(order.toString(), key);
    }

    public synchronized boolean isPaid(String orderId) {
        Order order = orders.get(orderId);
        return order != null && order.paid;
    }

    private static JsonObject read(HttpExchange exchange) {
        return JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String field(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }

    private synchronized void notifyPaid(HttpExchange exchange) throws IOException {
        Order order = orders.get(field(read(exchange), "requestId"));
        if (order != null) {
            order.paid = true;
        }
        reply(exchange, order != null ? "0000" : "1001");
    }

    private synchronized void verify(HttpExchange exchange) throws IOException {
        JsonObject request = read(exchange);
        Order order = orders.get(field(request, "orderid"));
        String code;
        if (order == null) {
            code = "1001";
        } else if (order.paid && order.userId.equals(field(request, "userid"))
                && String.valueOf(order.amount).equals(field(request, "amount"))) {
            code = "0000";
        } else {
            code = "1002";
        }
        reply(exchange, code);
    }

    private void reply(HttpExchange exchange, String responseCode) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("responseCode", responseCode);
        byte[] body;
        try {
            body = AesUtil.encrypt(answer.toString(), key).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
