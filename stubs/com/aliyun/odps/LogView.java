// Stand-in for the compute-service client's log-view link maker (outside code): the stand-in
// service keeps an instance as a local directory, so its "log view" is that directory's URI.
package com.aliyun.odps;

public class LogView {

  private final Odps odps;

  LogView(Odps odps) {
    this.odps = odps;
  }

  public String generateLogView(Instance instance, long hours) throws OdpsException {
    // Ignores hours, unlike the real client, whose link expires after that many hours.
    return odps.store().instanceDir(instance.getProject(), instance.getId()).toURI().toString();
  }
}
