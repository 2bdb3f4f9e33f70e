// Stand-in for the compute-service client's per-thread map-reduce session (outside code): the
// client that jobs are submitted through, and whether they run locally.
package com.aliyun.odps.mapred.conf;

import com.aliyun.odps.Odps;

public class SessionState {

  private static final ThreadLocal<SessionState> STATE = new ThreadLocal<SessionState>() {
    @Override
    protected SessionState initialValue() {
      return new SessionState();
    }
  };

  private Odps odps;
  private boolean localRun;

  public static SessionState get() {
    return STATE.get();
  }

  public Odps getOdps() {
    return odps;
  }

  public void setOdps(Odps odps) {
    this.odps = odps;
  }

  public void setLocalRun(boolean localRun) {
    this.localRun = localRun;
  }
}
