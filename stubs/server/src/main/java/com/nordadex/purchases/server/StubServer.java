package com.nordadex.purchases.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Period;
import java.time.ZonedDateTime;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the purchases backend (see stubs/server/pom.xml): registers users, records and
 * verifies purchases against the products in server/products.json, and serves paywall pages.
 * Every request must carry the secret the clients compute over its other parameters.
 */
public class StubServer {

    private static final String SUCCESS = "200";
    private static final String REFUSED = "400";
    private static final String PAGE_NOT_FOUND = "404";
    private static final Pattern ESCAPED = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, Map<String, String>> products = new HashMap<>();
    private final Set<String> users = new HashSet<>();
    /** purchase records by purchase token */
    private final Map<String, JsonObject> purchases = new HashMap<>();

    private StubServer(int port) throws IOException {
        List<Map<String, String>> list = gson.fromJson(new InputStreamReader(
                        StubServer.class.getResourceAsStream("/server/products.json"), StandardCharsets.UTF_8),
                new TypeToken<List<Map<String, String>>>() {
                }.getType());
        for (Map<String, String> product : list) {
            products.put(product.get("productId"), product);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/subcenter/android_verify_init_user", exchange -> answer(exchange, registerUser(formParams(exchange))));
        server.createContext("/subcenter/submit_android_sub_info", exchange -> answer(exchange, submitSubInfo(formParams(exchange))));
        server.createContext("/v1/subpage", exchange -> answer(exchange, subPage(jsonParams(exchange))));
        server.createContext("/media/", this::media);
    }

    /**
     * Starts a server on 127.0.0.1; port 0 takes a free one.
     */
    public static StubServer start(int port) throws IOException {
        StubServer stubServer = new StubServer(port);
        stubServer.server.start();
        return stubServer;
    }

    public static void main(String[] args) throws IOException {
        StubServer stubServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on " + stubServer.getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized boolean isRegistered(String appUserId) {
        return users.contains(appUserId);
    }

    private synchronized JsonObject registerUser(Map<String, String> params) {
        if (!signed(params)) {
            return envelope(REFUSED, "secret mismatch", null);
        }
        users.add(params.get("appUserId"));
        JsonObject data = new JsonObject();
        data.addProperty("appUserId", params.get("appUserId"));
        return envelope(SUCCESS, "success", data);
    }

    /**
     * type 0 records each purchase as paid when the product is one of this app's, type 1
     * answers the records of the tokens (paymentStatus 0 for an unknown one).
     */
    private synchronized JsonObject submitSubInfo(Map<String, String> params) {
        if (!signed(params)) {
            return envelope(REFUSED, "secret mismatch", null);
        }
        String json = new String(Base64.getMimeDecoder().decode(params.get("purchaseInfoList")), StandardCharsets.UTF_8);
        JsonArray answers = new JsonArray();
        for (JsonElement element : gson.fromJson(json, JsonArray.class)) {
            String productId = element.getAsJsonObject().get("productId").getAsString();
            String token = element.getAsJsonObject().get("token").getAsString();
            JsonObject record = purchases.get(token);
            if (record == null && "0".equals(params.get("type")) && products.containsKey(productId)) {
                record = record(productId, token, products.get(productId));
                purchases.put(token, record);
            }
            if (record == null) {
                record = new JsonObject();
                record.addProperty("productId", productId);
                record.addProperty("paymentStatus", 0);
            }
            answers.add(record);
        }
        JsonObject data = new JsonObject();
        data.add("purchaseInfoList", answers);
        return envelope(SUCCESS, "success", data);
    }

    /**
     * Answers the page file server/pages/PAGE_ID.json, with its config as a string and
     * ${server} in it replaced by this server's url.
     */
    private JsonObject subPage(Map<String, String> params) throws IOException {
        if (!signed(params)) {
            return envelope(REFUSED, "secret mismatch", null);
        }
        String pageId = params.get("pageId");
        InputStream in = pageId == null || !pageId.matches("[A-Za-z0-9_-]+") ? null
                : StubServer.class.getResourceAsStream("/server/pages/" + pageId + ".json");
        if (in == null) {
            return envelope(PAGE_NOT_FOUND, "page not found", null);
        }
        JsonObject page = gson.fromJson(new String(readAll(in), StandardCharsets.UTF_8).replace("${server}", getUrl()), JsonObject.class);
        JsonObject data = new JsonObject();
        data.addProperty("pageId", pageId);
        data.addProperty("pageName", page.get("pageName").getAsString());
        data.addProperty("pageConfig", gson.toJson(page.get("pageConfig")));
        return envelope(SUCCESS, "success", data);
    }

    /**
     * Serves the files of server/media/.
     */
    private void media(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/media/".length());
        InputStream in = name.matches("[A-Za-z0-9_.-]+") ? StubServer.class.getResourceAsStream("/server/media/" + name) : null;
        if (in == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = readAll(in);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /**
     * The order id is the one the store gave the purchase: "GPA." and its token.
     */
    private JsonObject record(String productId, String token, Map<String, String> product) {
        boolean subscription = "subs".equals(product.get("type"));
        ZonedDateTime now = ZonedDateTime.now();
        JsonObject record = new JsonObject();
        record.addProperty("productId", productId);
        record.addProperty("paymentStatus", 1);
        record.addProperty("paymentType", subscription ? 1 : 0);
        record.addProperty("startTimeMs", now.toInstant().toEpochMilli());
        record.addProperty("expireTimeMs", subscription ? now.plus(Period.parse(product.get("period"))).toInstant().toEpochMilli() : 0);
        record.addProperty("inGracePeriod", false);
        record.addProperty("orderId", "GPA." + token);
        record.addProperty("acknowledged", 1);
        record.addProperty("autoRenewing", subscription);
        return record;
    }

    /**
     * The secret is the MD5 of "key=value&..." over the other parameters, sorted by key, with
     * url-encoded values.
     */
    private boolean signed(Map<String, String> params) {
        Map<String, String> sorted = new TreeMap<>(params);
        String secret = sorted.remove("secret");
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : sorted.entrySet()) {
                form.append(form.length() > 0 ? "&" : "").append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(form.toString().getBytes(StandardCharsets.UTF_8))) {
                md5.append(String.format("%02x", b));
            }
            return md5.toString().equals(secret);
        } catch (Exception e) {
            return false;
        }
    }

    private static JsonObject envelope(String code, String message, JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("message", message);
        envelope.add("data", data);
        return envelope;
    }

    private static Map<String, String> formParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : body(exchange).split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                params.put(unescape(URLDecoder.decode(pair.substring(0, split), "UTF-8")),
                        unescape(URLDecoder.decode(pair.substring(split + 1), "UTF-8")));
            }
        }
        return params;
    }

    /**
     * The clients sign a parameter, then send each character outside printable ASCII as the
     * text "\\uXXXX": this turns it back.
     */
    private static String unescape(String text) {
        Matcher matcher = ESCAPED.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(matcher.group(1), 16))));
        }
        return matcher.appendTail(sb).toString();
    }

    private Map<String, String> jsonParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        Map<String, String> json = gson.fromJson(body(exchange), new TypeToken<Map<String, String>>() {
        }.getType());
        for (Map.Entry<String, String> entry : json.entrySet()) {
            params.put(unescape(entry.getKey()), unescape(entry.getValue()));
        }
        return params;
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private void answer(HttpExchange exchange, JsonObject envelope) throws IOException {
        byte[] bytes = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
