/*
 * Holds a user-defined function as a syntax tree node with five child slots: name (0), return
 * variable (1), return type (2), parameter list (3) and body (4). Each slot is assigned through
 * setChild, so replaceChild maintains the links. fromExpr wraps a single expression as such a
 * function, and toString prints a FUNCTION ... AS header followed by the body. equals and hashCode
 * cover all five slots.
 */
package com.aliyun.odps.compiler;

public final class FunctionDefinition extends SyntaxTreeNode {
  private QualifiedName name;
  private Variable returnVariable;
  private TypeDeclaration returnType;
  private SyntaxTreeNodeList<ParameterDefinition> parameters;
  private CompoundStatement body;

  /**
   * Each value goes through its setter, so every child is attached via setChild. The slot ids are
   * fixed, so the order of these calls does not change where a value lands.
   */
  FunctionDefinition(ParseTreeInfo pt, QualifiedName name, SyntaxTreeNodeList<ParameterDefinition> parameters, Variable returnVariable, TypeDeclaration returnType, CompoundStatement body) {
    super(pt);
    setName(name);
    setReturnVariable(returnVariable);
    setReturnType(returnType);
    setParameters(parameters);
    setBody(body);
  }

  public static FunctionDefinition fromExpr(ParseTreeInfo pt, String name, Expression exp) {
    AssignmentStatement ass = new AssignmentStatement(new Variable(pt, "@" + name, false), null, exp);
    CompoundStatement body = new CompoundStatement(exp.pt, new SyntaxTreeNodeList<Statement>(ass));
    return new FunctionDefinition(pt, new QualifiedName(pt, name), null, new Variable(pt, "@" + name, false), null, body);
  }

  public QualifiedName getName() {
    return name;
  }

  public void setName(QualifiedName name) {
    setChild(0, name);
  }

  public Variable getReturnVariable() {
    return returnVariable;
  }

  public void setReturnVariable(Variable returnVariable) {
    setChild(1, returnVariable);
  }

  public TypeDeclaration getReturnType() {
    return returnType;
  }

  public void setReturnType(TypeDeclaration returnType) {
    setChild(2, returnType);
  }

  public SyntaxTreeNodeList<ParameterDefinition> getParameters() {
    return parameters;
  }

  public void setParameters(SyntaxTreeNodeList<ParameterDefinition> parameters) {
    setChild(3, parameters);
  }

  public CompoundStatement getBody() {
    return body;
  }

  public void setBody(CompoundStatement body) {
    setChild(4, body);
  }

  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        name = replaceChild(id, name, child);
        break;
      case 1:
        returnVariable = replaceChild(id, returnVariable, child);
        break;
      case 2:
        returnType = replaceChild(id, returnType, child);
        break;
      case 3:
        parameters = replaceChild(id, parameters, child);
        break;
      case 4:
        body = replaceChild(id, body, child);
        break;
      default:
        super.setChild(id, child);
        break;
    }
  }

  public <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  /**
   * Parameters are joined with a bare comma. The RETURNS clause appears only when both the return
   * variable and the return type are set. Functions built by fromExpr therefore print as FUNCTION,
   * the name, empty parentheses and AS, followed by the body.
   */
  public String toString() {
    StringBuilder buf = new StringBuilder("FUNCTION ");
    buf.append(name).append('(');
    if (parameters != null) {
      boolean first = true;
      for (ParameterDefinition paramDef : parameters) {
        if (first) {
          first = false;
        } else {
          buf.append(',');
        }
        buf.append(paramDef);
      }
    }
    buf.append(')');
    if (returnVariable != null && returnType != null) {
      buf.append(" RETURNS ").append(returnVariable).append(' ').append(returnType);
    }
    buf.append(" AS\n");
    buf.append(body);
    buf.append('\n');
    return buf.toString();
  }

  /**
   * name and body are compared without null checks, so both must be set; the other three slots may
   * be null.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    FunctionDefinition that = (FunctionDefinition) o;

    if (!name.equals(that.name)) return false;
    if (returnVariable != null ? !returnVariable.equals(that.returnVariable) : that.returnVariable != null)
      return false;
    if (returnType != null ? !returnType.equals(that.returnType) : that.returnType != null) return false;
    if (parameters != null ? !parameters.equals(that.parameters) : that.parameters != null) return false;
    return body.equals(that.body);
  }

  @Override
  public int hashCode() {
    int result = name.hashCode();
    result = 31 * result + (returnVariable != null ? returnVariable.hashCode() : 0);
    result = 31 * result + (returnType != null ? returnType.hashCode() : 0);
    result = 31 * result + (parameters != null ? parameters.hashCode() : 0);
    result = 31 * result + body.hashCode();
    return result;
  }
}
