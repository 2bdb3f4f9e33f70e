package com.aliyun.odps.compiler;

import java.util.stream.Collectors;

/**
 * CREATE SERVER 语句
 */
public class CreateServerStatement extends Statement {

  /**
   * Child ids start here; name is 0, fdwName 1 and options 2.
   */
  static final int CHILD_START = 0;

  private Identifier name;
  private boolean ifNotExists;
  /**
   * Printed as CREATE OR REPLACE; nothing here stops both OR REPLACE and IF NOT EXISTS from being
   * set at once.
   */
  private boolean replace;
  private Identifier fdwName;
  private SyntaxTreeNodeList<OptionItem> options;

  public CreateServerStatement(ParseTreeInfo pt,
                               Identifier name, boolean ifNotExists, boolean replace, Identifier fdwName,
                               SyntaxTreeNodeList<OptionItem> options) {
    super(pt);
    setName(name);
    this.ifNotExists = ifNotExists;
    this.replace = replace;
    setFdwName(fdwName);
    setOptions(options);
  }

  /**
   * 获取服务器名称。
   * @return 服务器名称的Identifier对象。
   */
  public Identifier getName() {
    return name;
  }

  /**
   * 设置服务器名称。
   * @param name 服务器名称的Identifier对象。
   */
  public void setName(Identifier name) {
    setChild(0, name);
  }

  /**
   * 判断是否存在 IF NOT EXISTS 子句。
   * @return 如果存在IF NOT EXISTS 子句，则返回true；否则返回false。
   */
  public boolean isIfNotExists() {
    return ifNotExists;
  }

  /**
   * 设置是否存在 IF NOT EXISTS 子句。
   * @param ifNotExists 布尔值，如果存在IF NOT EXISTS 子句，则为true；否则为false。
   */
  public void setIfNotExists(boolean ifNotExists) {
    this.ifNotExists = ifNotExists;
  }

  /**
   * 获取FOREIGN DATA WRAPPER的名称。
   * @return FOREIGN DATA WRAPPER的名称的Identifier对象。
   */
  public Identifier getFdwName() {
    return fdwName;
  }

  /**
   * 设置FOREIGN DATA WRAPPER的名称。
   * @param fdwName FOREIGN DATA WRAPPER的名称的Identifier对象。
   */
  public void setFdwName(Identifier fdwName) {
    setChild(1, fdwName);
  }

  /**
   * 获取OPTIONS子句中的选项列表。
   * @return 选项列表的SyntaxTreeNodeList对象。
   */
  public SyntaxTreeNodeList<OptionItem> getOptions() {
    return options;
  }

  /**
   * 设置OPTIONS子句中的选项列表。
   * @param options 选项列表的SyntaxTreeNodeList对象。
   */
  public void setOptions(SyntaxTreeNodeList<OptionItem> options) {
    setChild(2, options);
  }

  /**
   * 判断是否存在REPLACE选项。
   * @return 如果存在REPLACE选项，则返回true；否则返回false。
   */
  public boolean isReplace() {
    return replace;
  }

  /**
   * 设置是否存在REPLACE选项。
   * @param replace 布尔值，如果存在REPLACE选项，则为true；否则为false。
   */
  public void setReplace(boolean replace) {
    this.replace = replace;
  }

  /**
   * 设置指定子节点的值。
   * @param id 子节点的ID。
   * @param child 子节点对象。
   */
  @Override
  public void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        name = replaceChild(id, name, (Identifier) child);
        break;
      case 1:
        fdwName = replaceChild(id, fdwName, (Identifier) child);
        break;
      case 2:
        //noinspection unchecked
        options = replaceChild(id, options, (SyntaxTreeNodeList<OptionItem>) child);
        break;
      default:
        super.setChild(id, child);
        break;
    }
  }

  /**
   * 接受TreeVisitor访问者对象。
   * @param v 访问者对象。
   * @param p 访问者参数。
   * @return 访问者返回的结果。
   */
  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  /**
   * 将CreateServerStatement对象转换成字符串。
   * @return 字符串表示的CreateServerStatement对象。
   */
  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    buf.append("CREATE ");
    if (replace) {
      buf.append("OR REPLACE ");
    }
    buf.append("SERVER ");
    if (ifNotExists) {
      buf.append("IF NOT EXISTS ");
    }
    buf.append(name);
    buf.append(" FOREIGN DATA WRAPPER ").append(fdwName);
    // A null or empty option list leaves out the whole OPTIONS clause rather than printing
    // "OPTIONS()".
    if (options != null && !options.isEmpty()) {
      buf.append(" OPTIONS(");
      // Options are joined with a bare comma, so three options print as "OPTIONS(a,b,c)".
      buf.append(String.join(",", options.stream().map(m -> m.toString()).collect(Collectors.toList())));
      buf.append(')');
    }
    buf.append(";");
    return buf.toString();
  }

  /**
   * 获取该语句的类别。
   * @return 语句的类别。
   */
  @Override
  public Category getCategory() {
    return Category.DDL;
  }
}
