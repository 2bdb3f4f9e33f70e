/*
 * Builds the runtime schema proto for each relational plan node during plan conversion. The public
 * entry point picks a helper by the node's class, and each helper emits one column per output
 * field. Every column carries a type, a type info that knows about nullability, and a reference.
 * The reference points either to an input column by index or to a name owned by the node's
 * operator id. After that, pruning info from the convert context may reorder or shrink the
 * columns, a hash join parent may add unique key sets, and the finished schema is stored in the
 * context under the node.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.ExpressionProtos;
import alsario.odps.pot.SchemaProtos;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.converter.ConvertUtils;
import com.aliyun.odps.lot.cbo.rel.core.Spool;
import com.aliyun.odps.lot.cbo.rel.core.TableSink;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.DynamicFilterProducer;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsExpand;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalHashJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalMaterialize;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalMetaCollector;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScanFunctionScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalValues;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalWindow;
import com.aliyun.odps.lot.cbo.rel.odps.PhysicalQueryableTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.UserDefinedMultiJoin;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.core.Union;
import org.apache.calcite.rel.core.Values;
import org.apache.calcite.rel.core.Window;
import org.apache.calcite.rel.metadata.RelColumnMapping;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.ImmutableBitSet;

/**
 * Holds no state of its own, so each result depends only on the node, its metadata and the convert
 * context passed in.
 */
public class Schemas {

  /**
   * Builds the output schema of {@code node}, applies column pruning and join properties,
   * and registers the result in the convert context.
   */
  public static SchemaProtos.Schema schema(RelNode parent, RelNode node, PotConverter.ConvertContext ctx) {
    SchemaProtos.Schema.Builder schema = SchemaProtos.Schema.newBuilder();
    // The cast assumes the cluster's metadata query is an OdpsRelMetadataQuery; any other
    // implementation fails here with a ClassCastException.
    OdpsRelMetadataQuery mq = (OdpsRelMetadataQuery) node.getCluster().getMetadataQuery();
    boolean pass = OdpsRelContext.getInstance(node.getCluster()).getConfig().passNullableToRuntime();
    // When the config does not pass nullability to the runtime, the bit set is empty, so every
    // notNulls.get(i) below is false and nullability falls back to the declared field type.
    ImmutableBitSet notNulls = pass ? mq.notNullableFields(node) : ImmutableBitSet.of();
    // Projects, unions and expands fall to the final else and name their own columns
    // (derived=false) instead of pointing at input indexes.
    if (!(node instanceof Project) && !(node instanceof Union) && !(node instanceof OdpsExpand)) {
      // The instanceof checks are tried in this order, so a node matching several types takes the
      // first branch that matches.
      if (node instanceof Window) {
        windowSchema(schema, node, notNulls, ctx);
      } else if (node instanceof OdpsPhysicalTableScanFunctionScan) {
        applySchema(schema, (OdpsPhysicalTableScanFunctionScan) node, notNulls, ctx);
      } else if (node instanceof AbstractAggregate) {
        aggregateSchema(schema, (AbstractAggregate) node, notNulls, ctx);
      } else if (!(node instanceof TableScan) && !(node instanceof Values)) {
        if (node instanceof OdpsPhysicalMetaCollector) {
          metaCollectorSchema(schema, (OdpsPhysicalMetaCollector) node, notNulls, ctx);
        } else if (node instanceof UserDefinedMultiJoin) {
          userDefinedJoinSchema(schema, (UserDefinedMultiJoin) node, notNulls, ctx);
        } else if (node instanceof Spool) {
          spoolSchema(schema, (Spool) node, notNulls, ctx);
        } else if (node instanceof OdpsPhysicalMaterialize) {
          // Materialize and dynamic filter producer nodes name their own columns, like projects,
          // rather than referencing input positions.
          schema(schema, node, ctx, notNulls, false);
        } else if (node instanceof DynamicFilterProducer) {
          schema(schema, node, ctx, notNulls, false);
        } else if (node instanceof OdpsMultiJoin) {
          joinSchema(schema, (OdpsMultiJoin) node, notNulls, ctx);
        } else if (node instanceof TableSink) {
          sinkSchema(schema, (TableSink) node, notNulls, ctx);
        } else {
          // Any other node references its input by field index (derived=true).
          schema(schema, node, ctx, notNulls, true);
        }
      } else {
        tableScanSchema(schema, node, notNulls, ctx);
      }
    } else {
      schema(schema, node, ctx, notNulls, false);
    }
    // Pruning indexes into the full column list by output position, so it must run after all
    // columns are added. It may return a fresh builder, hence the reassignment.
    schema = applyColumnPrune(schema, parent, node, ctx);
    // Unique sets are attached after pruning and are expressed as the parent join's key indexes,
    // not as pruned positions.
    attachProperties(schema, parent, node, ctx);
    SchemaProtos.Schema s = schema.build();
    // The context keeps the built schema under this node, and the same proto is returned to the
    // caller.
    ctx.addSchema(node, s);
    return s;
  }

  /**
   * Keeps only the columns listed in the node's pruning info, in list order; a null or empty list
   * leaves the builder untouched. Example: refs [2, 0] on a three-column schema yield old column 2
   * followed by old column 0.
   */
  private static SchemaProtos.Schema.Builder applyColumnPrune(SchemaProtos.Schema.Builder builder, RelNode parent,
          RelNode node, PotConverter.ConvertContext ctx) {
    List<Integer> inputRefs = ctx.getColumnPruneInfo(node);
    if (inputRefs != null && !inputRefs.isEmpty()) {
      SchemaProtos.Schema.Builder newSchemaBuilder = SchemaProtos.Schema.newBuilder();
      if (node instanceof OdpsPhysicalHashJoin) {
        OdpsPhysicalHashJoin hashJoin = (OdpsPhysicalHashJoin) node;
        // For a hash join, refs are first remapped onto prime-side keys. If two refs collapse to
        // the same index, pruning is abandoned: the join's pruning info is dropped, the parent's
        // removal mark is taken back when markRemoveRelNode reports true, and the unpruned builder
        // is returned.
        inputRefs = optimizeForHashJoin(inputRefs, hashJoin);
        // duplicated references after key remapping: give up pruning for this join
        Set<Integer> refSet = new HashSet<>();
        for (Integer ref : inputRefs) {
          if (refSet.contains(ref)) {
            ctx.removeColumnPruneInfo(hashJoin);
            if (ctx.markRemoveRelNode(parent)) {
              ctx.removeMarkRemoveRelNode(parent);
            }
            return builder;
          }
          refSet.add(ref);
        }
      }
      List<SchemaProtos.Schema.Columns> columns = builder.getColumnsList();
      for (Integer inputRef : inputRefs) {
        // Each ref is an output position of the unpruned schema; a ref at or beyond the column
        // count throws IndexOutOfBoundsException.
        newSchemaBuilder.addColumns(columns.get(inputRef.intValue()));
      }
      return newSchemaBuilder;
    }
    return builder;
  }

  /**
   * Maps columns that are inner-join-equal to a key of the prime input onto that prime input key.
   */
  private static List<Integer> optimizeForHashJoin(List<Integer> columns, OdpsPhysicalHashJoin hashJoin) {
    // Semi joins are returned unchanged, with no remapping.
    if (hashJoin.hasSemiJoin()) {
      return columns;
    }
    int primeIndex = hashJoin.getPrimeIdx();
    // The prime input's fields occupy the range [primeStartIndex, primeEndIndex) of the
    // concatenated inputs. Example: inputs with 3, 4 and 2 fields and prime index 1 give the range
    // [3, 7).
    int primeStartIndex = 0;
    for (int i = 0; i < primeIndex; i++) {
      primeStartIndex += hashJoin.getInput(i).getRowType().getFieldCount();
    }
    int primeEndIndex = primeStartIndex + hashJoin.getInput(primeIndex).getRowType().getFieldCount();
    Map<Integer, Integer> joinKeyMapping = Maps.newHashMap();
    for (OdpsJoinItem joinItem : hashJoin.getJoinItems()) {
      // Only non-outer join items are used, since in an outer join the non-preserved side may be
      // null where the other key is not.
      if (!joinItem.getJoinType().isOuterJoin()) {
        for (OdpsJoinItem.EqualExprs equalExprs : joinItem.getEqualExprs()) {
          // Both sides of every equality are cast to RexInputRef, so each equal expression must be
          // a plain column reference.
          int leftKey = ((RexInputRef) equalExprs.getLeftReference()).getIndex();
          int rightKey = ((RexInputRef) equalExprs.getRightReference()).getIndex();
          // When the left key lies on the prime input, the right key maps to it. The continue
          // means a pair with both keys in range maps only right to left.
          if (leftKey >= primeStartIndex && leftKey < primeEndIndex) {
            joinKeyMapping.put(rightKey, leftKey);
            continue;
          }
          if (rightKey >= primeStartIndex && rightKey < primeEndIndex) {
            joinKeyMapping.put(leftKey, rightKey);
          }
        }
      }
    }
    List<Integer> newColumns = Lists.newArrayList();
    // Example: equality 8 = 4 with prime range [3, 7) maps 8 to 4, so columns [8, 5] become [4,
    // 5]. Columns [4, 8] would become [4, 4], and that duplicate makes applyColumnPrune give up.
    for (int i = 0; i < columns.size(); i++) {
      if (joinKeyMapping.containsKey(columns.get(i))) {
        newColumns.add(joinKeyMapping.get(columns.get(i)));
      } else {
        newColumns.add(columns.get(i));
      }
    }
    return newColumns;
  }

  private static void attachProperties(SchemaProtos.Schema.Builder schema, RelNode parent, RelNode node,
          PotConverter.ConvertContext ctx) {
    // Properties are added only when the consumer is a physical hash join.
    if (parent != null && parent instanceof OdpsPhysicalHashJoin) {
      OdpsPhysicalHashJoin join = (OdpsPhysicalHashJoin) parent;
      // indexOf finds the first input equal to node; the assert expects the node to be one of the
      // join's inputs.
      int idxInput = join.getInputs().indexOf(node);
      assert idxInput >= 0;
      List<Integer> keys = join.getInputKeyIndex().get(idxInput);
      // non-prime inputs report whether their join keys are unique
      if (join.getPrimeIdx() != idxInput) {
        // areColumnsUnique may return null when uniqueness is unknown; only an explicit true adds
        // the key set.
        Boolean unique = node.getCluster().getMetadataQuery().areColumnsUnique(node, ImmutableBitSet.of(keys));
        if (unique != null && unique) {
          schema.addUniqueSets(SchemaProtos.Schema.ReferenceSet.newBuilder().addAllRefs(keys));
        }
      }
    }
  }

  /**
   * Uses two counters. fieldIndexBase walks the concatenated fields of all inputs and feeds the
   * references. typeFieldIndex walks the join's own row type, which lacks semi-join right sides.
   * Example: inputs of 2, 3 and 2 fields with join item 0 a semi join skip input 1. Input 0 then
   * gets refs 0 and 1 at types 0 and 1, and input 2 gets refs 5 and 6 at types 2 and 3.
   */
  private static void joinSchema(SchemaProtos.Schema.Builder schema, OdpsMultiJoin join, ImmutableBitSet notNulls,
          PotConverter.ConvertContext ctx) {
    int fieldIndexBase = 0;
    int typeFieldIndex = 0;
    for (int i = 0; i < join.getInputs().size(); i++) {
      RelNode input = join.getInput(i);
      // the right side of a semi join contributes no output columns
      boolean rightInputOfSemiJoin = i > 0
              && join.getJoinItems().get(i - 1).getSemiJoinType() != null;
      if (!rightInputOfSemiJoin) {
        for (int j = 0; j < input.getRowType().getFieldCount(); j++) {
          ExpressionProtos.Reference ref = ProtoExpressions.reference(fieldIndexBase + j, join, ctx);
          RelDataTypeField field = join.getRowType().getFieldList().get(typeFieldIndex);
          boolean nullable = !notNulls.get(typeFieldIndex) && field.getType().isNullable();
          schema.addColumns(SchemaProtos.Schema.Columns.newBuilder()
                  .setType(ConvertUtils.convertType(field.getType()))
                  .setTypeInfo(ConvertUtils.convertType2(field.getType(), nullable))
                  .setReference(ref));
          typeFieldIndex++;
        }
      }
      // The base advances even for skipped inputs, so later references still index into the full
      // concatenation.
      fieldIndexBase += input.getRowType().getFieldCount();
    }
  }

  /**
   * A spool passes every column through by its field index, and nullability is looked up at the
   * same position i.
   */
  private static void spoolSchema(SchemaProtos.Schema.Builder schema, Spool node, ImmutableBitSet notNulls,
          PotConverter.ConvertContext ctx) {
    List<RelDataTypeField> fieldList = node.getRowType().getFieldList();
    for (int i = 0; i < fieldList.size(); i++) {
      RelDataTypeField field = fieldList.get(i);
      ExpressionProtos.Reference ref = ProtoExpressions.reference(field.getIndex(), node, ctx);
      boolean nullable = !notNulls.get(i) && field.getType().isNullable();
      schema.addColumns(SchemaProtos.Schema.Columns.newBuilder()
              .setType(ConvertUtils.convertType(field.getType()))
              .setTypeInfo(ConvertUtils.convertType2(field.getType(), nullable))
              .setReference(ref));
    }
  }

  /**
   * Derived columns reference the input by index; otherwise the node names its own columns.
   */
  private static void schema(SchemaProtos.Schema.Builder schema, RelNode node, PotConverter.ConvertContext ctx,
          ImmutableBitSet notNulls, boolean derived) {
    // The insertion-ordered set records names already used on this node, so duplicate field names
    // get numbered suffixes instead of colliding.
    Set<String> names = Sets.newLinkedHashSet();
    for (int i = 0; i < node.getRowType().getFieldCount(); i++) {
      RelDataTypeField field = node.getRowType().getFieldList().get(i);
      ExpressionProtos.Reference ref;
      if (derived) {
        ref = ProtoExpressions.reference(field.getIndex(), node, ctx);
      } else {
        String name = ConvertUtils.getReferenceName(field.getName());
        name = generateNonConflictName(name, names);
        names.add(name);
        // Non-derived references are keyed by the node's origin operator id plus the deduplicated
        // column name.
        ref = ProtoExpressions.reference(ctx.getNode2OpIdMapping().getOpOriginId(node), name);
      }
      boolean nullable = !notNulls.get(i) && field.getType().isNullable();
      schema.addColumns(SchemaProtos.Schema.Columns.newBuilder()
              .setType(ConvertUtils.convertType(field.getType()))
              .setTypeInfo(ConvertUtils.convertType2(field.getType(), nullable))
              .setReference(ref));
    }
  }

  /**
   * The suffix is always appended to the original name, never stacked. Example: with {a, a_0}
   * taken, a is tried, then a_0, then a_1 is returned. After more than 10000 attempts a
   * RuntimeException is thrown.
   */
  private static String generateNonConflictName(String origin, Set<String> names) {
    String name = origin;
    int tryCount = 0;
    while (names.contains(name)) {
      name = origin + "_" + String.valueOf(tryCount);
      if (++tryCount > 10000) {
        throw new RuntimeException("Unexpected recursive generation, tries 10000 times.");
      }
    }
    return name;
  }

  private static void userDefinedJoinSchema(SchemaProtos.Schema.Builder schema, UserDefinedMultiJoin node,
          ImmutableBitSet notNulls, PotConverter.ConvertContext ctx) {
    assert node.getJoinItems().size() >= 1;
    // If any join item reports schema-from-self, the node names its own columns; otherwise it
    // falls back to index references.
    boolean schemaFromSelf = false;
    for (OdpsJoinItem joinItem : node.getJoinItems()) {
      schemaFromSelf = joinItem.getUserDefineJoinInfo().isSchemaFromSelf();
      if (schemaFromSelf) {
        break;
      }
    }
    if (!schemaFromSelf) {
      schema(schema, node, ctx, notNulls, true);
      return;
    }
    // Unlike the shared schema helper, names here are not deduplicated, so repeated field names
    // give repeated references.
    List<RelDataTypeField> fieldList = node.getRowType().getFieldList();
    for (int i = 0; i < fieldList.size(); i++) {
      RelDataTypeField field = fieldList.get(i);
      ExpressionProtos.Reference ref = ProtoExpressions.reference(ctx.getNode2OpIdMapping().getOpOriginId(node),
              ConvertUtils.getReferenceName(field.getName()));
      boolean nullable = !notNulls.get(i) && field.getType().isNullable();
      schema.addColumns(SchemaProtos.Schema.Columns.newBuilder()
              .setType(ConvertUtils.convertType(field.getType()))
              .setTypeInfo(ConvertUtils.convertType2(field.getType(), nullable))
              .setReference(ref));
    }
  }

  /**
   * A meta collector owns all of its output columns, each named under its operator id without
   * deduplication.
   */
  private static void metaCollectorSchema(SchemaProtos.Schema.Builder schema, OdpsPhysicalMetaCollector node,
          ImmutableBitSet notNulls, PotConverter.ConvertContext ctx) {
    List<RelDataTypeField> fieldList = node.getRowType().getFieldList();
    for (int i = 0; i < fieldList.size(); i++) {
      RelDataTypeField field = fieldList.get(i);
      ExpressionProtos.Reference ref = ProtoExpressions.reference(ctx.getNode2OpIdMapping().getOpOriginId(node),
              ConvertUtils.getReferenceName(field.getName()));
      boolean nullable = !notNulls.get(i) && field.getType().isNullable();
      schema.addColumns(SchemaProtos.Schema.Columns.newBuilder()
              .setType(ConvertUtils.convertType(field.getType()))
              .setTypeInfo(ConvertUtils.convertType2(field.getType(), nullable))
              .setReference(ref));
    }
  }

  /**
   * Scans and values produce their data themselves, so every column is named under the node's
   * operator id rather than pointing at an input.
   */
  private static void tableScanSchema(SchemaProtos.Schema.Builder schema, RelNode node, ImmutableBitSet notNulls,
          PotConverter.ConvertContext ctx) {
    assert node instanceof OdpsPhysicalTableScan || node instanceof PhysicalQueryableTableScan
            || node instanceof OdpsPhysicalValues;
    List<RelDataTypeField> fieldList = node.getRowType().getFieldList();
    for (int i = 0; i < fieldList.size(); i++) {
      RelDataTypeField field = fieldList.get(i);
      ExpressionProtos.Reference ref = ProtoExpressions.reference(ctx.getNode2OpIdMapping().getOpOriginId(node),
              ConvertUtils.getReferenceName(field.getName()));
      boolean nullable = !notNulls.get(i) && field.getType().isNullable();
      schema.addColumns(SchemaProtos.Schema.Columns.newBuilder()
              .setType(ConvertUtils.convertType(field.getType()))
              .setTypeInfo(ConvertUtils.convertType2(field.getType(), nullable))
              .setReference(ref));
    }
  }

  private static void applySchema(SchemaProtos.Schema.Builder schema, OdpsPhysicalTableScanFunctionScan node,
          ImmutableBitSet notNulls, PotConverter.ConvertContext ctx) {
    assert node.getInputs().size() == 1;
    // The call's operator must be a WrapApplySqlFunction, and the row types of its functions tell
    // how many columns they add.
    Iterable<RexNode> calls = ((OdpsSqlFunction.WrapApplySqlFunction)
            ((RexCall) node.getCall()).getOperator()).getFunctions();
    int totalField = 0;
    for (RexNode rexNode : calls) {
      totalField += rexNode.getType().getFieldCount();
    }

    // leading columns are passed through from the input, the rest are produced by the functions
    int inputCnt = node.getRowType().getFieldCount() - totalField;

    for (int i = 0; i < node.getRowType().getFieldList().size(); i++) {
      RelDataTypeField field = node.getRowType().getFieldList().get(i);

      ExpressionProtos.Reference ref;
      if (i < inputCnt) {
        assert i == field.getIndex();
        RelColumnMapping targetColumnMapping = null;
        // Each pass-through column needs a column mapping whose output index equals its position.
        // The search is linear, and a missing mapping throws.
        for (RelColumnMapping columnMapping : node.getColumnMappings()) {
          if (columnMapping.iOutputColumn == i) {
            targetColumnMapping = columnMapping;
            break;
          }
        }
        if (targetColumnMapping == null) {
          throw new RuntimeException("UDTF function exception");
        }
        // The reference uses the mapped input column, which can differ from the output position.
        ref = ProtoExpressions.reference(targetColumnMapping.iInputColumn, node, ctx);
      } else {
        ref = ProtoExpressions.reference(ctx.getNode2OpIdMapping().getOpOriginId(node),
                ConvertUtils.getReferenceName(field.getName()));
      }
      boolean nullable = !notNulls.get(i) && field.getType().isNullable();
      schema.addColumns(SchemaProtos.Schema.Columns.newBuilder()
              .setType(ConvertUtils.convertType(field.getType()))
              .setTypeInfo(ConvertUtils.convertType2(field.getType(), nullable))
              .setReference(ref));
    }
  }

  private static void windowSchema(SchemaProtos.Schema.Builder schema, RelNode node, ImmutableBitSet notNulls,
          PotConverter.ConvertContext ctx) {
    assert node instanceof OdpsPhysicalWindow;
    assert node.getInputs().size() == 1;
    RelNode input = node.getInput(0);
    for (int i = 0; i < node.getRowType().getFieldList().size(); i++) {
      RelDataTypeField field = node.getRowType().getFieldList().get(i);
      ExpressionProtos.Reference ref;
      // Fields past the input's field count are window results named by this operator; earlier
      // fields pass through at the same index.
      if (i >= input.getRowType().getFieldCount()) {
        ref = ProtoExpressions.reference(ctx.getNode2OpIdMapping().getOpOriginId(node),
                ConvertUtils.getReferenceName(field.getName()));
      } else {
        assert i == field.getIndex();
        ref = ProtoExpressions.reference(i, node, ctx);
      }
      boolean nullable = !notNulls.get(i) && field.getType().isNullable();
      schema.addColumns(SchemaProtos.Schema.Columns.newBuilder()
              .setType(ConvertUtils.convertType(field.getType()))
              .setTypeInfo(ConvertUtils.convertType2(field.getType(), nullable))
              .setReference(ref)
              .build());
    }
  }

  private static void aggregateSchema(SchemaProtos.Schema.Builder schema, AbstractAggregate aggregate,
          ImmutableBitSet notNulls, PotConverter.ConvertContext ctx) {
    for (int i = 0; i < aggregate.getRowType().getFieldList().size(); i++) {
      RelDataTypeField field = aggregate.getRowType().getFieldList().get(i);
      // When the lineage carries an input reference, the column points at that input index;
      // otherwise the aggregate names the column itself.
      AbstractAggregate.Lineage lineage = aggregate.lineageOf(i);
      ExpressionProtos.Reference ref;
      if (lineage.inputReference != null) {
        ref = ProtoExpressions.reference(lineage.inputReference.intValue(), aggregate, ctx);
      } else {
        // This uses the raw field name, while the other helpers first pass names through
        // getReferenceName.
        ref = ProtoExpressions.reference(ctx.getNode2OpIdMapping().getOpOriginId(aggregate), field.getName());
      }
      boolean nullable = !notNulls.get(i) && field.getType().isNullable();
      schema.addColumns(SchemaProtos.Schema.Columns.newBuilder()
              .setType(ConvertUtils.convertType(field.getType()))
              .setTypeInfo(ConvertUtils.convertType2(field.getType(), nullable))
              .setReference(ref)
              .build());
    }
  }

  private static void sinkSchema(SchemaProtos.Schema.Builder schema, TableSink node, ImmutableBitSet notNulls,
          PotConverter.ConvertContext ctx) {
    // Sinks to tables that are not delete streams reference every field by index.
    if (!((OdpsRelOptTable) node.getTable()).isDeleteStream()) {
      schema(schema, node, ctx, notNulls, true);
      return;
    }
    // a delete stream only outputs the row id column
    RelDataTypeField rowIdField = node.getRowType().getFieldList().get(1);
    ExpressionProtos.Reference ref = ProtoExpressions.reference(rowIdField.getIndex(), node, ctx);
    schema.addColumns(SchemaProtos.Schema.Columns.newBuilder()
            .setType(ConvertUtils.convertType(rowIdField.getType()))
            .setTypeInfo(ConvertUtils.convertType2(rowIdField.getType(), false))
            .setReference(ref)
            .build());
  }

  /**
   * Clears the type on every column in place and returns the same builder for chaining; type info
   * and references are kept.
   */
  public static SchemaProtos.Schema.Builder clearType(SchemaProtos.Schema.Builder builder) {
    for (SchemaProtos.Schema.Columns.Builder c : builder.getColumnsBuilderList()) {
      c.clearType();
    }
    return builder;
  }
}
