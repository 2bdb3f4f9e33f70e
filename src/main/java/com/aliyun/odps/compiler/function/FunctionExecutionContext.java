package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.type.TypeConversion;

import java.sql.Timestamp;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Supplied to each function through FunctionExecutionContextInsider.initialize.
 */
public interface FunctionExecutionContext {

  /**
   * 返回Type Conversion环境，含有隐式转换和MethodInvoke解析
   *
   * @return TypeConversion 进行隐式类型转换的环境
   */
  TypeConversion getTypeConversion();
  /**
   * 返回Odps Meta的Facade, 用于获取系统中的表结构，分区，数据等信息
   *
   * @return Odps
   */
  Odps getOdps();
  /**
   * 获取运行对应的配置
   *
   * @return Properties
   */
  Properties getProperties();
  /**
   * 获取日志服务，用于记录运行时日志
   *
   * @return Logger
   */
  Logger getLogger();
  /**
   * 是否采用与HIVE字符类型，日期类型的兼容
   *
   * @return boolean
   */
  boolean isHiveCompatible();
  /**
   * 是否采用BigInt, Double的类型系统
   *
   * @return boolean
   */
  boolean usingLegacyTypes();
  /**
   * 是否正在使用legacy的decimal
   *
   * @return boolean
   */
  boolean usingLegacyDecimal();
  /**
   * 获取编译期的时间
   *
   * @return Timestamp
   */

  Timestamp getQueryTimestamp();
  /**
   * 获取project的时区
   *
   * @return TimeZone
   */
  TimeZone getProjectTimeZone();
}
