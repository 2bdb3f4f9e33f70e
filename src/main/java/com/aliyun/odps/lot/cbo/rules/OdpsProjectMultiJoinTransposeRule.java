/*
 * Prunes columns that neither the project above a MultiJoin nor the join conditions need, by
 * pushing a narrowing project onto each join input. onMatch collects the needed columns as
 * positions in the concatenated inputs, splits them per input and builds the new inputs. A
 * compacting mapping then rewrites the join filter, the outer join conditions and the per-step
 * original conditions. A second mapping renumbers the parent project over the narrower MultiJoin
 * row type. Semi and anti join inputs get special handling because their fields drop out of the
 * joined row, which shifts the positions used by later steps.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.MultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.utils.ColumnPruneUtil;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexPermuteInputsShuttle;
import org.apache.calcite.tools.RelBuilder;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.mapping.Mapping;
import org.apache.calcite.util.mapping.Mappings;

public class OdpsProjectMultiJoinTransposeRule extends OdpsRelOptRule {

    public static final OdpsProjectMultiJoinTransposeRule INSTANCE =
            new OdpsProjectMultiJoinTransposeRule(OdpsLogicalProject.class);

    /**
     * Matches a project of the given class whose input is a MultiJoin.
     */
    public OdpsProjectMultiJoinTransposeRule(Class<? extends Project> projectClass) {
        super(
                operand(projectClass,
                        operand(MultiJoin.class, any())
                ), null);
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
        Project project = call.rel(0);
        MultiJoin multiJoin = call.rel(1);
        ImmutableBitSet parentNeedColumns = RelOptUtil.InputFinder.bits(project.getProjects(), null);
        // When the project reads every MultiJoin column there is nothing to prune; since the
        // rebuilt MultiJoin outputs exactly the needed columns, this also stops the rule from
        // firing again on its own result.
        if (parentNeedColumns.cardinality() == multiJoin.getRowType().getFieldCount()) {
            return;
        }

        boolean hasSemi = false;
        // A semi or anti join means some input fields do not reach the output, so the post-join
        // positions are translated once more below.
        for (JoinRelType type : multiJoin.getJoinTypes()) {
            if (type == JoinRelType.SEMI || type == JoinRelType.ANTI) {
                hasSemi = true;
                break;
            }
        }
        //internalParentNeedColumns是以project所输出的所需列
        ImmutableBitSet internalParentNeedColumnsFromInputAngles = multiJoin.getInternalProjects(parentNeedColumns);

        // Columns used by the join filter or the outer join conditions must survive even if the
        // parent never reads them.
        ImmutableBitSet inputNeededColumns = getColumnsInCondition(multiJoin).union(internalParentNeedColumnsFromInputAngles);

        List<ImmutableBitSet> inputNeededColumnsList = Lists.newArrayList();
        int offset = 0;
        // Slices the needed set into each input's global range; for example with inputs of 3 and 2
        // fields and needed {0, 2, 4}, the first input keeps {0, 2} and the second keeps {4}.
        // After the loop, offset equals the total input width.
        for (RelNode input : multiJoin.getInputs()) {
            int fieldCnt = input.getRowType().getFieldCount();
            ImmutableBitSet inputColumns = ImmutableBitSet.range(offset, offset + fieldCnt);
            inputNeededColumnsList.add(inputColumns.intersect(inputNeededColumns));
            offset += fieldCnt;
        }

        List<RelNode> newInputs = createMultiJoinInputs(call.builder(), multiJoin, inputNeededColumnsList);

        // Maps each global input position to its rank among the needed columns, so in that example
        // 0 maps to 0, 2 to 1 and 4 to 2 over a source width of 5.
        Mappings.TargetMapping refMappingFromInputAngles =
                Mappings.target(
                        inputNeededColumns::indexOf,
                        offset,
                        inputNeededColumns.cardinality());

        // The post-join projection bits are passed through that mapping so they point into the
        // narrower inputs; with semi or anti joins they are then passed through the map from
        // getSemiJoinMaps when one is returned.
        ImmutableBitSet newPostProjectsFromInputAngles = ColumnPruneUtil.fixBitSet(internalParentNeedColumnsFromInputAngles, refMappingFromInputAngles);
        ImmutableBitSet newPostProjectsFromParentAngles = newPostProjectsFromInputAngles;
        if (hasSemi) {
            Mapping newInput2Parent = ColumnPruneUtil.getSemiJoinMaps(newInputs, multiJoin.getOriginJoinTypes()).right;
            if (newInput2Parent != null) {
                newPostProjectsFromParentAngles = ColumnPruneUtil.fixBitSet(newPostProjectsFromInputAngles, newInput2Parent);
            }
        }

        RelDataTypeFactory factory = multiJoin.getCluster().getTypeFactory();
        RelDataTypeFactory.Builder builder = new RelDataTypeFactory.Builder(factory);
        // The new row type keeps only the parent's needed columns, in ascending order, with their
        // old names and types.
        for (int bit : parentNeedColumns) {
            RelDataTypeField field = multiJoin.getRowType().getFieldList().get(bit);
            builder.add(field.getName(), field.getType());
        }
        RelDataType newRowType = builder.build();
        // The join filter and outer join conditions refer to concatenated input positions, so they
        // use the same compacting mapping.
        RexPermuteInputsShuttle shuttleForCondition = RexPermuteInputsShuttle.of(refMappingFromInputAngles);
        MultiJoin newMultiJoin = new MultiJoin(
                multiJoin.getCluster(),
                newInputs,
                shuttleForCondition.apply(multiJoin.getJoinFilter()),
                newRowType,
                multiJoin.isFullOuterJoin(),
                shuttleForCondition.apply(multiJoin.getOuterJoinConditions()),
                multiJoin.getJoinTypes(),
                newPostProjectsFromParentAngles,
                getShuttleOriginCondition(inputNeededColumnsList, multiJoin),
                multiJoin.getOriginJoinTypes(),
                multiJoin.getIsSmallTables());


        // Maps each old MultiJoin field index to its position among the needed columns, matching
        // the new row type; for example needed {1, 4} turns $1 into $0 and $4 into $1.
        Mappings.TargetMapping mappingForParentProject =
                Mappings.target(
                        parentNeedColumns.toList(),
                        multiJoin.getRowType().getFieldCount());

        RexPermuteInputsShuttle shuttleForParentProject = RexPermuteInputsShuttle.of(mappingForParentProject);

        List<RexNode> newProjects = shuttleForParentProject.apply(project.getProjects());

        RelNode topProject = call.builder().
                push(newMultiJoin).
                project(newProjects, project.getRowType().getFieldNames()).
                build();

        call.transformTo(topProject);
    }

    /**
     * Rebuilds each step's original condition: step i joins the row built so far with input i, and
     * condition i - 1 belongs to it. Only inputs that are not semi or anti joined form the left
     * side, so needed bits of later inputs are shifted down by the width of earlier semi and anti
     * inputs. For inputs A(2), B(3, semi), C(2): step 1 reads a row of width 5, and at step 2 C's
     * positions 5 and 6 become 2 and 3 in a row of width 4.
     */
    private List<RexNode> getShuttleOriginCondition(List<ImmutableBitSet> inputNeededColumnsList, MultiJoin multiJoin) {
        List<RexNode> shuttleOriginCondition = Lists.newArrayList();
        ImmutableBitSet inputNeededColumnsWithOutSemi = inputNeededColumnsList.get(0);
        int semiFieldCount = 0;
        int allFieldCount = multiJoin.getInput(0).getRowType().getFieldCount();
        for (int i = 1; i < multiJoin.getInputs().size(); i++) {
            ImmutableBitSet inputNeededColumns = inputNeededColumnsList.get(i);
            // fields of earlier semi/anti join inputs are not part of the join output
            if (semiFieldCount != 0) {
                ImmutableBitSet.Builder bitSetBuilder = ImmutableBitSet.builder();
                for (int bit : inputNeededColumns) {
                    bitSetBuilder.set(bit - semiFieldCount);
                }
                inputNeededColumns = bitSetBuilder.build();
            }

            ImmutableBitSet joinNeededColumns = inputNeededColumnsWithOutSemi.union(inputNeededColumns);
            Mappings.TargetMapping refMapping =
                    Mappings.target(
                            joinNeededColumns::indexOf,
                            allFieldCount - semiFieldCount + multiJoin.getInput(i).getRowType().getFieldCount(),
                            joinNeededColumns.cardinality());

            RexPermuteInputsShuttle shuttle = RexPermuteInputsShuttle.of(refMapping);
            shuttleOriginCondition.add(shuttle.apply(multiJoin.getOriginConditions().get(i - 1)));
            allFieldCount += multiJoin.getInput(i).getRowType().getFieldCount();
            // A semi or anti input adds its width to the shift for later steps and is not added to
            // the left side.
            if (multiJoin.getJoinTypes().get(i) == JoinRelType.SEMI || multiJoin.getJoinTypes().get(i) == JoinRelType.ANTI) {
                semiFieldCount += multiJoin.getInput(i).getRowType().getFieldCount();
            } else {
                inputNeededColumnsWithOutSemi = inputNeededColumnsWithOutSemi.union(inputNeededColumns);
            }
        }
        return shuttleOriginCondition;
    }

    /**
     * A missing filter and any null outer conditions are skipped, so with no conditions the result
     * is empty.
     */
    private ImmutableBitSet getColumnsInCondition(MultiJoin multiJoin) {
        ImmutableBitSet columns = ImmutableBitSet.of();
        if (multiJoin.getJoinFilter() != null) {
            columns = columns.union(RelOptUtil.InputFinder.bits(multiJoin.getJoinFilter()));
        }
        if (multiJoin.getOuterJoinConditions() != null && !multiJoin.getOuterJoinConditions().isEmpty()) {
            for (RexNode condition : multiJoin.getOuterJoinConditions()) {
                if (condition != null) {
                    columns = columns.union(RelOptUtil.InputFinder.bits(condition));
                }
            }
        }
        return columns;
    }

    /**
     * Each input gets a project of its needed columns, converting global positions to local ones
     * by subtracting the widths of earlier inputs; for example global 4 becomes local 1 of a
     * second input that starts at 3. Bits iterate in ascending order, so column order is kept, and
     * each build pops the pushed input off the shared builder.
     */
    private List<RelNode> createMultiJoinInputs(RelBuilder relBuilder, MultiJoin multiJoin, List<ImmutableBitSet> inputNeededColumnsList) {
        RexBuilder rexBuilder = multiJoin.getCluster().getRexBuilder();
        List<RelNode> projectList = new ArrayList<>();
        int projOffset = 0;
        for (Ord<ImmutableBitSet> ord : Ord.zip(inputNeededColumnsList)) {
            ImmutableBitSet inputBitSet = ord.e;
            List<RexNode> newExprList = new ArrayList<>();
            List<String> newFieldNames = new ArrayList<>();
            RelNode input = multiJoin.getInput(ord.i);
            for (Integer ref : inputBitSet) {
                newExprList.add(
                        rexBuilder.makeInputRef(
                                input, ref - projOffset));
                newFieldNames.add(input.getRowType().getFieldNames().get(ref - projOffset));
            }

            RelNode tempProject = relBuilder.
                    push(input).
                    project(newExprList, newFieldNames).
                    build();
            projectList.add(OdpsRelOptUtils.strip(tempProject));
            projOffset += input.getRowType().getFieldCount();
        }
        return projectList;
    }
}
