/*
 * Loads old-style aggregates whose logic lives in public nested UDAFEvaluator classes, one
 * aggregate per usable evaluator. loadOldStyledUdaf picks each evaluator's iterate, terminate and
 * merge methods, and initialize then builds the signature from iterate's parameters and
 * terminate's return type. The type helpers resolve through the TypeConversion saved in
 * initialize, so initialize must have run before they are used.
 */
package com.aliyun.odps.compiler.function.udf.odps.java;

import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.FunctionParameterInfo;
import com.aliyun.odps.compiler.function.FunctionSignature;
import com.aliyun.odps.compiler.function.SimpleFunctionParameterInfo;
import com.aliyun.odps.compiler.function.SimpleFunctionSignature;
import com.aliyun.odps.compiler.function.UdfResolveException;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.compiler.util.UdfTypeEnable;
import com.aliyun.odps.udf.AggrBufferEvaluator;
import com.aliyun.odps.udf.UDAFEvaluator;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class OdpsJavaEvaluatorUdaf extends OdpsJavaUdaf {


  /**
   * Nested evaluator class; input is its iterate method, output its terminate method, and merge
   * may be null.
   */
  Class<? extends UDAFEvaluator> evalClass;
  Method input;
  Method output;
  Method merge;
  TypeConversion typeConversion;

  public OdpsJavaEvaluatorUdaf(Function metaFunction, Class clazz, Class evalClass, Method input,
                               Method output, Method merge) {
    super(metaFunction, clazz, null);
    this.evalClass = evalClass;
    this.input = input;
    this.output = output;
    this.merge = merge;
  }

  @Override
  public void initialize(FunctionExecutionContext context) {
    super.initialize(context);
    typeConversion = context.getTypeConversion();
    // makeSig adds the optional DISTINCT modifier and unwraps a tuple return type.
    sig = makeSig(resolveSignature(typeConversion));
    UdfTypeEnable.validate(sig, typeConversion);
  }

  /**
   * This empty override replaces OdpsJavaUdaf.initInternal, which rejects a null signature; here
   * the signature comes from the evaluator in initialize instead.
   */
  @Override
  public void initInternal(FunctionExecutionContext context) {

  }

  private FunctionSignature resolveSignature(TypeConversion typeConversion) {
    List<FunctionParameterInfo> input = new ArrayList<>();
    for (Class<?> paramType : this.input.getParameterTypes()) {
      Type type = typeConversion.getLanguageExtension(TypeConversion.Language.JAVA).resolveType
          (paramType);
      // An iterate parameter type with no engine type aborts the load with a UdfResolveException
      // naming that class.
      if (type == null) {
        throw new UdfResolveException("function.udf.load.type", paramType);
      }
      // Parameters are named by position: iterate(String, Long) gives p0 and p1.
      input.add(new SimpleFunctionParameterInfo("p" + input.size(), type));
    }
    // A varargs iterate's last parameter keeps its name and type but gets the bounds 0 and
    // Integer.MAX_VALUE, so it may appear any number of times, including none.
    if (this.input.isVarArgs() && input.size() > 0) {
      FunctionParameterInfo last = input.get(input.size() - 1);
      input.remove(input.size() - 1);
      input.add(new SimpleFunctionParameterInfo(last.getName(), last.getType(), 0,
                                                Integer.MAX_VALUE));
    }
    Type retType =
        typeConversion.getLanguageExtension(TypeConversion.Language.JAVA).resolveType(this.output
                                                                                          .getReturnType());
    if (retType == null) {
      throw new UdfResolveException("function.udf.load.type", this.output.getReturnType());
    }
    SimpleFunctionParameterInfo output = new SimpleFunctionParameterInfo("ret", retType);
    return new SimpleFunctionSignature(functionName, input, output);
  }

  /**
   * Scans public member classes for UDAFEvaluator subtypes that pass validation and have one
   * iterate method and a terminate method.
   */
  public static List<OdpsJavaUdaf> loadOldStyledUdaf(Function metaFunction,
                                                     Class<?> clazz) {
    List<OdpsJavaUdaf> udfs = new ArrayList<>();
    Class invalidEvalClass = null;
    Exception invalidEvalException = null;
    for (Class innerClass : clazz.getClasses()) {
      if (UDAFEvaluator.class.isAssignableFrom(innerClass)) {
        Class<? extends UDAFEvaluator> evaluatorClass = innerClass;
        try {
          UDAFEvaluatorValidator.validUDAFEvaluator(evaluatorClass);
        } catch (Exception uae) {
          // Only the first invalid evaluator is kept, to explain the failure if no valid evaluator
          // is found.
          if (invalidEvalClass == null) {
            invalidEvalClass = evaluatorClass;
            invalidEvalException = uae;
          }
          continue;
        }

        Method input = null;
        Method output = null;
        Method merge = null;

        // getMethods includes inherited public methods; for terminate and merge, the last one seen
        // wins.
        for (Method method : innerClass.getMethods()) {
          if (method.getName().equals("iterate")) {
            // more than one iterate method: the evaluator is skipped
            if (input != null) {
              input = null;
              break;
            }
            input = method;
          }
          if (method.getName().equals("terminate")) {
            output = method;
          }
          if (method.getName().equals("merge")) {
            merge = method;
          }
        }
        // merge is optional, while an evaluator without iterate or terminate is skipped without
        // any error.
        if (input != null && output != null) {
          udfs.add(new OdpsJavaEvaluatorUdaf(metaFunction, clazz, innerClass, input, output, merge));
        }
      }
    }


    if (udfs.isEmpty()) {
      // With no usable evaluator, the error names the first invalid one; if there is none, it
      // reports a missing evaluator class, even when evaluators existed but lacked iterate or
      // terminate.
      if (invalidEvalException == null) {
        throw new UdfResolveException("function.udaf.no.eval.class", clazz, metaFunction.getName());
      } else {
        throw new UdfResolveException("function.udaf.invalid.eval", invalidEvalClass, metaFunction
            .getName(),
                                      invalidEvalException.getMessage());
      }
    }
    return udfs;
  }

  @Override
  public String getVersion() {
    return "V1";
  }

  public Class getEvaluatorClass() {
    return evalClass;
  }
  
  Class partialClass = null;

  /**
   * The partial class is the first parameter type of merge and is computed once; it stays null
   * when there is no merge or merge takes no parameters.
   */
  public Class getPartialClass() {
    if (partialClass == null && merge != null) {
      Class<?>[] paramTypes = merge.getParameterTypes();
      if (paramTypes.length > 0) {
        partialClass = paramTypes[0];
      }
    }
    return partialClass;
  }

  public boolean isAggrBufferEvaluator() {
    return AggrBufferEvaluator.class.isAssignableFrom(evalClass);
  }

  public Type getPartialType() {
    return getType(getPartialClass());
  }

  public Type getIterateReturnType() {
    return getType(input.getReturnType());
  }

  public Type getMergeReturnType() {
    return getType(merge.getReturnType());
  }


  /**
   * void becomes null, meaning no value.
   */
  private Type getType(Class<?> returnType) {
    if (returnType == void.class) {
      return null;
    }
    return typeConversion.getLanguageExtension(TypeConversion.Language.JAVA).resolveType
        (returnType);
  }

  @Override
  public String toString() {
    return evalClass.toString() + ':' + super.toString();
  }
}
