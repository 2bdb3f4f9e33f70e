/*
 * A single-input physical node that wraps its input and keeps a table sink node, built either
 * through the static create factory or through copy. Identity is by reference only, and the
 * signature is either the class name's hash or the object's own hashCode.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.trait.TraitTransitionInfo;

import java.util.List;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.SingleRel;

public class OdpsPhysicalMetaSink extends SingleRel implements OdpsRel, OdpsPhysicalIdentifier {

    private final RelNode tableSink;

    protected OdpsPhysicalMetaSink(RelOptCluster cluster, RelTraitSet traits, RelNode input, RelNode tableSink) {
        super(cluster, traits, input);
        this.tableSink = tableSink;
    }

    public static OdpsPhysicalMetaSink create(RelOptCluster cluster, RelTraitSet traits, RelNode input, RelNode tableSink) {
        return new OdpsPhysicalMetaSink(cluster, traits, input, tableSink);
    }

    @Override
    public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
        return new OdpsPhysicalMetaSink(getCluster(), traitSet, sole(inputs), tableSink);
    }

    public RelNode getTableSink() {
        return tableSink;
    }

    @Override
    public boolean isIdentical(RelNode rel) {
        // Only the very same instance counts as identical; no fields are compared, unlike the
        // collector node, which compares its fields.
        return rel == this;
    }

    @Override
    public int getSignature(boolean denoise) {
        // With denoise set, every instance of this class gets one shared signature; otherwise the
        // signature comes from the inherited hashCode.
        return denoise ? this.getClass().getSimpleName().hashCode() : hashCode();
    }

    @Override
    public TraitTransitionInfo getTransitionInfo(RelTraitSet parentTraits) {
        return TraitTransitionInfo.NONE;
    }
}
