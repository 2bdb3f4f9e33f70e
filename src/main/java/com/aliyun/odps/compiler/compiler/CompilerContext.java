package com.aliyun.odps.compiler.compiler;

import com.aliyun.odps.compiler.ForeignServerResolver;
import com.aliyun.odps.compiler.ResourceTypeResolver;
import com.aliyun.odps.compiler.TableTypeResolver;
import com.aliyun.odps.compiler.UdtTypeResolver;
import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.FunctionResolver;
import com.aliyun.odps.lot.cbo.monitor.MetricsMonitor;
import com.aliyun.odps.optimizer.OptimizerListener;

import java.util.List;

/**
 * 表示当前编译上下文.
 */
public interface CompilerContext extends FunctionExecutionContext {

  /**
   * 返回当前编译命令.
   */
  CompileCommand getCompileCommand();

  /**
   * get table resolver
   *
   * @return table resolver
   */
  TableTypeResolver getTableResolver();

  /**
   * get resource resolver
   *
   * @return resource resolver
   */
  ResourceTypeResolver getResourceResolver();

  /**
   * get UDT resolver
   *
   * @return UDT resolver
   */
  UdtTypeResolver getUdtResolver();

  /**
   * 返回function resolver.
   */
  FunctionResolver getFunctionResolver();

  /**
   * 返回系统函数的function resolver.
   */
  FunctionResolver getBuiltInFunctionResolver();

  /**
   * 返回foreign server resolver.
   */
  ForeignServerResolver getForeignServerResolver();

  /**
   * 返回当前缺省的project
   */
  String getDefaultProject();

  /**
   * 返回当用的语法树转换器
   */
  TreeMapper getTreeMapper();

  /**
   * 返回优化阶段监听器列表
   */
  List<OptimizerListener> getOptimizerListeners();

  /**
   * Monitors passed through from the compile command's list.
   */
  List<MetricsMonitor> getMetricsMonitors();
}
