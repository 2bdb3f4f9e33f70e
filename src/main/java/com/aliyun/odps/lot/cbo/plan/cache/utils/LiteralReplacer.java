/*
 * Walks a plan bottom-up. For each node whose exact class has a registered Transform, it rewrites
 * that node's expressions with the given RexShuttle and replaces the node in its parent. Only
 * OdpsLogicalFilter is registered, handled by FilterTransform.
 */
package com.aliyun.odps.lot.cbo.plan.cache.utils;

import com.aliyun.odps.lot.cbo.plan.cache.transform.FilterTransform;
import com.aliyun.odps.lot.cbo.plan.cache.transform.Transform;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalFilter;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;
import org.apache.calcite.rex.RexShuttle;

public class LiteralReplacer extends RelVisitor {

  private RexShuttle shuttle;

  enum Transformers {
    FILTER(OdpsLogicalFilter.class, new FilterTransform());
    ;

    private final Class<? extends RelNode> clz;
    private final Transform transform;

    /**
     * Keyed by exact class, so subclasses of a registered type find no entry.
     */
    private static Map<Class<? extends RelNode>, LiteralReplacer.Transformers> dict;

    static {
      ImmutableMap.Builder<Class<? extends RelNode>,
          LiteralReplacer.Transformers> builder =
          ImmutableMap.builder();
      // Two constants with the same class would make build() throw on duplicate keys.
      for (LiteralReplacer.Transformers transformer : values()) {
        builder.put(transformer.clz, transformer);
      }
      dict = builder.build();
    }

    Transformers(Class<? extends RelNode> clz, Transform transform) {
      this.clz = clz;
      this.transform = transform;
    }

    public static Transformers get(Class<? extends RelNode> clz) {
      return dict.getOrDefault(clz, null);
    }
  }

  public LiteralReplacer(RexShuttle shuttle) {
    this.shuttle = shuttle;
  }

  @Override
  public void visit(RelNode node, int ordinal, RelNode parent) {
    // Children are visited first, so a node's inputs are already replaced when the transform
    // copies it with node.getInput().
    super.visit(node, ordinal, parent);
    Transformers rel = Transformers.get(node.getClass());
    if (rel != null) {
      rel.transform.execute(node, ordinal, parent, shuttle);
    }
  }
}
