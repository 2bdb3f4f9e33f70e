/*
 * Plan operator joining two data inputs; it holds the join type, the ON condition, an optional
 * user-defined join and flags for which side is small. The constructor stores the condition and
 * the user-defined join as child slots 0 and 1 through setChild and resolves the condition's
 * columns against both inputs. It then derives the output columns: the left input's for LEFT_SEMI
 * and LEFT_ANTI, otherwise left columns followed by right ones. When a user-defined join has
 * aliases and a resolved return type, columns built from that type replace them.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.type.TupleType;
import com.aliyun.odps.compiler.type.Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

class JoinOp extends BinaryTableOp {
  // left table will not be shuffled
  boolean lhsSmall;
  // right table will not be shuffled
  boolean rhsSmall;
  JoinType joinType;
  private Expression condition;
  private UserDefinedJoin userDefinedJoin;
  List<ColumnInfo> columns;

  DynamicFilterInfo dynamicFilterInfo;

  JoinOp(
      ParseTreeInfo pt,
      DataOp lhs,
      boolean lhsSmall,
      DataOp rhs,
      boolean rhsSmall,
      JoinType joinType,
      Expression condition,
      UserDefinedJoin userDefinedJoin,
      DynamicFilterInfo dynamicFilterInfo) {
    super(pt, lhs, rhs);
    this.lhsSmall = lhsSmall;
    this.rhsSmall = rhsSmall;
    this.joinType = joinType;
    this.dynamicFilterInfo = dynamicFilterInfo;

    setCondition(condition);

    setUserDefinedJoin(userDefinedJoin);

    // The condition resolves against both inputs together, while the user-defined join's sort keys
    // and parameters below each resolve against their own side only.
    resolveColumns(new CascadeColumnResolver(lhs, rhs), condition);

    if (joinType == JoinType.LEFT_SEMI || joinType == JoinType.LEFT_ANTI) {
      columns = lhs.columns();
    } else {
      columns = new ArrayList<ColumnInfo>(lhs.columns().size() + rhs.columns().size());
      // no column deduplicate
      columns.addAll(lhs.columns());
      columns.addAll(rhs.columns());
    }

    if (userDefinedJoin == null) {
      return;
    }

    if (userDefinedJoin.getLeftSortByList() != null) {
      resolveColumns(lhs, this.userDefinedJoin.getLeftSortByList());
    }

    if (userDefinedJoin.getRightSortByList() != null) {
      resolveColumns(rhs, this.userDefinedJoin.getRightSortByList());
    }

    if (userDefinedJoin.getLeftParams() != null) {
      resolveColumns(lhs, this.userDefinedJoin.getLeftParams());
    }

    if (userDefinedJoin.getRightParams() != null) {
      resolveColumns(rhs, this.userDefinedJoin.getRightParams());
    }

    // Aliased output replaces the column list with one column per column type of the return type,
    // indexed from 0 in order; a null return type keeps the columns computed above.
    if (userDefinedJoin.getAliases() != null && !userDefinedJoin.getAliases().isEmpty()) {
      Type returnType = TreeExt.type(userDefinedJoin);
      if (returnType == null) {
        return;
      }

      List<Type> outputColumnTypes;
      if (returnType instanceof TupleType) {
        outputColumnTypes = ((TupleType) returnType).getFieldTypes();
      } else {
        outputColumnTypes = Arrays.asList(returnType);
      }

      columns = new ArrayList<ColumnInfo>(outputColumnTypes.size());
      outputColumnTypes.iterator();
      HashSet<String> names = new HashSet<String>();
      int index = 0;
      List<ColumnType> columnTypes = ((TableType) returnType).columnTypes;
      for (ColumnType type : columnTypes) {
        String aliasCol = type.columnName;
        String uniqueName = aliasCol;
        // A column whose lower-cased getName() was already seen gets its index appended to its
        // unique name, so a second column named id at index 1 becomes id1.
        if (!names.add(type.getName().toLowerCase())) {
          uniqueName += index;
        }
        String aliasTable = type.tableName;
        ColumnInfo col = new ColumnInfo(this, index, aliasTable, aliasCol, uniqueName, type.type);
        columns.add(col);
        index++;
      }
    }
  }

  void SetLhsSmall(boolean isSmall){
    lhsSmall = isSmall;
  }

  void SetRhsSmall(boolean isSmall){
    rhsSmall = isSmall;
  }

  @Override
  public List<ColumnInfo> columns() {
    return columns;
  }

  public Expression getCondition() {
    return condition;
  }

  public void setCondition(Expression condition) {
    setChild(0, condition);
  }

  public UserDefinedJoin getUserDefinedJoin() {
    return userDefinedJoin;
  }

  public void setUserDefinedJoin(UserDefinedJoin userDefinedJoin) {
    setChild(1, userDefinedJoin);
  }

  /**
   * Slot 0 holds the condition and slot 1 the user-defined join, each field taking replaceChild's
   * result; other slots go to BinaryTableOp.
   */
  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        condition = replaceChild(id, condition, child);
        return;
      case 1:
        userDefinedJoin = replaceChild(id, userDefinedJoin, child);
        return;
      default:
        super.setChild(id, child);
    }
  }

  @Override
  public <R, P> R accept(DataOpVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  /**
   * Renders as Join((lhs) TYPE (rhs)), followed by ON (condition) only when a condition exists.
   */
  @Override
  public StringBuilder toString(StringBuilder buf) {
    buf.append("Join((")
        .append(lhs.toString())
        .append(") ")
        .append(joinType)
        .append(" (")
        .append(rhs.toString())
        .append("))");
    if (condition != null) {
      buf.append(" ON (").append(condition.toString()).append(')');
    }
    return buf;
  }
}
