/*
 * Keeps temporary STS credentials in JVM system properties. startRefreshLoop does one blocking
 * fetch, writes four properties and starts a daemon thread that fetches again every 5000 ms.
 * stopRefreshLoop interrupts that thread and clears the properties. A fetcher must be set first,
 * or starting does nothing.
 */
package com.aliyun.odps.udf.impl;

/*
* 该处负责刷新token，写入到系统变量中
*/
  class StsTokenManager {
    static interface StsTokenFetcher {
      StsToken fetch();
    }

    /**
     * Field names are capitalised to match the JSON keys Gson reads into them.
     */
    static class StsToken {
      // 过期时间
      private String Expiration;
      // ak id
      private String TempAccessKeyId;
      // ak sercet
      private String TempAccessKeySecret;
      // token
      private String Token;

      public StsToken(String expiration,
                      String tempAccessKeyId, String tempAccessKeySecret, String token) {
        Expiration = expiration;
        TempAccessKeyId = tempAccessKeyId;
        TempAccessKeySecret = tempAccessKeySecret;
        Token = token;
      }

      public String getExpiration() {
        return Expiration;
      }
      public String getTempAccessKeyId() {return TempAccessKeyId;}
      public String getTempAccessKeySecret() { return TempAccessKeySecret; }
      public String getToken() { return Token; }
    }

    /**
     * Milliseconds, as passed to Thread.sleep.
     */
    private static int REFRESHING_RATE = 5000;
    private static StsTokenManager inst;

    /**
     * A null token or a RuntimeException leaves the last written properties in place. An interrupt
     * during sleep ends the loop. An interrupt during a fetch leaves the flag set, so the next
     * sleep throws at once and the thread exits.
     */
    private class RefreshingThread extends Thread {
      @Override
      public void run() {
        while (true) {
          try {
            StsToken token = fetcher.fetch();
            if (token != null) {
              flushTokenToSystemProperties(token);
            }
          } catch (RuntimeException e) {
            // Keep the previous token and retry on the next cycle.
          }
          try {
            Thread.sleep(REFRESHING_RATE);
          } catch (InterruptedException e) {
            return;
          }
        }
      }
    }

    private StsTokenManager() {}

    /**
     * Created on first call, so every caller shares one fetcher, one started flag and one thread.
     */
    public static StsTokenManager instance() {
      if (inst == null) {
        inst = new StsTokenManager();
      }
      return inst;
    }

    private boolean started = false;
    private Thread refreshThread;

    /*
    * 刷新系统环境变量中的STS Token
    * 该函数可以运行多次，但是会在第一次调用时触发一次加载，并启动循环刷新线程，后续调用不生效
    * 该环节会阻塞等待一次token的获取，若获取失败，则return，无影响
    * */
    public void startRefreshLoop() {
      // Once started, further calls return at once, even with a different fetcher.
      if (started || fetcher == null) {
        return;
      }

      StsToken token = fetcher.fetch();
      // token获取失败，需要中断，不刷新系统环境变量
      if (token == null) {
        return;
      }
      // 有第一次结果返回，则刷新token，同时启动循环刷新逻辑
      flushTokenToSystemProperties(token);
      startOSSTokenRefreshingThread();
      started = true;
    }

    public void stopRefreshLoop() {
      if (!started) {
        return;
      }
      // The thread exits at its next sleep, so clearing the properties does not wait for it to
      // stop.
      refreshThread.interrupt();
      clearProperties();
      started = false;
    }

    private void startOSSTokenRefreshingThread() {
      refreshThread = new RefreshingThread();
      refreshThread.setDaemon(true);
      refreshThread.start();
    }

    // 由StsTokenFetcher实现token获取的具体工作
    private StsTokenFetcher fetcher;
    protected void setTokenFetcher(StsTokenFetcher fetcher) {
      this.fetcher = fetcher;
    }

    /**
     * System.setProperty throws NullPointerException if any token field is null.
     */
    private static void flushTokenToSystemProperties(StsToken token) {
      // setProperty throws on any null field, so a partially filled token may leave only some
      // properties updated.
      System.setProperty(Constants.OSS_CREDENTIALS_PROVIDER_KEY_ID, token.getTempAccessKeyId());
      System.setProperty(Constants.OSS_CREDENTIALS_PROVIDER_KEY_SECRET, token.getTempAccessKeySecret());
      System.setProperty(Constants.OSS_CREDENTIALS_PROVIDER_TOKEN, token.getToken());
      System.setProperty(Constants.OSS_CREDENTIALS_PROVIDER_TOKEN_EXPIRE_TIME, token.getExpiration());
    }

    private static void clearProperties() {
      System.clearProperty(Constants.OSS_CREDENTIALS_PROVIDER_KEY_ID);
      System.clearProperty(Constants.OSS_CREDENTIALS_PROVIDER_KEY_SECRET);
      System.clearProperty(Constants.OSS_CREDENTIALS_PROVIDER_TOKEN_EXPIRE_TIME);
      System.clearProperty(Constants.OSS_CREDENTIALS_PROVIDER_TOKEN);
    }
  }
