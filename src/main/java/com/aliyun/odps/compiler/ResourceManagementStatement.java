/*
 * A syntax-tree node for the ADD, DROP and GET resource commands. The constructor stores every
 * operand directly in a field rather than through setChild. toString rebuilds the command text,
 * and which fields it uses depends on the type.
 */
package com.aliyun.odps.compiler;

public class ResourceManagementStatement extends Statement{
  Type type;
  ResourceType resourceType;
  StringLiteral path;
  Identifier project;
  TablePartition table;
  Identifier alias;
  StringLiteral comment;
  /**
   * Set when the command carries the -F option, which toString prints as " -F".
   */
  boolean withF;

  public ResourceManagementStatement(ParseTreeInfo pt, Type type, ResourceType resourceType,
      StringLiteral path, Identifier project, TablePartition table, Identifier alias,
      StringLiteral comment, boolean withF) {
    super(pt);
    this.type = type;
    this.resourceType = resourceType;
    this.path = path;
    this.project = project;
    this.table = table;
    this.alias = alias;
    this.comment = comment;
    this.withF = withF;
  }

  public enum ResourceType {
    JAR, PY, FILE, TABLE, VOLUMEFILE, VOLUMEARCHIVE, ARCHIVE
  }

  public enum Type {
    ADD, DROP, GET
  }

  public ResourceType getResourceType() {
    return resourceType;
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    // ADD prints the resource type, then any table, path, alias, comment and -F; for example, "ADD
    // JAR 'a.jar' AS x -F;".
    StringBuilder sb = new StringBuilder(type.toString());
    switch (type) {
      case ADD: {
        sb.append(" ").append(resourceType);
        if (table != null){
          sb.append(" ").append(table);
        }
        if (path != null) {
          sb.append(" ").append(path);
        }
        if (alias != null) {
          sb.append(" AS ").append(alias);
        }
        if (comment != null) {
          sb.append(" COMMENT ").append(comment);
        }
        if (withF) {
          sb.append(" -F");
        }
        break;
      }
      case GET: {
        sb.append(" RESOURCE ");
        // GET prints an optional "project:" prefix before the alias name and the path, as in "GET
        // RESOURCE p:x 'dir';".
        if (project != null) {
          sb.append(project).append(":");
        }
        sb.append(alias.name).append(" ").append(path);
        break;
      }
      case DROP: {
        sb.append(" RESOURCE ");
        // DROP prints only the alias name, as in "DROP RESOURCE x;".
        sb.append(alias.name);
        break;
      }
    }
    return sb.append(";").toString();
  }
}
