// Stand-in for the compute-service SDK's varchar(n) type description (outside code).
package com.aliyun.odps.type;

public interface VarcharTypeInfo extends TypeInfo {

  int getLength();
}
