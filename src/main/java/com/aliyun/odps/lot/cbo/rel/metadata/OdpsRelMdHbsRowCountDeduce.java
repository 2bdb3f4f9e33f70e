/*
 * Derives a row count for each operator in a plan tree from real statistics recorded on some
 * operators. It walks from a node down to its inputs through the metadata query and scales the
 * planner's own estimates. Calcite's reflective provider dispatches each call to the overload
 * matching the node's class, and these route to a leaf, single-input or multi-input routine. A
 * node with statistics stops the descent and registers its count as the current base in the shared
 * HbsRowCountDeduceInfo. Nodes above it turn their estimate into a deduced count through that
 * object and record it per node. A false from any input propagates straight up, so deduction
 * succeeds only if every node on the path is handled.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.rel.OdpsLimitRange;
import com.aliyun.odps.lot.cbo.rel.OdpsSort;
import com.aliyun.odps.lot.cbo.rel.core.AdhocSink;
import com.aliyun.odps.lot.cbo.rel.core.Materialize;
import com.aliyun.odps.lot.cbo.rel.core.Spool;
import com.aliyun.odps.lot.cbo.rel.core.TableSink;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalAggregate;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalWindowLimitFilter;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractQueryableTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.MultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsExpand;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalBufferOperator;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalConditionalTreeAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalDynamicFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalGroupedTopNFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalHashAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalMetaCollector;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalSortedAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalUniquenessValidator;
import com.aliyun.odps.lot.cbo.rel.odps.UserDefinedMultiJoin;

import java.util.List;

import org.apache.calcite.linq4j.tree.Types;
import org.apache.calcite.plan.volcano.RelSubset;
import org.apache.calcite.plan.volcano.VolcanoPlanner;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Exchange;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.Sort;
import org.apache.calcite.rel.core.TableFunctionScan;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.core.Union;
import org.apache.calcite.rel.core.Values;
import org.apache.calcite.rel.core.Window;
import org.apache.calcite.rel.metadata.CyclicMetadataException;
import org.apache.calcite.rel.metadata.MetadataDef;
import org.apache.calcite.rel.metadata.MetadataHandler;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.util.Util;

/**
 * 根据已有的统计行数推算各算子的行数
 */
public class OdpsRelMdHbsRowCountDeduce
    implements MetadataHandler<OdpsMetadata.HbsRowCountDeduce> {

  /**
   * Binds the metadata method getRelNodeHbsRowCountDeduce, which takes an HbsRowCountDeduceInfo
   * argument, to this handler. Calcite's reflective dispatch then picks the overload whose first
   * parameter best matches the node's runtime class.
   */
  public static final RelMetadataProvider SOURCE =
      ReflectiveRelMetadataProvider.reflectiveSource(
          Types.lookupMethod(
              OdpsMetadata.HbsRowCountDeduce.class, "getRelNodeHbsRowCountDeduce", HbsRowCountDeduceInfo.class),
          new OdpsRelMdHbsRowCountDeduce());

  @Override
  public MetadataDef<OdpsMetadata.HbsRowCountDeduce> getDef() {
    return OdpsMetadata.HbsRowCountDeduce.DEF;
  }

  /**
   * Fallback for any node type without its own overload. Returning false makes every caller up the
   * chain return false, so a plan containing such a node cannot be deduced.
   */
  public Boolean getRelNodeHbsRowCountDeduce(RelNode relNode, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {

    return false;
  }

  /**
   * A subset stands for a group of equivalent nodes, so the descent continues into the best chosen
   * node, or into the original node when no best has been picked yet.
   */
  public Boolean getRelNodeHbsRowCountDeduce(RelSubset subset, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {

    assert mq instanceof OdpsRelMetadataQuery;
    RelNode relNode;
    try {
      relNode = Util.first(subset.getBest(), subset.getOriginal());
      boolean deduce = ((OdpsRelMetadataQuery)mq).getRelNodeHbsRowCountDeduce(relNode, hbsRowCountDeduceInfo);
      if (!deduce) {
        return false;
      }
    } catch (CyclicMetadataException e) {
      //此处为了规避cycle 异常,直接返回
    }
    // Reached both on success and when the descent hit a metadata cycle. In the cycle case true is
    // returned although nothing was registered for this branch.
    return true;

  }

  /**
   * Sinks, pass-through operators, filters, aggregates and the other single-input nodes below all
   * share one routine, which reads only input 0.
   */
  public Boolean getRelNodeHbsRowCountDeduce(TableSink rel, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {
    return singleInputRelHbsRowCountDeduce(rel, mq, hbsRowCountDeduceInfo);
  }

  public Boolean getRelNodeHbsRowCountDeduce(AdhocSink rel, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {
    return singleInputRelHbsRowCountDeduce(rel, mq, hbsRowCountDeduceInfo);
  }

  public Boolean getRelNodeHbsRowCountDeduce(OdpsPhysicalStreamlineRead rel, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {
    return singleInputRelHbsRowCountDeduce(rel, mq, hbsRowCountDeduceInfo);
  }

  public Boolean getRelNodeHbsRowCountDeduce(OdpsPhysicalStreamlineWrite rel, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {

    return singleInputRelHbsRowCountDeduce(rel, mq, hbsRowCountDeduceInfo);
  }

  public Boolean getRelNodeHbsRowCountDeduce(Sort rel, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {

    return singleInputRelHbsRowCountDeduce(rel, mq, hbsRowCountDeduceInfo);
  }

  public Boolean getRelNodeHbsRowCountDeduce(Spool rel, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {
    return singleInputRelHbsRowCountDeduce(rel, mq, hbsRowCountDeduceInfo);
  }

  public Boolean getRelNodeHbsRowCountDeduce(Materialize rel, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {
    return singleInputRelHbsRowCountDeduce(rel, mq, hbsRowCountDeduceInfo);
  }

  public Boolean getRelNodeHbsRowCountDeduce(Project rel, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {
    return singleInputRelHbsRowCountDeduce(rel, mq, hbsRowCountDeduceInfo);
  }

  public Boolean getRelNodeHbsRowCountDeduce(OdpsPhysicalUniquenessValidator rel, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {
    return singleInputRelHbsRowCountDeduce(rel, mq, hbsRowCountDeduceInfo);
  }

  public Boolean getRelNodeHbsRowCountDeduce(OdpsPhysicalBufferOperator rel, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {
    return singleInputRelHbsRowCountDeduce(rel, mq, hbsRowCountDeduceInfo);
  }

  public Boolean getRelNodeHbsRowCountDeduce(OdpsPhysicalConditionalTreeAggregate rel, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {
    return singleInputRelHbsRowCountDeduce(rel, mq, hbsRowCountDeduceInfo);
  }

  public Boolean getRelNodeHbsRowCountDeduce(Filter rel, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {
    return singleInputRelHbsRowCountDeduce(rel, mq, hbsRowCountDeduceInfo);
  }

  public Boolean getRelNodeHbsRowCountDeduce(OdpsPhysicalMetaCollector rel, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {
    return singleInputRelHbsRowCountDeduce(rel, mq, hbsRowCountDeduceInfo);
  }

  public Boolean getRelNodeHbsRowCountDeduce(OdpsPhysicalGroupedTopNFilter rel, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {
    return singleInputRelHbsRowCountDeduce(rel, mq, hbsRowCountDeduceInfo);
  }

  public Boolean getRelNodeHbsRowCountDeduce(Window rel, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {
    return singleInputRelHbsRowCountDeduce(rel, mq, hbsRowCountDeduceInfo);
  }

  public Boolean getRelNodeHbsRowCountDeduce(OdpsExpand rel, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {
    return singleInputRelHbsRowCountDeduce(rel, mq, hbsRowCountDeduceInfo);
  }

  public Boolean getRelNodeHbsRowCountDeduce(OdpsLogicalWindowLimitFilter rel, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {
    return singleInputRelHbsRowCountDeduce(rel, mq, hbsRowCountDeduceInfo);
  }

  public Boolean getRelNodeHbsRowCountDeduce(OdpsLogicalAggregate rel, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {
    return singleInputRelHbsRowCountDeduce(rel, mq, hbsRowCountDeduceInfo);
  }

  public Boolean getRelNodeHbsRowCountDeduce(OdpsPhysicalSortedAggregate rel, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {
    return singleInputRelHbsRowCountDeduce(rel, mq, hbsRowCountDeduceInfo);
  }

  public Boolean getRelNodeHbsRowCountDeduce(OdpsPhysicalHashAggregate rel, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {
    return singleInputRelHbsRowCountDeduce(rel, mq, hbsRowCountDeduceInfo);
  }

  public Boolean getRelNodeHbsRowCountDeduce(AbstractAggregate rel, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {
    return singleInputRelHbsRowCountDeduce(rel, mq, hbsRowCountDeduceInfo);
  }

  public Boolean getRelNodeHbsRowCountDeduce(Exchange rel, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {
    return singleInputRelHbsRowCountDeduce(rel, mq, hbsRowCountDeduceInfo);
  }

  public Boolean getRelNodeHbsRowCountDeduce(OdpsPhysicalDynamicFilter rel, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {
    return singleInputRelHbsRowCountDeduce(rel, mq, hbsRowCountDeduceInfo);
  }


  /**
   * Nodes that can have several inputs: each input is deduced in turn before the node itself.
   */
  public Boolean getRelNodeHbsRowCountDeduce(Union rel, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {
    return multiInputRelHbsRowCountDeduce(rel, mq, hbsRowCountDeduceInfo);
  }

  public Boolean getRelNodeHbsRowCountDeduce(UserDefinedMultiJoin rel, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {
    return multiInputRelHbsRowCountDeduce(rel, mq, hbsRowCountDeduceInfo);
  }

  public Boolean getRelNodeHbsRowCountDeduce(OdpsMultiJoin rel, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {
    return multiInputRelHbsRowCountDeduce(rel, mq, hbsRowCountDeduceInfo);
  }

  public Boolean getRelNodeHbsRowCountDeduce(MultiJoin rel, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {
    return multiInputRelHbsRowCountDeduce(rel, mq, hbsRowCountDeduceInfo);
  }

  /**
   * A table function scan may have no inputs. In that case the input loop is skipped and only the
   * node's own estimate is scaled.
   */
  public Boolean getRelNodeHbsRowCountDeduce(TableFunctionScan rel, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {
    return multiInputRelHbsRowCountDeduce(rel, mq, hbsRowCountDeduceInfo);
  }


  /**
   * Leaves have no input to descend into, so they always succeed.
   */
  public Boolean getRelNodeHbsRowCountDeduce(TableScan rel, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {

    return leafRelHbsRowCountDeduce(rel, mq, hbsRowCountDeduceInfo);
  }

  public Boolean getRelNodeHbsRowCountDeduce(Values rel, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {

    return leafRelHbsRowCountDeduce(rel, mq, hbsRowCountDeduceInfo);
  }

  public Boolean getRelNodeHbsRowCountDeduce(AbstractQueryableTableScan rel, RelMetadataQuery mq,
                                             HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {

    return leafRelHbsRowCountDeduce(rel, mq, hbsRowCountDeduceInfo);
  }

  /**
   * Leaf routine. A statistics count is used as it is. Otherwise the planner estimate stands in
   * and, unlike the statistics case, is also stored as this node's deduced count. Either way the
   * value becomes the base that ancestors scale from.
   */
  private Boolean leafRelHbsRowCountDeduce(RelNode rel, RelMetadataQuery mq,
                                            HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {

    Double rowCount = OdpsRelMdUtils.getRowCountFromStats(rel);
    if (rowCount == null) {
      rowCount = mq.getRowCount(rel);
      hbsRowCountDeduceInfo.putRelNode2RowCount(rel, rowCount);
    }
    hbsRowCountDeduceInfo.registerSucceedNodeStatsRowCount(rowCount);
    return true;
  }

  /**
   * Single-input routine. The input must be deduced first, because that recursion is what leaves a
   * base count in the info object for this node to scale.
   */
  private Boolean singleInputRelHbsRowCountDeduce(RelNode rel, RelMetadataQuery mq,
                                                  HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {
    OdpsRelMetadataQuery odpsMq = (OdpsRelMetadataQuery) mq;
    //如果当前算子存在统计值信息,则直接登记该行数
    Double rowCountFromStats = OdpsRelMdUtils.getRowCountFromStats(rel);
    // Real statistics win over any deduction and end the descent here. The node itself is not put
    // in the per-node map.
    if (rowCountFromStats != null) {
      hbsRowCountDeduceInfo.registerSucceedNodeStatsRowCount(rowCountFromStats);
      return true;
    }

    //当前算子只有一个输入
    RelNode input = rel.getInput(0);
    // Goes back through the metadata query so that the input, possibly a RelSubset, is dispatched
    // to its own overload.
    Boolean inputDeduce = odpsMq.getRelNodeHbsRowCountDeduce(input, hbsRowCountDeduceInfo);
    if (!inputDeduce) {
      return false;
    }
    // Without a base count there is nothing to scale from, so the node is treated as not
    // deducible.
    if (hbsRowCountDeduceInfo.getSucceedNodeStatsRowCount() == null) {
      return false;
    }
    //使用当前算子的数据比例通过succeedNodeStatsRowCount 推算出当前节点的行数
    Double rowCount = mq.getRowCount(rel);

    //根据行数比例推算的值
    Double deduceRowCount = hbsRowCountDeduceInfo.computeMiddleStatsRowCount(rowCount);
    // A positive limit caps the output exactly, so it replaces the scaled value and also becomes
    // the new base for ancestors. For example, a global sort with fetch 10 over a scaled 5000 rows
    // records 10. A scaled value, by contrast, is stored for this node but never registered as a
    // base.
    Double limitValue = getLimitValue(rel);
    if (limitValue != null) {
      hbsRowCountDeduceInfo.registerSucceedNodeStatsRowCount(limitValue);
      hbsRowCountDeduceInfo.putRelNode2RowCount(rel, limitValue);
    } else {
      hbsRowCountDeduceInfo.putRelNode2RowCount(rel, deduceRowCount);
    }
    // The input and this node each get a null entry keyed by their planner subset, through the
    // helper below.
    recordSubSetForClearCache(hbsRowCountDeduceInfo, input);
    recordSubSetForClearCache(hbsRowCountDeduceInfo, rel);
    return true;
  }

  /**
   * Puts a null entry for the RelSubset that holds the node: the node itself if it is already a
   * subset, else the subset the Volcano planner has registered it in. Nodes under another planner,
   * or not yet in any subset, get nothing.
   */
  private void recordSubSetForClearCache(HbsRowCountDeduceInfo hbsRowCountDeduceInfo, RelNode rel) {
    if (rel instanceof RelSubset) {
      hbsRowCountDeduceInfo.putRelNode2RowCount(rel, null);
    } else if (rel.getCluster().getPlanner() instanceof VolcanoPlanner) {
      VolcanoPlanner planner = (VolcanoPlanner)rel.getCluster().getPlanner();
      if (planner != null && planner.getSubset(rel) != null) {
        RelSubset subset = planner.getSubset(rel);
        hbsRowCountDeduceInfo.putRelNode2RowCount(subset, null);
      }
    }
  }

  /**
   * Multi-input routine. A statistics count on the node still short-cuts everything. Otherwise
   * each input is deduced in order, and the first failing input makes the whole node fail.
   */
  private Boolean multiInputRelHbsRowCountDeduce(RelNode rel, RelMetadataQuery mq,
                                                  HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {
    OdpsRelMetadataQuery odpsMq = (OdpsRelMetadataQuery) mq;
    Double rowCountFromStats = OdpsRelMdUtils.getRowCountFromStats(rel);
    if (rowCountFromStats != null) {
      hbsRowCountDeduceInfo.registerSucceedNodeStatsRowCount(rowCountFromStats);
      return true;
    }
    List<RelNode> inputs = rel.getInputs();
    // The caller's precursor values are saved here because the loop overwrites them for every
    // input.
    Double outerUpStatsRowCount = hbsRowCountDeduceInfo.getPrecursorNodeStatsRowCount();
    Double outerUpEstimateRowCount = hbsRowCountDeduceInfo.getPrecursorNodeEstimateRowCount();
    for(RelNode relNode : inputs) {
      Double inputRowCount = mq.getRowCount(relNode);
      // Before each input's descent, both precursor values are set to that input's own planner
      // estimate.
      hbsRowCountDeduceInfo.setPrecursorNodeStatsRowCount(inputRowCount);
      hbsRowCountDeduceInfo.setPrecursorNodeEstimateRowCount(inputRowCount);
      Boolean inputDeduce = odpsMq.getRelNodeHbsRowCountDeduce(relNode, hbsRowCountDeduceInfo);
      if (!inputDeduce) {
        return false;
      }
      recordSubSetForClearCache(hbsRowCountDeduceInfo, relNode);
    }
    //还原outer 值
    hbsRowCountDeduceInfo.setPrecursorNodeStatsRowCount(outerUpStatsRowCount);
    // The saved values are put back so that the caller sees its own context again after all inputs
    // are done.
    hbsRowCountDeduceInfo.setPrecursorNodeEstimateRowCount(outerUpEstimateRowCount);

    // The node's own estimate is scaled by the ratio held in the info object. Like a statistics
    // count, it is then registered as the base for ancestors.
    Double rowCount = mq.getRowCount(rel);
    rowCount = preProcess(rel, rowCount, hbsRowCountDeduceInfo);
    hbsRowCountDeduceInfo.registerSucceedNodeStatsRowCount(rowCount);
    hbsRowCountDeduceInfo.putRelNode2RowCount(rel, rowCount);

    recordSubSetForClearCache(hbsRowCountDeduceInfo, rel);
    return true;
 }

 /**
  * Every type routed to the multi-input routine appears in this list, so each result there is
  * ratio-scaled. A type routed there without being listed keeps its raw estimate.
  */
 private Double preProcess(RelNode rel, Double rowCount, HbsRowCountDeduceInfo hbsRowCountDeduceInfo) {
    if (rel instanceof MultiJoin
        || rel instanceof OdpsMultiJoin
        || rel instanceof UserDefinedMultiJoin
        || rel instanceof TableFunctionScan
        || rel instanceof Union) {
      return hbsRowCountDeduceInfo.computeMiddleStatsRowCountByRatio(rowCount);
    }
    return rowCount;
 }




  /**
   * Returns an exact output bound only for a streamline read with a positive limit, or for an
   * OdpsSort whose limit range is GLOBAL with a positive fetch. A limit of 0 or below, or a
   * non-global sort, yields null, and the ratio-scaled count is used instead.
   */
  private Double getLimitValue(RelNode relNode) {
    if (relNode instanceof OdpsPhysicalStreamlineRead) {
      OdpsPhysicalStreamlineRead streamlineRead = (OdpsPhysicalStreamlineRead) relNode;
      long limit =  streamlineRead.getLimit();
      if (limit > 0){
        return (double)limit;
      }
    }
    if (relNode instanceof OdpsSort) {
      OdpsSort sort = (OdpsSort) relNode;
      if (sort.getLimitRange() == OdpsLimitRange.GLOBAL) {
        int limit = RexLiteral.intValue(sort.fetch);
        if (limit > 0) {
          return (double)limit;
        }
      }
    }
    return null;
  }

}
