/*
 * Persists the tables of one project directory under its "tables" folder, one subdirectory per
 * table. store turns a Table back into DDL text (CREATE TABLE for tables, CREATE VIEW for virtual
 * views) and writes it to schema.ddl or view.ddl. load wraps any directory holding either file in
 * a FileSystemTable, which parses that DDL on demand. The generate methods append to one shared
 * StringBuilder in a fixed order: columns, comment, partitions, shards, clustering, then external
 * storage.
 */
package com.aliyun.odps.compiler.meta.provider.fs;

import com.aliyun.odps.compiler.StringLiteral;
import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.Column;
import com.aliyun.odps.compiler.meta.ResourceReference;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.TableSchema;
import com.aliyun.odps.compiler.meta.Tables;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

public class FileSystemTables extends FileSystemEntities<Table> implements Tables {
    final String project;
    final boolean hiveCompatible;

    FileSystemTables(FileSystemOdps odps, File projectDir, boolean hiveCompatible) {
        super(odps, new File(projectDir, "tables"), true);
        // The project name is the directory's name. FileSystemTable receives it, and the Hive
        // flag, unchanged.
        this.project = projectDir.getName();
        this.hiveCompatible = hiveCompatible;
    }

    @Override
    void store(FileSystemOdps odps, Table table, File tableDir) throws IOException {
        StringBuilder buf = new StringBuilder();
        if (!table.isVirtualView()) {
            generateTableDDL(buf, table);
        } else {
            generateViewDDL(buf, table);
        }
        String ddl = buf.toString();
        // The target file follows isVirtualView, which matches how FileSystemTable detects a view
        // by the absence of schema.ddl.
        writeFileData(ddl, getTableFile(tableDir, table.isVirtualView()));
    }

    File getTableFile(File tableDir, boolean isView) throws IOException {
        return new File(tableDir, isView ? FileSystemTable.VIEW_DDL_FILE_NAME :
                FileSystemTable.TABLE_DDL_FILE_NAME);
    }

    @Override
    FileSystemTable load(FileSystemOdps odps, String name, File tableDir) {
        File tableDdl = new File(tableDir, FileSystemTable.TABLE_DDL_FILE_NAME);
        // A directory with neither DDL file yields null instead of a table.
        if (!tableDdl.exists()) {
            tableDdl = new File(tableDir, FileSystemTable.VIEW_DDL_FILE_NAME);
            if (!tableDdl.exists()) {
                return null;
            }
        }
        return new FileSystemTable(odps, project, name, tableDir, hiveCompatible);
    }

    StringBuilder generateTableDDL(StringBuilder buf, Table table) throws IOException {
        // This check runs only when assertions are enabled. The generated DDL always uses
        // this.project, not the table's own project.
        assert table.getProject().equalsIgnoreCase(project);

        // A null schema leaves buf untouched, so store then writes an empty DDL file.
        if (table.getSchema() == null) {
            // some table don't support it
            return buf;
        }

        buf.append("CREATE ");
        if (table.isExternal()) {
            buf.append("EXTERNAL ");
        }

        buf.append("TABLE IF NOT EXISTS `");
        // For project p and table t this gives "CREATE TABLE IF NOT EXISTS `p`.`t` (" followed by
        // one column per line.
        buf.append(project).append("`.`").append(table.getName()).append("` (\n");

        // columns
        TableSchema schema = table.getSchema();
        List<Column> columns = schema.getColumns();
        generateColumnSpecs(columns, buf, false);
        buf.append(')');

        // table comment
        String tableComment = table.getComment();
        if (tableComment != null && !tableComment.isEmpty()) {
            tableComment = StringLiteral.toLiteralString(tableComment);
            buf.append("\n COMMENT ").append(tableComment);
        }

        // partition columns
        List<Column> partitionColumns = schema.getPartitionColumns();
        if (partitionColumns != null && partitionColumns.size() > 0) {
            buf.append("\nPARTITIONED BY (\n");
            generateColumnSpecs(partitionColumns, buf, true);
            buf.append(')');
        }

        if (table.getShard() != null) {
            buf.append("\nINTO ").append(table.getShard().getShardNum()).append(" SHARDS");
            // A hub lifecycle of -1 is left out, so 4 shards with -1 give just "INTO 4 SHARDS".
            if (table.getShard().getHubLifecycle() != -1) {
                buf.append(" HUBLIFECYCLE ").append(table.getShard().getHubLifecycle());
            }
        }

        // sort by & clustered by
        if (isValidCluster(table.getCluster())) {
            // Example: a range cluster on keys a and b, sorted by a descending, with 8 buckets,
            // gives "RANGE CLUSTERED BY (a, b) SORTED BY (a DESC) INTO 8 BUCKETS".
            buf.append("\n");
            Cluster cluster = table.getCluster();
            if (Cluster.ClusterType.RANGE.equals(cluster.getClusterType())) {
                buf.append("RANGE ");
            }
            buf.append("CLUSTERED BY (");
            generateKeySpecs(columns, cluster.getClusterKeys(), false, buf);
            buf.append(") ")
                    .append("SORTED BY (");
            generateKeySpecs(columns, cluster.getSortKeys(), true, buf);
            buf.append(") ")
                    .append("INTO ").append(cluster.getNumberOfBuckets()).append(" BUCKETS");
        }

        // location & serdeproperties for external table
        if (table.isExternal()) {
            // External tables need a storage_handler entry in getParameters and a storage
            // descriptor with SerDe info. The handler, properties and location are all written
            // inside single quotes.
            StorageDescriptor sd = table.getStorageDescriptor();
            buf.append("\nSTORED BY '");
            buf.append(table.getParameters().get("storage_handler"));
            buf.append("'");
            buf.append("\nWITH SERDEPROPERTIES (\n");
            generateSerDeProperties(sd.getSerDeInfo().getParameters(), buf);
            buf.append(')');
            buf.append("\nLOCATION '").append(sd.getLocation()).append("'");

            // using resources
            List<ResourceReference> resourceReferences = sd.getSerDeInfo().getResources();
            if (resourceReferences != null && !resourceReferences.isEmpty()) {
                // USING is written only for a non-empty resource list, as one quoted,
                // comma-separated string.
                buf.append("\nUSING '");
                generateResources(sd.getSerDeInfo().getResources(), buf);
                buf.append("'");
            }
        }

        buf.append(";\n\n");
        return buf;
    }

    /**
     * Columns are joined with a comma and a newline. NOT NULL is written only for non-nullable,
     * non-partition columns, and a non-empty comment is escaped as a string literal.
     */
    void generateColumnSpecs(List<Column> columns, StringBuilder buf, boolean isPartition) {
        boolean first = true;
        for (Column c : columns) {
            if (first) {
                first = false;
            } else {
                buf.append(',').append('\n');
            }

            buf.append("  `").append(c.getName()).append("` ");
            buf.append(c.getType().toString());
            if (!isPartition && !c.isNullable()) {
                buf.append(" NOT NULL");
            }

            // comment
            String comment = c.getComment();
            if (comment != null && !comment.isEmpty()) {
                comment = StringLiteral.toLiteralString(comment);
                buf.append(" COMMENT ").append(comment);
            }
        }
    }

    boolean isValidCluster(Cluster cluster) {
        // Only RANGE or HASH clusters with at least one cluster key and at least one sort key
        // produce a clause. Anything else omits the clause entirely.
        return cluster != null &&
                (Cluster.ClusterType.RANGE.equals(cluster.getClusterType()) ||
                        Cluster.ClusterType.HASH.equals(cluster.getClusterType())) &&
                cluster.getClusterKeys() != null && !cluster.getClusterKeys().isEmpty() &&
                cluster.getSortKeys() != null && !cluster.getSortKeys().isEmpty();
    }

    void generateKeySpecs(List<Column> columns, List<Cluster.Key> keys, boolean order, StringBuilder buf) {
        boolean first = true;
        for (Cluster.Key key : keys) {
            if (first) {
                first = false;
            } else {
                buf.append(", ");
            }

            // Key column indexes point into the non-partition column list that generateTableDDL
            // passes in.
            Column column = columns.get(key.getColumnIndex());
            buf.append(column.getName());

            if (order && !key.getAsc()) { // desc only needed for orders
                buf.append(" DESC");
            }
        }
    }

    void generateSerDeProperties(Map<String, String> properties, StringBuilder buf) {
        boolean first = true;
        // Entries appear in the map's iteration order, each as 'key'='value', separated by a comma
        // and a newline.
        for (Map.Entry<String, String> p : properties.entrySet()) {
            if (first) {
                first = false;
            } else {
                buf.append(',').append('\n');
            }
            buf.append("  '").append(p.getKey()).append("'='").append(p.getValue()).append("'");
        }
    }

    void generateResources(List<ResourceReference> resources, StringBuilder buf) {
        boolean first = true;
        for (ResourceReference res : resources) {
            if (first) {
                first = false;
            } else {
                buf.append(',');
            }

            String resName = res.getName();
            String resProject = res.getProject();
            // Only the text after the last slash is kept, and only when that slash is past the
            // first character. For project p, "jar/a.jar" gives p/resources/a.jar, while "/a.jar"
            // is kept whole.
            int lastSlash = resName.lastIndexOf('/');
            if (lastSlash > 0) {
                resName = resName.substring(lastSlash + 1);
            }
            buf.append(resProject).append("/resources/").append(resName);
        }
    }

    StringBuilder generateViewDDL(StringBuilder buf, Table table) throws IOException {
        assert table.getProject().equalsIgnoreCase(project);

        // View text that already starts with CREATE, in any letter case, is written as is. Other
        // text becomes the AS clause of a generated CREATE VIEW IF NOT EXISTS.
        if (table.getViewText().substring(0, 6).toUpperCase().equals("CREATE")) {
            buf.append(table.getViewText()).append(";\n\n");
            return buf;
        }

        buf.append("CREATE VIEW IF NOT EXISTS ");
        // Unlike generateTableDDL, the view name uses the table's own project.
        buf.append('`').append(table.getProject()).append("`.`").append(table.getName()).append('`');

        // table comment
        String tableComment = table.getComment();
        if (tableComment != null && !tableComment.isEmpty()) {
            tableComment = StringLiteral.toLiteralString(tableComment);
            buf.append("\n COMMENT ").append(tableComment);
        }

        buf.append(" AS ").append(table.getViewText()).append(";\n\n");
        return buf;
    }

    void writeFileData(String data, File file) throws IOException {
        // Overwrites the file in UTF-8, the same way FileSystemTable.writeFileData does.
        PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
        try {
            w.write(data);
        } finally {
            if (w != null) {
                w.close();
            }
        }
    }
}
