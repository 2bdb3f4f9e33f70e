/*
 * A syntax-tree node for a dotted name of the form project.schema.name, where the project and
 * schema parts are optional and the name is required. The constructors build on one another up to
 * the four-argument form, which stores each part through setChild. toString joins whichever parts
 * are present with dots.
 */
package com.aliyun.odps.compiler;

/**
 * 限定名: 应该是三部分
 * projectName.schemaName.name
 */
public class QualifiedName extends SyntaxTreeNode {

  private Identifier projectName;
  private Identifier schemaName;
  private Identifier name;

  QualifiedName(String projectName, String name) {
    // The parse position is Token.EOF, because this form is built from plain strings and not from
    // parsed text.
    this(Token.EOF, new Identifier(projectName), new Identifier(name));
  }

  public QualifiedName(ParseTreeInfo pt, String name) {
    this(pt, null, new Identifier(pt, name));
  }

  QualifiedName(Identifier name) {
    // Takes its parse position from the name identifier.
    this(name.pt, name);
  }

  QualifiedName(ParseTreeInfo pt, Identifier name) {
    this(pt, null, name);
  }

  QualifiedName(ParseTreeInfo pt, Identifier projectName, Identifier name) {
    this(pt, projectName, null, name);
  }

  QualifiedName(ParseTreeInfo pt, Identifier projectName, Identifier schemaName, Identifier name) {
    super(pt);
    // The name must be non-null, because equals, hashCode and toString use it without a null
    // check.
    assert name != null;
    setProjectName(projectName);
    setSchemaName(schemaName);
    setName(name);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        projectName = replaceChild(id, projectName, child);
        break;
      case 1:
        name = replaceChild(id, name, child);
        break;
      case 2:
        schemaName = replaceChild(id, schemaName, child);
        break;
      default:
        super.setChild(id, child);
        break;
    }
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  public Identifier getProjectName() {
    return projectName;
  }


  public void setProjectName(Identifier projectName) {
    setChild(0, projectName);
  }


  public Identifier getName() {
    return name;
  }


  public void setName(Identifier name) {
    setChild(1, name);
  }

  public Identifier getSchemaName() {
    return schemaName;
  }

  public void setSchemaName(Identifier schemaName) {
    setChild(2, schemaName);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    QualifiedName name1 = (QualifiedName) o;

    if (projectName != null ? !projectName.equals(name1.projectName) : name1.projectName != null) {
      return false;
    }
    return name.equals(name1.name);

  }

  @Override
  public int hashCode() {
    // This is the usual 31-multiplier hash combination, with a missing project counting as 0.
    int result = projectName != null ? projectName.hashCode() : 0;
    result = 31 * result + name.hashCode();
    return result;
  }

  /**
   * Appends to the caller's buffer and returns it; for example, project p, schema s and name t
   * give "p.s.t", and name t alone gives "t".
   */
  public StringBuilder toString(StringBuilder buf) {
    if (projectName != null) {
      projectName.toString(buf).append('.');
    }
    if (schemaName != null) {
      schemaName.toString(buf).append('.');
    }
    return buf.append(name);
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }

}
