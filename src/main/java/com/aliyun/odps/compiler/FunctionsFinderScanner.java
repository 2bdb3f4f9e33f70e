/*
 * Walks a tree and records function names in a caller-owned map from project to name set. It
 * collects calls, function-name references, user-defined joins, table-valued column functions, and
 * functions declared by CREATE FUNCTION statements. Both project keys and function names are
 * lowercased. Names without a project qualifier go under the default project given at
 * construction. Calls are recorded by name whether or not they are bound to a definition.
 */
package com.aliyun.odps.compiler;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FunctionsFinderScanner extends TreeScanner<Void, Void>{

  private Map<String, Set<String>> functions;
  private String defaultProjectName;
  private TreeBuilder treeBuilder;

  FunctionsFinderScanner(Map<String, Set<String>> functions, String defaultProjectName,
                         TreeBuilder treeBuilder) {
    this.functions = functions;
    this.defaultProjectName = defaultProjectName;
    this.treeBuilder = treeBuilder;
  }

  public static void findFunctions(SyntaxTreeNode node, Map<String, Set<String>> functions,
                                   String defaultProjectName, TreeBuilder treeBuilder) {
    new FunctionsFinderScanner(functions, defaultProjectName, treeBuilder).scan(node, null);
  }

  private String getProjectName(QualifiedName qName) {
    return qName.getProjectName() == null ? defaultProjectName :
           qName.getProjectName().name();
  }

  private void addFunction(QualifiedName q) {
    String funcName = q.getName().name;
    String projectName = getProjectName(q);
    addFunction(projectName, funcName);
  }

  private void addFunction(String projectName, String funcName) {
    projectName = projectName.toLowerCase();
    funcName = funcName.toLowerCase();
    // Example: with default project "p", a call to Foo lands in "p" → {"foo"}, and MyProj:Bar
    // lands in "myproj" → {"bar"}; repeats are absorbed by the set.
    functions.computeIfAbsent(projectName, k -> new HashSet<>()).add(funcName);
  }

  @Override
  public Void visit(FunctionCall call, Void v) {
    super.visit(call, v);
    addFunction(call.getName());
    return null;
  }

  @Override
  public Void visit(FunctionNameReference ref, Void v) {
    super.visit(ref, v);
    addFunction(ref.getName());
    return null;
  }

  @Override
  public Void visit(UserDefinedJoin join, Void v) {
    super.visit(join, v);
    addFunction(join.getName());
    return null;
  }

  @Override
  public Void visit(CreateUserDefinedFunctionStatement stmt, Void v) {
    super.visit(stmt, v);
    // The project is taken from treeBuilder.identifier, called with the statement's parse info and
    // the default project name.
    String projectName = treeBuilder.identifier(stmt.pt, defaultProjectName).name;
    String funcName = stmt.getFunctionName().name;
    addFunction(projectName, funcName);
    return null;
  }

  @Override
  public Void visit(Join j, Void v) {
    super.visit(j, v);
    if (j.getUserDefinedJoin() != null) {
      addFunction(j.getUserDefinedJoin().getName());
    }
    return null;
  }

  @Override
  public Void visit(TableValuedColumnSpec spec, Void v) {
    // This name is recorded before the children are scanned; the order does not change the result,
    // since every entry goes into a set.
    addFunction(spec.getFunction().getName());
    super.visit(spec, v);
    return null;
  }

  @Override
  public Void visit(ExpressionColumnSpec t, Void v) {
    // A call used directly as a column expression is recorded here. If the base visit also reaches
    // it, the set still keeps a single entry.
    if (t.getExpression() instanceof FunctionCall) {
      addFunction(((FunctionCall) t.getExpression()).getName());
    }
    return super.visit(t, v);
  }
}
