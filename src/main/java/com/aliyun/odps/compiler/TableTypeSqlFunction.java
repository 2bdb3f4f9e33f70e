/*
 * Adapts a FunctionDefinition to the SqlFunction interface by delegating name, signature and
 * overload resolution to SqlFunction's static helpers, and it always reports the scalar category.
 * The create factory builds the object and immediately calls initialize, which stores the
 * context's TypeConversion for resolve to pass along later. An object built through the
 * package-private constructor needs initialize before resolve is called.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.FunctionSignature;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.type.TypeConversion;

import java.util.Collection;

public class TableTypeSqlFunction implements SqlFunction {
  /**
   * Set only by initialize, and null until then.
   */
  TypeConversion typeConversion;
  FunctionDefinition def;

  TableTypeSqlFunction(FunctionDefinition functionDef) {
    def = functionDef;
  }

  public static SqlFunction create(FunctionDefinition def, CompilerContext compilerContext) {
    SqlFunction function = new TableTypeSqlFunction(def);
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
    // The stored TypeConversion is forwarded here, so it is whichever one initialize last
    // received.
    return SqlFunction.resolve(this, def, arguments, resolveErrors, typeConversion);
  }

  @Override
  public FunctionCategory getCategory() {
    return FunctionCategory.SCALAR;
  }

  @Override
  public void initialize(FunctionExecutionContext context) {
    typeConversion = context.getTypeConversion();
  }
}
