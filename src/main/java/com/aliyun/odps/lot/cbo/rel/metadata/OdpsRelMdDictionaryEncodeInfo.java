/*
 * Works out, for the requested output columns of a relational plan node, which string-like columns
 * have a known finite set of values (a sorted dictionary) and which columns already hold decoded
 * values. Calcite's reflective provider picks the overload that matches the node's class. Most
 * overloads call the metadata query again on their inputs with the required column indexes moved
 * into the input's numbering, then move the returned dictionaries back to output positions. Leaf
 * nodes build dictionaries themselves: table scans from frequency histograms and value lists from
 * their literals. Filters and projections can also derive dictionaries from IN, IF, WHEN, DECODE
 * and _DICT_DECODE expressions. Callers generally treat a null result the same as an empty one.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.freeride.ColumnStatRef;
import com.aliyun.odps.lot.cbo.plan.OdpsColMetadata;
import com.aliyun.odps.lot.cbo.plan.OdpsStatsUtils;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rex.OdpsRexLiteral;
import com.aliyun.odps.lot.cbo.rules.encoding.DictionaryEncodeInfo;
import com.aliyun.odps.lot.cbo.rules.encoding.EncodeUtils;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.aliyun.odps.lot.cbo.type.TypeUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.calcite.linq4j.tree.Types;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.plan.hep.HepRelVertex;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.Sort;
import org.apache.calcite.rel.core.TableFunctionScan;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.core.Union;
import org.apache.calcite.rel.core.Values;
import org.apache.calcite.rel.core.Window;
import org.apache.calcite.rel.logical.LogicalAggregate;
import org.apache.calcite.rel.metadata.MetadataDef;
import org.apache.calcite.rel.metadata.MetadataHandler;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelColumnMapping;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.util.ImmutableBitSet;

/**
 * Metadata handler for the DictionaryInfo metadata kind; it keeps no state of its own, so the
 * single INSTANCE serves every query.
 */
public class OdpsRelMdDictionaryEncodeInfo implements MetadataHandler<OdpsMetadata.DictionaryInfo> {
  public static final OdpsRelMdDictionaryEncodeInfo INSTANCE = new OdpsRelMdDictionaryEncodeInfo();

  /**
   * Binds getDictionaryEncodeInfo to this handler, so each call dispatches to the overload whose
   * first parameter best matches the runtime node class.
   */
  public static final RelMetadataProvider SOURCE =
      ReflectiveRelMetadataProvider.reflectiveSource(
          INSTANCE, Types.lookupMethod(OdpsMetadata.DictionaryInfo.class,
              "getDictionaryEncodeInfo", ImmutableBitSet.class));


  public MetadataDef<OdpsMetadata.DictionaryInfo> getDef() {
    return OdpsMetadata.DictionaryInfo.DEF;
  }


  /**
   * Fallback for any node type without its own overload: it reports no dictionaries at all, so
   * encoding information stops there.
   */
  public DictionaryEncodeInfo getDictionaryEncodeInfo(RelNode rel, RelMetadataQuery mq,
      ImmutableBitSet columns) {
    return DictionaryEncodeInfo.of();
  }

  /**
   * Hep planner vertices only wrap a node, so the query is forwarded to the node the vertex
   * currently holds.
   */
  public DictionaryEncodeInfo getDictionaryEncodeInfo(HepRelVertex vertex, RelMetadataQuery mq,
      ImmutableBitSet columns) {
    return ((OdpsRelMetadataQuery) mq).getDictionaryEncodeInfo(vertex.getCurrentRel(), columns);
  }

  /**
   * Builds dictionaries for the variable-size columns among the requested ones. Each such column
   * also gets a frequency-histogram statistics request, but partition columns are skipped there.
   * Fixed-size columns get no dictionary.
   */
  public DictionaryEncodeInfo getDictionaryEncodeInfo(TableScan rel, RelMetadataQuery mq,
      ImmutableBitSet columns) {
    ColumnStatRef csRef = OdpsRelContext.getInstance(rel.getCluster()).getColumnStatRef();
    List<String> colNameLst = Lists.newArrayList();
    List<Integer> colIndexList = Lists.newArrayList();
    for (Integer column : columns) {
      RelDataTypeField field = rel.getRowType().getFieldList().get(column);
      // colNameLst and colIndexList grow together, so position i in the returned statistics is
      // assumed to match colIndexList.get(i).
      if (OdpsStatsUtils.isVariableSizeType(field.getType().getSqlTypeName())) {
        colNameLst.add(field.getName());
        colIndexList.add(column);
        OdpsRelOptTable tbl = (OdpsRelOptTable) rel.getTable();
        if (!tbl.getTable().getPartitionColumnNames().contains(field.getName())) {
          csRef.addColumnStatRef(tbl.getName(), field.getName(), ColumnStatRef.ColumnStatItem.FREQUENCY_HISTOGRAM);
        }
      }
    }


    DictionaryEncodeInfo info = DictionaryEncodeInfo.of();
    boolean enableEncoding = OdpsRelContext.getInstance(rel.getCluster()).getConfig().enableDictionaryEncoding();
    List<OdpsColMetadata> colStats =
        ((OdpsRelOptTable) rel.getTable()).getColStats(colNameLst, enableEncoding, 1);

    // Columns whose statistics carry no histogram, or only a null key, get no dictionary. The
    // histogram's keys, without their counts, become the dictionary values.
    if (colStats != null && !colStats.isEmpty()) {
      for (int i = 0; i < colStats.size(); i++) {
        OdpsColMetadata colMetadata = colStats.get(i);
        if (colMetadata.getFrequencyHistogram() != null && !colMetadata.getFrequencyHistogram().isEmpty()) {
          List<Object> sortedDictionary = sortDictionaryAndRemoveNull(colMetadata.getFrequencyHistogram().keySet());
          if (sortedDictionary != null && !sortedDictionary.isEmpty()) {
            info.addDictionary(colIndexList.get(i), sortedDictionary);
          }
        }
      }
    }

    return info;
  }

  /**
   * Returns the non-null values in their natural ascending order, or null when the input is null,
   * empty or only nulls. For example {"b", null, "a"} becomes ["a", "b"]. Values must be mutually
   * Comparable, or the cast or the sort fails.
   */
  private List<Object> sortDictionaryAndRemoveNull(Set<Object> values) {
    if (values != null && !values.isEmpty()) {
      List<Comparable> notNullValues = Lists.newArrayList();
      for (Object value : values) {
        if (value != null) {
          assert value instanceof Comparable;
          notNullValues.add((Comparable) value);
        }
      }
      if (notNullValues.isEmpty()) {
        return null;
      }
      Collections.sort(notNullValues);
      List<Object> dictionary = Lists.newArrayList();
      dictionary.addAll(notNullValues);
      return dictionary;
    }
    return null;
  }

  /**
   * A union gives dictionaries only for columns that every input can encode. Any input with no
   * information makes the whole result null.
   */
  public DictionaryEncodeInfo getDictionaryEncodeInfo(Union rel, RelMetadataQuery mq,
      ImmutableBitSet requiredColumns) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    List<DictionaryEncodeInfo> inputDictionaries = Lists.newArrayList();

    ImmutableBitSet columns = ImmutableBitSet.of();
    ImmutableBitSet decodedColumns = ImmutableBitSet.of();
    boolean isFirst = true;
    for (RelNode input : rel.getInputs()) {
      DictionaryEncodeInfo inputInfo = omq.getDictionaryEncodeInfo(input, requiredColumns);
      if (inputInfo == null || inputInfo.isEmpty()) {
        return null;
      }
      inputDictionaries.add(inputInfo);
      // Both the encodable columns and the decoded columns are intersected across inputs, starting
      // from the first input's sets.
      ImmutableBitSet columnSet = ImmutableBitSet.of(inputInfo.getDictionaryMap().keySet());
      if (isFirst) {
        columns = columnSet;
        decodedColumns = ImmutableBitSet.of(inputInfo.getDecodedColumns());
        isFirst = false;
      } else {
        columns = columns.intersect(columnSet);
        decodedColumns = decodedColumns.intersect(ImmutableBitSet.of(inputInfo.getDecodedColumns()));
      }
    }
    if (columns == null || columns.isEmpty()) {
      return null;
    }

    // The dictionary of each shared column is the union of the input dictionaries, re-sorted. For
    // example, inputs with ["a", "b"] and ["b", "c"] give ["a", "b", "c"].
    Map<Integer, List<Object>> finalDictionaries = Maps.newHashMap();
    for (Integer column : columns) {
      Set<Object> valueSet = Sets.newHashSet();
      for (DictionaryEncodeInfo inputInfo : inputDictionaries) {
        valueSet.addAll(inputInfo.getDictionary(column));
      }

      List<Object> sortedDictionary = sortDictionaryAndRemoveNull(valueSet);
      if (sortedDictionary != null && !sortedDictionary.isEmpty()) {
        finalDictionaries.put(column, sortedDictionary);
      }
    }
    return DictionaryEncodeInfo.of().setDictionary(finalDictionaries).setDecodedColumns(decodedColumns.asSet());
  }

  /**
   * A window node's output is its input fields followed by the window results, so only indexes
   * below the input field count are passed down. Window result columns never get a dictionary.
   */
  public DictionaryEncodeInfo getDictionaryEncodeInfo(Window rel, RelMetadataQuery mq,
      ImmutableBitSet columns) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    ImmutableBitSet requiredColumns = columns.intersect(
        ImmutableBitSet.range(0, rel.getInput().getRowType().getFieldCount()));
    return omq.getDictionaryEncodeInfo(rel.getInput(), requiredColumns);
  }

  /**
   * Only columns that have a column mapping can carry a dictionary. The requested output columns
   * are turned into the input columns they come from, and null is returned when none map.
   */
  public DictionaryEncodeInfo getDictionaryEncodeInfo(TableFunctionScan rel, RelMetadataQuery mq,
      ImmutableBitSet columns) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    Set<Integer> columnSet = columns.asSet();
    ImmutableBitSet.Builder ib = ImmutableBitSet.builder();

    for (RelColumnMapping columnMapping : rel.getColumnMappings()) {
      if (columnSet.contains(columnMapping.iOutputColumn)) {
        ib.set(columnMapping.iInputColumn);
      }
    }
    if (ib.isEmpty()) {
      return null;
    }

    assert rel.getInputs().size() == 1;
    DictionaryEncodeInfo inputInfo = omq.getDictionaryEncodeInfo(rel.getInput(0), ib.build());
    if (inputInfo == null || inputInfo.isEmpty()) {
      return null;
    }

    // This loops over all mappings, not just the requested ones. Input dictionaries and decoded
    // flags are copied to each mapped output column, so one input column can feed several outputs.
    DictionaryEncodeInfo info = DictionaryEncodeInfo.of();
    Set<RelColumnMapping> columnMappings = rel.getColumnMappings();
    for (RelColumnMapping columnMapping : columnMappings) {
      List<Object> values = inputInfo.getDictionary(columnMapping.iInputColumn);
      if (values != null && !values.isEmpty()) {
        info.addDictionary(columnMapping.iOutputColumn, values);
      }
      if (inputInfo.getDecodedColumns().contains(columnMapping.iInputColumn)) {
        info.addDecodedColumn(columnMapping.iOutputColumn);
      }
    }

    return info;
  }

  /**
   * Sorting does not change columns or values, so the request passes through unchanged.
   */
  public DictionaryEncodeInfo getDictionaryEncodeInfo(Sort rel, RelMetadataQuery mq,
      ImmutableBitSet columns) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    return omq.getDictionaryEncodeInfo(rel.getInput(), columns);
  }

  /**
   * For each requested string column, the dictionary is the distinct Java values of that column's
   * literals across all rows, with nulls dropped. For example, rows ('x'), ('y'), ('x'), (null)
   * give ["x", "y"]. Non-string columns are left out.
   */
  public DictionaryEncodeInfo getDictionaryEncodeInfo(Values rel, RelMetadataQuery mq,
      ImmutableBitSet columns) {
    ImmutableList<ImmutableList<RexLiteral>> tuples = rel.getTuples();
    Map<Integer, List<Object>> dictionaries = Maps.newHashMap();

    for (Integer column : columns) {
      if (TypeUtil.isStringType(rel.getRowType().getFieldList().get(column).getType())) {
        Set<Object> values = Sets.newHashSet();
        for (ImmutableList<RexLiteral> tuple : tuples) {
          RexLiteral literal = tuple.get(column);
          values.add(OdpsRelOptUtils.getJavaLiteral(literal));
        }

        if (!values.isEmpty()) {
          List<Object> sortedDictionary = sortDictionaryAndRemoveNull(values);
          if (sortedDictionary != null && !sortedDictionary.isEmpty()) {
            dictionaries.put(column, sortedDictionary);
          }
        }
      }
    }
    return DictionaryEncodeInfo.of().setDictionary(dictionaries);
  }

  /**
   * Input columns are gathered from every plain input-reference projection, whatever output
   * columns were requested, and fetched in one input query.
   */
  public DictionaryEncodeInfo getDictionaryEncodeInfo(Project rel, RelMetadataQuery mq,
      ImmutableBitSet columns) {
    ImmutableBitSet.Builder ib = ImmutableBitSet.builder();
    for (int i = 0; i < rel.getProjects().size(); i++) {
      if (rel.getProjects().get(i) instanceof RexInputRef) {
        int columnIndex = ((RexInputRef) rel.getProjects().get(i)).getIndex();
        ib.set(columnIndex);
      }
    }
    DictionaryEncodeInfo inputDictionary = ((OdpsRelMetadataQuery) mq).getDictionaryEncodeInfo(rel.getInput(), ib.build());
    DictionaryEncodeInfo dictInfo = DictionaryEncodeInfo.of();

    // Each projection is mapped by its output position i. An input reference takes the input
    // column's dictionary and decoded flag. A call tries to derive a dictionary from its own
    // operands. Other expressions get nothing.
    for (int i = 0; i < rel.getProjects().size(); i++) {
      List<Object> values = null;
      if (rel.getProjects().get(i) instanceof RexInputRef) {
        int columnIndex = ((RexInputRef) rel.getProjects().get(i)).getIndex();
        if (inputDictionary != null && !inputDictionary.isEmpty()) {
          values = inputDictionary.getDictionary(columnIndex);
          if (inputDictionary.getDecodedColumns() != null
              && inputDictionary.getDecodedColumns().contains(columnIndex)) {
            dictInfo.addDecodedColumn(i);
          }
        }
      } else if (rel.getProjects().get(i) instanceof RexCall) {
        RexCall call = (RexCall) rel.getProjects().get(i);
        values = deduceDictionary(rel.getProjects().get(i));
      }

      if (values != null && !values.isEmpty()) {
        dictInfo.addDictionary(i, values);
        // A column made by a decode function is flagged as decoded, but only when a non-empty
        // dictionary was found for it.
        if (EncodeUtils.isDecodeFunction(rel.getProjects().get(i))) {
          dictInfo.addDecodedColumn(i);
        }
      }
    }
    return dictInfo;
  }

  /**
   * Only group-key output columns can carry dictionaries, because aggregate call results come
   * after the group keys and are never mapped.
   */
  public DictionaryEncodeInfo getDictionaryEncodeInfo(AbstractAggregate rel, RelMetadataQuery mq,
      ImmutableBitSet columns) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;

    // input group key -> output column index
    Map<Integer, Integer> mapping = Maps.newHashMap();
    Set<Integer> requiredColumns = columns.asSet();
    // index is the group key's output position. For example, group set {3, 5} with requested
    // columns {1} gives the mapping {5 -> 1}.
    int index = 0;
    for (int groupKey : rel.getGroupSet()) {
      if (requiredColumns.contains(index)) {
        mapping.put(groupKey, index);
      }
      index++;
    }
    if (mapping.isEmpty()) {
      return null;
    }

    // Only the input columns behind requested group keys are asked for. The loops below drop any
    // returned column that has no mapping.
    DictionaryEncodeInfo inputInfo = omq.getDictionaryEncodeInfo(rel.getInput(), ImmutableBitSet.of(mapping.keySet()));

    if (inputInfo == null || inputInfo.isEmpty()) {
      return null;
    }

    DictionaryEncodeInfo info = DictionaryEncodeInfo.of();
    inputInfo.getDictionaryMap().entrySet().forEach(e -> {
      Integer outputColumn = mapping.get(e.getKey());
      if (outputColumn != null) {
        info.addDictionary(outputColumn, e.getValue());
      }
    });
    inputInfo.getDecodedColumns().forEach(e -> {
      Integer outputColumn = mapping.get(e);
      if (outputColumn != null) {
        info.addDecodedColumn(outputColumn);
      }
    });
    return info;
  }

  /**
   * Same mapping as the AbstractAggregate overload, applied to Calcite's logical aggregate: group
   * key i is output column i, and aggregate results are not encoded.
   */
  public DictionaryEncodeInfo getDictionaryEncodeInfo(LogicalAggregate rel, RelMetadataQuery mq,
      ImmutableBitSet columns) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;

    Map<Integer, Integer> mapping = Maps.newHashMap();

    Set<Integer> requiredColumns = columns.asSet();
    int index = 0;
    for (int groupKey : rel.getGroupSet()) {
      if (requiredColumns.contains(index)) {
        mapping.put(groupKey, index);
      }
      index++;
    }
    if (mapping.isEmpty()) {
      return null;
    }

    DictionaryEncodeInfo inputInfo = omq.getDictionaryEncodeInfo(rel.getInput(), ImmutableBitSet.of(mapping.keySet()));

    if (inputInfo == null || inputInfo.isEmpty()) {
      return null;
    }

    DictionaryEncodeInfo info = DictionaryEncodeInfo.of();
    inputInfo.getDictionaryMap().entrySet().forEach(e -> {
      Integer outputColumn = mapping.get(e.getKey());
      if (outputColumn != null) {
        info.addDictionary(outputColumn, e.getValue());
      }
    });
    inputInfo.getDecodedColumns().forEach(e -> {
      Integer outputColumn = mapping.get(e);
      if (outputColumn != null) {
        info.addDecodedColumn(outputColumn);
      }
    });
    return info;
  }

  /**
   * Output columns of a multi-join are its non-semi inputs' fields laid end to end. Each input is
   * asked for its own slice of the requested columns, and the answer is shifted back by that
   * input's offset.
   */
  public DictionaryEncodeInfo getDictionaryEncodeInfo(OdpsMultiJoin odpsMultiJoin,
      RelMetadataQuery mq, ImmutableBitSet columns) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    int outputFieldOffset = 0;
    DictionaryEncodeInfo info = DictionaryEncodeInfo.of();
    for (int i = 0; i < odpsMultiJoin.getInputs().size(); i++) {
      boolean isSemiJoinRightInput = false;
      JoinRelType joinType;
      // Input i is joined by join item i - 1, so input 0 never counts as a semi or anti right
      // side.
      if (i > 0) {
        joinType = odpsMultiJoin.getJoinItems().get(i - 1).getJoinType();
        if (joinType == JoinRelType.SEMI || joinType == JoinRelType.ANTI) {
          isSemiJoinRightInput = true;
        }
      }
      // semi/anti join right inputs contribute no output columns
      if (!isSemiJoinRightInput) {

        ImmutableBitSet inputRequiredColumns = getInputRequiredColumns(
            columns,
            outputFieldOffset,
            odpsMultiJoin.getInput(i).getRowType().getFieldCount());

        DictionaryEncodeInfo inputInfo = omq.getDictionaryEncodeInfo(odpsMultiJoin.getInput(i), inputRequiredColumns);
        int finalFieldOffset = outputFieldOffset;
        if (inputInfo != null && !inputInfo.isEmpty()) {
          inputInfo.getDictionaryMap()
              .forEach((key, value) -> info.addDictionary(key + finalFieldOffset, value));
          inputInfo.getDecodedColumns().forEach(e -> info.addDecodedColumn(e + finalFieldOffset));
        }

        // The offset grows only for inputs that add fields to the output. A skipped semi or anti
        // input must not shift later inputs.
        outputFieldOffset += odpsMultiJoin.getInput(i).getRowType().getFieldCount();
      }
    }
    return info;
  }

  /**
   * Keeps the requested indexes that fall in [offSet, offSet + columnCount) and rebases them to
   * zero. For example, columns {1, 4} with offset 3 and count 2 give {1}.
   */
  private ImmutableBitSet getInputRequiredColumns(ImmutableBitSet requiredColumns, int offSet,
      int columnCount) {
    ImmutableBitSet.Builder ib = ImmutableBitSet.builder();
    for (Integer column : requiredColumns) {
      if (column >= offSet && column < offSet + columnCount) {
        ib.set(column - offSet);
      }
    }
    return ib.build();
  }


  /**
   * Binary join version of the multi-join logic. The one join type decides whether the second
   * input is a semi or anti right side, which adds no output fields.
   */
  public DictionaryEncodeInfo getDictionaryEncodeInfo(Join join, RelMetadataQuery mq,
      ImmutableBitSet columns) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    int outputFieldOffset = 0;
    DictionaryEncodeInfo info = DictionaryEncodeInfo.of();
    for (int i = 0; i < join.getInputs().size(); i++) {
      boolean isSemiJoinRightInput = false;
      if (i > 0) {
        JoinRelType joinType = join.getJoinType();
        if (joinType == JoinRelType.SEMI || joinType == JoinRelType.ANTI) {
          isSemiJoinRightInput = true;
        }
      }
      if (!isSemiJoinRightInput) {

        ImmutableBitSet inputRequiredColumns = getInputRequiredColumns(
            columns,
            outputFieldOffset,
            join.getInput(i).getRowType().getFieldCount());

        DictionaryEncodeInfo inputInfo = omq.getDictionaryEncodeInfo(join.getInput(i), inputRequiredColumns);
        int finalFieldOffset = outputFieldOffset;
        // Dictionary keys and decoded columns from input i are shifted by the total field count of
        // the inputs before it. For example, left input with 3 fields, right column 0 becomes
        // output 3.
        if (inputInfo != null && !inputInfo.isEmpty()) {
          inputInfo.getDictionaryMap()
              .forEach((key, value) -> info.addDictionary(key + finalFieldOffset, value));
          inputInfo.getDecodedColumns().forEach(e -> info.addDecodedColumn(e + finalFieldOffset));
        }

        outputFieldOffset += join.getInput(i).getRowType().getFieldCount();
      }
    }
    return info;
  }

  /**
   * Streamline write and read nodes keep their input's columns, so the request is forwarded
   * unchanged.
   */
  public DictionaryEncodeInfo getDictionaryEncodeInfo(OdpsPhysicalStreamlineWrite rel, RelMetadataQuery mq,
      ImmutableBitSet columns) {
    return ((OdpsRelMetadataQuery) mq).getDictionaryEncodeInfo(rel.getInput(), columns);
  }

  public DictionaryEncodeInfo getDictionaryEncodeInfo(OdpsPhysicalStreamlineRead rel, RelMetadataQuery mq,
      ImmutableBitSet columns) {
    return ((OdpsRelMetadataQuery) mq).getDictionaryEncodeInfo(rel.getInput(), columns);
  }

  /**
   * The input's dictionaries go first. Top-level conjuncts of the form stringColumn IN
   * (literals...) then add a value set for a column that has no input dictionary. Input
   * dictionaries always win over the IN-derived ones.
   */
  public DictionaryEncodeInfo getDictionaryEncodeInfo(Filter rel, RelMetadataQuery mq, ImmutableBitSet columns) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    DictionaryEncodeInfo inputDictionary = omq.getDictionaryEncodeInfo(rel.getInput(), columns);
    List<RexNode> nodes = Lists.newArrayList();
    RelOptUtil.decomposeConjunction(rel.getCondition(), nodes);
    // string columns restricted by IN predicates; several predicates on one column intersect
    Map<Integer, List<Object>> deducedDictionaries = Maps.newHashMap();
    for (RexNode component : nodes) {
      if (component instanceof RexCall) {
        RexCall call = (RexCall) component;
        if (call.getOperator() == OdpsSqlStdOperatorTable.IN) {
          RexNode operand0 = call.getOperands().get(0);
          // Only IN predicates whose tested operand is a plain string column reference are used.
          // Others, and IN calls with any non-literal list item, add nothing.
          if (!(operand0 instanceof RexInputRef) || !TypeUtil.isStringType(operand0.getType())) {
            continue;
          }
          int columnIndex = ((RexInputRef) operand0).getIndex();
          List<Object> distinctValues = deduceDictionary(call);
          if (distinctValues != null && !distinctValues.isEmpty()) {
            List<Object> values =
                deducedDictionaries.computeIfAbsent(columnIndex, v -> Lists.newArrayList());

            if (!values.isEmpty()) {
              values.retainAll(distinctValues);
            } else {
              values.addAll(distinctValues);
            }
          }
        }
      }
    }

    Map<Integer, List<Object>> finalDictionary = Maps.newHashMap();
    if (inputDictionary != null && !inputDictionary.isEmpty()) {
      finalDictionary.putAll(inputDictionary.getDictionaryMap());
    }

    if (!deducedDictionaries.isEmpty()) {
      deducedDictionaries.forEach((k, v) -> {
        if (!finalDictionary.containsKey(k)) {
          finalDictionary.put(k, v);
        }
      });
    }

    // Decoded columns come only from the input. Columns whose dictionary came from an IN predicate
    // are not flagged as decoded.
    DictionaryEncodeInfo newInfo = DictionaryEncodeInfo.of().setDictionary(finalDictionary);
    if (inputDictionary != null && !inputDictionary.isEmpty()) {
      newInfo.setDecodedColumns(inputDictionary.getDecodedColumns());
    }

    return newInfo;
  }

  /**
   * Returns a sorted dictionary with nulls removed for an IN, IF, WHEN or DECODE call whose
   * possible results are all literals. For _DICT_DECODE it returns the list carried by the call.
   * For anything else it returns null.
   */
  private List<Object> deduceDictionary(RexNode rexNode) {

    if (rexNode instanceof RexCall) {
      Set<Object> values = null;
      RexCall call = (RexCall) rexNode;
      if (call.getOperator() == OdpsSqlStdOperatorTable._DICT_DECODE) {
        return handleDictDecode(call);
      } else if (call.getOperator() == OdpsSqlStdOperatorTable.IN) {
        values = handleIn(call);
      } else if (call.getOperator() == OdpsSqlStdOperatorTable.IF) {
        values = handleIf(call);
      } else if (call.getOperator() == OdpsSqlStdOperatorTable.WHEN) {
        values = handleWhen(call);
      } else if (call.getOperator() == OdpsSqlStdOperatorTable.DECODE) {
        values = handleDecode(call);
      }

      List<Object> sortedDictionary = sortDictionaryAndRemoveNull(values);
      if (sortedDictionary != null && !sortedDictionary.isEmpty()) {
        return sortedDictionary;
      }
    }
    return null;
  }

  /**
   * The second operand of _DICT_DECODE is a literal holding the whole dictionary as a list. It is
   * returned as is, without re-sorting or null removal.
   */
  private List<Object> handleDictDecode(RexCall call) {
    assert call.operands.get(1) instanceof OdpsRexLiteral;
    Object javaLiteral = OdpsRelOptUtils.getJavaLiteral(call.operands.get(1));
    assert javaLiteral instanceof List;
    return (List<Object>) javaLiteral;
  }

  /**
   * Collects the literal values listed after the tested column. Any non-literal item makes the
   * result null, since the value set would then be unknown.
   */
  private Set<Object> handleIn(RexCall call) {
    List<RexNode> operands = call.getOperands();

    if (operands.get(0) instanceof RexInputRef && TypeUtil.isStringType(operands.get(0).getType())) {
      int columnIndex = ((RexInputRef) operands.get(0)).getIndex();
      Set<Object> values = Sets.newHashSet();
      for (int i = 1; i < operands.size(); i++) {
        if (!RexUtil.isLiteral(operands.get(i), false)) {
          return null;
        }
        values.add(OdpsRelOptUtils.getJavaLiteral(operands.get(i)));
      }
      return values;
    }
    return null;
  }

  /**
   * Operand 0 is the condition and is skipped. Every later operand is a possible result and must
   * be a literal, or null is returned. For example, IF(c, 'a', 'b') gives {"a", "b"}.
   */
  private Set<Object> handleIf(RexCall call) {
    if (!TypeUtil.isStringType(call.getType())) {
      return null;
    }
    List<RexNode> operands = call.getOperands();
    Set<Object> values = Sets.newHashSet();
    for (int i = 1; i < operands.size(); i++) {
      RexNode operand = operands.get(i);
      if (!RexUtil.isLiteral(operand, false)) {
        return null;
      }
      values.add(OdpsRelOptUtils.getJavaLiteral(operand));
    }
    return values;
  }

  // visits the result operands (every second one) and the trailing else value
  private Set<Object> handleWhen(RexCall call) {
    // Only string-typed results are considered, because dictionaries are built for string values.
    if (!TypeUtil.isStringType(call.getType())) {
      return null;
    }
    List<RexNode> operands = call.getOperands();
    Set<Object> values = Sets.newHashSet();
    for (int i = 1; i < operands.size(); ) {
      RexNode operand = operands.get(i);
      if (!RexUtil.isLiteral(operand, false)) {
        return null;
      }
      values.add(OdpsRelOptUtils.getJavaLiteral(operand));

      // Stepping by 2 lands on each THEN value. The last step of 1 reaches a trailing ELSE. For
      // example, operands [c1, 'a', c2, 'b', 'z'] visit indexes 1, 3, 4 and give {"a", "b", "z"}.
      if (i + 2 < operands.size()) {
        i += 2;
      } else {
        i += 1;
      }
    }
    return values;
  }

  /**
   * Operand 0 is the tested expression, and the search/result pairs follow. Starting at 2 and
   * stepping by 2 visits each result, and a last step of 1 reaches a trailing default. For
   * example, [e, s1, 'x', s2, 'y', 'd'] visits indexes 2, 4, 5.
   */
  private Set<Object> handleDecode(RexCall call) {
    if (!TypeUtil.isStringType(call.getType())) {
      return null;
    }
    List<RexNode> operands = call.getOperands();
    Set<Object> values = Sets.newHashSet();
    for (int i = 2; i < operands.size(); ) {
      RexNode operand = operands.get(i);
      if (!RexUtil.isLiteral(operand, false)) {
        return null;
      }
      values.add(OdpsRelOptUtils.getJavaLiteral(operand));

      if (i + 2 < operands.size()) {
        i += 2;
      } else {
        i += 1;
      }
    }
    return values;
  }

}
