/*
 * Walks a protobuf scalar expression tree and rejects constructs the plan cannot handle. It
 * rejects binary arithmetic whose two operands differ in type, logical operators with non-bool
 * operands, non-lazy value definitions that have an init expression, references to undefined
 * common variables, and variable-type references. Names bound on an expression are added to
 * commonVariables before the base visitor handles that expression and removed afterwards. As a
 * result, a value reference only passes while one of its enclosing bindings is in scope. The set
 * persists between visits, so callers can pre-register names with addCommonVariableName and clear
 * them with reset.
 */
package com.aliyun.odps.lot.cbo.validator;

import alsario.odps.ExpressionProtos;
import alsario.odps.TypesProtos;
import alsario.odps.pot.Expression;

import com.aliyun.odps.pot.PBVisitor;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.Set;

public class ScalarExpressionValidator extends PBVisitor {
  private Set<String> commonVariables = new HashSet<>();

  public void visit(Expression.ScalarExpression expression) {
    if (expression.hasFunction()) {
      Expression.ScalarFunction function = expression.getFunction();
      String functionName = function.getFunction().getName();
      Set<String> binaryArithmeticFuncs = Sets.newHashSet("MPL", "PLUS", "MINUS", "DIV");
      // The type check applies only when there are exactly two parameters. For example, PLUS with
      // three parameters is not checked here.
      if (binaryArithmeticFuncs.contains(functionName) && function.getParametersCount() == 2 &&
          function.getParameters(0).getType() != function.getParameters(1).getType()) {
        throw new IllegalArgumentException(
            "Different operand types for binary function " + function);
      }

      Set<String> logicalFuncs = Sets.newHashSet("AND", "OR", "NOT", "XOR");
      if (logicalFuncs.contains(functionName)) {
        for (Expression.ScalarExpression operand : function.getParametersList()) {
          if (operand.getType() != TypesProtos.Type.Bool) {
            throw new IllegalArgumentException(
                "Operands for logical operator must have bool type " + function);
          }
        }
      }
    }

    // Bindings are registered before descending, so references inside this expression's subtree
    // can see them.
    if (expression.getBindingsCount() > 0) {
      expression.getBindingsList().forEach(c -> commonVariables.add(c.getName()));
    }

    super.visit(expression);

    // Removal is by name, so a name bound here is dropped from the set even if it was also added
    // earlier by an outer binding or addCommonVariableName.
    if (expression.getBindingsCount() > 0) {
      expression.getBindingsList().forEach(c -> commonVariables.remove(c.getName()));
    }
  }

  public void visit(Expression.ValueDefine valueDefine) {
    if (valueDefine.hasInitExpr()) {
      if (!valueDefine.getLazy()) {
        throw new IllegalArgumentException("Value definition must be lazy");
      }
    }
    super.visit(valueDefine);
  }

  public void visit(ExpressionProtos.Reference ref) {
    CboPhysicalPlanValidator.Reference r = new CboPhysicalPlanValidator.Reference(ref);
    // Reference types are compared by enum constant name. Value references must be in scope,
    // variable references always fail, and any other reference type passes.
    if (r.type.equals(ExpressionProtos.Reference.ReferenceType.ValueReference.name())) {
      if (!commonVariableDefined(r.name)) {
        throw new RuntimeException("Common expression " + r.name + " not defined.");
      }
    } else if (r.type.equals(ExpressionProtos.Reference.ReferenceType.VariableReference.name())) {
      throw new RuntimeException("Common expression with variable type not supported yet.");
    }
  }

  public void addCommonVariableName(String name) {
    commonVariables.add(name);
  }

  public boolean commonVariableDefined(String name) {
    return commonVariables.contains(name);
  }

  public void reset() {
    commonVariables.clear();
  }
}
