/*
 * Exposes directory listings implemented in a native library, which is loaded when getInstance
 * first builds the single shared instance; later calls reuse that instance.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.impl.pangu;

public class JniSwiftPanguClient {
  private static JniSwiftPanguClient INSTANCE = null;
  private static Object locker = new Object();

  private JniSwiftPanguClient() {
    System.loadLibrary("planner_pangu_file_system");
  }

  public native EntryStatus[] list(String path, String relativeId);

  public native EntryStatus[] listWithToken(String path, String relativeId, String token,
      int batchSize);

  /**
   * When called from PanguClient.batchList, path carries several directories joined with ';'.
   */
  public native EntryStatus[] batchList(String path, String relativeId, int batchSize);

  public static JniSwiftPanguClient getInstance() {
    if (INSTANCE == null) {
      synchronized (locker) {
        if (INSTANCE == null) {
          INSTANCE = new JniSwiftPanguClient();
        }
      }
    }
    return INSTANCE;
  }
}
