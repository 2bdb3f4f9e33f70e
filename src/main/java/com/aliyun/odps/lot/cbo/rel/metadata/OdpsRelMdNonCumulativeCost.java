/*
 * Answers the non-cumulative cost metadata for every node by asking the configured CostModel to
 * price that node alone. Summing costs over inputs is left to the cumulative-cost metadata.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.cost.CostModel;
import com.aliyun.odps.lot.cbo.cost.OdpsCostModel;

import org.apache.calcite.plan.RelOptCost;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.metadata.BuiltInMetadata;
import org.apache.calcite.rel.metadata.MetadataDef;
import org.apache.calcite.rel.metadata.MetadataHandler;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.util.BuiltInMethod;

public class OdpsRelMdNonCumulativeCost implements MetadataHandler<BuiltInMetadata.NonCumulativeCost> {

  public static final RelMetadataProvider SOURCE =
      ReflectiveRelMetadataProvider.reflectiveSource(
          BuiltInMethod.NON_CUMULATIVE_COST.method,
          new OdpsRelMdNonCumulativeCost());

  /**
   * Fixed to the shared OdpsCostModel instance; no setter is shown.
   */
  private CostModel model = OdpsCostModel.INSTANCE;

  /**
   * There is a single handler for RelNode, so every node class, subsets included, is priced by the
   * model with the same query.
   */
  public RelOptCost getNonCumulativeCost(RelNode rel, RelMetadataQuery mq) {
    return model.getCost(mq, rel);
  }

  @Override
  public MetadataDef<BuiltInMetadata.NonCumulativeCost> getDef() {
    return BuiltInMetadata.NonCumulativeCost.DEF;
  }
}
