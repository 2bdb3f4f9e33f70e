// Stand-in for the S3/MinIO object store server that S3Tool reaches through aws-java-sdk-s3; it runs on 127.0.0.1.
package com.alibaba.dt.wuliang.s3.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * A small S3-compatible server over a local directory, path-style addressing only: a bucket is a
 * directory under the root, an object a file under it. Object names are paths, as on a
 * file-system backed MinIO: leading slashes are dropped ("/a/b" and "a/b" name the same object).
 * Content type and x-amz-meta-* headers are kept in {root}/.meta/{bucket}/{encoded key}.
 * <p>
 * Answers: HEAD/PUT bucket, GET bucket?location, GET bucket?list-type=2 (prefix, delimiter,
 * max-keys, start-after, continuation-token, encoding-type=url), PUT object (plain or aws-chunked
 * body), PUT object with x-amz-copy-source, GET/HEAD/DELETE object. The ETag is the MD5 of the
 * content, as the SDK checks. Signatures are not checked.
 * <p>
 * Start: {@code new S3StandIn(rootDir).start(port)} (0 = any free port), or {@code main(root, port)}.
 */
public class S3StandIn {
    private static final String META = ".meta";
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        .withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.RFC_1123_DATE_TIME.withZone(ZoneOffset.UTC);

    private final File root;
    private HttpServer server;

    public S3StandIn(File root) {
        this.root = root;
        root.mkdirs();
    }

    public static void main(String[] args) throws IOException {
        S3StandIn s3 = new S3StandIn(new File(args.length > 0 ? args[0] : "s3-standin"));
        int port = s3.start(args.length > 1 ? Integer.parseInt(args[1]) : 9000);
        System.out.println("S3 stand-in on http://127.0.0.1:" + port + " root " + s3.root.getAbsolutePath());
    }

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

    public void createBucket(String bucket) {
        new File(root, bucket).mkdirs();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            // the decoded path: "/bucket/key", an encoded "//" ("/%2F") keeps its leading slash
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String rest = path.startsWith("/") ? path.substring(1) : path;
            int slash = rest.indexOf('/');
            String bucket = slash < 0 ? rest : rest.substring(0, slash);
            String key = slash < 0 ? "" : normalize(rest.substring(slash + 1));
            String method = exchange.getRequestMethod();
            // Only an empty name or one starting with a dot is refused, and the dot rule keeps the
            // .meta directory out of reach. Real S3 also enforces rules on a bucket name's length,
            // case and characters.
            if (bucket.isEmpty() || bucket.startsWith(".")) {
                error(exchange, 400, "InvalidBucketName", bucket);
                return;
            }
            File bucketDir = new File(root, bucket);
            if (key.isEmpty()) {
                bucketRequest(exchange, method, bucket, bucketDir, query);
                return;
            }
            if (!bucketDir.isDirectory()) {
                error(exchange, 404, "NoSuchBucket", bucket);
                return;
            }
            File file = new File(bucketDir, key);
            if (!file.toPath().normalize().startsWith(bucketDir.toPath().normalize())) {
                error(exchange, 400, "InvalidObjectName", key);
                return;
            }
            switch (method) {
                // A PUT with a sub-resource query such as ?acl or ?tagging is still taken as an
                // object write and replaces the content. S3 treats these as separate operations.
                case "PUT":
                    String copySource = exchange.getRequestHeaders().getFirst("x-amz-copy-source");
                    if (copySource != null) {
                        copy(exchange, URLDecoder.decode(copySource, StandardCharsets.UTF_8.name()), bucket, key, file);
                    } else {
                        put(exchange, bucket, key, file);
                    }
                    return;
                case "GET":
                case "HEAD":
                    get(exchange, bucket, key, file, "GET".equals(method));
                    return;
                case "DELETE":
                    Files.deleteIfExists(file.toPath());
                    Files.deleteIfExists(metaFile(bucket, key).toPath());
                    removeEmptyParents(file.getParentFile(), bucketDir);
                    drain(exchange);
                    exchange.sendResponseHeaders(204, -1);
                    exchange.close();
                    return;
                // POST, which S3 uses for multipart uploads and multi-object delete, ends here
                // with 405.
                default:
                    error(exchange, 405, "MethodNotAllowed", method);
            }
        } catch (Exception e) {
            error(exchange, 500, "InternalError", String.valueOf(e));
        }
    }

    private void bucketRequest(HttpExchange exchange, String method, String bucket, File bucketDir,
                               Map<String, String> query) throws IOException {
        if ("PUT".equals(method)) {
            drain(exchange);
            bucketDir.mkdirs();
            exchange.getResponseHeaders().set("Location", "/" + bucket);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        if (!bucketDir.isDirectory()) {
            error(exchange, 404, "NoSuchBucket", bucket);
            return;
        }
        if ("HEAD".equals(method)) {
            drain(exchange);
            // The region is fixed here, and the ?location answer below is always an empty
            // constraint, whatever region the bucket was created for. Real S3 reports the bucket's
            // own region.
            exchange.getResponseHeaders().set("x-amz-bucket-region", "us-east-1");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        } else if ("GET".equals(method) && query.containsKey("location")) {
            xml(exchange, 200, "<LocationConstraint xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"></LocationConstraint>");
        } else if ("GET".equals(method)) {
            list(exchange, bucket, bucketDir, query);
        } else {
            // DELETE of a bucket also gets 405 here, whereas S3 removes an empty bucket.
            error(exchange, 405, "MethodNotAllowed", method);
        }
    }

    private void put(HttpExchange exchange, String bucket, String key, File file) throws IOException {
        Headers headers = exchange.getRequestHeaders();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String sha = headers.getFirst("x-amz-content-sha256");
        String encoding = headers.getFirst("Content-Encoding");
        if ((sha != null && sha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked"))) {
            body = decodeChunks(body);
        }
        if (file.isDirectory()) {
            error(exchange, 409, "XMinioParentIsObject", key);
            return;
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
        Properties meta = new Properties();
        String contentType = headers.getFirst("Content-Type");
        meta.setProperty("Content-Type", contentType == null ? "application/octet-stream" : contentType);
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (header.getKey().toLowerCase().startsWith("x-amz-meta-")) {
                meta.setProperty(header.getKey().toLowerCase(), header.getValue().get(0));
            }
        }
        meta.setProperty("ETag", DigestUtils.md5Hex(body));
        writeMeta(bucket, key, meta);
        exchange.getResponseHeaders().set("ETag", "\"" + meta.getProperty("ETag") + "\"");
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    private void copy(HttpExchange exchange, String source, String bucket, String key, File target) throws IOException {
        drain(exchange);
        String src = source.startsWith("/") ? source.substring(1) : source;
        int slash = src.indexOf('/');
        String srcBucket = slash < 0 ? src : src.substring(0, slash);
        String srcKey = slash < 0 ? "" : normalize(src.substring(slash + 1));
        File srcFile = new File(new File(root, srcBucket), srcKey);
        if (srcKey.isEmpty() || !srcFile.isFile()) {
            error(exchange, 404, "NoSuchKey", srcKey);
            return;
        }
        target.getParentFile().mkdirs();
        Files.copy(srcFile.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Metadata is always copied from the source, because the x-amz-metadata-directive header
        // is ignored. S3 with REPLACE takes the metadata from the copy request instead.
        writeMeta(bucket, key, readMeta(srcBucket, srcKey, srcFile));
        String etag = readMeta(bucket, key, target).getProperty("ETag");
        xml(exchange, 200, "<CopyObjectResult><LastModified>" + ISO.format(Instant.ofEpochMilli(target.lastModified()))
            + "</LastModified><ETag>\"" + etag + "\"</ETag></CopyObjectResult>");
    }

    private void get(HttpExchange exchange, String bucket, String key, File file, boolean withBody) throws IOException {
        // Range and conditional headers (If-Match, If-None-Match, If-Modified-Since) are ignored,
        // so a GET always sends the whole object with 200, even though Accept-Ranges says bytes.
        // S3 answers such requests with 206 or 304.
        drain(exchange);
        if (!file.isFile()) {
            error(exchange, 404, "NoSuchKey", key);
            return;
        }
        Properties meta = readMeta(bucket, key, file);
        Headers out = exchange.getResponseHeaders();
        out.set("Content-Type", meta.getProperty("Content-Type"));
        out.set("ETag", "\"" + meta.getProperty("ETag") + "\"");
        out.set("Last-Modified", HTTP_DATE.format(Instant.ofEpochMilli(file.lastModified())));
        out.set("Accept-Ranges", "bytes");
        for (String name : meta.stringPropertyNames()) {
            if (name.startsWith("x-amz-meta-")) {
                out.set(name, meta.getProperty(name));
            }
        }
        long length = file.length();
        if (!withBody) {
            out.set("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
        try (OutputStream os = exchange.getResponseBody()) {
            Files.copy(file.toPath(), os);
        }
    }

    private void list(HttpExchange exchange, String bucket, File bucketDir, Map<String, String> query) throws IOException {
        drain(exchange);
        String prefix = query.getOrDefault("prefix", "");
        String delimiter = query.get("delimiter");
        // max-keys is not capped at 1000 as it is in S3, so a larger value returns that many
        // entries in one page.
        int maxKeys = Integer.parseInt(query.getOrDefault("max-keys", "1000"));
        boolean urlEncoding = "url".equals(query.get("encoding-type"));
        String token = query.get("continuation-token");
        String startAfter = query.get("start-after");
        String after = token != null ? token : startAfter;
        // object names are stored without leading slashes, so the prefix is matched the same way
        String match = normalize(prefix);

        TreeSet<String> keys = new TreeSet<>();
        Path base = bucketDir.toPath();
        try (Stream<Path> walk = Files.walk(base)) {
            walk.filter(Files::isRegularFile).forEach(p -> keys.add(base.relativize(p).toString().replace(File.separatorChar, '/')));
        }
        // entries in key order: an object, or a common prefix that rolls up the keys below it
        LinkedHashMap<String, String> entries = new LinkedHashMap<>();
        for (String key : keys) {
            if (!key.startsWith(match)) {
                continue;
            }
            String entry = key;
            if (delimiter != null && !delimiter.isEmpty()) {
                int at = key.indexOf(delimiter, match.length());
                if (at >= 0) {
                    entry = key.substring(0, at + delimiter.length());
                }
            }
            if (after != null && entry.compareTo(after) <= 0) {
                continue;
            }
            entries.putIfAbsent(entry, entry.equals(key) ? key : null);
        }
        List<String> page = entries.keySet().stream().limit(maxKeys).collect(Collectors.toList());
        boolean truncated = entries.size() > page.size();

        StringBuilder sb = new StringBuilder("<ListBucketResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\">");
        sb.append("<Name>").append(escape(bucket)).append("</Name>");
        sb.append("<Prefix>").append(escape(encode(prefix, urlEncoding))).append("</Prefix>");
        if (startAfter != null) {
            sb.append("<StartAfter>").append(escape(encode(startAfter, urlEncoding))).append("</StartAfter>");
        }
        if (token != null) {
            sb.append("<ContinuationToken>").append(escape(token)).append("</ContinuationToken>");
        }
        int count = 0;
        StringBuilder items = new StringBuilder();
        for (String entry : page) {
            count++;
            if (entries.get(entry) == null) {
                items.append("<CommonPrefixes><Prefix>").append(escape(encode(entry, urlEncoding))).append("</Prefix></CommonPrefixes>");
                continue;
            }
            File file = new File(bucketDir, entry);
            items.append("<Contents><Key>").append(escape(encode(entry, urlEncoding))).append("</Key>")
                .append("<LastModified>").append(ISO.format(Instant.ofEpochMilli(file.lastModified()))).append("</LastModified>")
                .append("<ETag>\"").append(readMeta(bucket, entry, file).getProperty("ETag")).append("\"</ETag>")
                .append("<Size>").append(file.length()).append("</Size>")
                .append("<StorageClass>STANDARD</StorageClass></Contents>");
        }
        sb.append("<KeyCount>").append(count).append("</KeyCount>");
        sb.append("<MaxKeys>").append(maxKeys).append("</MaxKeys>");
        if (delimiter != null) {
            sb.append("<Delimiter>").append(escape(encode(delimiter, urlEncoding))).append("</Delimiter>");
        }
        if (urlEncoding) {
            sb.append("<EncodingType>url</EncodingType>");
        }
        sb.append("<IsTruncated>").append(truncated).append("</IsTruncated>");
        if (truncated) {
            // The token is the last returned key or prefix in plain text, not an opaque string as
            // S3 gives. Resuming with it skips every entry up to and including that name.
            sb.append("<NextContinuationToken>").append(escape(page.get(page.size() - 1))).append("</NextContinuationToken>");
        }
        sb.append(items).append("</ListBucketResult>");
        xml(exchange, 200, sb.toString());
    }

    /** Object names are paths: leading slashes go, so "/a/b" is "a/b". */
    private static String normalize(String key) {
        int i = 0;
        while (i < key.length() && key.charAt(i) == '/') {
            i++;
        }
        return key.substring(i);
    }

    /** aws-chunked: "{hex size};chunk-signature=...\r\n{data}\r\n" ... "0;chunk-signature=...\r\n\r\n" */
    private static byte[] decodeChunks(byte[] body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int lineEnd = pos;
            while (lineEnd + 1 < body.length && !(body[lineEnd] == '\r' && body[lineEnd + 1] == '\n')) {
                lineEnd++;
            }
            String header = new String(body, pos, lineEnd - pos, StandardCharsets.US_ASCII);
            int semicolon = header.indexOf(';');
            int size = Integer.parseInt((semicolon < 0 ? header : header.substring(0, semicolon)).trim(), 16);
            pos = lineEnd + 2;
            if (size == 0) {
                break;
            }
            if (pos + size > body.length) {
                throw new IOException("truncated aws-chunked body");
            }
            out.write(body, pos, size);
            pos += size + 2;
        }
        return out.toByteArray();
    }

    private File metaFile(String bucket, String key) throws IOException {
        return new File(new File(new File(root, META), bucket), URLEncoder.encode(key, StandardCharsets.UTF_8.name()));
    }

    private void writeMeta(String bucket, String key, Properties meta) throws IOException {
        File file = metaFile(bucket, key);
        file.getParentFile().mkdirs();
        try (OutputStream os = Files.newOutputStream(file.toPath())) {
            meta.store(os, null);
        }
    }

    /** The kept metadata; an object written into the directory by hand gets a computed one. */
    private Properties readMeta(String bucket, String key, File object) throws IOException {
        Properties meta = new Properties();
        File file = metaFile(bucket, key);
        if (file.isFile()) {
            try (InputStream is = Files.newInputStream(file.toPath())) {
                meta.load(is);
            }
        }
        if (meta.getProperty("Content-Type") == null) {
            meta.setProperty("Content-Type", "application/octet-stream");
        }
        if (meta.getProperty("ETag") == null) {
            meta.setProperty("ETag", DigestUtils.md5Hex(Files.readAllBytes(object.toPath())));
        }
        return meta;
    }

    private static void removeEmptyParents(File dir, File bucketDir) {
        while (dir != null && !dir.equals(bucketDir)) {
            String[] children = dir.list();
            if (children == null || children.length > 0 || !dir.delete()) {
                return;
            }
            dir = dir.getParentFile();
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> result = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return result;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8.name());
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8.name());
            result.put(name, value);
        }
        return result;
    }

    private static String encode(String value, boolean urlEncoding) throws IOException {
        return urlEncoding ? URLEncoder.encode(value, StandardCharsets.UTF_8.name()).replace("+", "%20") : value;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void drain(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
    }

    private static void xml(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void error(HttpExchange exchange, int code, String error, String resource) throws IOException {
        drain(exchange);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
            return;
        }
        xml(exchange, code, "<Error><Code>" + error + "</Code><Message>" + error + "</Message><Resource>"
            + escape(resource) + "</Resource><RequestId>standin</RequestId></Error>");
    }
}
