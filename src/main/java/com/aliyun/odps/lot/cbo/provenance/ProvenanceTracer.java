package com.aliyun.odps.lot.cbo.provenance;

import com.google.common.collect.ImmutableList;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.calcite.rel.RelNode;

/**
 * Records from which nodes a planner derived each node, so that statistics collected on an
 * earlier plan can be matched to the nodes that replaced it.
 */
public class ProvenanceTracer {

  /**
   * The nodes a node was derived from.
   */
  public static class Provenance {
    private final List<RelNode> source;

    public Provenance(List<RelNode> source) {
      // Later changes to the caller's list do not show here; ImmutableList.copyOf rejects null
      // elements.
      this.source = ImmutableList.copyOf(source);
    }

    public List<RelNode> getSource() {
      return source;
    }
  }

  /**
   * Keyed by identity, so equal-looking nodes from different planning steps keep separate
   * provenances.
   */
  public final Map<RelNode, Provenance> provenanceMap = new IdentityHashMap<>();

  /**
   * A new tracer on every call; nothing is shared between callers.
   */
  public static ProvenanceTracer instance() {
    return new ProvenanceTracer();
  }
}
