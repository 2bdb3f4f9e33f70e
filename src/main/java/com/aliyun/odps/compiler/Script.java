/*
 * The root syntax node of a parsed script. It holds the statement program in child slot 0,
 * function definitions in slot 1 and code blocks in slot 2, and every setter goes through setChild
 * and replaceChild. append merges another script into this one. toString prints the program, then
 * each function followed by a semicolon, then each code block, one per line.
 */
package com.aliyun.odps.compiler;

public class Script extends SyntaxTreeNode {

  private CompoundStatement program;
  private SyntaxTreeNodeList<FunctionDefinition> functions;
  private SyntaxTreeNodeList<CodeBlock> codeBlocks;

  Script(ParseTreeInfo parseTreeInfo, CompoundStatement program, SyntaxTreeNodeList<FunctionDefinition> functions,
         SyntaxTreeNodeList<CodeBlock> codeBlocks) {
    super(parseTreeInfo);
    this.setProgram(program);
    this.setFunctions(functions);
    this.setCodeBlocks(codeBlocks);
  }

  /*
    Append the statements, functions and code blocks of the argument to
    this script
   */
  Script append(Script script) {
    if (null != script.program) {
      // The other script's whole program is added as one nested statement, not spliced in
      // statement by statement. This script's program must be non-null.
      program.getStatements().add(script.program);
    }
    if (null != script.functions) {
      // When this script has no function list yet, the other script's list is installed through
      // setFunctions rather than merged item by item; code blocks below follow the same rule.
      if (functions != null) {
        functions.addAll(script.functions);
      } else {
        this.setFunctions(script.functions);
      }
    }
    if (null != script.codeBlocks) {
      if (codeBlocks != null) {
        codeBlocks.addAll(script.codeBlocks);
      } else {
        this.setCodeBlocks(script.codeBlocks);
      }
    }
    return this;
  }


  public Script(ParseTreeInfo parseTreeInfo) {
    // Starts with an empty CompoundStatement and null lists, so append can add statements straight
    // away.
    this(parseTreeInfo, new CompoundStatement(parseTreeInfo), null, null);
  }

  public CompoundStatement getProgram() {
    return program;
  }

  public void setProgram(CompoundStatement program) {
    this.setChild(0, program);
  }

  public SyntaxTreeNodeList<FunctionDefinition> getFunctions() {
    // A null list is reported as an empty list, so callers need no null check; toString checks the
    // field itself instead.
    return functions != null ? functions : SyntaxTreeNodeList.emptyList();
  }

  public void setFunctions(SyntaxTreeNodeList<FunctionDefinition> functions) {
    this.setChild(1, functions);
  }

  public SyntaxTreeNodeList<CodeBlock> getCodeBlocks() {
    return codeBlocks != null ? codeBlocks : SyntaxTreeNodeList.emptyList();
  }

  public void setCodeBlocks(SyntaxTreeNodeList<CodeBlock> codeBlocks) {
    this.setChild(2, codeBlocks);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        program = replaceChild(id, program, child);
        break;
      case 1:
        functions = replaceChild(id, functions, child);
        break;
      case 2:
        codeBlocks = replaceChild(id, codeBlocks, child);
        break;
      default:
        super.setChild(id, child);
    }
  }

  @Override
  public String toString() {
    // program must be non-null here.
    StringBuilder buf = new StringBuilder(program.toString()).append('\n');
    if (null != functions) {
      for (FunctionDefinition fun : functions) {
        buf.append(fun).append(';').append('\n');
      }
    }
    if (null != codeBlocks) {
      for (CodeBlock codeBlock : codeBlocks) {
        buf.append(codeBlock).append('\n');
      }
    }
    return buf.toString();
  }

  @Override
  public <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }
}
