package com.aliyun.odps.compiler.function.udf.hive;

import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.udf.runtime.FunctionEvaluator;
import com.aliyun.odps.compiler.function.udf.runtime.SelectTransformDataReaderWriter;
import com.aliyun.odps.compiler.type.Type;

import java.util.Properties;

/**
 * Contract for a Hive compatibility layer that resolves Hive UDF types, builds evaluators and
 * provides select transform I/O; implementations are loaded reflectively by OdpsHiveUdfAdapters.
 */
public interface OdpsHiveUdfAdapter {

  /**
   * 对普通(以及聚合)UDF进行类型解析
   *
   * @param inputFunctionClass UDF类对象
   * @param arguments 参数信息
   * @return 解析出来的返回值类型
   * @throws Exception
   */
  Type invokeResolve(Class inputFunctionClass, FunctionArgumentsInfo arguments) throws Exception;

  /**
   * 取得指定udf类的求值对象
   *
   * @param inputFunctionClass UDF类对象
   * @return 求值对象
   * @throws Exception
   */
  FunctionEvaluator getEvaluator(Class inputFunctionClass) throws Exception;

  /**
   * 得到select transform操作的数据输入输出对象
   *
   * @param properties 和select transform相关的属性
   * @return 数据输入输出对象
   */
  SelectTransformDataReaderWriter getSelectTransformDataReaderWriter(Properties properties);
}
