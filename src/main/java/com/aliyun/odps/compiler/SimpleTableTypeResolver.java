/*
 * Keeps table type info in memory as two levels of sorted maps: an outer key built from the
 * lowercased project and optional schema, then the table name. Each method lowercases the
 * EntityKey before building keys, so lookups ignore case as long as toLower lowercases the names.
 * putIfAbsent creates the inner map on first use, and remove leaves inner maps in place even when
 * they become empty.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.common.EntityKey;
import com.aliyun.odps.compiler.compiler.CompilerContext;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class SimpleTableTypeResolver implements TableTypeResolver {

    public SortedMap<String, SortedMap<String, TableTypeInfo>> tableTypes = new TreeMap<>();

    public String defaultProject;

    private String makeKey(EntityKey key) {
        return makeKey(key.getProjectName(), key.getSchemaName());
    }

    /**
     * Schema S in project P gives "s@p"; with no schema the key is just "p".
     */
    private String makeKey(String projectName, String schemaName) {
        if (schemaName == null) {
            return projectName.toLowerCase();
        }

        return schemaName.toLowerCase() + "@" + projectName.toLowerCase();
    }

    @Override
    public TableTypeInfo resolve(EntityKey key) {
        assert key.getProjectName() != null : "SimpleTableResolver: project name to resolve should not be null";
        assert key.getName() != null : "SimpleTableResolver: table name to resolve should not be null";

        // Lowercasing here matches the form that putIfAbsent and remove store and look up under.
        key = key.toLower();

        String keyStr = makeKey(key);
        Map<String, TableTypeInfo> projectTables = tableTypes.get(keyStr);
        if (projectTables == null)
            return null;
        return projectTables.get(key.getName());
    }

    /**
     * An existing entry wins: it is returned and nothing is replaced; null means the new info was
     * stored.
     */
    @Override
    public TableTypeInfo putIfAbsent(EntityKey key, TableTypeInfo tableTypeInfo) {
        key = key.toLower();

        String keyStr = makeKey(key);
        SortedMap<String, TableTypeInfo> projectTables = tableTypes.get(keyStr);
        if (projectTables != null) {
            TableTypeInfo prev = projectTables.get(key.getName());
            if (prev != null) {
                return prev;
            }
        } else {
            projectTables = new TreeMap<>();
            tableTypes.put(keyStr, projectTables);
        }
        projectTables.put(key.getName(), tableTypeInfo);
        return null;
    }

    @Override
    public TableTypeInfo remove(EntityKey key) {
        key = key.toLower();

        String keyStr = makeKey(key);
        Map<String, TableTypeInfo> projectTables = tableTypes.get(keyStr);
        if (projectTables == null)
            return null;

        // Returns null when either the project or schema group or the table is absent.
        return projectTables.remove(key.getName()); // maybe null
    }

    public SimpleTableTypeResolver() {
    }

    @Override
    public void initialize(CompilerContext context) {
        // ignore
    }
}
