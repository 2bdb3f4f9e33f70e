/*
 * Offers two interchangeable plans for one aggregate sitting behind a streamline writer and reader
 * pair. The plans are the original aggregate unchanged, and a tree form: the aggregate is split
 * into partial and final steps, and an extra writer/reader hop is placed between them. The
 * constructor stores the reader, writer and aggregate, then builds both plans at once. The node's
 * own single input is the writer. Callers read the plans through getPaths and pick the tree form
 * through getTreeAggPath.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.trait.TraitTransitionInfo;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.SingleRel;

public class OdpsPhysicalConditionalTreeAggregate extends
                                                  SingleRel
        implements OdpsRel, OdpsPhysicalIdentifier {

    /**
     * Keyed by plan root, with each value a singleton list of that root. ImmutableMap keeps
     * insertion order, so the original aggregate comes first and the tree form second.
     */
    private ImmutableMap<RelNode, List<RelNode>> paths;
    private AbstractAggregate originalAgg;
    private OdpsPhysicalStreamlineRead originalStreamlineReader;
    private OdpsPhysicalStreamlineWrite originalStreamlineWriter;
    private RelNode treeAggPath;

    @Override
    public RelNode copy(RelTraitSet traitSet, List<RelNode> list) {
        return null;
    }

    /**
     * The cluster and default trait set come from the reader's cluster. The writer becomes the
     * single input seen by SingleRel.
     */
    public OdpsPhysicalConditionalTreeAggregate(OdpsPhysicalStreamlineRead originalStreamlineReader,
                                                OdpsPhysicalStreamlineWrite streamlineWriter,
                                                AbstractAggregate originalAgg) {
        super(originalStreamlineReader.getCluster(),
                originalStreamlineReader.getCluster().traitSet(), streamlineWriter);
        this.originalAgg = originalAgg;
        this.originalStreamlineReader = originalStreamlineReader;
        this.originalStreamlineWriter = streamlineWriter;
        // Must run last, because it reads all three fields assigned above.
        recomputePaths();
    }


    private void recomputePaths() {
        ImmutableMap.Builder<RelNode, List<RelNode>> builder = ImmutableMap.builder();
        builder.put(originalAgg,
                Collections.<RelNode>singletonList(originalAgg));

        // Builds a new reader over the original writer that keeps its distribution, collation and
        // limit but uses PARTIAL shuffle mode. The partial aggregate runs on this reader.
        OdpsPhysicalStreamlineRead sr =
                (OdpsPhysicalStreamlineRead) OdpsPhysicalStreamlineRead.create(
                        originalStreamlineWriter,
                        originalStreamlineReader.getRelDistribution(),
                        originalStreamlineReader.getRelCollation(),
                        originalStreamlineReader.getLimit(),
                        ShuffleMode.PARTIAL
                );

        AbstractAggregate split = originalAgg.split();
        // split() must return a final aggregate whose input is the partial aggregate; any other
        // input makes this cast throw ClassCastException.
        AbstractAggregate partial = (AbstractAggregate) split.getInput();

        AbstractAggregate treeAgg = originalAgg.impl(partial.copy(sr));
        // Copies of the original writer and reader, each keeping its own traits, are stacked over
        // the partial result. This gives the extra hop that feeds the final step.
        RelNode sw = originalStreamlineWriter.copy(originalStreamlineWriter.getTraitSet(), treeAgg);
        RelNode sr2 = originalStreamlineReader.copy(originalStreamlineReader.getTraitSet(), sw);
        AbstractAggregate copy = originalAgg.impl(split.copy(sr2));

        builder.put(copy, Collections.<RelNode>singletonList(copy));
        // The tree form's root is the final aggregate built above the copied reader.
        treeAggPath = copy;
        paths = builder.build();
    }

    @Override
    public TraitTransitionInfo getTransitionInfo(RelTraitSet parentTraits) {
        return TraitTransitionInfo.NONE;
    }

    @Override
    public boolean isIdentical(RelNode rel) {
        if (!(rel instanceof OdpsPhysicalConditionalTreeAggregate)) {
            return false;
        }
        OdpsPhysicalConditionalTreeAggregate other = (OdpsPhysicalConditionalTreeAggregate) rel;
        if (getSignature(false) != other.getSignature(false)) {
            return false;
        }
        return OdpsRelOptUtils.isIdenticalInputs(this, rel);
    }

    @Override
    public int getSignature(boolean denoise) {
        return 0;
    }

    /**
     * Returns a fresh list of the plan roots, so callers can change it without touching the map.
     */
    public List<RelNode> getPaths() {
        return Lists.newArrayList(paths.keySet());
    }

    public RelNode getTreeAggPath() {
        return treeAggPath;
    }
}
