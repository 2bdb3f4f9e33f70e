/*
 * Tests the coordination service's HTTP client from DefaultNuwaClientFactory against one local
 * proxy started for the whole class, which accepts a single access key and secret. Each test
 * builds clients through `client`, which records them so `shutdownClients` shuts them down after
 * every test. Covered areas are namespace operations and their errors, versioned conditional
 * updates, ephemeral files tied to sessions that heartbeats renew, session-lost callbacks,
 * watches, locks, signature checks and downloading a regional config file. Every test uses its own
 * domain name because the proxy and its data persist across tests. Where the proxy expires things
 * on its own schedule, tests poll against deadlines.
 */
package com.aliyun.nuwa.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alsario.nuwa.client.regional.RegionalConfiguration;
import com.aliyun.alsario.nuwa.client.regional.RegionalRestfulConfigGenerator;
import com.aliyun.alsario.nuwa.common.exception.ParameterInvalidException;
import com.aliyun.nuwa.AccessCredential;
import com.aliyun.nuwa.FileInfo;
import com.aliyun.nuwa.FileType;
import com.aliyun.nuwa.FileVersion;
import com.aliyun.nuwa.IntervalTime;
import com.aliyun.nuwa.MonotonicTime;
import com.aliyun.nuwa.NuwaClient;
import com.aliyun.nuwa.NuwaClientConfiguration;
import com.aliyun.nuwa.NuwaFile;
import com.aliyun.nuwa.NuwaLock;
import com.aliyun.nuwa.SessionCallback;
import com.aliyun.nuwa.WatchCallback;
import com.aliyun.nuwa.WatchEntry;
import com.aliyun.nuwa.async.DefaultNuwaAsyncClient;
import com.aliyun.nuwa.exception.AlreadyExistError;
import com.aliyun.nuwa.exception.AuthenticationError;
import com.aliyun.nuwa.exception.ConditionalCheckFailure;
import com.aliyun.nuwa.exception.DomainNotFoundError;
import com.aliyun.nuwa.exception.IllegalOwnerError;
import com.aliyun.nuwa.exception.InvalidSessionError;
import com.aliyun.nuwa.exception.NotExistError;
import com.aliyun.nuwa.proxy.NuwaHttpProxyStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The coordination service's HTTP client (DefaultNuwaClientFactory, as RegionalConfigServiceImpl
 * starts it) against the proxy stand-in on 127.0.0.1.
 */
public class DefaultNuwaClientTest {

    /**
     * The only key pair the proxy accepts; wrongSignatureIsRefused changes one half or the other.
     */
    private static final String AK = "test-ak";
    private static final String SK = "test-secret";

    private static NuwaHttpProxyStandIn proxy;

    /**
     * JUnit makes a new test instance for each test, so this list holds only the current test's
     * clients.
     */
    private final List<NuwaClient> clients = new ArrayList<NuwaClient>();

    @BeforeClass
    public static void startProxy() throws Exception {
        // Port 0 lets the proxy bind a free port, read back through getPort.
        proxy = new NuwaHttpProxyStandIn(0, Collections.singletonMap(AK, SK), 2000L);
    }

    @AfterClass
    public static void stopProxy() {
        proxy.close();
    }

    @After
    public void shutdownClients() {
        for (NuwaClient c : clients) {
            try {
                c.shutdown();
            } catch (RuntimeException ignore) {
                // already shut down by the test
            }
        }
    }

    /**
     * Builds a client for the proxy's port with a 4500 session timeout and the given credentials.
     * A null callback selects the factory overload without one, and every client is recorded for
     * shutdown.
     */
    private NuwaClient client(String accessKey, String secret, SessionCallback callback) {
        NuwaClientConfiguration conf = new NuwaClientConfiguration();
        conf.setHost("127.0.0.1");
        conf.setPort(proxy.getPort());
        conf.setSessionTimeout(4500);
        AccessCredential credential = new AccessCredential();
        credential.setAccessKey(accessKey);
        credential.setSecret(secret);
        DefaultNuwaClientFactory factory = new DefaultNuwaClientFactory();
        NuwaClient c = callback == null ? factory.create(conf, credential) : factory.create(conf, credential, callback);
        clients.add(c);
        return c;
    }

    private NuwaClient client() {
        return client(AK, SK, null);
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void createsReadsAndListsDomainsAndFiles() {
        NuwaClient c = client();
        c.createDomain("files");
        c.createDirectory("files", "conf");
        c.createFile("files", "conf/a", bytes("v1"), FileType.NORMAL);

        // Paths work with or without a leading slash: this read uses "/conf/a", the one after the
        // update uses "conf/a".
        NuwaFile a = c.readFile("files", "/conf/a");
        assertTrue(a.isExisted());
        assertArrayEquals(bytes("v1"), a.getContent());
        // At the root, the directory is listed with a trailing slash as "conf/"; inside it, the
        // file is listed as plain "a".
        assertEquals(Arrays.asList("conf/"), c.listDirectory("files", ""));
        assertEquals(Arrays.asList("a"), c.listDirectory("files", "conf"));

        // Passes the version just read, so the update succeeds and the next read shows a greater
        // version.
        c.conditionalUpdateFile("files", "conf/a", bytes("v2"), FileType.NORMAL, a.getVersion());
        NuwaFile a2 = c.readFile("files", "conf/a");
        assertArrayEquals(bytes("v2"), a2.getContent());
        assertTrue(a2.getVersion().compareTo(a.getVersion()) > 0);

        c.deleteFile("files", "conf/a", FileType.NORMAL);
        // A deleted file reads back with isExisted false instead of throwing.
        assertFalse(c.readFile("files", "conf/a").isExisted());
    }

    @Test
    public void asyncClientFinishesSubmittedCallsBeforeItShutsDown() throws Exception {
        NuwaClient c = client();
        c.createDomain("async");
        // Wraps a second client. shutdown is called right after the 20 submissions, and each
        // future must still complete, leaving 20 files in the domain.
        DefaultNuwaAsyncClient async = new DefaultNuwaAsyncClient(client());
        List<Future<Void>> calls = new ArrayList<Future<Void>>();
        for (int i = 0; i < 20; i++) {
            calls.add(async.createFile("async", "f" + i, bytes("v"), FileType.NORMAL));
        }
        async.shutdown();
        for (Future<Void> call : calls) {
            call.get();
        }
        assertEquals(20, c.listDirectory("async", "").size());
    }

    @Test
    public void refusesWhatTheNamespaceDoesNotAllow() {
        NuwaClient c = client();
        c.createDomain("rules");
        try {
            // Each refusal has its own error: a duplicate domain, a parent directory that does not
            // exist, a stale version, and an unknown domain.
            c.createDomain("rules");
            fail();
        } catch (AlreadyExistError expected) {
        }
        try {
            c.createFile("rules", "nodir/f", bytes("x"), FileType.NORMAL);
            fail();
        } catch (NotExistError expected) {
        }
        c.createFile("rules", "f", bytes("x"), FileType.NORMAL);
        // The version is captured before the unconditional update moves it on, so the conditional
        // update below fails and the content stays "y".
        FileVersion stale = c.readFile("rules", "f").getVersion();
        c.updateFile("rules", "f", bytes("y"), FileType.NORMAL);
        try {
            c.conditionalUpdateFile("rules", "f", bytes("z"), FileType.NORMAL, stale);
            fail();
        } catch (ConditionalCheckFailure expected) {
        }
        assertArrayEquals(bytes("y"), c.readFile("rules", "f").getContent());
        try {
            c.readFile("no-such-domain", "f");
            fail();
        } catch (DomainNotFoundError expected) {
        }
    }

    @Test
    public void sessionIsRenewedAndExpiresWhenTheClientStops() throws Exception {
        NuwaClient owner = client();
        NuwaClient other = client();
        owner.createDomain("sessions");
        FileInfo info = owner.createEphemeralFile("sessions", "node", bytes("here"));
        // The session's first expiry time, as a baseline for the check after the heartbeat.
        MonotonicTime first = owner.getSessionExpiredMonotonicTime("sessions", info.getSessionId());

        Thread.sleep(2500); // the heartbeat is a third of the 4500 ms timeout
        MonotonicTime renewed = owner.getSessionExpiredMonotonicTime("sessions", info.getSessionId());
        // A later expiry time after the wait shows the heartbeat renewed the session.
        assertTrue(renewed.compareTo(first) > 0);
        assertTrue(other.readFile("sessions", "node").isExisted());

        owner.shutdown(); // no more touches: the proxy expires the session and its file
        // Polls every 200 ms for up to 15 s until the other client no longer sees the file.
        long deadline = System.currentTimeMillis() + 15000;
        while (other.readFile("sessions", "node").isExisted()) {
            assertTrue("ephemeral file outlived its session", System.currentTimeMillis() < deadline);
            Thread.sleep(200);
        }
    }

    @Test
    public void sessionLostWhenTheProxyDropsIt() throws Exception {
        final BlockingQueue<String> lost = new LinkedBlockingQueue<String>();
        NuwaClient owner = client(AK, SK, new SessionCallback() {
            @Override
            public void onLostEvent(String desc) {
                lost.add(desc);
            }
        });
        NuwaClient admin = client();
        admin.createDomain("dropped");
        FileInfo info = owner.createEphemeralFile("dropped", "node", bytes("here"));
        admin.deleteDomain("dropped"); // takes the domain's sessions with it

        // The lost callback receives the domain name as its description.
        assertEquals("dropped", lost.poll(10, TimeUnit.SECONDS));
        long deadline = System.currentTimeMillis() + 10000; // the event comes before the keeper goes
        while (true) {
            try {
                // Loops until asking for the session's expiry throws InvalidSessionError, within
                // the deadline.
                owner.getSessionExpiredMonotonicTime("dropped", info.getSessionId());
            } catch (InvalidSessionError expected) {
                break;
            }
            assertTrue("session outlived its lost event", System.currentTimeMillis() < deadline);
            Thread.sleep(100);
        }
    }

    @Test
    public void sessionLostWhenItsLeaseRanOutBeforeTheNextTouch() throws Exception {
        final BlockingQueue<String> lost = new LinkedBlockingQueue<String>();
        NuwaClient owner = client(AK, SK, new SessionCallback() {
            @Override
            public void onLostEvent(String desc) {
                lost.add(desc);
            }
        });
        owner.createDomain("lapsed");
        FileInfo info = owner.createEphemeralFile("lapsed", "node", bytes("here"));
        // The keeper's own expiry time: moving it back stands for a pause longer than the lease.
        owner.getSessionExpiredMonotonicTime("lapsed", info.getSessionId()).sub(IntervalTime.fromSec(60));

        // The keeper finds its expiry already past and reports the lost session, with the domain
        // name, within ten seconds.
        assertEquals("lapsed", lost.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void watchGetsTheChangeOfAFile() throws Exception {
        final BlockingQueue<Object[]> changes = new LinkedBlockingQueue<Object[]>();
        WatchCallback callback = new WatchCallback() {
            @Override
            public void onChanged(String domain, String filePath, FileVersion fileVersion, boolean isExisted) {
                changes.add(new Object[]{domain, filePath, fileVersion, isExisted});
            }

            @Override
            public void onLost(String domain, String filePath) {
            }
        };
        NuwaClient watcher = client();
        NuwaClient writer = client();
        writer.createDomain("watched");

        // watch returns each entry's current state; the file does not exist yet.
        List<WatchEntry> initial = watcher.watch(Arrays.asList(new WatchEntry("watched", "/f", callback)));
        assertEquals(1, initial.size());
        assertFalse(initial.get(0).isExisted());

        writer.createFile("watched", "f", bytes("1"), FileType.NORMAL);
        Object[] created = changes.poll(10, TimeUnit.SECONDS);
        assertNotNull("no change seen", created);
        assertEquals("watched", created[0]);
        // The path is reported as it was given to watch, with its leading slash.
        assertEquals("/f", created[1]);
        assertEquals(Boolean.TRUE, created[3]);

        writer.deleteFile("watched", "f", FileType.NORMAL);
        Object[] deleted = changes.poll(10, TimeUnit.SECONDS);
        assertNotNull("no change seen", deleted);
        assertEquals(Boolean.FALSE, deleted[3]);
        // The version in the delete event is greater than the one in the create event.
        assertTrue(((FileVersion) deleted[2]).compareTo((FileVersion) created[2]) > 0);
    }

    @Test
    public void lockRefusesASecondHolder() {
        NuwaClient a = client();
        NuwaClient b = client();
        a.createDomain("locks");
        // Two clients each make a lock object on the same domain and path.
        NuwaLock lockA = new DefaultNuwaLockFactory(a).createLock("locks", "l");
        NuwaLock lockB = new DefaultNuwaLockFactory(b).createLock("locks", "l");

        lockA.lock();
        // Once locked, the lock's expiry lies in the future.
        assertTrue(lockA.getLockExpiredMonotonicTime().compareTo(MonotonicTime.getCurrentMonotonicTime()) > 0);
        try {
            // While A holds the lock, B is refused with IllegalOwnerError; after A unlocks, B can
            // take the lock.
            lockB.lock();
            fail("a second holder took the lock");
        } catch (IllegalOwnerError expected) {
        }
        lockA.unlock();
        lockB.lock();
        lockB.unlock();
    }

    @Test
    public void wrongSignatureIsRefused() {
        client().createDomain("signed");
        try {
            client(AK, "not-the-secret", null).readFile("signed", "f");
            fail();
        } catch (AuthenticationError expected) {
        }
        try {
            client("unknown-ak", SK, null).readFile("signed", "f");
            fail();
        } catch (AuthenticationError expected) {
        }
        // With correct credentials the same read gives isExisted false, so the two refusals came
        // from the credentials and not from the path.
        assertFalse(client().readFile("signed", "f").isExisted());
    }

    @Test
    public void downloadsTheRegionalConfig() throws Exception {
        NuwaClient admin = client();
        admin.createDomain("nuwa_config_json");
        // Directories are created one level at a time because createFile needs an existing parent,
        // as refusesWhatTheNamespaceDoesNotAllow shows.
        admin.createDirectory("nuwa_config_json", "nuwa");
        admin.createDirectory("nuwa_config_json", "nuwa/conf");
        admin.createDirectory("nuwa_config_json", "nuwa/conf/proxy");
        admin.createFile("nuwa_config_json", "/nuwa/conf/proxy/nuwa.c1.json",
                bytes("{\"localcluster\":\"c1\",\"proxy\":[\"127.0.0.1:7100\"],\"version\":2}"), FileType.NORMAL);

        File dir = Files.createTempDirectory("regional").toFile();
        File local = new File(dir, "nuwa_config.json");
        // The local file starts at version 1 with an empty proxy list, so the rewrite below is
        // visible.
        Files.write(local.toPath(), bytes("{\"localcluster\":\"c1\",\"proxy\":[],\"version\":1}"));
        RegionalConfiguration conf = new RegionalConfiguration("127.0.0.1:" + proxy.getPort(), "c1", AK, SK);

        // refreshConfig for c1 downloads the remote config and rewrites the local file using the
        // given map.toJSONString() serializer.
        new RegionalRestfulConfigGenerator("c1", local.getPath(), true, map -> map.toJSONString(), conf).refreshConfig();
        JSONObject updated = JSONObject.parseObject(new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
        assertEquals(2, updated.getIntValue("version"));
        // The proxy list now matches the remote file.
        assertEquals(Arrays.asList("127.0.0.1:7100"), new ArrayList<Object>(updated.getJSONArray("proxy")));

        try {
            // For c2, for which no config file was created, refreshConfig throws
            // ParameterInvalidException.
            new RegionalRestfulConfigGenerator("c2", local.getPath(), true, map -> map.toJSONString(), conf).refreshConfig();
            fail();
        } catch (ParameterInvalidException expected) {
        }
    }
}
