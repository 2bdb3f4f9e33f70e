// Stand-in for the compute-service SDK's decimal type description (outside code).
package com.aliyun.odps.type;

public interface DecimalTypeInfo extends TypeInfo {

  int getPrecision();

  int getScale();
}
