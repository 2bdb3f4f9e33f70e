package com.aliyun.odps.compiler;

import com.aliyun.odps.Odps;
import com.aliyun.odps.account.AliyunAccount;

import java.util.Properties;

/**
 * Connects to the compute service with the settings of a property file: access_id, access_key,
 * end_point and project_name.
 */
public final class OdpsUtil {

  private OdpsUtil() {
  }

  public static Odps createOdps(Properties props) {
    String endPoint = props.getProperty("end_point");
    // Only end_point is checked here; the other three keys are passed on as read, null when
    // absent.
    if (endPoint == null) {
      throw new IllegalArgumentException("end_point is not set");
    }
    Odps odps = new Odps(new AliyunAccount(props.getProperty("access_id"), props.getProperty("access_key")));
    odps.setEndpoint(endPoint);
    odps.setDefaultProject(props.getProperty("project_name"));
    return odps;
  }
}
