package com.aliyun.odps.compiler;

/**
 * Resolves a column against several inputs in turn, e.g. the left then the right side of a join;
 * the first input that knows the column wins.
 */
public class CascadeColumnResolver implements ColumnResolver {
  private final ColumnResolver[] resolvers;

  /**
   * The order of the arguments is the order of lookup. The varargs array is kept as passed, so
   * later changes to it change lookups.
   */
  public CascadeColumnResolver(ColumnResolver... resolvers) {
    this.resolvers = resolvers;
  }

  @Override
  public ColumnInfo resolveColumn(String tableName, String columnName) {
    for (ColumnResolver resolver : resolvers) {
      ColumnInfo col = resolver.resolveColumn(tableName, columnName);
      if (col != null) {
        return col;
      }
    }
    // Also null when no resolver was given.
    return null;
  }
}
