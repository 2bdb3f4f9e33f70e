/*
 * Holds a type as its string form and parses it into a Type on the first getType call, caching the
 * result in a transient field. copy carries only the string, so a copy parses again on its own
 * first getType.
 */
package com.aliyun.odps.meta2.model;

import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.util.TypeUtil;
import com.aliyun.odps.type.TypeInfoParser;

public class TypeModel implements Model<TypeModel> {
  private String typeStr;

  private transient Type type;

  public TypeModel() {

  }
  public TypeModel(String typeStr) {
    this.typeStr = typeStr;
  }

  public String getTypeStr() {
    return typeStr;
  }

  public void setTypeStr(String typeStr) {
    this.typeStr = typeStr;
  }

  public Type getType() {
    if (type == null) {
      // Parses the string into an ODPS TypeInfo, then converts it to the compiler Type; a null
      // typeStr reaches the parser as is.
      type = TypeUtil.fromOdpsType(TypeInfoParser.getTypeInfoFromTypeString(typeStr));
    }
    return type;
  }

  @Override
  public TypeModel copy() {
    TypeModel model = new TypeModel();
    model.typeStr = this.typeStr;
    return model;
  }
}
