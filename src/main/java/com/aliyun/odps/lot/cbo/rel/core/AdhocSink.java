/*
 * Abstract single-input node that writes chosen input columns under new names, where each field
 * pairs an input reference with an output name and seq is an extra label shown in plan output. The
 * row type is built from the referenced input column types and the pair names. isRefTrivial
 * reports when the pairs pass the input through unchanged. Subclasses supply the typed copy that
 * the list-based copy forwards to.
 */
package com.aliyun.odps.lot.cbo.rel.core;

import com.google.common.collect.Lists;

import java.util.List;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.SingleRel;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.util.Pair;

public abstract class AdhocSink extends SingleRel {

  protected final List<Pair<RexNode, String>> fields;
  protected final String seq;

  protected AdhocSink(RelOptCluster cluster, RelTraitSet traits, RelNode input,
                      List<Pair<RexNode, String>> fields, String seq) {
    super(cluster, traits, input);
    this.fields = fields;
    this.seq = seq;
  }

  /**
   * Forwards to the subclass copy with the one input; sole expects the list to hold exactly one
   * node.
   */
  public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
    return copy(traitSet, sole(inputs));
  }

  protected abstract RelNode copy(RelTraitSet traitSet, RelNode input) ;

  public List<Pair<RexNode, String>> getFields() {
    return fields;
  }

  public String getSeq() {
    return seq;
  }

  /**
   * True only when the expressions are references 0..n-1 covering all n input columns and the
   * names equal the input names in order; e.g. input (a, b) with pairs ($0, a), ($1, b) is
   * trivial, but ($0, x), ($1, b) or ($1, b), ($0, a) is not.
   */
  public boolean isRefTrivial() {
    final RelDataType inputRowType = input.getRowType();
    return RexUtil.isIdentity(Pair.left(fields), inputRowType)
        && Pair.right(fields).equals(inputRowType.getFieldNames());
  }

  public List<Pair<RexNode, String>> projects() {
    return fields;
  }

  /**
   * Each pair must be a plain input reference, which is asserted; the type comes from the
   * referenced input column and the name from the pair, so ($2, "total") over input (a, b, c
   * BIGINT) yields a field total BIGINT.
   */
  protected RelDataType deriveRowType() {
    final RelDataTypeFactory factory = getCluster().getTypeFactory();
    final List<RelDataType> dataTypes = Lists.newArrayList();
    final List<String> fields = Lists.newArrayList();
    final List<RelDataTypeField> inputDataFields = input.getRowType().getFieldList();
    for (Pair<RexNode, String> p : projects()) {
      final RexNode r = p.left;
      assert r instanceof RexInputRef;
      final RelDataTypeField f = inputDataFields.get(((RexInputRef) r).getIndex());
      dataTypes.add(f.getType());
      fields.add(p.right);
    }
    return factory.createStructType(dataTypes, fields);
  }

  public RelWriter explainTerms(RelWriter pw) {
    super.explainTerms(pw);
    // seq must be non-null, since isEmpty is called on it; an empty label is left out of plan
    // output.
    pw.itemIf("seq", seq, !seq.isEmpty());
    // Plan output lists only the referenced input column indexes, not the output names.
    List<Integer> keys = Lists.newArrayList();
    for (RexNode r : Pair.left(fields)) {
      assert r instanceof RexInputRef;
      keys.add(((RexInputRef) r).getIndex());
    }
    pw.item("fields", keys);

    return pw;
  }

}
