/*
 * Holds skew information for one table used in joins: the names of its skewed columns, the lists
 * of skewed values, and a map from a join key's index to the matching skew column's index. The
 * constructor keeps the given lists and map by reference, so changes the caller makes later show
 * through the getters, and the package-private fields can also be read directly within the
 * package.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import java.util.List;
import java.util.Map;

import org.apache.calcite.rex.RexNode;

public class OdpsJoinSkewInfo {

  String tableName;
  // 倾斜列在表中的列名
  List<String> skewColumns;
  // 倾斜列的值列表
  List<List<RexNode>> skewValues;
  // join key index -> skew column index
  Map<Integer, Integer> joinKey2ValueIndex;

  /**
   * Nothing is checked here: the map's indices are not tested against the join keys or against
   * skewColumns.
   */
  public OdpsJoinSkewInfo(
    String tableName,
    List<String> skewColumns,
    List<List<RexNode>> skewValues,
    Map<Integer, Integer> joinKey2ValueIndex) {
    this.tableName = tableName;
    this.skewColumns = skewColumns;
    this.skewValues = skewValues;
    this.joinKey2ValueIndex = joinKey2ValueIndex;
  }

  public String getTableName() {
    return tableName;
  }

  public List<List<RexNode>> getSkewValues(){
    return skewValues;
  }

  public List<String> getSkewColumns() {
    return skewColumns;
  }

  public Map<Integer, Integer> getJoinKey2ValueIndex() {
    return joinKey2ValueIndex;
  }
}
