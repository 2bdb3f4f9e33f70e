/*
 * Turns a streamline read into a StreamlineRead operator fed by the StreamlineWrite that must be
 * its only child. It copies the limit, shuffle mode and sort keys, and for range-distributed
 * writes also the cluster keys. When a limit is present, it also adds a Limit operator on top of
 * the read and redirects the node's target id to it. Consumers then read from the Limit rather
 * than from the raw read.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.Shufflemode;
import alsario.odps.pot.LimitProtos;
import alsario.odps.pot.Pot;
import alsario.odps.pot.Streamlineread;

import com.aliyun.odps.lot.cbo.rel.OdpsRelFieldCollation;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rel.odps.ShuffleMode;
import com.aliyun.odps.lot.cbo.trait.RelRangeDistribution;

import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;

public class StreamLineReadToPot implements PotConverter.ConvertFunction<OdpsPhysicalStreamlineRead> {

  @Override
  public void apply(OdpsPhysicalStreamlineRead node,
                    int childIndex,
                    RelNode parent,
                    PotConverter.ConvertContext ctx) {

    assert node.getInputs().size() == 1;
    if (node.getInput() instanceof OdpsPhysicalStreamlineWrite) {
      OdpsPhysicalStreamlineWrite sw = (OdpsPhysicalStreamlineWrite) node.getInput();

      String opId = ctx.getNode2OpIdMapping().getOpOriginId(node);
      String parentId = ctx.getNode2OpIdMapping().getOpTargetId(sw);

      Pot.PhysicalOperator.Builder pb;

      Streamlineread.StreamlineRead.Builder sr =
          Streamlineread.StreamlineRead.newBuilder().setId(opId)
              .setParentId(parentId).setSchema(Schemas.schema(parent, node, ctx));
      // A negative limit means no limit. The read fetches limit plus offset rows so the Limit
      // above can still skip the offset: limit 10 with offset 5 reads 15 rows, and the Limit then
      // skips 5 and keeps 10.
      if (node.getLimit() >= 0) {
        long limit = node.getLimit();
        if (node.getOffset() > 0) {
          limit += node.getOffset();
        }
        sr.setLimit(limit);
      }

      if (node.getShuffleMode() == ShuffleMode.NETWORK) {
        sr.setShuffleMode(Shufflemode.ShuffleMode.NETWORK);
      }

      // Sort keys come from the read's own collation, with fields referenced against the read
      // node.
      for (RelFieldCollation collation : node.getCollation().getFieldCollations()) {
        sr.addSortBy(
            OdpsRelFieldCollation.createOrderBuilder(ProtoExpressions.reference(collation.getFieldIndex(),
                node, ctx),
                collation.getDirection(),
                collation.nullDirection));
      }

      // Cluster keys come from the write's range distribution, but their field indexes are
      // resolved against the read node.
      if(sw.getDistribution().getType() == RelDistribution.Type.RANGE_DISTRIBUTED){
        RelRangeDistribution rangeDist = (RelRangeDistribution) sw.getDistribution();
        RelCollation clusterCollation = rangeDist.getCollation();
        for (RelFieldCollation fieldCollation : clusterCollation.getFieldCollations()) {
          sr.addClusterBy(
              OdpsRelFieldCollation.createOrderBuilder(ProtoExpressions.reference(fieldCollation.getFieldIndex(),
                  node, ctx),
                  fieldCollation.getDirection(),
                  fieldCollation.nullDirection));
        }
      }

      pb = Pot.PhysicalOperator.newBuilder().setStreamlineRead(sr);
      ctx.addPhysicalOperator(pb, sr.getId(), node);
      if (node.getLimit() >= 0) {
        LimitProtos.Limit.Builder limit = LimitProtos.Limit.newBuilder();
        String limitOpId = "Limit_Rel_" + ctx.getNode2OpIdMapping().getOpOriginId(node);
        // Changing the target id here makes later operators that take this node as input use the
        // Limit as their parent.
        ctx.getNode2OpIdMapping().setOpTargetId(node, limitOpId);

        limit.setId(limitOpId)
            .setParentId(sr.getId())
            .setCount(node.getLimit())
            .setSchema(Schemas.schema(parent, node, ctx));

        if (node.getOffset() > 0) {
          limit.setOffset(node.getOffset());
        }
        pb = Pot.PhysicalOperator.newBuilder().setLimit(limit);

        ctx.addPhysicalOperator(pb, limit.getId(), node, true);
      }

    } else {
      // Any other child type is rejected, because the read's parent id is taken from the write.
      throw new RuntimeException("The child of StreamlineRead must be StreamlineWrite");
    }

  }
}
