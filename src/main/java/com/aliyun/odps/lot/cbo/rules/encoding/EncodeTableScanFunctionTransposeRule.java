/*
 * Pushes ENCODE calls from a Project down into the input of a physical table-function scan whose
 * call wraps a single function. onMatch unwraps that function, collects its input references, and
 * lets EncodeUtils.EncodePusher build a bottom Project over the scan's input. Any columns this
 * adds are passed through as new column mappings, and the scan's row type and wrapper operator are
 * rebuilt with the passthrough fields first and the function's fields after them. The top Project
 * is then rewritten: pushed ENCODEs become references to the scan output, and other expressions
 * are remapped so that function outputs shift right by the number of added columns.
 */
package com.aliyun.odps.lot.cbo.rules.encoding;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScanFunctionScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.metadata.RelColumnMapping;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.util.Pair;

/**
 * TableScanFunctionX上ENCODE前移
 *
 * <p>
 * Before
 *   Project(col0=ENCODE(col0 dictLit), col1=ENCODE(col1 dictLit))
 *     OdpsPhysicalTableScanFunctionScan(tensor0=REFERENCETENSOR($0, col0), tensor1=REFERENCETENSOR($1, col1))
 *       Agg...
 *
 * <p>
 * After
 * Project($0=[$2], $1=[$3])
 *   OdpsPhysicalTableScanFunctionScan($0=[ENCODE($0, VS_XX)], $1=[ENCODE($1, VS_XX)], $2=[REFERENCETENSOR($0, col0)], $3=[REFERENCETENSOR($0, col1)])
 *     Agg...
 *
 */
public class EncodeTableScanFunctionTransposeRule extends OdpsRelOptRule {
  public static final EncodeTableScanFunctionTransposeRule INSTANCE = new EncodeTableScanFunctionTransposeRule();

  public EncodeTableScanFunctionTransposeRule() {
    super(operandJ(OdpsPhysicalProject.class,
        OdpsRel.CONVENTION,
        EncodeUtils.ENCODE_PUSHDOWN_PREDICATE,
        operandJ(OdpsPhysicalTableScanFunctionScan.class,
            OdpsRel.CONVENTION,
            tableFunctionScan -> true,
            any())),
      "EncodeTableScanFunctionTransposeRule");
  }

  @Override
  public void onMatch(RelOptRuleCall relOptRuleCall) {
    OdpsPhysicalProject project = relOptRuleCall.rel(0);
    OdpsPhysicalTableScanFunctionScan tableFunctionScan = relOptRuleCall.rel(1);

    RexBuilder rexBuilder = project.getCluster().getRexBuilder();

    // The wrapped function call is needed twice: for its input references and, later, for its
    // output fields and the rebuilt wrapper.
    RexCall originCall = getOriginCall(tableFunctionScan);

    EncodeUtils.InputRefCollector inputRefCollector = new EncodeUtils.InputRefCollector();
    originCall.accept(inputRefCollector);

    // The pusher receives the scan's output-to-input column mapping and the references used by the
    // wrapped function, in addition to the Project and the scan.
    EncodeUtils.EncodePusher encodePusher = new EncodeUtils.EncodePusher(
        project,
        tableFunctionScan,
        constructInputColumnMapping(tableFunctionScan),
        inputRefCollector.getInputRefs());

    Pair<RelNode, Map<Integer, Integer>> bottomProjectPair =
        encodePusher.getBottomProject(tableFunctionScan.getInput(0));
    if (bottomProjectPair == null) {
      return;
    }
    RelNode bottomProject = bottomProjectPair.getKey();

    // 构造新的ColumnMapping
    // 输入列扩大了，也要Rebuild SqlOperator和RowType
    Set<RelColumnMapping> newColumnMappings = Sets.newHashSet(tableFunctionScan.getColumnMappings());

    int oldInputFieldCount = tableFunctionScan.getInput(0).getRowType().getFieldCount();
    // Example: with 4 input fields before and 6 in the bottom Project, extraColumnCount is 2.
    int extraColumnCount = bottomProject.getRowType().getFieldCount() - oldInputFieldCount;
    if (extraColumnCount > 0) {
      int oldMappingSize = tableFunctionScan.getColumnMappings().size();

      for (int i = 0; i < extraColumnCount; ++i) {
        // RelColumnMapping takes (output column, input ordinal, input column, derived); with 3
        // existing mappings, 4 old input fields and 2 extras this adds (3, 0, 4, false) and (4, 0,
        // 5, false), presuming existing passthrough outputs occupy 0 to 2.
        newColumnMappings.add(new RelColumnMapping(
            oldMappingSize + i, 0, oldInputFieldCount + i, false));
      }
    }

    Map<Integer, RelDataTypeField> extraFieldMap = Maps.newHashMap();
    for (RelColumnMapping mapping : newColumnMappings) {
      int iInput = mapping.iInputColumn;
      int iOutput = mapping.iOutputColumn;

      // Each output slot takes the name and type of its source column in the bottom Project, so
      // encoded extras carry the ENCODE result type.
      extraFieldMap.put(iOutput, bottomProject.getRowType().getFieldList().get(iInput));
    }

    List<RelDataTypeField> extraFields = Lists.newArrayList();
    // Walking the indexes from 0 to size − 1 requires mapped output indexes to be dense from zero;
    // the assert checks for gaps only when assertions are enabled.
    for (int i = 0; i < extraFieldMap.size(); ++i) {
      RelDataTypeField field = extraFieldMap.get(i);
      assert field != null;

      extraFields.add(field);
    }

    // 构造新的ProjectTupleX Column type
    List<RelDataTypeField> callFields = Lists.newArrayList(originCall.getType().getFieldList());
    // The row type lists passthrough fields first and the wrapped call's fields after them,
    // matching the layout in the class comment.
    RelDataType newType = project.getCluster().getTypeFactory()
        .builder()
        .addAll(extraFields)
        .addAll(callFields)
        .build();

    // 构造新的SqlOperator
    SqlOperator newWrapFunction = OdpsSqlFunction
        .createWrapApplySqlFunction(Collections.singletonList(originCall));
    // The new wrapper wraps the same original call; the outer call has no operands and carries the
    // enlarged row type.
    RexNode newCall = rexBuilder.makeCall(newType, newWrapFunction, ImmutableList.of());

    // 构造新的Table Function Scan
    OdpsPhysicalTableScanFunctionScan newTableFunctionScan =
        OdpsPhysicalTableScanFunctionScan.create(
            tableFunctionScan.getCluster(),
            tableFunctionScan.getTraitSet(),
            bottomProject,
            tableFunctionScan.isOuter(),
            newCall,
            tableFunctionScan.getElementType(),
            newType,
            newColumnMappings);

    // 2. 修正上层Project的InputRef映射
    // key: 原output column index; value: 新output column index
    // 透传列位置不变，function输出列向后偏移extraColumnCount
    Map<Integer, Integer> topProjectRefMapping = Maps.newHashMap();
    int oldTableScanFunctionFieldCount = tableFunctionScan.getRowType().getFieldCount();
    for (int i = 0; i < oldTableScanFunctionFieldCount; ++i) {
      // Positions below the old width minus the call's field count are passthrough columns and
      // keep their index; the rest are function outputs shifted by extraColumnCount, e.g. old
      // width 5, 3 call fields, 2 extras: 0 and 1 stay, and 2, 3, 4 become 4, 5, 6.
      if (i < oldTableScanFunctionFieldCount - callFields.size()) {
        Integer ref = bottomProjectPair.getValue().get(i);
        topProjectRefMapping.put(i, i);
      } else {
        topProjectRefMapping.put(i, i + extraColumnCount);
      }
    }

    // This visitor rewrites the references inside expressions that are not pushed, using the shift
    // map above.
    OdpsRelOptUtils.InputRefMapping inputRefMapping = new OdpsRelOptUtils.InputRefMapping(topProjectRefMapping);

    // 已下推的Project column处理
    Set<Integer> projectPushDownColumns = encodePusher.getProjectPushDownColumns();
    List<RexNode> newTopProjects = Lists.newArrayList();
    for (int i = 0; i < project.getProjects().size(); ++i) {
      RexNode rexNode = project.getProjects().get(i);

      if (projectPushDownColumns.contains(i)) {
        RexInputRef inputRef = (RexInputRef) ((RexCall) rexNode).getOperands().get(0);
        // The pusher's map translates the ENCODE's operand index; with no entry, the original
        // index is kept, which is valid because passthrough positions are unchanged.
        Integer newIndex = bottomProjectPair.getValue().get(inputRef.getIndex());
        if (newIndex == null) {
          newIndex = inputRef.getIndex();
        }

        // A pushed reference points straight at the new scan, so it bypasses the function-output
        // shift applied to other expressions.
        RexInputRef newRef = rexBuilder.makeInputRef(newTableFunctionScan, newIndex);
        newTopProjects.add(newRef);
      } else {
        newTopProjects.add(rexNode.accept(inputRefMapping));
      }
    }

    OdpsPhysicalProject newTopProject = OdpsPhysicalProject.create(
        newTableFunctionScan,
        newTopProjects,
        project.getRowType().getFieldNames());

    // When the new top Project is trivial, the new scan is registered as the equivalent.
    if (OdpsRelOptUtils.isTrivial(newTopProject)) {
      relOptRuleCall.transformTo(newTableFunctionScan);
    } else {
      relOptRuleCall.transformTo(newTopProject);
    }
  }

  /**
   * Reads the scan's call as a RexCall whose operator is a WrapApplySqlFunction and returns its
   * single wrapped function as a RexCall; an empty wrapper makes next() throw, and the assert
   * rejects more than one function only when assertions are enabled.
   */
  public static RexCall getOriginCall(OdpsPhysicalTableScanFunctionScan tableFunctionScan) {
    OdpsSqlFunction.WrapApplySqlFunction wrapApplySqlFunction =
        (OdpsSqlFunction.WrapApplySqlFunction) ((RexCall) tableFunctionScan.getCall()).getOperator();

    Iterable<RexNode> originCalls = wrapApplySqlFunction.getFunctions();
    Iterator<RexNode> it = originCalls.iterator();

    RexCall call = (RexCall) it.next();
    assert !it.hasNext();

    return call;
  }

  private Map<Integer, Integer> constructInputColumnMapping(
      OdpsPhysicalTableScanFunctionScan tableFunctionScan) {
    // Inverts the scan's column mappings into output index to input index; if two mappings share
    // an output, the later one in iteration order wins.
    Map<Integer, Integer> mapping = Maps.newHashMap();

    for (RelColumnMapping columnMapping : tableFunctionScan.getColumnMappings()) {
      mapping.put(columnMapping.iOutputColumn, columnMapping.iInputColumn);
    }

    return mapping;
  }
}
