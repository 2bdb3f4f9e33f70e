/*
 * Declares the rules the compiler consults when typing code. These cover checks for numeric,
 * comparable and assignable types, converters between types, and target types for comparisons,
 * arithmetic and unions. They also cover operator and overload resolution, and decimal precision
 * and scale limits and inference. Language is a small token class used to request a language
 * extension, and JAVA is its one predefined value.
 */
package com.aliyun.odps.compiler.type;

import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.FunctionExecutionContextInsider;
import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.operator.OperatorType;

import java.util.List;

public interface TypeConversion extends FunctionExecutionContextInsider {

  boolean isEnabled(Type lType);

  boolean isNumeric(Type type);

  boolean isExactNumeric(Type type);

  boolean isComparable(Type type);

  boolean isEqualityComparable(Type type);

  boolean equalsTo(Type type1, Type type2);

  boolean canAssignTo(Type from, Type to);

  boolean canCastTo(Type from, Type to);

  boolean canInsertTo(Type from, Type to);

  TypeConverter getConverter(Type from, Type to);

  /**
   * Returns the target type during type conversion.
   */
  Type getTargetType(Type from, Type to);

  Type getComparisonTargetType(Type t1, Type t2);

  Type getArithmeticExpressionTargetType(Type type, OperatorType operatorType);

  Type getArithmeticExpressionTargetType(Type left, Type right, OperatorType operatorType);

  Type getUnionTargetType(Type left, Type right);

  /**
   * Takes the argument types as varargs, so unary and binary operators share this one method.
   */
  ResolvedFunctionSignature resolveOperator(OperatorType operatorType, Type... argTypes);

  /**
   * Picks the overload to call by matching the arguments and returns the resolved function signature.
   */
  ResolvedFunctionSignature resolveOverloads(
      List<? extends Function> functions,
      FunctionArgumentsInfo arguments,
      List<FunctionResolveException> ess);

  <T, R> LanguageExtension<T, R> getLanguageExtension(Language<T, R> language);

  int getMaxDecimalPrecision();

  int getMaxDecimalScale();

  int getMinDecimalScale();

  int getDefaultDecimalScale();

  DecimalType getDefaultDeclaredDecimalType();

  DecimalType getDefaultDecimalType();

  DecimalType getDecimalType(Type type);

  DecimalType inferAddDecimalType(DecimalType l, DecimalType r);

  DecimalType inferMultiplyDecimalType(DecimalType l, DecimalType r);

  DecimalType inferDivideDecimalType(DecimalType l, DecimalType r);

  DecimalType inferModDecimalType(DecimalType l, DecimalType r, boolean avoidNegativePrecision);

  DecimalType inferSumDecimalReturnType(DecimalType t);

  DecimalType inferAvgDecimalReturnType(DecimalType t);

  DecimalType inferAvgDecimalSumType(DecimalType t);

  DecimalType inferMedianDecimalReturnType(DecimalType t);

  class Language<T, R> {

    /**
     * An anonymous subclass, so JAVA has its own class; its type arguments pair reflection types
     * with raw Class objects.
     */
    public static final Language<java.lang.reflect.Type, Class> JAVA =
        new Language<java.lang.reflect.Type, Class>() {
        };

    /**
     * Matches only the exact, case-sensitive string JAVA and returns null for anything else; a
     * null argument throws NullPointerException.
     */
    public static Language<?, ?> valueOf(String language) {
      if (language.equals("JAVA")) {
        return JAVA;
      } else {
        return null;
      }
    }
  }
}
