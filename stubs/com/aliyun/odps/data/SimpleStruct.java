// Stand-in for the compute-service SDK's list-backed struct value (outside code); field names are
// looked up without regard to case.
package com.aliyun.odps.data;

import java.util.ArrayList;
import java.util.List;

import com.aliyun.odps.type.StructTypeInfo;
import com.aliyun.odps.type.TypeInfo;

public class SimpleStruct implements Struct {

  private final StructTypeInfo typeInfo;
  private final List<Object> values;

  public SimpleStruct(StructTypeInfo typeInfo, List<Object> values) {
    if (typeInfo == null || values == null || values.size() != typeInfo.getFieldCount()) {
      throw new IllegalArgumentException("Struct values do not match the struct type");
    }
    this.typeInfo = typeInfo;
    this.values = new ArrayList<Object>(values);
  }

  private int index(String name) {
    List<String> names = typeInfo.getFieldNames();
    for (int i = 0; i < names.size(); i++) {
      if (names.get(i).equalsIgnoreCase(name)) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public int getFieldCount() {
    return values.size();
  }

  @Override
  public String getFieldName(int index) {
    return typeInfo.getFieldNames().get(index);
  }

  @Override
  public TypeInfo getFieldTypeInfo(int index) {
    return typeInfo.getFieldTypeInfos().get(index);
  }

  @Override
  public Object getFieldValue(int index) {
    return values.get(index);
  }

  @Override
  public TypeInfo getFieldTypeInfo(String fieldName) {
    int i = index(fieldName);
    return i < 0 ? null : getFieldTypeInfo(i);
  }

  @Override
  public Object getFieldValue(String fieldName) {
    int i = index(fieldName);
    return i < 0 ? null : getFieldValue(i);
  }

  @Override
  public List<Object> getFieldValues() {
    return values;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SimpleStruct && typeInfo.equals(((SimpleStruct) o).typeInfo)
        && values.equals(((SimpleStruct) o).values);
  }

  @Override
  public int hashCode() {
    return values.hashCode();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("{");
    for (int i = 0; i < values.size(); i++) {
      if (i > 0) {
        sb.append(", ");
      }
      sb.append(getFieldName(i)).append(':').append(values.get(i));
    }
    return sb.append('}').toString();
  }
}
