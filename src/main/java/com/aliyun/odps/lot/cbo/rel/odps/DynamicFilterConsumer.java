/*
 * Is the consumer end of a dynamic-filter pair. Input 0 is the probe, whose rows and row type pass
 * through unchanged, and an optional last input is the filter source. producerId links it to its
 * producer. create draws a fresh dfId from the cluster's context and accepts a null source, while
 * copy keeps the dfId and requires a source. Identity and signature checks add producerId on top
 * of the base checks. The bucket-pruning flag is carried through copy but not compared.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.util.ImmutableIntList;

public class DynamicFilterConsumer extends OdpsPhysicalDynamicFilter {

  /**
   * 指明与之配对的DynamicFilterProducer
   */
  private final Integer producerId;

  /**
   * Starts false in create, is carried over by copy and can be changed through the setter. It is
   * not part of isIdentical or getSignature.
   */
  private boolean canDoBucketPruning;

  /**
   * Pairs a producer id, taken from the dfId argument, with the key column indexes.
   */
  public static class DynamicFilterData {
    private Integer producerId;
    private List<Integer> keys;

    public DynamicFilterData(Integer dfId, ImmutableIntList keys) {
      this.producerId = dfId;
      this.keys = keys;
    }

    public Integer getProducerId() {
      return producerId;
    }

    public List<Integer> getKeys() {
      return keys;
    }
  }

  private DynamicFilterConsumer(Integer dfId, List<Integer> keys, List<RelNode> inputs,
                                Integer producerId, boolean hinted, boolean canDoBucketPruning) {
    super(dfId, EndPointType.CONSUMER, keys, inputs, hinted);
    this.producerId = producerId;
    this.canDoBucketPruning = canDoBucketPruning;
  }

  public static DynamicFilterConsumer create(List<Integer> keys, RelNode probe, RelNode filterSrc,
                                             Integer producerId, boolean hinted) {
    List<RelNode> inputs = Lists.newArrayList(probe);
    if (filterSrc != null) {
      inputs.add(filterSrc);
    }
    // Every create takes a new id from the cluster's context, so two created consumers never share
    // a dfId through this path.
    return new DynamicFilterConsumer(OdpsRelContext.getInstance(probe.getCluster()).generateNextDfId(), keys,
                                     inputs, producerId, hinted, false);
  }

  @Override
  public RelNode copy(RelNode probe, RelNode filterSrc, List<Integer> keys) {
    assert filterSrc != null;

    // A copy always has exactly two inputs, probe then filter source.
    return new DynamicFilterConsumer(dfId, keys, Lists.newArrayList(probe, filterSrc), producerId,
                                     hinted, canDoBucketPruning);
  }

  @Override
  public RelWriter explainTerms(RelWriter pw) {
    RelWriter writer = super.explainTerms(pw)
        .item("producerId", producerId);
    List<RelNode> inputs = getInputs();
    writer.item("probe", getInput(0));
    int n = inputs.size();
    // The filter source is the last input and is printed only when there is more than one input.
    writer.itemIf("filter src", getInput(n - 1), n > 1);
    return writer;
  }

  @Override
  public boolean isIdentical(RelNode rel) {
    if (!(rel instanceof DynamicFilterConsumer)) {
      return false;
    }
    if (!Objects.equals(producerId, ((DynamicFilterConsumer) rel).producerId)) {
      return false;
    }
    return super.isIdentical(rel);
  }

  @Override
  protected RelDataType deriveRowType() {
    return getProbe().getRowType();
  }

  @Override
  public int getSignature(boolean denoise) {
    // Mixing producerId into the base signature makes consumers that differ only in their producer
    // get distinct signatures in the usual case.
    return Objects.hash(producerId, super.getSignature(denoise));
  }

  @Override
  public RelNode getProbe() {
    return getInput(0);
  }

  @Override
  public RelNode getFilterSrc() {
    List<RelNode> inputs = getInputs();
    // A consumer built by create with a null filter source has only the probe, so asking it for a
    // source throws.
    if (inputs.size() < 2) {
      throw new RuntimeException("Something is wrong.");
    }
    return inputs.get(inputs.size() - 1);
  }

  public Integer getProducerId() {
    return producerId;
  }

  public boolean canDoBucketPruning() {
    return canDoBucketPruning;
  }

  public void setCanDoBucketPruning(boolean canDoBucketPruning) {
    this.canDoBucketPruning = canDoBucketPruning;
  }
}
