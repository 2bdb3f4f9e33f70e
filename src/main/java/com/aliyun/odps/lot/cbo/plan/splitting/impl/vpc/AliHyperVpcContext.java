/*
 * Runs external user commands inside an isolated pod attached to a VPC. The constructor reads the
 * region and VPC id from table properties and fails if either is missing. initVpcIps then checks,
 * grants and maps the reachable addresses, and initPod starts the pod. The pod's whitelist reads
 * that mapping, so initVpcIps must run first unless ENI is already enabled. wrapCommand rewrites
 * commands to run inside the pod with host paths mapped to mounted ones, and close or finalize
 * removes the pod.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.impl.vpc;

import com.aliyun.odps.compiler.function.udf.AliHyperContext;
import com.aliyun.odps.compiler.util.ExternalProcess;
import com.aliyun.odps.utils.StringUtils;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AliHyperVpcContext extends AliHyperContext {

  private final static Log LOG = LogFactory.getLog(AliHyperVpcContext.class);
  private static final String ODPS_HYPER_VPC_IMAGE_DEFAULT_VALUE = "registry.example/aone-base-global/odps_isolation2_control_cluster:20191204123054";
  private static final String PWD_IN_CONTAINER = "/odps";
  private static final String LOG_DIR = "/logs";
  private static final String TUBO_LINK_PATH_PREFIX = "/alsario/tubo/TempRoot";
  private static final String TUBO_ACTUAL_PATH_PREFIX = "/alsario/TempRoot";

  private final ImmutableMap<String, String> planSettings;
  private final ImmutableMap<String, String> tableProperties;
  private final String vpcMappingFile;
  private final String pwd; // Origin dir outside docker.
  private final String smartnetRegion;
  private final String useEni;
  /**
   * True from a successful pod start until its removal; it guards getPodHost, initPod and
   * releasePod.
   */
  private boolean potInited;
  private String vpcId;
  /**
   * Maps instance ip:port to mapped ip:port and is filled by initVpcIps; it stays null when ENI is
   * already enabled.
   */
  private Map<String, String> mappingIps;

  private String podName;
  private String imageName;

  private String podHost;

  public AliHyperVpcContext(String vpcMappingFile,
      ImmutableMap<String, String> tableProperties,
      ImmutableMap<String, String> planSetings) {
    this.vpcMappingFile = vpcMappingFile;
    this.planSettings = planSetings;
    this.tableProperties = tableProperties;
    this.pwd = System.getProperty("user.dir");
    // The region comes from odps.vpc.region and falls back to odps.vpc.smartnet.region.
    this.smartnetRegion = this.tableProperties.getOrDefault("odps.vpc.region",
        this.tableProperties.getOrDefault("odps.vpc.smartnet.region", ""));
    this.useEni = this.planSettings.getOrDefault("odps.security.outbound.eni.status", "");
    if (StringUtils.isNullOrEmpty(smartnetRegion)) {
      throw new AliHyperVpcRuntimeException("Not specify odps.vpc.region");
    }
    this.vpcId = tableProperties.getOrDefault("odps.vpc.id", "");
    if (StringUtils.isNullOrEmpty(vpcId)) {
      throw new AliHyperVpcRuntimeException("Not specify odps.vpc.id");
    }
    this.potInited = false;
  }

  public String getPodHost() {
    // Returns an empty string until initPod has run.
    if (!potInited) {
      return "";
    }
    return podHost;
  }

  public String initPodHost() {
    ArrayList<String> args = new ArrayList<>();
    args.add("hyperctl");
    args.add("exec");
    args.add(podName);
    args.add("hostname");
    args.add("-I");
    // Asks the pod for its addresses with a one-minute limit; surrounding whitespace is then
    // trimmed.
    String host = runCommand(args, 1000 * 60);
    return host.trim();
  }

  public void initPod() {
    // Calling again after a successful start does nothing.
    if (potInited) {
      return;
    }
    // The name combines the process id with this object's hash code.
    podName = "odps-vpc-" + ExternalProcess.getCurrentPid() + "-" + this.hashCode();
    imageName = planSettings
        .getOrDefault("odps.hyper.vpc.image.key", ODPS_HYPER_VPC_IMAGE_DEFAULT_VALUE);
    // Both settings are required; a missing or non-numeric value makes parseInt throw
    // NumberFormatException.
    int cpu = Integer.parseInt(planSettings.get("odps.hyper.cpu.key"));
    int memory = Integer.parseInt(planSettings.get("odps.hyper.memory.key"));
    ArrayList<String> args = new ArrayList<>();
    args.add("hyperctl");
    args.add("run");
    args.add("-d");
    //Map current config dir to pod
    args.add("-v=" + System.getProperty("user.dir") + ":" + PWD_IN_CONTAINER + ":rw");
    //Map log dir to pod
    args.add("-v=" + System.getProperty("user.dir") + LOG_DIR + ":" + LOG_DIR + ":rw");

    //Set pod vpc
    if (useEni.equalsIgnoreCase("already_enabled")) {
      // With ENI already enabled (compared case-insensitively), the pod joins the VPC directly.
      args.add("--vnet=" + vpcId);
    } else {
      //Set white list ips
      mappingIps.values().forEach(ip -> args.add("--network-whitelist=" + ip + ":gw"));
      // Otherwise the pod gets a standalone network plus a whitelist entry for every mapped
      // address, which needs mappingIps from initVpcIps.
      args.add("--vnet=standalone");
    }

    //Set pod name
    args.add("--name=" + podName);
    //Set pod resource
    args.add("--cpu=" + cpu);
    args.add("--memory=" + memory);
    //Set pod kill signal with the main process
    args.add("--feeder-pid=" + ExternalProcess.getCurrentPid());
    //Set pod image
    args.add(this.imageName);
    // Starting the pod may take up to ten minutes; a non-zero exit throws before potInited is set.
    String executeResult = runCommand(args, 10 * 60 * 1000L);
    potInited = true;
    LOG.info("Init vpc pod: " + executeResult);
    //init pod vm host
    podHost = initPodHost();
    LOG.info("Init vpc vm host: " + podHost);
  }

  /**
   * Logs the command, then runs it. A non-zero exit raises the error output, and I/O or
   * interruption failures are wrapped, so callers only see AliHyperVpcRuntimeException.
   */
  private String runCommand(List<String> args, long timeout) {
    ExternalProcess ep = new ExternalProcess();
    try {
      LOG.info(StringUtils.join(args.toArray(), ' '));
      ep.exec(args, null, timeout);
      if (ep.getExitValue() != 0) {
        throw new AliHyperVpcRuntimeException(ep.getErrorOutput());
      }
      return ep.getOutput();
    } catch (IOException | InterruptedException e) {
      throw new AliHyperVpcRuntimeException(e);
    }
  }

  public void initVpcIps() {
    // With ENI already enabled, nothing is checked or granted and mappingIps stays null.
    if (useEni.equalsIgnoreCase("already_enabled")) {
      return;
    }
    List<String> grantIps = Utils.checkVpcAllowedList(
        planSettings.getOrDefault("odps.security.outbound.destination", ""),
        smartnetRegion, vpcId,
        tableProperties.getOrDefault("odps.vpc.access.ips", ""));
    Utils.grantAccessIps(smartnetRegion, vpcId, grantIps);
    // Only entries found in the VPC's access list after granting are recorded, and they are also
    // appended to vpcMappingFile.
    mappingIps = Utils.dumpMappingIp(smartnetRegion, vpcId, grantIps, vpcMappingFile);
  }

  @Override
  public boolean enabled() {
    return true;
  }

  /**
   * @param envs serialized env args
   * @param args command args
   * @return arg command call to docker.
   */
  @Override
  public List<String> wrapCommand(List<String> envs, List<String> args) {
    ArrayList<String> newArgs = new ArrayList<>();
    newArgs.add("hyperctl");
    newArgs.add("exec");
    newArgs.add(podName);
    newArgs.add("sh");
    newArgs.add("-c");
    // Environment entries and arguments are joined with spaces, unquoted, into one shell string,
    // so the shell splits them again; each piece goes through mapClassPath first.
    String cmd = "";
    for (String env : envs) {
      cmd += mapClassPath(env) + " ";
    }
    for (String arg : args) {
      cmd += mapClassPath(arg) + " ";
    }
    newArgs.add(cmd);
    return newArgs;
  }

  @Override
  public String getName() {
    return podName;
  }

  @Override
  public String getPythonLibDir() {
    return "";
  }

  @Override
  public String getResourceDir() {
    return "";
  }

  @Override
  public String mapClassPath(String path) {
    // The temp-root link prefix is rewritten first; then, for example with pwd /home/w,
    // "/home/w/lib/a.jar" becomes "/odps/lib/a.jar".
    final String mapPath = path.replace(TUBO_LINK_PATH_PREFIX, TUBO_ACTUAL_PATH_PREFIX)
        .replace(pwd, PWD_IN_CONTAINER);
    LOG.info("Hyper vpc map path: " + path + " to " + mapPath);
    return mapPath;
  }

  @Override
  public void close() {
    releasePod();
  }

  @Override
  public void finalize() throws Throwable {
    LOG.info("Enter hyper vpc finalize " + this.podName);
    releasePod();
    super.finalize();
  }

  public void releasePod() {
    LOG.info("Enter hyper vpc releasePod " + this.podName);
    // Locks on the class object, so releases from all contexts run one at a time. Because
    // potInited is cleared, a second call such as close followed by finalize does nothing.
    synchronized (getClass()) {
      if (potInited) {
        runCommand(Arrays.asList("hyperctl", "rm", getName()), 1000 * 60);
        potInited = false;
      }
    }
  }

  public String getMappingIpPort(String ipPort) {
    // An address without a mapping, or any address when no mapping was built, is returned
    // unchanged.
    if (mappingIps != null && mappingIps.containsKey(ipPort)) {
      return mappingIps.get(ipPort);
    }
    return ipPort;
  }
}
