// Stand-in for the service-discovery server and its address server: a small working replacement on
// 127.0.0.1 (JDK HttpServer), holding domains and their instances in memory. It speaks what the
// client's VIPServerProxy and HostReactor send: GET /vipserver/serverlist (one host:port a line,
// here only itself) and /vipserver/api/<action> with GBK form or query parameters:
//   srvIPXT (dom, clusters)            -> {"dom":..,"clusters":..,"hosts":[{ip,port,weight,valid,unit}]}
//   regDom (dom, ip, port, weight, cluster, metadata)  an instance kept alive by beats
//   deRegDom (dom[,dom..], ip, port, cluster)
//   clientBeat (beat = {dom, ip, port, cluster, ...})  -> {"clientBeatInterval": ms}
//   addIP4Dom / remvIP4Dom (dom, ipList = ip:port[_weight],...), setWeight4AllIPs (ipList)
//                                      instances that need no beat
//   getSameSiteServers (ip)            -> {"sameSite":[..],"otherSite":[]}
//   unit (userId)                      -> the unit's name, or empty
// An instance that registered through regDom and has not beaten for expireMillis is listed as
// invalid. Start: java ... com.taobao.vipserver.server.VipServerStandIn <port> [dom=ip:port[_weight],...]...
package com.taobao.vipserver.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VipServerStandIn implements AutoCloseable {

    private static final String ENCODING = "GBK";

    private static final class Instance {
        String ip;
        int port;
        String cluster;
        double weight;
        String unit;
        boolean ephemeral;
        long lastBeat;
    }

    private static final class UnitRange {
        final long from;
        final long to;
        final String unit;

        UnitRange(long from, long to, String unit) {
            this.from = from;
            this.to = to;
            this.unit = unit;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final long beatIntervalMillis;
    private final long expireMillis;
    private final Gson gson = new Gson();
    /**
     * dom -> "ip:port:cluster" -> instance
     */
    private final Map<String, Map<String, Instance>> doms = new HashMap<String, Map<String, Instance>>();
    private final List<UnitRange> units = new ArrayList<UnitRange>();

    public VipServerStandIn(int port) throws IOException {
        this(port, 5000L, 15000L);
    }

    /**
     * @param port               0 for any free port
     * @param beatIntervalMillis the beat interval told to clients
     * @param expireMillis       how long a registered instance stays valid without a beat
     */
    public VipServerStandIn(int port, long beatIntervalMillis, long expireMillis) throws IOException {
        this.beatIntervalMillis = beatIntervalMillis;
        this.expireMillis = expireMillis;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "vipserver-standin");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/vipserver/serverlist", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, 200, address() + "\n");
            }
        });
        server.createContext("/vipserver/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String action = exchange.getRequestURI().getPath().substring("/vipserver/api/".length());
                Map<String, String> params;
                try {
                    params = params(exchange);
                } catch (RuntimeException e) {
                    reply(exchange, 400, "bad parameters: " + e.getMessage());
                    return;
                }
                try {
                    reply(exchange, 200, api(action, params));
                } catch (IllegalArgumentException e) {
                    reply(exchange, 400, e.getMessage());
                } catch (RuntimeException e) {
                    reply(exchange, 500, String.valueOf(e));
                }
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * "127.0.0.1:port", what the client's settings should name.
     */
    public String address() {
        return "127.0.0.1:" + getPort();
    }

    /**
     * Adds an instance that needs no beat.
     */
    public synchronized void addHost(String dom, String cluster, String ip, int port, double weight) {
        put(dom, ip, port, cluster, weight, null, false);
    }

    /**
     * User ids from..to (inclusive) belong to the unit.
     */
    public synchronized void addUnitRange(long from, long to, String unit) {
        units.add(new UnitRange(from, to, unit));
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    private synchronized String api(String action, Map<String, String> p) {
        switch (action) {
            case "srvIPXT":
                return srvIPXT(required(p, "dom"), p.getOrDefault("clusters", ""));
            case "regDom": {
                Map<?, ?> metadata = p.containsKey("metadata") ? gson.fromJson(p.get("metadata"), Map.class) : null;
                Object unit = metadata == null ? null : metadata.get("unit");
                put(required(p, "dom"), required(p, "ip"), intParam(p, "port"), cluster(p.get("cluster")),
                        p.containsKey("weight") ? Double.parseDouble(p.get("weight")) : 1.0D,
                        unit == null ? null : unit.toString(), true);
                return "ok";
            }
            case "deRegDom":
                for (String dom : required(p, "dom").split(",")) {
                    Map<String, Instance> instances = doms.get(dom.trim());
                    if (instances != null) {
                        instances.remove(required(p, "ip") + ":" + intParam(p, "port") + ":" + cluster(p.get("cluster")));
                    }
                }
                return "ok";
            case "clientBeat": {
                JsonObject beat = gson.fromJson(required(p, "beat"), JsonObject.class);
                String dom = beat.get("dom").getAsString();
                String ip = beat.get("ip").getAsString();
                int port = beat.get("port").getAsInt();
                String cluster = cluster(beat.has("cluster") && !beat.get("cluster").isJsonNull()
                        ? beat.get("cluster").getAsString() : null);
                Map<String, Instance> instances = doms.get(dom);
                Instance inst = instances == null ? null : instances.get(ip + ":" + port + ":" + cluster);
                if (inst == null) {
                    put(dom, ip, port, cluster, 1.0D, null, true);
                } else {
                    inst.lastBeat = System.currentTimeMillis();
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("clientBeatInterval", beatIntervalMillis);
                return answer.toString();
            }
            case "addIP4Dom":
                for (String[] entry : ipList(required(p, "ipList"))) {
                    put(required(p, "dom"), entry[0], Integer.parseInt(entry[1]), cluster(null),
                            entry[2] == null ? 1.0D : Double.parseDouble(entry[2]), null, false);
                }
                return "ok";
            case "remvIP4Dom": {
                Map<String, Instance> instances = doms.get(required(p, "dom"));
                if (instances != null) {
                    for (String[] entry : ipList(required(p, "ipList"))) {
                        instances.values().removeIf(i -> i.ip.equals(entry[0]) && i.port == Integer.parseInt(entry[1]));
                    }
                }
                return "ok";
            }
            case "setWeight4AllIPs":
                for (String[] entry : ipList(required(p, "ipList"))) {
                    if (entry[2] == null) {
                        throw new IllegalArgumentException("no weight in " + entry[0] + ":" + entry[1]);
                    }
                    for (Map<String, Instance> instances : doms.values()) {
                        for (Instance i : instances.values()) {
                            if (i.ip.equals(entry[0]) && i.port == Integer.parseInt(entry[1])) {
                                i.weight = Double.parseDouble(entry[2]);
                            }
                        }
                    }
                }
                return "ok";
            case "getSameSiteServers": {
                Map<String, List<String>> sites = new LinkedHashMap<String, List<String>>();
                sites.put("sameSite", Arrays.asList(address()));
                sites.put("otherSite", new ArrayList<String>());
                return gson.toJson(sites);
            }
            case "unit": {
                long userId = Long.parseLong(required(p, "userId"));
                for (UnitRange range : units) {
                    if (userId >= range.from && userId <= range.to) {
                        return range.unit;
                    }
                }
                return "";
            }
            default:
                throw new IllegalArgumentException("unknown action: " + action);
        }
    }

    private String srvIPXT(String dom, String clusters) {
        List<String> wanted = new ArrayList<String>();
        for (String c : clusters.split(",")) {
            if (!c.trim().isEmpty()) {
                wanted.add(c.trim());
            }
        }
        long now = System.currentTimeMillis();
        JsonArray hosts = new JsonArray();
        Map<String, Instance> instances = doms.get(dom);
        if (instances != null) {
            for (Instance i : new TreeMap<String, Instance>(instances).values()) {
                if (!wanted.isEmpty() && !wanted.contains(i.cluster)) {
                    continue;
                }
                JsonObject host = new JsonObject();
                host.addProperty("ip", i.ip);
                host.addProperty("port", i.port);
                host.addProperty("weight", i.weight);
                host.addProperty("valid", !i.ephemeral || now - i.lastBeat <= expireMillis);
                if (i.unit != null) {
                    host.addProperty("unit", i.unit);
                }
                hosts.add(host);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("dom", dom);
        answer.addProperty("clusters", clusters);
        answer.add("hosts", hosts);
        return answer.toString();
    }

    private void put(String dom, String ip, int port, String cluster, double weight, String unit, boolean ephemeral) {
        Instance inst = new Instance();
        inst.ip = ip;
        inst.port = port;
        inst.cluster = cluster(cluster);
        inst.weight = weight;
        inst.unit = unit;
        inst.ephemeral = ephemeral;
        inst.lastBeat = System.currentTimeMillis();
        doms.computeIfAbsent(dom, d -> new HashMap<String, Instance>()).put(ip + ":" + port + ":" + inst.cluster, inst);
    }

    private static String cluster(String cluster) {
        return cluster == null || cluster.isEmpty() ? "DEFAULT" : cluster;
    }

    private static String required(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null || v.isEmpty()) {
            throw new IllegalArgumentException("missing parameter: " + name);
        }
        return v;
    }

    private static int intParam(Map<String, String> p, String name) {
        try {
            return Integer.parseInt(required(p, name));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad " + name + ": " + p.get(name));
        }
    }

    /**
     * "ip:port[_weight],..." -> {ip, port, weight or null}
     */
    private static List<String[]> ipList(String ipList) {
        List<String[]> entries = new ArrayList<String[]>();
        for (String item : ipList.split(",")) {
            item = item.trim();
            if (item.isEmpty()) {
                continue;
            }
            String weight = null;
            int us = item.indexOf('_');
            if (us >= 0) {
                weight = item.substring(us + 1);
                item = item.substring(0, us);
            }
            int colon = item.lastIndexOf(':');
            if (colon <= 0) {
                throw new IllegalArgumentException("bad ip entry: " + item);
            }
            entries.add(new String[]{item.substring(0, colon), item.substring(colon + 1), weight});
        }
        return entries;
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1"), params);
        return params;
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, ENCODING), URLDecoder.decode(value, ENCODING));
        }
    }

    private static void reply(HttpExchange exchange, int code, String content) throws IOException {
        byte[] bytes = content.getBytes(ENCODING);
        exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=" + ENCODING);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        VipServerStandIn standIn = new VipServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (int a = 1; a < args.length; a++) {
            int eq = args[a].indexOf('=');
            String dom = args[a].substring(0, eq);
            for (String[] entry : ipList(args[a].substring(eq + 1))) {
                standIn.addHost(dom, null, entry[0], Integer.parseInt(entry[1]),
                        entry[2] == null ? 1.0D : Double.parseDouble(entry[2]));
            }
        }
        System.out.println("service-discovery stand-in on " + standIn.address()
                + " (client: -Dcom.alibaba.vipserver.jmenv=" + standIn.address() + ")");
        Thread.currentThread().join();
    }
}
