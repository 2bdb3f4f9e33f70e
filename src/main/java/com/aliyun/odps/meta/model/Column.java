/*
 * Adapts a column's name, type and comment, taken from a Hive field schema, an ODPS column or a
 * type string, to the compiler's column interface. The compiler type is derived once, from
 * typeInfo or from the older OdpsType fields when typeInfo is null, and then cached. Equality and
 * hashing use the name and that derived type.
 */
package com.aliyun.odps.meta.model;

import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.util.TypeUtil;
import com.aliyun.odps.type.TypeInfo;
import com.aliyun.odps.type.TypeInfoParser;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.hadoop.hive.metastore.api.FieldSchema;

public class Column implements com.aliyun.odps.compiler.meta.Column {
    private String name;
    @Deprecated
    private com.aliyun.odps.OdpsType type;
    @Deprecated
    List<com.aliyun.odps.OdpsType> genericOdpsTypeList;
    private TypeInfo typeInfo;
    /**
     * Holds the result of getType; transient, so it is rebuilt after Java serialization.
     */
    private transient Type typeInternal;
    private String comment;

    Column() {}

    static Column create(FieldSchema fs) {
        return create(fs.getName(), fs.getType(), fs.getComment());
    }

    /**
     * ODPS columns supply their TypeInfo directly, and the comment is left null.
     */
    static Column create(com.aliyun.odps.Column c) {
        return create(c.getName(), c.getTypeInfo(), null);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Type getType() {
        if (typeInternal == null) {
            if (typeInfo != null) {
                typeInternal = TypeUtil.fromOdpsType(typeInfo);
            } else {
                // On this path INT is widened to BIGINT, both in the main type and in each generic
                // type entry, so type INT with generic types [INT, STRING] converts as BIGINT with
                // [BIGINT, STRING].
                typeInternal = TypeUtil.fromOdpsType(transformType(type), transformType(genericOdpsTypeList));
            }
        }
        return typeInternal;
    }

    private List<com.aliyun.odps.OdpsType> transformType(List<com.aliyun.odps.OdpsType> types) {
        if (types == null) {
            return null;
        }
        List<com.aliyun.odps.OdpsType> newTypes = Lists.newArrayList();
        types.forEach(t -> newTypes.add(transformType(t)));
        return newTypes;
    }

    private com.aliyun.odps.OdpsType transformType(com.aliyun.odps.OdpsType type) {
        switch (type) {
            case INT:
                return com.aliyun.odps.OdpsType.BIGINT;
            default:
                return type;
        }
    }

    @Override
    public String getComment() {
        return comment;
    }

    /**
     * Every column reports nullable with no default value, whatever its source.
     */
    @Override
    public boolean isNullable() {
        return true;
    }

    @Override
    public String getDefaultValue() {
        return null;
    }

    /**
     * Both sides derive their types through getType before comparing. hashCode uses the same two
     * parts, name hash × 31 + type hash, so equal columns hash alike.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Column) {
            Column field = (Column) obj;
            return field.getType().equals(getType())
                    && field.getName().equals(name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + getType().hashCode();
    }

    @Override
    public String toString() {
        return name + "\t" + type;
    }

    public static Column create(String name, TypeInfo type, String comment) {
        Column column = new Column();
        column.name = name;
        column.typeInfo = type;
        column.comment = comment;
        return column;
    }

    public static Column create(String name, String stype) {
        return create(name, stype, null);
    }

    /**
     * Parses the type text with TypeInfoParser; Hive field schemas also arrive here with their
     * type string.
     */
    public static Column create(String name, String stype, String comment) {
        return create(name, TypeInfoParser.getTypeInfoFromTypeString(stype), comment);
    }
}
