// Stand-in for the message-queue client type of this name (the broker is a directory that processes on this machine share); written from the callers in com/alibaba/dt.
package com.aliyun.openservices.ons.api;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.google.gson.Gson;

/**
 * The broker kept in a local directory, so that two processes on this machine share it. Topic t
 * is the directory {root}/t; each message is one file whose name sorts in sending order; a
 * group's position in a topic, for one subscription expression, is a file under {root}/t/.offset;
 * a subscription skips the messages whose tag it does not match, which stay for the group's other
 * subscriptions. The root is the system
 * property mq.standin.root, else the environment variable MQ_STANDIN_ROOT, else
 * {java.io.tmpdir}/mq-standin.
 */
public final class LocalBroker {
    private static final Gson GSON = new Gson();
    private static final AtomicLong SEQUENCE = new AtomicLong();
    private static final String OFFSET_DIR = ".offset";

    /** A stored message. */
    public static final class Stored {
        public String msgId;
        public String topic;
        public String tag;
        public String key;
        public String body;
        public long bornTimestamp;
        public transient String fileName;

        public byte[] bodyBytes() {
            return Base64.getDecoder().decode(body);
        }
    }

    private LocalBroker() {
    }

    public static Path root() {
        String dir = System.getProperty("mq.standin.root", System.getenv("MQ_STANDIN_ROOT"));
        if (dir == null) {
            dir = Paths.get(System.getProperty("java.io.tmpdir"), "mq-standin").toString();
        }
        return Paths.get(dir);
    }

    private static Path topicDir(String topic) {
        if (topic == null || topic.isEmpty() || topic.contains("/") || topic.startsWith(".")) {
            throw new IllegalArgumentException("Invalid topic: " + topic);
        }
        return root().resolve(topic);
    }

    public static void createTopic(String topic) throws IOException {
        Files.createDirectories(topicDir(topic).resolve(OFFSET_DIR));
    }

    public static boolean topicExists(String topic) {
        return Files.isDirectory(topicDir(topic));
    }

    public static void deleteTopic(String topic) throws IOException {
        org.apache.commons.io.FileUtils.deleteDirectory(topicDir(topic).toFile());
    }

    public static List<String> topics() throws IOException {
        if (!Files.isDirectory(root())) {
            return new ArrayList<>();
        }
        try (Stream<Path> dirs = Files.list(root())) {
            return dirs.filter(Files::isDirectory).map(p -> p.getFileName().toString())
                .filter(n -> !n.startsWith(".")).sorted().collect(Collectors.toList());
        }
    }

    /**
     * Stores a message (creating the topic when needed) and returns its id.
     */
    public static String send(String topic, String tag, String key, byte[] body) throws IOException {
        Path dir = topicDir(topic);
        createTopic(topic);
        Stored stored = new Stored();
        stored.msgId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        stored.topic = topic;
        stored.tag = tag;
        stored.key = key;
        stored.body = Base64.getEncoder().encodeToString(body);
        stored.bornTimestamp = System.currentTimeMillis();
        String name = String.format("%016d-%019d-%s.msg", stored.bornTimestamp,
            SEQUENCE.incrementAndGet(), stored.msgId);
        Path tmp = Files.createTempFile(dir, ".send", ".tmp");
        Files.write(tmp, GSON.toJson(stored).getBytes(StandardCharsets.UTF_8));
        Files.move(tmp, dir.resolve(name), StandardCopyOption.ATOMIC_MOVE);
        return stored.msgId;
    }

    /**
     * True when the tag matches a subscription expression: "*" or tags joined by "||".
     */
    public static boolean matches(String expression, String tag) {
        if (expression == null || "*".equals(expression.trim())) {
            return true;
        }
        return Arrays.stream(expression.split("\\|\\|")).map(String::trim).anyMatch(t -> t.equals(tag));
    }

    /**
     * The messages of a topic after the group's position, in sending order, at most max.
     */
    public static List<Stored> poll(String topic, String group, String expression, int max) throws IOException {
        Path dir = topicDir(topic);
        List<Stored> result = new ArrayList<>();
        if (!Files.isDirectory(dir)) {
            return result;
        }
        String offset = offset(topic, group, expression);
        List<String> names;
        try (Stream<Path> files = Files.list(dir)) {
            names = files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".msg"))
                .filter(n -> offset == null || n.compareTo(offset) > 0).sorted().collect(Collectors.toList());
        }
        for (String name : names) {
            if (result.size() >= max) {
                break;
            }
            Stored stored = GSON.fromJson(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8), Stored.class);
            stored.fileName = name;
            if (matches(expression, stored.tag)) {
                result.add(stored);
            } else if (result.isEmpty()) {
                commit(topic, group, expression, name);
            }
        }
        return result;
    }

    private static String offsetFile(String group, String expression) {
        String tags = expression == null ? "*" : expression.replaceAll("[^A-Za-z0-9_.*|-]", "_");
        return group + "@" + tags;
    }

    public static String offset(String topic, String group, String expression) throws IOException {
        Path file = topicDir(topic).resolve(OFFSET_DIR).resolve(offsetFile(group, expression));
        return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : null;
    }

    /**
     * Moves the position of the group's subscription past the named message.
     */
    public static synchronized void commit(String topic, String group, String expression, String fileName) throws IOException {
        Path dir = topicDir(topic).resolve(OFFSET_DIR);
        Files.createDirectories(dir);
        String current = offset(topic, group, expression);
        if (current == null || fileName.compareTo(current) > 0) {
            Path tmp = Files.createTempFile(dir, ".offset", ".tmp");
            Files.write(tmp, fileName.getBytes(StandardCharsets.UTF_8));
            Files.move(tmp, dir.resolve(offsetFile(group, expression)), StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE);
        }
    }

    /**
     * Sets every subscription position of the group to just before the first message sent at or
     * after the time.
     */
    public static void resetOffset(String topic, String group, long timestamp) throws IOException {
        Path dir = topicDir(topic).resolve(OFFSET_DIR);
        Files.createDirectories(dir);
        List<Path> offsets;
        try (Stream<Path> files = Files.list(dir)) {
            offsets = files.filter(p -> p.getFileName().toString().startsWith(group + "@")).collect(Collectors.toList());
        }
        if (offsets.isEmpty()) {
            offsets.add(dir.resolve(offsetFile(group, "*")));
        }
        for (Path offset : offsets) {
            Files.write(offset, String.format("%016d", timestamp).getBytes(StandardCharsets.UTF_8));
        }
    }

    public static long count(String topic) throws IOException {
        if (!topicExists(topic)) {
            return 0L;
        }
        try (Stream<Path> files = Files.list(topicDir(topic))) {
            return files.filter(p -> p.getFileName().toString().endsWith(".msg")).count();
        }
    }
}
