/*
 * Shared configuration key names, property names and an error-mapping bundle used across the
 * compiler.
 */
package com.aliyun.odps.compiler;

import java.util.ResourceBundle;

public class EnvironmentConstants {
  /**
   * Unlike the dotted keys below, this value is the literal word DefaultProject.
   */
  public static final String DefaultProject = "DefaultProject";

  public static final String SCRATCH_DIR_ENV = "odps.compiler.scratch.dir";
  public static final String RUNNING_CLUSTER_ENV = "odps.compiler.running.cluster";
  public static final String TASK_RESOURCE_HELPER_HANDLER_ENV
      = "odps.compiler.task.resource.helper.handler";
  public static final String META_SERVICE_SCRATCH_DIR = "metaservice.scratchdir";
  public static final String META_SERVICE_RUNNING_CLUSTER = "metaservice.running.cluster";
  public static final String META_SERVICE_NUWA_ADDR = "metaservice.nuwa.addr";
  public static final String NUWA_ADDR_ENV = "odps.compiler.nuwa.addr";
  public static final String TASK_RESOURCE_HELPER_HANDLER = "task.resource.helper.handler";

  public static final String SqlKey = "70656e676665692e77616e6740616c69626162612d696e632e636f6d";
  public static final String ENABLE_CACHE = "odps.sql.enable.cache";
  public static final String SUBMIT_MODE = "odps.sql.submit.mode";
  public static final String PLAYBACK_ENV = "odps.compiler.playback";
  public static final String SUBST_VARS_ENV = "odps.sql.subst.variables";
  public static final String WARNING_DISABLE_ENV = "odps.compiler.warning.disable";
  /**
   * Loaded once, when the class is initialized, from a bundle named sqltask_error_mapping on the
   * classpath. If the bundle cannot be found, getBundle throws MissingResourceException and
   * initialization of this class fails.
   */
  public static final ResourceBundle sqlTaskErrorMapping = ResourceBundle.getBundle("sqltask_error_mapping");
}
