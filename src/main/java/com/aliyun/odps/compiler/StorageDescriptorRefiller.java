/*
 * Refills a table operation's type info after DDL tasks run by reloading the table from the ODPS
 * metadata held in the compile context. initialize must be called first to set that context. The
 * table is looked up by project and then by name, and a failed lookup at either step raises a
 * table-not-found error.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.exception.OdpsSQLException;
import com.aliyun.odps.compiler.exception.SQLState;
import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Table;

import java.util.Map;

/**
 * used to refill ddl task result.
 */
public class StorageDescriptorRefiller implements TaskRefiller {
  private CompilerContext context;

  @Override
  public void refill(SyntaxTreeNode t, Map<String, Object> ignore) {
    TableOp op = (TableOp) t;
    TableTypeInfo tableTypeInfo = op.getTableTypeInfo();
    // Nodes without type info are left untouched; otherwise the reloaded table and its storage
    // descriptor replace the old ones.
    if (tableTypeInfo == null) {
      return;
    }
    String project = op.getProject();
    String name = op.getTableName();
    Table table = getTable(project, name);
    if (table != null) {
      tableTypeInfo.table = table;
      tableTypeInfo.sd = table.getStorageDescriptor();
      op.setTableTypeInfo(tableTypeInfo);
    }
  }

  private Table getTable(String projectName, String tableName) {
    Odps odps = context.getCompileCommand().getOdps();
    Project project = odps.getProjects().get(projectName);
    if (project == null) {
      // throwNotResolvedException always throws, so a null project never reaches the table lookup.
      throwNotResolvedException(projectName, tableName);
    }

    Table table = project.getTables().get(tableName);
    if (table == null) {
      throwNotResolvedException(projectName, tableName);
    }
    return table;
  }

  private static void throwNotResolvedException(String project, String table) {
    throw OdpsSQLException.create(
        SQLState.TABLE_NOT_FOUND,
        "Cannot refill ddl task result: table " + project + '.' + table +
        " cannot be resolved after ddl tasks finished."
    );
  }

  @Override
  public void initialize(CompilerContext context) {
    this.context = context;
  }
}
