/*
 * Record of how traits pass from a node's inputs to its parent: a transit mode, the input trait
 * sets and the parent trait set. NONE is the shared record with an empty list and an empty trait
 * set.
 */
package com.aliyun.odps.lot.cbo.trait;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.apache.calcite.plan.RelTraitSet;

public class TraitTransitionInfo {

  public enum TransitMode {
    NONE,
    UNDETERMINED,
    TRANSPARENT,
  }

  TransitMode mode;

  final List<RelTraitSet> inputTrait;

  final RelTraitSet parentTrait;

  /**
   * Each construction takes the next value of this static counter, so ids follow creation order,
   * with NONE receiving 0.
   */
  private static long nextId = 0L;

  private final long id;

  public static final TraitTransitionInfo NONE =
      TraitTransitionInfo.create(TransitMode.NONE, ImmutableList.of(), RelTraitSet.createEmpty());

  public static TraitTransitionInfo create(TransitMode mode, List<RelTraitSet> inputTrait,
                                           RelTraitSet parentTrait) {
    return new TraitTransitionInfo(mode, inputTrait, parentTrait);
  }

  protected TraitTransitionInfo(TransitMode mode, List<RelTraitSet> traitSets,
                                RelTraitSet parentTrait) {
    this.mode = mode;
    this.inputTrait = traitSets;
    this.parentTrait = parentTrait;
    this.id = TraitTransitionInfo.nextId++;
  }

  public TransitMode getTransitMode() {
    return this.mode;
  }

  public List<RelTraitSet> getInputTraits() {
    return this.inputTrait;
  }

  public RelTraitSet getParentTrait() {
    return this.parentTrait;
  }
}
