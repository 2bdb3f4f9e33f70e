/*
 * A function-call expression that carries ODPS-specific extras alongside the Calcite call: the
 * parent operator's name, an evaluator over an argument array, a properties map, and the resolved
 * ODPS function. clone passes all of these on, so a call rebuilt with new operands or a new type
 * keeps them. computeDigest adds the full target type for cast calls, so casts that differ only in
 * type parameters get different digests. getFunctionAnnotation finds an annotation on whatever
 * code backs the function.
 */
package com.aliyun.odps.lot.cbo.rel;

import com.aliyun.odps.compiler.function.ConverterResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.JavaMethodScalarFunction;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.google.common.collect.ImmutableMap;

import java.io.StringWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Executable;
import java.util.List;
import java.util.function.Function;

import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlFunction;
import org.apache.calcite.sql.SqlOperator;

/**
 * OdpsRexCall represents function call
 */
public class OdpsRexCall extends RexCall {
  private final String parentOperator;
  private final Function<Object[],Object> evaluator;

  /**
   * getLineInfo reads this map without a null check, so it must be non-null whenever line info is
   * requested.
   */
  private ImmutableMap<String, String>  properties;

  private com.aliyun.odps.compiler.function.Function odpsFunction;

  public OdpsRexCall(RelDataType type,
                     SqlOperator operator,
                     String parentFunction,
                     List<? extends RexNode> operandList,
                     Function<Object[], Object> evaluator,
                     ImmutableMap<String, String> properties,
                     com.aliyun.odps.compiler.function.Function fun) {
    super(type, operator, operandList);
    parentOperator = parentFunction;
    this.evaluator = evaluator;
    this.properties = properties;
    this.odpsFunction = fun;
  }

  public ImmutableMap<String, String> getProperties() {
    return this.properties;
  }

  public String getParentOperator() {
    return this.parentOperator;
  }

  public Function<Object[], Object> getEvaluator() {
    return this.evaluator;
  }

  public com.aliyun.odps.compiler.function.Function getOdpsFunction() {
    return this.odpsFunction;
  }

  public String getLineInfo() {
    StringWriter lineInfo = new StringWriter();
    lineInfo.append(getOperator().getName());
    if (properties.get("token.line") != null) {
      lineInfo.append("(line(")
        .append(properties.get("token.line")).append(",")
        .append(properties.get("token.col")).append(",")
        .append(properties.get("token.pos")).append("))");
    }
    return lineInfo.toString();
  }

  @Override
  public RexCall clone(RelDataType type, List<RexNode> operands) {
    // All extras are carried over here; without them a rewritten call would lose its evaluator,
    // properties and backing function.
    return new OdpsRexCall(type, op, parentOperator, operands, evaluator, properties, odpsFunction);
  }

  @Override
  public String computeDigest(boolean withType) {
    // Add the Full Type String as digest if the function is cast function.
    // since the types of operands do not contain decimal type information
    // (decimal(10,4) and decimal(12,5) will always be decimal).
    StringBuilder sb = new StringBuilder(super.computeDigest(withType));
    // The type suffix is added only to the digest built without types.
    if (!withType) {
      if (isCast()) {
        switch (type.getSqlTypeName()) {
          case CHAR:
          case VARCHAR:
            // An unbounded CHAR or VARCHAR (precision Integer.MAX_VALUE) breaks out with no
            // suffix. A bounded one falls through into the DECIMAL group: a cast to VARCHAR of
            // precision 10 gets its full type string appended, and an unbounded one does not.
            if (type.getPrecision() == Integer.MAX_VALUE) {
              break;
            }
          case DECIMAL:
          case ARRAY:
          case ROW:
          case MAP:
            sb = sb.append(":").append(type.getFullTypeString());
            break;
        }
      }
    }
    return sb.toString();
  }

  private boolean isCast() {
    // Counts as a cast when the operator is a plain SqlFunction that is not an OdpsSqlFunction, or
    // a builtin OdpsSqlFunction, and its upper-cased name is in CAST_NAMES. A non-builtin
    // OdpsSqlFunction with a cast name does not count.
    return (op instanceof SqlFunction && !(op instanceof OdpsSqlFunction)
            || op instanceof OdpsSqlFunction && ((OdpsSqlFunction) op).isBuiltin())
            && OdpsRelOptUtils.CAST_NAMES.contains(op.getName().toUpperCase());
  }

  public <A extends Annotation> A getFunctionAnnotation(Class<A> annotationClass) {
    // Returns null when no ODPS function backs the call.
    if (odpsFunction == null) {
      return null;
    }
    A functionTraits = null;
    if (odpsFunction instanceof JavaMethodScalarFunction) {
      JavaMethodScalarFunction func = (JavaMethodScalarFunction)odpsFunction;
      functionTraits = func.getMethod().getAnnotation(annotationClass);
    } else if (odpsFunction instanceof ConverterResolvedFunctionSignature.ConverterFunction) {
      // Converter functions are resolved with null arguments to reach their signature. The
      // annotation is then read from the first convert method, and a null or empty method list
      // gives null.
      ConverterResolvedFunctionSignature sig = (ConverterResolvedFunctionSignature)
          odpsFunction.resolve(null, null);
      List methods = sig.getConverter().getConvertMethod();
      if (methods == null || methods.isEmpty()) {
        return null;
      }
      Executable constructor = (Executable)sig.getConverter().getConvertMethod().get(0);
      functionTraits = constructor.getAnnotation(annotationClass);
    } else {
      // For any other function kind, the annotation is looked up on the function object's class.
      functionTraits = odpsFunction.getClass().getAnnotation(annotationClass);
    }

    return functionTraits;

  }

}
