// Stand-in for the compute-service SDK's struct type description (outside code).
package com.aliyun.odps.type;

import java.util.List;

public interface StructTypeInfo extends TypeInfo {

  List<String> getFieldNames();

  List<TypeInfo> getFieldTypeInfos();

  int getFieldCount();
}
