/*
 * Checks a physical operator plan with a visitor built on the base plan visitor. At each operator
 * it records the column references exposed by the schemas of the operators returned by
 * getParentOps. Every reference the operator uses must then be known and unambiguous. It also
 * rejects duplicate schema columns (only when schema validation is configured), selects whose
 * expression count or types disagree with their schema, and non-boolean filter conditions.
 * Aggregates with repeated calls or overlapping distinct arguments are rejected as well. The
 * reference sets and current ID are replaced at each operator visit, so the reference checks
 * depend on references being visited after their operator. Failures are thrown as unchecked
 * exceptions.
 */
package com.aliyun.odps.lot.cbo.validator;

import alsario.odps.ExpressionProtos;
import alsario.odps.TypeInfoProtos;
import alsario.odps.pot.AggregateProtos;
import alsario.odps.pot.Expression;
import alsario.odps.pot.FilterProtos;
import alsario.odps.pot.HashAggregateProtos;
import alsario.odps.pot.Pot;
import alsario.odps.pot.SchemaProtos;
import alsario.odps.pot.SelectProtos;
import alsario.odps.pot.Streamedaggregate;

import com.aliyun.odps.lot.cbo.CboPhysicalPlan;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.pot.PotVisitor;
import com.google.protobuf.AbstractMessage;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.calcite.util.Util;

public class CboPhysicalPlanValidator implements Validator<CboPhysicalPlan> {

  /**
   * Read once from the context's config; it gates only the duplicate-column check in schema
   * visits.
   */
  private final boolean validateSchema;

  public CboPhysicalPlanValidator(OdpsRelContext ctx) {
    this.validateSchema = ctx.getConfig().validateSchema();
  }

  @Override
  public void validate(CboPhysicalPlan plan) throws ValidationException {
    // A null plan or a plan without an operator tree passes silently.
    if (plan == null || plan.getPlan() == null || plan.getPlan().getPot() == null) {
      return;
    }

    // A fresh visitor per plan keeps reference sets and current ID from leaking between plans.
    new ValidatorVisitor(validateSchema).handle(plan.getPlan().getPot());

  }

  /**
   * Value form of a proto reference, compared by source, name and type name so it can key hash
   * sets; two references differing only in type are distinct.
   */
  static class Reference {
    final String from;
    final String name;
    final String type;

    Reference(ExpressionProtos.Reference ref) {
      this.from = ref.getFrom();
      this.name = ref.getName();
      this.type = ref.getType().name();
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      Reference reference = (Reference) o;
      return Objects.equals(from, reference.from) &&
          Objects.equals(name, reference.name) &&
          Objects.equals(type, reference.type);
    }

    @Override
    public int hashCode() {
      return Objects.hash(from, name, type);
    }

    @Override
    public String toString() {
      // For example source t1, name a and type ColumnReference render as t1.a(ColumnReference).
      return from+"."+name+"("+type+")";
    }
  }

  public static class ValidatorVisitor extends PotVisitor {
    private final boolean validateSchema;
    /**
     * Column references visible to the operator being visited; invalidReferences holds those
     * exposed more than once across the parent schemas.
     */
    Set<Reference> validReferences = new HashSet<>();
    Set<Reference> invalidReferences= new HashSet<>();
    /**
     * ID of the operator being visited; references whose source equals it are the operator's own
     * outputs and skip the visibility checks.
     */
    String currentId = null;

    private ScalarExpressionValidator expressionValidator = new ScalarExpressionValidator();

    public ValidatorVisitor(boolean validateSchema) {
      this.validateSchema = validateSchema;
    }

    public void visit(Pot.PhysicalOperator operator) {
      validReferences.clear();
      invalidReferences.clear();

      currentId = (String) getFieldInOp(getCurrentOp(), "ID");
      List<Pot.PhysicalOperator> parentOps = getParentOps(operator);
      if (parentOps != null) {
        for (Pot.PhysicalOperator parentOp : parentOps) {
          SchemaProtos.Schema sc = (SchemaProtos.Schema) getFieldInOp(parentOp, "SCHEMA");
          for (SchemaProtos.Schema.Columns columns : sc.getColumnsList()) {
            ExpressionProtos.Reference ref = columns.getReference();
            Reference r = new Reference(ref);
            // If two parent schemas both expose t1.a of the same type, the second add fails and
            // the reference becomes a conflict that any later use rejects.
            if (!validReferences.add(r)) {
              invalidReferences.add(r);
            }
          }
        }
      }

      // The base visitor runs only after the sets are filled, so references reached beneath this
      // operator are checked against them.
      super.visit(operator);
    }

    public void visit(SchemaProtos.Schema sc) {
      if (!validateSchema) {
        return;
      }

      // Nested content is visited first; then a repeated source, name and type among the columns
      // throws.
      super.visit(sc);

      Set<Reference> refs = new HashSet<>();
      for (SchemaProtos.Schema.Columns c : sc.getColumnsList()) {
        ExpressionProtos.Reference reference = c.getReference();
        Reference r = new Reference(reference);

        if (!refs.add(r)) {
          throw new RuntimeException(
              "Invalid schema for " + currentId + ": duplicate reference " + r);
        }
      }
    }

    public void visit(ExpressionProtos.Reference ref) {
      if (Objects.equals(ref.getFrom(), currentId)) {
        return;
      }

      Reference r = new Reference(ref);
      // Conflicts are tested first because every conflicting reference is also in the valid set
      // and would otherwise pass.
      if (invalidReferences.contains(r)) {
        throw new RuntimeException(
            "Invalid schema for " + currentId + ": conflict reference " + r);
      }
      // Only column references must be known; unknown references of other types are accepted.
      if (!validReferences.contains(r) &&
          r.type.equals(ExpressionProtos.Reference.ReferenceType.ColumnReference.name())) {
        throw new RuntimeException(
            "Invalid schema for " + currentId + ": unknown reference " + r);
      }
    }

    public void visit(HashAggregateProtos.HashAggregate aggregate) {
      // Nested references are checked first, then distinct-argument overlap, then duplicate
      // aggregate items.
      super.visit(aggregate);
      checkDistinctAgg(aggregate.getGroupByColumnsList(), aggregate.getAggregationItemsList());
      checkDistinctAggCalls(aggregate.getAggregationItemsList());
    }

    public void visit(Streamedaggregate.StreamedAggregate aggregate) {
      super.visit(aggregate);
      checkDistinctAgg(aggregate.getGroupByColumnsList(), aggregate.getAggregationItemsList());
      checkDistinctAggCalls(aggregate.getAggregationItemsList());
    }

    private void checkDistinctAggCalls(List<AggregateProtos.AggregationItem> aggregationItemsList) {
      // Items are compared by their full proto text, so two items are duplicates only when every
      // field matches; Calcite's isDistinct reports whether the list has no repeats.
      List<String> aggCallStrs = aggregationItemsList.stream()
          .map(AbstractMessage::toString)
          .collect(Collectors.toList());
      if (!Util.isDistinct(aggCallStrs)) {
        throw new RuntimeException(
            "There are duplicate aggregate calls in abstract aggregate");
      }
    }

    public void visit(SelectProtos.Select select) {
      super.visit(select);
      // Expressions and schema columns are paired by position, which requires equal counts.
      List<SchemaProtos.Schema.Columns> columns = select.getSchema().getColumnsList();
      List<SelectProtos.Select.Expressions> expressions = select.getExpressionsList();
      if (columns.size() != expressions.size()) {
        throw new IllegalArgumentException(
            "The project has " + expressions.size() + " expressions, " +
            "but the schema has " + columns.size() + " columns.");
      }

      for (int i = 0; i < expressions.size(); i++) {
        // The expression validator is reset for each expression, and the select's binding names
        // are re-registered so each expression may use them.
        expressionValidator.reset();

        select.getBindingsList().forEach(c -> {
          expressionValidator.addCommonVariableName(c.getName());
        });
        expressionValidator.visit(expressions.get(i).getExpression());

        // Each expression's type must match the type of its positional column exactly.
        if (columns.get(i).getType() !=
            expressions.get(i).getExpression().getType()) {
          throw new IllegalArgumentException(
              "Expression type different from column type: " + select);
        }
      }
    }

    public void visit(FilterProtos.Filter filter) {
      super.visit(filter);
      // The condition's type category must be boolean before its expression is validated.
      if (filter.getCondition().getTypeInfo().getCategory() != TypeInfoProtos.TypeInfo.Category.BOOLEAN) {
        throw new IllegalArgumentException("Filter condition must be boolean type.");
      }
      expressionValidator.reset();
      expressionValidator.visit(filter.getCondition());
    }

    /**
     * Rejects isolated distinct arguments that repeat or overlap normal distinct arguments or
     * group-by keys: count(distinct a) with count(distinct a, b) fails on a, as does group by a
     * with count(distinct a, b).
     */
    private void checkDistinctAgg(List<ExpressionProtos.Reference> groupByColumnsList,
                                                  List<AggregateProtos.AggregationItem> aggregationItemsList) {
      /*
        checks that normal and isolated distinct aggs do not share columns
       */
      Set<Reference> distinctKeys = null;
      Set<Reference> isolatedKeys = null;

      for (AggregateProtos.AggregationItem agg : aggregationItemsList) {
        Expression.AggregationFunction function = agg.getFunction();
        if (!function.getIsDistinct()) {
          continue;
        }

        // Only parameters carrying a reference are counted; other parameters play no part in these
        // checks.
        long paramCount = function.getParametersList().stream()
            .filter(Expression.Parameter::hasReference)
            .count();
        /*
          (1) count(distinct *), nothing to check
         */
        if (paramCount == 0) {
          continue;
        }

        /*
          (2) one referenced column, e.g. count(distinct a),
              use normal distinct agg
         */
        if (paramCount == 1) {
          if (distinctKeys == null) {
            distinctKeys = new HashSet<>();
          }

          distinctKeys.add(new Reference(function.getParameters(0).getReference()));
          continue;
        }

        /*
          (3) several referenced columns, e.g. count(distinct a, b),
          use isolated distinct agg
          (referenced columns must not overlap with normal distinct agg & group by keys)
         */
        if (isolatedKeys == null) {
          isolatedKeys = new HashSet<>();
        }

        for (Expression.Parameter parameter: function.getParametersList()) {
          if (!parameter.hasReference()) {
            continue;
          }

          ExpressionProtos.Reference reference = parameter.getReference();
          Reference ref = new Reference(reference);
          // One set is shared by all isolated aggregates, so count(distinct a, b) with
          // sum(distinct b, c) fails on b, and count(distinct a, a) fails too.
          if (!isolatedKeys.add(ref)) {
            throw new RuntimeException("Invalid argument for distinct agg: " + ref);
          }
        }
      }

      /* no isolated agg, nothing to check */
      if (isolatedKeys == null) {
        // Normal distinct arguments alone may overlap group-by keys and each other.
        return;
      }

      /* check normal distinct keys and isolated keys */
      if (distinctKeys != null) {
        for (Reference ref : distinctKeys) {
          if (isolatedKeys.contains(ref)) {
            throw new RuntimeException("Invalid argument for distinct agg: " + ref);
          }
        }
      }

      /* check isolated distinct keys and group by keys */
      for (ExpressionProtos.Reference reference : groupByColumnsList) {
        Reference ref = new Reference(reference);
        if (isolatedKeys.contains(ref)) {
          throw new RuntimeException("Invalid argument for distinct agg: " + ref);
        }
      }
    }
  }
}
