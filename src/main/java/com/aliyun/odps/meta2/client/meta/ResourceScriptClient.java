/*
 * Declares one lookup: a project and resource name give a String.
 */
package com.aliyun.odps.meta2.client.meta;

public interface ResourceScriptClient {

  String downloadResource(String projectName, String resourceName);

}
