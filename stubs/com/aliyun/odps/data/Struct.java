// Stand-in for the compute-service SDK's struct value interface (outside code).
package com.aliyun.odps.data;

import java.util.List;

import com.aliyun.odps.type.TypeInfo;

public interface Struct {

  int getFieldCount();

  String getFieldName(int index);

  TypeInfo getFieldTypeInfo(int index);

  Object getFieldValue(int index);

  TypeInfo getFieldTypeInfo(String fieldName);

  Object getFieldValue(String fieldName);

  List<Object> getFieldValues();
}
