/*
 * Enumerates the lifecycle states of a deployed model, including failure states.
 */
package com.aliyun.odps.ml;

public enum OnlineStatus {
  DEPLOYING, DEPLOYFAILED, SERVING, UPDATING, DELETING, DELETEFAILED
}
