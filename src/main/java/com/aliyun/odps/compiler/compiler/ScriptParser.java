package com.aliyun.odps.compiler.compiler;

import com.aliyun.odps.compiler.Script;

import java.util.List;

/**
 * 脚本层的解析器接口
 */
public interface ScriptParser extends CompilerComponent {

  /**
   * 将给定的输入文件数组解析成一个脚本对象
   * @param inputs 输入文件
   * @return 解析得到的脚本
   */
  Script parse(List<CompilerInput> inputs);
}
