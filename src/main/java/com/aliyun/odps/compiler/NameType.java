/*
 * Represents one column definition as a syntax tree node: a column path, a type, an optional
 * comment and optional constraints, each held in its own child slot. Every constructor and setter
 * goes through setChild, which stores the value with replaceChild under a fixed index (0 name, 1
 * type, 2 comment, 3 constraints). This keeps the fields in step with the node's children.
 * Nullability and the default value are read from the constraints.
 */
package com.aliyun.odps.compiler;

/**
 * <p/>
 * <pre>
 *   Name type : { name TYPE } [ COMMENT ... ]
 * </pre>
 *
 *
 */
public class NameType extends SyntaxTreeNode {
  /**
   * Number of child slots that setChild handles here.
   */
  static final int CHILD_COUNT = 4;

  /**
   * Held as a path so that nested columns can be named; a plain identifier is wrapped in a
   * one-element path.
   */
  protected ColumnPath name;
  private TypeDeclaration type;
  private StringLiteral comment;
  private ConstraintsSpec constraints; // could return null

  NameType(Identifier name, TypeDeclaration type) {
    this(name, type, null, null);
  }

  NameType(Identifier name, TypeDeclaration type, StringLiteral comment) {
    this(name, type, comment, null);
  }

  NameType(Identifier name, TypeDeclaration type, StringLiteral comment,
      ConstraintsSpec constraints) {
    // Wraps the identifier in a one-element path that reuses the identifier's parse position.
    this(name.pt, new ColumnPath(name.pt, name), type, comment, constraints);
  }

  NameType(ParseTreeInfo pt, ColumnPath name, TypeDeclaration type, StringLiteral comment,
      ConstraintsSpec constraints) {
    super(pt);
    setName(name);
    setType(type);
    setComment(comment);
    setConstraints(constraints);
  }

  /**
   * Returns the last identifier of the column path, or null if there is no path.
   */
  public Identifier getName() {
    // For the path a.element.b this yields b; an empty path yields null instead of indexing at -1.
    return (name == null || name.getPaths().isEmpty()) ? null :
        name.getPaths().get(name.getPaths().size() - 1);
  }

  public void setName(Identifier name) {
    setColumnPath(new ColumnPath(name.pt, name));
  }

  public void setColumnPath(ColumnPath name) {
    setChild(0, name);
  }

  /**
   * Same effect as setColumnPath; both replace child slot 0.
   */
  public void setName(ColumnPath name) {
    setChild(0, name);
  }

  public ColumnPath getColumnPath() {
    return name;
  }

  public TypeDeclaration getType() {
    return type;
  }

  public void setType(TypeDeclaration type) {
    setChild(1, type);
  }

  public StringLiteral getComment() {
    return comment;
  }

  public void setComment(StringLiteral comment) {
    setChild(2, comment);
  }

  public void setConstraints(ConstraintsSpec constraints) {
    setChild(3, constraints);
  }

  public ConstraintsSpec getConstraints() {
    return constraints;
  }

  public boolean isNullable() {
    // Without constraints, or without a nullable spec, the column counts as nullable; only NOT
    // NULL makes it non-nullable.
    return constraints == null || constraints.getNullable() == null ||
        !constraints.getNullable().isNot();
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        name = replaceChild(id, name, child);
        break;
      case 1:
        type = replaceChild(id, type, child);
        break;
      case 2:
        comment = replaceChild(id, comment, child);
        break;
      case 3:
        constraints = replaceChild(id, constraints, child);
        break;
      default:
        super.setChild(id, child);
    }
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  public StringBuilder toString(StringBuilder buf) {
    buf.append(name);
    // An ErrorTypeDeclaration is left out, so a definition whose type failed prints without it.
    if (type != null && !(type instanceof ErrorTypeDeclaration)) {
      buf.append(' ').append(type.toString());
    }
    if (constraints != null) {
      buf.append(" ").append(constraints);
    }
    if (comment != null) {
      buf.append(" COMMENT ");
      buf = comment.toString(buf);
    }
    return buf;
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    NameType nameType = (NameType) o;

    if (!name.equals(nameType.name)) {
      return false;
    }
    if (type != null ? !type.equals(nameType.type) : nameType.type != null) {
      return false;
    }
    if (constraints != null ? !constraints.equals(nameType.constraints)
                            : nameType.constraints != null) {
      return false;
    }
    return comment != null ? comment.equals(nameType.comment) : nameType.comment == null;

  }

  @Override
  public int hashCode() {
    // Uses the same four fields that equals compares, so equal definitions get equal hashes.
    int result = name.hashCode();
    result = 31 * result + (type != null ? type.hashCode() : 0);
    result = 31 * result + (comment != null ? comment.hashCode() : 0);
    result = 31 * result + (constraints != null ? constraints.hashCode() : 0);
    return result;
  }

  public String getDefaultValueString() {
    // Returns null when there are no constraints or when they hold no default value.
    if (constraints != null && constraints.getDefaultValue() != null) {
      return constraints.getDefaultValue().getDefaultValueString();
    } else {
      return null;
    }
  }
}
