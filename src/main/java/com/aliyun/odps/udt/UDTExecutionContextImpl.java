package com.aliyun.odps.udt;

/**
 * Context of the generated UDT evaluators: holds the protection domain given to their classes.
 */
public class UDTExecutionContextImpl extends UDTExecutionContext {

  /**
   * There is one instance per context, and so one per thread.
   */
  private final UserCodeProtectionDomain userCodeProtectionDomain = new UserCodeProtectionDomain();

  UserCodeProtectionDomain getUserCodeProtectionDomain() {
    return userCodeProtectionDomain;
  }
}
