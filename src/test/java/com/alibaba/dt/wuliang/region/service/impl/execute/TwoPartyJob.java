/*
 * Builds a two-party SrChild job out of JSON. Each Party collects its sets, steps and settings;
 * write turns them into that party's conf/wuliang.config, and run starts both parties on two
 * threads and waits for them. Tests write input tables with table and declare sets with loc before
 * the steps that use them, because steps hold the same JsonObject instances. send and receive pair
 * a step of one party with a peer's step through names built from party names and step numbers.
 * obj, arr, set and extend build the JSON, passing non-JSON values through Gson. Every path lies
 * under the constructor's root.
 */
package com.alibaba.dt.wuliang.region.service.impl.execute;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Writes the conf/wuliang.config of two parties A and B under a temporary directory and starts
 * each party's SrChild, the two running at the same time and exchanging data through the object
 * store kept in {root}/oss, or through the message queue kept in {root}/mq (their system
 * properties are set during the run only).
 */
class TwoPartyJob {
    /**
     * Pretty printing only changes the layout of the written configs. The same instance converts
     * plain values in obj and arr.
     */
    static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    final File root;
    final Party a;
    final Party b;
    /** OSS or MQ; with grpcPorts set, each party first tries the transport service on its port */
    String transportType = "OSS";
    /**
     * Keyed by party name, "A" or "B". A party with no entry gets port 1 in transport(), which
     * means no port is set.
     */
    final java.util.Map<String, Integer> grpcPorts = new java.util.HashMap<>();

    TwoPartyJob(File root) throws IOException {
        this.root = root;
        // Makes the dtbucket folder that the OSS transport config names as its bucket. A's peer is
        // B and B's peer is A.
        new File(root, "oss/dtbucket").mkdirs();
        this.a = new Party("A", "B");
        this.b = new Party("B", "A");
    }

    /** Writes a CSV table root/data/ns/{table}/part0.csv. */
    void table(String table, String... lines) throws IOException {
        // The path data/ns/{table} is where csv() points, through rootPath data and nameSpace ns.
        File dir = new File(root, "data/ns/" + table);
        dir.mkdirs();
        // Lines are joined with newlines plus one trailing newline; the first line passed is the
        // header.
        Files.write(new File(dir, "part0.csv").toPath(),
            (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** Runs both parties' SrChild and rethrows the first failure; the stand-ins' roots are set for the run only. */
    void run() throws Exception {
        // Both configs are written before either child starts.
        a.write();
        b.write();
        // System properties are JVM-wide, so they are set before the threads start. They are
        // cleared in the finally block even when a party fails.
        System.setProperty("oss.standin.root", new File(root, "oss").getPath());
        System.setProperty("mq.standin.root", new File(root, "mq").getPath());
        // Two threads, so both children run at the same time, as parties that exchange data
        // require.
        ExecutorService pool = Executors.newFixedThreadPool(2);
        try {
            List<Future<?>> futures = new ArrayList<>();
            for (Party party : Arrays.asList(a, b)) {
                // Returning null makes the lambda a Callable, so checked exceptions from
                // SrChild.main travel out through the Future.
                futures.add(pool.submit(() -> {
                    SrChild.main(new String[] {party.workDir().getPath()});
                    return null;
                }));
            }
            // A's future is awaited first, so when both fail the ExecutionException thrown is A's.
            // Each wait has its own 240 s cap, which puts the worst case at 480 s.
            for (Future<?> future : futures) {
                future.get(240, TimeUnit.SECONDS);
            }
        } finally {
            // Interrupts a child still running after a timeout or a failure of the other.
            pool.shutdownNow();
            System.clearProperty("oss.standin.root");
            System.clearProperty("mq.standin.root");
        }
    }

    /**
     * Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException and a
     * non-String key throws ClassCastException. A JsonElement is added as the same instance;
     * anything else goes through Gson, so a List becomes a JSON array and true a JSON boolean. A
     * repeated key replaces the earlier value.
     */
    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            o.add((String) keyValues[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    /**
     * Same conversion as obj: JsonElements are added as they are, and other values go through
     * Gson.
     */
    static JsonArray arr(Object... values) {
        JsonArray a = new JsonArray();
        for (Object v : values) {
            a.add(v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return a;
    }

    /** A set location: uri plus extra properties. */
    static JsonObject set(String uri, Object... props) {
        // uri is added after the props, so a "uri" among them is overwritten. attrInfos defaults
        // to an empty array only when absent.
        JsonObject s = obj(props);
        s.addProperty("uri", uri);
        if (!s.has("attrInfos")) {
            s.add("attrInfos", new JsonArray());
        }
        return s;
    }

    /**
     * Each column becomes {attrName: column, attrType: EXTEND}, the form the set locations carry.
     */
    static JsonArray extend(String... columns) {
        JsonArray a = new JsonArray();
        for (String c : columns) {
            a.add(obj("attrName", c, "attrType", "EXTEND"));
        }
        return a;
    }

    /**
     * An inner class, so each party reads its job's root, transportType and grpcPorts.
     */
    class Party {
        final String name;
        final String peer;
        /**
         * locationPath maps a step number, as a string, to that step's set. steps keeps the order
         * of the step calls.
         */
        final JsonObject locationPath = new JsonObject();
        final JsonArray steps = new JsonArray();
        final JsonObject specs = new JsonObject();
        final JsonObject runtime = obj("debugLevel", "NORMAL", "minThreadSize", 1, "maxWorkerThread", 2);
        /**
         * Defaults to a single split; the field is not final, so a test can replace it before run.
         */
        JsonObject inputSplit = obj("splitId", 0, "splitCount", 1, "count", 0, "offset", 1);
        JsonObject outputConnection;
        String taskName;

        Party(String name, String peer) {
            this.name = name;
            this.peer = peer;
        }

        /**
         * Without an explicit name the task is task_A or task_B.
         */
        String taskName() {
            return taskName != null ? taskName : "task_" + name;
        }

        /**
         * The folder handed to SrChild.main; write puts conf/wuliang.config inside it.
         */
        File workDir() {
            return new File(root, "sr-child/job_" + name + "/" + name);
        }

        File engineDir() {
            return new File(root, "engine_" + name);
        }

        /** The files written by a step of this party, {engine}/{sdf}_{instance}/{step}/{task}. */
        File stepDir(int step) {
            // "100_7" joins the sdfJobId 100 and instanceId 7 that write puts in the config, so
            // changing those numbers means changing this path. For example, A's step 5 with the
            // default name is root/engine_A/100_7/5/task_A.
            return new File(engineDir(), "100_7/" + step + "/" + taskName());
        }

        /** All data lines (header dropped, trailing commas trimmed) of the step's files, sorted. */
        List<String> rows(int step) throws IOException {
            // A missing folder yields an empty list, and subfolders are skipped. Each file loses
            // its header, blank lines and one trailing comma, so "x,k1," becomes "x,k1". The final
            // sort removes any dependence on file or row order.
            List<String> rows = new ArrayList<>();
            File[] files = stepDir(step).listFiles();
            for (File f : files == null ? new File[0] : files) {
                if (f.isFile()) {
                    List<String> lines = Files.readAllLines(f.toPath());
                    lines.stream().skip(1).filter(l -> !l.isEmpty()).map(l -> l.replaceAll(",$", "")).forEach(rows::add);
                }
            }
            return rows.stream().sorted().collect(Collectors.toList());
        }

        /**
         * Reads root/data/ns/{table}, the file that table() writes.
         */
        JsonObject csv(String table, String... columns) {
            return obj("type", "CSV", "rootPath", new File(root, "data").getPath(), "nameSpace", "ns", "table", table,
                "columns", Arrays.asList(columns), "splitter", ",");
        }

        JsonObject transport() {
            // Any port other than 1 selects the transport service on that port, with transportId
            // job_{name}. Registering port 1 explicitly is the same as registering none.
            String port = String.valueOf(grpcPorts.getOrDefault(name, 1));
            if (!"1".equals(port)) {
                return obj("type", "OSS", "transportId", "job_" + name, "serverHost", "127.0.0.1", "serverPort", port);
            }
            // Each party reads its own topic "to"+name and writes to "to"+peer. A's remote topic
            // toB is therefore B's own topic, and the reverse also holds.
            if ("MQ".equals(transportType)) {
                return obj("type", "MQ", "transportId", "job", "serverHost", "127.0.0.1", "serverPort", "1",
                    "endpoint", "http://127.0.0.1", "accessKeyId", "ak", "accessKeySecret", "sk", "groupId", "GID_" + name,
                    "messageTag", "job_", "myselfTopic", "to" + name, "remoteTopic", "to" + peer);
            }
            // The prefixes mirror the MQ topics: A writes under toB and reads toA. The bucket is
            // the dtbucket folder made in the constructor.
            return obj("type", "OSS", "transportId", "job", "serverHost", "127.0.0.1", "serverPort", "1",
                "isTransfer", false, "bucket", "dtbucket", "endpoint", "http://127.0.0.1", "accessKeyId", "ak",
                "accessKeySecret", "sk", "remotePrefix", "to" + peer, "localPrefix", "to" + name);
        }

        /** Registers the set of a step in the location path and returns it. */
        JsonObject loc(int step, Object... props) {
            // The returned object is the one stored under the step, so passing it to steps shares
            // one instance. Calling loc again for a step replaces its entry.
            JsonObject s = set("set_" + step, props);
            locationPath.add(String.valueOf(step), s);
            return s;
        }

        /**
         * The context and request are added only when non-null. Step numbers are neither checked
         * nor sorted here, and returning this allows chaining.
         */
        Party step(int step, String type, JsonObject context, JsonObject request) {
            JsonObject s = obj("step", step, "subTaskType", type);
            if (context != null) {
                s.add("subTaskContext", context);
            }
            if (request != null) {
                s.add("request", request);
            }
            steps.add(s);
            return this;
        }

        /** Sends the set of a step to the peer as "from{me}_{step}". */
        Party send(int step, JsonObject localSet, String protocol) {
            // The output set is named from{name}_{step}, so A's send at step 3 produces "fromA_3".
            return step(step, "SEND", obj("inputSet", arr(localSet), "outputSet", arr(set("from" + name + "_" + step))),
                obj("protocolType", protocol, "transportConfig", transport()));
        }

        /** Receives what the peer sent at its step peerStep into this party's step. */
        Party receive(int step, int peerStep, JsonObject localSet, String protocol) {
            // The input is named from{peer}_{peerStep} to match the peer's send. For example,
            // B.receive(4, 3, ...) reads "fromA_3".
            return step(step, "RECEIVE", obj("isSplitReceivedFile", false, "inputSet", arr(set("from" + peer + "_" + peerStep)),
                "outputSet", arr(localSet)), obj("protocolType", protocol, "transportConfig", transport()));
        }

        void write() throws IOException {
            // ssJobId 11, sdfJobId 100 and instanceId 7 are fixed here. stepDir relies on 100 and
            // 7. outputConnection is added only when a test set it.
            JsonObject cfg = obj("ssJobId", 11, "sdfJobId", 100, "instanceId", 7, "taskName", taskName(),
                "engineConfig", obj("clusterMode", "LOCAL", "localBasePath", engineDir().getPath()),
                "subTaskRuntimeConfig", runtime, "inputSplit", inputSplit, "specs", specs,
                "subTaskTree", obj("locationPath", locationPath, "subTaskList", steps));
            if (outputConnection != null) {
                cfg.add("outputConnection", outputConnection);
            }
            // mkdirs also creates workDir itself when it does not exist yet.
            File conf = new File(workDir(), "conf");
            conf.mkdirs();
            Files.write(new File(conf, "wuliang.config").toPath(), GSON.toJson(cfg).getBytes(StandardCharsets.UTF_8));
        }
    }
}
