/*
 * An abstract physical multi-join that passes all of its constructor arguments unchanged to
 * OdpsMultiJoin. It refuses trait transition queries instead of answering them.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.trait.TraitTransitionInfo;

import java.util.List;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexNode;

public abstract class OdpsPhysicalMultiJoin extends OdpsMultiJoin implements OdpsRel {

    public OdpsPhysicalMultiJoin(RelOptCluster cluster, RelTraitSet traitSet,
                                 List<RexNode> leftMostParentJoinKeys, List<OdpsJoinItem> joinItems, List<RelNode> inputs,
                                 RelDataType rowType, boolean insertedDf, Context context) {
        super(cluster, traitSet, leftMostParentJoinKeys, joinItems, inputs, rowType, insertedDf, context);
    }

    @Override
    public TraitTransitionInfo getTransitionInfo(RelTraitSet parentTraits) {
        // Throws UnsupportedOperationException on every call, where the other physical nodes here
        // return NONE, so callers must not ask a multi-join for its transition info.
        throw new UnsupportedOperationException();
    }
}
