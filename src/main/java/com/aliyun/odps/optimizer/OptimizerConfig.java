/*
 * Holds every optimizer option as text in the map it extends and turns it into a typed value only
 * when a getter is called, so nothing is cached and a later put changes what every following call
 * returns. Values go in through set or the inherited map methods. Each typed getter looks its key
 * up, trims the text, falls back to a literal default when the key is missing or blank, and
 * otherwise parses with Boolean.parseBoolean, Double.parseDouble or Enum.valueOf. A malformed
 * number or an unknown enum name therefore throws at read time, not when it is stored. The string
 * getters differ: they return the stored text untrimmed, and an empty value comes back empty
 * instead of being replaced by the default.
 */
package com.aliyun.odps.optimizer;

import com.aliyun.odps.compiler.settings.FlagProperty;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;

import java.util.HashMap;
import java.util.Set;

/**
 * The optimizer's settings: a string map filled from the planner settings, read through typed
 * getters. Each getter names its key below; a key that is absent gives the default written in its
 * FlagProperty. RuleSettings finds the rule switches among these getters by name.
 */
public class OptimizerConfig extends HashMap<String, String> {

  /**
   * HashMap is Serializable, so this subclass is too; a fixed id lets a serialized instance be
   * read back by a recompiled class, while changing it makes such reads fail with
   * InvalidClassException.
   */
  private static final long serialVersionUID = 1L;

  /**
   * "naive" selects NaiveOptimizer; it is read from the planner settings, not from this map.
   */
  public static final String OPTIMIZER_IMPL_CLZ = "odps.optimizer.impl";

  /**
   * Parsed by getDPReshuffleType through getEnum, which trims and upper-cases first, so a stored "
   * adaptive " yields ADAPTIVE and any name outside these two throws IllegalArgumentException.
   */
  public enum ShuffleType {
    DEFAULT,
    ADAPTIVE
  }

  /**
   * getDynamicFilterType returns its key's raw string rather than a constant of this type, so the
   * stored text reaches the caller with its case and spaces unchanged; the key's default "ALL"
   * spells the first constant.
   */
  public enum DynamicFilterType {
    ALL,
    BF,
    RANGE
  }

  /**
   * Read by getCorrelatedShuffleType with OFF as the fallback for a missing or blank key;
   * "passive" and "PASSIVE" both give PASSIVE because getEnum upper-cases before the lookup.
   */
  public enum CorrelatedShuffleType {
    OFF,
    PASSIVE,
    AGGRESSIVE
  }

  /**
   * Read by getSqaResultMode; a missing or blank key gives DEFAULT, and "fdc" gives FDC after
   * upper-casing.
   */
  public enum SqaResultMode {
    DEFAULT,
    FDC
  }

  /**
   * Read by getExecutorType, whose fallback constant DEFAULT matches its key's annotated default
   * text; a value such as "hive" maps to HIVE, and an unlisted name throws when read.
   */
  public enum ExecutorType {
    DEFAULT,
    UNSAFE,
    HIVE,
    JAVA,
    MOCK
  }

  /**
   * Read by getPlanCacheBackend, falling back to MEMORY; "ots" maps to OTS after upper-casing.
   */
  public enum PlanCacheBackend {
    MEMORY,
    OTS
  }

  /**
   * Read by getParameterization, falling back to NONE; a stored "smart " is trimmed and
   * upper-cased to SMART before the lookup.
   */
  public enum Parameterization {
    NONE,
    SIMPLE,
    SMART,
    FORCE
  }

  /**
   * Read as an int by getMatchLimit; like every integer key it passes through Double.parseDouble
   * first, so "1e4" is accepted and yields 10000.
   */
  @FlagProperty(impactPlan = true, defaultValue = "10000")
  public static final String ODPS_OPTIMIZER_CBO_MATCH_LIMIT = "odps.optimizer.cbo.match.limit";

  /**
   * Shares its default of 200 with the SPD limit below, but the two are separate keys, so setting
   * one leaves the other at 200.
   */
  @FlagProperty(impactPlan = true, defaultValue = "200")
  public static final String ODPS_OPTIMIZER_CBO_TRANSITIVE_MATCH_LIMIT = "odps.optimizer.cbo.transitive.match.limit";

  @FlagProperty(impactPlan = true, defaultValue = "200")
  public static final String ODPS_OPTIMIZER_CBO_SPD_MATCH_LIMIT = "odps.optimizer.cbo.spd.match.limit";

  @FlagProperty(impactPlan = true, defaultValue = "1000")
  public static final String ODPS_OPTIMIZER_CBO_DF_MATCH_LIMIT = "odps.optimizer.cbo.df.match.limit";

  /**
   * Read with getBool: only text equal to "true", ignoring case and surrounding spaces, turns it
   * on, so "1" or "yes" reads as false instead of falling back to the default.
   */
  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_TOP_DOWN_ENABLE = "odps.optimizer.top.down.enable";

  /**
   * Returned untrimmed by getJoinOrderingMode; unlike the boolean and numeric keys, an empty
   * stored value comes back as "" and does not fall back to "default".
   */
  @FlagProperty(impactPlan = true, defaultValue = "default")
  public static final String ODPS_OPTIMIZER_JOIN_ORDERING_MODE = "odps.optimizer.join.ordering.mode";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_JOIN_REORDER_ENABLE = "odps.optimizer.join.reorder.enable";

  /**
   * Defaults to on, so it stays on when absent or blank, and any other non-blank text except
   * "true" turns it off; "off" disables it because parseBoolean gives false for every other word.
   */
  @FlagProperty(impactPlan = true, defaultValue = "true")
  public static final String ODPS_OPTIMIZER_OUTER_JOIN_SUPPORT_FILTER = "odps.optimizer.outer.join.support.filter";

  @FlagProperty(impactPlan = true, defaultValue = "true")
  public static final String ODPS_OPTIMIZER_JOIN_EXTRACT_NON_EQUAL_FILTER = "odps.optimizer.join.extract.non.equal.filter";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_HASH_JOIN_RELATED_ORDER_ENABLE = "odps.optimizer.hash.join.related.order.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_AGGREGATE_PUSHDOWN_ENABLE = "odps.optimizer.aggregate.pushdown.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_ADVANCED_AGG_JOIN_TRANSPOSE_ENABLE = "odps.optimizer.advanced.agg.join.transpose.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_EXPANDING_PROJECT_PUSHDOWN_ENABLE = "odps.optimizer.expanding.project.pushdown.enable";

  @FlagProperty(impactPlan = true, defaultValue = "true")
  public static final String ODPS_SQL_MAP_AGGR = "odps.sql.map.aggr";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_SQL_GROUPBY_SKEWINDATA = "odps.sql.groupby.skewindata";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_SPLIT_DISTINCT_AGG_AGGRESSIVE = "odps.optimizer.split.distinct.agg.aggressive";

  /**
   * Returned raw by getDistinctJointMode, so the default "product" only applies when the key is
   * absent; a stored " product" keeps its space.
   */
  @FlagProperty(impactPlan = true, defaultValue = "product")
  public static final String ODPS_OPTIMIZER_DISTINCT_JOINT_MODE = "odps.optimizer.distinct.joint.mode";

  @FlagProperty(impactPlan = true, defaultValue = "true")
  public static final String ODPS_OPTIMIZER_WINDOW_LIMIT_FILTER_ENABLE = "odps.optimizer.window.limit.filter.enable";

  /**
   * Read as a long by windowLimitThreshold; "10000.9" is truncated to 10000 by the cast from
   * double.
   */
  @FlagProperty(impactPlan = true, defaultValue = "10000")
  public static final String ODPS_OPTIMIZER_WINDOW_LIMIT_THRESHOLD = "odps.optimizer.window.limit.threshold";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_WINDOW_ORDER_EMPTY_FIRST = "odps.optimizer.window.order.empty.first";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_CP_RETAIN_WINDOW = "odps.optimizer.cp.retain.window";

  @FlagProperty(impactPlan = true, defaultValue = "true")
  public static final String ODPS_OPTIMIZER_TABLE_SCAN_TO_VALUES = "odps.optimizer.table.scan.to.values";

  @FlagProperty(impactPlan = true, defaultValue = "true")
  public static final String ODPS_OPTIMIZER_NESTED_COLUMN_PRUNE_ENABLE = "odps.optimizer.nested.column.prune.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_STORAGE_NESTED_COLUMN_PRUNE_ENABLE = "odps.optimizer.storage.nested.column.prune.enable";

  /**
   * Read as a long through a double, so values above 2^53 lose precision: "9007199254740993" comes
   * back as 9007199254740992.
   */
  @FlagProperty(impactPlan = true, defaultValue = "10000")
  public static final String ODPS_OPTIMIZER_LIMIT_PUSHDOWN_THRESHOLD = "odps.optimizer.limit.pushdown.threshold";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_LIMIT_TABLE_SCAN_PUSHDOWN_ENABLE = "odps.optimizer.limit.table.scan.pushdown.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_PUSH_DOWN_ALL_PREDICATES = "odps.optimizer.push.down.all.predicates";

  @FlagProperty(impactPlan = true, defaultValue = "1000")
  public static final String ODPS_OPTIMIZER_REXNODE_COMPONENT_LIMIT = "odps.optimizer.rexnode.component.limit";

  @FlagProperty(impactPlan = true, defaultValue = "true")
  public static final String ODPS_OPTIMIZER_EQUIVALENT_SHUFFLE_ENABLE = "odps.optimizer.equivalent.shuffle.enable";

  @FlagProperty(impactPlan = true, defaultValue = "true")
  public static final String ODPS_OPTIMIZER_SHUFFLE_REMOVE_ENABLE = "odps.optimizer.shuffle.remove.enable";

  @FlagProperty(impactPlan = true, defaultValue = "true")
  public static final String ODPS_OPTIMIZER_UDF_SHUFFLE_REMOVE_ENABLE = "odps.optimizer.udf.shuffle.remove.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_SHUFFLE_REMOVE_COUNT_ENABLE = "odps.optimizer.shuffle.remove.count.enable";

  @FlagProperty(impactPlan = true, defaultValue = "true")
  public static final String ODPS_OPTIMIZER_SHUFFLE_PASS_THROUGH_MAPJOIN = "odps.optimizer.shuffle.pass.through.mapjoin";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_SHUFFLE_REORDER_ENABLE = "odps.optimizer.shuffle.reorder.enable";

  @FlagProperty(impactPlan = true, defaultValue = "3")
  public static final String ODPS_OPTIMIZER_SHUFFLE_REORDER_THRESHOLD = "odps.optimizer.shuffle.reorder.threshold";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_SHUFFLE_REUSE_ENABLE = "odps.optimizer.shuffle.reuse.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_SHUFFLE_BROADCAST_ENABLE = "odps.optimizer.shuffle.broadcast.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_SPLIT_BROADCAST_STREAMLINE_ENABLE = "odps.optimizer.split.broadcast.streamline.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_FORCE_SINGLETON_MAPJOIN = "odps.optimizer.force.singleton.mapjoin";

  /**
   * Read as a double by getSingletonThreshold; the negative default is returned as -1.0 when the
   * key is absent or blank, and "-0.5" parses as given.
   */
  @FlagProperty(impactPlan = true, defaultValue = "-1.0")
  public static final String ODPS_OPTIMIZER_SINGLETON_THRESHOLD = "odps.optimizer.singleton.threshold";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_JOIN_DELIVER_HASH_TRAIT = "odps.optimizer.join.deliver.hash.trait";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_TRAIT_PARALLELISM_TRANSITION = "odps.optimizer.trait.parallelism.transition";

  /**
   * Its text default "OFF" matches the enum fallback in getCorrelatedShuffleType, so an absent key
   * and an explicit "off" read alike.
   */
  @FlagProperty(impactPlan = true, defaultValue = "OFF")
  public static final String ODPS_OPTIMIZER_CORRELATED_SHUFFLE_TYPE = "odps.optimizer.correlated.shuffle.type";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_ENFORCE_JOIN_ALIGN = "odps.optimizer.enforce.join.align";

  /**
   * Read as an int; the cast from double drops the fraction toward zero, so "2.5" gives 2 and
   * "-2.5" gives -2.
   */
  @FlagProperty(impactPlan = true, defaultValue = "2")
  public static final String ODPS_OPTIMIZER_DOP_RATIO_TOLERANCE = "odps.optimizer.dop.ratio.tolerance";

  @FlagProperty(impactPlan = true, defaultValue = "4")
  public static final String ODPS_OPTIMIZER_HASH_PARTIAL_REPARTITIONING_MAX_RATIO = "odps.optimizer.hash.partial.repartitioning.max.ratio";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_RANGE_PARTIAL_PARTITIONING_ENABLE = "odps.optimizer.range.partial.partitioning.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_EAGER_RANGE_PARTITIONING_ENABLE = "odps.optimizer.eager.range.partitioning.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_RANGE_SHUFFLE_ENABLE = "odps.optimizer.range.shuffle.enable";

  @FlagProperty(impactPlan = true, defaultValue = "true")
  public static final String ODPS_OPTIMIZER_CLUSTER_TABLE_SHUFFLE_OPTIMIZATION_ENABLE = "odps.optimizer.cluster.table.shuffle.optimization.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_UNION_CLUSTER_UNSORTED_ENABLE = "odps.optimizer.union.cluster.unsorted.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_ENFORCE_CLUSTERING = "odps.optimizer.enforce.clustering";

  /**
   * Read through getDouble, so the default 536870912 comes back as 536870912.0; scientific text
   * such as "5.36870912E8" gives the same value.
   */
  @FlagProperty(impactPlan = true, defaultValue = "536870912")
  public static final String ODPS_OPTIMIZER_AUTO_MAPJOIN_MEMORY_THRESHOLD = "odps.optimizer.auto.mapjoin.memory.threshold";

  /**
   * Read as a double by getMapjoinMemoryThreshold even though the default text has no fraction;
   * "2048" yields 2048.0.
   */
  @FlagProperty(impactPlan = true, defaultValue = "2048")
  public static final String ODPS_SQL_MAPJOIN_MEMORY_MAX = "odps.sql.mapjoin.memory.max";

  @FlagProperty(impactPlan = true, defaultValue = "536870912")
  public static final String ODPS_OPTIMIZER_PARTITIONED_HASHJOIN_MEMORY_THRESHOLD = "odps.optimizer.partitioned.hashjoin.memory.threshold";

  @FlagProperty(impactPlan = true, defaultValue = "1.0")
  public static final String ODPS_OPTIMIZER_PULLUP_TRAIT_MAPJOIN_THRESHOLD_RATIO = "odps.optimizer.pullup.trait.mapjoin.threshold.ratio";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_CONDITIONAL_MAPJOIN_APPLICABLE = "odps.optimizer.conditional.mapjoin.applicable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_CONDITIONAL_MAPJOIN_ENABLE = "odps.optimizer.conditional.mapjoin.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_NESTED_CONDITIONAL_MAPJOIN_ENABLE = "odps.optimizer.nested.conditional.mapjoin.enable";

  @FlagProperty(impactPlan = true, defaultValue = "2")
  public static final String ODPS_OPTIMIZER_NESTED_CONDITIONAL_MAPJOIN_DEPTH = "odps.optimizer.nested.conditional.mapjoin.depth";

  /**
   * Double.parseDouble accepts both "0.5" and ".5" here and returns 0.5 for each.
   */
  @FlagProperty(impactPlan = true, defaultValue = "0.5")
  public static final String ODPS_OPTIMIZER_CONDITIONAL_MAPJOIN_POSSIBILITY = "odps.optimizer.conditional.mapjoin.possibility";

  @FlagProperty(impactPlan = true, defaultValue = "10.0")
  public static final String ODPS_OPTIMIZER_SKEW_JOIN_RATIO = "odps.optimizer.skew.join.ratio";

  @FlagProperty(impactPlan = true, defaultValue = "10")
  public static final String ODPS_OPTIMIZER_SKEW_JOIN_TOPK_NUM = "odps.optimizer.skew.join.topk.num";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_SKEW_JOIN_STATS_ENABLE = "odps.optimizer.skew.join.stats.enable";

  @FlagProperty(impactPlan = true, defaultValue = "true")
  public static final String ODPS_OPTIMIZER_SKEW_JOIN_HINT_TABLES_ENABLE = "odps.optimizer.skew.join.hint.tables.enable";

  @FlagProperty(impactPlan = true, defaultValue = "true")
  public static final String ODPS_OPTIMIZER_SKEW_JOIN_HINT_VALUES_ENABLE = "odps.optimizer.skew.join.hint.values.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_JOIN_FILTER_DATA_SPLIT_FORCE = "odps.optimizer.join.filter.data.split.force";

  @FlagProperty(impactPlan = true, defaultValue = "8")
  public static final String ODPS_OPTIMIZER_JOIN_FILTER_DATA_SPLIT_THRESHOLD = "odps.optimizer.join.filter.data.split.threshold";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_DYNAMIC_FILTER_ENABLE = "odps.optimizer.dynamic.filter.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_DYNAMIC_FILTER_FORCE = "odps.optimizer.dynamic.filter.force";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_DYNAMIC_FILTER_ADVANCED_INJECT_ENABLE = "odps.optimizer.dynamic.filter.advanced.inject.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_DYNAMIC_FILTER_HBO_ENABLE = "odps.optimizer.dynamic.filter.hbo.enable";

  @FlagProperty(impactPlan = true, defaultValue = "true")
  public static final String ODPS_OPTIMIZER_DYNAMIC_FILTER_PRODUCER_PPD_ENABLE = "odps.optimizer.dynamic.filter.producer.ppd.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_DYNAMIC_FILTER_AUTO_HBS_ENABLE = "odps.optimizer.dynamic.filter.auto.hbs.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_DYNAMIC_FILTER_AUTO_NDV_ENABLE = "odps.optimizer.dynamic.filter.auto.ndv.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_DYNAMIC_FILTER_INACCURATE_NDV_ENABLE = "odps.optimizer.dynamic.filter.inaccurate.ndv.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_DYNAMIC_FILTER_LOCAL_ENABLE = "odps.optimizer.dynamic.filter.local.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_DYNAMIC_PARTITION_PRUNING_ENABLE = "odps.optimizer.dynamic.partition.pruning.enable";

  @FlagProperty(impactPlan = true, defaultValue = "true")
  public static final String ODPS_OPTIMIZER_DYNAMIC_PARTITION_PRUNING_STRICT = "odps.optimizer.dynamic.partition.pruning.strict";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_MAPPER_PRUNING_ENABLE = "odps.optimizer.mapper.pruning.enable";

  @FlagProperty(impactPlan = true, defaultValue = "true")
  public static final String ODPS_OPTIMIZER_MAPPER_PRUNING_STRICT = "odps.optimizer.mapper.pruning.strict";

  /**
   * getDynamicFilterType hands this value back as text and does not upper-case it, so "bf" stays
   * lower case for the caller.
   */
  @FlagProperty(impactPlan = true, defaultValue = "ALL")
  public static final String ODPS_OPTIMIZER_DYNAMIC_FILTER_TYPE = "odps.optimizer.dynamic.filter.type";

  @FlagProperty(impactPlan = true, defaultValue = "0.5")
  public static final String ODPS_OPTIMIZER_DYNAMIC_FILTER_THRESHOLD = "odps.optimizer.dynamic.filter.threshold";

  @FlagProperty(impactPlan = true, defaultValue = "1000000")
  public static final String ODPS_OPTIMIZER_DYNAMIC_FILTER_NDV_THRESHOLD = "odps.optimizer.dynamic.filter.ndv.threshold";

  @FlagProperty(impactPlan = true, defaultValue = "0.5")
  public static final String ODPS_OPTIMIZER_DYNAMIC_FILTER_NDV_RATIO = "odps.optimizer.dynamic.filter.ndv.ratio";

  @FlagProperty(impactPlan = true, defaultValue = "0.5")
  public static final String ODPS_OPTIMIZER_DYNAMIC_FILTER_DATA_FILTER_RATIO = "odps.optimizer.dynamic.filter.data.filter.ratio";

  @FlagProperty(impactPlan = true, defaultValue = "2.0")
  public static final String ODPS_OPTIMIZER_DYNAMIC_FILTER_SELECTIVITY = "odps.optimizer.dynamic.filter.selectivity";

  /**
   * Read as a long by getBloomFilterSize; the default 1048576 equals 2^20.
   */
  @FlagProperty(impactPlan = true, defaultValue = "1048576")
  public static final String ODPS_OPTIMIZER_DYNAMIC_FILTER_BLOOM_SIZE = "odps.optimizer.dynamic.filter.bloom.size";

  @FlagProperty(impactPlan = true, defaultValue = "1000000")
  public static final String ODPS_OPTIMIZER_DYNAMIC_FILTER_PASS_SHUFFLE_ROWCOUNT_THRESHOLD = "odps.optimizer.dynamic.filter.pass.shuffle.rowcount.threshold";

  @FlagProperty(impactPlan = true, defaultValue = "0.5")
  public static final String ODPS_OPTIMIZER_DYNAMIC_FILTER_PASS_SHUFFLE_SELECTIVITY_THRESHOLD = "odps.optimizer.dynamic.filter.pass.shuffle.selectivity.threshold";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_SPOOL_ENABLE = "odps.optimizer.spool.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_SPOOL_ENABLED_ADAPTIVE = "odps.optimizer.spool.enabled.adaptive";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_SPOOL_FORCE = "odps.optimizer.spool.force";

  @FlagProperty(impactPlan = true, defaultValue = "1.0")
  public static final String ODPS_OPTIMIZER_SPOOL_ADAPTIVE_THRESHOLD = "odps.optimizer.spool.adaptive.threshold";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ENABLE_LOOP_UNION_SPLIT = "odps.optimizer.enable.loop.union.split";

  @FlagProperty(impactPlan = true, defaultValue = "16")
  public static final String ODPS_OPTIMIZER_UNION_SPLIT_TABLE_SINK_LIMIT = "odps.optimizer.union.split.table.sink.limit";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_DICTIONARY_ENCODING_ENABLE = "odps.optimizer.dictionary.encoding.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_EXPRESSION_CSE_ENABLE = "odps.optimizer.expression.cse.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_UDF_REUSE_ENABLE = "odps.optimizer.udf.reuse.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_BUILTIN_FUNCTION_REUSE_ENABLE = "odps.optimizer.builtin.function.reuse.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_LATE_MATERIALIZE_ENABLE = "odps.optimizer.late.materialize.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_MV_REWRITING_ENABLE = "odps.optimizer.mv.rewriting.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_MV_NONDETERMINISTIC_FUNCTION = "odps.optimizer.mv.nondeterministic.function";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_MV_FORCE_REBUILD = "odps.optimizer.mv.force.rebuild";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_PLAN_CACHE_ENABLE = "odps.optimizer.plan.cache.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_PLAN_CACHE_FORCE = "odps.optimizer.plan.cache.force";

  @FlagProperty(impactPlan = true, defaultValue = "MEMORY")
  public static final String ODPS_OPTIMIZER_PLAN_CACHE_BACKEND = "odps.optimizer.plan.cache.backend";

  /**
   * Its text default "NONE" matches the fallback constant in getParameterization, so an absent key
   * and an explicit "none" read alike.
   */
  @FlagProperty(impactPlan = true, defaultValue = "NONE")
  public static final String ODPS_OPTIMIZER_PLAN_CACHE_PARAMETERIZATION = "odps.optimizer.plan.cache.parameterization";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_SQL_ENABLE_CACHE = "odps.sql.enable.cache";

  @FlagProperty(impactPlan = true, defaultValue = "default")
  public static final String ODPS_TASK_MAJOR_VERSION = "odps.task.major.version";

  @FlagProperty(impactPlan = true, defaultValue = "true")
  public static final String ODPS_OPTIMIZER_STATS_ROW_COUNT_ENABLE = "odps.optimizer.stats.row.count.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_STATS_ROW_COUNT_ALL_PARTITIONS = "odps.optimizer.stats.row.count.all.partitions";

  @FlagProperty(impactPlan = true, defaultValue = "true")
  public static final String ODPS_OPTIMIZER_STATS_COLUMN_ENABLE = "odps.optimizer.stats.column.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_STATS_COLUMN_NDV_ONLY = "odps.optimizer.stats.column.ndv.only";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_STATS_CORRELATIVE_COLUMN_ENABLE = "odps.optimizer.stats.correlative.column.enable";

  /**
   * Read as a double by getTableColumnStatsThreshold, so the default text "-1" comes back as -1.0.
   */
  @FlagProperty(impactPlan = true, defaultValue = "-1")
  public static final String ODPS_OPTIMIZER_STATS_TABLE_COLUMN_THRESHOLD = "odps.optimizer.stats.table.column.threshold";

  @FlagProperty(impactPlan = true, defaultValue = "-1")
  public static final String ODPS_OPTIMIZER_STATS_ACCURATE_PARTITION_COUNT = "odps.optimizer.stats.accurate.partition.count";

  @FlagProperty(impactPlan = true, defaultValue = "100")
  public static final String ODPS_OPTIMIZER_STATS_MAX_PARTITION_COLLECT = "odps.optimizer.stats.max.partition.collect";

  @FlagProperty(impactPlan = true, defaultValue = "-1")
  public static final String ODPS_OPTIMIZER_STAT_COLLECT_COST_LIMIT = "odps.optimizer.stat.collect.cost.limit";

  /**
   * One of five keys flagged impactResult instead of impactPlan, the others being the decimal2
   * scale cap, the legacy type system, the time zone and Hive compatibility.
   */
  @FlagProperty(impactResult = true, defaultValue = "true")
  public static final String ODPS_OPTIMIZER_LEGACY_DECIMAL = "odps.optimizer.legacy.decimal";

  @FlagProperty(impactResult = true, defaultValue = "false")
  public static final String ODPS_SQL_DECIMAL2_SCALE_CAP = "odps.sql.decimal2.scale.cap";

  @FlagProperty(impactResult = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_LEGACY_TYPE_SYSTEM = "odps.optimizer.legacy.type.system";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_PASS_NULLABLE_TO_RUNTIME = "odps.optimizer.pass.nullable.to.runtime";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_PLAN_VALIDATE_SCHEMA = "odps.optimizer.plan.validate.schema";

  /**
   * With the empty default, getDeterministicUdfList returns an empty set when the key is absent.
   */
  @FlagProperty(impactPlan = true, defaultValue = "")
  public static final String ODPS_OPTIMIZER_DETERMINISTIC_UDF_LIST = "odps.optimizer.deterministic.udf.list";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_BUILTIN_FUNCTION_INPUT_RANGE_ENABLE = "odps.optimizer.builtin.function.input.range.enable";

  /**
   * Returned as raw text by builtinFunctionInputRangeWhiteList; no splitting or trimming happens
   * here, and the black list key below is handled the same way.
   */
  @FlagProperty(impactPlan = true, defaultValue = "")
  public static final String ODPS_OPTIMIZER_BUILTIN_FUNCTION_INPUT_RANGE_WHITE_LIST = "odps.optimizer.builtin.function.input.range.white.list";

  @FlagProperty(impactPlan = true, defaultValue = "")
  public static final String ODPS_OPTIMIZER_BUILTIN_FUNCTION_INPUT_RANGE_BLACK_LIST = "odps.optimizer.builtin.function.input.range.black.list";

  /**
   * Returned untrimmed by getTimeZone; an empty stored value comes back as "", not as the default
   * zone name.
   */
  @FlagProperty(impactResult = true, defaultValue = "Asia/Shanghai")
  public static final String ODPS_SQL_TIMEZONE = "odps.sql.timezone";

  @FlagProperty(impactResult = true, defaultValue = "false")
  public static final String ODPS_SQL_HIVE_COMPATIBLE = "odps.sql.hive.compatible";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_SQL_FROM_MR = "odps.sql.from.mr";

  @FlagProperty(impactPlan = true, defaultValue = "DEFAULT")
  public static final String ODPS_OPTIMIZER_EXECUTOR_TYPE = "odps.optimizer.executor.type";

  @FlagProperty(impactPlan = true, defaultValue = "true")
  public static final String ODPS_OPTIMIZER_JANINO_EXECUTOR_ENABLE = "odps.optimizer.janino.executor.enable";

  @FlagProperty(impactPlan = true, defaultValue = "1000")
  public static final String ODPS_OPTIMIZER_JANINO_LIMIT = "odps.optimizer.janino.limit";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_JNI_COLUMNAR_EXECUTOR_ENABLE = "odps.optimizer.jni.columnar.executor.enable";

  /**
   * Read as an int by getPartitionPruningBatchSize; "1024.0" is accepted and gives 1024.
   */
  @FlagProperty(impactPlan = true, defaultValue = "1024")
  public static final String ODPS_OPTIMIZER_PPR_BATCH_SIZE = "odps.optimizer.ppr.batch.size";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_CLUSTER_PRUNE_PREFETCH_ENABLE = "odps.optimizer.cluster.prune.prefetch.enable";

  @FlagProperty(impactPlan = true, defaultValue = "1000")
  public static final String ODPS_OPTIMIZER_CLUSTER_INFO_LIMIT = "odps.optimizer.cluster.info.limit";

  /**
   * Read as an int, so a fractional rate such as "0.5" truncates to 0 instead of being rejected.
   */
  @FlagProperty(impactPlan = true, defaultValue = "1")
  public static final String ODPS_OPTIMIZER_CLUSTER_SAMPLE_RATE = "odps.optimizer.cluster.sample.rate";

  @FlagProperty(impactPlan = true, defaultValue = "true")
  public static final String ODPS_OPTIMIZER_META_RANGE_ONLY_STRING_TYPE = "odps.optimizer.meta.range.only.string.type";

  @FlagProperty(impactPlan = true, defaultValue = "true")
  public static final String ODPS_SQL_RESHUFFLE_DYNAMICPT = "odps.sql.reshuffle.dynamicpt";

  /**
   * Read through getEnum into ShuffleType; the text default "DEFAULT" matches that getter's
   * fallback constant.
   */
  @FlagProperty(impactPlan = true, defaultValue = "DEFAULT")
  public static final String ODPS_SQL_RESHUFFLE_DYNAMICPT_TYPE = "odps.sql.reshuffle.dynamicpt.type";

  @FlagProperty(impactPlan = true, defaultValue = "1000")
  public static final String ODPS_SQL_RESHUFFLE_DYNAMICPT_THRESHOLD = "odps.sql.reshuffle.dynamicpt.threshold";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_SQL_RESHUFFLE_DYNAMICPT_REMOVE_ENABLE = "odps.sql.reshuffle.dynamicpt.remove.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_DYNAMIC_PARTITION_LITERAL_NOT_PASS_STREAMLINE = "odps.optimizer.dynamic.partition.literal.not.pass.streamline";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_DYNAMIC_PARTITION_FIRST_NTH_VALUE_SPLIT_ENABLE = "odps.optimizer.dynamic.partition.first.nth.value.split.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_ADAPTIVE_DATA_DISTRIBUTION_ENABLE = "odps.optimizer.adaptive.data.distribution.enable";

  @FlagProperty(impactPlan = true, defaultValue = "true")
  public static final String ODPS_OPTIMIZER_ESTIMATE_PARALLELISM_ENABLE = "odps.optimizer.estimate.parallelism.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_DYNAMIC_PARALLELISM_ENABLE = "odps.optimizer.dynamic.parallelism.enable";

  @FlagProperty(impactPlan = true, defaultValue = "")
  public static final String ODPS_OPTIMIZER_DYNAMIC_PARALLELISM_BLACK_LIST = "odps.optimizer.dynamic.parallelism.black.list";

  @FlagProperty(impactPlan = true, defaultValue = "4000")
  public static final String ODPS_OPTIMIZER_ESTIMATE_MAX_PARALLELISM = "odps.optimizer.estimate.max.parallelism";

  @FlagProperty(impactPlan = true, defaultValue = "1")
  public static final String ODPS_OPTIMIZER_ESTIMATE_MIN_PARALLELISM = "odps.optimizer.estimate.min.parallelism";

  @FlagProperty(impactPlan = true, defaultValue = "1.0")
  public static final String ODPS_OPTIMIZER_ESTIMATE_PARALLELISM_ADJUST_RATIO = "odps.optimizer.estimate.parallelism.adjust.ratio";

  @FlagProperty(impactPlan = true, defaultValue = "1.0")
  public static final String ODPS_OPTIMIZER_PARALLELISM_RATIO = "odps.optimizer.parallelism.ratio";

  @FlagProperty(impactPlan = true, defaultValue = "3000000")
  public static final String ODPS_OPTIMIZER_ESTIMATE_SPLIT_ROWS = "odps.optimizer.estimate.split.rows";

  @FlagProperty(impactPlan = true, defaultValue = "256")
  public static final String ODPS_OPTIMIZER_ESTIMATE_SPLIT_SIZE = "odps.optimizer.estimate.split.size";

  /**
   * getParallelism returns -1 for an absent or blank key, the same as this text default.
   */
  @FlagProperty(impactPlan = true, defaultValue = "-1")
  public static final String ODPS_OPTIMIZER_PARALLELISM = "odps.optimizer.parallelism";

  @FlagProperty(impactPlan = true, defaultValue = "256")
  public static final String ODPS_SQL_MAPPER_IDEAL_DATA_SIZE = "odps.sql.mapper.ideal.data.size";

  @FlagProperty(impactPlan = true, defaultValue = "64")
  public static final String ODPS_OPTIMIZER_MIN_IDEAL_SIZE = "odps.optimizer.min.ideal.size";

  @FlagProperty(impactPlan = true, defaultValue = "1.0")
  public static final String ODPS_OPTIMIZER_DYNAMIC_PARALLELISM_ADJUST_FACTOR = "odps.optimizer.dynamic.parallelism.adjust.factor";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_ESTIMATE_IDEAL_SIZE_ENABLE = "odps.optimizer.estimate.ideal.size.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_ENABLE_ENHANCED_AUTO_MAP_PARALLELISM = "odps.optimizer.enable.enhanced.auto.map.parallelism";

  @FlagProperty(impactPlan = true, defaultValue = "256")
  public static final String ODPS_OPTIMIZER_SPLIT_BASE_SPLIT_SIZE_MB = "odps.optimizer.split.base.split.size.mb";

  @FlagProperty(impactPlan = true, defaultValue = "16")
  public static final String ODPS_OPTIMIZER_SPLIT_MIN_SPLIT_SIZE_MB = "odps.optimizer.split.min.split.size.mb";

  @FlagProperty(impactPlan = true, defaultValue = "1024")
  public static final String ODPS_OPTIMIZER_SPLIT_MAX_SPLIT_SIZE_MB = "odps.optimizer.split.max.split.size.mb";

  @FlagProperty(impactPlan = true, defaultValue = "0.5")
  public static final String ODPS_OPTIMIZER_SPLIT_COLLAPSE_RATIO = "odps.optimizer.split.collapse.ratio";

  @FlagProperty(impactPlan = true, defaultValue = "1000")
  public static final String ODPS_OPTIMIZER_SPLIT_MAX_COLUMNS = "odps.optimizer.split.max.columns";

  @FlagProperty(impactPlan = true, defaultValue = "-1")
  public static final String ODPS_OPTIMIZER_MAP_PARALLELISM_COLLAPSE_THRESHOLD = "odps.optimizer.map.parallelism.collapse.threshold";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_EXPLODE_REDUCE_JOIN_DOP = "odps.optimizer.explode.reduce.join.dop";

  @FlagProperty(impactPlan = true, defaultValue = "-1")
  public static final String ODPS_SQL_MAPPER_SPLIT_SIZE = "odps.sql.mapper.split.size";

  @FlagProperty(impactPlan = true, defaultValue = "-1")
  public static final String ODPS_SQL_JOINER_INSTANCES = "odps.sql.joiner.instances";

  @FlagProperty(impactPlan = true, defaultValue = "-1")
  public static final String ODPS_SQL_REDUCER_INSTANCES = "odps.sql.reducer.instances";

  @FlagProperty(impactPlan = true, defaultValue = "-1")
  public static final String ODPS_SQL_MAPPER_CPU = "odps.sql.mapper.cpu";

  @FlagProperty(impactPlan = true, defaultValue = "-1")
  public static final String ODPS_SQL_REDUCER_CPU = "odps.sql.reducer.cpu";

  @FlagProperty(impactPlan = true, defaultValue = "-1")
  public static final String ODPS_SQL_JOINER_CPU = "odps.sql.joiner.cpu";

  @FlagProperty(impactPlan = true, defaultValue = "-1")
  public static final String ODPS_SQL_MAPPER_MEMORY = "odps.sql.mapper.memory";

  @FlagProperty(impactPlan = true, defaultValue = "-1")
  public static final String ODPS_SQL_REDUCER_MEMORY = "odps.sql.reducer.memory";

  @FlagProperty(impactPlan = true, defaultValue = "-1")
  public static final String ODPS_SQL_JOINER_MEMORY = "odps.sql.joiner.memory";

  @FlagProperty(impactPlan = true, defaultValue = "100")
  public static final String ODPS_OPTIMIZER_IDEAL_CPU = "odps.optimizer.ideal.cpu";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_MEMORY_ESTIMATION_ENABLE = "odps.optimizer.memory.estimation.enable";

  @FlagProperty(impactPlan = true, defaultValue = "1.0")
  public static final String ODPS_OPTIMIZER_MEMORY_RATIO = "odps.optimizer.memory.ratio";

  /**
   * 12288 is 12 × 1024; read as an int, so a value past Integer.MAX_VALUE such as "3e9" is
   * narrowed to 2147483647 rather than wrapping.
   */
  @FlagProperty(impactPlan = true, defaultValue = "12288")
  public static final String ODPS_OPTIMIZER_MAX_MEMORY = "odps.optimizer.max.memory";

  @FlagProperty(impactPlan = true, defaultValue = "1024")
  public static final String ODPS_OPTIMIZER_MIN_MEMORY = "odps.optimizer.min.memory";

  @FlagProperty(impactPlan = true, defaultValue = "1024")
  public static final String ODPS_OPTIMIZER_WORKER_MEMORY = "odps.optimizer.worker.memory";

  @FlagProperty(impactPlan = true, defaultValue = "1")
  public static final String ODPS_OPTIMIZER_STREAMLINE_WRITE_OUTPUT_KB = "odps.optimizer.streamline.write.output.kb";

  /**
   * Read as a string by getSkynetPriority and compared as text by isInPriorityBlackList, so a
   * stored "09" does not match a list entry "9".
   */
  @FlagProperty(impactPlan = true, defaultValue = "9")
  public static final String ODPS_INSTANCE_PRIORITY = "odps.instance.priority";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_ADAPTIVE_HASH_AGGREGATE_ENABLE = "odps.optimizer.adaptive.hash.aggregate.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_AGGRESSIVE_ADAPTIVE_HASH_JOIN_ENABLE = "odps.optimizer.aggressive.adaptive.hash.join.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_MERGE_JOIN_TO_HASH_JOIN_ENABLE = "odps.optimizer.merge.join.to.hash.join.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_ADAPTIVE_SKEW_EXEC_ENABLE = "odps.optimizer.adaptive.skew.exec.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_ADAPTIVE_SKEW_EXEC_MULTI_INPUT_ENABLE = "odps.optimizer.adaptive.skew.exec.multi.input.enable";

  /**
   * getJobId returns this raw value, so with nothing set it is the empty string.
   */
  @FlagProperty(impactPlan = true, defaultValue = "")
  public static final String ODPS_TASK_INSTANCE_NAME = "odps.task.instance.name";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_SQL_JOBCONF_ODPS2 = "odps.sql.jobconf.odps2";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_SQL_JOBCONF_ODPS2_ENFORCE = "odps.sql.jobconf.odps2.enforce";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_DAG2_ENABLE = "odps.optimizer.dag2.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_SERVICE_MODE_ENABLE = "odps.optimizer.service.mode.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_OFFLINE = "odps.optimizer.offline";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_COMPILER_PLAYBACK = "odps.compiler.playback";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_CLEAR_PLAN = "odps.optimizer.clear.plan";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_JDY_ENABLE = "odps.optimizer.jdy.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_SQL_SESSION_VERSION2 = "odps.sql.session.version2";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_SQL_SESSION_SUPPORT_UDF = "odps.sql.session.support.udf";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_SQL_SESSION_SUPPORT_UDF_IN_MAP = "odps.sql.session.support.udf.in.map";

  @FlagProperty(impactPlan = true, defaultValue = "")
  public static final String ODPS_SQL_SESSION_FUNCTION_BLACK_LIST = "odps.sql.session.function.black.list";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_TASK_SQL_SQA_ENABLE = "odps.task.sql.sqa.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_SQA_FORCE = "odps.optimizer.sqa.force";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_SQA_DELAY_DETECT = "odps.optimizer.sqa.delay.detect";

  @FlagProperty(impactPlan = true, defaultValue = "DEFAULT")
  public static final String ODPS_OPTIMIZER_SQA_RESULT_MODE = "odps.optimizer.sqa.result.mode";

  @FlagProperty(impactPlan = true, defaultValue = "-1")
  public static final String ODPS_OPTIMIZER_DDL_TIMEOUT = "odps.optimizer.ddl.timeout";

  /**
   * With the empty default, isHBOPlanAvailable is false when the key is absent.
   */
  @FlagProperty(impactPlan = true, defaultValue = "")
  public static final String ODPS_OPTIMIZER_HBO_PLAN = "odps.optimizer.hbo.plan";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_HBO_DISABLE_DYNAMIC_FILTER = "odps.optimizer.hbo.disable.dynamic.filter";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_HBO_DISABLE_DYNAMIC_PARALLELISM = "odps.optimizer.hbo.disable.dynamic.parallelism";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_HBO_PARTIAL_APPLY_ENABLE = "odps.optimizer.hbo.partial.apply.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_HBO_AGGRESSIVE_PARTIAL_APPLY_ENABLE = "odps.optimizer.hbo.aggressive.partial.apply.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_HBO_AGGRESSIVE_HINT_APPLY_ENABLE = "odps.optimizer.hbo.aggressive.hint.apply.enable";

  @FlagProperty(impactPlan = true, defaultValue = "")
  public static final String ODPS_OPTIMIZER_HBO_PARTIAL_APPLY_PRIORITY_BLACK_LIST = "odps.optimizer.hbo.partial.apply.priority.black.list";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_HBO_OPERATOR_STATS_ENABLE = "odps.optimizer.hbo.operator.stats.enable";

  @FlagProperty(impactPlan = true, defaultValue = "false")
  public static final String ODPS_OPTIMIZER_STATS_OPERATOR_SIGNATURE = "odps.optimizer.stats.operator.signature";

  /**
   * Read as an int by getMaxOperatorSignatureNum; "1e4" is accepted and gives 10000.
   */
  @FlagProperty(impactPlan = true, defaultValue = "10000")
  public static final String ODPS_OPTIMIZER_OPERATOR_SIGNATURE_MAX_NUM = "odps.optimizer.operator.signature.max.num";

  @FlagProperty(impactPlan = true, defaultValue = "1000")
  public static final String ODPS_OPTIMIZER_OPERATOR_SIGNATURE_COUNT_THRESHOLD = "odps.optimizer.operator.signature.count.threshold";

  /**
   * Has no FlagProperty annotation; its false default lives only in hasUserMapjoinHint. Being
   * private, it is reached from outside only through the two hint methods or by spelling out the
   * key.
   */
  private static final String USER_MAPJOIN_HINT = "odps.optimizer.user.mapjoin.hint";

  /**
   * Stores String.valueOf(value), so set(k, 3) puts "3" and set(k, true) puts "true"; a null value
   * is stored as the text "null", which getBool reads as false and the numeric getters reject with
   * NumberFormatException.
   */
  public void set(String key, Object value) {
    put(key, String.valueOf(value));
  }

  /**
   * Overloads the map's one-argument get, which is the lookup used here; unlike getOrDefault it
   * also returns the default when the key is mapped to null. An empty or blank string is returned
   * as is.
   */
  public String get(String key, String defaultValue) {
    String value = get(key);
    return value == null ? defaultValue : value;
  }

  /**
   * A missing, empty or whitespace-only value gives the default; otherwise parseBoolean is true
   * only for "true" in any case, so " TRUE " gives true and "yes" gives false, not the default.
   */
  public boolean getBool(String key, boolean defaultValue) {
    String value = get(key);
    return value == null || value.trim().isEmpty() ? defaultValue : Boolean.parseBoolean(value.trim());
  }

  /**
   * Parses as double and then narrows: "2.9" gives 2, "1e3" gives 1000, "10d" gives 10, "NaN"
   * gives 0, and "3e9" saturates at 2147483647. Text that is not a number throws
   * NumberFormatException.
   */
  public int getInteger(String key, int defaultValue) {
    String value = get(key);
    return value == null || value.trim().isEmpty() ? defaultValue : (int) Double.parseDouble(value.trim());
  }

  /**
   * Same path as getInteger but narrowing to long, so "3e9" gives 3000000000; past 2^53 the double
   * loses precision, and values beyond the long range saturate at Long.MAX_VALUE or
   * Long.MIN_VALUE.
   */
  public long getLong(String key, long defaultValue) {
    String value = get(key);
    return value == null || value.trim().isEmpty() ? defaultValue : (long) Double.parseDouble(value.trim());
  }

  /**
   * Blank or missing gives the default; otherwise Double.parseDouble decides, so "Infinity" and
   * "NaN" are accepted, and text that is not a number throws NumberFormatException.
   */
  public double getDouble(String key, double defaultValue) {
    String value = get(key);
    return value == null || value.trim().isEmpty() ? defaultValue : Double.parseDouble(value.trim());
  }

  /**
   * Trims and upper-cases before Enum.valueOf, so " off " finds OFF; a name that matches no
   * constant throws IllegalArgumentException at read time.
   */
  private <E extends Enum<E>> E getEnum(String key, Class<E> clz, E defaultValue) {
    String value = get(key);
    return value == null || value.trim().isEmpty() ? defaultValue : Enum.valueOf(clz, value.trim().toUpperCase());
  }

  /**
   * Tests the untrimmed plan text, so a stored value of a single space counts as available while
   * an empty string does not.
   */
  public boolean isHBOPlanAvailable() {
    return !getHBOPlan().isEmpty();
  }

  /**
   * Stores the text "true", which hasUserMapjoinHint reads back through getBool; nothing here
   * clears it again.
   */
  public void setUserMapjoinHint() {
    set(USER_MAPJOIN_HINT, true);
  }

  /**
   * False until setUserMapjoinHint has run, unless the key was put directly with other text.
   */
  public boolean hasUserMapjoinHint() {
    return getBool(USER_MAPJOIN_HINT, false);
  }

  /**
   * True when the job priority is one of the comma separated priorities given.
   */
  public boolean isInPriorityBlackList(String priorities) {
    // Splits on commas, trims each part and drops empty ones, then compares with the untrimmed
    // priority by string equality: "1, 3 ,9" becomes [1, 3, 9] and matches the default "9", but a
    // stored " 9" matches nothing.
    return Splitter.on(",").trimResults().omitEmptyStrings().splitToList(priorities).contains(getSkynetPriority());
  }

  /**
   * Lower-cased names of the user functions declared deterministic.
   */
  public Set<String> getDeterministicUdfList() {
    // Lower-cases the whole value before splitting, and copyOf drops repeats: "MyUdf, myudf
    // ,foo,," gives {"myudf", "foo"} in first-seen order, in a set that cannot be modified.
    return ImmutableSet.copyOf(Splitter.on(",").trimResults().omitEmptyStrings()
        .split(get(ODPS_OPTIMIZER_DETERMINISTIC_UDF_LIST, "").toLowerCase()));
  }

  /**
   * Falls back to 10000 when the key is absent or blank; fractional text such as "500.7" is cut to
   * 500.
   */
  public int getMatchLimit() {
    return getInteger(ODPS_OPTIMIZER_CBO_MATCH_LIMIT, 10000);
  }

  public int getMatchLimitOfTransitive() {
    return getInteger(ODPS_OPTIMIZER_CBO_TRANSITIVE_MATCH_LIMIT, 200);
  }

  public int getMatchLimitOfSPD() {
    return getInteger(ODPS_OPTIMIZER_CBO_SPD_MATCH_LIMIT, 200);
  }

  public int getMatchLimitOfDF() {
    return getInteger(ODPS_OPTIMIZER_CBO_DF_MATCH_LIMIT, 1000);
  }

  /**
   * Off unless the stored text equals "true" ignoring case and surrounding spaces; " TRUE " turns
   * it on.
   */
  public boolean enableTopDownOpt() {
    return getBool(ODPS_OPTIMIZER_TOP_DOWN_ENABLE, false);
  }

  /**
   * Returns the stored text as is, without trimming or case change, so " Default " comes back with
   * its spaces and capital, not as "default".
   */
  public String getJoinOrderingMode() {
    return get(ODPS_OPTIMIZER_JOIN_ORDERING_MODE, "default");
  }

  public boolean enableJoinReorder() {
    return getBool(ODPS_OPTIMIZER_JOIN_REORDER_ENABLE, false);
  }

  /**
   * Defaults to true, so only non-blank text other than "true" turns it off.
   */
  public boolean outerJoinSupportFilter() {
    return getBool(ODPS_OPTIMIZER_OUTER_JOIN_SUPPORT_FILTER, true);
  }

  public boolean joinExtractNonEqualFilter() {
    return getBool(ODPS_OPTIMIZER_JOIN_EXTRACT_NON_EQUAL_FILTER, true);
  }

  public boolean enableHashJoinRelatedOrder() {
    return getBool(ODPS_OPTIMIZER_HASH_JOIN_RELATED_ORDER_ENABLE, false);
  }

  public boolean enableAggregatePushdown() {
    return getBool(ODPS_OPTIMIZER_AGGREGATE_PUSHDOWN_ENABLE, false);
  }

  public boolean enableAdvancedAggJoinTranspose() {
    return getBool(ODPS_OPTIMIZER_ADVANCED_AGG_JOIN_TRANSPOSE_ENABLE, false);
  }

  public boolean enableExpandingProjectPushDown() {
    return getBool(ODPS_OPTIMIZER_EXPANDING_PROJECT_PUSHDOWN_ENABLE, false);
  }

  /**
   * Defaults to true; an empty value keeps it on, because getBool treats blank text as absent.
   */
  public boolean enableMapAggregate() {
    return getBool(ODPS_SQL_MAP_AGGR, true);
  }

  public boolean isSkewInData() {
    return getBool(ODPS_SQL_GROUPBY_SKEWINDATA, false);
  }

  public boolean aggressiveEnableSplitDistinctAgg() {
    return getBool(ODPS_OPTIMIZER_SPLIT_DISTINCT_AGG_AGGRESSIVE, false);
  }

  /**
   * An empty stored value is returned as "", not as "product".
   */
  public String getDistinctJointMode() {
    return get(ODPS_OPTIMIZER_DISTINCT_JOINT_MODE, "product");
  }

  public boolean enableWindowLimitFilter() {
    return getBool(ODPS_OPTIMIZER_WINDOW_LIMIT_FILTER_ENABLE, true);
  }

  /**
   * Read as a long; "1e4" gives 10000.
   */
  public long windowLimitThreshold() {
    return getLong(ODPS_OPTIMIZER_WINDOW_LIMIT_THRESHOLD, 10000L);
  }

  public boolean windowOrderEmptyFirst() {
    return getBool(ODPS_OPTIMIZER_WINDOW_ORDER_EMPTY_FIRST, false);
  }

  public boolean isRetainWindow() {
    return getBool(ODPS_OPTIMIZER_CP_RETAIN_WINDOW, false);
  }

  public boolean isConvertTableScanToValues() {
    return getBool(ODPS_OPTIMIZER_TABLE_SCAN_TO_VALUES, true);
  }

  public boolean enableNestedColumnPrune() {
    return getBool(ODPS_OPTIMIZER_NESTED_COLUMN_PRUNE_ENABLE, true);
  }

  public boolean enableStorageNestedColumnPrune() {
    return getBool(ODPS_OPTIMIZER_STORAGE_NESTED_COLUMN_PRUNE_ENABLE, false);
  }

  /**
   * Read as a long through a double, so very large limits past 2^53 come back rounded to the
   * nearest double.
   */
  public long getOdpsOptimizerLimitPushdownThreshold() {
    return getLong(ODPS_OPTIMIZER_LIMIT_PUSHDOWN_THRESHOLD, 10000L);
  }

  public boolean enableLimitTableScanPushDown() {
    return getBool(ODPS_OPTIMIZER_LIMIT_TABLE_SCAN_PUSHDOWN_ENABLE, false);
  }

  public boolean pushDownAllPredicates() {
    return getBool(ODPS_OPTIMIZER_PUSH_DOWN_ALL_PREDICATES, false);
  }

  public int getRexNodeComponentLimit() {
    return getInteger(ODPS_OPTIMIZER_REXNODE_COMPONENT_LIMIT, 1000);
  }

  public boolean enableEquivalentShuffle() {
    return getBool(ODPS_OPTIMIZER_EQUIVALENT_SHUFFLE_ENABLE, true);
  }

  public boolean isShuffleRemoveEnabled() {
    return getBool(ODPS_OPTIMIZER_SHUFFLE_REMOVE_ENABLE, true);
  }

  public boolean isUDFShuffleRemoveEnabled() {
    return getBool(ODPS_OPTIMIZER_UDF_SHUFFLE_REMOVE_ENABLE, true);
  }

  public boolean enableShuffleRemoveCounter() {
    return getBool(ODPS_OPTIMIZER_SHUFFLE_REMOVE_COUNT_ENABLE, false);
  }

  public boolean isShufflePassThroughMapJoin() {
    return getBool(ODPS_OPTIMIZER_SHUFFLE_PASS_THROUGH_MAPJOIN, true);
  }

  public boolean enableShuffleReorder() {
    return getBool(ODPS_OPTIMIZER_SHUFFLE_REORDER_ENABLE, false);
  }

  /**
   * Truncates fractional text, so "3.99" gives 3.
   */
  public int getShuffleReorderThreshold() {
    return getInteger(ODPS_OPTIMIZER_SHUFFLE_REORDER_THRESHOLD, 3);
  }

  public boolean enableShuffleReuse() {
    return getBool(ODPS_OPTIMIZER_SHUFFLE_REUSE_ENABLE, false);
  }

  public boolean useShuffleBroadcast() {
    return getBool(ODPS_OPTIMIZER_SHUFFLE_BROADCAST_ENABLE, false);
  }

  public boolean enableSplitBroadcastStreamline() {
    return getBool(ODPS_OPTIMIZER_SPLIT_BROADCAST_STREAMLINE_ENABLE, false);
  }

  public boolean forceSingletonBroadcast() {
    return getBool(ODPS_OPTIMIZER_FORCE_SINGLETON_MAPJOIN, false);
  }

  /**
   * Returns -1.0 when absent or blank; any parseable double is passed through unchanged, including
   * negatives and "Infinity".
   */
  public double getSingletonThreshold() {
    return getDouble(ODPS_OPTIMIZER_SINGLETON_THRESHOLD, -1.0);
  }

  public boolean isJoinDeliverHashTrait() {
    return getBool(ODPS_OPTIMIZER_JOIN_DELIVER_HASH_TRAIT, false);
  }

  public boolean isTraitParallelismTransition() {
    return getBool(ODPS_OPTIMIZER_TRAIT_PARALLELISM_TRANSITION, false);
  }

  /**
   * Throws IllegalArgumentException for a value outside OFF, PASSIVE and AGGRESSIVE, for instance
   * "on".
   */
  public CorrelatedShuffleType getCorrelatedShuffleType() {
    return getEnum(ODPS_OPTIMIZER_CORRELATED_SHUFFLE_TYPE, CorrelatedShuffleType.class, CorrelatedShuffleType.OFF);
  }

  public boolean enforceJoinAlign() {
    return getBool(ODPS_OPTIMIZER_ENFORCE_JOIN_ALIGN, false);
  }

  /**
   * Integer read, so "1.5" gives 1 and the default is 2.
   */
  public int getDOPRatioTolerance() {
    return getInteger(ODPS_OPTIMIZER_DOP_RATIO_TOLERANCE, 2);
  }

  public int getHashPartialRepartitioningMaxRatio() {
    return getInteger(ODPS_OPTIMIZER_HASH_PARTIAL_REPARTITIONING_MAX_RATIO, 4);
  }

  public boolean enableRangePartialPartitioning() {
    return getBool(ODPS_OPTIMIZER_RANGE_PARTIAL_PARTITIONING_ENABLE, false);
  }

  public boolean enableEagerRangePartitioning() {
    return getBool(ODPS_OPTIMIZER_EAGER_RANGE_PARTITIONING_ENABLE, false);
  }

  public boolean enableRangeShuffle() {
    return getBool(ODPS_OPTIMIZER_RANGE_SHUFFLE_ENABLE, false);
  }

  public boolean enableClusterTableShuffleOptimization() {
    return getBool(ODPS_OPTIMIZER_CLUSTER_TABLE_SHUFFLE_OPTIMIZATION_ENABLE, true);
  }

  public boolean enableUnionClusterUnsorted() {
    return getBool(ODPS_OPTIMIZER_UNION_CLUSTER_UNSORTED_ENABLE, false);
  }

  public boolean getEnforceClustering() {
    return getBool(ODPS_OPTIMIZER_ENFORCE_CLUSTERING, false);
  }

  /**
   * Returns 536870912.0 when absent or blank.
   */
  public double getAutoMapjoinMemoryThreshold() {
    return getDouble(ODPS_OPTIMIZER_AUTO_MAPJOIN_MEMORY_THRESHOLD, 536870912.0);
  }

  /**
   * Reads the odps.sql.mapjoin.memory.max key and returns its number as a double, 2048.0 by
   * default.
   */
  public double getMapjoinMemoryThreshold() {
    return getDouble(ODPS_SQL_MAPJOIN_MEMORY_MAX, 2048.0);
  }

  public double getPartitionedHashjoinMemoryThreshold() {
    return getDouble(ODPS_OPTIMIZER_PARTITIONED_HASHJOIN_MEMORY_THRESHOLD, 536870912.0);
  }

  public double getPulluptraitMapjoinThresholdRatio() {
    return getDouble(ODPS_OPTIMIZER_PULLUP_TRAIT_MAPJOIN_THRESHOLD_RATIO, 1.0);
  }

  /**
   * Reads the conditional mapjoin "applicable" key, which is separate from the "enable" key read
   * just below; setting one leaves the other false.
   */
  public boolean isCmjApplicable() {
    return getBool(ODPS_OPTIMIZER_CONDITIONAL_MAPJOIN_APPLICABLE, false);
  }

  public boolean enableConditionalMapjoin() {
    return getBool(ODPS_OPTIMIZER_CONDITIONAL_MAPJOIN_ENABLE, false);
  }

  public boolean enableNestedConditionalMapjoin() {
    return getBool(ODPS_OPTIMIZER_NESTED_CONDITIONAL_MAPJOIN_ENABLE, false);
  }

  /**
   * Integer read with a default of 2; "2.7" gives 2.
   */
  public int getNestedConditionalMapJoinDepth() {
    return getInteger(ODPS_OPTIMIZER_NESTED_CONDITIONAL_MAPJOIN_DEPTH, 2);
  }

  public double getConditionalMapJoinPossibility() {
    return getDouble(ODPS_OPTIMIZER_CONDITIONAL_MAPJOIN_POSSIBILITY, 0.5);
  }

  public double getSkewJoinRatio() {
    return getDouble(ODPS_OPTIMIZER_SKEW_JOIN_RATIO, 10.0);
  }

  /**
   * Integer read with a default of 10.
   */
  public int getSkewJoinTopKNum() {
    return getInteger(ODPS_OPTIMIZER_SKEW_JOIN_TOPK_NUM, 10);
  }

  public boolean enableSkewJoinStats() {
    return getBool(ODPS_OPTIMIZER_SKEW_JOIN_STATS_ENABLE, false);
  }

  public boolean enableSkewJoinHintTables() {
    return getBool(ODPS_OPTIMIZER_SKEW_JOIN_HINT_TABLES_ENABLE, true);
  }

  public boolean enableSkewJoinHintValues() {
    return getBool(ODPS_OPTIMIZER_SKEW_JOIN_HINT_VALUES_ENABLE, true);
  }

  /**
   * Returns a boolean despite its name, false unless the key reads as "true".
   */
  public boolean getJoinFilterDataSplitRuleForce() {
    return getBool(ODPS_OPTIMIZER_JOIN_FILTER_DATA_SPLIT_FORCE, false);
  }

  public int getJoinFilterDataSplitRuleThreshold() {
    return getInteger(ODPS_OPTIMIZER_JOIN_FILTER_DATA_SPLIT_THRESHOLD, 8);
  }

  /**
   * Reads only the enable key; the force key is read separately by forceDynamicFilter, and each
   * defaults to false.
   */
  public boolean enableDynamicFilter() {
    return getBool(ODPS_OPTIMIZER_DYNAMIC_FILTER_ENABLE, false);
  }

  public boolean forceDynamicFilter() {
    return getBool(ODPS_OPTIMIZER_DYNAMIC_FILTER_FORCE, false);
  }

  public boolean enableAdvancedInjectDynamicFilter() {
    return getBool(ODPS_OPTIMIZER_DYNAMIC_FILTER_ADVANCED_INJECT_ENABLE, false);
  }

  public boolean enableDynamicFilterViaHbo() {
    return getBool(ODPS_OPTIMIZER_DYNAMIC_FILTER_HBO_ENABLE, false);
  }

  public boolean enableDynamicFilterProducerPPD() {
    return getBool(ODPS_OPTIMIZER_DYNAMIC_FILTER_PRODUCER_PPD_ENABLE, true);
  }

  public boolean enableAutoDfByHbs() {
    return getBool(ODPS_OPTIMIZER_DYNAMIC_FILTER_AUTO_HBS_ENABLE, false);
  }

  public boolean enableAutoDfByNdv() {
    return getBool(ODPS_OPTIMIZER_DYNAMIC_FILTER_AUTO_NDV_ENABLE, false);
  }

  public boolean enableUseInaccurateNdvForAutoDf() {
    return getBool(ODPS_OPTIMIZER_DYNAMIC_FILTER_INACCURATE_NDV_ENABLE, false);
  }

  public boolean enableLocalDf() {
    return getBool(ODPS_OPTIMIZER_DYNAMIC_FILTER_LOCAL_ENABLE, false);
  }

  public boolean enableDPP() {
    return getBool(ODPS_OPTIMIZER_DYNAMIC_PARTITION_PRUNING_ENABLE, false);
  }

  public boolean enableDPPStrictMode() {
    return getBool(ODPS_OPTIMIZER_DYNAMIC_PARTITION_PRUNING_STRICT, true);
  }

  public boolean enableMapperPruning() {
    return getBool(ODPS_OPTIMIZER_MAPPER_PRUNING_ENABLE, false);
  }

  public boolean enableMapperPruningStrictMode() {
    return getBool(ODPS_OPTIMIZER_MAPPER_PRUNING_STRICT, true);
  }

  /**
   * Returns the raw text, "ALL" when absent; the value is not checked against DynamicFilterType
   * here.
   */
  public String getDynamicFilterType() {
    return get(ODPS_OPTIMIZER_DYNAMIC_FILTER_TYPE, "ALL");
  }

  public double getDynamicFilterThreshold() {
    return getDouble(ODPS_OPTIMIZER_DYNAMIC_FILTER_THRESHOLD, 0.5);
  }

  /**
   * Double read, so "1e6" and "1000000" both give 1000000.0.
   */
  public double getDynamicFilterNdvThreshold() {
    return getDouble(ODPS_OPTIMIZER_DYNAMIC_FILTER_NDV_THRESHOLD, 1000000.0);
  }

  public double getDynamicFilterNdvRatio() {
    return getDouble(ODPS_OPTIMIZER_DYNAMIC_FILTER_NDV_RATIO, 0.5);
  }

  public double getDynamicFilterDataFilterRatio() {
    return getDouble(ODPS_OPTIMIZER_DYNAMIC_FILTER_DATA_FILTER_RATIO, 0.5);
  }

  public double getDynamicFilterSelectivity() {
    return getDouble(ODPS_OPTIMIZER_DYNAMIC_FILTER_SELECTIVITY, 2.0);
  }

  /**
   * Long read with a default of 1048576.
   */
  public long getBloomFilterSize() {
    return getLong(ODPS_OPTIMIZER_DYNAMIC_FILTER_BLOOM_SIZE, 1048576L);
  }

  /**
   * Returns a row-count threshold as a double, 1000000.0 by default.
   */
  public double getDFPPassShuffleRowCountThreshold() {
    return getDouble(ODPS_OPTIMIZER_DYNAMIC_FILTER_PASS_SHUFFLE_ROWCOUNT_THRESHOLD, 1000000.0);
  }

  public double getDFPPassShuffleSelectivityThreshold() {
    return getDouble(ODPS_OPTIMIZER_DYNAMIC_FILTER_PASS_SHUFFLE_SELECTIVITY_THRESHOLD, 0.5);
  }

  public boolean enableSpool() {
    return getBool(ODPS_OPTIMIZER_SPOOL_ENABLE, false);
  }

  public boolean enableSpoolAdaptive() {
    return getBool(ODPS_OPTIMIZER_SPOOL_ENABLED_ADAPTIVE, false);
  }

  public boolean enableSpoolForce() {
    return getBool(ODPS_OPTIMIZER_SPOOL_FORCE, false);
  }

  public double getSpoolAdaptiveThreshold() {
    return getDouble(ODPS_OPTIMIZER_SPOOL_ADAPTIVE_THRESHOLD, 1.0);
  }

  public boolean enableLoopUnionSplit() {
    return getBool(ENABLE_LOOP_UNION_SPLIT, false);
  }

  /**
   * Integer read with a default of 16.
   */
  public int getUnionSplitTableSinkLimit() {
    return getInteger(ODPS_OPTIMIZER_UNION_SPLIT_TABLE_SINK_LIMIT, 16);
  }

  public boolean enableDictionaryEncoding() {
    return getBool(ODPS_OPTIMIZER_DICTIONARY_ENCODING_ENABLE, false);
  }

  public boolean enableExpressionCSE() {
    return getBool(ODPS_OPTIMIZER_EXPRESSION_CSE_ENABLE, false);
  }

  public boolean enableUdfReuse() {
    return getBool(ODPS_OPTIMIZER_UDF_REUSE_ENABLE, false);
  }

  public boolean enableBuiltinFunctionReuse() {
    return getBool(ODPS_OPTIMIZER_BUILTIN_FUNCTION_REUSE_ENABLE, false);
  }

  public boolean enableLateMaterialize() {
    return getBool(ODPS_OPTIMIZER_LATE_MATERIALIZE_ENABLE, false);
  }

  public boolean enableMvRewriting() {
    return getBool(ODPS_OPTIMIZER_MV_REWRITING_ENABLE, false);
  }

  public boolean isMvSupportNondeterministicFunction() {
    return getBool(ODPS_OPTIMIZER_MV_NONDETERMINISTIC_FUNCTION, false);
  }

  public boolean forceRebuildMaterializedView() {
    return getBool(ODPS_OPTIMIZER_MV_FORCE_REBUILD, false);
  }

  public boolean enablePlanCache() {
    return getBool(ODPS_OPTIMIZER_PLAN_CACHE_ENABLE, false);
  }

  public boolean forceCachePlan() {
    return getBool(ODPS_OPTIMIZER_PLAN_CACHE_FORCE, false);
  }

  /**
   * Throws IllegalArgumentException for any backend name other than MEMORY or OTS, after trimming
   * and upper-casing.
   */
  public PlanCacheBackend getPlanCacheBackend() {
    return getEnum(ODPS_OPTIMIZER_PLAN_CACHE_BACKEND, PlanCacheBackend.class, PlanCacheBackend.MEMORY);
  }

  /**
   * Throws IllegalArgumentException for any name outside NONE, SIMPLE, SMART and FORCE.
   */
  public Parameterization getParameterization() {
    return getEnum(ODPS_OPTIMIZER_PLAN_CACHE_PARAMETERIZATION, Parameterization.class, Parameterization.NONE);
  }

  public boolean enableResultCache() {
    return getBool(ODPS_SQL_ENABLE_CACHE, false);
  }

  /**
   * Returns the raw text, "default" only when the key is absent.
   */
  public String getTaskMajorVersion() {
    return get(ODPS_TASK_MAJOR_VERSION, "default");
  }

  public boolean useRowCount() {
    return getBool(ODPS_OPTIMIZER_STATS_ROW_COUNT_ENABLE, true);
  }

  public boolean rowCountUseAllpartitions() {
    return getBool(ODPS_OPTIMIZER_STATS_ROW_COUNT_ALL_PARTITIONS, false);
  }

  public boolean enableColumnStat() {
    return getBool(ODPS_OPTIMIZER_STATS_COLUMN_ENABLE, true);
  }

  public boolean onlyEnableNDVColumnStat() {
    return getBool(ODPS_OPTIMIZER_STATS_COLUMN_NDV_ONLY, false);
  }

  public boolean enableCorrelativeColumnStat() {
    return getBool(ODPS_OPTIMIZER_STATS_CORRELATIVE_COLUMN_ENABLE, false);
  }

  /**
   * Reads a key whose default text is "-1" and returns it as -1.0.
   */
  public double getTableColumnStatsThreshold() {
    return getDouble(ODPS_OPTIMIZER_STATS_TABLE_COLUMN_THRESHOLD, -1.0);
  }

  /**
   * Reads the stats accurate-partition-count key, returning -1 when it is absent or blank.
   */
  public int getTableScanSplitNum() {
    return getInteger(ODPS_OPTIMIZER_STATS_ACCURATE_PARTITION_COUNT, -1);
  }

  public int maxPartitionStatCollect() {
    return getInteger(ODPS_OPTIMIZER_STATS_MAX_PARTITION_COLLECT, 100);
  }

  /**
   * Reads the stat collect cost limit key, returning -1 when it is absent or blank.
   */
  public int getFreerideStatsCostLimit() {
    return getInteger(ODPS_OPTIMIZER_STAT_COLLECT_COST_LIMIT, -1);
  }

  /**
   * Defaults to true, so the legacy decimal path stays on unless the key holds non-blank text
   * other than "true".
   */
  public boolean isLegacyDecimal() {
    return getBool(ODPS_OPTIMIZER_LEGACY_DECIMAL, true);
  }

  public boolean capDecimalScale() {
    return getBool(ODPS_SQL_DECIMAL2_SCALE_CAP, false);
  }

  public boolean isLegacyTypeSystem() {
    return getBool(ODPS_OPTIMIZER_LEGACY_TYPE_SYSTEM, false);
  }

  public boolean passNullableToRuntime() {
    return getBool(ODPS_OPTIMIZER_PASS_NULLABLE_TO_RUNTIME, false);
  }

  public boolean validateSchema() {
    return getBool(ODPS_OPTIMIZER_PLAN_VALIDATE_SCHEMA, false);
  }

  public boolean enableUseBuiltinFunctionInputRange() {
    return getBool(ODPS_OPTIMIZER_BUILTIN_FUNCTION_INPUT_RANGE_ENABLE, false);
  }

  /**
   * Returns the list as one raw comma separated string, or "" when absent; no splitting is done
   * here.
   */
  public String builtinFunctionInputRangeWhiteList() {
    return get(ODPS_OPTIMIZER_BUILTIN_FUNCTION_INPUT_RANGE_WHITE_LIST, "");
  }

  public String builtinFunctionInputRangeBlackList() {
    return get(ODPS_OPTIMIZER_BUILTIN_FUNCTION_INPUT_RANGE_BLACK_LIST, "");
  }

  /**
   * Returns the raw zone text; "Asia/Shanghai" only when the key is absent.
   */
  public String getTimeZone() {
    return get(ODPS_SQL_TIMEZONE, "Asia/Shanghai");
  }

  public boolean isHiveCompatibleMode() {
    return getBool(ODPS_SQL_HIVE_COMPATIBLE, false);
  }

  public boolean isSqlFromMR() {
    return getBool(ODPS_SQL_FROM_MR, false);
  }

  /**
   * Upper-cases before the lookup, so "java" gives JAVA; the fallback is DEFAULT.
   */
  public ExecutorType getExecutorType() {
    return getEnum(ODPS_OPTIMIZER_EXECUTOR_TYPE, ExecutorType.class, ExecutorType.DEFAULT);
  }

  public boolean enableJaninoExecutor() {
    return getBool(ODPS_OPTIMIZER_JANINO_EXECUTOR_ENABLE, true);
  }

  /**
   * Integer read with a default of 1000.
   */
  public int getJaninoLimit() {
    return getInteger(ODPS_OPTIMIZER_JANINO_LIMIT, 1000);
  }

  public boolean enableJNIColumnarExecutor() {
    return getBool(ODPS_OPTIMIZER_JNI_COLUMNAR_EXECUTOR_ENABLE, false);
  }

  /**
   * Reads the ppr batch size key, 1024 by default.
   */
  public int getPartitionPruningBatchSize() {
    return getInteger(ODPS_OPTIMIZER_PPR_BATCH_SIZE, 1024);
  }

  public boolean enableClusterPruneRulePrefetchPartitionClusters() {
    return getBool(ODPS_OPTIMIZER_CLUSTER_PRUNE_PREFETCH_ENABLE, false);
  }

  public int getClusterInfoLimit() {
    return getInteger(ODPS_OPTIMIZER_CLUSTER_INFO_LIMIT, 1000);
  }

  /**
   * Integer read, so a fractional rate like "0.25" becomes 0.
   */
  public int getClusterSampleRate() {
    return getInteger(ODPS_OPTIMIZER_CLUSTER_SAMPLE_RATE, 1);
  }

  public boolean metaRangeOnlyStringType() {
    return getBool(ODPS_OPTIMIZER_META_RANGE_ONLY_STRING_TYPE, true);
  }

  public boolean enableDynamicPartitionReshuffle() {
    return getBool(ODPS_SQL_RESHUFFLE_DYNAMICPT, true);
  }

  /**
   * Reads the dynamic partition reshuffle type as a ShuffleType, DEFAULT when absent or blank.
   */
  public ShuffleType getDPReshuffleType() {
    return getEnum(ODPS_SQL_RESHUFFLE_DYNAMICPT_TYPE, ShuffleType.class, ShuffleType.DEFAULT);
  }

  /**
   * Integer read with a default of 1000.
   */
  public int getDPReshuffleThreshold() {
    return getInteger(ODPS_SQL_RESHUFFLE_DYNAMICPT_THRESHOLD, 1000);
  }

  public boolean getDPReshuffleRemoveEnable() {
    return getBool(ODPS_SQL_RESHUFFLE_DYNAMICPT_REMOVE_ENABLE, false);
  }

  public boolean getEnableDynamicPartitionLiteralNotPassStreamLine() {
    return getBool(ODPS_OPTIMIZER_DYNAMIC_PARTITION_LITERAL_NOT_PASS_STREAMLINE, false);
  }

  public boolean getDynamicPartitionIsFirstNthValueSplitEnbale() {
    return getBool(ODPS_OPTIMIZER_DYNAMIC_PARTITION_FIRST_NTH_VALUE_SPLIT_ENABLE, false);
  }

  public boolean enableAdaptiveDataDistribution() {
    return getBool(ODPS_OPTIMIZER_ADAPTIVE_DATA_DISTRIBUTION_ENABLE, false);
  }

  public boolean isEstimateParallelismEnabled() {
    return getBool(ODPS_OPTIMIZER_ESTIMATE_PARALLELISM_ENABLE, true);
  }

  public boolean isDynamicParallelismEnabled() {
    return getBool(ODPS_OPTIMIZER_DYNAMIC_PARALLELISM_ENABLE, false);
  }

  /**
   * Returns the raw black list string, "" when absent.
   */
  public String getBlackListOfDynamicParallelism() {
    return get(ODPS_OPTIMIZER_DYNAMIC_PARALLELISM_BLACK_LIST, "");
  }

  /**
   * Integer read with a default of 4000; it is never compared with the minimum read just below.
   */
  public int getMaxEstimatedParallelism() {
    return getInteger(ODPS_OPTIMIZER_ESTIMATE_MAX_PARALLELISM, 4000);
  }

  /**
   * Integer read with a default of 1.
   */
  public int getMinEstimatedParallelism() {
    return getInteger(ODPS_OPTIMIZER_ESTIMATE_MIN_PARALLELISM, 1);
  }

  public double getAdjustEstimatedParallelismRatio() {
    return getDouble(ODPS_OPTIMIZER_ESTIMATE_PARALLELISM_ADJUST_RATIO, 1.0);
  }

  public double getParallelismRatio() {
    return getDouble(ODPS_OPTIMIZER_PARALLELISM_RATIO, 1.0);
  }

  /**
   * Returns the split row count as a double, 3000000.0 by default.
   */
  public double getSplitRows() {
    return getDouble(ODPS_OPTIMIZER_ESTIMATE_SPLIT_ROWS, 3000000.0);
  }

  /**
   * Reads the estimate split size key as an int, 256 by default.
   */
  public int getSplitSizeMb() {
    return getInteger(ODPS_OPTIMIZER_ESTIMATE_SPLIT_SIZE, 256);
  }

  /**
   * Returns -1 when the key is absent or blank.
   */
  public int getParallelism() {
    return getInteger(ODPS_OPTIMIZER_PARALLELISM, -1);
  }

  /**
   * Reads the odps.sql.mapper.ideal.data.size key, 256 by default.
   */
  public int getIdealSize() {
    return getInteger(ODPS_SQL_MAPPER_IDEAL_DATA_SIZE, 256);
  }

  public int getMinIdealSize() {
    return getInteger(ODPS_OPTIMIZER_MIN_IDEAL_SIZE, 64);
  }

  public double getAdjustFactor() {
    return getDouble(ODPS_OPTIMIZER_DYNAMIC_PARALLELISM_ADJUST_FACTOR, 1.0);
  }

  public boolean enableEstimateIdealSize() {
    return getBool(ODPS_OPTIMIZER_ESTIMATE_IDEAL_SIZE_ENABLE, false);
  }

  public boolean enableAutoMapParallelism() {
    return getBool(ODPS_OPTIMIZER_ENABLE_ENHANCED_AUTO_MAP_PARALLELISM, false);
  }

  /**
   * Base, minimum and maximum split sizes come from three separate keys with defaults 256, 16 and
   * 1024; none of these getters compares them.
   */
  public int getBaseSplitSize() {
    return getInteger(ODPS_OPTIMIZER_SPLIT_BASE_SPLIT_SIZE_MB, 256);
  }

  public int getMinSplitSize() {
    return getInteger(ODPS_OPTIMIZER_SPLIT_MIN_SPLIT_SIZE_MB, 16);
  }

  public int getMaxSplitSize() {
    return getInteger(ODPS_OPTIMIZER_SPLIT_MAX_SPLIT_SIZE_MB, 1024);
  }

  /**
   * Double read with a default of 0.5.
   */
  public double getSplitCollapseRatio() {
    return getDouble(ODPS_OPTIMIZER_SPLIT_COLLAPSE_RATIO, 0.5);
  }

  public int getSplitMaxColumns() {
    return getInteger(ODPS_OPTIMIZER_SPLIT_MAX_COLUMNS, 1000);
  }

  /**
   * Returns -1 when the key is absent or blank.
   */
  public int getMapParallelismCollapseThreshold() {
    return getInteger(ODPS_OPTIMIZER_MAP_PARALLELISM_COLLAPSE_THRESHOLD, -1);
  }

  public boolean explodeReduceJoinDop() {
    return getBool(ODPS_OPTIMIZER_EXPLODE_REDUCE_JOIN_DOP, false);
  }

  /**
   * This and the eight getters after it read odps.sql.* mapper, joiner and reducer keys, and each
   * returns -1 when its key is absent or blank.
   */
  public int getUserSplitSize() {
    return getInteger(ODPS_SQL_MAPPER_SPLIT_SIZE, -1);
  }

  public int getUserJoinerInstances() {
    return getInteger(ODPS_SQL_JOINER_INSTANCES, -1);
  }

  public int getUserReducerInstances() {
    return getInteger(ODPS_SQL_REDUCER_INSTANCES, -1);
  }

  public int getUserMapCpu() {
    return getInteger(ODPS_SQL_MAPPER_CPU, -1);
  }

  public int getUserReduceCpu() {
    return getInteger(ODPS_SQL_REDUCER_CPU, -1);
  }

  public int getUserJoinCpu() {
    return getInteger(ODPS_SQL_JOINER_CPU, -1);
  }

  public int getUserMapMemory() {
    return getInteger(ODPS_SQL_MAPPER_MEMORY, -1);
  }

  public int getUserReduceMemory() {
    return getInteger(ODPS_SQL_REDUCER_MEMORY, -1);
  }

  public int getUserJoinMemory() {
    return getInteger(ODPS_SQL_JOINER_MEMORY, -1);
  }

  /**
   * Integer read with a default of 100.
   */
  public int getIdealCpu() {
    return getInteger(ODPS_OPTIMIZER_IDEAL_CPU, 100);
  }

  public boolean enableMemoryEstimation() {
    return getBool(ODPS_OPTIMIZER_MEMORY_ESTIMATION_ENABLE, false);
  }

  public double getMemoryRatio() {
    return getDouble(ODPS_OPTIMIZER_MEMORY_RATIO, 1.0);
  }

  /**
   * Integer read with a default of 12288; "3e9" would saturate at 2147483647.
   */
  public int getMaxMemory() {
    return getInteger(ODPS_OPTIMIZER_MAX_MEMORY, 12288);
  }

  public int getMinMemory() {
    return getInteger(ODPS_OPTIMIZER_MIN_MEMORY, 1024);
  }

  public int getWorkerMemory() {
    return getInteger(ODPS_OPTIMIZER_WORKER_MEMORY, 1024);
  }

  /**
   * Reads the streamline write output kb key as an int, 1 by default.
   */
  public int getSwOutput() {
    return getInteger(ODPS_OPTIMIZER_STREAMLINE_WRITE_OUTPUT_KB, 1);
  }

  /**
   * Returns the priority untrimmed, "9" when absent; isInPriorityBlackList compares this exact
   * text.
   */
  public String getSkynetPriority() {
    return get(ODPS_INSTANCE_PRIORITY, "9");
  }

  public boolean enableAdaptiveHashAggregate() {
    return getBool(ODPS_OPTIMIZER_ADAPTIVE_HASH_AGGREGATE_ENABLE, false);
  }

  public boolean enableAggressiveAdaptiveHashJoin() {
    return getBool(ODPS_OPTIMIZER_AGGRESSIVE_ADAPTIVE_HASH_JOIN_ENABLE, false);
  }

  public boolean enableMergeJoinDegeneratedToHashJoin() {
    return getBool(ODPS_OPTIMIZER_MERGE_JOIN_TO_HASH_JOIN_ENABLE, false);
  }

  public boolean getEnableAdaptiveSkewExec() {
    return getBool(ODPS_OPTIMIZER_ADAPTIVE_SKEW_EXEC_ENABLE, false);
  }

  public boolean getEnableAdaptiveSkewExecMultiInput() {
    return getBool(ODPS_OPTIMIZER_ADAPTIVE_SKEW_EXEC_MULTI_INPUT_ENABLE, false);
  }

  /**
   * Reads odps.task.instance.name, returning "" when absent.
   */
  public String getJobId() {
    return get(ODPS_TASK_INSTANCE_NAME, "");
  }

  /**
   * Reads only the odps2 jobconf key; its enforce variant is a separate key read by the next
   * getter.
   */
  public boolean enableNewGenJobConf() {
    return getBool(ODPS_SQL_JOBCONF_ODPS2, false);
  }

  public boolean enforceEnableNewGenJobConf() {
    return getBool(ODPS_SQL_JOBCONF_ODPS2_ENFORCE, false);
  }

  public boolean enableDag2() {
    return getBool(ODPS_OPTIMIZER_DAG2_ENABLE, false);
  }

  public boolean enableServiceMode() {
    return getBool(ODPS_OPTIMIZER_SERVICE_MODE_ENABLE, false);
  }

  /**
   * Boolean read, false unless the key holds "true".
   */
  public boolean isOffline() {
    return getBool(ODPS_OPTIMIZER_OFFLINE, false);
  }

  /**
   * Reads the odps.compiler.playback key, false by default.
   */
  public boolean isPlayback() {
    return getBool(ODPS_COMPILER_PLAYBACK, false);
  }

  public boolean clearPlan() {
    return getBool(ODPS_OPTIMIZER_CLEAR_PLAN, false);
  }

  public boolean enableJdy() {
    return getBool(ODPS_OPTIMIZER_JDY_ENABLE, false);
  }

  public boolean enableSession2() {
    return getBool(ODPS_SQL_SESSION_VERSION2, false);
  }

  public boolean sessionSupportUdf() {
    return getBool(ODPS_SQL_SESSION_SUPPORT_UDF, false);
  }

  public boolean sessionSupportUdfInMap() {
    return getBool(ODPS_SQL_SESSION_SUPPORT_UDF_IN_MAP, false);
  }

  public String getSessionFunctionBlackList() {
    return get(ODPS_SQL_SESSION_FUNCTION_BLACK_LIST, "");
  }

  public boolean enableShortQueryAcceleration() {
    return getBool(ODPS_TASK_SQL_SQA_ENABLE, false);
  }

  public boolean forceShortQueryAcceleration() {
    return getBool(ODPS_OPTIMIZER_SQA_FORCE, false);
  }

  public boolean delaySqaDetect() {
    return getBool(ODPS_OPTIMIZER_SQA_DELAY_DETECT, false);
  }

  /**
   * Returns DEFAULT when absent or blank; "fdc" gives FDC.
   */
  public SqaResultMode getSqaResultMode() {
    return getEnum(ODPS_OPTIMIZER_SQA_RESULT_MODE, SqaResultMode.class, SqaResultMode.DEFAULT);
  }

  /**
   * Returns -1 when the key is absent or blank.
   */
  public int getDDLTimeout() {
    return getInteger(ODPS_OPTIMIZER_DDL_TIMEOUT, -1);
  }

  /**
   * Returns the raw plan text, "" when absent; isHBOPlanAvailable tests this value for emptiness.
   */
  public String getHBOPlan() {
    return get(ODPS_OPTIMIZER_HBO_PLAN, "");
  }

  public boolean isHBODisableDynamicFilter() {
    return getBool(ODPS_OPTIMIZER_HBO_DISABLE_DYNAMIC_FILTER, false);
  }

  public boolean isHBODisableDynamicParallelism() {
    return getBool(ODPS_OPTIMIZER_HBO_DISABLE_DYNAMIC_PARALLELISM, false);
  }

  /**
   * Boolean read, false by default; separate from the aggressive partial apply key read next.
   */
  public boolean enablePartialApply() {
    return getBool(ODPS_OPTIMIZER_HBO_PARTIAL_APPLY_ENABLE, false);
  }

  public boolean enableAggressivePartialApply() {
    return getBool(ODPS_OPTIMIZER_HBO_AGGRESSIVE_PARTIAL_APPLY_ENABLE, false);
  }

  public boolean enableAggressiveHintApply() {
    return getBool(ODPS_OPTIMIZER_HBO_AGGRESSIVE_HINT_APPLY_ENABLE, false);
  }

  /**
   * Returns the raw comma separated string, "" when absent.
   */
  public String getPriorityBlackListOfHBOPartialApply() {
    return get(ODPS_OPTIMIZER_HBO_PARTIAL_APPLY_PRIORITY_BLACK_LIST, "");
  }

  public boolean enableOperatorStatsViaHbo() {
    return getBool(ODPS_OPTIMIZER_HBO_OPERATOR_STATS_ENABLE, false);
  }

  public boolean enableOperatorSignatureCollect() {
    return getBool(ODPS_OPTIMIZER_STATS_OPERATOR_SIGNATURE, false);
  }

  /**
   * Integer read with a default of 10000.
   */
  public int getMaxOperatorSignatureNum() {
    return getInteger(ODPS_OPTIMIZER_OPERATOR_SIGNATURE_MAX_NUM, 10000);
  }

  /**
   * Integer read with a default of 1000.
   */
  public int getOperatorSignatureCountThreshold() {
    return getInteger(ODPS_OPTIMIZER_OPERATOR_SIGNATURE_COUNT_THRESHOLD, 1000);
  }

}
