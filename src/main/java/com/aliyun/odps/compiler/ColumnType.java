/*
 * Describes one column: its name, type, nullability, optional table name and the declaration nodes
 * it came from. Provides a text form and equality that ignores case in the table and column names.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.type.Type;

public class ColumnType {

  public static final String VAR_SIZE_FIELDS_NAME = "__var_size_fields__";

  final SyntaxTreeNode tableDecl;
  final SyntaxTreeNode columnDecl;
  final String tableName;
  final String columnName;
  final String comment;
  final Type type;
  final boolean nullable;
  final ParseTreeInfo pt;

  /**
   * Keeps no declaration nodes and uses the given pt. The asserts check name and type only when
   * assertions are enabled.
   */
  public ColumnType(ParseTreeInfo pt, Type type, String columnName, String tableName,
                    boolean nullable) {
    assert columnName != null;
    assert type != null;
    this.tableDecl = null;
    this.columnDecl = null;
    this.pt = pt;
    this.tableName = tableName;
    this.columnName = columnName;
    this.comment = null;
    this.type = type;
    this.nullable = nullable;
  }

  ColumnType(SyntaxTreeNode columnDecl, String columnName, Type type, boolean nullable) {
    this(null, null, columnDecl, columnName, type, nullable);
  }

  /**
   * The source position comes from the column declaration, or is Token.EOF when there is none.
   */
  ColumnType(SyntaxTreeNode tableDecl, String tableName, SyntaxTreeNode columnDecl,
             String columnName, Type type, boolean nullable) {
    assert columnName != null;
    assert type != null;
    this.tableDecl = tableDecl;
    this.tableName = tableName;
    this.columnDecl = columnDecl;
    this.columnName = columnName;
    this.comment = null;
    this.pt = (columnDecl == null) ? Token.EOF : columnDecl.parseTreeInfo();
    this.type = type;
    this.nullable = nullable;
  }

  @Override
  public String toString() {
    // Renders, for example, t.c followed by the type and NOT NULL, leaving out the table prefix
    // when tableName is null. The comment clause is added only when comment is non-null.
    StringBuilder buf = new StringBuilder();
    if (tableName != null) {
      buf.append(tableName).append('.');
    }
    buf.append(columnName).append(' ').append(type);
    if (!nullable) {
      buf.append(" NOT NULL");
    }
    if (comment != null) {
      buf.append(" COMMNET ");
      StringLiteral.toLiteralString(buf, comment);
    }
    return buf.toString();
  }

  public String getName() {
    return columnName;
  }

  public Type getType() {
    return type;
  }

  public String getTableName() {
    return tableName;
  }

  public String getComment() {
    return comment;
  }

  public boolean isNullable() {
    return nullable;
  }

  public SyntaxTreeNode getTableDecl() {
    return tableDecl;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    ColumnType that = (ColumnType) o;

    if (tableName != null ? !tableName.equalsIgnoreCase(that.tableName) : that.tableName != null) {
      return false;
    }
    if (columnName != null ? !columnName.equalsIgnoreCase(that.columnName)
                          : that.columnName != null) {
      return false;
    }
    if (nullable != that.nullable) {
      return false;
    }
    return type != null ? type.equals(that.type) : that.type == null;

  }

  /**
   * Same checks as equals but without nullability. Since there is no class check, any ColumnType,
   * including a subclass, can match.
   */
  public boolean equalsIgnoreNullable(ColumnType that) {
    if (this == that) {
      return true;
    }
    if (that == null) {
      return false;
    }

    if (tableName != null ? !tableName.equalsIgnoreCase(that.tableName) : that.tableName != null) {
      return false;
    }
    if (columnName != null ? !columnName.equalsIgnoreCase(that.columnName)
        : that.columnName != null) {
      return false;
    }
    return type != null ? type.equals(that.type) : that.type == null;
  }

  @Override
  public int hashCode() {
    int result = tableName != null ? tableName.toLowerCase().hashCode() : 0;
    result = 31 * result + (columnName != null ? columnName.toLowerCase().hashCode() : 0);
    result = 31 * result + (type != null ? type.hashCode() : 0);
    result = 31 * result + Boolean.hashCode(nullable);
    return result;
  }
}
