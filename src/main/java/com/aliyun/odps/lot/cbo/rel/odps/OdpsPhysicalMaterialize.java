/*
 * Defines the physical materialize node in the output convention and the converter rule that
 * produces it. The rule matches Materialize nodes in Convention.NONE and casts them to
 * OdpsLogicalMaterialize. It then rebuilds each one with the convention swapped, its input
 * requested in the same convention, and its columns and row type carried over. isIdentical and
 * getSignature compare and hash a node by its materialize columns and its input.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.rel.core.Materialize;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalMaterialize;
import com.aliyun.odps.lot.cbo.trait.TraitTransitionInfo;

import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.convert.ConverterRule;
import org.apache.calcite.rel.type.RelDataType;

public class OdpsPhysicalMaterialize extends Materialize implements OdpsRel, OdpsPhysicalIdentifier {

    protected OdpsPhysicalMaterialize(
            RelOptCluster cluster,
            RelTraitSet traits,
            RelNode input,
            List<Integer> materializeColumns,
            RelDataType rowType) {
        super(cluster, traits, input, materializeColumns, rowType);
    }

    @Override
    public boolean isIdentical(RelNode rel) {
        if (this == rel) {
            return true;
        } else if (!(rel instanceof OdpsPhysicalMaterialize)) {
            return false;
        }

        OdpsPhysicalMaterialize that = (OdpsPhysicalMaterialize) rel;
        // Column lists must match element by element, in order, and the inputs must match by
        // OdpsRelOptUtils' rule; this node's own row type is not compared.
        return this.getMaterializeColumns().equals(that.getMaterializeColumns()) &&
                OdpsRelOptUtils.isIdenticalInputs(this.getInput(), that.getInput());
    }

    @Override
    public int getSignature(boolean denoise) {
        // The signature XORs the hash of the input row type string with each column index, and
        // denoise is ignored. Since an Integer hashes to its value, columns [1,2] contribute
        // 1^2=3, and [2,1] gives the same. A repeated index cancels itself, because x^x=0.
        int hashCode = 0;
        hashCode ^= this.getInput().getRowType().toString().hashCode();
        for (Integer index : this.getMaterializeColumns()) {
            hashCode ^= index.hashCode();
        }
        return hashCode;
    }


    @Override
    public TraitTransitionInfo getTransitionInfo(RelTraitSet parentTraits) {
        // Materialize是计算类算子：自身不需要实现特定属性，透传子算子属性
        return TraitTransitionInfo.NONE;
    }

    @Override
    public RelNode copy(
            RelTraitSet traitSet,
            RelNode input,
            List<Integer> materializeColumns,
            RelDataType rowType) {
        // The new node always stays in this node's cluster.
        return new OdpsPhysicalMaterialize(getCluster(), traitSet, input, materializeColumns, rowType);
    }


    public static final RelOptRule ODPS_PHYSICAL_MATERIALIZE_RULE =
            new OdpsPhysicalMaterializeRule(Convention.NONE, OdpsPhysicalMaterialize.CONVENTION);
    
    private static class OdpsPhysicalMaterializeRule extends ConverterRule {

        public OdpsPhysicalMaterializeRule(Convention from, Convention to) {
            super(Materialize.class, from, to, "OdpsPhysicalMaterializeRule");
        }

        @Override
        public RelNode convert(RelNode rel) {
            OdpsLogicalMaterialize materialize = (OdpsLogicalMaterialize) rel;
            // Only the convention trait is replaced; the other traits of the logical node are
            // kept, then simplified.
            RelTraitSet traitSet = materialize.getTraitSet()
                    .replace(getOutTrait())
                    .simplify();
            RelNode input = materialize.getInput();
            return new OdpsPhysicalMaterialize(rel.getCluster(),
                    traitSet,
                    this.convert(input, getOutTrait()),
                    materialize.getMaterializeColumns(),
                    materialize.getRowType());
        }
    }
}
