package com.aliyun.alsario.nuwa;

import com.aliyun.alsario.nuwa.client.common.NuwaConfigManager;
import com.aliyun.alsario.nuwa.proxy.LocalNuwaCluster;

import java.io.File;

/**
 * One naming-service cluster "c1" on 127.0.0.1 for all tests of the JVM (ZooKeeper server and
 * proxy), with its client config files where the test resources' nuwa_client.properties points the
 * clients. get() comes before a test makes a client.
 */
public final class NuwaTestCluster {
    /**
     * Clients see the cluster under this name; the resolver test also maps "localcluster" to it.
     */
    public static final String CLUSTER = "c1";
    private static LocalNuwaCluster cluster;

    private NuwaTestCluster() {
    }

    /**
     * Synchronized, so first calls at the same time start only one cluster.
     */
    public static synchronized LocalNuwaCluster get() throws Exception {
        if (cluster == null) {
            // where nuwa_client.properties (test resources) points the clients
            File conf = new File(NuwaConfigManager.getString("nuwa_client_ConfigFile")).getParentFile();
            // The data directory sits next to the client config directory.
            File data = new File(conf.getParentFile(), "data");
            // Data left by an earlier run is removed so the cluster starts empty.
            deleteTree(data);
            cluster = LocalNuwaCluster.start(data, CLUSTER, conf, 0, 0);
            final LocalNuwaCluster started = cluster;
            // Closed when the JVM exits, since tests share one cluster and none stops it.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    started.close();
                } catch (InterruptedException e) {
                    // Keeps the interrupt flag for the exiting thread.
                    Thread.currentThread().interrupt();
                }
            }));
        }
        return cluster;
    }

    /**
     * Children go first because File.delete cannot remove a non-empty directory; a missing path is
     * ignored.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /**
     * Polls check every 50 ms for up to 10 s; true once it holds.
     */
    public static boolean eventually(java.util.concurrent.Callable<Boolean> check) throws Exception {
        // 200 × 50 ms = 10 s; an exception from check ends the wait and propagates.
        for (int i = 0; i < 200; i++) {
            if (check.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
