// Stand-in for the compute-service SDK's char(n) type description (outside code).
package com.aliyun.odps.type;

public interface CharTypeInfo extends TypeInfo {

  int getLength();
}
