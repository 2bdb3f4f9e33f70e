/*
 * Represents a SHOW ACL or SHOW GRANTS authorization statement. The constructor assigns its fields
 * directly and does not use setChild slots. toString chooses the text from the kind and, for
 * grants, appends the principal, the object and the properties only when each is present. accept
 * hands the node to a TreeVisitor.
 */
package com.aliyun.odps.compiler;

public class ShowPrivilegeStatusStatement extends AuthorizationStatement {
    public static enum Type {
        SHOW_ACL,
        SHOW_GRANTS
    }

    Type type;
    PrivilegePrincipal principal;
    PrivilegeObject privObject;
    SyntaxTreeNodeList<KeyValueProperty> properties;

    boolean isTenant;

    public ShowPrivilegeStatusStatement(ParseTreeInfo pt, Type type, PrivilegePrincipal principal, PrivilegeObject object,
            SyntaxTreeNodeList<KeyValueProperty> properties, boolean isTenant) {
        super(pt);
        this.type = type;
        this.principal = principal;
        privObject = object;
        this.properties = properties;
        this.isTenant = isTenant;
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // The ACL form reads privObject's name and type with no null check, so it needs a non-null
        // object.
        if(type == Type.SHOW_ACL) {
            sb.append("SHOW ACL FOR ").append(privObject.name).append(" ON TYPE ").append(privObject.type);
        }else {
            // isTenant only switches the keyword to the tenant variant; every other part is built
            // the same way.
            sb.append(isTenant?"SHOW TENANT GRANTS":"SHOW GRANTS");
            if(principal != null) {
                sb.append(" ").append(principal);
            }
            if(privObject != null) {
                // An object with no name is written as ON TYPE for the whole type; otherwise the
                // object's own text follows ON.
                if(privObject.name == null) {
                    sb.append(" ON TYPE ").append(privObject.type);
                }else {
                    sb.append(" ON ").append(privObject);
                }
            }
            if(properties != null) {
                // Properties are joined with ", " by list2Str and wrapped in PRIVILEGEPROPERTIES
                // (...).
                sb.append(" PRIVILEGEPROPERTIES (").append(list2Str(properties, ", ")).append(")");
            }
        }
        return sb.append(";").toString();
    }
}
