package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.operator.OperatorType;
import com.aliyun.odps.compiler.type.DecimalType;
import com.aliyun.odps.compiler.type.LanguageExtension;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.compiler.type.TypeConverter;

import java.util.List;

/**
 * Each method here forwards to the wrapped TypeConversion supplied at construction, so a subclass
 * can override selected rules and inherit the rest. No state besides the wrapped object is kept.
 * Every call returns whatever the delegate returns, and initialize passes the execution context
 * straight through.
 */
public class DecoratorTypeConversion implements TypeConversion {

  /**
   * The delegate is final and set once; it is protected so overriding subclasses can still call
   * the wrapped behaviour for cases they do not change.
   */
  protected final TypeConversion typeConversion;

  /**
   * The protected constructor means instances come from subclasses or from this package, which
   * supply the conversion to decorate.
   */
  protected DecoratorTypeConversion(TypeConversion typeConversion) {
    this.typeConversion = typeConversion;
  }

  @Override
  public boolean isEnabled(Type type) {
    return typeConversion.isEnabled(type);
  }

  @Override
  public boolean isNumeric(Type type) {
    return typeConversion.isNumeric(type);
  }

  @Override
  public boolean isExactNumeric(Type type) {
    return typeConversion.isExactNumeric(type);
  }

  @Override
  public boolean isComparable(Type type) {
    return typeConversion.isComparable(type);
  }

  @Override
  public boolean isEqualityComparable(Type type) {
    return typeConversion.isEqualityComparable(type);
  }

  @Override
  public boolean equalsTo(Type from, Type to) {
    return typeConversion.equalsTo(from, to);
  }

  @Override
  public boolean canAssignTo(Type from, Type to) {
    return typeConversion.canAssignTo(from, to);
  }

  @Override
  public boolean canCastTo(Type from, Type to) {
    return typeConversion.canCastTo(from, to);
  }

  @Override
  public boolean canInsertTo(Type from, Type to) {
    return typeConversion.canInsertTo(from, to);
  }

  @Override
  public TypeConverter getConverter(Type from, Type to) {
    return typeConversion.getConverter(from, to);
  }

  @Override
  public int getMinDecimalScale() {
    return typeConversion.getMinDecimalScale();
  }

  /**
   * Target-type queries are forwarded unchanged, so a subclass that changes one of them must
   * override it explicitly; every other query keeps the delegate's rule.
   */
  @Override
  public Type getTargetType(Type a, Type b) {
    return typeConversion.getTargetType(a, b);
  }

  @Override
  public Type getComparisonTargetType(Type a, Type b) {
    return typeConversion.getComparisonTargetType(a, b);
  }

  @Override
  public Type getArithmeticExpressionTargetType(Type operandType, OperatorType opType) {
    return typeConversion.getArithmeticExpressionTargetType(operandType, opType);
  }

  @Override
  public Type getArithmeticExpressionTargetType(Type lhsType, Type rhsType, OperatorType opType) {
    return typeConversion.getArithmeticExpressionTargetType(lhsType, rhsType, opType);
  }

  @Override
  public Type getUnionTargetType(Type lhsType, Type rhsType) {
    return typeConversion.getUnionTargetType(lhsType, rhsType);
  }

  /**
   * Operator resolution is delegated with the operand types array as given.
   */
  @Override
  public ResolvedFunctionSignature resolveOperator(OperatorType opType, Type... operands) {
    return typeConversion.resolveOperator(opType, operands);
  }

  /**
   * The same exceptions list is handed to the delegate, so any failures it adds to that list are
   * seen by the caller.
   */
  @Override
  public ResolvedFunctionSignature resolveOverloads(List<? extends Function> overloads,
      FunctionArgumentsInfo argumentsInfo, List<FunctionResolveException> exceptions) {
    return typeConversion.resolveOverloads(overloads, argumentsInfo, exceptions);
  }

  /**
   * Language extensions are looked up on the delegate, keeping the type parameters T and R of the
   * requested language.
   */
  @Override
  public <T, R> LanguageExtension<T, R> getLanguageExtension(Language<T, R> lang) {
    return typeConversion.getLanguageExtension(lang);
  }

  //DECIMAL优化相关属性

  @Override
  public int getMaxDecimalPrecision() {
    // The decimal limits and defaults are read from the delegate on each call rather than cached
    // here, so they follow whatever the delegate reports.
    return typeConversion.getMaxDecimalPrecision();
  }

  @Override
  public int getMaxDecimalScale() {
    return typeConversion.getMaxDecimalScale();
  }

  @Override
  public int getDefaultDecimalScale() {
    return typeConversion.getDefaultDecimalScale();
  }

  @Override
  public DecimalType getDefaultDeclaredDecimalType() {
    return typeConversion.getDefaultDeclaredDecimalType();
  }

  @Override
  public DecimalType getDefaultDecimalType() {
    return typeConversion.getDefaultDecimalType();
  }

  @Override
  public DecimalType getDecimalType(Type inputType) {
    return typeConversion.getDecimalType(inputType);
  }

  /**
   * Decimal result-type inference for arithmetic is delegated as well, and the pMod flag of the
   * modulo variant is passed through unchanged.
   */
  @Override
  public DecimalType inferAddDecimalType(DecimalType a, DecimalType b) {
    return typeConversion.inferAddDecimalType(a, b);
  }

  @Override
  public DecimalType inferMultiplyDecimalType(DecimalType a, DecimalType b) {
    return typeConversion.inferMultiplyDecimalType(a, b);
  }

  @Override
  public DecimalType inferDivideDecimalType(DecimalType a, DecimalType b) {
    return typeConversion.inferDivideDecimalType(a, b);
  }

  @Override
  public DecimalType inferModDecimalType(DecimalType a, DecimalType b, boolean pMod) {
    return typeConversion.inferModDecimalType(a, b, pMod);
  }

  /**
   * The aggregate decimal types for sum, avg (including inferAvgDecimalSumType) and median are
   * delegated the same way.
   */
  @Override
  public DecimalType inferSumDecimalReturnType(DecimalType argType) {
    return typeConversion.inferSumDecimalReturnType(argType);
  }

  @Override
  public DecimalType inferAvgDecimalReturnType(DecimalType argType) {
    return typeConversion.inferAvgDecimalReturnType(argType);
  }

  @Override
  public DecimalType inferAvgDecimalSumType(DecimalType argType) {
    return typeConversion.inferAvgDecimalSumType(argType);
  }

  @Override
  public DecimalType inferMedianDecimalReturnType(DecimalType argType) {
    return typeConversion.inferMedianDecimalReturnType(argType);
  }

  /**
   * Forwarding initialize gives the wrapped conversion the context; a subclass that overrides it
   * must forward too, or the delegate is never initialized through this object.
   */
  @Override
  public void initialize(FunctionExecutionContext context) {
    typeConversion.initialize(context);
  }
}
