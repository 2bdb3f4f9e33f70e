/*
 * A single-input relational node holding several projection lists over its input, each laid out
 * against an output row type that is supplied by the caller rather than derived. getCommonProjects
 * finds the columns whose expression is the same in every list, computeSelfCost prices the node at
 * its row count, and explainTerms prints every list with the output field names.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptCost;
import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.SingleRel;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;

public class OdpsExpand extends SingleRel {
  protected final List<List<RexNode>> projects;
  /**
   * Returned as-is by deriveRowType; field i names position i of every projection list.
   */
  protected RelDataType outputRowType;
  /**
   * Stored and passed in by the constructor but not read by any method here.
   */
  protected final int expandIdIndex;

  public OdpsExpand(
    RelOptCluster cluster,
    RelTraitSet traits,
    RelNode input,
    RelDataType outputRowType,
    List<List<RexNode>> projects,
    int expandIdIndex) {
    super(cluster, traits, input);
    this.expandIdIndex = expandIdIndex;
    this.projects = projects;
    this.outputRowType = outputRowType;
  }

  public List<List<RexNode>> getProjects() {
    return projects;
  }

  /**
   * Returns each column position whose expression is equal in all lists, paired with that
   * expression; e.g. [[$0,$1,1],[$0,$2,2]] gives only (0,$0). Reads the width from the first list,
   * so projects must not be empty.
   */
  public List<Ord<RexNode>> getCommonProjects() {
    List<Ord<RexNode>> ret = new ArrayList<>();
    for (int colOrdinal = 0; colOrdinal < projects.get(0).size(); colOrdinal++) {
      RexNode rexNode;
      RexNode first = null;
      for (List<RexNode> project : projects) {
        rexNode = project.get(colOrdinal);
        if (first == null) {
          first = rexNode;
        } else if (!first.equals(rexNode)){
          first = null;
          break;
        }
      }
      if (first != null) {
        ret.add(new Ord<>(colOrdinal, first));
      }
    }
    return ret;
  }

  @Override
  protected RelDataType deriveRowType() {
    return outputRowType;
  }

  @Override
  public RelOptCost computeSelfCost(RelOptPlanner planner,
    RelMetadataQuery mq) {
    // Both row and CPU cost equal the estimated row count, and I/O is zero.
    double rowCnt = mq.getRowCount(this);
    return planner.getCostFactory().makeCost(rowCnt, rowCnt, 0);
  }

  @Override
  public RelWriter explainTerms(RelWriter pw) {
    // Output looks like {a=$0,b=1},{a=$0,b=2}: input refs by name, literals by raw value, other
    // expressions by their string form.
    List<String> names = outputRowType.getFieldNames();
    StringBuilder sb = new StringBuilder();
    for (List<? extends RexNode> project : projects) {
      sb.append("{");
      for (int i = 0; i < project.size(); i++) {
        sb.append(names.get(i));
        sb.append("=");
        RexNode rexNode = project.get(i);
        if (rexNode instanceof RexInputRef) {
          sb.append(((RexInputRef)rexNode).getName()); // 直接用其名字
        } else if (rexNode instanceof RexLiteral) {
          sb.append(((RexLiteral)rexNode).getValue3());
        } else {
          sb.append(rexNode);
        }
        sb.append(",");
      }
      // Strips the trailing comma after the last column before closing the brace.
      sb.deleteCharAt(sb.length() - 1);
      sb.append("},");
    }
    // Strips the comma after the last list.
    sb.deleteCharAt(sb.length() - 1);
    return super.explainTerms(pw)
      .item("projects", sb.toString());
  }
}
