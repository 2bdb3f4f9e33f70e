/*
 * Models a statement that adds, removes, lists or alters a user principal, or shows a user's role
 * grants, with a tenant flag passed to the parent. The user name, comment and property list are
 * tree children at indices 0 to 2, while the operation kind is a plain field. toString turns the
 * kind and the flag back into statement text.
 */
package com.aliyun.odps.compiler;

public class UserOperationStatement extends PrincipleOperationStatment {
    private Identifier userName;
    private StringLiteral comment;
    private Type type;
    private SyntaxTreeNodeList<KeyValueProperty> props;

    /**
     * Shorthand for a statement with no properties and a non-tenant principal.
     */
    public UserOperationStatement(ParseTreeInfo pt, Type type, Identifier userName, StringLiteral comment) {
        this(pt, type, userName, comment, null);
    }

    public UserOperationStatement(ParseTreeInfo pt, Type type, Identifier userName, StringLiteral comment, SyntaxTreeNodeList<KeyValueProperty> props) {
        this(pt,type, userName, comment, props, false);
    }

    /**
     * type is assigned directly because it is not a tree node; the other three values go through
     * setChild.
     */
    public UserOperationStatement(ParseTreeInfo pt, Type type, Identifier userName, StringLiteral comment, SyntaxTreeNodeList<KeyValueProperty> props, boolean isTenant) {
        super(pt, isTenant);
        this.type = type;
        setUserName(userName);
        setComment(comment);
        setProperties(props);
    }

    public Identifier getUserName() {
        return userName;
    }

    public void setUserName(Identifier userName) {
        setChild(0, userName);
    }

    public StringLiteral getComment() {
        return comment;
    }


    public void setComment(StringLiteral comment) {
        setChild(1, comment);
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setProperties(SyntaxTreeNodeList<KeyValueProperty> props) {
        setChild(2, props);
    }

    public SyntaxTreeNodeList<KeyValueProperty> getProps() {
        return props;
    }



    enum Type {ADD, REMOVE, LIST, SHOWROLE, SETPROPS, UNSETPROPS}

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch(id) {
            case 0:
                userName = replaceChild(id, userName, child);
                break;
            case 1:
                comment = replaceChild(id, comment, child);
                break;
            case 2:
                props = replaceChild(id, props, child);
                break;
            default:
                super.setChild(id, child);
        }
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    /**
     * Chooses the principal word that every rendered statement contains.
     */
    private String getPrincipleType(boolean isTenant){
        if (isTenant) {
            return "TENANT USER";
        } else {
            return "USER";
        }
    }

    @Override
    public String toString() {
        // For example, ADD with the tenant flag off, user u1 and no comment gives ADD USER u1;,
        // and with the flag on it gives ADD TENANT USER u1;.
        switch (type) {
            case ADD:
                return String.format("ADD %s %s%s;", getPrincipleType(isTenant),userName.name(), comment == null ? "" : " COMMENT " + comment);
            case REMOVE:
                return String.format("REMOVE %s %s;", getPrincipleType(isTenant),userName.name());
            case SHOWROLE:
                return String.format("SHOW ROLE GRANT %s %s;", getPrincipleType(isTenant),userName.name());
            case SETPROPS:
                // The properties are joined with commas inside the parentheses.
                return String.format("ALTER %s %s SET PRIVILEGEPROPERTIES (%s);", getPrincipleType(isTenant),
                        userName.name(), list2Str(props, ","));
            case UNSETPROPS:
                return String.format("ALTER %s %s UNSET PRIVILEGEPROPERTIES (%s);", getPrincipleType(isTenant),
                        userName.name(), list2Str(props, ","));
            default:
                // Reached by LIST, the only kind without its own case; the trailing S makes the
                // plural, giving LIST USERS; or LIST TENANT USERS;.
                return String.format("LIST %sS;", getPrincipleType(isTenant));
        }
    }
}
