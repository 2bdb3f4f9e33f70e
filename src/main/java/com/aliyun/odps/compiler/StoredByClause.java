/*
 * Syntax tree node for a STORED BY clause, holding a required storage handler string and optional
 * SerDe properties. Both fields are set through setChild, which stores them as child slots 0 and 1
 * through replaceChild; other slot ids go to the parent class. toString renders the clause back to
 * SQL text, and equals and hashCode compare the same two fields.
 */
package com.aliyun.odps.compiler;

public class StoredByClause extends SyntaxTreeNode {
  private StringLiteral storageHandler;
  private SyntaxTreeNodeList<KeyValueProperty> serDeProperties;

  StoredByClause(ParseTreeInfo pt, StringLiteral storageHandler,
                 SyntaxTreeNodeList<KeyValueProperty> serDeProperties) {
    super(pt);
    // The handler must not be null, because toString, equals and hashCode dereference it without
    // checks.
    assert storageHandler != null;
    setStorageHandler(storageHandler);
    setSerDeProperties(serDeProperties);
  }

  public StringLiteral getStorageHandler() {
    return storageHandler;
  }

  public void setStorageHandler(StringLiteral storageHandler) {
    setChild(0, storageHandler);
  }

  public SyntaxTreeNodeList<KeyValueProperty> getSerDeProperties() {
    return serDeProperties;
  }

  public void setSerDeProperties(SyntaxTreeNodeList<KeyValueProperty> serDeProperties) {
    setChild(1, serDeProperties);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        storageHandler = replaceChild(id, storageHandler, child);
        break;
      case 1:
        serDeProperties = replaceChild(id, serDeProperties, child);
        break;
      default:
        super.setChild(id, child);
    }
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }

  public StringBuilder toString(StringBuilder buf) {
    buf.append("STORED BY ");
    storageHandler.toString(buf);
    if (serDeProperties != null) {
      // The WITH SERDEPROPERTIES part is written only when properties are present; otherwise the
      // clause ends after the handler.
      buf.append(" WITH SERDEPROPERTIES(");
      serDeProperties.toString(buf).append(')');
    }
    return buf;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    StoredByClause that = (StoredByClause) o;

    if (!storageHandler.equals(that.storageHandler)) {
      return false;
    }
    // Null properties on both sides count as equal.
    return serDeProperties != null
        ? serDeProperties.equals(that.serDeProperties) : that.serDeProperties == null;
  }

  @Override
  public int hashCode() {
    int result = storageHandler.hashCode();
    result = 31 * result + (serDeProperties != null ? serDeProperties.hashCode() : 0);
    return result;
  }
}
