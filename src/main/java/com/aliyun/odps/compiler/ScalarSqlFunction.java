/*
 * A scalar function whose body is an SQL FunctionDefinition, exposed through the UDF function
 * type. create either wraps a meta function it is given or builds a DDL meta function from the
 * definition, then calls initialize. initialize takes the type conversion from the context, and
 * resolve needs that value. An instance made with the constructor alone therefore has no type
 * conversion until initialize is called. Name, signature and resolution are delegated to static
 * helpers on SqlFunction that read the stored definition.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.FunctionSignature;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.ScalarFunction;
import com.aliyun.odps.compiler.function.udf.UdfFunction;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.provider.ddl.DdlFunction;
import com.aliyun.odps.compiler.type.TypeConversion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class ScalarSqlFunction extends UdfFunction implements ScalarFunction, SqlFunction {
  /**
   * Filled only by initialize; null before that.
   */
  TypeConversion typeConversion;
  FunctionDefinition def;

  public ScalarSqlFunction(FunctionDefinition functionDef, Function metaFunction) {
    super(metaFunction);
    this.def = functionDef;
  }

  /**
   * The built meta function takes its name from the definition, its project from the compiler
   * context's default project, the current time, and the definition's text from def.toString().
   */
  public static SqlFunction create(FunctionDefinition def, CompilerContext compilerContext) {
    // 用函数定义构造一个DDL function作为meta function
    DdlFunction ddlFunction = new DdlFunction(def.getName().getName().name(),
                                              compilerContext.getDefaultProject(),
                                              "", new Date(), "",
                                              new ArrayList<>(),
                                              def.toString(), true);
    return create(def, ddlFunction, compilerContext);
  }

  public static SqlFunction create(FunctionDefinition def, Function metaFunction, CompilerContext compilerContext) {
    SqlFunction function = new ScalarSqlFunction(def, metaFunction);
    // This initialize call is what sets typeConversion before the function is returned to the
    // caller.
    function.initialize(compilerContext);
    return function;
  }

  @Override
  public FunctionDefinition getDefinition() {
    return def;
  }

  @Override
  public String getName() {
    return SqlFunction.getName(def);
  }

  @Override
  public FunctionSignature getSignature() {
    return SqlFunction.getSignature(def);
  }

  @Override
  public ResolvedFunctionSignature resolve(FunctionArgumentsInfo arguments,
                                           Collection<FunctionResolveException> resolveErrors) {
    // Resolution problems are added to resolveErrors; the type conversion captured in initialize
    // is passed along.
    return SqlFunction.resolve(this, def, arguments, resolveErrors, typeConversion);
  }

  @Override
  public FunctionCategory getCategory() {
    return FunctionCategory.SCALAR;
  }

  @Override
  public String getLanguage() {
    return "SQL";
  }

  @Override
  public void initialize(FunctionExecutionContext context) {
    this.typeConversion = context.getTypeConversion();
  }
}
