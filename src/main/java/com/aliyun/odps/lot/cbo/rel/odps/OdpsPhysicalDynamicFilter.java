/*
 * Base for dynamic-filter endpoints, each marked as PRODUCER or CONSUMER. An endpoint carries an
 * id, key column indices and its input list. Subclasses supply the probe and a three-argument
 * copy. The generic copy maps input 0 to the probe and an optional input 1 to the filter source,
 * keeping the current keys. replaceInput swaps in a new immutable list and refreshes the digest.
 * Equality checks use keys, type and inputs; the signature hashes id, type and keys.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.AbstractRelNode;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.util.ImmutableIntList;

public abstract class OdpsPhysicalDynamicFilter extends AbstractRelNode
        implements OdpsPhysicalIdentifier {

    public enum EndPointType {
        PRODUCER,
        CONSUMER
    }

    protected final Integer dfId;
    protected final ImmutableIntList keys;
    protected final EndPointType type;
    /**
     * Not final because replaceInput rebuilds it.
     */
    protected List<RelNode> inputs;
    protected boolean hinted;

    protected OdpsPhysicalDynamicFilter(Integer dfId, EndPointType type, List<Integer> keys, List<RelNode> inputs,
                                        boolean hinted) {
        // The cluster and traits come from the first input, so an empty input list throws
        // IndexOutOfBoundsException here.
        super(inputs.get(0).getCluster(), inputs.get(0).getTraitSet());
        this.dfId = dfId;
        this.type = type;
        this.keys = ImmutableIntList.copyOf(keys);
        this.inputs = ImmutableList.copyOf(inputs);
        this.hinted = hinted;
    }

    public abstract RelNode getProbe();

    public Integer getDfId() {
        return dfId;
    }

    @Override
    public List<RelNode> getInputs() {
        return inputs;
    }

    public ImmutableIntList getKeys() {
        return keys;
    }

    public EndPointType getType() {
        return type;
    }

    public boolean isHinted() {
        return hinted;
    }

    @Override
    public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
        RelNode probe = inputs.get(0);
        // A single-input list yields a null filter source. The traitSet argument is not passed on.
        RelNode filterSrc = inputs.size() > 1 ? inputs.get(1) : null;
        return copy(probe, filterSrc, keys);
    }

    public abstract RelNode copy(RelNode probe, RelNode filterSrc, List<Integer> filterKeys);

    /**
     * Returns null by default; a subclass with a second input can return it.
     */
    public RelNode getFilterSrc() {
        return null;
    }

    @Override
    public RelWriter explainTerms(RelWriter pw) {
        RelWriter writer = super.explainTerms(pw);
        // Inputs are labelled input#0, input#1 and so on in plan output.
        for (Ord<RelNode> ord : Ord.zip(inputs)) {
            writer.input("input#" + ord.i, ord.e);
        }
        writer.item("dfId", dfId)
                .item("type", type)
                .item("keys", keys);
        return writer;
    }

    @Override
    public void replaceInput(int ordinalInParent, RelNode input) {
        // The list is copied into a mutable list, updated and frozen again. An ordinal outside the
        // list throws IndexOutOfBoundsException.
        List<RelNode> newInputs = new ArrayList<>(inputs);
        newInputs.set(ordinalInParent, input);
        inputs = ImmutableList.copyOf(newInputs);
        // Keeps the digest in step with the new input.
        recomputeDigest();
    }

    @Override
    public boolean isIdentical(RelNode rel) {
        if (!(rel instanceof OdpsPhysicalDynamicFilter)) {
            return false;
        }
        OdpsPhysicalDynamicFilter that = (OdpsPhysicalDynamicFilter) rel;
        // Compares keys and type first and compares inputs only if both match. dfId is not part of
        // this check.
        return (that.keys.equals(this.keys) && that.type.equals(type)) ? OdpsRelOptUtils
                .isIdenticalInputs(this, rel) : false;
    }

    @Override
    public int getSignature(boolean denoise) {
        return Objects.hash(dfId, type.toString(), keys);
    }
}
