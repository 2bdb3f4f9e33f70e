/*
 * Rewrites a Project that sits on a TableFunctionScan. A new Project below the scan keeps only the
 * input columns that the function arguments and the read pass-through outputs need, and a rebuilt
 * scan emits only the columns the top Project reads. applyTableFunction decides what to keep and
 * returns early when nothing would shrink. createBottomProject fills an old-to-new input index
 * array, and createTableFunctionScan fills an old-to-new scan output array and rebuilds the
 * wrapped call. pushApplyShuttle uses both arrays to rewrite input references. For a builtin
 * INLINE whose operand is a table column in a format that allows it, the function's own output is
 * also narrowed, and a nested column path is attached to the bottom Project.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalProject;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.rel.odps.FieldNode;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.aliyun.odps.lot.cbo.type.TypeUtil;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.TableFunctionScan;
import org.apache.calcite.rel.metadata.RelColumnMapping;
import org.apache.calcite.rel.metadata.RelColumnOrigin;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexShuttle;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.util.ImmutableBitSet;

/**
 * Adds a Project below a TableFunctionScan to prune the columns it does not need.
 */
public class OdpsProjectTableFunctionScanTransposeRule extends OdpsRelOptRule {

  /**
   * Shared instance for registration; the rule has no instance fields, so one object serves every
   * match.
   */
  public static final OdpsProjectTableFunctionScanTransposeRule INSTANCE
          = new OdpsProjectTableFunctionScanTransposeRule();

  public OdpsProjectTableFunctionScanTransposeRule() {
    // Matches a logical (Convention.NONE) Project of any shape whose input is a TableFunctionScan
    // with any inputs.
    super(
            operand(Project.class, Convention.NONE, s -> true,
                    operand(TableFunctionScan.class, any())),
            "OdpsProjectTableFunctionScanTransposeRule");
  }

  // implement RelOptRule
  @Override
  public void onMatch(RelOptRuleCall call) {
    final Project project = call.rel(0);
    final TableFunctionScan tableFunctionScan = call.rel(1);
    applyTableFunction(call, project, tableFunctionScan);
  }

  /**
   * Computes which scan outputs and which input columns are still needed, builds the bottom
   * Project, the narrowed scan and a rewritten top Project, and registers the result through
   * call.transformTo.
   */
  protected void applyTableFunction(
          RelOptRuleCall call,
          Project project,
          TableFunctionScan tableFunctionScan
  ) {
    final RelOptCluster cluster = project.getCluster();
    // Scan output columns the Project reads; a column used by several expressions counts once.
    final ImmutableBitSet projectBitSet = RelOptUtil.InputFinder.bits(project.getProjects(), null);
    final int projectSize = projectBitSet.cardinality();

    final int tablefunctionFieldCnt = tableFunctionScan.getRowType().getFieldCount();
    // No need to run rule when no field is pruned
    if (projectSize == tablefunctionFieldCnt) {
      return;
    }
    // The Project can read at most every scan column, so past the early return it reads strictly
    // fewer.
    assert projectSize < tablefunctionFieldCnt;

    RexCall rexCall = (RexCall) tableFunctionScan.getCall();
    assert rexCall.getOperator() instanceof OdpsSqlFunction.WrapApplySqlFunction;

    // The scan's call is a wrapper whose operator carries the inner table function call(s).
    Iterable<RexNode> calls
            = ((OdpsSqlFunction.WrapApplySqlFunction) rexCall.getOperator()).getFunctions();

    // Which columns are needed for TableFunctions?
    final RelOptUtil.InputFinder bottomInputFinder = new RelOptUtil.InputFinder();
    int totalField = 0; // the field for all TFs
    boolean first = true;

    RexCall internaltableFunctionCall = null;
    for (RexNode rexNode : calls) {
      // The assertion allows a single inner function, so after the loop internaltableFunctionCall
      // is that call and totalField is its output width.
      assert first;
      internaltableFunctionCall = (RexCall) rexNode;
      // Records the input columns the function arguments reference; these always stay in the
      // bottom Project.
      rexNode.accept(bottomInputFinder);
      totalField += rexNode.getType().getFieldCount();
      first = false;
    }
    assert tablefunctionFieldCnt >= totalField;

    // Split input fields into
    // bottomProjectBitSet: columns required to be in Project below TableFunctionScan
    // topProjectWithInput: columns that should be in Project above TableFunctionScan
    final RelNode input = tableFunctionScan.getInput(0);
    // Scan outputs are pass-through input columns first, then the function's columns; 7 scan
    // fields with a 3-field function leave indices 0..3 as pass-through.
    final int totalInputNeedProject = tablefunctionFieldCnt - totalField;

    ImmutableBitSet internalFunctionPruneInfo = ImmutableBitSet.of();

    ImmutableBitSet topProjectWithInput = ImmutableBitSet.of();
    ImmutableBitSet bottomProjectBitSet = bottomInputFinder.inputBitSet.build();

    // Find which columns in Project output are
    // coming from columns that are precisely referenced by input Project
    for (Integer i : projectBitSet) {
      // Only pass-through indices have column mappings; function output positions are worked out
      // later through rexCallMapping.
      if (i < totalInputNeedProject) {
        // output field is coming from the input of the project.
        for (RelColumnMapping columnMapping : tableFunctionScan.getColumnMappings()) {
          if (columnMapping.iOutputColumn == i.intValue()) {
            // RelColumnMapping.iInputColumn of top Project will be retrieved from bottom Project.
            // iInputColumn is referenced twice in the input project and output project,
            // if the original RelColumnMapping of TableFunctionScan can be one-to-many.
            bottomProjectBitSet = bottomProjectBitSet.set(columnMapping.iInputColumn);
            // Marks this scan output as a kept pass-through column, so the new scan emits it
            // before the function columns.
            topProjectWithInput = topProjectWithInput.set(i);
          }
        }
      }
    }

    assert internaltableFunctionCall.getOperator() instanceof  OdpsSqlFunction;
    OdpsSqlFunction function = (OdpsSqlFunction) internaltableFunctionCall.getOperator();
    Map<Integer, FieldNode> nestedColumnPaths = Maps.newHashMap();
    OptimizerConfig config = OdpsRelContext.getInstance(cluster).getConfig();
    // Nested pruning is tried only with both config switches on and for the builtin INLINE
    // function, whose single operand is asserted to be an array of structs.
    if (config.enableNestedColumnPrune()
            && config.enableStorageNestedColumnPrune()
            && function.isBuiltin()
            && function.getName().equals("INLINE")) {
      assert internaltableFunctionCall.getOperands().size() == 1
              && TypeUtil.isArrayStruct(internaltableFunctionCall.getOperands().get(0).getType());
      // Only a direct column reference can be traced back to a table column; any other operand
      // expression skips nested pruning.
      if (internaltableFunctionCall.getOperands().get(0) instanceof RexInputRef) {
        RexInputRef inputRef = (RexInputRef) internaltableFunctionCall.getOperands().get(0);
        OdpsRelMetadataQuery mq = OdpsRelMetadataQuery.instance();
        // Traces the referenced input column to its origin table; null means it cannot be traced,
        // and pruning is skipped.
        RelColumnOrigin columnOrigin = mq.getNestedColumnPruneInfo(tableFunctionScan.getInput(0), inputRef.getIndex());
        if (columnOrigin != null) {
          StorageDescriptor sd = ((OdpsRelOptTable)columnOrigin.getOriginTable()).getTable().getStorageDescriptor();
          if (OdpsRelOptUtils.isFormatSupportNestedColumnPrune(config, sd)) {
            // Projected scan columns that are function outputs, still numbered as scan columns.
            ImmutableBitSet topProjectWithoutInput = projectBitSet.except(topProjectWithInput);
            // When every function column is read, there is nothing to narrow and the call is left
            // unchanged.
            if (topProjectWithoutInput.cardinality() <
                    internaltableFunctionCall.getType().getFieldCount()) {  // partial pruned
              // Moves into the function's own numbering: with 2 pass-through columns, scan columns
              // {3,5} become function fields {1,3}.
              internalFunctionPruneInfo = topProjectWithoutInput.shift(-totalInputNeedProject);
              FieldNode columnPath = TypeUtil
                      .generateNestedColumnPaths(internalFunctionPruneInfo,
                              internaltableFunctionCall.getOperands().get(0).getType());
              // Keyed by the input column index; createBottomProject re-keys it to that column's
              // position in the bottom Project.
              nestedColumnPaths.put(inputRef.getIndex(), columnPath);
              OdpsSqlFunction odpsSqlFunction = (OdpsSqlFunction) internaltableFunctionCall.getOperator();
              RelDataTypeFactory.FieldInfoBuilder typeBuilder = cluster.getTypeFactory().builder();
              // Fields are added in ascending index order, which matches the order
              // createTableFunctionScan uses when assigning new positions.
              for (int index : internalFunctionPruneInfo) {
                typeBuilder.add(internaltableFunctionCall.getType().getFieldList().get(index));
              }
              // Keeps the same project, name, properties and parameter types, but the return type
              // lists only the kept fields, so the rebuilt call yields a narrower row.
              SqlOperator newOdpsSqlFunction = OdpsSqlFunction.create(
                      odpsSqlFunction.getProject(),
                      odpsSqlFunction.getName(),
                      odpsSqlFunction.isBuiltin(),
                      odpsSqlFunction.getProperties(),
                      typeBuilder.build(),
                      odpsSqlFunction.getParamTypes(),
                      cluster);

              internaltableFunctionCall = (RexCall) cluster.getRexBuilder()
                      .makeCall(newOdpsSqlFunction, internaltableFunctionCall.getOperands());
            }
          }
        }
      }
    }

    // Columns named by the input's trait keys are added, so they stay available above the bottom
    // Project.
    ImmutableBitSet traitColumns = OdpsRelOptUtils.gatherTraitKeys(input.getTraitSet());
    bottomProjectBitSet = bottomProjectBitSet.union(traitColumns);
    int bottomProjectSize = bottomProjectBitSet.cardinality();

    // No need to build the rule if children output are not pruned
    assert tableFunctionScan.getInputs().size() == 1;
    final int inputFieldCnt = input.getRowType().getFieldCount();
    // Nothing to rewrite when the bottom Project would keep every input column, every pass-through
    // column is still read and no nested path was found.
    if (bottomProjectSize == inputFieldCnt && topProjectWithInput.cardinality() == totalInputNeedProject && nestedColumnPaths.isEmpty()) {
      return;
    }

    RexBuilder rexBuilder = call.builder().getRexBuilder();

    // mapping goes from input index to bottom Project position (-1 when dropped); rexCallMapping
    // goes from old scan function column to new scan position. The two calls below fill them.
    int[] mapping = new int[inputFieldCnt];
    int[] rexCallMapping = new int[tablefunctionFieldCnt];
    // Build Project below TableFunction
    RelNode bottomProject = createBottomProject(
            call, input, rexBuilder, bottomProjectBitSet, mapping, nestedColumnPaths);
    // Build TableFunctionScan
    RelNode newTableFunction = createTableFunctionScan(
            tableFunctionScan, bottomProject, rexBuilder, internaltableFunctionCall, topProjectWithInput, mapping, rexCallMapping,
            inputFieldCnt, tablefunctionFieldCnt, totalInputNeedProject, internalFunctionPruneInfo);

    // Notes:
    // Top Project cannot be directly copied from the original one as
    // the new TableFunctionScan has fewer columns than the original one.
    // Instead, each input reference, referring to columns in the original TableFunctionScan,
    // is changed according to the new TableFunctionScan.
    // Also, some columns might be removed in the input Project, so RelColumnMapping.iInputColumn
    // should be renotated. Different top Project is produced which will then replace the original top Project.
    List<RexNode> newExprList = new ArrayList<>();
    List<String> newFieldNames = new ArrayList<>();
    int newNthField = 0;
    // Each top expression is rewritten against the new scan; names come from the original Project,
    // so the output keeps its field names.
    for (RexNode rexNode : project.getProjects()) {
      newExprList.add(rexNode.accept(pushApplyShuttle(
              newTableFunction, rexBuilder, mapping, rexCallMapping, tableFunctionScan.getColumnMappings(),
              totalInputNeedProject)));
      newFieldNames.add(project.getRowType().getFieldNames().get(newNthField));
      newNthField++;
    }
    RelNode newProject = call.builder()
            .push(newTableFunction)
            .project(newExprList, newFieldNames)
            .build();

    call.transformTo(newProject);
  }

  /**
   * Builds a Project that keeps the chosen input columns in ascending order and fills mapping,
   * which callers need before rebuilding the scan.
   */
  private RelNode createBottomProject(
          RelOptRuleCall call,
          RelNode input,
          RexBuilder rexBuilder,
          ImmutableBitSet bottomProjectBitSet,
          int[] mapping,
          Map<Integer, FieldNode> nestedColumnPaths) {
    List<RexNode> bottomExprList = new ArrayList<>();
    List<String> bottomFieldNames = new ArrayList<>();

    // Record the field mapping for changing the column mapping in the top Project.
    for (int nthMapping = 0; nthMapping < input.getRowType().getFieldCount(); ++nthMapping) {
      // -1 marks input columns the bottom Project drops; createTableFunctionScan asserts that no
      // kept pass-through column points at one.
      mapping[nthMapping] = -1;
    }

    int nthField = 0;
    Map<Integer, FieldNode> newNestedColumnPaths = Maps.newHashMap();
    for (Integer ref : bottomProjectBitSet) {
      bottomExprList.add(rexBuilder.makeInputRef(input, ref));
      bottomFieldNames.add(input.getRowType().getFieldNames().get(ref));
      // Positions follow ascending input index: keeping {1,3} of 5 columns gives mapping
      // [-1,0,-1,1,-1].
      mapping[ref] = nthField;
      FieldNode fieldNode = nestedColumnPaths.get(ref);
      if (fieldNode != null) {
        // Nested paths move from the input index key to the new position, because the Project
        // describes its own output columns.
        newNestedColumnPaths.put(nthField, fieldNode);
      }
      ++nthField;
    }

    // force is true, so the builder creates the Project even when it is an identity; the cast
    // needs the builder to produce an OdpsLogicalProject.
    OdpsLogicalProject newProject = (OdpsLogicalProject) call.builder().
            push(input).
            project(bottomExprList, bottomFieldNames, true).
            build();
    if (newNestedColumnPaths != null && !newNestedColumnPaths.isEmpty()) {
      newProject.setNestedColumnPaths(newNestedColumnPaths);
    }
    return newProject;
  }

  /**
   * Builds a scan over bottomProject that emits the kept pass-through columns followed by the kept
   * function columns, and fills topMapping for the function columns.
   */
  private RelNode createTableFunctionScan(
          TableFunctionScan tableFunctionScan,
          RelNode bottomProject,
          RexBuilder rexBuilder,
          RexCall internalTableFunctionCall,
          ImmutableBitSet topProjectWithInput,
          int[] mapping,
          int[] topMapping,
          int inputFieldCnt,
          int tablefunctionFieldCnt,
          int totalInputNeedProject,
          ImmutableBitSet internalFunctionPruneInfo) {
    Set<RelColumnMapping> newColumnMapping = new HashSet<>();
    List<RelDataTypeField> extraFields = new ArrayList<>();

    // Build new TableFunctionScan for output columns from input Project whose cardinality is reduced.
    int nth = 0;
    // Kept pass-through columns come first in the new scan, in ascending original index.
    for (Integer ref : topProjectWithInput) {
      extraFields.add(tableFunctionScan.getRowType().getFieldList().get(ref));

      RelColumnMapping tmpMapping = null;
      for (RelColumnMapping columnMapping : tableFunctionScan.getColumnMappings()) {
        if (columnMapping.iOutputColumn == ref) {
          tmpMapping = columnMapping;
          break;
        }
      }
      assert tmpMapping != null;

      assert mapping[tmpMapping.iInputColumn] != -1;
      // build new column mapping.
      newColumnMapping.add(new RelColumnMapping(nth, 0, mapping[tmpMapping.iInputColumn], false));
      ++nth;
    }

    // Building RexCall for TableFunctions (which is all TFs if previously there are multi TFs).
    assert nth <= inputFieldCnt;

    // Function columns follow the pass-through ones. With 2 pass-through columns, 5 scan fields,
    // one kept pass-through and prune info {0,2}: topMapping[2]=1 and topMapping[4]=2, while
    // topMapping[3] is left unset.
    for (int nthCall = totalInputNeedProject; nthCall < tablefunctionFieldCnt; ++nthCall) {
      assert nthCall >= nth;
      if (internalFunctionPruneInfo.isEmpty()) {
        topMapping[nthCall] = nth;
        ++nth;
      } else {
        // Only function fields kept by the nested prune get a new position, matching the narrowed
        // type built in applyTableFunction.
        if (internalFunctionPruneInfo.get(nthCall - totalInputNeedProject)) {
          topMapping[nthCall] = nth;
          ++nth;
        }
      }
    }

    // Remap the input references of the function call onto the columns of the bottom Project.
    ImmutableList.Builder<RelDataTypeField> callFields = ImmutableList.builder();
    List<RexNode> newCallList = new ArrayList<>();
    // The target is the bottom Project, not a TableFunctionScan, so the shuttle maps each argument
    // reference straight through mapping.
    RexNode tempRexcall = internalTableFunctionCall.accept(pushApplyShuttle(
            // input elements of bottomProject are accessed as input of TableFunctionScan.
            bottomProject, rexBuilder, mapping, mapping, tableFunctionScan.getColumnMappings(),
            // no need to worry about topMapping (to mapping) in the next call.
            totalInputNeedProject));
    newCallList.add(tempRexcall);
    callFields.addAll(tempRexcall.getType().getFieldList());

    // New row type: kept pass-through fields, then the possibly narrowed function fields, in the
    // same order as the positions assigned above.
    RelDataType type = rexBuilder.getTypeFactory().builder()
            .addAll(extraFields)
            .addAll(callFields.build())
            .build();
    // The inner call is wrapped again, so the scan's call keeps the WrapApplySqlFunction shape
    // that applyTableFunction casts to when the rule runs again.
    SqlOperator wrapfunction = OdpsSqlFunction.createWrapApplySqlFunction(newCallList);
    RexNode newcall = rexBuilder.makeCall(
            type, wrapfunction, ImmutableList.of());

    return tableFunctionScan.copy(tableFunctionScan.getTraitSet(), ImmutableList.of(bottomProject), newcall,
            tableFunctionScan.getElementType(), type, newColumnMapping);
  }

  /**
   * Returns a shuttle that rewrites input references for a new target. For a TableFunctionScan
   * target, function outputs go through topMapping, and pass-through outputs are looked up through
   * both column mapping sets. For any other target, the index goes through prjtMapping.
   */
  private static RexShuttle pushApplyShuttle(RelNode tableFunctionScan, RexBuilder inRexBuilder,
                                             int[] prjtMapping, int[] topMapping,
                                             Set<RelColumnMapping> orgColumnMapping,
                                             int totalInputNeedProject) {
    int[] filedMap = prjtMapping;
    RexBuilder rexBuilder = inRexBuilder;
    return new RexShuttle() {
      @Override
      public RexNode visitInputRef(RexInputRef ref) {
        if (tableFunctionScan instanceof TableFunctionScan) {
          Set<RelColumnMapping> mappings = ((TableFunctionScan) tableFunctionScan).getColumnMappings();
          // Function output: its new position comes from topMapping.
          if (ref.getIndex() >= totalInputNeedProject) {
            return rexBuilder.makeInputRef(tableFunctionScan, topMapping[ref.getIndex()]);
          }

          RelColumnMapping targetMapping = null;
          // Pass-through output: first finds which input column fed this output in the original
          // scan.
          for (RelColumnMapping columnMapping : orgColumnMapping) {
            if (ref.getIndex() == columnMapping.iOutputColumn) {
              targetMapping = columnMapping;
              break;
            }
          }
          assert targetMapping != null;

          RelColumnMapping targetMapping2 = null;
          // Then finds the new scan output fed by that column's bottom Project position and takes
          // the first match.
          for (RelColumnMapping columnMapping : mappings) {
            if (prjtMapping[targetMapping.iInputColumn] == columnMapping.iInputColumn) {
              targetMapping2 = columnMapping;
              break;
            }
          }
          assert targetMapping2 != null;
          return rexBuilder.makeInputRef(tableFunctionScan, targetMapping2.iOutputColumn);
        }

        // A non-scan target such as the bottom Project: the index maps directly to its new
        // position.
        return rexBuilder.makeInputRef(tableFunctionScan, filedMap[ref.getIndex()]);
      }
    };
  }
}
