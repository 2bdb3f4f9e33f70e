/*
 * Builds scalar functions from a catalog function whose body is SQL text. loadFunctions reads the
 * expanded definition, parses it through a view-text loader, and wraps the resulting query as one
 * ScalarSqlFunction tied to the compiler context given at construction. initialize only records
 * the execution context, and close releases nothing.
 */
package com.aliyun.odps.compiler.function.udf.odps.sql;

import com.aliyun.odps.compiler.OdpsTableTypeResolver;
import com.aliyun.odps.compiler.ScalarSqlFunction;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.udf.OdpsUdfProvider;
import com.aliyun.odps.compiler.meta.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OdpsSqlUdfProvider implements OdpsUdfProvider {
  private final CompilerContext compilerContext;

  private FunctionExecutionContext context;

  public OdpsSqlUdfProvider(CompilerContext compilerContext) {
    this.compilerContext = compilerContext;
  }

  @Override
  public void initialize(FunctionExecutionContext context) {
    this.context = context;
  }

  @Override
  public List<? extends ScalarSqlFunction> loadFunctions(Function metaFunction) {
    final String definitionExpandedText = metaFunction.getDefinitionExpandedText();
    // A missing expanded definition means there is no SQL body, and the caller is told so with
    // null rather than an empty list.
    if (definitionExpandedText == null) {
      return null;
    }
    final OdpsTableTypeResolver.LazyViewTextLoader lazyViewTextLoader = new OdpsTableTypeResolver.LazyViewTextLoader(
        metaFunction.getProject(), metaFunction.getName(), null, definitionExpandedText, true, compilerContext);

    // Copying the singleton list into an ArrayList gives the caller a list it can modify.
    return new ArrayList(Collections.singletonList(ScalarSqlFunction.create(lazyViewTextLoader.getViewQuery(), metaFunction, compilerContext)));
  }

  @Override
  public void close() {
  }
}
