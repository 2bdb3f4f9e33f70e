/*
 * Column metadata for a grouping-id column, always typed INT, with the unique name defaulting to
 * the display name.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.type.IntegerType;

class GroupingIdColumnInfo extends ColumnInfo {
    GroupingIdColumnInfo(DataOp from, int index, String name) {
        this(from, index, name, name);
    }

    GroupingIdColumnInfo(DataOp from, int index, String name, String uniqueName) {
        super(from, index, null, name, uniqueName, IntegerType.INT);
    }
}
