package com.aliyun.odps.compiler.compiler;

import com.aliyun.odps.compiler.SyntaxTreeNode;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * 运行时解析树节点映射为语法树节点的映射器
 */
public interface TreeMapper extends CompilerComponent {

  /**
   * 获取运行时<tt>parserTreeNode</tt>节点所在的语法树节点
   * @param parserTreeNode 解析器生成的运行时节点
   * @return 运行时节点所在的语法树节点
   */
  <T extends SyntaxTreeNode> T getAstNodeFromParseTreeNode(ParserRuleContext parserTreeNode);
}
