package com.aliyun.odps.compiler.function;

/**
 * 函数解析的异常的抽象类
 */
public abstract class FunctionResolveException extends RuntimeException  {
}
