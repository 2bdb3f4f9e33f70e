package com.aliyun.odps.compiler;

/**
 * USE project: makes the project the default for the statements that follow. Slot 0 holds the
 * project name.
 */
public class SwitchProjectStatement extends Statement {
  private Identifier project;

  SwitchProjectStatement(ParseTreeInfo pt, Identifier project) {
    super(pt);
    setProject(project);
  }

  public Identifier getProject() {
    return project;
  }

  public void setProject(Identifier project) {
    setChild(0, project);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        // The project name is the only child.
        project = replaceChild(id, project, child);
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
    // The name prints as the Identifier prints itself, with a ';' appended.
    return "USE " + project + ';';
  }
}
