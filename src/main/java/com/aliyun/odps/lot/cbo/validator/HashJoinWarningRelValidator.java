/*
 * Logs a risky-mapjoin warning when a hash join's inputs other than its prime are estimated to
 * exceed a memory threshold; other nodes are ignored and it never throws.
 */
package com.aliyun.odps.lot.cbo.validator;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.core.HashJoin;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;

import org.apache.calcite.rel.RelNode;

/**
 * warn when the estimated size of a hashjoin's non-prime inputs exceeds the memory threshold
 */
public class HashJoinWarningRelValidator implements RelValidator {
  private double memThreshold;

  public HashJoinWarningRelValidator(double memThreshold) {
    this.memThreshold = memThreshold;
  }

  @Override
  public void validate(RelNode node) throws ValidationException {
    if (!(node instanceof HashJoin)) {
      return;
    }

    HashJoin join = (HashJoin) node;
    // Size is the sum of average row size times row count over non-prime inputs: inputs of 100
    // bytes by one million rows and 50 bytes by two million rows give 2e8.
    double size = 0;
    OdpsRelMetadataQuery mq = (OdpsRelMetadataQuery) node.getCluster().getMetadataQuery();
    for (RelNode i : join.getInputs()) {
      // The prime input is excluded by reference identity.
      if (i != join.getPrime()) {
        size += mq.getAverageRowSize(i) * mq.getRowCount(i);
      }
    }

    // Only a size strictly above the threshold warns.
    if (size > memThreshold) {
      OdpsRelContext.getInstance(node.getCluster()).getLogger().warn("RISKY_MAPJOIN",
          String.format("MapJoin %s is prone to hit OutOfMemoryException later, because estimated size "
              + "is %f (out of threshold %f)", node, size, memThreshold));
    }
  }

}
