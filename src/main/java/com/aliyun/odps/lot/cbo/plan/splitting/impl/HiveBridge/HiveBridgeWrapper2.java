/*
 * Starts a separate Java process that runs a Thrift command server for the Hive bridge, and asks
 * it for input splits through a Thrift client kept per thread. Other bridge commands run as
 * one-shot subprocesses instead: the HBase start-key dump and the HFile bulk load. Each first
 * writes a JSON context file, then passes that file's path, and any result file's path, as
 * arguments. The constructor picks VPC or local mode, resolves the pod host and heap size, and
 * launches the server last. releasePod undoes the calling thread's client, the server process and
 * any VPC pod. The one-shot commands rely on the dump prefix and context file that only the
 * four-argument constructor sets.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.impl.HiveBridge;

import com.aliyun.odps.compiler.function.udf.AliHyperContext;
import com.aliyun.odps.compiler.util.ExternalProcess;
import com.aliyun.odps.lot.cbo.plan.splitting.impl.HiveBridge.thrift.HiveBridgeCmdService;
import com.aliyun.odps.lot.cbo.plan.splitting.impl.HiveBridge.thrift.RequestException;
import com.aliyun.odps.lot.cbo.plan.splitting.impl.vpc.AliHyperVpcContext;
import com.aliyun.odps.lot.cbo.plan.splitting.impl.vpc.AliHyperVpcRuntimeException;
import com.aliyun.odps.utils.StringUtils;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;

import java.io.FileWriter;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransportException;

public class HiveBridgeWrapper2 {
    private static final Log LOG = LogFactory.getLog(HiveBridgeWrapper2.class);

    /**
     * Joined with the dump prefix and the instance hashCode, e.g. prefix "p" and hash 12345 give
     * "p_12345_bridge_execute_ctx.json".
     */
    private static final String BRIDGE_EXECUT_CTX_FILE_SUFFIX = "bridge_execute_ctx.json";

    private static final String BRIDGE_GENERATED_SPLIT_FILE_SUFFIX = "temp_split_content.txt";

    /**
     * Joined with the dump prefix only, with no hashCode, e.g. "p_start_keys".
     */
    private static final String BRIDGE_GENERATED_START_KEY_FILE_SUFFIX = "start_keys";

    // Hive bridge subprocess execute timeout: 300s
    private static final long SUBPROCESS_EXECUTE_TIMEOUT = 5 * 60 * 1000;

    /**
     * Stays null unless the four-argument constructor is used.
     */
    private String dumpFilePrefix = null;

    /**
     * Path that BridgeContext.dump writes and that the one-shot commands receive as their first
     * argument.
     */
    private String bridgeContextFile = null;

    /**
     * Each retrying helper starts from this count and recurses down to zero, so a value of 3
     * allows four attempts in all.
     */
    private static final int SUBPROCESS_THRIFT_SERVER_RETRY = 3;

    /**
     * Milliseconds slept between Thrift connect attempts, so three retries wait about 15 seconds
     * before giving up.
     */
    private static final int SUBPROCESS_THRIFT_CLIENT_INIT_TIME_INTERVAL = 5000;

    /**
     * Heap size in megabytes, passed to the server process as -Xmx.
     */
    private int subProcessMem;

    private final AliHyperContext hyperContext;

    private final String vpcMappingFile;

    private final ImmutableMap<String, String> tableProperties;

    private final ImmutableMap<String, String> planSettings;

    /**
     * Host the Thrift client connects to: the VPC pod host, or this machine's IPv4 address in
     * local mode.
     */
    private String podHost;

    /**
     * Chosen just before each launch attempt and passed to the server as its listen port.
     */
    private int thriftPort;

    private boolean isVpc;

    /**
     * The value "already_enabled" (any case) turns off host remapping in buildDataPath.
     */
    private String useEni;

    /**
     * Holds one client per thread, separately for each wrapper instance.
     */
    private ThreadLocal<HiveBridgeCmdService.Client> thriftClient = new ThreadLocal<HiveBridgeCmdService.Client>();

    private Process thriftProc;

    private String hbaseVersion;

    /**
     * Colon-joined user SerDe jar paths, or empty when user jars are disabled.
     */
    private String userResources;
    /**
     * Instantiate Hive Bridge wrapper with VPC mapping file
     *
     * @param vpcMappingFile VPC mapping file path
     */
    public HiveBridgeWrapper2(String vpcMappingFile, ImmutableMap<String, String> tableProperties, ImmutableMap<String, String> planSettings) {
        this.vpcMappingFile = vpcMappingFile;
        this.tableProperties = tableProperties;
        this.planSettings = planSettings;
        // VPC mode needs both the flag set to "true" (any case) and a non-empty VPC id.
        this.isVpc = "true".equalsIgnoreCase(tableProperties.get("odps.external.net.vpc"))
            && !tableProperties.getOrDefault("odps.vpc.id", "").isEmpty();
        this.useEni = planSettings.getOrDefault("odps.security.outbound.eni.status", "");
        this.hbaseVersion = planSettings.getOrDefault("odps.sql.hbase.version", "default");
        // An explicit bridge memory setting wins; otherwise 500 MB is taken off the hyper memory,
        // e.g. the default 2048 gives 1548. A non-numeric value throws NumberFormatException.
        if (this.planSettings.containsKey("odps.sql.split.hive.bridge.mem")) {
            this.subProcessMem = Integer.parseInt(this.planSettings.get("odps.sql.split.hive.bridge.mem"));
        } else {
            this.subProcessMem = Integer.parseInt(this.planSettings.getOrDefault("odps.hyper.memory.key", "2048")) - 500;
        }
        // In VPC mode the context maps IPs and sets up the pod before its host is read, and
        // podHost depends on that setup.
        if (this.isVpc) {
            this.hyperContext = new AliHyperVpcContext(vpcMappingFile, tableProperties, planSettings);
            ((AliHyperVpcContext) this.hyperContext).initVpcIps();
            ((AliHyperVpcContext) hyperContext).initPod();
            this.podHost = ((AliHyperVpcContext) this.hyperContext).getPodHost();
        } else {
            this.hyperContext = new AliHyperContext();
            try {
                this.podHost = Inet4Address.getLocalHost().getHostAddress();
            } catch (UnknownHostException e) {
                throw new RuntimeException(e);
            }
        }
        // Resolved before the launch, because buildBridgeThriftCmd reads userResources; the empty
        // string keeps user jars off the classpath.
        this.userResources = Boolean.parseBoolean(planSettings.getOrDefault("odps.ext.user.split.hive.bridge", "false"))
            ? buildUserResource() : "";
        // Called last, because the server command needs isVpc, subProcessMem, hbaseVersion,
        // userResources and hyperContext already set.
        this.launchSubProcessThriftServer(SUBPROCESS_THRIFT_SERVER_RETRY);
    }

    /**
     * Instantiate Hive Bridge wrapper with a dump file prefix and VPC mapping file
     *
     * @param dumpPrefix prefix of the dumped bridge context and result files
     */
    public HiveBridgeWrapper2(String dumpPrefix, String vpcMappingFile, ImmutableMap<String, String> tableProperties,
                              ImmutableMap<String, String> planSettings) {
        this(vpcMappingFile, tableProperties, planSettings);
        this.dumpFilePrefix = dumpPrefix;
        // The hashCode keeps context files of instances that share one prefix apart.
        this.bridgeContextFile = String.format("%s_%s_%s", dumpFilePrefix, hashCode(), BRIDGE_EXECUT_CTX_FILE_SUFFIX);
    }

    /**
     * Binds port 0 so the OS picks a free port, closes the socket and returns the port number.
     * Each IOException triggers another attempt until retryCnt reaches zero.
     */
    private int getAvailablePort(int retryCnt) {
        try {
            ServerSocket socket = new ServerSocket(0);
            int port = socket.getLocalPort();
            socket.close();
            return port;
        } catch (IOException e) {
            if (retryCnt > 0) {
                return getAvailablePort(retryCnt - 1);
            } else {
                throw new RuntimeException("Failed get available free port");
            }
        }
    }

    /**
     * Fetch all splits by input path
     *
     * @param path Input path info
     * @return All Hive bridge splits generated
     */
    public List<HiveBridgeSplit> getInputSplits(String path) {
        // In VPC mode the path's host:port is rewritten to the mapped address before it goes into
        // the context.
        String realPath = buildDataPath(path, this.isVpc);
        BridgeContext ctx = new BridgeContext(this.planSettings, this.tableProperties, realPath);
        List<String> results = genInputSplit(ctx);
        List<HiveBridgeSplit> splits = null;
        // Only the presence of the key matters, not its value; without it the splits are
        // HiveBridgeMcfedSplit.
        if (this.tableProperties.containsKey("odps.ext.hdfs.native")) {
            splits = results.stream().map(split -> new HiveBridgeHdfsSplit(split)).collect(Collectors.toList());
        } else {
            splits = results.stream().map(split -> new HiveBridgeMcfedSplit(split)).collect(Collectors.toList());
        }
        return splits;
    }

    /**
     * Fetch HBase start keys
     *
     * @return all hbase start keys
     */
    public byte[][] fetchHBaseStartKeys() {
        LOG.info("fetchHBaseStartKeys start...");

        // The context is dumped with a null path, then -dumpHBaseTableRange gets the context file
        // and the output file as arguments.
        String startKeyFile = String.format("%s_%s", dumpFilePrefix, this.BRIDGE_GENERATED_START_KEY_FILE_SUFFIX);
        new BridgeContext(bridgeContextFile, this.planSettings, this.tableProperties, null).dump();
        execute("-dumpHBaseTableRange", bridgeContextFile, startKeyFile);

        try {
            // Each line of the output is one Base64-encoded key. An empty file yields null rather
            // than an empty array.
            List<String> startKeys = Files.readAllLines(Paths.get(startKeyFile));
            if (startKeys == null || startKeys.isEmpty()) {
                return (byte[][])null;
            }

            byte[][] result = new byte[startKeys.size()][];
            for (int i = 0; i < startKeys.size(); i++) {
                result[i] = Base64.getDecoder().decode(startKeys.get(i));
            }
            LOG.info("fetchHBaseStartKeys end...");
            return result;
        } catch (IOException e) {
            LOG.error("fetchHBaseStartKeys fail:", e);
            throw new RuntimeException("Load start keys files fail:" + e.getMessage());
        }
    }

    /**
     * Bulk load Hbase files into Hbase
     *
     * @return error message
     */
    public String bulkLoadHFile() {
        LOG.info("bulkLoadHFile start...");

        // Failures are reported through the return value instead of being thrown, and null means
        // success.
        new BridgeContext(bridgeContextFile, this.planSettings, this.tableProperties, null).dump();

        try {
            execute("-bulkLoadHFile", bridgeContextFile);
            LOG.info("bulkLoadHFile end...");
            return null;
        } catch (Exception e) {
            LOG.error("bulkLoadHFile fail:", e);
            return "bulkLoadHFile fail:" + e.getMessage();
        }
    }

    /**
     * Every line of the file becomes a HiveBridgeMcfedSplit, without the HDFS-native check that
     * getInputSplits makes.
     */
    private List<HiveBridgeSplit> loadInputSplit(String tempSplitFile) {
        try {
            List<String> splits = Files.readAllLines(Paths.get(tempSplitFile));
            return splits.stream().map(split -> new HiveBridgeMcfedSplit(split)).collect(Collectors.toList());
        } catch (IOException e) {
            throw new RuntimeException("Load splits files failed: " + e.toString());
        }
    }

    /**
     * Builds the environment and command, lets the hyper context wrap them, and runs the process
     * with a 300-second timeout.
     */
    private void execute(String cmd, String... extraArgs) {
        List<String> envs = buildBridgeEnvs(this.isVpc);
        List<String> cmds = this.hyperContext.wrapCommand(envs, buildBridgeCmd(cmd, extraArgs));
        LOG.info("Envs: " + String.join(" ", envs) + ". Cmds: " + String.join(" ", cmds));
        ExternalProcess ep = new ExternalProcess();
        try {
            ep.exec(cmds, null, SUBPROCESS_EXECUTE_TIMEOUT);
        } catch (InterruptedException | IOException e) {
            throw new RuntimeException(e);
        }

        LOG.info("Hive Bridge subprocess execute result: " + ep.getOutput());
        LOG.info("Hive Bridge subprocess execute errout: " + ep.getErrorOutput());
        LOG.info("Hive Bridge subprocess execute exitva: " + ep.getExitValue());

        // A nonzero exit throws AliHyperVpcRuntimeException with the subprocess stderr, in local
        // mode as well as VPC mode.
        if (ep.getExitValue() != 0) {
            throw new AliHyperVpcRuntimeException("Hive Bridge subprocess exit value: " + ep.getExitValue() + ".\n Hive" +
                " Bridge subprocess execute errout: " + ep.getErrorOutput());
        }
    }

    /**
     * Starts the server process with a freshly chosen port on each attempt. Only an IOException
     * from start is retried; the disabled-hyper-box error propagates at once.
     */
    private void launchSubProcessThriftServer(int retryCnt) {
        try {
            if (this.isVpc && !this.hyperContext.enabled()) {
                throw new RuntimeException("Hyper box not enabled for vpc");
            }
            // The VPC pod is set up again before every launch attempt; outside VPC mode this call
            // does nothing.
            this.initPod();
            this.thriftPort =  getAvailablePort(SUBPROCESS_THRIFT_SERVER_RETRY);
            List<String> envs = buildBridgeEnvs(isVpc);
            List<String> cmds = this.hyperContext.wrapCommand(envs, buildBridgeThriftCmd());
            LOG.info("Envs: " + String.join(" ", envs) + ". Cmds: " + String.join(" ", cmds));
            ProcessBuilder processBuilder = new ProcessBuilder();
            processBuilder.command(cmds);
            // The server's stdout and stderr go straight to this process's streams rather than
            // being captured.
            processBuilder.inheritIO();
            this.thriftProc = processBuilder.start();
        } catch (IOException e) {
            if (retryCnt > 0) {
                launchSubProcessThriftServer(retryCnt - 1);
            } else {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Opens a TSocket to podHost and thriftPort and wraps it in a binary-protocol client. Each
     * transport failure sleeps, then tries again until retryCnt reaches zero.
     */
    private HiveBridgeCmdService.Client getThriftClient(int retryCnt) {
        try {
            TSocket thriftTransport = new TSocket(this.podHost, this.thriftPort);
            thriftTransport.open();
            TProtocol protocol = new TBinaryProtocol(thriftTransport);
            HiveBridgeCmdService.Client client = new HiveBridgeCmdService.Client(protocol);
            LOG.info("Success to init thrift client");
            return client;
        } catch (TTransportException e) {
            if (retryCnt > 0) {
                try {
                    Thread.sleep(SUBPROCESS_THRIFT_CLIENT_INIT_TIME_INTERVAL);
                } catch (InterruptedException e1) {
                    LOG.info("Try to init thrift client " + (SUBPROCESS_THRIFT_SERVER_RETRY - retryCnt) + "th time."
                        + e1.toString());
                }
                return getThriftClient(retryCnt - 1);
            } else {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Joins the jar paths with ":", e.g. [a.jar, b.jar] gives "a.jar:b.jar"; an empty list gives
     * "".
     */
    private String buildUserResource() {
        List<String> jarPaths = HiveBridgeSplitUtils.getUserSerdeResourcesJarPaths(planSettings, tableProperties);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < jarPaths.size(); ++i) {
            if (i != 0) {
                sb.append(":");
            }
            sb.append(jarPaths.get(i));
        }
        return sb.toString();
    }

    private List<String> buildBridgeThriftCmd() {
        List<String> cmds = new ArrayList<String>();
        boolean preferUserJar = Boolean.parseBoolean(planSettings.getOrDefault("odps.ext.prefer.user.jar", "false"));
        // In VPC mode the JVM is resolved from the wrapped environment's PATH instead of the fixed
        // path.
        cmds.add(isVpc ? "java" : "/usr/ali/ali-jre8u65-b17-3/bin/java");
        cmds.add("-Xmx" + this.subProcessMem + "m");
        cmds.add("-classpath");
        StringBuilder sb = new StringBuilder();
        String userDir = System.getProperty("user.dir");
        // libthrift.jar always comes first; when the user-jar preference is set, user jars follow
        // right after it, ahead of the bridge jars.
        sb.append(userDir).append("/planner/compiler/lib/libthrift.jar:");
        if (preferUserJar && !userResources.isEmpty()) {
            sb.append(userResources).append(":");
        }

        // "lindorm" adds the 2.8.3 HBase jar and "hbase1" adds the 1.8.3 one. Any other
        // non-default value adds neither.
        if (!"default".equals(this.hbaseVersion)) {
            if ("lindorm".equals(this.hbaseVersion)) {
                sb.append(userDir).append("/ctasker.odps/lib/alihbase-2.8.3.jar:");
            } else if ("hbase1".equals(this.hbaseVersion)) {
                sb.append(userDir).append("/ctasker.odps/lib/alihbase-1.8.3.jar:");
            }
        }

        sb.append(userDir).append("/ctasker.odps/lib/odps-hive-bridge.jar:")
        .append(userDir).append("/ctasker.odps/lib/odps-execution-engine-dist.jar");

        // Without the preference, the user jars are placed last, so bridge classes take
        // precedence; the list is rebuilt by calling buildUserResource again.
        if (!preferUserJar && !userResources.isEmpty()) {
            sb.append(":").append(buildUserResource());
        }

        String classPath = sb.toString();
        // In VPC mode the whole classpath string is translated through the hyper context.
        cmds.add(isVpc ? this.hyperContext.mapClassPath(classPath) : classPath);
        cmds.add("com.aliyun.odps.hive.wrapper.HiveBridgeCmdExecutor");
        cmds.add("-launchThriftServer");
        // The server arguments are the port followed by the split group size, which defaults to
        // "4".
        cmds.add(String.valueOf(this.thriftPort));
        cmds.add(this.planSettings.getOrDefault("odps.sql.split.group.size", "4"));
        LOG.info("Build bridge thrift execute cmd: " + StringUtils.join(cmds.toArray(), " "));
        return cmds;
    }

    private List<String> genInputSplit(BridgeContext ctx) {
        LOG.info("Enter genInputSplit: " + ctx.path);
        LOG.info(new Gson().toJson(ctx));

        // The client is cached per thread in a ThreadLocal owned by this instance, so each wrapper
        // keeps its own connection per thread until releasePod removes it. A thread that has
        // no client yet opens one to this instance's podHost and thriftPort, with up to three
        // retries.
        if (this.thriftClient.get() == null) {
            this.thriftClient.set(getThriftClient(SUBPROCESS_THRIFT_SERVER_RETRY));
        }

        HiveBridgeCmdService.Client client = this.thriftClient.get();

        try {
            // Gson serializes the private path field along with the maps, so the mapped path
            // reaches the server.
            List<String> results = client.dumpSplits(new Gson().toJson(ctx));
            LOG.info("Success get splits: " + results.size());
            return results;
        } catch (RequestException e) {
            throw new RuntimeException(e);
        } catch (TException e) {
            throw new RuntimeException(e);
        }

    }

    private String buildDataPath(String path, boolean isVpc) {
        // The path is returned unchanged outside VPC mode, and also when the ENI status is
        // "already_enabled".
        if (!isVpc || this.useEni.equalsIgnoreCase("already_enabled")) {
            return path;
        }

        // Only checked when JVM assertions are enabled.
        assert this.hyperContext instanceof AliHyperVpcContext;

        try {
            URI uri = new URI(path);
            String mappingIpPort = ((AliHyperVpcContext) this.hyperContext).getMappingIpPort(
                    uri.getHost() + ":" + uri.getPort());
            return path.replace(uri.getHost() + ":" + uri.getPort(), mappingIpPort);
        } catch (URISyntaxException e) {
            throw new RuntimeException("Invalid path: " +
                path + ". " + e.toString());
        }
    }

    /**
     * HADOOP_USER_NAME is added only when configured; VPC mode also preloads the audit library and
     * points to the mapping file.
     */
    private List<String> buildBridgeEnvs(boolean isVpc) {
        List<String> envs = new ArrayList<>();
        if (this.planSettings.containsKey("odps.external.hadoop.user")) {
            envs.add("HADOOP_USER_NAME=" + this.planSettings.get("odps.external.hadoop.user"));
        }
        if (isVpc) {
            envs.add("LD_PRELOAD=/home/admin/lib/libaudit.so");
            envs.add("VPC_MAPPING_CONFIG=" + this.vpcMappingFile);
        }
        return envs;
    }

    /**
     * Unlike the server command, this one sets no -Xmx and leaves libthrift and user jars off the
     * classpath.
     */
    private List<String> buildBridgeCmd(String cmd, String... extraArgs) {
        List<String> cmds = new ArrayList<>();
        cmds.add(isVpc ? "java" : "/usr/ali/ali-jre8u65-b17-3/bin/java");
        cmds.add("-classpath");
        String classPath = System.getProperty("user.dir") + "/ctasker.odps/lib/odps-hive-bridge.jar:" +
            System.getProperty("user.dir") + "/ctasker.odps/lib/odps-execution-engine-dist.jar";
        cmds.add(isVpc ? this.hyperContext.mapClassPath(classPath) : classPath);
        cmds.add("com.aliyun.odps.hive.wrapper.HiveBridgeCmdExecutor");
        cmds.add(cmd);
        if (extraArgs != null) {
            for (String extraArg : extraArgs) {
                // In VPC mode file arguments such as the context path are translated through
                // mapClassPath too.
                cmds.add(isVpc ? this.hyperContext.mapClassPath(extraArg) : extraArg);
            }
        }
        LOG.info("Build bridge execute cmd: " + StringUtils.join(cmds.toArray(), " "));
        return cmds;
    }

    public void initPod() {
        if (this.hyperContext instanceof AliHyperVpcContext) {
            ((AliHyperVpcContext) this.hyperContext).initPod();
        }
    }

    /**
     * Removes only the calling thread's client, so clients cached by other threads stay. Errors
     * are logged rather than thrown, so the pod release still runs.
     */
    public void releasePod() {
        try {
            if (this.thriftClient.get() != null) {
                this.thriftClient.remove();
            }
            if (this.thriftProc != null) {
                this.thriftProc.destroyForcibly();
            }
        } catch (Exception ex) {
            LOG.error("Exception when destroy thrift sub process: " + ex.toString());
        }

        if (this.hyperContext instanceof AliHyperVpcContext) {
            try {
                ((AliHyperVpcContext) this.hyperContext).releasePod();
            } catch (Throwable t) {
                LOG.error("releasePod fail: ",t);
            }
        }
    }

    /**
     * Serialized by Gson, so its field names (path, dumpDir, planSettings, tableProperties) become
     * the JSON keys.
     */
    static class BridgeContext {
        private String path;
        public String dumpDir;
        public ImmutableMap<String, String> planSettings;
        public ImmutableMap<String, String> tableProperties;

        /**
         * The file path is stored in dumpDir, which dump writes to and which is also serialized
         * into the JSON.
         */
        public BridgeContext(String dumpFile, ImmutableMap<String, String> planSettings,
                             ImmutableMap<String, String> tableProperties, String path) {
            this(planSettings, tableProperties, path);
            this.dumpDir = dumpFile;
        }

        public BridgeContext(ImmutableMap<String, String> planSettings,
                             ImmutableMap<String, String> tableProperties, String realPath) {
            this.planSettings = planSettings;
            this.tableProperties = tableProperties;
            this.path = realPath;
        }

        /**
         * Overwrites the file at dumpDir with this context as JSON. A write failure becomes a
         * RuntimeException, while close errors are ignored.
         */
        public void dump() {
            LOG.info("Dump bridge execute context file.");
            FileWriter writer = null;
            try {
                writer = new FileWriter(this.dumpDir);
                writer.write(new Gson().toJson(this));
                LOG.info("Dump bridge execute file  succeed: " + this.dumpDir);
            } catch (IOException e) {
                throw new RuntimeException("Dump bridge execute file failed: " + e.toString());
            } finally {
                try {
                    if (writer != null) {
                        writer.close();
                    }
                } catch (IOException ignore) {

                }
            }
        }
    }
}
