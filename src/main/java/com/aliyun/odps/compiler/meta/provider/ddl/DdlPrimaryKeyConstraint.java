/*
 * Primary key constraint read from DDL, with final fields for its name, key columns and enable,
 * validate and rely flags.
 */
package com.aliyun.odps.compiler.meta.provider.ddl;

import com.aliyun.odps.compiler.meta.PrimaryKeyConstraint;

import java.util.List;

public class DdlPrimaryKeyConstraint implements PrimaryKeyConstraint {
  private final String name;
  private final List<String> columns;
  private final boolean enable;
  private final boolean validate;
  private final boolean rely;

  public DdlPrimaryKeyConstraint(String name, List<String> columns, boolean enable, boolean validate,
                          boolean rely) {
    this.name = name;
    this.columns = columns;
    this.enable = enable;
    this.validate = validate;
    this.rely = rely;
  }

  @Override
  public boolean enable() {
    return enable;
  }

  @Override
  public boolean validate() {
    return validate;
  }

  @Override
  public boolean rely() {
    return rely;
  }

  @Override
  public String getConstraintName() {
    return name;
  }

  @Override
  public List<String> getColumns() {
    return columns;
  }

  @Override
  public DdlPrimaryKeyConstraint rename(String newName) {
    // Returns a new constraint that differs only in its name. The two share the same columns list,
    // which is passed by reference.
    return new DdlPrimaryKeyConstraint(newName, columns, enable, validate, rely);
  }
}
