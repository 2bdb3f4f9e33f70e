/*
 * Hint node named dynamicfilter whose arguments list the participating identifiers. Each instance
 * takes a sequence id from a class-wide counter, and getRole ranks a given name by its position in
 * that list.
 */
package com.aliyun.odps.compiler;

public class DynamicFilterHint extends Hint<Identifier> {
  /**
   * Class-wide counter, so the n-th hint constructed gets id n-1, starting at 0.
   */
  private static long ID = 0;
  public static final String DYNAMIC_FILTER_HINT = "dynamicfilter";
  private Long id = -1L;

  DynamicFilterHint(ParseTreeInfo pt, SyntaxTreeNodeList<Identifier> participants) {
    super(pt, new Identifier(pt, DYNAMIC_FILTER_HINT), participants);
    assert participants != null;
    id = ID++;
  }

  public SyntaxTreeNodeList<Identifier> getParticipants() {
    return this.getHintArgs();
  }

  public enum Role {
    PRODUCER, CONSUMER, NONE
  }

  // the first participant produces the filter, all others consume it
  public Role getRole(Identifier name) {
    SyntaxTreeNodeList<Identifier> participants = this.getParticipants();
    for (int i = 0; i < participants.size(); ++i) {
      Identifier p = participants.get(i);
      // Matching ignores case and the first match wins, so a name listed twice gets the role of
      // its earliest position.
      if (p.name.equalsIgnoreCase(name.name)) {
        if (i == 0) {
          return Role.PRODUCER;
        } else {
          return Role.CONSUMER;
        }
      }
    }
    return Role.NONE;
  }

  public Long getId() {
    return id;
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  public static boolean is(Hint hint) {
    return hint instanceof DynamicFilterHint;
  }
}
