package com.aliyun.odps.compiler;

/**
 *
 * MapJoin hint, contains small table names.
 * e.g.
 * select /*+ mapjoin(t1, t2) *&#47; c1 from t1 join t2 on c1 = c2;
 *
 * mapjoin, hint name
 * t1, t2, hint arguments
 *
 */
public class MapJoinHint extends Hint<Identifier> {
  private static final String MAP_JOIN_HINT_NAME = "mapjoin";

  MapJoinHint(ParseTreeInfo pt, SyntaxTreeNodeList<Identifier> smallTables) {
    super(pt, new Identifier(pt, MAP_JOIN_HINT_NAME), smallTables);
    // A mapjoin hint requires at least one table name.
    assert smallTables != null && !smallTables.isEmpty();
  }

  public SyntaxTreeNodeList<Identifier> getSmallTables() {
    return getHintArgs();
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  /**
   * Judge if given hint is a mapjoin hint.
   *
   * @param hint hint to be inspected
   * @return true if it is, false otherwise.
   */
  public static boolean isMapJoinHint(Hint hint) {
    // Exact class comparison, so subclasses of MapJoinHint are not counted.
    return hint.getClass() == MapJoinHint.class;
  }
}
