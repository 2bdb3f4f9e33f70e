/*
 * Interface for operators bound to one project table and its type information.
 */
package com.aliyun.odps.compiler;

interface TableOp {
    String getProject();

    String getTableName();

    TableTypeInfo getTableTypeInfo();

    void setTableTypeInfo(TableTypeInfo tableTypeInfo);
}
