// Stand-in for the compute-service SDK's table column (outside code): name, type (with its full
// TypeInfo), comment, default value and nullability.
package com.aliyun.odps;

import java.util.ArrayList;
import java.util.List;

import com.aliyun.odps.type.TypeInfo;
import com.aliyun.odps.type.TypeInfoFactory;

public class Column {

  private String name;
  private OdpsType type;
  private TypeInfo typeInfo;
  private List<OdpsType> genericTypeList;
  private String comment;
  private String defaultValue;
  private boolean nullable = true;

  public Column() {
  }

  public Column(String name, OdpsType type) {
    this(name, type, null);
  }

  public Column(String name, OdpsType type, String comment) {
    this.name = name;
    this.type = type;
    this.comment = comment;
  }

  public Column(String name, TypeInfo typeInfo) {
    this(name, typeInfo, null);
  }

  public Column(String name, TypeInfo typeInfo, String comment) {
    this.name = name;
    this.typeInfo = typeInfo;
    this.type = typeInfo == null ? null : typeInfo.getOdpsType();
    this.comment = comment;
  }

  public String getName() {
    return name;
  }

  public OdpsType getType() {
    return type;
  }

  /**
   * The full type. A column made from a bare OdpsType gets it from the type and, for ARRAY and MAP,
   * from the generic type list; other types that need parameters (CHAR, VARCHAR, STRUCT) have none then.
   */
  public TypeInfo getTypeInfo() {
    if (typeInfo == null && type != null) {
      if (type == OdpsType.ARRAY) {
        if (genericTypeList != null && genericTypeList.size() == 1) {
          typeInfo = TypeInfoFactory.getArrayTypeInfo(
              TypeInfoFactory.getPrimitiveTypeInfo(genericTypeList.get(0)));
        }
      } else if (type == OdpsType.MAP) {
        if (genericTypeList != null && genericTypeList.size() == 2) {
          typeInfo = TypeInfoFactory.getMapTypeInfo(
              TypeInfoFactory.getPrimitiveTypeInfo(genericTypeList.get(0)),
              TypeInfoFactory.getPrimitiveTypeInfo(genericTypeList.get(1)));
        }
      } else if (type != OdpsType.CHAR && type != OdpsType.VARCHAR && type != OdpsType.STRUCT) {
        typeInfo = TypeInfoFactory.getPrimitiveTypeInfo(type);
      }
    }
    return typeInfo;
  }

  public void setGenericTypeList(List<OdpsType> genericTypeList) {
    this.genericTypeList = genericTypeList == null ? null : new ArrayList<OdpsType>(genericTypeList);
    if (type == OdpsType.ARRAY || type == OdpsType.MAP) {
      this.typeInfo = null;
    }
  }

  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

  public boolean isNullable() {
    return nullable;
  }

  public void setNullable(boolean nullable) {
    this.nullable = nullable;
  }

  @Override
  public String toString() {
    TypeInfo ti = getTypeInfo();
    return name + ":" + (ti != null ? ti.getTypeName() : String.valueOf(type));
  }
}
