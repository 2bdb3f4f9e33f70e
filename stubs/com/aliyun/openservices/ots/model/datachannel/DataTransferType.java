// Stand-in for the older table-store client's data-channel model (com.aliyun.openservices.ots.model.datachannel):
// the direction of a data transfer session.
package com.aliyun.openservices.ots.model.datachannel;

public enum DataTransferType {
  IMPORT,
  EXPORT
}
