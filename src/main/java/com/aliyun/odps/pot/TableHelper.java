/*
 * Builds dotted table names for table scans and sinks, leaving out the schema when
 * Schema.isDefault reports it as the default.
 */
package com.aliyun.odps.pot;

import alsario.odps.pot.Tablescan;
import alsario.odps.pot.Tablesink;

import com.aliyun.odps.compiler.meta.Schema;

public class TableHelper {

    public static String getFullName(Tablesink.TableSinkOrBuilder ts) {
        return getFullName(ts.getProject(), ts.getSchemaName(), ts.getTable());
    }

    public static String getFullName(Tablescan.TableScan ts) {
        return getFullName(ts.getProject(), ts.getSchemaName(), ts.getTable());
    }

    private static String getFullName(String project, String schemaName, String name) {
        // Project p, schema s and table t give p.s.t, or p.t when the schema is the default.
        if (Schema.isDefault(schemaName)) {
            return project + '.' + name;
        }

        return project + '.' + schemaName + '.' + name;
    }
}
