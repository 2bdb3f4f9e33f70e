/*
 * Extends the digest-keyed spool payload store so that a node with no payload of its own can
 * inherit one through provenance history. The create method inverts a provenance tracer's map into
 * a source-to-derived lookup. Registration treats a repeated digest as ambiguous and stores no
 * payload for it. Lookup first tries the node's own digest and then follows the inverted map step
 * by step until it finds a registered payload.
 */
package com.aliyun.odps.lot.cbo.spool;

import com.aliyun.odps.lot.cbo.provenance.ProvenanceTracer;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.apache.calcite.rel.RelNode;

/**
 * 维护历史spool 替换的记录，在rewrite过程中如果遇到对应上游已经被替换
 * 需要进行上游替换
 */
public class HistorySpoolManager<Stats> extends SpoolManager<Stats> {

  /**
   * Maps each source node to the node whose provenance lists it, so a lookup can move from a node
   * to the one derived from it.
   */
  Map<RelNode, RelNode> reversedProvenances;

  public HistorySpoolManager(Map<RelNode, RelNode> reversedProvenances) {
    this.reversedProvenances = reversedProvenances;
  }

  public static <Stats> HistorySpoolManager<Stats> create(ProvenanceTracer pt) {
    // ImmutableMap.Builder rejects duplicate keys when build runs, so a node listed as a source in
    // two provenance entries makes create throw.
    ImmutableMap.Builder<RelNode, RelNode> builder = ImmutableMap.<RelNode, RelNode>builder();
    for (Map.Entry<RelNode, ProvenanceTracer.Provenance> e : pt.provenanceMap.entrySet()) {
      for (RelNode n: e.getValue().getSource()) {
        builder.put(n, e.getKey());
      }
    }
    return new HistorySpoolManager<>(builder.build());
  }


  @Override
  void register(RelNode r, Stats payload) {
    String d = digest.digest(r);
    // Once a digest has been seen, it stays mapped to null on every later registration, so no
    // payload is ever returned for it directly.
    if (register.containsKey(d)) {
      /**
       * 存在重复的digest，表示这个node已有副本存在
       * 在history spool manager中，有可能A spool digest成原始node，而A spool 的消费node
       * 也会被digest成原始node，这就可能存在digest相同，而payload不同的情况
       *
       * +--------------------------+
       * |[E] Lpho: A               |
       * +--------------------------+
       *                 |
       * +----------------------------------------+
       * |[E] LogicalSpool(subset=[rel#46:Subset) |
       * +----------------------------------------+
       *               /\
       *               ||
       *               ||
       * +--------------------------+     +--------------------------+     +--------------------------+
       * |[O] LogicalCoordinate: A  |     |[O] Lpho: A               |     |[E] Lpho: A               |
       * +--------------------------+     +--------------------------+     +--------------------------+
       *               /\                               /\                              /\
       *               ||                               ||                              ||
       *               ||                               ||                              ||
       * +--------------------------+                                      +--------------------------+
       * |[O]        LogicalSpool:  |                                      |[O]        LogicalSpool:  |
       * |A of subset=[rel#22:Subset|                                      |A of subset=[rel#30:Subset|
       * |   #0.[]])                |                                      |   #0.[]])                |
       * +--------------------------+                                      +--------------------------+
       *               /\                                                                 /\
       *               ||                                                                 ||
       *               ||                                                                 ||
       *               ||                                                                 ||
       *               ||                                                                 ||
       *               ||                                                                 ||
       *               ||                                                                 ||
       * +--------------------------+                                      +--------------------------+
       * |[O]                Lpho:B |                                      |[O]                Lpho: A|
       * |subset=[rel#22:Subset#0.[]|                                      |subset=[rel#30:Subset#0.[]|
       * | ])                       |                                      | ])                       |
       * |                          |                                      |                          |
       * |                          |                                      |                          |
       * +--------------------------+                                      +--------------------------+
       *               /\                                                                 /\
     */
      register.put(d, null);
    } else {
      register.put(d, payload);
    }
  }

  @Override
  Stats getPayLoad(RelNode r) {
    // A null result here means either that the digest was never registered or that it was marked
    // ambiguous; both cases fall through to the provenance walk.
    Stats s = super.getPayLoad(r);
    if (s != null ) return s;

    // The loop ends only when the chain reaches a node with no entry in the inverted map, which
    // returns null, or a node whose digest has a payload. For example, with A mapped to B and B
    // mapped to C, a lookup for A checks A, then B, then C.
    while (true) {
      r = reversedProvenances.get(r);
      if (r == null) return null;
      s = super.getPayLoad(r);
      if (s != null) return s;
    }
  }
}
