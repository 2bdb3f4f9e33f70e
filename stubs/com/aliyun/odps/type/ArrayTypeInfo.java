// Stand-in for the compute-service SDK's array type description (outside code).
package com.aliyun.odps.type;

public interface ArrayTypeInfo extends TypeInfo {

  TypeInfo getElementTypeInfo();
}
