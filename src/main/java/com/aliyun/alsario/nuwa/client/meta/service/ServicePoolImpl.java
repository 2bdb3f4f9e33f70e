/*
 * Keeps one ServiceImpl per cluster name in a concurrent map and resolves lookups, including a
 * case-insensitive "localcluster" alias that maps to the name last set by updateLocalCluster. A
 * FileConfigLoader built with this pool is started by start and shut down by stop. Clusters enter
 * through addCluster, change through updateCluster and leave through removeCluster, which closes
 * the removed service. stop swaps in an empty map and closes every service from the old one.
 */
package com.aliyun.alsario.nuwa.client.meta.service;

import com.aliyun.alsario.nuwa.client.common.Constants;
import com.aliyun.alsario.nuwa.client.meta.config.FileConfigLoader;
import com.aliyun.alsario.nuwa.client.regional.RegionalConfiguration;
import com.aliyun.alsario.nuwa.common.exception.ParameterInvalidException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServicePoolImpl implements ServicePool {
    private static final Logger logger = LoggerFactory.getLogger(ServicePoolImpl.class);

    /**
     * Starts empty; updateLocalCluster replaces it only with a non-empty name.
     */
    private AtomicReference<String> localCluster = new AtomicReference<String>("");
    /**
     * Held in an AtomicReference so stop can swap the whole map in one step and close exactly the
     * services it removed.
     */
    private AtomicReference<ConcurrentHashMap<String,Service>> services = new AtomicReference<ConcurrentHashMap<String,Service>>();
    private FileConfigLoader loader;

    private final static String localClusterAlias = "localcluster";

    /**
     * Session timeout handed to every ServiceImpl; only the constructor taking sessionTimeout
     * changes it.
     */
    private int timeout = Constants.NUWA_CLIENT_SESSION_TIMEOUT;

    private boolean lockClient = false;

    public ServicePoolImpl(String configPath) {
        loader = new FileConfigLoader(configPath, this);
        services.set(new ConcurrentHashMap<String, Service>());
    }

    public ServicePoolImpl(String configPath, boolean lockClient) {
        this.lockClient = lockClient;
        loader = new FileConfigLoader(configPath, this);
        services.set(new ConcurrentHashMap<String, Service>());
    }

    /**
     * This form leaves lockClient and timeout at their defaults and passes the regional context to
     * the loader.
     */
    public ServicePoolImpl(String configPath, RegionalConfiguration ctx) {
        loader = new FileConfigLoader(configPath, this, ctx);
        services.set(new ConcurrentHashMap<String, Service>());
    }

    public ServicePoolImpl(String configPath, int sessionTimeout, boolean lockClient) {
        this.lockClient = lockClient;
        loader = new FileConfigLoader(configPath, this);
        services.set(new ConcurrentHashMap<String, Service>());
        this.timeout = sessionTimeout;
    }

    @Override
    public void start() {
        loader.start();
    }

    @Override
    public void stop() throws InterruptedException {
        logger.warn("ServicePool stop");
        loader.shutdown();

        ConcurrentHashMap<String, Service> oldServices = services.getAndSet(new ConcurrentHashMap<String, Service>());
        for (Map.Entry<String, Service> service: oldServices.entrySet()) {
            service.getValue().close();
        }
    }

    @Override
    public void addCluster(String clusterName, List<String> servers) {
        logger.info("add cluster: {}, {}", clusterName, servers);
        // no need to close previous service because there is no previous
        if (null != services.get().putIfAbsent(clusterName, new ServiceImpl(clusterName, servers, timeout, lockClient))) {
            logger.error("cluster {} already exist why add ?", clusterName);
            throw new RuntimeException("cluster already exist why add " + clusterName);
        }
    }

    @Override
    public void updateCluster(String clusterName, List<String> servers) {
        logger.info("update cluster: {}, {}", clusterName, servers);
        Service service = services.get().get(clusterName);
        if (null != service) {
            service.updateCluster(clusterName, servers);
            return;
        }
        logger.error("cluster not exist why update {}",clusterName);
        throw new RuntimeException("cluster not exist why update ??" + clusterName);
    }

    @Override
    public void removeCluster(String clusterName) {
        logger.info("remove cluster: {}", clusterName);
        Service service = services.get().get(clusterName);
        if (null != service) {
            services.get().remove(clusterName);
            try {
                service.close();
            } catch (InterruptedException e) {
                logger.error("remove cluster: {} failed: {}", clusterName, e);
            }
        }
    }

    @Override
    public void updateLocalCluster(String clusterName) {
        logger.info("update local cluster: {}",clusterName);
        if (clusterName.length() != 0 && !localCluster.get().equals(clusterName)) {
            localCluster.set(clusterName);
        }
    }


    @Override
    public Service getService(String clusterName) throws ParameterInvalidException {
        String realCluster = clusterName;
        if (clusterName.toLowerCase().equals(localClusterAlias)) {
            realCluster = localCluster.get();

        }

        Service service = services.get().get(realCluster);
        if (null == service) {
            logger.warn("cluster not found: {}", clusterName);
            throw new ParameterInvalidException("cluster not found:" + clusterName);
        }
        return service;
    }


}
