/*
 * Represents role-management statements and renders them back to SQL text: create, drop, describe,
 * list, show principals, set or unset properties, and add to or remove from a project. Every
 * constructor chains into the seven-argument one, which hands the tenant flag to the superclass.
 * The project form fixes that flag to true, and the comment and property forms fix it to false.
 * toString picks a prefix by Type and then appends the role name, comment and properties when they
 * are non-null. The two project operations return early in a format of their own.
 */
package com.aliyun.odps.compiler;

public class RoleOperationStatement extends PrincipleOperationStatment {
  public static enum Type {
    CREATE, DROP, DESCRIBE, LIST, SHOWPRINCIPAL, SETPROPS, UNSETPROPS, ADDTOPROJECT, REMOVEFROMPROJECT
  }

  Type type;
  Identifier roleName;
  StringLiteral comment;
  SyntaxTreeNodeList<KeyValueProperty> props;
  Identifier projectName;

  public RoleOperationStatement(
      ParseTreeInfo pt, Type type, Identifier roleName, Identifier projectName) {
    // The project form passes isTenant as true and leaves comment and props null.
    this(pt, type, roleName, null, null, projectName, true);
  }

  public RoleOperationStatement(ParseTreeInfo pt, RoleOperationStatement.Type type,
                                Identifier roleName, StringLiteral commentString) {
    this(pt, type, roleName, commentString, null);
  }

  public RoleOperationStatement(ParseTreeInfo pt, RoleOperationStatement.Type type,
                                Identifier roleName, StringLiteral commentString,
                                SyntaxTreeNodeList<KeyValueProperty> props){
    // The non-project forms pass a null project name and a false tenant flag.
    this(pt, type, roleName, commentString, props, null, false);
  }


  public RoleOperationStatement(ParseTreeInfo pt, RoleOperationStatement.Type type,
                                Identifier roleName, StringLiteral commentString,
                                SyntaxTreeNodeList<KeyValueProperty> props, Identifier projectName, boolean isTenant) {
    super(pt, isTenant);
    this.type = type;
    this.roleName = roleName;
    this.comment = commentString;
    this.props = props;
    this.projectName = projectName;
  }

  public Identifier getProjectName() {
    return projectName;
  }

  public void setProjectName(Identifier projectName) {
    this.projectName = projectName;
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  private String getPrincipleType(boolean isTenant) {
    if (isTenant) {
      return "TENANT ROLE";
    } else{
      return "ROLE";
    }
  }

  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();

    // isTenant is not declared here; it is read from the superclass, which received it in the
    // constructor.
    switch (type) {
      case CREATE:
        stringBuilder.append("CREATE ").append(getPrincipleType(isTenant));
        break;
      case DROP:
        stringBuilder.append("DROP ").append(getPrincipleType(isTenant));
        break;
      case DESCRIBE:
        stringBuilder.append("DESC ").append(getPrincipleType(isTenant));
        break;
      case SHOWPRINCIPAL:
        stringBuilder.append("SHOW PRINCIPALS ").append(getPrincipleType(isTenant));
        break;
      case SETPROPS:
      case UNSETPROPS:
        stringBuilder.append("ALTER ").append(getPrincipleType(isTenant));
        break;
      // The add and remove forms always print "TENANT ROLE" whatever the flag holds, and they
      // return before the comment and props are appended.
      case ADDTOPROJECT:
        stringBuilder.append("ADD TENANT ROLE ").append(roleName).append(" TO PROJECT ").append(projectName).append(";");
        return stringBuilder.toString();
      case REMOVEFROMPROJECT:
        stringBuilder.append("REMOVE TENANT ROLE ").append(roleName).append(" FROM PROJECT ").append(projectName).append(";");
        return stringBuilder.toString();
      // Only LIST reaches the default branch; with the tenant flag set it prints "LIST TENANT
      // ROLES", otherwise "LIST ROLES".
      default:
        stringBuilder.append("LIST ").append(getPrincipleType(isTenant)).append("S");
    }

    if (roleName != null) {
      stringBuilder.append(" ").append(roleName);
    }

    if (comment != null) {
      stringBuilder.append(" COMMENT ").append(comment);
    }

    // Props are rendered for any type that carries them, but SET or UNSET is added only for the
    // two property types. For example, SETPROPS on role r gives "ALTER ROLE r SET
    // PRIVILEGEPROPERTIES (p1, p2);", while CREATE with props omits the SET keyword.
    if (props != null) {
      if (type == Type.UNSETPROPS) {
        stringBuilder.append(" UNSET");
      } else if (type == Type.SETPROPS) {
        stringBuilder.append(" SET");
      }
      stringBuilder.append(" PRIVILEGEPROPERTIES (");
      appendList(stringBuilder, props, ", ");
      stringBuilder.append(")");
    }
    return stringBuilder.append(";").toString();
  }
}
