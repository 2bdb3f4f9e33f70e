/*
 * Wraps another CompilerContext and answers each of its methods by calling the same method on the
 * wrapped context and returning that result unchanged. A subclass can override a single getter to
 * change one aspect, such as the logger or the function resolver, while everything else still
 * comes from the wrapped context. The decorator keeps no state beyond the wrapped reference.
 */
package com.aliyun.odps.compiler.compiler;

import com.aliyun.odps.compiler.ForeignServerResolver;
import com.aliyun.odps.compiler.ResourceTypeResolver;
import com.aliyun.odps.compiler.TableTypeResolver;
import com.aliyun.odps.compiler.UdtTypeResolver;
import com.aliyun.odps.compiler.function.FunctionResolver;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.lot.cbo.monitor.MetricsMonitor;
import com.aliyun.odps.optimizer.OptimizerListener;

import java.sql.Timestamp;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Decorator for {@code CompilerContext}
 * This implementation forwards all calls to the decorated compiler context
 * Can be sub-classed by users who want to customize only some of the behavior
 */
public class DecoratorCompilerContext implements CompilerContext {
  /**
   * Fixed at construction; nothing is cached here, so every result is whatever the wrapped context
   * returns at the time of the call.
   */
  private final CompilerContext compilerContext;

  /**
   * No null check is made, so a null argument shows up as a NullPointerException on the first
   * forwarded call rather than here.
   */
  public DecoratorCompilerContext(CompilerContext compilerContext) {
    this.compilerContext = compilerContext;
  }

  /**
   * Overriding a getter in a subclass changes only what callers of this decorator see; code inside
   * the wrapped context that calls its own methods still gets the wrapped context's answers.
   */
  @Override
  public CompileCommand getCompileCommand() {
    return compilerContext.getCompileCommand();
  }

  @Override
  public TableTypeResolver getTableResolver() {
    return compilerContext.getTableResolver();
  }

  @Override
  public ResourceTypeResolver getResourceResolver() {
    return compilerContext.getResourceResolver();
  }

  @Override
  public UdtTypeResolver getUdtResolver() {
    return compilerContext.getUdtResolver();
  }

  @Override
  public FunctionResolver getFunctionResolver() {
    return compilerContext.getFunctionResolver();
  }

  @Override
  public FunctionResolver getBuiltInFunctionResolver() {
    return compilerContext.getBuiltInFunctionResolver();
  }

  @Override
  public ForeignServerResolver getForeignServerResolver() {
    return compilerContext.getForeignServerResolver();
  }

  @Override
  public String getDefaultProject() {
    return compilerContext.getDefaultProject();
  }

  @Override
  public TreeMapper getTreeMapper() {
    return compilerContext.getTreeMapper();
  }

  @Override
  public List<OptimizerListener> getOptimizerListeners() {
    return compilerContext.getOptimizerListeners();
  }

  @Override
  public List<MetricsMonitor> getMetricsMonitors() {
    return compilerContext.getMetricsMonitors();
  }

  @Override
  public TypeConversion getTypeConversion() {
    return compilerContext.getTypeConversion();
  }

  @Override
  public Odps getOdps() {
    return compilerContext.getOdps();
  }

  @Override
  public Properties getProperties() {
    return compilerContext.getProperties();
  }

  @Override
  public Logger getLogger() {
    return compilerContext.getLogger();
  }

  @Override
  public boolean isHiveCompatible() {
    return compilerContext.isHiveCompatible();
  }

  @Override
  public boolean usingLegacyTypes() {
    return compilerContext.usingLegacyTypes();
  }

  @Override
  public boolean usingLegacyDecimal() {
    return compilerContext.usingLegacyDecimal();
  }

  @Override
  public Timestamp getQueryTimestamp() {
    return compilerContext.getQueryTimestamp();
  }

  @Override
  public TimeZone getProjectTimeZone() {
    return compilerContext.getProjectTimeZone();
  }
}
