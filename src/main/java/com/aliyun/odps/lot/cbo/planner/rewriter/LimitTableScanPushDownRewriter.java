/*
 * Finds table scans that only feed global limits and rewrites them into limited scans, optionally
 * over single-stream tables. The pre-order visit starts a LimitGroup at each global limit Sort and
 * at each matching singleton streamline read/write pair. It hands the group down only through
 * streamline writes, projects and eligible scans, so a scan below any other node gets an invalid
 * group. go first builds the node-to-parent mapping and reads the config, then runs the visit,
 * then rebuilds each candidate scan and swaps it into every parent. When the new table is
 * singleton, the streamline reads above the scan become plain Sorts.
 */
package com.aliyun.odps.lot.cbo.planner.rewriter;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.planner.InputReplacerVisitor;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalLocalTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalSort;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.aliyun.odps.lot.cbo.type.OdpsRelDataTypeFactory;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import org.apache.calcite.plan.RelOptTable;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.sql.type.SqlTypeName;

public class LimitTableScanPushDownRewriter extends InputReplacerVisitor {
  @Override
  public String getActionName() {
    return "LimitTableScanSigletonRewriter";
  }

  /**
   * Records which limit nodes sit above a branch and how many rows they need in total; limit equal
   * to INF marks the group unusable, and no method makes an invalid group valid again.
   */
  private static class LimitGroup {
    public static long INF = -1;
    // topLimitNode: limit nodes above this branch; limit: sum of their limit + offset, INF when invalid
    Set<RelNode> topLimitNode = Sets.newHashSet();
    long limit = 0;

    public void addNodes(RelNode node, long limit) {
      if (!isValid()) {
        return;
      }
      if (limit == INF) {
        setInvalid();
        return;
      }
      // Each limit node counts once, so reaching the same Sort twice through a shared subtree does
      // not double its rows.
      if (topLimitNode.add(node)) {
        //如果没有重复就加合法
        addLimit(limit);
      }
    }

    public boolean isValid() {
      return limit != INF;
    }

    private void addLimit(long limit) {
      if (isValid()) {
        this.limit = limit + this.limit;
        // A sum that overflows past Long.MAX_VALUE turns negative and invalidates the group.
        if (this.limit < 0L) {
          setInvalid();
        }
      }
    }

    /**
     * Adds the other group's total once for each of its nodes not yet present; e.g. a scan reached
     * from a LIMIT 10 branch and then from a LIMIT 20 branch ends with limit 30.
     */
    public void addNodes(LimitGroup group) {
      if (!isValid()) {
        return;
      }
      if (!group.isValid()) {
        setInvalid();
        return;
      }
      for (RelNode node : group.topLimitNode) {
        if (this.topLimitNode.add(node)) {
          addLimit(group.limit);
        }
      }
    }

    public void setInvalid() {
      limit = INF;
    }
  }

  OdpsRelOptUtils.RelNode2ParentMapping mapping = new OdpsRelOptUtils.RelNode2ParentMapping();
  OptimizerConfig config;

  Map<RelNode, LimitGroup> globalLimitBranchNode = Maps.newHashMap();

  Set<OdpsPhysicalTableScan> needRewriteTs = Sets.newHashSet();

  private boolean verifyTableScan(OdpsPhysicalTableScan scan) {
    // verify table scan trait distribution and collation
    return verifyTableScanTrait(scan) &&
           // verify multi partition table that does not support singleton
           !OdpsRelOptUtils.multiPartitionNotSupportSingleton(OdpsRelContext.getInstance(scan.getCluster()).getConfig(), (OdpsRelOptTable) scan.getTable());
  }

  private boolean verifyTableScanTrait(OdpsPhysicalTableScan node) {
    RelDistribution distribution = node.getTraitSet().getTrait(RelDistributionTraitDef.INSTANCE);
    RelCollation collation = node.getTraitSet().getTrait(RelCollationTraitDef.INSTANCE);
    return (distribution.getType() == RelDistribution.Type.ANY ||
            distribution.getType() == RelDistribution.Type.SINGLETON) &&
           // check collation is empty
           (collation.getFieldCollations() == null || collation.getFieldCollations().isEmpty());
  }

  @Override
  public void visit(RelNode node, int ordinal, RelNode parent) {
    if (node instanceof OdpsPhysicalSort) {
      // 从根节点开始查找limit(含offset),并传递
      OdpsPhysicalSort sort = (OdpsPhysicalSort) node;
      // Only a Sort that is both a global limit and a limit starts a group; its row need is fetch
      // plus offset, e.g. LIMIT 10 OFFSET 5 gives 15.
      if (OdpsRelOptUtils.isGlobalLimit(sort) && OdpsRelOptUtils.isLimit(sort)) {
        long sl = (Long) OdpsRelOptUtils.getLiteralPrimitive((RexLiteral) sort.fetch);
        RexLiteral offset = (RexLiteral) sort.offset;
        if (offset != null) {
          sl += (Long) OdpsRelOptUtils.getLiteralPrimitive(offset);
        }
        // do limit merge here
        globalLimitBranchNode.computeIfAbsent(sort, (s) -> new LimitGroup()).addNodes(sort, sl);
      }
    } else if (node instanceof OdpsPhysicalStreamlineRead) {
      // check if it is full limit (with offset)
      OdpsPhysicalStreamlineRead slr = (OdpsPhysicalStreamlineRead) node;
      // A singleton, unsorted read with a positive limit counts as a limit only over a write with
      // the same properties and the same limit plus offset total; the group is keyed on the read.
      if (slr.getDistribution().getType() == RelDistribution.Type.SINGLETON &&
          slr.getCollation().getFieldCollations().isEmpty() &&
          slr.getLimit() > 0 && slr.getInput() instanceof OdpsPhysicalStreamlineWrite) {
        // to filter out from table scan limit merge situation
        // check if it is full limit
        OdpsPhysicalStreamlineWrite slw = (OdpsPhysicalStreamlineWrite)slr.getInput();
        if (slw.getDistribution().getType() == RelDistribution.Type.SINGLETON &&
            slw.getCollation().getFieldCollations().isEmpty() &&
            slw.getLimit() > 0 &&
            slr.getLimit() + slr.getOffset() == slw.getLimit() + slw.getOffset()) {
          globalLimitBranchNode.computeIfAbsent(slr, (s) -> new LimitGroup())
                               .addNodes(slr, slr.getLimit() + slr.getOffset());
        }
      }
    } else if (node instanceof OdpsPhysicalStreamlineWrite ||
               node instanceof OdpsPhysicalProject ||
               (node instanceof OdpsPhysicalTableScan
                && !(node instanceof OdpsPhysicalLocalTableScan) && verifyTableScan((OdpsPhysicalTableScan) node))) {
      // 不需要加入该表的局部limit,直接将父节点的limit信息也传递给本节点
      // 不能改写的当前节点计算出不能改写的原因,其所有儿子节点也全部不可以改写
      // 只有Exchange,Project,TS三种Node可以往下传递
      if (globalLimitBranchNode.containsKey(parent) &&
          globalLimitBranchNode.get(parent).isValid()) {
        globalLimitBranchNode.computeIfAbsent(node, (n) -> new LimitGroup()).addNodes(globalLimitBranchNode.get(parent));
        // The merge can leave this node invalid through overflow or an earlier invalid path, and
        // then every already-grouped input below it is invalidated too.
        if (!globalLimitBranchNode.get(node).isValid()) {
          setInputGroupInvalid(node);
        }
      } else {
        // parent's limit is invalid, we need to set children into invalid
        globalLimitBranchNode.computeIfAbsent(node, (n) -> new LimitGroup()).setInvalid();
        setInputGroupInvalid(node);
      }
      // A scan reached through an invalid path is dropped even if an earlier path added it, so a
      // scan stays a candidate only while every path to it carries a valid group.
      if (node instanceof OdpsPhysicalTableScan) {
        // check if need rewrite
        if (globalLimitBranchNode.containsKey(node) &&
            globalLimitBranchNode.get(node).isValid()) {
          needRewriteTs.add((OdpsPhysicalTableScan)node);
        } else {
          needRewriteTs.remove(node);
        }
      }
    }
    // Inputs are visited after the node itself, so each child finds its parent's group already in
    // place.
    super.visit(node, ordinal, parent);
  }

  /**
   * Recursion stops at inputs without a group; those are not yet visited and take the invalid
   * state from their parent when they are.
   */
  private void setInputGroupInvalid(RelNode node) {
    for (RelNode input : node.getInputs()) {
      if (globalLimitBranchNode.containsKey(input)) {
        globalLimitBranchNode.get(input).setInvalid();
        setInputGroupInvalid(input);
      }
    }
  }

  @Override
  public RelNode go(RelNode root) {
    // The parent mapping must exist before the rewrite loop, since generateNewTableScan and each
    // replacement look up a node's parents through it.
    mapping.go(root);
    config = OdpsRelContext.getInstance(root.getCluster()).getConfig();
    super.go(root);
    for (OdpsPhysicalTableScan ts : needRewriteTs) {
      OdpsPhysicalTableScan newTS = generateNewTableScan(ts);
      if (newTS == null) {
        continue;
      }
      rewriteTSParents(ts, newTS);
    }
    return root;
  }

  private void rewriteTSParents(OdpsPhysicalTableScan oldTS, OdpsPhysicalTableScan newTS) {
    // Iterates over a copy of the parent collection, since replaceInput is handed the same mapping
    // it is read from.
    for (RelNode parent : Lists.newArrayList(mapping.getParents(oldTS))) {
      replaceInput(parent, oldTS, newTS, mapping);
    }
    // Only when the rebuilt scan's table is singleton are the streamline reads in its group
    // replaced; Sort nodes in the group are left unchanged.
    if (newTS.getTable().getDistribution() == OdpsRelDistributions.SINGLETON) {
      // need to handle lower nodes, add more limit
      rewriteLimitNode(globalLimitBranchNode.get(oldTS).topLimitNode);
    }
  }

  private void rewriteLimitNode(Set<RelNode> nodes) {
    for (RelNode node : nodes) {
      if (node instanceof OdpsPhysicalStreamlineRead) {
        OdpsPhysicalStreamlineRead slr = (OdpsPhysicalStreamlineRead) node;
        OdpsPhysicalStreamlineWrite slw = (OdpsPhysicalStreamlineWrite)slr.getInput();
        // The read and its write are replaced by one Sort placed directly over the write's input,
        // keeping the read's collation and its offset and fetch as BIGINT literals.
        RelNode newSort = OdpsPhysicalSort.create(slw.getInput(), slr.getCollation(),
                                                  slr.getCluster().getRexBuilder().makeLiteral(slr.getOffset(),
                                                                                               OdpsRelDataTypeFactory.INSTANCE.createSqlType(SqlTypeName.BIGINT),
                                                                                               false),
                                                  slr.getCluster().getRexBuilder().makeLiteral(slr.getLimit(),
                                                                                               OdpsRelDataTypeFactory.INSTANCE.createSqlType(SqlTypeName.BIGINT),
                                                                                               false));
        for (RelNode parent : Lists.newArrayList(mapping.getParents(slr))) {
          replaceInput(parent, slr, newSort, mapping);
        }
      }
    }
  }

  private OdpsPhysicalTableScan generateNewTableScan(OdpsPhysicalTableScan ts) {
    // Validity is checked again because setInputGroupInvalid can invalidate a scan's group after
    // the scan was added to the candidates.
    if (!globalLimitBranchNode.get(ts).isValid()) {
      return null;
    }
    // verify parent
    for (RelNode parent : mapping.getParents(ts)) {
      if (globalLimitBranchNode.containsKey(parent) &&
          globalLimitBranchNode.get(parent).isValid()) {
        continue;
      } else {
        return null;
      }
    }
    // The total row need must not exceed the configured pushdown threshold; e.g. limits 10 and 20
    // over one scan give 30, which is compared against it.
    long limit = globalLimitBranchNode.get(ts).limit;
    if (limit > config.getOdpsOptimizerLimitPushdownThreshold()) {
      return null;
    }

    RelCollation collation = ts.getTraitSet().getTrait(RelCollationTraitDef.INSTANCE);
    RelOptTable newTable;
    // A positive singleton threshold turns a table with ANY distribution into a SINGLETON copy
    // with the scan's collation; otherwise the table is kept and only the limit is added.
    if (config.getSingletonThreshold() > 0.0 &&
        ts.getTable().getDistribution().getType() == RelDistribution.Type.ANY) {
      newTable = ((OdpsRelOptTable) ts.getTable()).copy(OdpsRelDistributions.SINGLETON, collation);
    } else {
      newTable = ts.getTable();
    }
    return OdpsPhysicalTableScan.create(ts.getCluster(), newTable, limit);
  }
}
