/*
 * Holds one column's name, type, comment, nullability, default value and id, and exposes them
 * through the Column interface. The type is kept as a TypeModel, and the Column type is read from
 * it on each call.
 */
package com.aliyun.odps.meta2.model;

import com.aliyun.odps.compiler.meta.Column;
import com.aliyun.odps.compiler.type.Type;

public class ColumnModel implements Column, Model<ColumnModel> {
    private String name;
    private TypeModel type;
    private String comment;
    /**
     * Columns are nullable unless setNullable(false) is called.
     */
    private boolean isNullable = true;
    private String defaultValue;
    private String id;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Type getType() {
        // Delegates to the wrapped TypeModel, so calling this before setType throws a
        // NullPointerException.
        return type.getType();
    }

    @Override
    public String getComment() {
        return comment;
    }

    @Override
    public boolean isNullable() {
        return isNullable;
    }

    public void setNullable(boolean nullable) {
        this.isNullable = nullable;
    }

    @Override
    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(TypeModel type) {
        this.type = type;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public ColumnModel copy() {
        ColumnModel m = new ColumnModel();
        m.name = this.name;
        // The type is copied through TypeModel.copy, so a copy made before setType fails with a
        // NullPointerException. The string fields are shared, which is harmless because strings
        // are immutable.
        m.type = this.type.copy();
        m.comment = this.comment;
        m.isNullable = this.isNullable;
        m.id = this.id;
        m.defaultValue = this.defaultValue;
        return m;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }
}
