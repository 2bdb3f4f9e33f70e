// Stand-in for the compute-service client's submitted map-reduce job (outside code): the instance
// that holds it; the stand-in service runs nothing, so the job has ended when it is submitted.
package com.aliyun.odps.mapred;

import java.io.IOException;

import com.aliyun.odps.Instance;
import com.aliyun.odps.OdpsException;

public class RunningJob {

  private final Instance instance;

  RunningJob(Instance instance) {
    this.instance = instance;
  }

  public String getInstanceID() {
    return instance.getId();
  }

  /**
   * Only reloads once, unlike the SDK, which blocks until the job ends.
   */
  public void waitForCompletion() throws IOException {
    try {
      instance.reload();
    } catch (OdpsException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  public boolean isSuccessful() {
    return instance.isTerminated() && instance.isSuccessful();
  }
}
