// Stand-in for one cluster of the naming service: an in-process ZooKeeper server on 127.0.0.1 (the
// meta servers, the other end of the client's coordination path; files kept in a local directory)
// and the NuwaProxyServer in front of it, plus the client config files that point at both.
package com.aliyun.alsario.nuwa.proxy;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;

/**
 * Writes into configDir: nuwa_config.json (naming client: {"localcluster", "server" = the ZooKeeper
 * server, "proxy" = the proxy, "version"}) and nuwa.cfg (meta client: {"localcluster", "allnuwa"}).
 * <pre>
 * java ... com.aliyun.alsario.nuwa.proxy.LocalNuwaCluster dataDir clusterName configDir [zkPort proxyPort]
 * </pre>
 */
public class LocalNuwaCluster implements AutoCloseable {
    private final ZooKeeperServer zkServer;
    private final ServerCnxnFactory zkFactory;
    private final NuwaProxyServer proxy;
    private final String zkConnect;
    private final File clientConfig;
    private final File metaConfig;

    private LocalNuwaCluster(ZooKeeperServer zkServer, ServerCnxnFactory zkFactory, NuwaProxyServer proxy,
                             String zkConnect, File clientConfig, File metaConfig) {
        this.zkServer = zkServer;
        this.zkFactory = zkFactory;
        this.proxy = proxy;
        this.zkConnect = zkConnect;
        this.clientConfig = clientConfig;
        this.metaConfig = metaConfig;
    }

    /**
     * Port 0: any free port.
     */
    public static LocalNuwaCluster start(File dataDir, String clusterName, File configDir, int zkPort, int proxyPort)
            throws IOException, InterruptedException {
        dataDir.mkdirs();
        configDir.mkdirs();
        ZooKeeperServer zks = new ZooKeeperServer(dataDir, dataDir, 2000);
        ServerCnxnFactory factory = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", zkPort), 100);
        factory.startup(zks);
        String zkConnect = "127.0.0.1:" + factory.getLocalPort();
        NuwaProxyServer proxy;
        try {
            proxy = NuwaProxyServer.start(zkConnect, new InetSocketAddress("127.0.0.1", proxyPort));
        } catch (IOException | InterruptedException e) {
            factory.shutdown();
            zks.shutdown();
            throw e;
        }
        File clientConfig = new File(configDir, "nuwa_config.json");
        File metaConfig = new File(configDir, "nuwa.cfg");
        write(clientConfig, "{\"localcluster\":\"" + clusterName + "\",\"server\":[\"" + zkConnect
                + "\"],\"proxy\":[\"127.0.0.1:" + proxy.getPort() + "\"],\"version\":1}");
        write(metaConfig, "{\"localcluster\":\"" + clusterName + "\",\"allnuwa\":[{\"cluster\":\"" + clusterName
                + "\",\"nuwa\":[\"" + zkConnect + "\"]}]}");
        return new LocalNuwaCluster(zks, factory, proxy, zkConnect, clientConfig, metaConfig);
    }

    private static void write(File file, String content) throws IOException {
        File tmp = new File(file.getPath() + ".tmp");
        Files.write(tmp.toPath(), content.getBytes(StandardCharsets.UTF_8));
        if (!tmp.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
    }

    public String getZkConnect() {
        return zkConnect;
    }

    public int getProxyPort() {
        return proxy.getPort();
    }

    public File getClientConfig() {
        return clientConfig;
    }

    public File getMetaConfig() {
        return metaConfig;
    }

    @Override
    public void close() throws InterruptedException {
        proxy.stop();
        zkFactory.shutdown();
        zkServer.shutdown();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: LocalNuwaCluster dataDir clusterName configDir [zkPort proxyPort]");
            System.exit(2);
        }
        int zkPort = args.length > 3 ? Integer.parseInt(args[3]) : 0;
        int proxyPort = args.length > 4 ? Integer.parseInt(args[4]) : 0;
        final LocalNuwaCluster cluster = start(new File(args[0]), args[1], new File(args[2]), zkPort, proxyPort);
        System.out.println("zookeeper " + cluster.getZkConnect() + ", proxy 127.0.0.1:" + cluster.getProxyPort()
                + ", config " + cluster.getClientConfig() + " and " + cluster.getMetaConfig());
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                cluster.close();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }));
        Thread.currentThread().join();
    }
}
