/*
 * Serves the Eureka REST paths under /eureka/ from a JDK HttpServer on a random loopback port.
 * apps maps an application name to instanceId to instance JSON, and is filled both by
 * registerCollector and by registrations that agents POST. A GET on apps renders the map. A
 * heartbeat PUT succeeds only for a known instance, and a DELETE removes one. Unmatched paths
 * answer 404 and handler errors answer 500.
 */
package io.arenadata.adcc.agent.support;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test double of the Eureka server's REST API as the 1.x client uses it: registration, heartbeat,
 * full registry fetch (a delta fetch answers 404, so the client fetches in full).
 */
public class FakeEureka {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** Every registration posted, in order (the "instance" objects). */
    public final List<JsonNode> registrations = new CopyOnWriteArrayList<>();
    /**
     * Concurrent maps are used because the server thread and test threads both read and write
     * them.
     */
    private final Map<String, Map<String, JsonNode>> apps = new ConcurrentHashMap<>();
    private final HttpServer server;

    public FakeEureka() throws IOException {
        // A backlog of 0 means the system default. With no executor set, requests are handled on
        // the server's own thread, one at a time.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/eureka/", this::handle);
        server.start();
    }

    public String getUrl() {
        // The trailing slash matches the /eureka/ context.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/eureka/";
    }

    /**
     * Registers a collector server (ADCC-SERVER) that serves gRPC on the given port.
     */
    public void registerCollector(int grpcPort) {
        // The gRPC port is carried only in the metadata entry grpc.port. The port field holds a
        // fixed value unrelated to the collector.
        ObjectNode instance = MAPPER.createObjectNode()
                .put("instanceId", "collector-" + grpcPort)
                .put("hostName", "127.0.0.1")
                .put("app", "ADCC-SERVER")
                .put("ipAddr", "127.0.0.1")
                .put("status", "UP")
                .put("overriddenStatus", "UNKNOWN")
                .put("vipAddress", "adcc-server")
                .put("isCoordinatingDiscoveryServer", "false")
                .put("lastUpdatedTimestamp", "1")
                .put("lastDirtyTimestamp", "1")
                .put("actionType", "ADDED");
        instance.putObject("port").put("$", 8080).put("@enabled", "true");
        instance.putObject("securePort").put("$", 443).put("@enabled", "false");
        instance.putObject("dataCenterInfo")
                .put("@class", "com.netflix.appinfo.InstanceInfo$DefaultDataCenterInfo").put("name", "MyOwn");
        instance.putObject("metadata").put("grpc.port", String.valueOf(grpcPort)).put("server-roles", "QUERY,SYSTEM");
        // The key is "collector-" plus the port, so registering the same port twice replaces the
        // earlier entry.
        apps.computeIfAbsent("ADCC-SERVER", k -> new ConcurrentHashMap<>()).put("collector-" + grpcPort, instance);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The part after /eureka/ is split into segments; for example, /eureka/apps/APP/ID becomes
        // ["apps", "APP", "ID"]. POST, PUT and DELETE check only the segment count, not path[0].
        String[] path = exchange.getRequestURI().getPath().substring("/eureka/".length()).split("/");
        String method = exchange.getRequestMethod();
        try {
            // The delta check comes first and applies to every HTTP method.
            if (path.length >= 2 && path[0].equals("apps") && path[1].equals("delta")) {
                respond(exchange, 404, null);
            } else if (method.equals("GET") && path.length == 1 && path[0].equals("apps")) {
                respond(exchange, 200, applications());
            } else if (method.equals("POST") && path.length == 2) {
                // The body is expected as {"instance": {...}}. A missing instance or instanceId
                // throws, and the catch turns that into a 500.
                JsonNode instance = MAPPER.readTree(exchange.getRequestBody()).get("instance");
                registrations.add(instance);
                // The instance is stored under the application name from the path, not the app
                // field in the body.
                apps.computeIfAbsent(path[1], k -> new ConcurrentHashMap<>()).put(instance.get("instanceId").asText(), instance);
                respond(exchange, 204, null);
            } else if (method.equals("PUT") && path.length == 3) {
                // A 404 on a heartbeat is what makes an unregistered client register again.
                boolean known = apps.getOrDefault(path[1], Map.of()).containsKey(path[2]);
                respond(exchange, known ? 200 : 404, null);
            } else if (method.equals("DELETE") && path.length == 3) {
                // For an unknown application the fallback map makes removal a no-op, and the
                // answer is still 200.
                apps.getOrDefault(path[1], new ConcurrentHashMap<>()).remove(path[2]);
                respond(exchange, 200, null);
            } else {
                respond(exchange, 404, null);
            }
        } catch (Exception e) {
            // Any failure, including unreadable JSON, becomes a 500.
            respond(exchange, 500, null);
        }
    }

    /**
     * Builds the full registry answer with one application entry per key of apps, listing every
     * stored instance.
     */
    private String applications() throws IOException {
        ObjectNode root = MAPPER.createObjectNode();
        ObjectNode applications = root.putObject("applications");
        applications.put("versions__delta", "1");
        ArrayNode list = applications.putArray("application");
        int count = 0;
        for (Map.Entry<String, Map<String, JsonNode>> app : apps.entrySet()) {
            ObjectNode application = list.addObject().put("name", app.getKey());
            ArrayNode instances = application.putArray("instance");
            app.getValue().values().forEach(instances::add);
            count += app.getValue().size();
        }
        // The hash code string counts every instance as UP whatever its status. For example, one
        // collector and two registered agents give "UP_3_".
        applications.put("apps__hashcode", "UP_" + count + "_");
        return MAPPER.writeValueAsString(root);
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        if (body == null) {
            // A length of -1 tells HttpExchange that the response has no body.
            exchange.sendResponseHeaders(status, -1);
        } else {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
        }
        // Closing ends the exchange; without it the client would keep waiting for the response.
        exchange.close();
    }
}
