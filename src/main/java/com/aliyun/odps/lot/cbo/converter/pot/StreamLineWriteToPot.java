/*
 * Turns a streamline write into a StreamlineWrite operator that describes how rows leave a stage.
 * It sets hash settings, limit, shuffle mode and type, sort keys, shuffle keys, distribution type
 * and, for range distributions, cluster keys. Field references are resolved against the write
 * node. When range boundaries exist, they are converted to a distribution description and written
 * to a file named from the canonized distribution, and that file name is stored on the operator.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.Shufflemode;
import alsario.odps.TypeInfoProtos;
import alsario.odps.pot.Distribution;
import alsario.odps.pot.Pot;
import alsario.odps.pot.Shuffletype;
import alsario.odps.pot.Streamlinewrite;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.converter.ConvertUtils;
import com.aliyun.odps.lot.cbo.rel.OdpsRelFieldCollation;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rel.odps.ShuffleMode;
import com.aliyun.odps.lot.cbo.trait.AlignUtil;
import com.aliyun.odps.lot.cbo.trait.RelHashDistribution;
import com.aliyun.odps.lot.cbo.trait.RelRangeDistribution;
import com.aliyun.odps.optimizer.OptimizerConfig;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;

public class StreamLineWriteToPot implements PotConverter.ConvertFunction<OdpsPhysicalStreamlineWrite> {

    @Override
    public void apply(OdpsPhysicalStreamlineWrite node,
                      int childIndex,
                      RelNode parent,
                      PotConverter.ConvertContext ctx) {
        assert node.getInputs().size() == 1;
        OptimizerConfig config = ctx.odpsRelContext.getConfig();
        String opId = ctx.getNode2OpIdMapping().getOpOriginId(node);
        String parentId = ctx.getNode2OpIdMapping().getOpTargetId(node.getInput());

        Pot.PhysicalOperator.Builder pb;

        Streamlinewrite.StreamlineWrite.Builder sw =
                Streamlinewrite.StreamlineWrite.newBuilder().setId(opId)
                        .setParentId(parentId).setSchema(Schemas.schema(parent, node, ctx));
        // Hasher settings apply only to hash distributions; any other distribution type leaves
        // both fields unset.
        if (node.getDistribution() instanceof RelHashDistribution) {
            RelHashDistribution distribution = (RelHashDistribution) node.getDistribution();
            sw.setIsJoinHasher(distribution.isJoinHasher());
            sw.setDistributionHasher(distribution.getHasher());
        }
        // A negative limit means no limit. As on the read side, offset rows are added, so limit 10
        // with offset 5 writes a limit of 15.
        if (node.getLimit() >= 0) {
            long limit = node.getLimit();
            if (node.getOffset() > 0) {
                limit += node.getOffset();
            }
            sw.setLimit(limit);
        }

        if (node.getShuffleMode() == ShuffleMode.NETWORK) {
            sw.setShuffleMode(Shufflemode.ShuffleMode.NETWORK);
        }
        // Adaptive shuffle needs two things: an enabling config switch (either dynamic partition
        // reshuffle or adaptive data distribution) and an ADAPTIVE shuffle type on the node.
        // Otherwise the shuffle type keeps its proto default.
        if ((config.enableDynamicPartitionReshuffle() || config.enableAdaptiveDataDistribution()) && node.getShuffleType() == OptimizerConfig.ShuffleType.ADAPTIVE) {
            sw.setShuffleType(Shuffletype.ShuffleType.ADAPTIVE);
        }

        RelDistribution distribution = node.getDistribution();
        RelCollation collation = node.getCollation();
        for (RelFieldCollation fieldCollation : collation.getFieldCollations()) {
            sw.addSortBy(OdpsRelFieldCollation.createOrderBuilder(
                    ProtoExpressions.reference(fieldCollation.getFieldIndex(), node, ctx),
                    fieldCollation.getDirection(),
                    fieldCollation.nullDirection));
        }
        // Shuffle keys are the distribution's key indexes, in their listed order.
        if (!distribution.getKeys().isEmpty()) {
            for (int index : distribution.getKeys()) {
                sw.addShuffleBy(ProtoExpressions.reference(index, node, ctx));
            }
        }
        // ANY distributions write no dist field.
        if (distribution.getType() != RelDistribution.Type.ANY) {
            sw.setDist(ProtoExpressions.convertStreamlineWriteType(distribution.getType()));
        }
        if (distribution.getType() == RelDistribution.Type.RANGE_DISTRIBUTED) {
            RelRangeDistribution rangeDist = (RelRangeDistribution) distribution;
            RelCollation clusterCollation = rangeDist.getCollation();
            for (RelFieldCollation fieldCollation : clusterCollation.getFieldCollations()) {
                sw.addClusterBy(OdpsRelFieldCollation.createOrderBuilder(ProtoExpressions.reference(fieldCollation.getFieldIndex(), node, ctx),
                        fieldCollation.getDirection(),
                        fieldCollation.nullDirection));
            }
            if (rangeDist.getBoundaryList() != null && !rangeDist.getBoundaryList().isEmpty()) {

                // Builds one type info per cluster column, in collation order, taken from the
                // write node's row type; these types are passed with the boundary list into the
                // description conversion.
                List<TypeInfoProtos.TypeInfo> typeInfos = rangeDist.getCollation().getFieldCollations().stream().map(fieldCollation ->
                        ConvertUtils.convertType2(node.getRowType().getFieldList().get(fieldCollation.getFieldIndex()).getType())
                ).collect(Collectors.toList());
                Distribution.DistributionDesc desc = ConvertUtils.convertBoundariesToDistributionDesc(rangeDist.getBoundaryList(), typeInfos);
                // The file name is the canonized distribution's string form followed by _range.pb.
                String id = OdpsRelContext.getInstance(node.getCluster()).getCanonizer().canonize(rangeDist).toString();
                String fileName = id + "_range.pb";
                // The description is dumped before its name is set on the operator. Without
                // boundaries, no file is written and no file name is set.
                AlignUtil.dumpRangeDescFile(node, fileName, desc);
                sw.setDistributionDescFile(fileName);
            }
        }
        pb = Pot.PhysicalOperator.newBuilder().setStreamlineWrite(sw);
        ctx.addPhysicalOperator(pb, sw.getId(), node);
    }
}
