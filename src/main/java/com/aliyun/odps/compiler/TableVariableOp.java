package com.aliyun.odps.compiler;

import com.aliyun.odps.meta.model.Cache;

import java.util.Map;

/**
 * DDL operation on table variables, carrying the cache signature of each variable.
 */
public class TableVariableOp extends DdlTaskOp {
  /**
   * Cache signature of each table variable that the operation touches.
   */
  private final Map<Variable, Cache> varSignature;

  public TableVariableOp(TableVariableStatement tableVariableStatement,
                         Map<Variable, Cache> varSignature) {
    // Builds the DDL op with a null second argument for the parent.
    super(tableVariableStatement, null);
    this.varSignature = varSignature;
  }

  public Map<Variable, Cache> getVarSignature() {
    return varSignature;
  }
}
