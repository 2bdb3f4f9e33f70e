/*
 * Counts every deterministic call in the projection's expressions, nested ones included, and moves
 * each call seen more than once into a new projection below. That lower projection passes all
 * input fields through and appends the repeated calls. The upper projection then rewrites each
 * occurrence of such a call into a reference to the appended field. It keeps the original field
 * names, so the output row type is unchanged.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexShuttle;
import org.apache.calcite.rex.RexVisitorImpl;
import org.apache.calcite.tools.RelBuilder;

/**
 * Computes a deterministic call that a projection uses more than once only once: the call moves
 * into a projection below, and the upper projection reads its result.
 */
public class RexCallExtractRule extends OdpsRelOptRule {

  public static final RexCallExtractRule INSTANCE = new RexCallExtractRule();

  private RexCallExtractRule() {
    super(operand(OdpsLogicalProject.class, any()), "RexCallExtractRule");
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    final Project project = call.rel(0);
    // Calls are keys compared by equals, so identical calls written in different expressions share
    // one count; the linked map keeps first-seen order, which fixes the order of the appended
    // fields.
    final Map<RexNode, Integer> counts = new LinkedHashMap<>();
    for (RexNode e : project.getProjects()) {
      // The visitor is deep, so operands are visited too: in f(g(x)) + g(x), g(x) is counted twice
      // and f(g(x)) once.
      e.accept(new RexVisitorImpl<Void>(true) {
        @Override
        public Void visitCall(RexCall c) {
          if (OdpsRelOptUtils.isDeterministic(c)) {
            counts.merge(c, 1, Integer::sum);
          }
          return super.visitCall(c);
        }
      });
    }
    final List<RexNode> extracted = new ArrayList<>();
    for (Map.Entry<RexNode, Integer> e : counts.entrySet()) {
      // A call seen only once gains nothing from a column of its own.
      if (e.getValue() > 1) {
        extracted.add(e.getKey());
      }
    }
    if (extracted.isEmpty()) {
      return;
    }
    final RelBuilder builder = call.builder();
    builder.push(project.getInput());
    // Extracted call i becomes field inputCount + i below; with 3 input fields and two extracted
    // calls, they land at fields 3 and 4.
    final int inputCount = project.getInput().getRowType().getFieldCount();
    final List<RexNode> below = new ArrayList<>(builder.fields());
    below.addAll(extracted);
    builder.project(below);
    final RexShuttle replace = new RexShuttle() {
      @Override
      public RexNode visitCall(RexCall c) {
        // The outer call is checked before its operands and replaced whole, so a repeated call
        // that contains another repeated call becomes one reference.
        int i = extracted.indexOf(c);
        if (i >= 0) {
          return builder.getRexBuilder().makeInputRef(c.getType(), inputCount + i);
        }
        return super.visitCall(c);
      }
    };
    final List<RexNode> above = new ArrayList<>();
    for (RexNode e : project.getProjects()) {
      above.add(e.accept(replace));
    }
    // Forcing the projection and reusing the original names keeps the row type identical to the
    // matched projection's.
    call.transformTo(builder.project(above, project.getRowType().getFieldNames(), true).build());
  }
}
