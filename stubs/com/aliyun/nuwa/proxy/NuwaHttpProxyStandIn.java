// Stand-in for the coordination service's proxy HTTP API, the other end of com.aliyun.nuwa: a small
// working replacement on 127.0.0.1 (JDK HttpServer) that keeps domains, directories, files,
// sessions, ephemeral files (locks) and watches in memory. Each request is a POST to
// /<domain>/<path> whose NuwaAction header names the call and whose body is the call's struct from
// the generated com.aliyun.nuwa.thrift classes (TBinaryProtocol); the answer is 200 with the reply
// struct, or 400/500 with an ErrorResponse. Every request must carry the client's signature:
// Nuwa-AuthInfo = AK ":" base64(HmacSHA1(secret of AK, path "\n" Content-Type "\n" Nuwa-Content-MD5
// "\n" Nuwa-Timestamp "\n" NuwaAction)), and Nuwa-Content-MD5 must be the hex MD5 of the body.
// Files, directories ("/"-ended) and domains ("/<domain>/") live in one sorted map; a file's
// version is a server-wide counter that also moves when it is deleted, so watches see deletions.
// A session not touched within the timeout it registered with expires and takes its ephemeral files
// with it. Watches belong to the client (Nuwa-ClientId header): watch sets the list, pullChange
// waits (long poll) until a watched file changes.
// Start: java ... com.aliyun.nuwa.proxy.NuwaHttpProxyStandIn <port> <accessKey> <secret> [domain ...]
package com.aliyun.nuwa.proxy;

import com.aliyun.nuwa.exception.ClientFailure;
import com.aliyun.nuwa.service.ConfigureUtil;
import com.aliyun.nuwa.thrift.CreateDirectoryRequest;
import com.aliyun.nuwa.thrift.CreateDomainRequest;
import com.aliyun.nuwa.thrift.DeleteDirectoryRequest;
import com.aliyun.nuwa.thrift.DeleteDomainRequest;
import com.aliyun.nuwa.thrift.DeleteFileRequest;
import com.aliyun.nuwa.thrift.ErrorResponse;
import com.aliyun.nuwa.thrift.Node;
import com.aliyun.nuwa.thrift.PullChangeRequest;
import com.aliyun.nuwa.thrift.PullChangeResponse;
import com.aliyun.nuwa.thrift.ReadRequest;
import com.aliyun.nuwa.thrift.ReadResponse;
import com.aliyun.nuwa.thrift.RegisterRequest;
import com.aliyun.nuwa.thrift.RegisterResponse;
import com.aliyun.nuwa.thrift.ResCode;
import com.aliyun.nuwa.thrift.SessionId;
import com.aliyun.nuwa.thrift.TouchRequest;
import com.aliyun.nuwa.thrift.Version;
import com.aliyun.nuwa.thrift.WatchNode;
import com.aliyun.nuwa.thrift.WatchRequest;
import com.aliyun.nuwa.thrift.WatchResponse;
import com.aliyun.nuwa.thrift.WriteFileRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;

public class NuwaHttpProxyStandIn implements AutoCloseable {

    /**
     * A refusal: the result code and the HTTP status it goes with.
     */
    private static final class Refusal extends Exception {
        final ResCode rc;
        final int status;

        Refusal(ResCode rc, String message) {
            this(rc, 400, message);
        }

        Refusal(ResCode rc, int status, String message) {
            super(message);
            this.rc = rc;
            this.status = status;
        }
    }

    private static final class Entry {
        boolean dir;
        byte[] content;
        long version;
        /**
         * The owning session of an ephemeral file, null for a normal file or a directory.
         */
        String owner;
    }

    private static final class Session {
        String key;
        String domain;
        int timeoutMillis;
        long deadline;
    }

    private static final class WatchState {
        long generation;
        /**
         * Watched path -> {version, exists (1/0)} last reported to the client.
         */
        final Map<String, long[]> reported = new LinkedHashMap<String, long[]>();
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final ScheduledExecutorService reaper;
    private final Map<String, String> secrets;
    private final long pullHoldMillis;

    // all state below is guarded by this
    private final TreeMap<String, Entry> entries = new TreeMap<String, Entry>();
    private final Map<String, Long> deletedVersions = new HashMap<String, Long>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, WatchState> watches = new HashMap<String, WatchState>();
    private final long epoch = new Random().nextInt(Integer.MAX_VALUE);
    private long versionSeq;
    private long sessionSeq;
    private boolean closed;

    /**
     * @param port    0 for any free port
     * @param secrets access key -> secret of the callers it accepts
     */
    public NuwaHttpProxyStandIn(int port, Map<String, String> secrets) throws IOException {
        this(port, secrets, 30000L);
    }

    /**
     * @param pullHoldMillis how long a pullChange waits for a change before it answers with none
     */
    public NuwaHttpProxyStandIn(int port, Map<String, String> secrets, long pullHoldMillis) throws IOException {
        this.secrets = new HashMap<String, String>(secrets);
        this.pullHoldMillis = pullHoldMillis;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "nuwa-proxy-standin");
            t.setDaemon(true);
            return t;
        });
        reaper = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "nuwa-proxy-standin-sessions");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        reaper.scheduleWithFixedDelay(this::expireSessions, 50, 50, TimeUnit.MILLISECONDS);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        synchronized (this) {
            closed = true;
            notifyAll();
        }
        reaper.shutdownNow();
        server.stop(0);
        executor.shutdownNow();
    }

    private static long now() {
        return System.nanoTime() / 1000000L;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String action = exchange.getRequestHeaders().getFirst("NuwaAction");
            try {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    throw new Refusal(ResCode.NUWA_RC_INVALID_PARAMETER, "only POST is served");
                }
                authenticate(exchange, body, action);
                String path = exchange.getRequestURI().getPath();
                String clientId = exchange.getRequestHeaders().getFirst("Nuwa-ClientId");
                if ("pullChange".equals(action)) {
                    read(new PullChangeRequest(), body);
                    pullChange(exchange, clientId == null ? "" : clientId);
                    return;
                }
                TBase<?, ?> answer = dispatch(action, path, clientId == null ? "" : clientId, body);
                send(exchange, 200, answer == null ? new byte[0] : serialize(answer));
            } catch (Refusal r) {
                ErrorResponse error = new ErrorResponse(r.rc);
                error.setErrorMessage(r.getMessage());
                send(exchange, r.status, serialize(error));
            } catch (RuntimeException e) {
                ErrorResponse error = new ErrorResponse(ResCode.NUWA_RC_SERVICE_INTERNAL_FAILURE);
                error.setErrorMessage(String.valueOf(e));
                send(exchange, 500, serialize(error));
            }
        } finally {
            exchange.close();
        }
    }

    private void authenticate(HttpExchange exchange, byte[] body, String action) throws Refusal {
        String authInfo = exchange.getRequestHeaders().getFirst("Nuwa-AuthInfo");
        int colon = authInfo == null ? -1 : authInfo.lastIndexOf(':');
        if (colon < 0) {
            throw new Refusal(ResCode.NUWA_RC_AUTHENTICATION_FAIL, "no Nuwa-AuthInfo");
        }
        String secret = secrets.get(authInfo.substring(0, colon));
        if (secret == null) {
            throw new Refusal(ResCode.NUWA_RC_AUTHENTICATION_FAIL, "unknown access key");
        }
        String md5 = exchange.getRequestHeaders().getFirst("Nuwa-Content-MD5");
        if (md5 == null || !md5.equalsIgnoreCase(DigestUtils.md5Hex(body))) {
            throw new Refusal(ResCode.NUWA_RC_AUTHENTICATION_FAIL, "Nuwa-Content-MD5 does not match the body");
        }
        String uri = exchange.getRequestURI().getRawPath();
        if (exchange.getRequestURI().getRawQuery() != null) {
            uri += "?" + exchange.getRequestURI().getRawQuery();
        }
        String text = uri + '\n' + exchange.getRequestHeaders().getFirst("Content-Type")
                + '\n' + md5
                + '\n' + exchange.getRequestHeaders().getFirst("Nuwa-Timestamp")
                + '\n' + action;
        byte[] expected;
        try {
            expected = ConfigureUtil.hmacSha1ReturnBytes(secret, text);
        } catch (ClientFailure e) {
            throw new IllegalStateException(e);
        }
        byte[] given;
        try {
            given = Base64.getDecoder().decode(authInfo.substring(colon + 1).trim());
        } catch (IllegalArgumentException e) {
            throw new Refusal(ResCode.NUWA_RC_AUTHENTICATION_FAIL, "signature is not base64");
        }
        if (!MessageDigest.isEqual(expected, given)) {
            throw new Refusal(ResCode.NUWA_RC_AUTHENTICATION_FAIL, "signature does not match");
        }
    }

    private TBase<?, ?> dispatch(String action, String path, String clientId, byte[] body) throws Refusal {
        if (action == null) {
            throw new Refusal(ResCode.NUWA_RC_INVALID_PARAMETER, "no NuwaAction");
        }
        switch (action) {
            case "createFile": {
                WriteFileRequest req = read(new WriteFileRequest(), body);
                createFile(path, req.getContent(), req.getSession_id());
                return null;
            }
            case "updateFile": {
                WriteFileRequest req = read(new WriteFileRequest(), body);
                updateFile(path, req.getContent(), req.getSession_id(), req.getVersion());
                return null;
            }
            case "replaceFile": {
                WriteFileRequest req = read(new WriteFileRequest(), body);
                replaceFile(path, req.getContent(), req.getSession_id());
                return null;
            }
            case "deleteFile": {
                DeleteFileRequest req = read(new DeleteFileRequest(), body);
                deleteFile(path, req.getSession_id());
                return null;
            }
            case "readFile":
            case "penetrativeReadFile":
                read(new ReadRequest(), body);
                return readFile(path);
            case "listDirectory":
                read(new ReadRequest(), body);
                return listDirectory(path);
            case "createDirectory":
                read(new CreateDirectoryRequest(), body);
                createDirectory(path);
                return null;
            case "deleteDirectory":
                read(new DeleteDirectoryRequest(), body);
                deleteDirectory(path);
                return null;
            case "createDomain":
                read(new CreateDomainRequest(), body);
                createDomain(path);
                return null;
            case "deleteDomain":
                read(new DeleteDomainRequest(), body);
                deleteDomain(path);
                return null;
            case "registerSession": {
                RegisterRequest req = read(new RegisterRequest(), body);
                return registerSession(path, req.getTimeout());
            }
            case "touchSession": {
                TouchRequest req = read(new TouchRequest(), body);
                touchSession(path, req.getSession_id());
                return null;
            }
            case "watch": {
                WatchRequest req = read(new WatchRequest(), body);
                return watch(clientId, req.getPaths());
            }
            default:
                throw new Refusal(ResCode.NUWA_RC_INVALID_PARAMETER, "unknown NuwaAction: " + action);
        }
    }

    // ---------------------------------------------------------------- namespace

    /**
     * "/dom/..." -> "dom"
     */
    private static String domainOf(String path) throws Refusal {
        if (path == null || !path.startsWith("/") || path.indexOf('/', 1) <= 1 || path.contains("//")) {
            throw new Refusal(ResCode.NUWA_RC_INVALID_PARAMETER, "invalid path: " + path);
        }
        return path.substring(1, path.indexOf('/', 1));
    }

    private static String domainRoot(String path) throws Refusal {
        return "/" + domainOf(path) + "/";
    }

    private static String parentOf(String path) {
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return p.substring(0, p.lastIndexOf('/') + 1);
    }

    /**
     * A file path in an existing domain; its entry may be absent.
     */
    private String filePath(String path) throws Refusal {
        String root = domainRoot(path);
        if (path.endsWith("/") || path.length() <= root.length()) {
            throw new Refusal(ResCode.NUWA_RC_INVALID_PARAMETER, "not a file path: " + path);
        }
        requireDomain(root);
        return path;
    }

    private String dirPath(String path) throws Refusal {
        String root = domainRoot(path);
        if (!path.endsWith("/")) {
            throw new Refusal(ResCode.NUWA_RC_INVALID_PARAMETER, "not a directory path: " + path);
        }
        requireDomain(root);
        return path;
    }

    private void requireDomain(String root) throws Refusal {
        if (!entries.containsKey(root)) {
            throw new Refusal(ResCode.NUWA_RC_DOMAIN_NOT_FOUND, "domain not found: " + root);
        }
    }

    private void requireParent(String path) throws Refusal {
        Entry parent = entries.get(parentOf(path));
        if (parent == null || !parent.dir) {
            throw new Refusal(ResCode.NUWA_RC_NOT_EXIST, "parent directory does not exist: " + parentOf(path));
        }
    }

    private Entry existingFile(String path) throws Refusal {
        Entry e = entries.get(path);
        if (e == null) {
            throw new Refusal(ResCode.NUWA_RC_NOT_EXIST, "file does not exist: " + path);
        }
        return e;
    }

    /**
     * The live session a write names, or null for none ((-1, -1) or unset).
     */
    private String ownerOf(SessionId id, String path) throws Refusal {
        if (id == null || (id.getLow64b() == -1L && id.getHigh64b() == -1L)) {
            return null;
        }
        Session s = sessions.get(key(id));
        if (s == null || !s.domain.equals(domainOf(path))) {
            throw new Refusal(ResCode.NUWA_RC_INVALID_SESSION, "invalid session " + key(id));
        }
        return s.key;
    }

    private static String key(SessionId id) {
        return Long.toHexString(id.getHigh64b()) + ":" + Long.toHexString(id.getLow64b());
    }

    private static void checkOwner(Entry e, String owner, String path) throws Refusal {
        if (e.owner == null ? owner != null : !e.owner.equals(owner)) {
            throw new Refusal(ResCode.NUWA_RC_NOT_OWNER, "not the owner of " + path);
        }
    }

    private void changed(Entry e) {
        e.version = ++versionSeq;
        notifyAll();
    }

    private synchronized void createFile(String path, byte[] content, SessionId id) throws Refusal {
        filePath(path);
        String owner = ownerOf(id, path);
        if (entries.containsKey(path)) {
            throw new Refusal(ResCode.NUWA_RC_AREADY_EXIST, "already exists: " + path);
        }
        requireParent(path);
        Entry e = new Entry();
        e.content = content;
        e.owner = owner;
        entries.put(path, e);
        changed(e);
    }

    private synchronized void updateFile(String path, byte[] content, SessionId id, Version version) throws Refusal {
        filePath(path);
        String owner = ownerOf(id, path);
        Entry e = existingFile(path);
        checkOwner(e, owner, path);
        if (version != null && (version.getHigh64b() != 0L || version.getLow64b() != e.version)) {
            throw new Refusal(ResCode.NUWA_RC_CONDITIONAL_CHECK_FAILURE, "version of " + path + " is not ("
                    + version.getHigh64b() + "," + version.getLow64b() + ")");
        }
        e.content = content;
        changed(e);
    }

    private synchronized void replaceFile(String path, byte[] content, SessionId id) throws Refusal {
        filePath(path);
        String owner = ownerOf(id, path);
        Entry e = entries.get(path);
        if (e == null) {
            requireParent(path);
            e = new Entry();
            e.owner = owner;
            entries.put(path, e);
        } else {
            checkOwner(e, owner, path);
        }
        e.content = content;
        changed(e);
    }

    private synchronized void deleteFile(String path, SessionId id) throws Refusal {
        filePath(path);
        String owner = ownerOf(id, path);
        checkOwner(existingFile(path), owner, path);
        removeFile(path);
    }

    private void removeFile(String path) {
        entries.remove(path);
        deletedVersions.put(path, ++versionSeq);
        notifyAll();
    }

    private synchronized ReadResponse readFile(String path) throws Refusal {
        filePath(path);
        Entry e = existingFile(path);
        Node node = new Node();
        node.setVersion(new Version(e.version, 0L));
        node.setContent(e.content);
        return new ReadResponse(node);
    }

    private synchronized ReadResponse listDirectory(String path) throws Refusal {
        dirPath(path);
        Entry dir = entries.get(path);
        if (dir == null || !dir.dir) {
            throw new Refusal(ResCode.NUWA_RC_NOT_EXIST, "directory does not exist: " + path);
        }
        Node node = new Node();
        node.setChildren(children(path));
        return new ReadResponse(node);
    }

    /**
     * Names of the direct children; directories end with "/".
     */
    private List<String> children(String dir) {
        List<String> names = new ArrayList<String>();
        for (String k : entries.subMap(dir, false, dir + Character.MAX_VALUE, false).keySet()) {
            String rest = k.substring(dir.length());
            int slash = rest.indexOf('/');
            if (slash < 0 || slash == rest.length() - 1) {
                names.add(rest);
            }
        }
        return names;
    }

    private synchronized void createDirectory(String path) throws Refusal {
        dirPath(path);
        if (entries.containsKey(path)) {
            throw new Refusal(ResCode.NUWA_RC_AREADY_EXIST, "already exists: " + path);
        }
        requireParent(path);
        Entry e = new Entry();
        e.dir = true;
        entries.put(path, e);
        changed(e);
    }

    private synchronized void deleteDirectory(String path) throws Refusal {
        dirPath(path);
        if (path.equals(domainRoot(path))) {
            throw new Refusal(ResCode.NUWA_RC_INVALID_PARAMETER, "the domain root is removed with deleteDomain");
        }
        Entry e = entries.get(path);
        if (e == null || !e.dir) {
            throw new Refusal(ResCode.NUWA_RC_NOT_EXIST, "directory does not exist: " + path);
        }
        if (!children(path).isEmpty()) {
            throw new Refusal(ResCode.NUWA_RC_INVALID_PARAMETER, "directory is not empty: " + path);
        }
        entries.remove(path);
    }

    private synchronized void createDomain(String path) throws Refusal {
        if (!path.equals(domainRoot(path))) {
            throw new Refusal(ResCode.NUWA_RC_INVALID_PARAMETER, "not a domain: " + path);
        }
        if (entries.containsKey(path)) {
            throw new Refusal(ResCode.NUWA_RC_AREADY_EXIST, "domain already exists: " + path);
        }
        Entry e = new Entry();
        e.dir = true;
        entries.put(path, e);
        changed(e);
    }

    private synchronized void deleteDomain(String path) throws Refusal {
        if (!path.equals(domainRoot(path))) {
            throw new Refusal(ResCode.NUWA_RC_INVALID_PARAMETER, "not a domain: " + path);
        }
        requireDomain(path);
        for (String k : new ArrayList<String>(entries.subMap(path, true, path + Character.MAX_VALUE, false).keySet())) {
            if (entries.get(k).dir) {
                entries.remove(k);
            } else {
                removeFile(k);
            }
        }
        String domain = domainOf(path);
        sessions.values().removeIf(s -> s.domain.equals(domain));
    }

    // ---------------------------------------------------------------- sessions

    private synchronized RegisterResponse registerSession(String path, int timeout) throws Refusal {
        requireDomain(domainRoot(path));
        if (timeout <= 0) {
            throw new Refusal(ResCode.NUWA_RC_INVALID_PARAMETER, "session timeout must be positive");
        }
        SessionId id = new SessionId(++sessionSeq, epoch);
        Session s = new Session();
        s.key = key(id);
        s.domain = domainOf(path);
        s.timeoutMillis = timeout;
        s.deadline = now() + timeout;
        sessions.put(s.key, s);
        return new RegisterResponse(id, timeout);
    }

    private synchronized void touchSession(String path, SessionId id) throws Refusal {
        Session s = sessions.get(key(id));
        if (s == null || !s.domain.equals(domainOf(path))) {
            throw new Refusal(ResCode.NUWA_RC_INVALID_SESSION, "session " + key(id) + " is expired or unknown");
        }
        s.deadline = now() + s.timeoutMillis;
    }

    private synchronized void expireSessions() {
        long now = now();
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
            Session s = it.next();
            if (s.deadline < now) {
                it.remove();
                for (Map.Entry<String, Entry> e : new ArrayList<Map.Entry<String, Entry>>(entries.entrySet())) {
                    if (s.key.equals(e.getValue().owner)) {
                        removeFile(e.getKey());
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- watches

    /**
     * {version, exists} of a path now.
     */
    private long[] stateOf(String path) {
        Entry e = entries.get(path);
        if (e != null && !e.dir) {
            return new long[]{e.version, 1L};
        }
        Long deleted = deletedVersions.get(path);
        return new long[]{deleted == null ? 0L : deleted, 0L};
    }

    private static WatchNode watchNode(String path, long[] state) {
        return new WatchNode(path, state[1] == 1L, new Version(state[0], 0L));
    }

    private synchronized WatchResponse watch(String clientId, List<String> paths) throws Refusal {
        WatchState w = watches.computeIfAbsent(clientId, c -> new WatchState());
        List<WatchNode> nodes = new ArrayList<WatchNode>();
        Map<String, long[]> reported = new LinkedHashMap<String, long[]>();
        for (String path : paths) {
            if (path.endsWith("/") || path.length() <= domainRoot(path).length()) {
                throw new Refusal(ResCode.NUWA_RC_INVALID_PARAMETER, "not a file path: " + path);
            }
            long[] state = stateOf(path);
            reported.put(path, state);
            nodes.add(watchNode(path, state));
        }
        w.reported.clear();
        w.reported.putAll(reported);
        w.generation++;
        notifyAll();
        return new WatchResponse(nodes);
    }

    private void pullChange(HttpExchange exchange, String clientId) throws IOException {
        List<WatchNode> nodes = new ArrayList<WatchNode>();
        Map<String, long[]> previous = new HashMap<String, long[]>();
        WatchState w;
        long generation;
        synchronized (this) {
            w = watches.computeIfAbsent(clientId, c -> new WatchState());
            generation = w.generation;
            long deadline = now() + pullHoldMillis;
            while (true) {
                for (Map.Entry<String, long[]> r : w.reported.entrySet()) {
                    long[] state = stateOf(r.getKey());
                    if (state[0] != r.getValue()[0] || state[1] != r.getValue()[1]) {
                        previous.put(r.getKey(), r.getValue());
                        r.setValue(state);
                        nodes.add(watchNode(r.getKey(), state));
                    }
                }
                long left = deadline - now();
                if (!nodes.isEmpty() || closed || w.generation != generation || left <= 0) {
                    break;
                }
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        try {
            send(exchange, 200, serialize(new PullChangeResponse(nodes)));
        } catch (IOException e) {
            // the client went away: report these changes again on its next pull
            synchronized (this) {
                if (w.generation == generation) {
                    w.reported.putAll(previous);
                }
            }
            throw e;
        }
    }

    // ---------------------------------------------------------------- thrift and bytes

    private static <T extends TBase<?, ?>> T read(T struct, byte[] body) throws Refusal {
        try {
            new TDeserializer(new TBinaryProtocol.Factory()).deserialize(struct, body);
            return struct;
        } catch (TException e) {
            throw new Refusal(ResCode.NUWA_RC_INVALID_PARAMETER, "bad request body: " + e.getMessage());
        }
    }

    private static byte[] serialize(TBase<?, ?> struct) {
        try {
            return new TSerializer(new TBinaryProtocol.Factory()).serialize(struct);
        } catch (TException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/x-thrift");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: NuwaHttpProxyStandIn <port> <accessKey> <secret> [domain ...]");
            System.exit(2);
        }
        Map<String, String> secrets = new HashMap<String, String>();
        secrets.put(args[1], args[2]);
        NuwaHttpProxyStandIn standIn = new NuwaHttpProxyStandIn(Integer.parseInt(args[0]), secrets);
        for (int i = 3; i < args.length; i++) {
            standIn.createDomain("/" + args[i] + "/");
        }
        System.out.println("coordination proxy stand-in on 127.0.0.1:" + standIn.getPort());
        Thread.currentThread().join();
    }
}
