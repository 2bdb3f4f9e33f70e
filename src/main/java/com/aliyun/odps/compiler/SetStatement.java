/*
 * Parse-tree node for a SET statement that assigns a key either a text value or skew information,
 * optionally with an exception file path. The key, the skew info and the path are tree children
 * kept in slots 0, 1 and 2 through setChild. The value is a plain string and is not a child.
 */
package com.aliyun.odps.compiler;

public class SetStatement extends Statement {

  private Identifier key;
  private SkewInfo skewInfo;
  private StringLiteral filePath;
  private String value;

  SetStatement(ParseTreeInfo pt, Identifier key, String value) {
    this(pt, key, value, null, null);
  }

  SetStatement(ParseTreeInfo pt, Identifier key, SkewInfo skewInfo) {
    // The skew info's text becomes the value, so skewInfo must not be null here.
    this(pt, key, skewInfo.toString(), skewInfo, null);
  }

  SetStatement(ParseTreeInfo pt, Identifier key, String value, SkewInfo skewInfo) {
    this(pt, key, value, skewInfo, null);
  }

  SetStatement(ParseTreeInfo pt, Identifier key, String value, SkewInfo skewInfo,
               StringLiteral filePath) {
    super(pt);
    // The setters store nodes through setChild rather than assigning fields directly, so each slot
    // goes through replaceChild.
    assert key != null;
    this.setKey(key);
    this.setSkewInfo(skewInfo);
    this.setFilePath(filePath);
    this.value = value;
  }

  public Identifier getKey() {
    return key;
  }

  public void setKey(Identifier key) {
    setChild(0, key);
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public SkewInfo getSkewInfo() {
    return skewInfo;
  }

  public void setSkewInfo(SkewInfo skewInfo) {
    setChild(1, skewInfo);
  }

  public StringLiteral getFilePath() {
    return filePath;
  }

  public void setFilePath(StringLiteral filePath) {
    setChild(2, filePath);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        key = replaceChild(0, key, child);
        break;
      case 1:
        skewInfo = replaceChild(1, skewInfo, child);
        break;
      case 2:
        filePath = replaceChild(2, filePath, child);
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
    StringBuilder buf = new StringBuilder("SET ");
    // The value text takes priority over the skew info when both exist. With neither, only "SET ;"
    // is printed and the file path is skipped.
    if (value != null || skewInfo != null) {
      buf.append(key.name).append('=');
      if (value != null) {
        buf.append(value);
      } else if (skewInfo != null) {
        skewInfo.appendTo(buf);
      }
      if (filePath != null) {
        buf.append(" WITH EXCEPTION ").append(filePath);
      }
    }
    buf.append(';');
    return buf.toString();
  }
}
