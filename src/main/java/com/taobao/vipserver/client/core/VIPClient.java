/*
 * A static facade for a service-registry client. Lookup methods resolve a service name, with an
 * optional cluster string, to a Domain through HostReactor. They then hand it to a Balancer
 * strategy that returns one host, several hosts or a plain list. Registration stores a BeatInfo in
 * dom2Beat before calling VIPServerProxy. Admin methods send named API calls with parameter maps,
 * and listener methods delegate to EventDispatcher. The static initializer runs once when the
 * class loads: it reads system properties, sets up logging and tenant data, and starts
 * BeatReactor, so the first call of any method triggers all of that setup.
 */
package com.taobao.vipserver.client.core;

import com.taobao.middleware.logger.Level;
import com.taobao.middleware.logger.Logger;
import com.taobao.middleware.logger.LoggerFactory;
import com.taobao.vipserver.client.beat.BeatInfo;
import com.taobao.vipserver.client.beat.BeatReactor;
import com.taobao.vipserver.client.ipms.NodeReactor;
import com.taobao.vipserver.client.net.VIPServerProxy;
import com.taobao.vipserver.client.utils.CollectionUtils;
import com.taobao.vipserver.client.utils.LoggerUtil;
import com.taobao.vipserver.client.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public class VIPClient {
    /**
     * Public so other client classes can share it; its level, appender and async mode are set once
     * in the static initializer.
     */
    public static Logger LOG = LoggerFactory.getLogger(VIPClient.class);
    /**
     * The static initializer reads this when it activates the log appender, so changing it later
     * through setEncoding does not affect the log file already opened.
     */
    private static String encoding = "GBK";
    private static String cacheDir;
    private static String logName;
    private static String jmenv;
    private static String vipserverDomain;
    private static String logLevel;
    private static String addressServerDomain;
    /**
     * Guards logger configuration so compareAndSet lets it run only once, even though it sits
     * inside the class initializer.
     */
    private static final AtomicBoolean logInited = new AtomicBoolean(false);
    public static final String APPENDER_NAME = "vslogger";
    public static final String VERSION = "VIPServer-Java-Client:v4.9.6";
    /**
     * Keyed by service name, so registering the same name again with another ip or port replaces
     * the earlier BeatInfo rather than adding a second one.
     */
    public static final Map<String, BeatInfo> dom2Beat = new ConcurrentHashMap<String, BeatInfo>();

    public static List<Host> getAllHosts(String dom) throws Exception {
        return getAllHosts(dom, "");
    }
    public static List<Host> getAllHostsWithTimeout(String dom, long timeout) throws Exception {
        return getAllHostsWithTimeout(dom, "", timeout);
    }
    public static List<Host> getAllHosts(String dom, String clusters) throws Exception {
        return getAllHostsWithTimeout(dom, clusters, -1);
    }
    /**
     * Unlike the other lookups, this throws IllegalStateException when the Domain is null or has
     * no hosts, instead of passing the Domain to a Balancer.
     */
    public static List<Host> getAllHostsWithTimeout(String dom, String clusters, long timeout) throws Exception {
        Domain domain = HostReactor.getDom(dom, clusters, "", true, timeout);
        if (domain == null || CollectionUtils.isEmpty(domain.getHosts())) {
            throw new IllegalStateException("no host to srv for dom: " + dom);
        }

        return domain.getHosts();
    }

    /**
     * @param domain The domain name of the service.
     * @return The host info of the service.
     * @throws Exception
     */
    public static Host srvHost(String domain) throws Exception {
        // Overloads without a timeout forward -1 as the timeout value.
        return srvHostWithTimeout(domain, -1);
    }
    public static Host srvHostWithTimeout(String domain, long timeout) throws Exception {
        // Passes an empty cluster string, so the lookup is not narrowed to any cluster list.
        return Balancer.RR.selectHost(HostReactor.getDom(domain, "", timeout));
    }

    public static Host srvHost(String domain, String clusters) throws Exception {
        return srvHostWithTimeout(domain, clusters, -1);
    }
    public static Host srvHostWithTimeout(String domain, String clusters, long timeout) throws Exception {
        return Balancer.RR.selectHost(HostReactor.getDom(domain, clusters, timeout));
    }

    public static Host srvHost(String dom, long userId) throws Exception {
        return srvHostWithTimeout(dom, userId, -1);
    }

    /**
     * The userId goes to the Unit balancer together with the Domain, so the chosen host can depend
     * on the caller's id.
     */
    public static Host srvHostWithTimeout(String dom, long userId, long timeout) throws Exception{
        return Balancer.Unit.selectHost(HostReactor.getDom(dom, "", timeout), userId);
    }

    public static Host srvHost(String domain, String clusters, long userId) throws Exception{
        return srvHostWithTimeout(domain, clusters, userId, -1);
    }
    public static Host srvHostWithTimeout(String domain, String clusters, long userId, long timeout) throws Exception{
        return Balancer.Unit.selectHost(HostReactor.getDom(domain, clusters, timeout), userId);
    }

    public static List<Host> srvHosts(String domain) throws Exception{
        return srvHostsWithTimeout(domain, -1);
    }
    public static List<Host> srvHostsWithTimeout(String domain, long timeout) throws Exception{
        return Balancer.RR.selectAll(HostReactor.getDom(domain, "", timeout));
    }

    public static List<Host> srvHosts(String domain, String clusters) throws Exception{
        return srvHostsWithTimeout(domain, clusters, -1);
    }
    public static List<Host> srvHostsWithTimeout(String domain, String clusters, long timeout) throws Exception {
        return Balancer.RR.selectAll(HostReactor.getDom(domain, clusters, timeout));
    }

    public static List<Host> getHosts(String domain) throws Exception{
        // Unlike its sibling overloads, this calls the two-argument HostReactor.getDom directly
        // rather than going through getHostsWithTimeout with -1.
        return Balancer.RR.nothing(HostReactor.getDom(domain, ""));
    }
    public static List<Host> getHostsWithTimeout(String domain, long timeout) throws Exception {
        return Balancer.RR.nothing(HostReactor.getDom(domain, "", timeout));
    }

    public static List<Host> getHosts(String domain, String clusters) throws Exception {
        return getHostsWithTimeout(domain, clusters, -1);
    }

    public static List<Host> getHostsWithTimeout(String domain, String clusters, long timeout) throws Exception{
        return Balancer.RR.nothing(HostReactor.getDom(domain, clusters, timeout));
    }

    public static List<Host> getHosts(String domain, long userId) throws Exception{
        return getHostsWithTimeout(domain, userId, -1);
    }
    public static List<Host> getHostsWithTimeout(String domain, long userId, long timeout) throws Exception{
        return Balancer.Unit.nothing(HostReactor.getDom(domain, "", timeout), userId);
    }

    public static List<Host> getHosts(String domain, String clusters, long userId) throws Exception{
        return getHostsWithTimeout(domain, clusters, userId, -1);
    }

    public static List<Host> getHostsWithTimeout(String domain, String clusters, long userId, long timeout) throws Exception{
        return Balancer.Unit.nothing(HostReactor.getDom(domain, clusters, timeout), userId);
    }

    public static void addIP4Dom(String dom, String token, String ipList) throws Exception{
        // The map keys are the parameter names of the remote API named in the reqAPI call; the
        // token goes through unchanged.
        Map<String, String> params = new HashMap<String, String>();
        params.put("dom", dom);
        params.put("ipList", ipList);
        params.put("token", token);

        VIPServerProxy.reqAPI("addIP4Dom", params);
    }

    public static void setWeight4AllDoms(String ipList, String token) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ipList", ipList);
        params.put("token", token);

        // The remote API name differs from this method's name, and no dom parameter is sent, so
        // the call is not tied to one service.
        VIPServerProxy.reqAPI("setWeight4AllIPs", params);
    }

    public static void remvIP4Dom(String dom, String token, String ipList) throws Exception{
        Map<String, String> params = new HashMap<String, String>();
        params.put("dom", dom);
        params.put("ipList", ipList);
        params.put("token", token);

        VIPServerProxy.reqAPI("remvIP4Dom", params);
    }

    /**
     * Each listen overload without clusters registers under an empty cluster string.
     */
    public static void listen(String dom, HostListener listener) {
        EventDispatcher.addListener(dom, "", listener);
    }
    public static void listen(String dom, IPListener listener) {
        EventDispatcher.addListener(dom, "", listener);
    }

    public static void listen(String dom, String clusters, HostListener listener) {
        EventDispatcher.addListener(dom, clusters, listener);
    }
    public static void listen(String dom, String clusters, IPListener listener) {
        EventDispatcher.addListener(dom, clusters, listener);
    }

    /**
     * Removes the listener under the empty cluster string, which matches the key used by
     * listen(dom, listener).
     */
    public static void unlisten(String dom, HostListener listener) {
        EventDispatcher.removeListener(dom, "", listener);
    }

    public static void unlisten(String dom, IPListener listener) {
        EventDispatcher.removeListener(dom, "", listener);
    }

    public static String srvIP(String dom) throws Exception {
        Host host = srvHost(dom);
        String ip = host.getIp() + ":" + host.getPort();

        return ip;
    }

    public static String srvIP(String dom, String clusters) throws Exception{
        Host host = srvHost(dom, clusters);
        String ip = host.getIp() + ":" + host.getPort();

        return ip;
    }

    /**
     * Keeps the order returned by srvHosts and converts each host to an "ip:port" string.
     */
    public static List<String> srvIPs(String dom) throws Exception{
        List<Host> hosts = srvHosts(dom);
        List<String> ips = new ArrayList<String>();

        for (Host host : hosts) {
            String ip = host.getIp() + ":" + host.getPort();
            ips.add(ip);
        }

        return ips;
    }

    public static List<String> srvIPs(String dom, String clusters) throws Exception{
        List<Host> hosts = srvHosts(dom, clusters);
        List<String> ips = new ArrayList<String>();

        for (Host host : hosts) {
            String ip = host.getIp() + ":" + host.getPort();
            ips.add(ip);
        }

        return ips;
    }

    public static void regDom(String dom, String ip, int port) throws Exception{
        // Defaults are weight 1, cluster "DEFAULT" and an empty tag list. This goes through the
        // deprecated tag-list overload, which turns the empty list into empty metadata.
        regDom(dom, ip, port, 1, "DEFAULT", new ArrayList());
    }
    public static void regDom(String dom, String ip, int port, float weight, String cluster) throws Exception {
        regDom(dom, ip, port, weight, cluster, new ArrayList());
    }
    public static void regDom(String dom, String ip, int port, float weight, String cluster, Map<String, Object> metadata) throws Exception {
        // Only the service name, address, cluster and tenant fields are stored in the BeatInfo.
        // Weight and metadata are sent to the proxy and are not kept here.
        BeatInfo beatInfo = new BeatInfo();
        beatInfo.setDom(dom);
        beatInfo.setIp(ip);
        // TenantInfo.tenantAk and tenantId are filled by the static initializer, and the ak stays
        // as it was unless a tenant id property was set.
        beatInfo.setAk(TenantInfo.tenantAk);
        beatInfo.setPort(port);
        beatInfo.setCluster(cluster);
        beatInfo.setTenant(TenantInfo.tenantId);
        // The entry is stored before the remote call. If VIPServerProxy.regDom throws, the name
        // stays in dom2Beat and getPublishes still reports it.
        dom2Beat.put(dom, beatInfo);

        VIPServerProxy.regDom(dom, ip, port, weight, cluster, metadata);
    }

    /**
     * use {@link #regDom(String, String, int, float, String, Map)} instead
     */
    @Deprecated
    public static void regDom(String dom, String ip, int port, float weight, String cluster, List<NodeReactor.Tag> tagList) throws Exception {
        Map<String, Object> metadata = new HashMap();
        // Tags are copied in list order, so a repeated tag name keeps the last value.
        for (NodeReactor.Tag tag : tagList) {
            metadata.put(tag.getName(), tag.getValue());
        }
        regDom(dom, ip, port, weight, cluster, metadata);

    }

    /**
     * Goes straight to the proxy and does not touch dom2Beat, so getPublishes keeps listing the
     * name.
     */
    public static void deRegDom(String doms, String ip, int port, String cluster) throws Exception{
        VIPServerProxy.deRegDom(doms, ip, port, cluster);
    }

    public static Map<String, List<String>> getSameSiteServers(String ip) {
        return VIPServerProxy.getSameSiteServers(ip);
    }

    public static Set<String> getPublishes() {
        // Returns the key set of the concurrent map, which reflects later registrations rather
        // than a snapshot.
        return dom2Beat.keySet();
    }

    public static Set<String> getDomsSubscribed() {
        return HostReactor.getDomsSubscribed();
    }

    public static void setListenerExecutor(ExecutorService executor) {
        EventDispatcher.setExecutor(executor);
    }

    public static String getEncoding() {
        return encoding;
    }

    public static void setEncoding(String encoding) {
        VIPClient.encoding = encoding;
    }

    public static String getCacheDir() {
        return cacheDir;
    }

    public static String getLogName() {
        return logName;
    }

    public static String getJmenv() {
        return jmenv;
    }

    public static String getVipserverDomain() {
        return vipserverDomain;
    }

    /**
     * These setters overwrite values the static initializer read from system properties or
     * defaults.
     */
    public static void setVipserverDomain(String vipserverDomain) {
        VIPClient.vipserverDomain = vipserverDomain;
    }

    public static String getAddressServerDomain() {
        return addressServerDomain;
    }

    public static void setAddressServerDomain(String addressServerDomain) {
        VIPClient.addressServerDomain = addressServerDomain;
    }

    static {
        // This path is built only to make sure the log directory exists under user.home. The
        // appender below is given the literal directory and file names, not logName.
        String logPath = System.getProperty("user.home") + File.separator + "vipsrv-logs" + File.separator + "vipclient.log";
        String parentName = new File(logPath).getParent();

        // getParent returns null only for a path with no parent part, which is rejected here
        // before mkdirs is attempted.
        if (parentName == null) {
            throw new IllegalArgumentException("illegal logPath: " + logPath);
        }

        File parentDir = new File(parentName);
        if (!parentDir.exists()) {
            if (!parentDir.mkdirs()) {
                throw new IllegalArgumentException(
                        "unable to create parent dirs in logPath: " + logPath);
            }
        }

        // logName comes from a property with a default, but it is only exposed through getLogName
        // and not used to name the log file.
        logName = System.getProperty("com.alibaba.vipserver.log.filename");
        if (StringUtils.isEmpty(logName)) {
            logName = "vipclient.log";
        }

        cacheDir = System.getProperty("com.alibaba.vipserver.cache.dir");
        if (StringUtils.isEmpty(cacheDir)) {
            cacheDir = System.getProperty("user.home") + "/vipsrv-cache";
        }
        // Precedence is: address.server.domain plus address.server.port (default 8080), then a
        // non-empty com.alibaba.vipserver.jmenv overrides it, then the fallback. For example,
        // address.server.domain=a with no port gives "a:8080".
        jmenv = System.getProperty("address.server.domain");
        if (StringUtils.isNotEmpty(jmenv)) {
            jmenv = jmenv + ":" + System.getProperty("address.server.port", "8080");
        }
        if ((StringUtils.isNotEmpty(System.getProperty("com.alibaba.vipserver.jmenv")))) {
            jmenv = System.getProperty("com.alibaba.vipserver.jmenv");
        }
        if (StringUtils.isEmpty(jmenv)) {
            jmenv = "jmenv.example:8080";
        }

        addressServerDomain = System.getProperty("com.alibaba.vipserver.address.domain");
        if (StringUtils.isEmpty(addressServerDomain)) {
            addressServerDomain = "address-server.example";
        }

        vipserverDomain = System.getProperty("com.alibaba.vipserver.domain");
        if (StringUtils.isEmpty(vipserverDomain)) {
            vipserverDomain = "registry-hosts.example";
        }

        logLevel = System.getProperty("com.alibaba.vipserver.log.level");
        // A level of OFF is replaced by INFO, so this property cannot switch the client log off.
        if (StringUtils.isEmpty(logLevel) || Level.codeOf(logLevel) == Level.OFF) {
            logLevel = "INFO";
        }

        // If parsing fails, for example on a non-numeric value, the exception is swallowed and
        // HostReactor.updateHoldInterval keeps whatever value it already had.
        try {
            // by default update interval hold by 5 seconds
            HostReactor.updateHoldInterval = Long.parseLong(System.getProperty("com.alibaba.vipserver.update.hold.interval", "5000"));
        } catch (Exception ignore) {
        }

        if (logInited.compareAndSet(false, true)) {
            LOG.setAdditivity(false);
            LOG.setLevel(Level.codeOf(logLevel));

            // Integer.getInteger falls back to the default when the property is missing or not a
            // valid integer. The size is in megabytes, so the defaults give 500MB files with 5
            // kept.
            int size = Integer.getInteger("com.alibaba.vipserver.logger.file.size", 500);
            int num = Integer.getInteger("com.alibaba.vipserver.logger.file.num", 5);
            LOG.activateAppenderWithSizeRolling("vipsrv-logs", "vipclient.log", encoding, size+"MB", num);
            LoggerUtil.activateAsync(LOG, 2048, 0, false, 3000, true);
        }

        TenantInfo.tenantId = System.getProperty("com.alibaba.vipserver.tenant.id");
        TenantInfo.tenantApp = System.getProperty("com.alibaba.vipserver.tenant.app");
        // Env, ak and sk are read only when a tenant id is set; otherwise they are left unchanged.
        if (StringUtils.isNotEmpty(TenantInfo.tenantId)) {
            TenantInfo.tenantEnv = System.getProperty("com.alibaba.vipserver.tenant.env");
            TenantInfo.tenantAk = System.getProperty("com.alibaba.vipserver.tenant.ak");
            TenantInfo.tenantSK = System.getProperty("com.alibaba.vipserver.tenant.sk");
        }

        // Started after the logger and tenant fields are set, and before the initialization
        // message is logged.
        BeatReactor.init();

        LOG.info("vipserver-client initialized, jmenv: " + jmenv
                + "; cache-dir: " + cacheDir
                + "; version: " + VERSION);

        // The tls.enable property is only parsed and logged here.
        LOG.info("enable tls: " + Boolean.parseBoolean(System.getProperty("tls.enable", "false")));
    }

    public static void main(String[] args) throws Exception {
        // Runs a single sample lookup of the DEFAULT cluster and prints the hosts, which also
        // triggers the static initialization above.
        List<Host> hosts = VIPClient.srvHosts("sample.test.14", "DEFAULT");
        System.out.println(hosts);
    }

}
