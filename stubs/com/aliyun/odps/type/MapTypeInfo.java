// Stand-in for the compute-service SDK's map type description (outside code).
package com.aliyun.odps.type;

public interface MapTypeInfo extends TypeInfo {

  TypeInfo getKeyTypeInfo();

  TypeInfo getValueTypeInfo();
}
