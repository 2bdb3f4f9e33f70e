/*
 * Folds the constant inputs of each Union in a plan into one OdpsLogicalValues. The visitor walks
 * the plan bottom-up. For every Union it gathers tuples from Values inputs and from Projects over
 * Values that compute only literals or column references, keeps every other input, and makes the
 * Union's parent point at the result. The plan is changed in place through replaceInput, so
 * transform hands back the same root object. A Union at the root is left as it is, because it has
 * no parent to update.
 */
package com.aliyun.odps.lot.cbo.planner;

import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalValues;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.Union;
import org.apache.calcite.rel.core.Values;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlKind;

public class UnionValuesMergeTransformer implements Transformer {


  @Override
  public RelNode transform(RelNode orig) {
    new UnionVisitor().go(orig);
    return orig;
  }

  private static class UnionVisitor extends RelVisitor {

    @Override
    public void visit(RelNode node, int ordinal, RelNode parent) {
      // Children are visited first, so a Union below this one has already been folded and may now
      // show up here as a Values input.
      super.visit(node, ordinal, parent);
      if (node instanceof Union) {
        ImmutableList.Builder<ImmutableList<RexLiteral>> totalTupleBuilder = ImmutableList.builder();
        List<RelNode> inputs = node.getInputs();
        List<RelNode> newInput = new ArrayList<>();
        for (RelNode relNode : inputs) {
          if (relNode instanceof Values) {
            totalTupleBuilder.addAll(((Values) relNode).getTuples());
          } else {
            if (relNode instanceof Project && ((Project) relNode).getInput() instanceof Values) {
              Project project = (Project) relNode;
              Values values = (Values) project.getInput(0);
              ImmutableList<ImmutableList<RexLiteral>> tuples = values.getTuples();
              boolean canTransform = true;
              ImmutableList.Builder<RexLiteral> rexLiteralBuilder = null;
              List<RexNode> childExps = project.getChildExps();
              // A Values with no rows contributes nothing, so this Project is left out of the new
              // inputs; that only takes effect if some other input yields tuples and the Union is
              // rebuilt.
              if (tuples.isEmpty()) {
                continue;
              }
              // Rows with zero columns all produce the same tuple, one per row; e.g. Project[1,
              // CAST('a')] over two empty rows adds (1, 'a') twice, with the CAST dropped.
              if (tuples.stream().allMatch(tuple -> tuple.isEmpty())) {
                int size = tuples.size();
                // values with empty tuples: take literals (or cast literals) from the project
                for (int i = 0; i < size; i++) {
                  rexLiteralBuilder = ImmutableList.builder();
                  for (RexNode rexNode : childExps) {
                    if (rexNode.isA(SqlKind.CAST)) {
                      RexNode expr = ((RexCall) rexNode).getOperands().get(0);
                      if (expr instanceof RexLiteral) {
                        rexLiteralBuilder.add((RexLiteral) expr);
                      } else {
                        canTransform = false;
                        break;
                      }
                    } else if (rexNode instanceof RexLiteral) {
                      rexLiteralBuilder.add((RexLiteral) rexNode);
                    } else {
                      canTransform = false;
                      break;
                    }
                  }
                  if (canTransform) {
                    totalTupleBuilder.add(rexLiteralBuilder.build());
                  } else {
                    // A Project that cannot be folded is added to the new inputs once, as it
                    // already yields every row.
                    newInput.add(relNode);
                    break;
                  }
                }
              } else {
                // With no calls, each output is a literal or a column reference, so each row maps
                // directly: Project[$1, 5] over the row (7, 8) yields (8, 5).
                if (childExps.stream()
                    .noneMatch(proj -> proj instanceof RexCall)) {
                  //transform: project over values to values
                  for (ImmutableList<RexLiteral> literals : tuples) {
                    rexLiteralBuilder = ImmutableList.builder();
                    for (RexNode rexNode : childExps) {
                      if (rexNode instanceof RexLiteral) {
                        rexLiteralBuilder.add((RexLiteral) rexNode);
                      } else if (rexNode instanceof RexInputRef){
                        RexInputRef rexInputRef = (RexInputRef) rexNode;
                        rexLiteralBuilder.add(literals.get(rexInputRef.getIndex()));
                      }
                    }
                    totalTupleBuilder.add(rexLiteralBuilder.build());
                  }
                } else {
                  newInput.add(relNode);
                }
              }
            } else {
              newInput.add(relNode);
            }
          }
        }
        // Nothing is rewritten unless at least one tuple was gathered and the Union has a parent.
        ImmutableList<ImmutableList<RexLiteral>> build = totalTupleBuilder.build();
        if (!build.isEmpty() && parent != null) {
          // The new Values takes the Union's row type, so the folded literals are typed by the
          // columns the Union declares.
          OdpsLogicalValues newValues = OdpsLogicalValues.create(node.getCluster(), node.getRowType(),
                                                                 totalTupleBuilder.build());
          // When every input of a UNION ALL was folded, the Values replaces the Union itself.
          if (newInput.isEmpty() && ((Union) node).all) {
            parent.replaceInput(ordinal, newValues);
          } else {
            // Otherwise the Values becomes one more input of a copied Union, which for a non-ALL
            // Union still applies its duplicate handling across the folded rows and the kept
            // inputs.
            newInput.add(newValues);
            RelNode newUnion = node.copy(node.getTraitSet(), newInput);
            parent.replaceInput(ordinal, newUnion);
          }
        }
      }

    }
  }
}
