package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.common.EntityKey;
import com.aliyun.odps.compiler.compiler.CompilerComponent;

/**
 * The name-based methods build an EntityKey with a null middle part and delegate to the key-based
 * methods.
 */
public interface TableTypeResolver extends CompilerComponent {
    /**
     * Resolve table type for a given table name.
     *
     * @param project  the project of the table
     * @param tableName the table name
     * @return a TableTypeInfo object which contains meta information of the table
     */
    @Deprecated
    default TableTypeInfo resolve(String project, String tableName) {
        return resolve(new EntityKey(project, null, tableName));
    }

    /**
     * Put table type for a given table name if absent.
     *
     * @param project  the project of the table
     * @param tableName the table name
     * @param tableType the table type
     * @return previous TableTypeInfo object which contains meta information of the table
     */
    @Deprecated
    default TableTypeInfo putIfAbsent(String project, String tableName, TableTypeInfo tableType) {
        return putIfAbsent(new EntityKey(project, null, tableName), tableType);
    }

    @Deprecated
    default TableTypeInfo remove(String project, String tableName) {
        return remove(new EntityKey(project, null, tableName));
    }

    TableTypeInfo resolve(EntityKey tableEntity);

    /**
     * Returns the previous TableTypeInfo for the key. This is putIfAbsent on an existing entry, so
     * the stored value is left unchanged.
     */
    TableTypeInfo putIfAbsent(EntityKey tableEntity, TableTypeInfo tableTypeInfo);

    TableTypeInfo remove(EntityKey tableEntity);
}
