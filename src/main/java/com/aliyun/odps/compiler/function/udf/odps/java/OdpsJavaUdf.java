/*
 * Scalar UDF over a UDF subclass, one object per public instance evaluate method. loadFunctions
 * checks the class, builds either those overloads or a single resolve-based function, and requires
 * a public no-argument constructor. At call sites, resolve wraps the parent's result so callers
 * get the shared, lazily created UDF instance together with the signature. invoke goes through the
 * wrapped evaluate method.
 */
package com.aliyun.odps.compiler.function.udf.odps.java;

import com.aliyun.odps.compiler.JavaMethodUdfFunction;
import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.FunctionHint;
import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.FunctionSignature;
import com.aliyun.odps.compiler.function.InstanceMethodResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.JavaMethodFunction;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.ScalarFunction;
import com.aliyun.odps.compiler.function.UdfResolveException;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.serde.objectinspector.ObjectInspector;
import com.aliyun.odps.udf.UDF;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OdpsJavaUdf extends OdpsJavaUdfFunction implements ScalarFunction {

  JavaMethodFunction evalFun;
  /**
   * Stored as given and returned by isSigned; it is not used otherwise here.
   */
  boolean signed;

  UDF instance;

  private OdpsJavaUdf(Function metaFunction, Class<? extends UDF> udfClass, JavaMethodFunction evalFun,
                      boolean signed) {
    super(metaFunction, udfClass);
    this.evalFun = evalFun;
    this.signed = signed;
  }

  static List<OdpsJavaUdfFunction> loadFunctions(Function metaFunction,
                                     Class<? extends UDF> udfClass,
                                     boolean signed, TypeConversion typeConversion) {
    // Abstract classes are rejected before any method scan, since they cannot be instantiated.
    if (Modifier.isAbstract(udfClass.getModifiers())) {
      throw new UdfResolveException("udf.class.abstract", udfClass.getName());
    }
    ArrayList<OdpsJavaUdfFunction> funs = new ArrayList<>();
    for (Method method : udfClass.getMethods()) {
      if (method.getName().equals("evaluate")) {
        // Static evaluate methods are skipped. Bridge methods are skipped too: the compiler adds
        // them as copies of generic overrides, and they would otherwise show up as duplicate
        // overloads.
        if (Modifier.isStatic(method.getModifiers()) || method.isBridge()) {
          continue;
        }
        JavaMethodFunction evalFun = new JavaMethodUdfFunction(udfClass, method);
        OdpsJavaUdfFunction fun = new OdpsJavaUdf(metaFunction, udfClass, evalFun, signed);
        funs.add(fun);
      }
      // a resolve(ObjectInspector[]) method replaces all evaluate overloads
      if (method.getName().equals("resolve") && method.getParameterTypes().length == 1
          && method.getParameterTypes()[0].isArray()
          && method.getParameterTypes()[0].getComponentType() == ObjectInspector.class) {
        // Evaluate overloads found so far are discarded and the scan stops, so the class yields
        // exactly one OdpsJavaResolveMethodUdf.
        funs.clear();
        funs.add(new OdpsJavaResolveMethodUdf(metaFunction, udfClass));
        break;
      }
    }
    if (funs.isEmpty()) {
      throw new UdfResolveException("function.udf.no.eval.method", udfClass.getName(), metaFunction
          .getName());
    }
    // getConstructor finds only public constructors, so a private or missing no-arg constructor
    // fails. The check runs after the method scan, so the resolve-based form needs the constructor
    // too.
    try {
      udfClass.getConstructor();
    } catch (NoSuchMethodException nsme) {
      throw new UdfResolveException("function.udf.no.default.ctor",
                                       udfClass.getName(), metaFunction.getName());
    }
    return funs;
  }

  @Override
  public FunctionSignature getSignature() {
    return evalFun.getSignature();
  }

  public Object getInstance() {
    // Created once per object on first use through the no-arg constructor, then reused for every
    // call site this object resolves.
    if (instance == null) {
      try {
        instance = (UDF) udfClass.newInstance();
      } catch (InstantiationException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }
    return instance;
  }

  @Override
  public ResolvedFunctionSignature resolve(FunctionArgumentsInfo argumentsInfo,
                                           Collection<FunctionResolveException> matchErrors) {
    final ResolvedFunctionSignature resolvedSig = super.resolve(argumentsInfo, matchErrors);
    // The wrapper delegates target, argument types and return type to the parent's resolved
    // signature, so setReturnType changes that object too.
    return new InstanceMethodResolvedFunctionSignature() {
      @Override
      public Object getInstance() {
        return OdpsJavaUdf.this.getInstance();
      }

      @Override
      public void setInstance(Object instance) {
        assert false;
      }

      @Override
      public <T extends com.aliyun.odps.compiler.function.Function> T getTarget() {
        return resolvedSig.getTarget();
      }

      @Override
      public List<Type> getExpectedArgumentTypes() {
        return resolvedSig.getExpectedArgumentTypes();
      }

      @Override
      public <T extends Type> T getReturnType() {
        return resolvedSig.getReturnType();
      }

      @Override
      public void setReturnType(Type returnType) {
        resolvedSig.setReturnType(returnType);
      }

      @Override
      public String toString() {
        return resolvedSig.toString();
      }
    };
  }

  @Override
  public Object invoke(ResolvedFunctionSignature resolvedSig, Object[] args) {
    return evalFun.invoke(resolvedSig, args);
  }

  @Override
  public FunctionCategory getCategory() {
    return FunctionCategory.SCALAR;
  }

  @Override
  public boolean isDeterministic() {
    // A hint value equal to true in any case, such as TRUE, makes the function deterministic, and
    // any other value, such as yes, makes it non-deterministic. Without the hint, the parent
    // decides.
    FunctionHint hint = getHints() == null ? null : getHints().get("odps.udf.hint.IsDeterministic");
    if (hint != null) {
      return hint.getValue().equalsIgnoreCase("true");
    } else {
      return super.isDeterministic();
    }
  }

  @Override
  public void initialize(FunctionExecutionContext context) {
    // evalFun is initialized before the parent, so anything the parent's initialization reads
    // through getSignature comes from an initialized method wrapper.
    evalFun.initialize(context);
    super.initialize(context);
  }

  @Override
  protected boolean allowAnyType() {
    return false;
  }

  public JavaMethodFunction getEvalFun() {
    return evalFun;
  }

  public boolean isSigned() {
    return signed;
  }
}
