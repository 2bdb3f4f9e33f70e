/*
 * Syntax node for a primary key constraint: an optional column list plus optional ENABLE, VALIDATE
 * and RELY flags, held as children 1 to 4. The constraint name goes to ConstraintSpec, whose text
 * starts the output of toString. A null flag means it was not given and is left out of the text; a
 * set flag prints its positive or negative keyword.
 */
package com.aliyun.odps.compiler;

import java.util.Objects;

public class PrimaryKeySpec extends ConstraintSpec {

  // Enable specification
  private BooleanLiteral enableSpec;

  // Validate specification
  private BooleanLiteral validateSpec;

  // Rely specification
  private BooleanLiteral relySpec;

  private SyntaxTreeNodeList<Identifier> columns;

  PrimaryKeySpec(ParseTreeInfo pt, Identifier constraintName, SyntaxTreeNodeList<Identifier> columns,
      BooleanLiteral enable, BooleanLiteral validate, BooleanLiteral rely) {
    super(pt, constraintName);
    setColumns(columns);
    setEnableSpec(enable);
    setValidateSpec(validate);
    setRelySpec(rely);
  }

  public SyntaxTreeNodeList<Identifier> getColumns() {
    return columns;
  }

  public BooleanLiteral getEnableSpec() {
    return enableSpec;
  }

  public BooleanLiteral getValidateSpec() {
    return validateSpec;
  }

  public BooleanLiteral getRelySpec() {
    return relySpec;
  }

  public void setRelySpec(BooleanLiteral rely) {
    setChild(4, rely);
  }

  public void setValidateSpec(BooleanLiteral validate) {
    setChild(3, validate);
  }

  public void setEnableSpec(BooleanLiteral enable) {
    setChild(2, enable);
  }

  public void setColumns(SyntaxTreeNodeList<Identifier> columns) {
    setChild(1, columns);
  }

  /**
   * Only ids 1 to 4 are handled here; any other id goes to ConstraintSpec.
   */
  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
    case 1:
      columns = replaceChild(id, columns, child);
      break;
    case 2:
      enableSpec = replaceChild(id, enableSpec, child);
      break;
    case 3:
      validateSpec = replaceChild(id, validateSpec, child);
      break;
    case 4:
      relySpec = replaceChild(id, relySpec, child);
      break;
    default:
      super.setChild(id, child);
    }
  }

  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    // Starts from the inherited text, then appends the keyword with no separator before it.
    StringBuilder sb = new StringBuilder(super.toString());
    sb.append("PRIMARY KEY");
    // The column list is printed only when present, for example "PRIMARY KEY(a, b)".
    if (columns != null) {
      sb.append("(");
      appendList(sb, columns, ", ");
      sb.append(")");
    }
    // A true value prints the positive keyword and false prints the negative one: validateSpec
    // false adds " NOVALIDATE", and a null flag adds nothing.
    if (enableSpec != null) {
      sb.append(" ").append(enableSpec.value ? "ENABLE" : "DISABLE");
    }
    if (validateSpec != null) {
      sb.append(" ").append(validateSpec.value ? "VALIDATE" : "NOVALIDATE");
    }
    if (relySpec != null) {
      sb.append(" ").append(relySpec.value ? "RELY" : "NORELY");
    }
    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // The inherited state, such as the constraint name, must match as well as the four fields
    // here.
    if (!super.equals(o)) {
      return false;
    }
    PrimaryKeySpec that = (PrimaryKeySpec) o;
    return Objects.equals(columns, that.columns) &&
        Objects.equals(enableSpec, that.enableSpec) &&
        Objects.equals(validateSpec, that.validateSpec) &&
        Objects.equals(relySpec, that.relySpec);
  }

  @Override
  public int hashCode() {
    // Includes the parent hash so that objects equal under equals hash the same.
    return Objects.hash(super.hashCode(), columns, enableSpec, validateSpec, relySpec);
  }
}
