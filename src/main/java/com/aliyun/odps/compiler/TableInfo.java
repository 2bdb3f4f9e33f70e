/*
 * Holds the metadata the compiler keeps about one table: project, name, category, owner, column
 * names, partition column names, properties and two creation flags. Most fields are public and
 * mutable and are read either directly or through getters. The two package-private constructors
 * delegate to the six-argument one, which sets isCreateTableAs to false. isCreatedInCurrentScript
 * stays false and properties stays null until something assigns them.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.meta.Table;

import java.util.Arrays;
import java.util.Map;

public class TableInfo {
    public String project;
    public String name;
    OdpsTableCategory category;
    public String owner;
    public String[] columns;
    public String[] partitionColumns;
    /**
     * No constructor parameter or setter fills this, so it is null until code in this package
     * assigns it; equals and hashCode treat null as a value of its own.
     */
    Map<String, String> properties;
    public boolean isCreateTableAs;
    public boolean isCreatedInCurrentScript;

    public TableInfo(String project, String name, OdpsTableCategory category, String owner, String[] columns,
                     String[] partitionColumns) {
        this.project = project;
        this.name = name;
        this.category = category;
        this.owner = owner;
        this.columns = columns;
        this.partitionColumns = partitionColumns;
        this.isCreateTableAs = false;
    }

    /**
     * Copies project, name and owner from a metadata Table and always uses the OFFLINE category.
     */
    TableInfo(Table table, String[] columns, String[] partitionColumns) {
        this(table.getProject(), table.getName(), OdpsTableCategory.OFFLINE, table.getOwner(), columns,
            partitionColumns);
    }

    /**
     * Leaves owner null.
     */
    TableInfo(String project, String name, OdpsTableCategory category, String[] columns, String[] partitionColumns) {
        this(project, name, category, null, columns, partitionColumns);
    }

    public String getProject() {
        return project;
    }

    public String getName() {
        return name;
    }

    public OdpsTableCategory getCategory() {
        return category;
    }

    public String getOwner() {
        return owner;
    }

    public String[] getColumns() {
        return columns;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public boolean isCreateTableAs() {
        return isCreateTableAs;
    }

    /**
     * Joins project and name with a dot, so project p and name t give "p.t". A null part is
     * printed as "null".
     */
    public String getQualifiedName() {
        return project + "." + name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TableInfo tableInfo = (TableInfo) o;

        if (isCreateTableAs != tableInfo.isCreateTableAs) {
            return false;
        }
        if (isCreatedInCurrentScript != tableInfo.isCreatedInCurrentScript) {
            return false;
        }
        if (project != null ? !project.equals(tableInfo.project) : tableInfo.project != null) {
            return false;
        }
        if (name != null ? !name.equals(tableInfo.name) : tableInfo.name != null) {
            return false;
        }
        if (category != tableInfo.category) {
            return false;
        }
        if (owner != null ? !owner.equals(tableInfo.owner) : tableInfo.owner != null) {
            return false;
        }
        // Arrays are compared by content, not identity, so two instances with separately built but
        // equal column arrays are equal.
        if (!Arrays.equals(columns, tableInfo.columns)) {
            return false;
        }
        if (!Arrays.equals(partitionColumns, tableInfo.partitionColumns)) {
            return false;
        }
        return properties != null ? properties.equals(tableInfo.properties) : tableInfo.properties == null;
    }

    @Override
    public int hashCode() {
        // Mirrors equals over all nine fields, using Arrays.hashCode for the arrays. Because these
        // fields are mutable, changing one changes the hash.
        int result = project != null ? project.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (category != null ? category.hashCode() : 0);
        result = 31 * result + (owner != null ? owner.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(columns);
        result = 31 * result + Arrays.hashCode(partitionColumns);
        result = 31 * result + (properties != null ? properties.hashCode() : 0);
        result = 31 * result + (isCreateTableAs ? 1 : 0);
        result = 31 * result + (isCreatedInCurrentScript ? 1 : 0);
        return result;
    }
}
