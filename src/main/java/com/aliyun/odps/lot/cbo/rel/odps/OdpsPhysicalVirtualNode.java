/*
 * Gathers several plan roots under one physical node in the OdpsRel convention. create returns a
 * lone input as it is, and otherwise wraps all inputs. The converter rule turns a
 * LogicalVirtualRoot into this node and converts each input to the convention. The planner may not
 * derive traits for it, trait transition is unsupported, and the node never matches any other node
 * as identical.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.rel.core.VirtualRoot;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalVirtualRoot;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.aliyun.odps.lot.cbo.trait.TraitTransitionInfo;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.DeriveMode;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.convert.ConverterRule;

public class OdpsPhysicalVirtualNode extends VirtualRoot implements OdpsRel, OdpsPhysicalIdentifier {
  protected OdpsPhysicalVirtualNode(RelOptCluster cluster, RelTraitSet traitSet,
                                    List<RelNode> inputs) {
    super(cluster, traitSet, inputs);
  }

  @Override
  public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
    // The cluster comes from the first new input, so copy needs a non-empty list.
    return new OdpsPhysicalVirtualNode(inputs.get(0).getCluster(), traitSet, inputs);
  }

  @Override
  public TraitTransitionInfo getTransitionInfo(RelTraitSet trait) {
    // Throws instead of returning NONE, so callers must not ask this node for trait transitions.
    throw new UnsupportedOperationException("getTransitionInfo");
  }

  @Override
  public DeriveMode getDeriveMode() {
    return DeriveMode.PROHIBITED;
  }

  public static RelNode create(List<RelNode> inputs) {
    if (inputs == null || inputs.isEmpty()) {
      throw new UnsupportedOperationException("Input of virtual root is null or empty.");
    }
    // A single root needs no wrapper, so the caller gets that input itself rather than a virtual
    // node.
    if (inputs.size() == 1) {
      return inputs.get(0);
    }
    RelNode root = inputs.get(0);
    RelOptCluster cluster = root.getCluster();
    return new OdpsPhysicalVirtualNode(cluster, cluster.traitSet().replace(OdpsRel.CONVENTION), inputs);
  }


  public static final RelOptRule ODPS_PHYSICAL_VIRTUALROOT_RULE = new OdpsPhysicalVirtualRootRule();

  @Override
  public boolean isIdentical(RelNode rel) {
    // Always false, so no two virtual nodes are ever treated as identical, even with identical
    // inputs.
    return false;
  }

  @Override
  public int getSignature(boolean withOutInput) {
    // The constant 0 carries no information; isIdentical does not rely on it.
    return 0;
  }

  private static class OdpsPhysicalVirtualRootRule extends ConverterRule {

    private OdpsPhysicalVirtualRootRule() {
      super(LogicalVirtualRoot.class, Convention.NONE, OdpsRel.CONVENTION, "OdpsPhysicalVirtualRootRule");
    }

    @Override
    public RelNode convert(RelNode rel) {
      return new OdpsPhysicalVirtualNode(
          rel.getCluster(),
          rel.getTraitSet().replace(OdpsRel.CONVENTION),
          Lists.transform(rel.getInputs(), input -> OdpsRelOptRule.convertRequired(input, OdpsRel.CONVENTION)));
    }
  }
}
