/*
 * Builds OdpsRelCollationImpl traits and derives new collations from existing ones. The of
 * overloads all end in of(list, equivalences), which drops repeated field indexes and canonizes
 * through RelCollationTraitDef so that equal collations resolve to one instance. shift, replace
 * and prefix convert Calcite field collations into OdpsRelFieldCollation and carry no equivalence
 * sets into the result. shift builds its result directly without canonizing.
 */
package com.aliyun.odps.lot.cbo.trait;

import com.aliyun.odps.lot.cbo.rel.OdpsRelFieldCollation;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelCollations;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Util;

/**
 * Builders for {@link org.apache.calcite.rel.RelCollation} traits.
 */
public class OdpsRelCollations {

  public static final RelCollation EMPTY = RelCollations.EMPTY;

  /**
   * Creates a collation containing the given fields.
   * 提供RelFieldCollation 可变长参数(Build)
   * @param fieldCollations to be contains in the collation
   */
  public static RelCollation of(OdpsRelFieldCollation... fieldCollations) {
    return of(ImmutableList.copyOf(fieldCollations));
  }

  /**
   * OdpsRelCollation核心Build方法
   * @param fieldCollations 排序字段信息
   * @param equivalentBitSets 等效集合
   */
  public static RelCollation of(List<OdpsRelFieldCollation> fieldCollations, List<ImmutableBitSet> equivalentBitSets) {
    // Fast path: when every field index appears once, the list is used as given.
    if (Util.isDistinct(ordinals(fieldCollations))) {
      return RelCollationTraitDef.INSTANCE.canonize(
          new OdpsRelCollationImpl(fieldCollations, equivalentBitSets));
    }
    // Remove field collations whose field has already been seen
    final ImmutableList.Builder<OdpsRelFieldCollation> builder =
        ImmutableList.builder();
    final Set<Integer> set = new HashSet<>();
    // Duplicates keep their first occurrence; for example keys 2 ascending, 0, 2 descending become
    // 2 ascending, 0. The equivalence list is not trimmed here, so a non-empty one must already
    // match the deduplicated key count, or the constructor throws.
    for (RelFieldCollation fieldCollation : fieldCollations) {
      if (set.add(fieldCollation.getFieldIndex())) {
        builder.add((OdpsRelFieldCollation) fieldCollation);
      }
    }
    return RelCollationTraitDef.INSTANCE.canonize(
        new OdpsRelCollationImpl(builder.build(), equivalentBitSets));
  }

  /**
   * Creates a collation containing multiple fields.
   * 给出RelFieldCollation可遍历对象进行build
   * No Equiv InCluded
   * @param fieldCollations contains the array list of fields each specified
   *                        with a specific order and direction.
   */
  public static RelCollation of(List<OdpsRelFieldCollation> fieldCollations) {
    return of(fieldCollations, ImmutableList.of());
  }

  /**
   * Creates a collation containing the given field indices.
   * 给出字段值索引，使用OdpsRelFieldCollation的默认排序方式
   * @param fieldIndex the 0-based offset of the field to be collated .
   */
  public static RelCollation of(int fieldIndex, int... fieldIndices) {
    // Each index gets the single-argument OdpsRelFieldCollation constructor, so every key has that
    // constructor's direction and null direction.
    List<OdpsRelFieldCollation> fields = Lists.newArrayList(new OdpsRelFieldCollation(fieldIndex));
    for (int key : fieldIndices) {
      fields.add(new OdpsRelFieldCollation(key));
    }
    return of(fields);
  }

  public static RelCollation shift(RelCollation collation, int offset) {
    // Offset 0 returns the same instance. Any other offset moves every field index by offset and
    // drops the equivalences.
    if (offset == 0) {
      return collation;
    }
    final ImmutableList.Builder<OdpsRelFieldCollation> fieldCollations =
        ImmutableList.builder();
    for (RelFieldCollation fc : collation.getFieldCollations()) {
      fieldCollations.add(OdpsRelFieldCollation.convert(fc).shift(offset));
    }
    return new OdpsRelCollationImpl(fieldCollations.build());
  }

  /**
   * Equals ignoring the field index
   */
  public static boolean equalWithoutKey(RelFieldCollation f1, RelFieldCollation f2) {
    // Field indexes are ignored: two collations match when they are the same object or share both
    // direction and null direction.
    return f1 == f2 || (f1.direction == f2.direction && f1.nullDirection == f2.nullDirection);
  }

  public static RelCollation replace(RelCollation collation, List<Integer> keys) {
    final ImmutableList.Builder<OdpsRelFieldCollation> fieldCollations =
        ImmutableList.builder();
    // Position i takes its new field index from keys.get(i) and keeps its direction and null
    // direction; for example [0 asc, 1 desc] with keys [5, 7] gives [5 asc, 7 desc]. The asserts
    // require keys to have exactly one entry per field collation.
    for (Ord<RelFieldCollation> ord: Ord.zip(collation.getFieldCollations())) {
      assert ord.getKey() < keys.size();
      fieldCollations.add(
          OdpsRelFieldCollation.convert(ord.getValue().copy(keys.get(ord.getKey()))));
    }
    List<OdpsRelFieldCollation> fieldCollationList = fieldCollations.build();
    assert fieldCollationList.size() == keys.size();
    // Going through of means that keys mapping two positions to the same field keep only the
    // first.
    return of(fieldCollations.build(), ImmutableList.of());
  }

  public static RelCollation prefix(RelCollation collation1, RelCollation collation2) {
    List<RelFieldCollation> fieldCollations1 = collation1.getFieldCollations();
    List<RelFieldCollation> fieldCollations2 = collation2.getFieldCollations();
    final int nCollation = Math.min(fieldCollations1.size(), fieldCollations2.size());
    List<OdpsRelFieldCollation> fieldCollationList = Lists.newArrayList();

    int i = 0;
    // Builds the longest common prefix using full equality of index, direction and null direction;
    // for example [0,1,2] and [0,1,3] give [0,1]. When the first keys already differ, EMPTY is
    // returned.
    while (i < nCollation && fieldCollations1.get(i).equals(fieldCollations2.get(i))) {
      fieldCollationList.add(OdpsRelFieldCollation.convert(fieldCollations1.get(i)));
      ++i;
    }

    if (fieldCollationList.isEmpty()) {
      return EMPTY;
    }
    return OdpsRelCollations.of(fieldCollationList);
  }

  public static List<Integer> getCollationKeys(RelCollation collation) {
    List<Integer> keys = Lists.newArrayList();
    for (RelFieldCollation fieldCollation : collation.getFieldCollations()) {
      keys.add(fieldCollation.getFieldIndex());
    }
    return keys;
  }

  /**
   * Field indices of the collations
   * 字段值索引集合 用于判断差异排序对Key的造成的覆盖
   */
  public static List<Integer> ordinals(
      List<OdpsRelFieldCollation> fieldCollations) {
    // Lists.transform returns a lazy view over the input list rather than a copy.
    return Lists.transform(fieldCollations, RelFieldCollation::getFieldIndex);
  }

}
