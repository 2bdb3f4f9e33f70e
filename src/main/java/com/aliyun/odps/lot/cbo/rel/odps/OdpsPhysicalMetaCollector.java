/*
 * A single-input physical planner node that stores cluster-by and sort-by collations, a
 * distribution type, an optional dynamic partition map and a table sink node. Its output row does
 * not follow its input: it is always three columns, an integer id and two strings, range and
 * dynamicpart. The collations and the dynamic partition map feed the explain output and the
 * identity and signature checks. The distribution type and the table sink are only stored and
 * handed back through getters. A copy keeps every field and replaces only the traits and the
 * input.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import alsario.odps.TypesProtos;

import com.aliyun.odps.lot.cbo.converter.ConvertUtils;
import com.aliyun.odps.lot.cbo.trait.TraitTransitionInfo;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.SingleRel;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rel.type.RelDataTypeFieldImpl;

public class OdpsPhysicalMetaCollector extends SingleRel implements OdpsRel, OdpsPhysicalIdentifier {

    public final RelCollation clusterBy;

    public final RelCollation sortBy;

    public final RelDistribution.Type type;

    public final Map<String, Object> dynamicPart;

    private final RelNode tableSink;


    public OdpsPhysicalMetaCollector(RelOptCluster cluster, RelTraitSet traits, RelNode input,
                                     RelCollation clusterBy, RelCollation sortBy,
                                     RelDistribution.Type type, Map<String, Object> dynamicPart,
                                     RelNode tableSink) {
        super(cluster, traits, input);
        this.clusterBy = clusterBy;
        this.sortBy = sortBy;
        this.type = type;
        this.dynamicPart = dynamicPart;
        this.tableSink = tableSink;

        // The row type is built here from three converted field types and assigned to the
        // inherited rowType, so every instance and every copy reports id, range and dynamicpart,
        // whatever the input's columns are.
        RelDataTypeField id = new RelDataTypeFieldImpl("id", 0,
                ConvertUtils.convertType(TypesProtos.Type.Integer, null, cluster.getTypeFactory()));
        RelDataTypeField range = new RelDataTypeFieldImpl("range", 0,
                ConvertUtils.convertType(TypesProtos.Type.String, null, cluster.getTypeFactory()));
        RelDataTypeField dynamic = new RelDataTypeFieldImpl("dynamicpart", 0,
                ConvertUtils.convertType(TypesProtos.Type.String, null, cluster.getTypeFactory()));
        rowType = cluster.getTypeFactory().builder().add(id).add(range).add(dynamic).build();
    }

    public RelCollation getClusterBy() {
        return clusterBy;
    }

    public RelCollation getSortBy() {
        return sortBy;
    }

    public Map<String, Object> getDynamicPartition() {
        return dynamicPart;
    }

    public RelDistribution.Type getType(){
        return type;
    }

    @Override
    public RelWriter explainTerms(RelWriter pw) {
        super.explainTerms(pw);
        pw.item("clusterBy:", clusterBy);
        pw.item("sortBy:", sortBy);
        // A null or empty dynamic partition map is left out of the explain output, so such a node
        // prints only its input and the two collations.
        if (dynamicPart != null && !dynamicPart.isEmpty()) {
            pw.item("dynamicPart", dynamicPart);
        }
        return pw;
    }

    @Override
    public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
        return new OdpsPhysicalMetaCollector(getCluster(), traitSet, sole(inputs), clusterBy, sortBy, type, dynamicPart, tableSink);
    }

    @Override
    public boolean isIdentical(RelNode rel) {
        // Two collectors match when their clusterBy and sortBy are equal, their dynamic partition
        // maps are equal and their inputs are identical. The distribution type and the table sink
        // are not compared.
        if (!(rel instanceof OdpsPhysicalMetaCollector)) {
            return false;
        }
        OdpsPhysicalMetaCollector metaCollector = (OdpsPhysicalMetaCollector) rel;
        if (!clusterBy.equals(metaCollector.getClusterBy())) {
            return false;
        }

        if (!sortBy.equals(metaCollector.getSortBy())) {
            return false;
        }

        // A null dynamicPart is allowed here and only equals another null dynamicPart.
        if (!Objects.equals(dynamicPart, metaCollector.getDynamicPartition())) {
            return false;
        }

        return OdpsRelOptUtils.isIdenticalInputs(this, rel);
    }

    @Override
    public int getSignature(boolean denoise) {
        // The signature is the XOR of the string hashes of both collations, plus the map's string
        // hash when the map is non-empty. The denoise flag is ignored. A null map and an empty map
        // give the same signature, although isIdentical treats them as different.
        int hashCode = 0;
        hashCode ^= clusterBy.toString().hashCode();
        hashCode ^= sortBy.toString().hashCode();
        if (dynamicPart != null && !dynamicPart.isEmpty()) {
            hashCode ^= dynamicPart.toString().hashCode();
        }
        return hashCode;
    }

    @Override
    public TraitTransitionInfo getTransitionInfo(RelTraitSet parentTraits) {
        // Always returns NONE, whatever the parent traits are.
        return TraitTransitionInfo.NONE;
    }


    public RelNode getTableSink() {
        return tableSink;
    }
}
