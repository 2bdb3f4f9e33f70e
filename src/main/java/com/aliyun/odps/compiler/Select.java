/*
 * The syntax node for a SELECT query block. It holds a required select clause plus an optional
 * FROM and optional pre- and post-select clause groups, in child slots 0 to 3 (from, pre-select,
 * select, post-select). The constructor copies the FROM hints onto the select clause when the
 * select clause has none of its own. toString prints the select clause first, then FROM,
 * pre-select and post-select. equals and hashCode cover all four parts, and a null optional part
 * equals only null.
 */
package com.aliyun.odps.compiler;

public final class Select extends TableExpression {
  private From from;
  private PreSelectClauses preSelect;
  private SelectClause select;
  private PostSelectClauses postSelect;


  Select(ParseTreeInfo pt, From from, PreSelectClauses preSelect, SelectClause select,
         PostSelectClauses postSelect) {
    super(pt);
    assert null != select;
    // The select clause's own hints take priority; FROM hints only fill in when they are missing.
    if (from != null && from.getHints() != null) {
      if (select.getHints() == null) {
        select.setHints(from.getHints());
      }
    }

    setFrom(from);
    setPreSelect(preSelect);
    setSelect(select);
    setPostSelect(postSelect);
  }

  public From getFrom() {
    return from;
  }

  public void setFrom(From from) {
    this.setChild(0, from);
  }

  public PreSelectClauses getPreSelect() {
    return preSelect;
  }

  public void setPreSelect(PreSelectClauses preSelect) {
    this.setChild(1, preSelect);
  }

  public SelectClause getSelect() {
    return select;
  }

  public void setSelect(SelectClause select) {
    this.setChild(2, select);
  }

  public PostSelectClauses getPostSelect() {
    return postSelect;
  }

  public void setPostSelect(PostSelectClauses postSelect) {
    this.setChild(3, postSelect);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        from = replaceChild(id, from, child);
        break;
      case 1:
        preSelect = replaceChild(id, preSelect, child);
        break;
      case 2:
        select = replaceChild(id, select, child);
        break;
      case 3:
        postSelect = replaceChild(id, postSelect, child);
        break;
      default:
        // Ids beyond 3 go to the superclass.
        super.setChild(id, child);
    }
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    // The printed order is select, FROM, pre-select, post-select, which differs from the slot
    // order.
    StringBuilder buf = new StringBuilder(select.toString());
    if (null != from) {
      buf.append(' ').append(from.toString());
    }
    if (null != preSelect) {
      buf.append(' ').append(preSelect);
    }
    if (null != postSelect) {
      buf.append(' ').append(postSelect);
    }
    return buf.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (null == o || getClass() != o.getClass()) {
      return false;
    }

    Select select1 = (Select) o;

    if (from != null ? !from.equals(select1.from) : select1.from != null) {
      return false;
    }
    if (preSelect != null ? !preSelect.equals(select1.preSelect) : select1.preSelect != null) {
      return false;
    }
    if (!select.equals(select1.select)) {
      return false;
    }
    return postSelect != null ? postSelect.equals(select1.postSelect) : select1.postSelect == null;

  }

  @Override
  public int hashCode() {
    // Combines the same four fields that equals compares, in slot order, with the usual 31
    // multiplier, so equal selects hash equally.
    int result = from != null ? from.hashCode() : 0;
    result = 31 * result + (preSelect != null ? preSelect.hashCode() : 0);
    result = 31 * result + select.hashCode();
    result = 31 * result + (postSelect != null ? postSelect.hashCode() : 0);
    return result;
  }

}
