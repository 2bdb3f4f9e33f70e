/*
 * Tests the naming client the way a program uses it, writing through one client and reading back
 * through the other. setUp starts the shared local cluster first, then builds one AddressResolver
 * and one meta client from their factories; both are used by every test and closed at the end.
 * Changes that arrive through watches are checked with `eventually`, which polls until a condition
 * holds. The later tests check three pieces directly: the async create-file builder, FuturePtr,
 * and ClientConfig's handling of proxy lists.
 */
package com.aliyun.alsario.nuwa.client;

import static com.aliyun.alsario.nuwa.NuwaTestCluster.eventually;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.aliyun.alsario.nuwa.NuwaTestCluster;
import com.aliyun.alsario.nuwa.client.meta.NuwaClientAsyncImpl;
import com.aliyun.alsario.nuwa.client.naming.builder.ZkBuilderFactory;
import com.aliyun.alsario.nuwa.client.naming.cache.FuturePtr;
import com.aliyun.alsario.nuwa.client.naming.callback.CompletionCallback;
import com.aliyun.alsario.nuwa.client.naming.client.ServiceDispatcher;
import com.aliyun.alsario.nuwa.client.naming.conf.ClientConfig;
import com.aliyun.alsario.nuwa.client.naming.conf.ProxyCluster;
import com.aliyun.alsario.nuwa.common.exception.FileNotExistException;
import com.aliyun.alsario.nuwa.common.exception.ParameterInvalidException;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The naming client as a program uses it: names resolved through the proxy, registrations written
 * through the coordination path, against the local cluster (ZooKeeper server + proxy replacement).
 */
public class AddressResolverTest {
    /**
     * The resolver is made after the cluster starts, so its factory finds a running cluster.
     */
    private static AddressResolver resolver;
    private static NuwaClient meta;

    @BeforeClass
    public static void setUp() throws Exception {
        // Called first so the cluster is running before either factory connects.
        NuwaTestCluster.get();
        resolver = AddressResolverFactory.newAddressResolver();
        meta = NuwaClientFactory.newNuwaClient();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        resolver.close();
        meta.close();
    }

    /**
     * Returns true only when getEndPoint throws FileNotExistException; other exceptions propagate,
     * so a malformed name fails the test rather than counting as missing.
     */
    private static boolean missing(String url) throws Exception {
        try {
            resolver.getEndPoint(url);
            return false;
        } catch (FileNotExistException e) {
            return true;
        }
    }

    @Test
    public void registerResolveUnregister() throws Exception {
        // Registered under the localcluster name; the meta client later reads the same entry under
        // c1.
        String name = "nuwa://localcluster/services/master";
        resolver.register(name, "tcp://127.0.0.1:7001");
        // read back through the proxy, and through the coordination path under the real cluster name
        assertEquals("tcp://127.0.0.1:7001", resolver.getEndPoint(name));
        assertEquals("tcp://127.0.0.1:7001", meta.readFile("nuwa://c1/services/master"));

        resolver.unregister(name);
        // The resolver sees the removal only after a delay, so the test polls.
        assertTrue(eventually(() -> missing(name)));
        try {
            meta.readFile("nuwa://c1/services/master");
            fail("unregistered name still there");
        } catch (FileNotExistException expected) {
        }
    }

    @Test
    public void registrationComesBackWhenItsFileIsLost() throws Exception {
        String name = "nuwa://c1/services/worker";
        resolver.register(name, "tcp://127.0.0.1:7002");
        // The file is deleted through the meta client, while the resolver still holds the
        // registration.
        meta.deleteFile(name);
        // the resolver hears of the deletion and creates the file again
        assertTrue(eventually(() -> {
            try {
                return "tcp://127.0.0.1:7002".equals(meta.readFile(name));
            } catch (FileNotExistException e) {
                return false;
            }
        }));
        // Unregistered so the recreated file does not remain for other tests.
        resolver.unregister(name);
    }

    @Test
    public void watchedNameFollowsItsChanges() throws Exception {
        String name = "nuwa://c1/conf/endpoint";
        // The file is created through the meta client, not registered through the resolver; the
        // resolver then reads it and follows its updates.
        meta.createFile(name, "tcp://127.0.0.1:8001");
        assertEquals("tcp://127.0.0.1:8001", resolver.getEndPoint(name));

        meta.updateFile(name, "tcp://127.0.0.1:8002");
        assertTrue(eventually(() -> "tcp://127.0.0.1:8002".equals(resolver.getEndPoint(name))));

        meta.deleteFile(name);
        assertTrue(eventually(() -> missing(name)));
    }

    @Test
    public void badNamesAreRefused() throws Exception {
        assertTrue(missing("nuwa://c1/no/such/name"));
        // A wrong scheme, a name with no path, an empty segment and a trailing slash each throw
        // ParameterInvalidException. A well-formed unknown name instead reports
        // FileNotExistException.
        for (String bad : new String[] {"tcp://c1/a", "nuwa://c1", "nuwa://c1/a//b", "nuwa://c1/dir/"}) {
            try {
                resolver.getEndPoint(bad);
                fail(bad);
            } catch (ParameterInvalidException expected) {
            }
        }
    }

    @Test
    public void createInTheDefaultModeIsRefusedNotSkipped() throws Exception {
        // A separate async client on the cluster's ZooKeeper connect string, closed in finally.
        NuwaClientAsync async = new NuwaClientAsyncImpl(NuwaTestCluster.CLUSTER,
                Collections.singletonList(NuwaTestCluster.get().getZkConnect()), 5000);
        try {
            // No create mode is set on the builder, so process must throw
            // ParameterInvalidException at once, rather than return without creating the file or
            // reporting an error.
            ZkBuilderFactory.newCreateFileBuilder().setZkClient(async).process("nuwa://c1/services/default",
                    "tcp://127.0.0.1:7003", (CompletionCallback.CreateCompletionCallback) rc -> { });
            fail("no file created and no error");
        } catch (ParameterInvalidException expected) {
        } finally {
            async.close();
        }
    }

    @Test
    public void completedFutureAnswersAtOnce() throws Exception {
        // The future is completed with "x" before getValue is called.
        FuturePtr done = new FuturePtr();
        done.success("x");
        long start = System.currentTimeMillis();
        assertEquals("x", done.getValue(5000));
        // Elapsed time under 2500 ms, half the 5000 passed to getValue, shows the call did not
        // wait out its limit.
        assertTrue(System.currentTimeMillis() - start < 2500);
    }

    /**
     * Builds a ProxyCluster from JSON with localcluster c1, one server and the given proxies; for
     * example, ("a","b") yields "a","b" inside the brackets, and no arguments yield an empty
     * array.
     */
    private static ProxyCluster cluster(String... proxies) throws Exception {
        String list = proxies.length == 0 ? "" : "\"" + String.join("\",\"", proxies) + "\"";
        return ProxyCluster.parseClusters(JSON.parseObject(
                "{\"localcluster\":\"c1\",\"server\":[\"127.0.0.1:1\"],\"proxy\":[" + list + "]}"));
    }

    @Test
    public void proxyListUpdates() throws Exception {
        final AtomicInteger proxyChanges = new AtomicInteger();
        ClientConfig config = new ClientConfig(new ServiceDispatcher.ServiceCfgChange() {
            @Override
            public void proxyCfgChange() {
                proxyChanges.incrementAndGet();
            }

            @Override
            public void zkCfgChange() {
            }
        });
        // The first update, listing two proxies, triggers one proxy change.
        config.update(cluster("127.0.0.1:1", "127.0.0.1:2"));
        assertEquals(1, proxyChanges.get());
        // Which of the two proxies is in use is not fixed, so the test reads it back and drops
        // that one.
        String inUse = config.getProxyServer();
        // the proxy in use leaves the list
        config.update(cluster(inUse.equals("127.0.0.1:1") ? "127.0.0.1:2" : "127.0.0.1:1"));
        // Dropping the proxy in use triggers a second change.
        assertEquals(2, proxyChanges.get());
        // no proxies for a while, then a new one
        config.update(cluster());
        config.update(cluster("127.0.0.1:3"));
        // After the empty list, an update with one proxy makes that proxy the one in use.
        assertEquals("127.0.0.1:3", config.getProxyServer());
    }
}
