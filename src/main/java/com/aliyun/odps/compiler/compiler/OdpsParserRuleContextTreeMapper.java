/*
 * Finds the syntax tree node for a parse tree node by reading the data field carried on an
 * OdpsParserRuleContext, returning null for a null input; initialization needs no work.
 */
package com.aliyun.odps.compiler.compiler;

import com.aliyun.odps.compiler.SyntaxTreeNode;
import com.aliyun.odps.compiler.parser.OdpsParserRuleContext;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Implementation of TreeMapper for OdpsParserRuleContext
 */
public class OdpsParserRuleContextTreeMapper implements TreeMapper {
  @Override
  public <T extends SyntaxTreeNode> T getAstNodeFromParseTreeNode(ParserRuleContext parserTreeNode) {
    if (parserTreeNode == null) {
      return null;
    }
    assert parserTreeNode instanceof OdpsParserRuleContext;
    // Unchecked cast: a T that does not match the stored node fails at the caller.
    return (T)((OdpsParserRuleContext)parserTreeNode).data;
  }

  @Override
  public void initialize(CompilerContext context) {
    return;
  }
}
