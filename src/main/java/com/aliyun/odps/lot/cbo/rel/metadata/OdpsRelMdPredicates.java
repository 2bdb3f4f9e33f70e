/*
 * Extends Calcite's predicate pull-up with a handler for Spool nodes and registers it through
 * SOURCE under the built-in predicates method. Every other node type keeps Calcite's own rules.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.rel.core.Spool;

import org.apache.calcite.plan.RelOptPredicateList;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMdPredicates;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.util.BuiltInMethod;

/**
 * Pulled-up predicates: Calcite's rules, plus a spool passing on the predicates of its input.
 */
public class OdpsRelMdPredicates extends RelMdPredicates {

  public static final RelMetadataProvider SOURCE =
      ReflectiveRelMetadataProvider.reflectiveSource(
          BuiltInMethod.PREDICATES.method, new OdpsRelMdPredicates());

  public RelOptPredicateList getPredicates(Spool rel, RelMetadataQuery mq) {
    // Returns the input's list with no remapping of column positions, so it relies on the spool's
    // columns lining up with its input's.
    return mq.getPulledUpPredicates(rel.getInput());
  }
}
