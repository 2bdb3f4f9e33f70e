/*
 * Maps short names to groups of Calcite optimizer rules, decides which groups are loaded by
 * default in each OptimizePhase, and assembles per-phase rule sets from those defaults plus groups
 * switched on or off by name. Each RuleConfig constant carries its rules, one or more phases, a
 * default flag and sometimes an addToPhase flag. The enum's static block folds every constant into
 * three lookups: default rules per phase, names allowed per phase, and name to constant.
 * RuleCollectionBuilder starts from a phase's defaults or a given collection, then with and
 * without add or strip whole groups by upper-cased name, and build hands back the result.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.OdpsRelFactories;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalAdhocSink;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalExpand;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalGroupedTopNFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalHashAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalLocalTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalMaterialize;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalSpool;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScanFunctionScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableSink;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalUnion;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalValues;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalVirtualNode;
import com.aliyun.odps.lot.cbo.rel.odps.PhysicalQueryableTableScan;
import com.aliyun.odps.lot.cbo.rules.df.DynamicFilterAggregateTransposeRule;
import com.aliyun.odps.lot.cbo.rules.df.DynamicFilterDynamicFilterTransposeRule;
import com.aliyun.odps.lot.cbo.rules.df.DynamicFilterFilterTransposeRule;
import com.aliyun.odps.lot.cbo.rules.df.DynamicFilterInjectRule;
import com.aliyun.odps.lot.cbo.rules.df.DynamicFilterJoinTransposeRule;
import com.aliyun.odps.lot.cbo.rules.df.DynamicFilterProjectTransposeRule;
import com.aliyun.odps.lot.cbo.rules.df.DynamicFilterSetOpTransposeRule;
import com.aliyun.odps.lot.cbo.rules.df.DynamicFilterSlwSlrTransposeRule;
import com.aliyun.odps.lot.cbo.rules.df.DynamicFilterSortTransposeRule;
import com.aliyun.odps.lot.cbo.rules.df.RemoveUselessShuffleRules;
import com.aliyun.odps.lot.cbo.rules.encoding.AggregateDecodeTransposeRule;
import com.aliyun.odps.lot.cbo.rules.encoding.EncodeAggregateTransposeRule;
import com.aliyun.odps.lot.cbo.rules.encoding.EncodeFilterTransposeRule;
import com.aliyun.odps.lot.cbo.rules.encoding.EncodeOdpsMultiJoinTransposeRule;
import com.aliyun.odps.lot.cbo.rules.encoding.EncodeProjectTransposeRule;
import com.aliyun.odps.lot.cbo.rules.encoding.EncodeSortTransposeRule;
import com.aliyun.odps.lot.cbo.rules.encoding.EncodeTableScanFunctionTransposeRule;
import com.aliyun.odps.lot.cbo.rules.encoding.EncodeUnionTransposeRule;
import com.aliyun.odps.lot.cbo.rules.encoding.EncodeWindowTransposeRule;
import com.aliyun.odps.lot.cbo.rules.encoding.FilterDecodeTransposeRule;
import com.aliyun.odps.lot.cbo.rules.encoding.OdpsMultiJoinDecodeTransposeRule;
import com.aliyun.odps.lot.cbo.rules.encoding.ProjectDecodeTransposeRule;
import com.aliyun.odps.lot.cbo.rules.encoding.SortDecodeTransposeRule;
import com.aliyun.odps.lot.cbo.rules.encoding.TableScanFunctionDecodeTransposeRule;
import com.aliyun.odps.lot.cbo.rules.encoding.WindowDecodeTransposeRule;
import com.aliyun.odps.lot.cbo.rules.jo.GooJoinOrderingRule;
import com.aliyun.odps.lot.cbo.rules.papd.OdpsAdvancedPartialAggregateJoinTransposeRule;
import com.aliyun.odps.lot.cbo.rules.papd.OdpsEnhancedPartialAggregateJoinTransposeRule;
import com.aliyun.odps.lot.cbo.rules.papd.OdpsPartialAggregateJoinTransposeRule;
import com.aliyun.odps.lot.cbo.rules.papd.OdpsPartialAggregateProjectMergeRule;
import com.aliyun.odps.lot.cbo.rules.spool.FilterSpoolTransposeRule;
import com.aliyun.odps.lot.cbo.rules.spool.ProjectSpoolTransposeRule;
import com.aliyun.odps.lot.cbo.rules.udj.UserDefinedJoinMultiJoinRule;
import com.aliyun.odps.lot.cbo.rules.udj.UserDefinedJoinProjectTransposeRule;
import com.aliyun.odps.lot.cbo.rules.udj.UserDefinedJoinToMultiRule;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.rel.rules.AggregateExpandDistinctAggregatesRule;
import org.apache.calcite.rel.rules.AggregateFilterTransposeRule;
import org.apache.calcite.rel.rules.AggregateProjectMergeRule;
import org.apache.calcite.rel.rules.AggregateProjectPullUpConstantsRule;
import org.apache.calcite.rel.rules.AggregateStarTableRule;
import org.apache.calcite.rel.rules.AggregateUnionAggregateRule;
import org.apache.calcite.rel.rules.AggregateUnionTransposeRule;
import org.apache.calcite.rel.rules.CalcMergeRule;
import org.apache.calcite.rel.rules.CalcRemoveRule;
import org.apache.calcite.rel.rules.CalcSplitRule;
import org.apache.calcite.rel.rules.FilterAggregateTransposeRule;
import org.apache.calcite.rel.rules.FilterCalcMergeRule;
import org.apache.calcite.rel.rules.FilterCorrelateRule;
import org.apache.calcite.rel.rules.FilterMultiJoinMergeRule;
import org.apache.calcite.rel.rules.FilterRemoveIsNotDistinctFromRule;
import org.apache.calcite.rel.rules.FilterTableScanRule;
import org.apache.calcite.rel.rules.FilterToCalcRule;
import org.apache.calcite.rel.rules.JoinAddRedundantSemiJoinRule;
import org.apache.calcite.rel.rules.JoinAssociateRule;
import org.apache.calcite.rel.rules.JoinCommuteRule;
import org.apache.calcite.rel.rules.JoinExtractFilterRule;
import org.apache.calcite.rel.rules.JoinPushExpressionsRule;
import org.apache.calcite.rel.rules.JoinPushThroughJoinRule;
import org.apache.calcite.rel.rules.JoinToCorrelateRule;
import org.apache.calcite.rel.rules.JoinUnionTransposeRule;
import org.apache.calcite.rel.rules.MultiJoinOptimizeBushyRule;
import org.apache.calcite.rel.rules.ProjectCalcMergeRule;
import org.apache.calcite.rel.rules.ProjectMultiJoinMergeRule;
import org.apache.calcite.rel.rules.ProjectToCalcRule;
import org.apache.calcite.rel.rules.ReduceDecimalsRule;
import org.apache.calcite.rel.rules.SemiJoinRemoveRule;
import org.apache.calcite.rel.rules.SemiJoinRule;
import org.apache.calcite.rel.rules.SortJoinTransposeRule;
import org.apache.calcite.rel.rules.SortProjectTransposeRule;
import org.apache.calcite.rel.rules.SortRemoveRule;
import org.apache.calcite.rel.rules.SortUnionTransposeRule;
import org.apache.calcite.rel.rules.TableScanRule;
import org.apache.calcite.rel.rules.UnionEliminatorRule;
import org.apache.calcite.rel.rules.UnionMergeRule;
import org.apache.calcite.rel.rules.UnionToDistinctRule;
import org.apache.calcite.rel.rules.ValuesReduceRule;
import org.apache.calcite.tools.RelBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds the rule catalogue and the static builder entry points; the builders it returns are what
 * callers use to get a rule set for one optimizer phase.
 */
public class RuleCollection {

  /**
   * Each constant name is the key accepted by RuleCollectionBuilder.with and without, matched
   * after upper-casing. Constructor arguments are the rules, an optional phase or phase set that
   * defaults to OPTIMIZE, the default flag, and for entries built on another entry an optional
   * addToPhase flag.
   */
  public enum RuleConfig {

    @RuleSwitch("enableHashJoinRelatedOrder")
    MMJG(MultiMapJoinGroupRule.INSTANCE, true),

    JFDS(JoinFilterDataSplitRule.INSTANCE, false),

    ARW(ResolveAggDistinctConflictRule.INSTANCE, OptimizePhase.P2, true),
    AR(OdpsAggregateRemoveRule.INSTANCE, true),
    SDAGGGB(SplitDistinctAggregateRule.GROUPBY, false),
    SDAGGNGB(SplitDistinctAggregateRule.NON_GROUPBY, false),
    AEDA(AggregateExpandDistinctAggregatesRule.INSTANCE, false),
    AFT(AggregateFilterTransposeRule.INSTANCE, false),
    OAFT(OdpsAggregateFilterTransposeRule.INSTANCE, false),
    @RuleSwitch("enableAggregatePushdown")
    AJT(OdpsAggregateJoinTransposeRule.INSTANCE, true),
    @RuleSwitch("enableAggregatePushdown")
    APM(AggregateProjectMergeRule.INSTANCE, true),
    APPC(AggregateProjectPullUpConstantsRule.INSTANCE, false),
    ARF(OdpsAggregateReduceFunctionsRule.INSTANCE, OptimizePhase.P1, true),
    ARCF(OdpsAggregateReduceConstantFunctionsRule.INSTANCE, OptimizePhase.P1, true),
    AST(AggregateStarTableRule.INSTANCE, false),
    AUA(AggregateUnionAggregateRule.INSTANCE, false),
    AUT(AggregateUnionTransposeRule.INSTANCE, false),
    CM(CalcMergeRule.INSTANCE, false),
    CR(CalcRemoveRule.INSTANCE, false),
    CS(CalcSplitRule.INSTANCE, false),
    FAT(FilterAggregateTransposeRule.INSTANCE, false),
    FCM(FilterCalcMergeRule.INSTANCE, false),
    FC(FilterCorrelateRule.INSTANCE, false),
    FMJM(FilterMultiJoinMergeRule.INSTANCE, false),
    FRND(FilterRemoveIsNotDistinctFromRule.INSTANCE, false),
    FT(FilterTableScanRule.INSTANCE, false),
    FTC(FilterToCalcRule.INSTANCE, false),
    JASJ(JoinAddRedundantSemiJoinRule.INSTANCE, false),
    JA(JoinAssociateRule.INSTANCE, false),
    JC(JoinCommuteRule.INSTANCE, false),
    JEF(JoinExtractFilterRule.INSTANCE, false),
    JPT(
        ImmutableSet.of(
            OdpsJoinProjectTransposeRule.BOTH_PROJECT,
            OdpsJoinProjectTransposeRule.LEFT_PROJECT,
            OdpsJoinProjectTransposeRule.RIGHT_PROJECT,
            OdpsSemiJoinProjectTransposeRule.INSTANCE), OptimizePhase.TOMULTIJOIN_PRE, true),
    JPE(JoinPushExpressionsRule.INSTANCE, false),
    JPTJ(ImmutableSet.of(
        JoinPushThroughJoinRule.LEFT,
        JoinPushThroughJoinRule.RIGHT), false),
    JTC(JoinToCorrelateRule.INSTANCE, false),
    JUT(ImmutableSet.of(
        JoinUnionTransposeRule.LEFT_UNION,
        JoinUnionTransposeRule.RIGHT_UNION), false),
    /**
     * TMJ, DFJG, MJG and UTMJ are the only entries in the TOMULTIJOIN phase and all have def true,
     * so builder(OptimizePhase.TOMULTIJOIN) starts with exactly their rules, and with() on that
     * builder accepts only these four names.
     */
    TMJ(OdpsJoinToMultiJoinRule.INSTANCE, OptimizePhase.TOMULTIJOIN, true),
    DFJG(HintJoinGroupRule.DYNAMIC_FILTER_JOIN, OptimizePhase.TOMULTIJOIN, true),

    @RuleSwitch(value = "enableHashJoinRelatedOrder", anti = true)
    MJG(HintJoinGroupRule.MAPJOIN, OptimizePhase.TOMULTIJOIN, true),

    UTMJ(UserDefinedJoinToMultiRule.INSTANCE, OptimizePhase.TOMULTIJOIN, true),
    PM(ImmutableSet.of(
        OdpsProjectMergeRule.INSTANCE
    ), OptimizePhase.TOMULTIJOIN_PRE, true),
    /**
     * Builds its own rule instances from a RelBuilder factory over the four ODPS logical factories
     * instead of reusing shared INSTANCE constants. They are created once, when the enum is
     * initialized, so MJOB's MultiJoinOptimizeBushyRule.INSTANCE is a separate object and removing
     * one entry does not remove the other's rule.
     */
    OPOJR(ImmutableSet.of(
        new OdpsLoptOptimizeJoinRule(RelBuilder.proto(
            OdpsRelFactories.ODPS_LOGICAL_PROJECT_FACTORY,
            OdpsRelFactories.ODPS_LOGICAL_JOIN_FACTORY,
            OdpsRelFactories.ODPS_LOGICAL_TABLESCAN_FACTORY,
            OdpsRelFactories.ODPS_LOGICAL_FILTER_FACTORY
        )),
        new MultiJoinOptimizeBushyRule(RelBuilder.proto(
            OdpsRelFactories.ODPS_LOGICAL_PROJECT_FACTORY,
            OdpsRelFactories.ODPS_LOGICAL_JOIN_FACTORY,
            OdpsRelFactories.ODPS_LOGICAL_TABLESCAN_FACTORY,
            OdpsRelFactories.ODPS_LOGICAL_FILTER_FACTORY
        ))), false),
    JG(JoinGroupRule.INSTANCE, true),
    JS(OdpsMultiJoinSplitRule.INSTANCE, false),
    MJOB(MultiJoinOptimizeBushyRule.INSTANCE, false),
    PCM(ProjectCalcMergeRule.INSTANCE, false),
    PMJM(ProjectMultiJoinMergeRule.INSTANCE, false),
    /**
     * Enabled by default in OPTIMIZE, and also the base of PPD and JNSFPPD, whose constructors
     * copy this entry's rule set at creation time. It therefore has to stay declared above them,
     * since enum constants are created in declaration order.
     */
    BASEPPD(ImmutableSet.of(
        OdpsFilterProjectTransposeRule.INSTANCE,
        OdpsFilterAggregateTransposeRule.INSTANCE,
        OdpsFilterSetOpTransposeRule.INSTANCE,
        OdpsFilterMergeRule.INSTANCE,
        OdpsFilterSortTransposeRule.INSTANCE,
        FilterExchangeTransposeRule.FILTER_EXCHANGE_TRANSPOSE_RULE,
        FilterExchangeTransposeRule.FILTER_SORT_EXCHANGE_TRANSPOSE_RULE,
        OdpsFilterWindowTransposeRule.INSTANCE,
        OdpsFilterTableFunctionScanRule.INSTANCE,
        OdpsFilterIntoQueryableTableScanRule.INSTANCE, //ppd filter to table scan
        OdpsFilterTableFunctionScanRule.INSTANCE,
        FilterSpoolTransposeRule.INSTANCE //ppd filter below spool
    ), true),
    /**
     * Rule set is BASEPPD's rules plus the two join rules. With def true it lands in the defaults
     * of both P1 and OPTIMIZE, and "PPD" is allowed in the P1 and OPTIMIZE masks.
     */
    PPD(BASEPPD, ImmutableSet.of(
        OdpsFilterJoinRuleV2.FILTER_JOIN_RULE,
        OdpsFilterJoinRuleV2.JOIN_RULE
    ), OptimizePhase.P1, true),
    /**
     * Passes def false but addToPhase true, so its rules become defaults of
     * OUTER_JOIN_NOT_SUPPORT_FILTER_PPD only and are not added to the OPTIMIZE defaults; the name
     * is still allowed in OPTIMIZE.
     */
    JNSFPPD(BASEPPD, ImmutableSet.of(
        OdpsFilterJoinRuleV2.FILTER_JOIN_RULE_NOT_SUPPORT_FILTER,
        OdpsFilterJoinRuleV2.JOIN_RULE_NOT_SUPPORT_FILTER
    ), OptimizePhase.OUTER_JOIN_NOT_SUPPORT_FILTER_PPD, false, true),
    JTP(ImmutableSet.of(
        OdpsJoinPushTransitivePredicatesRule.JOIN_INSTANCE,
        OdpsJoinPushTransitivePredicatesRule.MAPJOIN_INSTANCE,
        OdpsJoinPushTransitivePredicatesRule.SEMIJOIN_INSTANCE), OptimizePhase.TRANSITIVE, true),
    SJU(SemiJoinToInnerJoinRule.WITH_UNIQUE, OptimizePhase.TOMULTIJOIN_PRE, true),
    SJNU(SemiJoinToInnerJoinRule.WITHOUT_UNIQUE, OptimizePhase.TOMULTIJOIN_PRE, false),
    SJAD(SemiJoinAddDistinctRule.INSTANCE, false),
    PPR(ImmutableSet.of(
        TableScanRules.PPR_OPT_RULE
    ), OptimizePhase.P1, true),
    CACHE_POST_PROCESS(
        ImmutableSet.of(
            TableScanRules.ODPS_PYHSICAL_PPR_OPT_RULE,
            OdpsReduceExpressionsRule.ODPS_PHYSICAL_FILTER_INSTANCE
        ), OptimizePhase.CACHE_POST_PROCESS, false),
    PTC(ProjectToCalcRule.INSTANCE, false),
    PE(ImmutableSet.of(
        OdpsPruneEmptyRules.AGGREGATE_INSTANCE,
        OdpsPruneEmptyRules.FILTER_INSTANCE,
        OdpsPruneEmptyRules.JOIN_LEFT_INSTANCE,
        OdpsPruneEmptyRules.JOIN_RIGHT_INSTANCE,
        OdpsPruneEmptyRules.PROJECT_INSTANCE,
        OdpsPruneEmptyRules.SORT_FETCH_ZERO_INSTANCE,
        OdpsPruneEmptyRules.SORT_INSTANCE,
        OdpsPruneEmptyRules.WINDOW_INSTANCE,
        OdpsUnionPruneEmptyRule.INSTANCE
    ), OptimizePhase.PE, true),

    RD(
        ReduceDecimalsRule.INSTANCE, false),

    CP(ImmutableSet.of(
        OdpsProjectMergeRule.INSTANCE,
        OdpsProjectRemoveRule.INSTANCE,
        OdpsProjectFilterTransposeRule.INSTANCE,
        OdpsProjectWindowTransposeRule.INSTANCE,
        OdpsProjectWindowLimitFilterTransposeRule.INSTANCE,
        OdpsProjectSetOpTransposeRule.INSTANCE,
        OdpsProjectTableScanTransposeRule.INSTANCE,
        OdpsAggregateAddProjectRule.INSTANCE,
        OdpsProjectTableFunctionScanTransposeRule.INSTANCE,
        OdpsProjectExchangeTransposeRules.EXCHANGE,
        OdpsProjectExchangeTransposeRules.SORT,
        OdpsProjectSemiJoinTransposeRule.LEFT,
        OdpsProjectSemiJoinTransposeRule.RIGHT,
        ProjectOdpsMultiJoinTransposeRule.INSTANCE,
        ProjectOdpsMultiJoinTransposeRule.SEMI_RIGHT,
        UserDefinedJoinProjectTransposeRule.INSTANCE,
        OdpsProjectIntoQueryableTableScanRule.INSTANCE,
        ProjectSpoolTransposeRule.INSTANCE,
        OdpsProjectJoinTransposeRule.INSTANCE,
        OdpsProjectMultiJoinTransposeRule.INSTANCE
    ), OptimizePhase.CP, true),

    TS2V(
        ImmutableSet.of(TableScanToValuesRule.INSTANCE), OptimizePhase.P2, true),

    @RuleSwitch(value = "enableSession2", anti = true)
    LM(ImmutableSet.of(
        OdpsLocalModeRule.INSTANCE,
        OdpsLocalModeWithLimitRule.INSTANCE,
        OdpsLocalModeWithProjectRule.INSTANCE,
        OdpsLocalModeWithProjectLimitRule.INSTANCE,
        OdpsLocalModeWithLimitProjectRule.INSTANCE
    ), OptimizePhase.LM, true),

    /**
     * Uses the constructor that takes a set of phases, so with def true the same rules are
     * defaults of P1, CP, PE and OPTIMIZE, and "RE" can be switched on in any of those four.
     */
    RE(ImmutableSet.of(
        OdpsReduceExpressionsRule.ODPS_FILTER_INSTANCE,
        OdpsReduceExpressionsRule.ODPS_JOIN_INSTANCE,
        OdpsReduceExpressionsRule.ODPS_PROJECT_INSTANCE,
        OdpsReduceExpressionsRule.ODPS_EXCHANGE_INSTANCE,
        OdpsReduceExpressionsRule.ODPS_SORT_INSTANCE,
        OdpsReduceExpressionsRule.ODPS_SORT_EXCHANGE_INSTANCE,
        OdpsReduceExpressionsRule.ODPS_WINDOW_INSTANCE,
        OdpsReduceExpressionsRule.ODPS_WINDOW_LIMIT_FILTER_INSTANCE,
        OdpsAggregateProjectPullUpConstantsRule.INSTANCE,
        OdpsReduceExpressionsRule.TABLE_SINK_INSTANCE
    ), ImmutableSet.of(OptimizePhase.P1, OptimizePhase.CP, OptimizePhase.PE), true),

    HJ(ImmutableSet.of(
        BroadcastJoinRules.AUTO), true),

    @RuleSwitch("isCmjApplicable")
    CJ(ImmutableSet.of(
        BroadcastJoinRules.CONDITIONAL), true),

    HHJ(ImmutableSet.of(
        BroadcastJoinRules.HINT), true),

    MJR(PartitionedJoinRule.SORTED_MERGE_JOIN, true),

    PHJ(PartitionedJoinRule.HASH_JOIN, false),

    MU(ImmutableSet.of(OdpsUdtMergeRule.PROJECT_INSTANCE, OdpsUdtMergeRule.FILTER_INSTANCE), OptimizePhase.P1, true),

    N2U(NativeFunctionToUdtRule.INSTANCE, OptimizePhase.P2, true),

    FPO(OdpsFilterPredicateOrderingRule.INSTANCE, OptimizePhase.PE, false),

    OJPO(OdpsOuterJoinPredicateOrderingRule.INSTANCE, OptimizePhase.PE, false),

    SPD(ImmutableSet.of(
        OdpsSemiJoinJoinTransposeRule.INSTANCE,
        OdpsSemiJoinFilterTransposeRule.INSTANCE,
        OdpsSemiJoinProjectTransposeRule.INSTANCE
    ), OptimizePhase.SPD, false),

    SJ(ImmutableSet.of(
        SemiJoinRule.JOIN,
        SemiJoinRule.PROJECT), false),

    SJR(SemiJoinRemoveRule.INSTANCE, false),
    SJT(SortJoinTransposeRule.INSTANCE, false),
    LPD(
        ImmutableSet.of(
        OdpsLimitProjectTransposeRule.INSTANCE,
        OdpsLimitSetopTransposeRule.INSTANCE,
        OdpsLimitMultiJoinTransposeRule.INSTANCE,
        SortExchangeMergeRules.SORT
    ), OptimizePhase.P1, true),
    SPT(SortProjectTransposeRule.INSTANCE, false),
    SR(SortRemoveRule.INSTANCE, false),
    SUT(SortUnionTransposeRule.INSTANCE, false),
    T(TableScanRule.INSTANCE, false),
    UE(UnionEliminatorRule.INSTANCE, OptimizePhase.CP, true),
    UM(UnionMergeRule.INSTANCE, false),
    UTD(UnionToDistinctRule.INSTANCE, false),
    VR(
        ImmutableSet.of(
            ValuesReduceRule.FILTER_INSTANCE,
            ValuesReduceRule.PROJECT_FILTER_INSTANCE,
            ValuesReduceRule.PROJECT_INSTANCE
        ), OptimizePhase.P1, true),
    SKJ(SkewJoinRule.INSTANCE, OptimizePhase.P1, true),
    OAR(OdpsAggregateReuseRule.INSTANCE, true),
    CE(RexCallExtractRule.INSTANCE, false),
    @RuleSwitch(value = "isSkewInData", anti = true)
    A1(AggregateRules.ONE_PASS, false),
    @RuleSwitch("enableMapAggregate")
    A2(AggregateRules.TWO_PASS, false),
    @RuleSwitch(value = "isSkewInData", black = false)
    A3(AggregateRules.THREE_PASS, false),
    PA(AggregateBuildRules.PARTIAL_AGG, true),
    FSA(AggregateBuildRules.FINAL_SORTED_AGG, true),
    FHA(AggregateBuildRules.FINAL_HASH_AGG, false),

    GR(
        ImmutableSet.of(
            DecomposeGroupingSetsRule.INSTANCE,
            ExpandTransformRule.EXPAND_2_UNOIN_PROJECTS
        ), true),
    GR2(
        ImmutableSet.of(new ExpandTransformRule.UnionProjects2ExpandRule(2)), false),
    RPPR(ImmutableSet.of(FilterTableScanClusterPruneRule.INSTANCE), OptimizePhase.P2, true),

    TPPD(ImmutableSet.of(FilterTableScanPredicatePushDownRule.INSTANCE), OptimizePhase.P2, true),

    STPPD(ImmutableSet.of(StoreTableScanPredicatePushDownRule.INSTANCE), OptimizePhase.P2, true),

    LSPPD(ImmutableSet.of(FilterQueryableTableScanPredicatePushDownRule.INSTANCE), OptimizePhase.P2, true),

    /**
     * Both rules also belong to BASEPPD, and the project rule to CP, so without("LSPD") also
     * strips them from a set that was filled through PPD or CP, and hasAdded("PPD") then reports
     * false.
     */
    LSPD(ImmutableSet.of(OdpsFilterIntoQueryableTableScanRule.INSTANCE,
        OdpsProjectIntoQueryableTableScanRule.INSTANCE), true),

    LSLM(TableScanFilterLMRule.INSTANCE, false),
    /**
     * Enforcer.INSTANCE is also listed in PTR, PBUILD and NPBUILD. Because without() removes by
     * rule, without("E") takes it out even when PBUILD was added, and with("PBUILD") alone makes
     * hasAdded("E") true.
     */
    E(Enforcer.INSTANCE, true),

    /**
     * DFA, DFH, DFS and DFPD all have def false and no addToPhase, so the DF phase has no default
     * rules; they enter a set only through with() on a DF or OPTIMIZE builder.
     */
    DFA(ImmutableSet.of(DynamicFilterInjectRule.AUTO), OptimizePhase.DF, false),
    DFH(ImmutableSet.of(DynamicFilterInjectRule.HINT), OptimizePhase.DF, false),
    DFS(ImmutableSet.of(DynamicFilterInjectRule.HBO), OptimizePhase.DF, false),
    DFPD(ImmutableSet.of(
        DynamicFilterAggregateTransposeRule.INSTANCE,
        DynamicFilterProjectTransposeRule.INSTANCE,
        DynamicFilterSlwSlrTransposeRule.INSTANCE,
        DynamicFilterFilterTransposeRule.INSTANCE,
        DynamicFilterJoinTransposeRule.INSTANCE,
        DynamicFilterSortTransposeRule.INSTANCE,
        DynamicFilterSetOpTransposeRule.INSTANCE,
        DynamicFilterDynamicFilterTransposeRule.INSTANCE,
        RemoveUselessShuffleRules.REMOVE_CHAIN_INSTANCE,
        RemoveUselessShuffleRules.REMOVE_NONE_BROADCAST_INSTANCE
    ), OptimizePhase.DF, false),

    @RuleSwitch("enableWindowLimitFilter")
    WLF(ImmutableSet.of(
        WindowLimitFilterRule.INSTANCE,
        OdpsWindowLimitFilterSetOpTransposeRule.INSTANCE,
        OdpsPhysicalGroupedTopNFilter.ODPS_PHYSICAL_GROUPED_TOPN_RULE
    ), true),

    @RuleSwitch("enableAdvancedAggJoinTranspose")
    AAJT(ImmutableSet.of(
        OdpsEnhancedPartialAggregateJoinTransposeRule.WITH_PROJECT,
        OdpsEnhancedPartialAggregateJoinTransposeRule.WITHOUT_PROJECT,
        OdpsAdvancedPartialAggregateJoinTransposeRule.WITH_PROJECT,
        OdpsAdvancedPartialAggregateJoinTransposeRule.WITHOUT_PROJECT
    ), true),

    PAPD(ImmutableSet.of(
        OdpsPartialAggregateJoinTransposeRule.INSTANCE,
        OdpsPartialAggregateProjectMergeRule.INSTANCE
    ), true),

    STP(
        OdpsPhysicalSpool.ODPS_SPOOL_PROPAGATE_TRAIT_RULE, true),

    @RuleSwitch(value = "enableTopDownOpt", anti = true)
    PTR(ImmutableSet.of(
        Enforcer.INSTANCE,
        OdpsPhysicalFilter.ODPS_FILTER_PROPAGATE_TRAIT_RULE,
        OdpsPhysicalProject.ODPS_PROJECT_PROPAGATE_TRAIT_RULE,
        OdpsPhysicalSpool.ODPS_SPOOL_PROPAGATE_TRAIT_RULE,
        OdpsPhysicalHashAggregate.ODPS_AGG_PROPAGATE_TRAIT_RULE), false),

    /**
     * Physical building rules on by default in OPTIMIZE. Several members also appear in A1, A2,
     * A3, PA, FSA, HHJ, HJ, MJR, E and PPD, so adding or removing one of those names changes this
     * group as well.
     */
    PBUILD(ImmutableSet.of(
        OdpsJoinToMultiJoinRule.INSTANCE,
        GreedyWindowOrderingRule.INSTANCE,
        OdpsFilterJoinRuleV2.FILTER_JOIN_RULE,
        OdpsFilterJoinRuleV2.JOIN_RULE,
        AggregateRules.ONE_PASS,
        AggregateRules.TWO_PASS,
        AggregateRules.THREE_PASS,
        AggregateBuildRules.FINAL_SORTED_AGG,
        AggregateBuildRules.PARTIAL_AGG,
        OdpsPhysicalHashAggregate.ODPS_AGG_PROPAGATE_TRAIT_RULE,
        ExchangeRules.EXCHANGE,
        ExchangeRules.SORT,
        ExchangeRules.SORT_EXCHANGE_RULE,
        TableScanRules.PHYSICAL_BUILD_RULE,
        OdpsPhysicalProject.ODPS_PHYSICAL_PROJECT_RULE,
        OdpsPhysicalProject.ODPS_PROJECT_PROPAGATE_TRAIT_RULE,
        OdpsPhysicalFilter.ODPS_PHYSICAL_FILTER_RULE,
        OdpsPhysicalFilter.ODPS_FILTER_PROPAGATE_TRAIT_RULE,
        OdpsPhysicalTableSink.ODPS_DYNAMIC_PARTITION_RESHUFFLE_RULE,
        OdpsPhysicalUnion.ODPS_PHYSICAL_UNION_RULE,
        OdpsPhysicalTableScanFunctionScan.ODPS_PHYSICAL_TABLE_FUNCTION_SCAN_RULE,
        OdpsPhysicalValues.ODPS_PHYSICAL_VALUES_RULE,
        UserDefinedJoinMultiJoinRule.INSTANCE,
        GooJoinOrderingRule.INSTANCE,
        BroadcastJoinRules.HINT,
        BroadcastJoinRules.AUTO,
        PartitionedJoinRule.SORTED_MERGE_JOIN,
        Enforcer.INSTANCE,
        OdpsPhysicalAdhocSink.ODPS_PHYSICAL_ADHOCSINK_RULE,
        PhysicalQueryableTableScan.JDY_PHYSICAL_TABLESCAN_RULE,
        OdpsPhysicalVirtualNode.ODPS_PHYSICAL_VIRTUALROOT_RULE,
        OdpsPhysicalSpool.ODPS_PHYSICAL_SPOOL_RULE,
        OdpsPhysicalMaterialize.ODPS_PHYSICAL_MATERIALIZE_RULE,
        OdpsPhysicalExpand.ODPS_PHYSICAL_EXPAND_RULE,
        OdpsPhysicalLocalTableScan.ODPS_PHYSICAL_LOCAL_TABLESCAN_RULE
    ), true),

    /**
     * Compared with PBUILD it leaves out AggregateRules.ONE_PASS, BroadcastJoinRules.AUTO, the
     * hash-aggregate trait propagation rule and the local table scan rule, and adds
     * OdpsAggregateReduceConstantFunctionsRule; it is off by default.
     */
    NPBUILD(ImmutableSet.of(
        OdpsJoinToMultiJoinRule.INSTANCE,
        TableScanRules.PHYSICAL_BUILD_RULE,
        OdpsPhysicalProject.ODPS_PHYSICAL_PROJECT_RULE,
        OdpsPhysicalProject.ODPS_PROJECT_PROPAGATE_TRAIT_RULE,
        OdpsPhysicalFilter.ODPS_PHYSICAL_FILTER_RULE,
        OdpsPhysicalFilter.ODPS_FILTER_PROPAGATE_TRAIT_RULE,
        OdpsPhysicalTableSink.ODPS_DYNAMIC_PARTITION_RESHUFFLE_RULE,
        OdpsPhysicalUnion.ODPS_PHYSICAL_UNION_RULE,
        ExchangeRules.EXCHANGE,
        ExchangeRules.SORT,
        ExchangeRules.SORT_EXCHANGE_RULE,
        GreedyWindowOrderingRule.INSTANCE,
        OdpsFilterJoinRuleV2.FILTER_JOIN_RULE,
        OdpsFilterJoinRuleV2.JOIN_RULE,
        OdpsPhysicalTableScanFunctionScan.ODPS_PHYSICAL_TABLE_FUNCTION_SCAN_RULE,
        AggregateRules.TWO_PASS,
        AggregateRules.THREE_PASS,
        AggregateBuildRules.FINAL_SORTED_AGG,
        AggregateBuildRules.PARTIAL_AGG,
        OdpsPhysicalValues.ODPS_PHYSICAL_VALUES_RULE,
        UserDefinedJoinMultiJoinRule.INSTANCE,
        GooJoinOrderingRule.INSTANCE,
        BroadcastJoinRules.HINT,
        PartitionedJoinRule.SORTED_MERGE_JOIN,
        Enforcer.INSTANCE,
        OdpsPhysicalAdhocSink.ODPS_PHYSICAL_ADHOCSINK_RULE,
        PhysicalQueryableTableScan.JDY_PHYSICAL_TABLESCAN_RULE,
        OdpsPhysicalVirtualNode.ODPS_PHYSICAL_VIRTUALROOT_RULE,
        OdpsPhysicalSpool.ODPS_PHYSICAL_SPOOL_RULE,
        OdpsPhysicalMaterialize.ODPS_PHYSICAL_MATERIALIZE_RULE,
        OdpsAggregateReduceConstantFunctionsRule.INSTANCE,
        OdpsPhysicalExpand.ODPS_PHYSICAL_EXPAND_RULE
    ), false),

    AADAC(
        ImmutableSet.of(AbstractAggDedupAggCallRule.INSTANCE), true),

    @RuleSwitch("enableShuffleReorder")
    RSC(OdpsReorderShuffleColumnsRule.INSTANCE, OptimizePhase.CACHE_POST_PROCESS, false),

    ENCODE(ImmutableSet.of(
        EncodeFilterTransposeRule.INSTANCE,
        EncodeAggregateTransposeRule.INSTANCE,
        EncodeProjectTransposeRule.INSTANCE,
        EncodeSortTransposeRule.INSTANCE,
        EncodeUnionTransposeRule.INSTANCE,
        EncodeAggregateTransposeRule.INSTANCE,
        EncodeWindowTransposeRule.INSTANCE,

        EncodeTableScanFunctionTransposeRule.INSTANCE,

        EncodeOdpsMultiJoinTransposeRule.INSTANCE,

        AggregateDecodeTransposeRule.INSTANCE,
        FilterDecodeTransposeRule.INSTANCE,
        OdpsMultiJoinDecodeTransposeRule.INSTANCE,
        WindowDecodeTransposeRule.INSTANCE,
        ProjectDecodeTransposeRule.INSTANCE,
        SortDecodeTransposeRule.INSTANCE,
        TableScanFunctionDecodeTransposeRule.INSTANCE
    ), OptimizePhase.ENCODE, false),

    ;

    /**
     * When true, the rules become defaults of every phase in phase and of OPTIMIZE as well.
     */
    private final boolean def;
    /**
     * An ImmutableSet for most constructors, but a HashSet when the entry is built on a base
     * entry.
     */
    private final Set<RelOptRule> ruleSet;
    /**
     * Phases whose masks admit this entry's name; a single OPTIMIZE unless a phase is given.
     */
    private final Set<OptimizePhase> phase;

    // add to phase rules only
    private boolean addToPhase = false;

    /**
     * Wraps the single rule and falls back to the two-argument set constructor, which in turn
     * supplies OPTIMIZE as the phase.
     */
    RuleConfig(RelOptRule rule, boolean def) {
      this(ImmutableSet.of(rule), def);
    }

    RuleConfig(Set<RelOptRule> ruleSet, boolean def) {
      this(ruleSet, OptimizePhase.OPTIMIZE, def);
    }

    RuleConfig(RelOptRule rule, OptimizePhase phase, boolean def) {
      this(ImmutableSet.of(rule), phase, def);
    }

    /**
     * Leaves addToPhase at false, so the entry is a phase default only when def is true.
     */
    RuleConfig(Set<RelOptRule> ruleSet, OptimizePhase phase, boolean def) {
      this.ruleSet = ruleSet;
      this.def = def;
      this.phase = ImmutableSet.of(phase);
    }

    /**
     * Passes def as addToPhase too, so PPD, with def true, gets both flags set.
     */
    RuleConfig(RuleConfig baseRule, Set<RelOptRule> ruleSet, OptimizePhase phase, boolean def) {
      this(baseRule, ruleSet, phase, def, def);
    }

    // set addToPhase if phase rules are need
    RuleConfig(
        RuleConfig baseRule, Set<RelOptRule> ruleSet, OptimizePhase phase, boolean def,
        boolean addToPhase) {
      // Copies into a new HashSet before merging, because both callers pass an ImmutableSet.of set
      // and addAll on that would throw UnsupportedOperationException. Duplicates between the two
      // sets collapse into one entry.
      this.ruleSet = Sets.newHashSet(ruleSet);
      this.ruleSet.addAll(baseRule.getRuleSet());
      this.def = def;
      this.phase = ImmutableSet.of(phase);
      this.addToPhase = addToPhase;
    }

    /**
     * Used by entries active in several phases; the phase set is stored exactly as passed and must
     * not be empty, or the name would be allowed only in OPTIMIZE.
     */
    RuleConfig(Set<RelOptRule> ruleSet, Set<OptimizePhase> phase, boolean def) {
      this.ruleSet = ruleSet;
      this.def = def;
      this.phase = phase;
    }

    /**
     * Returns the stored set itself, not a copy; builders only read it through addAll, removeAll
     * and containsAll.
     */
    public Set<RelOptRule> getRuleSet() {
      return ruleSet;
    }

    /**
     * Phase to default rules, filled from def and addToPhase in the static block; read by
     * defaultRuleSet and the phase-only builder constructor.
     */
    private static final ImmutableSetMultimap<OptimizePhase, RelOptRule>
        defaultRules;

    /**
     * Phase to entry names that RuleCollectionBuilder.with accepts while the builder is set to
     * that phase. OPTIMIZE holds every name.
     */
    private static final ImmutableSetMultimap<OptimizePhase, String> mask;

    /**
     * Guava's multimap get returns an empty set, never null, for a phase with no entries, as
     * happens for DF.
     */
    public static ImmutableSet<RelOptRule> defaultRuleSet(OptimizePhase phase) {
      return defaultRules.get(phase);
    }

    /**
     * Same empty-set behaviour for an unknown phase; the names are the upper-case enum constant
     * names.
     */
    public static ImmutableSet<String> maskRuleSet(OptimizePhase phase) {
      return mask.get(phase);
    }

    /**
     * Enum constant name to constant, used by with, without and hasAdded after upper-casing the
     * input.
     */
    private static final Map<String, RuleConfig> dict;

    // per phase: default rules and the rule names allowed; plus name lookup
    static {
      // Enum static fields and blocks run only after all constants are constructed, so values()
      // below already sees every entry, including those built from a base entry.
      ImmutableSetMultimap.Builder<OptimizePhase, RelOptRule>
          defRuleBuilder =
          ImmutableSetMultimap.builder();

      ImmutableSetMultimap.Builder<OptimizePhase, String> maskBuilder =
          ImmutableSetMultimap.builder();

      ImmutableMap.Builder<String, RuleConfig> dictBuilder = ImmutableMap.builder();

      for (RuleConfig c : RuleConfig.values()) {
        // An entry contributes defaults to its own phases if it is on by default or explicitly
        // marked addToPhase. For example JNSFPPD passes here through addToPhase alone.
        if (c.def || c.addToPhase) {
          for (OptimizePhase p : c.phase) {
            defRuleBuilder.putAll(p, c.ruleSet);
          }
        }
        // Only def, not addToPhase, puts rules into OPTIMIZE. For an entry whose phase is already
        // OPTIMIZE this adds the same pairs again, and the set multimap keeps one copy.
        if (c.def) {
          defRuleBuilder.putAll(OptimizePhase.OPTIMIZE, c.ruleSet);
        }

        // The mask is filled for every entry regardless of its flags, so disabled entries can
        // still be switched on in their phases.
        for (OptimizePhase p : c.phase) {
          maskBuilder.put(p, c.name());
        }

        // Every name is allowed when building for OPTIMIZE, which makes OPTIMIZE the one phase
        // where any entry can be added.
        maskBuilder.put(OptimizePhase.OPTIMIZE, c.name());

        // ImmutableMap.Builder.build throws on duplicate keys, which cannot occur here because
        // enum constant names are unique.
        dictBuilder.put(c.name(), c);

      }

      dict = dictBuilder.build();

      defaultRules = defRuleBuilder.build();
      mask = maskBuilder.build();
    }
  }

  /**
   * Mutable and chainable: each call changes the same rule set and returns this, and the phase
   * chosen at construction filters which names with() will accept.
   */
  public static class RuleCollectionBuilder {

    /**
     * Controls the mask check in with(); without() ignores it.
     */
    OptimizePhase phase;

    /**
     * This initial set is replaced in the four-argument constructor that every other constructor
     * reaches.
     */
    Set<RelOptRule> ruleSet = Sets.newHashSet();

    /**
     * Starts in OPTIMIZE from exactly the given rules, so every name is accepted by with()
     * afterwards.
     */
    private RuleCollectionBuilder(Collection<RelOptRule> rules) {
      this(OptimizePhase.OPTIMIZE, rules);
    }

    /**
     * Empty start in OPTIMIZE; only with() calls put rules in.
     */
    private RuleCollectionBuilder() {
      this(OptimizePhase.OPTIMIZE, ImmutableSet.of());
    }

    /**
     * Starts from the phase's default rules, for example builder(OptimizePhase.TOMULTIJOIN) starts
     * with the TMJ, DFJG, MJG and UTMJ rules.
     */
    public RuleCollectionBuilder(OptimizePhase phase) {
      this(phase, RuleConfig.defaultRuleSet(phase));
    }

    /**
     * Copies the given rules into a fresh HashSet, so later changes here do not alter the caller's
     * collection or the shared default set.
     */
    public RuleCollectionBuilder(OptimizePhase phase, Collection<RelOptRule> rules) {
      this.phase = phase;
      ruleSet = Sets.newHashSet();
      ruleSet.addAll(rules);
    }

    /**
     * Hands this builder to the settings object and returns whatever that call returns.
     */
    public RuleCollectionBuilder mask(RuleSettings settings) {
      return settings.mask(this);
    }

    /**
     * Upper-cases the name, drops it unless the builder's phase allows it, then adds all rules of
     * the matching entry. For example with("cp") on a P1 builder changes nothing, because CP's
     * only phase is CP.
     */
    public RuleCollectionBuilder with(String with) {

      with = with.toUpperCase();

      // Returns without a log message when the name is not allowed in this phase, which also
      // covers names matching no entry at all.
      if (!RuleConfig.mask.get(phase).contains(with)) {
        return this;
      }

      // Reached only with a name that passed the mask check; the entry's whole rule set is added,
      // duplicates being ignored by the HashSet.
      RuleConfig r = RuleConfig.dict.get(with);

      if (r != null) {
        ruleSet.addAll(r.getRuleSet());
      } else {
        LOG.warn("Unknown rule :" + with);
      }
      return this;
    }

    /**
     * Removes the entry's rules in any phase, without the mask check, and removes them by identity
     * even when another added entry shares them. An unknown name leaves the set unchanged and logs
     * a warning.
     */
    public RuleCollectionBuilder without(String without) {
      RuleConfig r = RuleConfig.dict.get(without.toUpperCase());
      if (r != null) {
        ruleSet.removeAll(r.getRuleSet());
      } else {
        LOG.warn("Unknown rule :" + without);
      }
      return this;
    }

    /**
     * Applies with() to each name in iteration order; names not allowed in this phase are skipped
     * one by one without stopping the loop.
     */
    public RuleCollectionBuilder withAll(Iterable<String> with) {
      for (String w : with) {
        with(w);
      }
      return this;
    }

    /**
     * Applies without() to each name; since removal is by rule, calling this after withAll wins
     * over any shared rules that withAll added.
     */
    public RuleCollectionBuilder withoutAll(Iterable<String> without) {
      for (String w : without) {
        without(w);
      }
      return this;
    }

    /**
     * True only if every rule of the named entry is present; an unknown name or a partly removed
     * group gives false. For example after with("PBUILD"), hasAdded("E") is true because
     * Enforcer.INSTANCE is in both.
     */
    public boolean hasAdded(String rule) {
      RuleConfig r = RuleConfig.dict.get(rule.toUpperCase());
      return r != null && ruleSet.containsAll(r.getRuleSet());
    }

    /**
     * Returns the live internal set, so later with or without calls on this builder still change
     * the set the caller received.
     */
    public Set<RelOptRule> build() {
      return this.ruleSet;
    }

    /**
     * Goes through the string path, so the phase mask applies to enum arguments too.
     */
    public RuleCollectionBuilder with(RuleConfig rule) {
      return with(rule.name());
    }

    /**
     * Same removal by shared rule identity as the string form.
     */
    public RuleCollectionBuilder without(RuleConfig rule) {
      return without(rule.name());
    }

    /**
     * Same all-rules-present check as the string form.
     */
    public boolean hasAdded(RuleConfig rule) {
      return hasAdded(rule.name());
    }
  }

  /**
   * Shared by every builder for the unknown-name warnings.
   */
  private static final Log LOG = LogFactory.getLog(RuleCollection.class);

  /**
   * OPTIMIZE builder with no rules, where any entry name can be added.
   */
  public static RuleCollectionBuilder builder() {
    return new RuleCollectionBuilder();
  }

  /**
   * OPTIMIZE builder seeded with the given rules instead of the defaults.
   */
  public static RuleCollectionBuilder builder(Collection<RelOptRule> rules) {
    return new RuleCollectionBuilder(rules);
  }

  /**
   * Builder seeded with the phase's default rules and limited to that phase's allowed names.
   */
  public static RuleCollectionBuilder builder(OptimizePhase phase) {
    return new RuleCollectionBuilder(phase);
  }

}
