/*
 * Downloads a resource by loading a class by name and calling its static downloadResource method
 * through reflection, so that class is needed only at run time. Any failure is logged and turned
 * into a null result.
 */
package com.aliyun.odps.meta2.client.meta;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CupidClient implements ResourceScriptClient {

  private static final Log LOG = LogFactory.getLog(CupidClient.class);

  @Override
  public String downloadResource(String projectName, String resourceName) {
    try {
        // The null target in invoke marks a static call.
        return (String) getClass().getClassLoader()
            .loadClass("com.aliyun.odps.cupid.requestcupid.SqlTaskWrapperUtil")
            .getMethod("downloadResource", String.class, String.class)
            .invoke(null, projectName, resourceName);
    } catch (Exception ex) {
      LOG.error("Cupid downloadResource failed", ex);
    }
    return null;
  }
}
