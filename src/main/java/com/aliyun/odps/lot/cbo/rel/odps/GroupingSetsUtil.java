/*
 * Helpers for grouping sets. The grouping-id column is a non-null BIGINT. The force-nullable
 * columns are those in the overall group set that are missing from at least one grouping set.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.util.ImmutableBitSet;

public class GroupingSetsUtil {
  public static RelDataType getGroupingIdType(RelDataTypeFactory typeFactory) {
    return typeFactory.createTypeWithNullability(
            typeFactory.createSqlType(SqlTypeName.BIGINT), false);
  }

  public static Set<Integer> getForceNullableGroupColumns(
          ImmutableBitSet groupSet, List<ImmutableBitSet> groupSets) {
    Set<Integer> groupColumns = Sets.newHashSet();
    // nullableColumns 应该是所有可能的nullable字段
    ImmutableBitSet nullableColumns = ImmutableBitSet.of();
    // Example: groupSet {0,1,2} with sets [{0,1}, {0}] gives {2} ∪ {1,2} = {1,2}. An empty list of
    // sets gives no columns.
    for (ImmutableBitSet group : groupSets) {
      ImmutableBitSet newNullableColumns = groupSet.except(group);
      nullableColumns = nullableColumns.union(newNullableColumns);
    }
    groupColumns.addAll(nullableColumns.asList());
    return groupColumns;
  }
}
