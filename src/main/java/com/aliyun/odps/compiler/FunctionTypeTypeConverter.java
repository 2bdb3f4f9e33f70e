/*
 * Describes a conversion between two function types. The accessors report the source type, target
 * type, cost and data-loss flag fixed at construction, and convert passes values through
 * unchanged. calibrate builds an adapter function definition once per converter. Its parameters
 * take the target type's parameter types, it casts each argument to the source type's parameter
 * type, calls a placeholder named delegate, and casts that result to the target return type. Later
 * calls only repoint the delegate at the given lambda or function name and return a clone.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.type.FunctionType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConverter;

import java.util.List;

public class FunctionTypeTypeConverter implements TypeConverter {

  private final FunctionType from;
  private final FunctionType to;
  private final int cost;
  private final boolean hasDataLoss;
  /**
   * def and call are filled lazily by the first calibrate and then reused, so every later
   * calibrate edits the same call node.
   */
  private FunctionDefinition def;
  private FunctionCall call;

  FunctionTypeTypeConverter(FunctionType from, FunctionType to, int cost, boolean hasDataLoss) {
    this.from = from;
    this.to = to;
    this.cost = cost;
    this.hasDataLoss = hasDataLoss;
  }

  @Override
  public Type getFrom() {
    return from;
  }

  @Override
  public Type getTo() {
    return to;
  }

  @Override
  public int getCost() {
    return cost;
  }

  @Override
  public boolean hasDataLoss() {
    return hasDataLoss;
  }

  @Override
  public Object convert(Object src) {
    return src;
  }

  @Override
  public List<Object> getConvertMethod() {
    // Returns null; this converter supplies no conversion method.
    return null;
  }

  private FunctionDefinition calibrate(Object src) {
    if (def == null) {
      // create function definition
      List<Type> fromParams = from.getParams();
      List<Type> toParams = to.getParams();
      String name = "ToFunction"; // anonymous.
      QualifiedName qName = new QualifiedName(Token.EOF, name);
      SyntaxTreeNodeList<ParameterDefinition> params = null;
      SyntaxTreeNodeList<Expression> casts = new SyntaxTreeNodeList<>();
      // fromParams must hold at least as many entries as toParams, because each index i reads both
      // lists. Example: target params (A, B) give parameters @p0 of A and @p1 of B, and the
      // arguments @p0 cast to the first source type and @p1 cast to the second.
      if (toParams != null) {
        params = new SyntaxTreeNodeList<>(toParams.size());
        for (int i = 0; i < toParams.size(); i++) {
          Variable var = new Variable(Token.EOF, "@p" + i, false);
          params.add(new ParameterDefinition(var, Type2Decl.fromType(toParams.get(i)), null, null));
          VariableFactor exp = new VariableFactor(Token.EOF, TreeExt.clone(var));
          casts.add(new CastFunction(Token.EOF, exp, Type2Decl.fromType(fromParams.get(i))));
        }
      }
      // The cast result is assigned to "@" plus the name, here "@ToFunction", which the definition
      // declares as its return variable.
      Variable returnVariable = new Variable(Token.EOF, "@" + name, false);
      call = new FunctionCall(Token.EOF, new QualifiedName(Token.EOF, "delegate"), casts, false,
                              false);
      CastFunction cast =
          new CastFunction(Token.EOF, call, Type2Decl.fromType(to.getReturnType()));
      AssignmentStatement assignmentStatement =
          new AssignmentStatement(TreeExt.clone(returnVariable), null, cast);
      CompoundStatement body =
          new CompoundStatement(Token.EOF,
                                new SyntaxTreeNodeList<Statement>(assignmentStatement));
      def = new FunctionDefinition(Token.EOF, qName, params, returnVariable, null, body);
    }
    // The clone is taken after the shared call has been pointed at src, so each returned
    // definition carries the current target. Any other kind of src throws
    // UnsupportedOperationException.
    if (src instanceof FunctionDefinition) {
      // from is lambda-expression
      FunctionDefinition def = (FunctionDefinition) src;
      TreeExt.setDecl(call, def);
      return TreeExt.clone(this.def);
    } else if (src instanceof QualifiedName) {
      // from is function def
      call.setName((QualifiedName) src);
      return TreeExt.clone(this.def);
    } else {
      throw new UnsupportedOperationException();
    }
  }
}
