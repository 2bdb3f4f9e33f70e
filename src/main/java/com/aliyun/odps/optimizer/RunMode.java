/*
 * Lists the run modes an optimizer can report: normal or short query.
 */
package com.aliyun.odps.optimizer;

public enum RunMode {
  NORMAL,
  SHORT_QUERY
}
