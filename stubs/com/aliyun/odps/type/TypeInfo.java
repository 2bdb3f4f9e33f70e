// Stand-in for the compute-service SDK's type description (outside code). getTypeName() and
// toString() give the type string that TypeInfoParser reads back.
package com.aliyun.odps.type;

import com.aliyun.odps.OdpsType;

public interface TypeInfo {

  String getTypeName();

  OdpsType getOdpsType();
}
