/*
 * Lazily builds one process-wide instance whose methods are all native: registering and
 * unregistering services, resolving endpoints and ports, and initializing from configuration
 * files. getAddressHelper loads three native libraries before constructing the instance, so the
 * native methods are linked before any caller can reach them.
 */
package com.aliyun.odps.metadata.common;

public class NuwaAddressHelper {

  /**
   * volatile makes the double-checked locking in getAddressHelper publish a fully constructed
   * instance to other threads.
   */
  static private volatile NuwaAddressHelper helper = null;

  public static NuwaAddressHelper getAddressHelper() {
    // The outer test skips locking once the instance exists; the inner test stops two threads that
    // both saw null from loading and constructing twice.
    if (helper == null) {
      synchronized (NuwaAddressHelper.class) {
        if (helper == null) {
          try {
            // The three libraries load in this order, and helper is assigned only after all three
            // loads return.
            System.loadLibrary("odps_common");
            System.loadLibrary("odps_meta_shared");
            System.loadLibrary("metadata_nuwa_addr_native");
          } catch (Exception e) {
            throw new RuntimeException(e);
          }
          helper = new NuwaAddressHelper();
        }
      }
    }
    return helper;
  }

  /**
   * Private, so the only way to obtain an instance is getAddressHelper.
   */
  private NuwaAddressHelper() {
  }

  public native void register(String service, String endpoint) throws Exception;

  public native void unregister(String service) throws Exception;

  public native String getEndPoint(String name) throws  Exception;

  public native String[] getEndPoints(String pattern) throws Exception ;

  public native String[] getCatalogThriftPortsFromServiceConfig() throws Exception;

  public native String[] getHiveRealPorts(String hiveport) throws Exception ;

  public native String[] getHiveRealPortsFromServiceConfig() throws Exception;

  public native String[] getDefaultCluster(String odps) throws Exception ;

  public native String getClusterNuwaAddress(String clusterName) throws Exception;

  public native void init(String[] configFiles) throws Exception;

  public native String[] getMetaServerThriftPortsFromServiceConfig() throws Exception;
}
