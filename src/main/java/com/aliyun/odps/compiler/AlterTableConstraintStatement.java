/*
 * Describes one of three constraint edits on a table, chosen by the final opType. The constructor
 * fills all three slots even when the operation does not use them. ADD reads only constraint,
 * RENAME reads name and newName, and REMOVE reads only name. Each child can be swapped through
 * setChild, and toString prints the clause that matches opType.
 */
package com.aliyun.odps.compiler;

/**
 * ALTER TABLE t ADD CONSTRAINT / RENAME CONSTRAINT / DROP CONSTRAINT. Slots: name 1, new name 2,
 * constraint 3.
 */
public class AlterTableConstraintStatement extends AlterTableStatement {
  /**
   * REMOVE is printed with the keyword DROP CONSTRAINT.
   */
  public enum OpType {
    ADD, RENAME, REMOVE
  }

  private final OpType opType;
  private Identifier name;
  private Identifier newName;
  private ConstraintSpec constraint;

  AlterTableConstraintStatement(ParseTreeInfo pt, OpType opType, TableRef table, Identifier name,
                                Identifier newName, ConstraintSpec constraint) {
    super(pt, table);
    this.opType = opType;
    setName(name);
    setNewName(newName);
    setConstraint(constraint);
  }

  public OpType getOpType() {
    return opType;
  }

  public Identifier getName() {
    return name;
  }

  public void setName(Identifier name) {
    setChild(1, name);
  }

  public Identifier getNewName() {
    return newName;
  }

  public void setNewName(Identifier newName) {
    setChild(2, newName);
  }

  public ConstraintSpec getConstraint() {
    return constraint;
  }

  public void setConstraint(ConstraintSpec constraint) {
    setChild(3, constraint);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 1:
        name = replaceChild(id, name, child);
        break;
      case 2:
        newName = replaceChild(id, newName, child);
        break;
      case 3:
        constraint = replaceChild(id, constraint, child);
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
    StringBuilder buf = new StringBuilder(super.toString());
    switch (opType) {
      case ADD:
        // Only ' ADD ' is written here; the rest of the clause is ConstraintSpec's own text.
        buf.append(" ADD ").append(constraint);
        break;
      case RENAME:
        buf.append(" RENAME CONSTRAINT ").append(name).append(" TO ").append(newName);
        break;
      // The default branch catches REMOVE, the only other enum value. For example, a name pk gives
      // ALTER TABLE t DROP CONSTRAINT pk;
      default:
        buf.append(" DROP CONSTRAINT ").append(name);
    }
    return buf.append(';').toString();
  }
}
