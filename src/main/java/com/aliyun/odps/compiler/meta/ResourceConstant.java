/*
 * Holds the property key under which session resources are configured.
 */
package com.aliyun.odps.compiler.meta;

public interface ResourceConstant {

  String SESSION_RESOURCES_SETTINGS = "odps.sql.session.resources";

}
