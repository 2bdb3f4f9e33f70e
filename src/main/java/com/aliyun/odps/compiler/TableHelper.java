/*
 * Builds lower-case lookup keys of the form project.schema.name from several table and entity
 * types, all funnelling into the three-string formatKey. The schema part is dropped whenever
 * Schema.isDefault accepts it, and scan and sink operators pass no schema at all.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.common.EntityKey;
import com.aliyun.odps.compiler.meta.OdpsEntity;
import com.aliyun.odps.compiler.meta.Schema;
import com.aliyun.odps.compiler.meta.Table;

public
class TableHelper {
    public static String formatKey(OdpsEntity e) {
        return formatKey(e.getProject(), e.getSchemaName(), e.getName());
    }

    public static String formatKey(EntityKey e) {
        return formatKey(e.getProjectName(), e.getSchemaName(), e.getName());
    }

    public static String formatKey(TableScanOp t) {
        return formatKey(t.project, null, t.tableName);
    }

    public static String formatKey(TableSinkOp t) {
        return formatKey(t.project, null, t.tableName);
    }

    public static String formatKey(Table t) {
        return formatKey(t.getProject(), t.getSchemaName(), t.getName());
    }

    public static String formatKey(QualifiedName name) {
        // A missing project or schema becomes an empty string instead of null before the key is
        // built.
        return formatKey(
            name.getProjectName() == null ? "" : name.getProjectName().name(),
            name.getSchemaName() == null ? "" : name.getSchemaName().name(),
            name.getName().name());
    }
    static String formatKey(String project, String schemaName, String name) {
        StringBuilder key = new StringBuilder();
        // project and name must be non-null, since toLowerCase is called on them.
        key.append(project.toLowerCase()).append('.');
        // If isDefault accepts the schema, project P and name T give "p.t"; otherwise P, S, T give
        // "p.s.t".
        if (!Schema.isDefault(schemaName)) {
            key.append(schemaName.toLowerCase()).append('.');
        }
        return key.append(name.toLowerCase()).toString();
    }
}
