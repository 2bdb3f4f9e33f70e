// Stand-in for the Kubernetes API server that K8SEngine commands through io.kubernetes client-java; it runs on 127.0.0.1.
package com.alibaba.dt.wuliang.k8s.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

/**
 * A plain stand-in of the Kubernetes API: it keeps the objects it is sent (jobs, deployments,
 * services, pods) per namespace in memory and answers create, read, list (label selector k=v),
 * replace and delete in the API's JSON. It runs no container: a job gets one pod labelled
 * job-name=<job> and is reported complete; a deployment gets one running pod with its template's
 * labels. Point a kubeconfig at http://127.0.0.1:<port>.
 */
public class KubernetesApiStandIn {
    private static final Gson GSON = new Gson();
    private static final Pattern PATH = Pattern.compile(
        "^/(?:api/v1|apis/(?:batch|apps)/v1)/namespaces/([^/]+)/([a-z]+)(?:/([^/]+))?(?:/(status))?$");

    /** kind (jobs, deployments, services, pods) -> namespace/name -> object */
    private final Map<String, Map<String, JsonObject>> objects = new LinkedHashMap<>();
    private HttpServer server;

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The stored objects of a kind in a namespace, by name. */
    public synchronized Map<String, JsonObject> objects(String kind, String namespace) {
        Map<String, JsonObject> result = new LinkedHashMap<>();
        objects.getOrDefault(kind, new LinkedHashMap<>()).forEach((key, value) -> {
            if (key.startsWith(namespace + "/")) {
                result.put(key.substring(namespace.length() + 1), value);
            }
        });
        return result;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
            if (!matcher.matches()) {
                reply(exchange, 404, status(404, "NotFound", exchange.getRequestURI().getPath()));
                return;
            }
            String namespace = matcher.group(1);
            String kind = matcher.group(2);
            String name = matcher.group(3);
            Map<String, JsonObject> store = objects.computeIfAbsent(kind, k -> new LinkedHashMap<>());
            String method = exchange.getRequestMethod();
            // Only the kind in the path is checked, not its API group, so a job posted under
            // /api/v1 is stored as well, while a real API server answers 404 there. The body also
            // gets no schema check, and no resourceVersion or creationTimestamp is set.
            if (name == null && "POST".equals(method)) {
                JsonObject body = JsonParser.parseString(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                String newName = body.getAsJsonObject("metadata").get("name").getAsString();
                if (store.containsKey(namespace + "/" + newName)) {
                    reply(exchange, 409, status(409, "AlreadyExists", kind + " " + newName));
                    return;
                }
                created(kind, namespace, newName, body);
                reply(exchange, 201, body);
            } else if (name == null && "GET".equals(method)) {
                String selector = query(exchange, "labelSelector");
                JsonArray items = new JsonArray();
                for (Map.Entry<String, JsonObject> entry : store.entrySet()) {
                    if (entry.getKey().startsWith(namespace + "/") && matches(entry.getValue(), selector)) {
                        items.add(entry.getValue());
                    }
                }
                JsonObject list = new JsonObject();
                list.add("metadata", new JsonObject());
                list.add("items", items);
                reply(exchange, 200, list);
            } else {
                JsonObject existing = store.get(namespace + "/" + name);
                if (existing == null) {
                    reply(exchange, 404, status(404, "NotFound", kind + " " + name));
                } else if ("GET".equals(method)) {
                    reply(exchange, 200, existing);
                } else if ("PUT".equals(method)) {
                    // The whole stored object is replaced, also on a /status path, whose captured
                    // group this code never reads. A real API server rejects a stale
                    // metadata.resourceVersion with 409, and on /status it changes only the
                    // status.
                    JsonObject body = JsonParser.parseString(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                    store.put(namespace + "/" + name, body);
                    reply(exchange, 200, body);
                } else if ("DELETE".equals(method)) {
                    store.remove(namespace + "/" + name);
                    reply(exchange, 200, status(200, null, "deleted"));
                } else {
                    reply(exchange, 405, status(405, "MethodNotAllowed", method));
                }
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, status(400, "BadRequest", String.valueOf(e.getMessage())));
        }
    }

    /** Fills what the cluster would: uid, job status and the pods of jobs and deployments. */
    private void created(String kind, String namespace, String name, JsonObject body) {
        JsonObject metadata = body.getAsJsonObject("metadata");
        metadata.addProperty("uid", UUID.randomUUID().toString());
        metadata.addProperty("namespace", namespace);
        objects.get(kind).put(namespace + "/" + name, body);
        if ("jobs".equals(kind)) {
            JsonObject condition = new JsonObject();
            condition.addProperty("type", "Complete");
            condition.addProperty("status", "True");
            JsonObject status = new JsonObject();
            JsonArray conditions = new JsonArray();
            conditions.add(condition);
            status.add("conditions", conditions);
            status.addProperty("succeeded", 1);
            body.add("status", status);
            JsonObject labels = new JsonObject();
            labels.addProperty("job-name", name);
            addPod(namespace, name + "-0", labels, "Succeeded");
        } else if ("deployments".equals(kind)) {
            JsonElement labels = body.getAsJsonObject("spec").getAsJsonObject("template").getAsJsonObject("metadata").get("labels");
            addPod(namespace, name + "-0", labels == null ? new JsonObject() : labels.getAsJsonObject(), "Running");
        }
    }

    private void addPod(String namespace, String name, JsonObject labels, String phase) {
        JsonObject metadata = new JsonObject();
        metadata.addProperty("name", name);
        metadata.addProperty("namespace", namespace);
        metadata.add("labels", labels.deepCopy());
        JsonObject status = new JsonObject();
        status.addProperty("phase", phase);
        status.addProperty("podIP", "127.0.0.1");
        JsonObject pod = new JsonObject();
        pod.addProperty("apiVersion", "v1");
        pod.addProperty("kind", "Pod");
        pod.add("metadata", metadata);
        pod.add("status", status);
        objects.computeIfAbsent("pods", k -> new LinkedHashMap<>()).put(namespace + "/" + name, pod);
    }

    private static boolean matches(JsonObject object, String selector) {
        if (selector == null || selector.isEmpty()) {
            return true;
        }
        JsonObject labels = object.getAsJsonObject("metadata").getAsJsonObject("labels");
        for (String term : selector.split(",")) {
            String[] kv = term.split("=", 2);
            // Each term is an equality test, and a term with no '=' asks for the label with an
            // empty value. A real API server also reads !=, in and notin, and takes a bare key as
            // an existence test.
            if (labels == null || !labels.has(kv[0]) || !labels.get(kv[0]).getAsString().equals(kv.length > 1 ? kv[1] : "")) {
                return false;
            }
        }
        return true;
    }

    private static String query(HttpExchange exchange, String key) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(key) && kv.length > 1) {
                return URLDecoder.decode(kv[1], StandardCharsets.UTF_8.name());
            }
        }
        return null;
    }

    private static JsonObject status(int code, String reason, String message) {
        JsonObject status = new JsonObject();
        status.addProperty("apiVersion", "v1");
        status.addProperty("kind", "Status");
        status.addProperty("status", code < 300 ? "Success" : "Failure");
        status.addProperty("code", code);
        if (reason != null) {
            status.addProperty("reason", reason);
        }
        status.addProperty("message", message);
        return status;
    }

    private static void reply(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
