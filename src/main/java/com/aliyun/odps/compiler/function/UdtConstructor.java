package com.aliyun.odps.compiler.function;

/**
 * UDT 构造子信息，与方法类似
 */
public interface UdtConstructor extends UdtExecutable {
}
